package game.ui;

/**
 * Flags a notice can raise on the world screen (see {@link TipBanner#addMessage}): the
 * screen consumes them on its next frame.
 */
public final class ScreenState {
    /** The world data shown (map, HUD values) must be read again. */
    public boolean refreshPending;
    /** The HUD must be laid out and drawn again. */
    public boolean redrawPending;
}
