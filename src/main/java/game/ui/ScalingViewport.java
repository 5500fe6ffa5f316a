package game.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.utils.Scaling;

/**
 * The viewport of {@link BaseScreen}: libGDX's scaling viewport plus the fixed offsets
 * (in device pixels) that the screen keeps free at the left/right and top edges.
 */
public class ScalingViewport extends com.badlogic.gdx.utils.viewport.ScalingViewport {

    /** Horizontal inset of the game area in device pixels. */
    public int fixedX;
    /** Vertical inset of the game area in device pixels. */
    public int fixedY;

    public ScalingViewport(Scaling scaling, float worldWidth, float worldHeight, Camera camera) {
        // fixedX and fixedY start at 0. The inherited viewport code does not apply them, so the
        // screen sets and reads them itself.
        super(scaling, worldWidth, worldHeight, camera);
    }
}
