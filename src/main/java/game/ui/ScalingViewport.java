package game.ui;

public class ScalingViewport extends com.badlogic.gdx.utils.viewport.ScalingViewport {
    public ScalingViewport(com.badlogic.gdx.utils.Scaling s, float w, float h, com.badlogic.gdx.graphics.Camera c) { super(s, w, h, c); }
}
