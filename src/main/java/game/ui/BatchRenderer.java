/*
 * A final SpriteBatch subclass that declares no members of its own.
 */
package game.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class BatchRenderer
        extends SpriteBatch {
}
