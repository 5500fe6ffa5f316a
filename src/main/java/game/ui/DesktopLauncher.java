package game.ui;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the desktop client: a window of the size the player chose in the options (the "arr_sc"
 * record written by {@link ScreenHelp}), or 800x480.
 */
public final class DesktopLauncher {

    public static final int DEFAULT_WIDTH = 800;
    public static final int DEFAULT_HEIGHT = 480;

    private DesktopLauncher() {
    }

    public static void main(String[] args) {
        int[] size = windowSize();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("SG188");
        config.setWindowedMode(size[0], size[1]);
        config.setResizable(false);
        config.useVsync(false);
        new Lwjgl3Application(new GameApp(), config);
        // the window is closed: the program's worker threads end with it
        System.exit(0);
    }

    /** The stored desktop window size, or the default when none is stored. */
    static int[] windowSize() {
        try {
            // A missing record and any failure while reading it both end at the default size.
            short[] stored = FileStore.load("arr_sc") == null ? null : FileStore.getScreenSize();
            // Sides are read as signed shorts, so a stored side of zero, or one above 32767 that
            // reads negative, falls back to 800 x 480.
            if (stored != null && stored.length >= 2 && stored[0] > 0 && stored[1] > 0) {
                return new int[] {stored[0], stored[1]};
            }
        } catch (Exception e) {
            // no stored size yet
        }
        return new int[] {DEFAULT_WIDTH, DEFAULT_HEIGHT};
    }
}
