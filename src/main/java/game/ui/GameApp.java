package game.ui;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

/**
 * The libGDX application. {@link #create()} builds the global state ({@link Game2}), the one libGDX
 * screen ({@link GameInputHandler2}) and the boot context that shows the loading bar, then starts
 * the resource and server list loaders. It is also the platform side: window size, exit, the
 * loading-bar textures and the publisher's sign-in.
 */
public final class GameApp extends Game {

    /** The window size in pixels. */
    public static final class WindowConfig {
        public int width;
        public int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private static GameApp instance;

    /** Loading bar fill and frame (ResourceLoader), lobby background. */
    public static CachedTexture dataSetB;
    public static CachedTexture dataSetC;
    public static CachedTexture dataSetD;
    /** Set by {@link ResourceLoader} once the data sets are loaded again after the boot data. */
    public static volatile boolean windowed;

    public final WindowConfig config = new WindowConfig();
    /** Horizontal inset of the screen edge (a phone's notch); 0 on the desktop. */
    public int frameIndex;
    /** Frames left before the lobby's exit countdown restarts the game; 0 when none runs. */
    public int retryCount;
    /** Session token handed over by the publisher's sign-in, if any. */
    public String sessionToken;
    /** The sign-in callback; it blocks text drawing while the sign-in overlay is up. */
    public final LoginCallbackAdapter eventListener = new LoginCallbackAdapter(this);

    private LoadingScreen loadingScreen;
    private Thread serverListThread;

    public GameApp() {
        // The instance is set here and again in create().
        instance = this;
    }

    public static GameApp getInstance() {
        return instance;
    }

    public static boolean isDesktop() {
        // No application object yet counts as the desktop.
        return Gdx.app == null || Gdx.app.getType() == ApplicationType.Desktop;
    }

    @Override
    public void create() {
        instance = this;
        Game2 game = Game2.getInstance();
        Game2.mobile = !isDesktop();
        config.width = Gdx.graphics.getWidth();
        config.height = Gdx.graphics.getHeight();

        // The screen is set first because applyScreenSize() reads the logical size from it.
        setScreen(new GameInputHandler2());
        applyScreenSize();
        // Setting 18 is full screen. applyDisplay() also sets the window size from setting 19, but
        // at start it runs only for full screen.
        if (Settings.getInstance().getFlag(18)) {
            applyDisplay();
        }

        PlainScreen boot = new PlainScreen();
        // The tutorial pointer is made with the boot context before that context is shown.
        game.tracker = new StateTracker(boot);
        // the loading bar draws from its first frame on: its textures are set before it (ResourceLoader sets them again)
        dataSetB = TextureUtil.loadTexture("b", (GameContext) null);
        dataSetC = TextureUtil.loadTexture("c", (GameContext) null);
        loadingScreen = new LoadingScreen(boot);
        boot.push(loadingScreen);
        // Shown only after the loading screen is pushed, so the first frame already draws the bar.
        game.showScreen(boot);

        new Thread(new ResourceLoader(), "resources").start();
        // Kept in a field because render() reads isAlive() to learn that the server list is done.
        serverListThread = new Thread(new ServerListLoader(this), "server-list");
        serverListThread.start();
    }

    @Override
    public void render() {
        if (loadingScreen != null) {
            // the boot data is in when both loaders are done; the loading bar then runs to its end
            if (!Game2.loaded && dataSetB != null && dataSetC != null && !serverListThread.isAlive()) {
                // Set on the render thread. The field is volatile, so ResourceLoader, which waits
                // for it, sees the change.
                Game2.loaded = true;
            }
            // ResourceLoader sets windowed once the data sets are loaded again. The bar is told to
            // finish and the reference is dropped, so this block does nothing from then on.
            if (windowed) {
                loadingScreen.requestSkip(true);
                loadingScreen = null;
            }
        }
        super.render();
    }

    /** The libGDX screen that draws the game. */
    public BaseScreen getBaseScreen() {
        return (BaseScreen) getScreen();
    }

