package game.ui;

/**
 * The host the game runs in, on the desktop.
 * <p>When the game is embedded in a Swing window, the launcher puts that window here so that it can be
 * hidden while the Swing text-input dialog is shown; under the plain LWJGL3 launcher there is none.</p>
 */
public final class Platform {

    /** The Swing window around the game, or null. */
    public static java.awt.Window window;

    /**
     * Holds only static state and is never instantiated.
     */
    private Platform() {
    }
}
