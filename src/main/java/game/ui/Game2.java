package game.ui;

import com.badlogic.gdx.math.GridPoint2;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's global state: the logical screen size and scale, the current {@link GameContext}
 * (the page stack that is drawn and gets the input), the frame counters, the tutorial pointer,
 * the server list and the data tables that the server sends.
 * One instance, made by {@link GameApp#create()}.
 */
public final class Game2 {

    private static Game2 instance;

    /** Pixels per logical unit used for drawing. */
    public int scale = 1;
    /** Pixels per logical unit used for input and layout; differs from {@link #scale} on large phones. */
    public int baseScale = 1;
    /** Logical screen size (pixels / baseScale). */
    public int screenWidth;
    public int screenHeight;

    /** Frame counter used for animations, one step per drawn frame. */
    public int tick;
    /** Game tick, one step per frame, also while paused. */
    public int tickCount;

    /** The tutorial pointer (the hand drawn over the screen). */
    public StateTracker tracker;

    /** The current context; it receives the input and its pages are drawn. */
    public GameContext host;
    /** Contexts left by {@link #showScreen(GameContext)}, for {@link #popScreen()}. */
    private final Vector history = new Vector();

    /** Server list: groups, the server picked in the list, the one in use, the one to try next, the fallback. */
    public ItemGroup3[] serverGroups;
    public ItemInfo2 selectedServer;
    public ItemInfo2 currentServer;
    public ItemInfo2 pendingServer;
    public ItemInfo2 defaultServer;
    /** Host and port of the last server line read by the server list loader. */
    public String serverHost;
    public int port;

    /** Asset downloads: base url, path prefix of the numbered asset folders, files still to fetch. */
    public String baseUrl;
    public String pathPrefix;
    public Vector files = new Vector();
    /** Folder number of each asset file (see {@link #versionOf(String)}). */
    public Hashtable fileVersions = new Hashtable();

    public boolean loading;
    public boolean stopRequested;
    public boolean pendingRefresh;
    /** The cached map image must be drawn again. */
    public boolean dirty;
    /** True while the background asset download runs. */
    public boolean running;
    public int deviceType;
    public int deviceVariant;
    public int characterClass;
    public int flagsC;
    public int activeIndex;
    public int tileSize;
    /** Extra room that windows get beyond their base size. */
    public int extraWidth;
    public int extraHeight;
    /** Offset of the world view (screen shake). */
    public final GridPoint2 offset = new GridPoint2();
    /** The visible part of the world, in world coordinates. */
    public int viewLeft;
    public int viewTop;
    public int viewRight;
    public int viewBottom;

    // Data tables sent by the server.
    public ItemDef2[] itemDefs;
    public ItemDef[] itemDefList;
    public ItemInstance[] itemInstances;
    public ItemType[] groups = new ItemType[0];
    public ItemType[] effectA;
    public UnitType[] unitTypes;
    public UnitType[] mountDefs;
    public LevelData[] templates;
    public MobTemplate[] mobTemplates;
    public SkillTemplate[] skillTemplates;
    /** Buff and effect templates by buff type. */
    public SkillTemplate[] effectTemplates;
    /** The learnable skills by skill id. */
    public Monster[] skillDefs;
    public SkillLevel[] skillLevels;
    public ScriptArg[] skills;
    public AttackPattern[] attackPatterns;
    public EffectInfo[] effectInfos;
    public EffectInfo[] partDefs;
    public SpriteInfo[] spriteInfos;
    public FrameLookup[] frameLookups;
    public CharacterClass[] entries;
    public KeyValue[] colorNames = new KeyValue[0];
    public Hashtable skillAnimations = new Hashtable();
    public Vector perkTemplates = new Vector();
    public int[][] animations;
    public long[] expTable;
    public String[][] spells;
    public int[][] grid;
    public int[] levelThresholds;
    public int[] levelCosts;
    public int[] slotCosts;
    public int[] coinValues;
    public int[] itemValues;
    public int[] weaponUpgradeCost;
    public int[] weaponUpgradeTarget;
    public int[] primaryUpgradeCost;
    public int[] primaryUpgradeTarget;
    public int[] secondaryUpgradeCost;
    public int[] secondaryUpgradeTarget;
    public int[] weaponCounts;
    public int[] weaponValues;
    public int[] primaryCounts;
    public int[] primaryValues;
    public int[] secondaryCounts;
    public int[] secondaryValues;

    /** Running on a phone (Android or iOS). */
    public static boolean mobile;
    /** The client fetches its server list and data on line. */
    public static boolean online = true;
    public static boolean hidden;
    /** The loading bar is not drawn on iOS. */
    public static boolean skipOnIos;
    /** The loading screen has handed over to the login context. */
    public static boolean transitioning;
    /** The boot resources are loaded; {@link ResourceLoader} waits for it. */
    public static volatile boolean loaded;
    /** 0: no reconnect pending; above 0 the lobby selects the last character again. */
    public static int connectState;
    public static int loadStage;
    public static int retryDelay;

    /**
     * Made on the first call; every later call returns the same instance.
     */
    public static Game2 getInstance() {
        if (instance == null) {
            instance = new Game2();
        }
        return instance;
    }

    /** Makes {@code context} the current context; the one it replaces can come back with {@link #popScreen()}. */
    public void showScreen(GameContext context) {
        // A null context and the context already shown are ignored, so the current context is
        // never pushed onto itself.
        if (context == null || context == host) {
            return;
        }
        // A context already in the history cuts it back to the place before it, and the current
        // context is not kept. With history [A, B] and C shown, showScreen(A) leaves the history
        // empty and A shown, so popScreen() then does nothing.
        int index = history.indexOf(context);
        if (index >= 0) {
            history.setSize(index);
        } else if (host != null) {
            // With no current context (after restart) nothing is recorded.
            history.addElement(host);
        }
        host = context;
        // Refreshed after it became host, so the refresh sees it as the current context.
        context.refreshTop();
    }

    /** Goes back to the context shown before the current one. */
    public void popScreen() {
        // An empty history leaves the current context in place.
        if (history.isEmpty()) {
            return;
        }
        // The context comes back as it was; only showScreen calls refreshTop on it.
        host = (GameContext) history.lastElement();
        history.removeElementAt(history.size() - 1);
    }

    /** Drops the connection and goes back to the login context. */
    public void restart() {
        // Set before the connection is stopped; only reconnect() clears it again.
        stopRequested = true;
        if (NetClient.getInstance().isConnected()) {
            NetClient.getInstance().stop();
        }
        connectState = 0;
        // History and host are emptied first, so the login context becomes current with nothing to
        // go back to.
        history.clear();
        host = null;
        showScreen(LoginScreen.openScreen());
    }

    /** True once the game data is in, so that downloads and world requests may start. */
    public static boolean isReady() {
        return loaded;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /** Un-pauses the pages after the fonts were made again. */
    public void resume(boolean unPause) {
        if (unPause) {
            WidgetContainer.paused = false;
        }
        BaseScreen.rebuildRenderer = true;
    }

    /** Chooses the server for the next connection. */
    public void connectTo(ItemInfo2 server) {
        // With no server given the fallback is used; when that is null too, currentServer becomes
        // null.
        if (server == null) {
            server = defaultServer;
        }
        // The open connection is dropped only when a different server (another label or level,
        // that is host or port) is picked while one is in use. Picking the same one keeps the
        // connection.
        if (server != null && currentServer != null && NetClient.getInstance().isConnected()
                && !(server.label.equals(currentServer.label) && server.level == currentServer.level)) {
            NetClient.getInstance().stop();
        }
        currentServer = server;
    }

    /** Opens the connection to the current server (its label is the host, its level the port). */
    public void reconnect() {
        // Falls back from the current server to the one picked in the list, then to the fallback;
        // with none of them nothing happens.
        ItemInfo2 server = currentServer != null ? currentServer : selectedServer != null ? selectedServer : defaultServer;
        if (server == null) {
            return;
        }
        // Undoes a stop asked for by restart() or shutdown() before the new connection opens.
        stopRequested = false;
        NetClient.getInstance().connect(server.label, server.level);
    }

    /** The player walked to the next waypoint: the map image changes. */
    public static void onPlayerMoved() {
        getInstance().dirty = true;
    }

    /** The background download of the remaining asset files may start. */
    public static boolean canStartSound() {
        // A download starts only after the data is in, while none runs and while files are left.
        // GameData.read empties the list when the stored archives are already complete.
        return isReady() && !getInstance().running && !getInstance().files.isEmpty();
    }

    /** The number of the asset folder that holds {@code file} (0 when the list does not name it). */
    public static int versionOf(String file) {
        // A file not in the table, or a value that is not an Integer, gives folder 0.
        Object version = getInstance().fileVersions.get(file);
        return version instanceof Integer ? (Integer) version : 0;
    }
}