    /** Copies the logical screen size of the libGDX screen into {@link Game2}. */
    public void applyScreenSize() {
        BaseScreen screen = getBaseScreen();
        Game2 game = Game2.getInstance();
        game.screenWidth = screen.getScaledWidth();
        game.screenHeight = screen.getScaledHeight();
    }

    /** The window size changed: records it in {@link #config}. */
    public void notifyListener() {
        config.width = Gdx.graphics.getWidth();
        config.height = Gdx.graphics.getHeight();
    }

    /** After the libGDX screen was set up again: new logical size for the state and the current context. */
    public void reloadScreen() {
        applyScreenSize();
        Game2 game = Game2.getInstance();
        if (game.host != null) {
            game.host.setSize(game.screenWidth, game.screenHeight);
        }
    }

    /**
     * Puts the window in full screen (setting 18) or at the size picked in the options (setting 19, one of
     * {@code Caption.windowSizeChoices}), which is also kept for the next start ("arr_sc", DesktopLauncher).
     */
    public static void applyDisplay() {
        if (!isDesktop() || Gdx.graphics == null) {
            return;
        }
        if (Settings.getInstance().getFlag(18)) {
            Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
            return;
        }
        String[] choices = com.tgame.model.Caption.windowSizeChoices;
        // Setting 19 is clamped into the list: with four choices, a value of 7 picks the last and
        // -1 the first. Each choice has the form "width x height" and is split at "x"; a choice
        // that does not parse throws NumberFormatException.
        String[] size = choices[Math.min(Math.max(Settings.getInstance().getValue(19), 0), choices.length - 1)].split("x");
        short w = Short.parseShort(size[0]);
        short h = Short.parseShort(size[1]);
        // Stored as two big-endian shorts: 1280 x 720 gives the bytes 0x05, 0x00, 0x02, 0xD0.
        FileStore.save("arr_sc", new byte[] {(byte) (w >> 8), (byte) w, (byte) (h >> 8), (byte) h});
        Gdx.graphics.setWindowedMode(w, h);
    }

    /** The window took a new size: the libGDX screen is set up again for it, so that the drawing fills it. */
    @Override
    public void resize(int width, int height) {
        BaseScreen screen = getBaseScreen();
        // A zero size (a minimized window) and a size the screen already has are skipped, so
        // init() runs only on a real change.
        if (screen != null && width > 0 && height > 0 && (screen.width != width || screen.height != height)) {
            screen.init();
            notifyListener();
            reloadScreen();
        }
        if (Game2.getInstance().host instanceof GameScreen) {
            // the HUD is placed for the screen size (the system settings set the screen up themselves)
            ((GameScreen) Game2.getInstance().host).relayout();
        }
        super.resize(width, height);
    }

    /** Loads the data sets again from the (now complete) boot data: bar textures and lobby background. */
    public static void reloadDataSets() {
        dataSetB = TextureUtil.loadTexture("b", (GameContext) null);
        dataSetC = TextureUtil.loadTexture("c", (GameContext) null);
        dataSetD = TextureUtil.loadTexture("d", (GameContext) null);
    }

    /**
     * Opens the publisher's sign-in. There is no sign-in on this desktop build yet: the login
     * context's own form is used.
     */
    public void openSdk() {
        eventListener.blocking = false;
    }

    /** Stops waiting for the sign-in (a session token is already there). */
    public static void clearTimer() {
        GameApp app = getInstance();
        if (app != null) {
            app.eventListener.blocking = false;
        }
    }

    /** Closes the connection and writes the settings before the program ends. */
    public static void shutdown() {
        // Set before the connection is stopped. A failure in stopping or saving is logged and not
        // thrown, so dispose() still goes on.
        Game2.getInstance().stopRequested = true;
        try {
            if (NetClient.getInstance().isConnected()) {
                NetClient.getInstance().stop();
            }
            FileStore.save();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public static void exitApp() {
        if (Gdx.app != null) {
            Gdx.app.exit();
        }
    }

    @Override
    public void dispose() {
        // Config.stopped is set ahead of the connection stop and the settings write.
        Config.stopped = true;
        shutdown();
        super.dispose();
        // libGDX's Game.dispose() only hides the screen, so it is disposed here.
        if (getScreen() != null) {
            getScreen().dispose();
        }
    }
}
