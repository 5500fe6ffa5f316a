package game.ui;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The in-game world context: the map the player walks on, everything standing on it, the HUD and
 * the player's social state (party, friends, enemies, mail). There is one instance, reached through
 * {@link #getInstance()}; the windows of the game are pages pushed on it.
 *
 * <p>The senders at the end build the request packets of the world's windows. Their opcodes are not
 * in the tree (the original reader/sender code is lost), so the ones not recovered from other
 * classes are documented here: {@link #OP_CHAT}, {@link #OP_PLAYER_BY_NAME}, {@link #OP_PLAYER_BY_ID}
 * and {@link #OP_ACTION}.
 */
public class GameScreen extends GameContext {

    // ---------------------------------------------------------------- request opcodes

    /** Chat line: byte channel, String private target ("" otherwise), String text. */
    public static final byte OP_CHAT = 27;
    /** Request about a player named in a list: byte {@code NAME_*} action, String name. */
    public static final byte OP_PLAYER_BY_NAME = 28;
    /** Request about a player on the map or in the chat: byte {@code ID_*} action, short player id. */
    public static final byte OP_PLAYER_BY_ID = 29;
    /** Ask the server for one of its windows or actions: byte {@code ACT_*} kind, short value, byte sub. */
    public static final byte OP_ACTION = 30;
    /** Add a friend by name (the opcode the friend list itself uses, FriendPanel/RosterScreen). */
    public static final byte OP_ADD_FRIEND = 79;

    /**
     * The NAME_* codes are the action byte of OP_PLAYER_BY_NAME, the ID_* codes that of
     * OP_PLAYER_BY_ID, and the ACT_* codes the kind byte of OP_ACTION.
     */
    public static final int NAME_INFO = 0, NAME_CHAT = 1, NAME_DETAILS = 2, NAME_JOIN = 3, NAME_LEAVE = 4,
            NAME_IGNORE = 5, NAME_TEAM_INVITE = 6, NAME_TEAM_REQUEST = 7, NAME_LOCATE = 8;
    public static final int ID_INFO = 0, ID_FRIEND = 1, ID_TEAM_INVITE = 2, ID_IGNORE = 3, ID_FOLLOW = 4,
            ID_CHALLENGE = 5;
    public static final int ACT_OPEN = 0, ACT_EVENT = 1, ACT_MODE = 2, ACT_SLOT = 3, ACT_INVENTORY = 4,
            ACT_NPC = 5, ACT_USE_ITEM = 6, ACT_PICK_UP = 7, ACT_TREASURE = 8, ACT_GUIDE = 9;

    /** Chat channel of private messages (the chat window's mode 6). */
    public static final int PRIVATE_CHANNEL = 6;

    /** Hit-area id of a tap on the world. */
    private static final int WORLD_TAP = 90000;
    /** Event id of the on-screen joystick and of the HUD chat field. */
    private static final int JOYSTICK = 90001;
    private static final int CHAT_FIELD = 90002;
    /** Event ids of the HUD buttons: open the chat window, use the selected skill on the target. */
    private static final int CHAT_BUTTON = 90003;
    private static final int SKILL_BUTTON = 90004;
    /** Event id of the HUD button of the in-game menu ({@link #openMenu()}). */
    private static final int MENU_BUTTON = 90005;
    /** Hit-area id of the HUD's target frame (a monster's info) and event id of the HUD's auto-play toggle. */
    private static final int TARGET_FRAME = 90006;
    private static final int AUTO_BUTTON = 90007;
    /** ActionMenu2 action ids of the in-game menu: options, system settings, keyboard type, gift code. */
    public static final int MENU_OPTIONS = 906;
    static final int[] MENU_ACTIONS = {MENU_OPTIONS, 900, 905, 904};

    // ---------------------------------------------------------------- statics

    private static GameScreen instance;

    /** Background texture of the loading bar shown while a map loads (ProgressBar). */
    public static CachedTexture audioSystem;
    /** Set while the position must not be sent to the server (CameraSync). */
    public static boolean busy2;
    /** Last line the local player said. */
    public static String lastMessage = "";
    /** Name of whoever defeated the player, shown on the death panel. */
    public static String killerName = "";
    /** Tab of the options screen to open on. */
    public static int optionsTab;
    /** Set while a list request is waiting for its answer. */
    public static boolean requestPending;
    /** Bonus boards of the ring board that are open: bit 0 first, bit 1 second. */
    public static int comboLevel;

    // ---------------------------------------------------------------- map

    public short mapId = -1;
    /**
     * Holds id -1 and kind 0 until the first map is entered, so currentPanel() and isInTown()
     * never see null; isInTown() is true until then.
     */
    private MapInfo mapInfo = new MapInfo(-1, 0, "");
    /** Size of the map in pixels. */
    public int mapWidth;
    public int mapHeight;
    /** Ground and walls of the map. */
    public CollisionMap collisionMap;
    /** Extra obstacle lines (bridges, platforms) the route finder must not cross. */
    public Vector<Path> buffList = new Vector<Path>();
    /** Sprite parts of the map's scenery ({@link Joint}). */
    public Bone[] slots;
    /** The world map page of the current map; it also holds the map's scale data. */
    public MapScreen clock;
    /** Notice-raised refresh flags ({@link TipBanner}). */
    public ScreenState screenState = new ScreenState();
    /** Cached picture of the world view; null after a resize so that it is rebuilt. */
    public CachedTexture battleView;

    // ---------------------------------------------------------------- what stands on the map

    public Vector players = new Vector();
    public Vector mobs = new Vector();
    /** Non-player characters and objects ({@link Mob2}). */
    public Vector skillSlots = new Vector();
    /** Items lying on the ground ({@link Creep}). */
    public Vector groundItems = new Vector();
    /** Ground items a pick-up was asked for. */
    public Vector pickedItems = new Vector();
    public Vector portals = new Vector();
    /** Scenery and sprite elements added through {@link #addPendingEvent}. */
    public Vector elements = new Vector();
    private final Vector pending = new Vector();
    /** Effects drawn under the characters ({@link Projectile}). */
    public Vector groundEffects = new Vector();
    /** Effects drawn over the characters ({@link Projectile}). */
    public Vector cursors = new Vector();
    /** Hit explosions ({@link Projectile}). */
    public Vector projectiles = new Vector();
    /** Homing missiles in flight ({@link HomingMissile}). */
    public Vector explosions = new Vector();
    /** Skill effects ({@link Effect}). */
    public Vector bullets = new Vector();
    public Vector floatingIcons = new Vector();
    /** Textures to dispose on the render thread. */
    public Vector deferredRemoval = new Vector();
    /** Players that may be suspended/restored with the application (voice clips). */
    public Vector buffer = new Vector();

    // ---------------------------------------------------------------- target and auto-play

    /** The selected entity (attack target, shown in the HUD with {@link #healthBar} over it). */
    public Element target;
    /** The entity the last delayed skill was cast on. */
    public Element lastTarget;
    /** The marker drawn over the target. */
    public Effect healthBar;
    public int targetTicks;
    public Vector targetCache = new Vector();
    /** Preferred monster type of auto-play (EntityDistanceComparator). */
    public int activeSlot = -1;
    public int selectedTarget = -1;
    public boolean autoAttack;
    public int autoTicks;
    public boolean autoWalk;
    /** Point auto-play hunts around. */
    public int anchorX;
    public int anchorY;
    /** Place auto-play walks to, or null. */
    public GameEvent autoTarget;
    /** Action to run once the player stands still (shop events). */
    public GameEvent pendingAction;
    public boolean returning;
    public int returnTicks;
    /** Skills auto-play uses ({@link Monster}). */
    public Vector autoSkills = new Vector();
    /** The local player's skills. */
    public Monster[] skills = new Monster[0];
    /** Skills shown in the HUD's quick slots. */
    public Vector activeSpells = new Vector();
    public int pendingMoveX;
    public int pendingMoveY;
    public long pendingMoveTime;
    public final InputState input = new InputState();
    public final EffectFilter effectPool = new EffectFilter();
    public final RingState settings = new RingState();

    // ---------------------------------------------------------------- state flags and counters

    public boolean ignoreCollision;
    public boolean controlsLocked;
    public boolean edgeScrollDisabled;
    public boolean labelsHidden;
    public boolean positionDirty;
    public boolean dirty;
    public boolean ending;
    public boolean hasBorder;
    public boolean enabled2;
    public boolean extraEnabled;
    public byte extraFlag;
    public int extraCounter;
    public short profileValue;
    public byte profileLevel;
    public int profileData;
    public int profileCounter;
    /** Map event clock: start of the event and its length (ms), shown by the HUD. */
    public long lastTickTime;
    public long animFrame;
    public byte counterA;
    public int counterB;
    public int counterD;
    /** Countdown of the battle screen. */
    public long attackDelay;
    public long lastTickTime2;
    public long lastTick;
    /** Gold the player owns for a purchase (Command). */
    public int columns;
    public int user = -1;
    /** Distance the view was dragged away from the player (the HUD offers to re-centre it). */
    public int scrollX2;
    public int scrollY2;
    public int counter;
    /** Text of the sign object (Mob2 type 72). */
    public String message = "";
    public String pendingMessage = "";
    public int battlePhase;
    public RecordEntry[] effectsB = new RecordEntry[0];
    public RecordEntry[] buildings = new RecordEntry[0];
    /** Shop items sent by the server. */
    public Vector overlays = new Vector();
    /** Tutorial phase, step within it and sub-step (StateTracker). */
    public int selectedIndex = 99;
    public int hoverIndex;
    public int subIndex;
    /** Last tab of the clan window and the page it was on. */
    public byte modeB;
    public byte modeD;
    /** NPC whose server menu is open. */
    private short menuOwner;
    private Zone currentZone;
    /** The page shown over the world, kept equal to {@link #top}; a finished loading bar clears it and is then closed. */
    public WidgetContainer activeDialog;
    /** Set during a camera scene: name labels and the tutorial hand are hidden. */
    public boolean canScroll;

    // ---------------------------------------------------------------- social

    /** The party, or null. */
    public Bag allianceInfo = new Bag();
    public Vector friends = new Vector();
    /** Enemies ({@link EnemyEntry}). */
    public Vector enemies = new Vector();
    public Vector mails = new Vector();
    public boolean autoAccept;

    // ---------------------------------------------------------------- chat and HUD

    /** The open chat window, or null. */
    public GameDialog combatLog;
    /** Channel the chat window sends on. */
    public byte chatChannel;
    /** Set while the player's speech bubble is up. */
    public boolean chatMode;
    public String chatPrefix = "";
    public int targetIndex = -1;
    /** Chat actions (prefix, popup on a line) are refused to players above this level; the server may lower it. */
    public int levelCount = Short.MAX_VALUE;
    /** The chat window scrolls to each new line. */
    public boolean busy;
    /** One-line chat field of the HUD. */
    public Component chatInput;
    public MarkerActor joystick;
    /** HUD buttons: the chat window and the selected skill ({@link Player#profile}). */
    public Button chatButton;
    public Button skillButton;
    /** HUD button of the in-game menu. */
    public Button menuButton;
    /** HUD toggle of auto-play ({@link OptionsScreen#setActive}). */
    public Button autoButton;
    /** Party HUD widget. */
    public Trader tradePanel;
    /** HUD buttons of the mailbox, the friends and the clan. */
    public SocialMenu socialMenu;
    /** Bottom HUD panel (map clock, position) and top panel (target). */
    public ContainerPanel hudBottom;
    public ContainerPanel hudTop;

    private int cameraX;
    private int cameraY;

    // ---------------------------------------------------------------- small state holders

    /** Whether the player moved by hand since auto-play started. */
    public static final class InputState {
        public boolean moved;
    }

    /** Which monster effects are drawn. */
    public static final class EffectFilter {
        public boolean includeNormal = true;
        public boolean includeSpecial = true;
    }

    /** State of the ring board sent by the server: -1 idle, 0..5 running, 6 ready; closed; level; option. */
    public static final class RingState {
        public int state = -1;
        public boolean closed;
        public int level;
        public int option;
    }

    // ---------------------------------------------------------------- construction

    public static GameScreen getInstance() {
        // Made on the first call; clearDragWidget() and current() return the same instance.
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    /** The same accessor as {@link #getInstance()}. */
    public static GameScreen clearDragWidget() {
        return getInstance();
    }

    /** The same accessor as {@link #getInstance()}. */
    public static GameScreen current() {
        return getInstance();
    }

    protected GameScreen() {
        // The map page and the target marker are made before relayout() builds the HUD.
        clock = new MapScreen(0);
        healthBar = new Effect(0, 0, 0);
        relayout();
    }

    /** Builds the HUD widgets for the current screen size (setting 12: large HUD). */
    public final void relayout() {
        // Runs on every resize. The old widgets are removed before the new ones are added, so no
        // second HUD is left behind.
        try {
            int w = Game2.getInstance().screenWidth;
            int h = Game2.getInstance().screenHeight;
            setSize(w, h);
            if (chatInput != null) {
                removeChild(chatInput);
            }
            if (joystick != null) {
                removeChild(joystick);
            }
            if (tradePanel != null) {
                removeChild(tradePanel);
            }
            // Setting 12 makes the joystick 110 instead of 90. It sits at (4, h - pad - 4), and
            // the chat field starts at pad + 10, just to its right. With h = 480 and the large
            // HUD, the joystick's top is at y 366.
            int pad = Settings.getInstance().getFlag(12) ? 110 : 90;
            // The four buttons are always made together, so chatButton stands for all of them.
            if (chatButton != null) {
                removeChild(chatButton);
                removeChild(skillButton);
                removeChild(menuButton);
                removeChild(autoButton);
            }
            chatButton = addButton(w - 64, h - 92, com.tgame.model.Caption.chatLabel, this, CHAT_BUTTON, -8);
            skillButton = addButton(w - 64, h - 120, "", this, SKILL_BUTTON, -8);
            menuButton = addButton(w - 128, 40, com.tgame.model.Caption.optionsMenuLabel, this, MENU_BUTTON, -8);
            autoButton = addButton(w - 128, h - 120, com.tgame.model.Caption.autoPlayLabel, this, AUTO_BUTTON, -8);
            joystick = new MarkerActor(4, h - pad - 4, pad, this, JOYSTICK);
            addChild(joystick);
            tradePanel = new Trader(4, 40, 120, 90, this);
            addChild(tradePanel);
            removeChild(socialMenu);
            socialMenu = new SocialMenu(w - 64, 40, this);
            addChild(socialMenu);
            chatInput = addTextField(pad + 10, h - 24, w / 3, "", this, CHAT_FIELD, 0);
            chatInput.maxLength = 80;
            chatInput.setPosition(-200, -200);
            hudBottom = new ContainerPanel(this, (byte) 2, 2);
            hudBottom.setPosition(w - 120, h - 60);
            hudTop = new ContainerPanel(this, (byte) 0, 4);
            hudTop.setPosition(w / 2 - 100, 0);
            // The cached world picture is dropped so that it is built again at the new size.
            battleView = null;
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    // ---------------------------------------------------------------- the map

    /**
     * Shows map {@code id}: clears what stood on the previous map, sets the collision data and
     * makes this the current context.
     */
    public final void enterMap(int id, int kind, String title, int width, int height, Path[] walls) {
        // Kept as a short: an id above 32767 wraps, so 40000 becomes -25536.
        mapId = (short) id;
        mapInfo = new MapInfo(id, kind, title);
        mapWidth = width;
        mapHeight = height;
        // A map with no walls gets an empty wall list.
        collisionMap = new CollisionMap(walls == null ? new Path[0] : walls);
        buffList.clear();
        players.clear();
        mobs.clear();
        skillSlots.clear();
        groundItems.clear();
        pickedItems.clear();
        portals.clear();
        elements.clear();
        groundEffects.clear();
        cursors.clear();
        projectiles.clear();
        explosions.clear();
        bullets.clear();
        // The target and the auto-walk goal belong to the old map and are dropped.
        target = null;
        autoTarget = null;
        try {
            // A failure to load the map page is logged, and the map is shown anyway.
            clock.load(mapId);
        } catch (Exception e) {
            Util.logError(e);
        }
        if (Game2.getInstance().host != this) {
            Game2.getInstance().showScreen(this);
        }
    }

    /** The description of the current map. */
    public final MapInfo currentPanel() {
        return mapInfo;
    }

    /** True on a town map (kind 0), where auto-play does not hunt. */
    public final boolean isInTown() {
        return mapInfo.kind == 0;
    }

    /** True while the map's event clock runs (an event map with a start time). */
    public final boolean isMovingStatus() {
        // Only the start time is checked; an event map that sent none counts as not running.
        return lastTickTime > 0;
    }

    /** The quest the player follows, or null. */
    public final Zone getCurrentZone() {
        return currentZone;
    }

    public final void setCurrentZone(Zone zone) {
        currentZone = zone;
    }

    /** The step of the current quest being worked on, or null. */
    public final Requirement getCurrentEntry() {
        return currentZone == null ? null : currentZone.currentStep();
    }

    /** Id of the NPC whose server menu is open (sent back with the pick). */
    public final short getLevel() {
        return menuOwner;
    }

    public final void setMenuOwner(int npcId) {
        menuOwner = (short) npcId;
    }

    /** True when the segment a-b crosses a wall of the map or an obstacle line. */
    public final boolean hasEdge(GridCell a, GridCell b) {
        return findObstacle(a, b) != null;
    }

    /** First point where the way from {@code from} to {@code to} meets a wall, or null. */
    public final GridCell findObstacle(GridCell to, Element from) {
        // The search starts at from, so the hit found is the wall nearest the mover.
        return findObstacle(GridCell.create(from.x, from.y), to);
    }

    /**
     * The map's walls and the extra obstacle lines are checked alike, and the hit nearest to a is
     * kept. Null walls are skipped; with no walls at all the result is null.
     */
    private GridCell findObstacle(GridCell a, GridCell b) {
        GridCell nearest = null;
        int best = Integer.MAX_VALUE;
        Vector walls = new Vector();
        if (collisionMap != null && collisionMap.zones != null) {
            for (int i = 0; i < collisionMap.zones.length; i++) {
                walls.addElement(collisionMap.zones[i]);
            }
        }
        walls.addAll(buffList);
        for (int i = 0; i < walls.size(); i++) {
            Path wall = (Path) walls.elementAt(i);
            if (wall == null) {
                continue;
            }
            GridCell hit = wall.findFirstIntersection(a, b);
            if (hit != null) {
                int d = Util.distance(a.x, a.y, hit.x, hit.y);
                if (d < best) {
                    best = d;
                    nearest = hit;
                }
            }
        }
        return nearest;
    }

    /** True when no straight way leads from the local player to {@code e}. */
    public final boolean isUnreachable(Element e) {
        Player me = Player.getInstance();
        return hasEdge(GridCell.create(me.x, me.y), GridCell.create(e.x, e.y));
    }

    /** Scrolls the view when the player walks off its edge. */
    public final void handleEdgeScroll(short x, short y) {
        if (edgeScrollDisabled) {
            return;
        }
        followCamera(x, y);
    }

    private void followCamera(int x, int y) {
        int w = Game2.getInstance().screenWidth;
        int h = Game2.getInstance().screenHeight;
        // Keeps the player centred across the screen and two thirds of the way down it.
        cameraX = x - w / 2;
        cameraY = y - h * 2 / 3;
        // The upper bound is applied before the lower one, so on a map smaller than the screen the
        // view is pinned at 0. With w = 320 and mapWidth 1000, x 100 gives -60, clamped to 0, and
        // x 950 gives 790, clamped to 680.
        if (cameraX > mapWidth - w) {
            cameraX = mapWidth - w;
        }
        if (cameraY > mapHeight - h) {
            cameraY = mapHeight - h;
        }
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        Game2 game = Game2.getInstance();
        // The visible world rectangle is kept in Game2 in world coordinates.
        game.viewLeft = cameraX;
        game.viewTop = cameraY;
        game.viewRight = cameraX + w;
        game.viewBottom = cameraY + h;
    }

    // ---------------------------------------------------------------- entities

    /** Adds a scenery/sprite element to the world on the next frame. */
    public final void addPendingEvent(Element e) {
        // Uses the same lock as spawnEffects(), so an element added while the list is drained is
        // neither lost nor added twice.
        synchronized (pending) {
            pending.addElement(e);
        }
    }

    /** The NPC of type {@code typeId} on this map, or null. */
    public static Mob2 findBuff(int typeId) {
        Vector npcs = getInstance().skillSlots;
        for (int i = 0; i < npcs.size(); i++) {
            Mob2 npc = (Mob2) npcs.elementAt(i);
            // The first NPC of that type is returned; null entries are passed over.
            if (npc != null && npc.typeId == typeId) {
                return npc;
            }
        }
        return null;
    }

    /** True when player {@code id} is in the party. */
    public final boolean isPartyMember(int id) {
        if (allianceInfo == null) {
            return false;
        }
        // Only players on this map are looked at, so a party member elsewhere gives false. The
        // party match is then made by name.
        for (int i = 0; i < players.size(); i++) {
            Player p = (Player) players.elementAt(i);
            if (p.id == id) {
                return allianceInfo.containsMember(p.name);
            }
        }
        return false;
    }

    /** True when {@code other} may be attacked: not in the party, on an enemy list or a battle map. */
    public final boolean isEnemy(Player other) {
        if (other == null || other.isLocal()) {
            return false;
        }
        // Party membership is tested first, so a party member is never an enemy, even on a battle
        // map (kind 10).
        if (allianceInfo != null && allianceInfo.containsMember(other.name)) {
            return false;
        }
        if (mapInfo.kind == 10) {
            return true;
        }
        for (int i = 0; i < enemies.size(); i++) {
            EnemyEntry enemy = (EnemyEntry) enemies.elementAt(i);
            if (enemy.label != null && enemy.label.equals(other.name)) {
                return true;
            }
        }
        return false;
    }

    /** True when auto-play should pick up items with this id (set in the options). */
    public final boolean isWanted(int itemId) {
        for (int i = 0; i < targetCache.size(); i++) {
            // Entries that are not Integer are ignored.
            if (targetCache.elementAt(i) instanceof Integer && (Integer) targetCache.elementAt(i) == itemId) {
                return true;
            }
        }
        return false;
    }

    /** Asks the server to give the player the ground item {@code drop}. */
    public final void pickUp(Creep drop) {
        // An item already asked for is not asked for again; the list is emptied when a map is
        // entered.
        if (drop == null || pickedItems.contains(drop)) {
            return;
        }
        pickedItems.addElement(drop);
        sendAction(ACT_PICK_UP, drop.id, 0);
    }

    /** Opens the treasure chest on the ground; {@code all}: take everything. */
    public final void openTreasure(boolean all) {
        sendAction(ACT_TREASURE, 0, all ? 1 : 0);
    }

    /** Drops the target; {@code keepAuto}: auto-play keeps hunting. */
    public final void resetTarget(boolean keepAuto) {
        target = null;
        targetTicks = 0;
        if (!keepAuto) {
            autoAttack = false;
        }
    }

    /** Casts {@code skill} on the target; {@code auto}: chosen by auto-play. */
    public final void useSkill(Monster skill, boolean auto) {
        if (skill == null) {
            return;
        }
        // Auto-play is only switched on here. resetTarget(false) and stopMoving() turn it off.
        autoAttack = auto || autoAttack;
        Player.getInstance().castSkill(skill, target);
    }

    /** Auto-potion: uses the first quick-slot skill of the given kind that can be used now. */
    public final void tryUseSkill(boolean manual) {
        // Uses quick slot 0; tryUseAltSkill uses slot 1 and tryUseRangedSkill slot 2.
        useFirstReady(0, manual);
    }

    public final void tryUseAltSkill(boolean manual) {
        useFirstReady(1, manual);
    }

    public final void tryUseRangedSkill(boolean manual) {
        useFirstReady(2, manual);
    }

    private void useFirstReady(int slot, boolean manual) {
        // A slot beyond the list, an empty slot or a skill that cannot be cast now does nothing. A
        // manual use does not turn auto-play on.
        if (slot < activeSpells.size()) {
            Monster skill = (Monster) activeSpells.elementAt(slot);
            if (skill != null && skill.checkCast(Player.getInstance())) {
                useSkill(skill, !manual);
            }
        }
    }

    /** Stops auto-play and walking. */
    public final void stopMoving() {
        autoTarget = null;
        pendingAction = null;
        autoAttack = false;
        Player.getInstance().stop();
    }

    /** True while the player is busy (dead, casting or talking) and options must not change. */
    public final boolean isBusy() {
        Player me = Player.getInstance();
        // && binds before ||. The player is busy when dead, when a skill is pending, or when a
        // TypewriterDialog other than this context is on top.
        return me.isDead() || me.pendingSkill != null || top != this && top instanceof TypewriterDialog;
    }

    /** Restarts the auto-play delay after an auto-play step. */
    public final void refreshAutoState() {
        // Capped at 1000 so the counter cannot overflow.
        if (autoTicks < 1000) {
            autoTicks++;
        }
    }

    /** Called once the player's profile has been read: shows the world. */
    public final void onProfileLoaded() {
        ChannelOptionsPanel.loadSettings();
        OptionsScreen.setInstance(null); // the auto-play options of this character (auto<id>) are read anew
        if (Game2.getInstance().host != this) {
            Game2.getInstance().showScreen(this);
        }
    }

    /** Sorts the friend list: online first, then by name. */
    public final void sortFriends() {
        Collections.sort(friends, new Comparator() {
            public int compare(Object a, Object b) {
                SortableEntry x = (SortableEntry) a;
                SortableEntry y = (SortableEntry) b;
                // Pinned entries come first. Labels are compared without case, and a null label
                // sorts as the text "null".
                if (x.pinned != y.pinned) {
                    return x.pinned ? -1 : 1;
                }
                return String.valueOf(x.label).compareToIgnoreCase(String.valueOf(y.label));
            }
        });
    }

    public final boolean containsFriend(String name) {
        for (int i = 0; i < friends.size(); i++) {
            SortableEntry e = (SortableEntry) friends.elementAt(i);
            if (e.label != null && e.label.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Moves the effects a skill spawned into the world lists. */
    public final void spawnEffects() {
        synchronized (pending) {
            elements.addAll(pending);
            pending.clear();
        }
    }

    /** False while a map is loading (its loading bar is up): no notices and no tutorial hand then. */
    public final boolean canClose() {
        return !(top instanceof ProgressBar);
    }

    /** Opens the menu of actions on another player (ActionMenu2 cases 50..62). */
    public final void showPlayerMenu(Player other) {
        String[] labels = {com.tgame.model.Caption.detailsLabel, com.tgame.model.Caption.addFriendLabel,
                com.tgame.model.Caption.conversationLabel, com.tgame.model.Caption.allianceInviteOption,
                com.tgame.model.Caption.tradeLabel, com.tgame.model.Caption.followLabel, com.tgame.model.Caption.addEnemyLabel,
                com.tgame.model.Caption.viewGearLabel, com.tgame.model.Caption.apprenticeLabel,
                com.tgame.model.Caption.masterLabel, com.tgame.model.Caption.duelLabel};
        // Action ids pair with the labels by position (details 51, add friend 59, up to duel 62),
        // so both arrays must change together.
        push(new ActionMenu2(this, other.name, labels, new int[] {51, 59, 53, 55, 52, 54, 50, 58, 60, 61, 62}, other));
    }

    // ---------------------------------------------------------------- chat

    /**
     * Opens the chat window on a private conversation with {@code name}. {@code window} is the
     * chat page to show (a {@link SimpleScreen} built by the caller) or the window the player
     * came from; then a chat page is built here.
     */
    public final void showMessageTo(String name, WidgetContainer window) {
        Settings2.targetName = name;
        Settings2.selectedKey = name;
        chatChannel = PRIVATE_CHANNEL;
        // A chat page passed in is used. Otherwise the open chat window is used, and only when
        // there is none is a new private chat page made.
        GameDialog chat = window instanceof GameDialog ? (GameDialog) window : combatLog;
        if (chat == null) {
            chat = new SimpleScreen(this, PRIVATE_CHANNEL);
        }
        chat.showPrivate(name);
        // Pushed only when it is not already a page, so an open chat is not stacked twice.
        if (!pages.contains(chat)) {
            push(chat);
        }
    }

    /** Sends the text of {@code field} on the channel the chat window shows and clears it. */
    public final void sendChat(Component field) {
        // Enter comes before the characters typed just ahead of it: they join the line first
        while (field.keyInput.nextChar() != Integer.MIN_VALUE) {
            field.handleKeyInput();
        }
        String text = field.getText();
        // A blank line is not sent, and the field keeps its text.
        if (text == null || text.trim().length() == 0) {
            return;
        }
        field.setText("");
        // The channel picked on the "All" tab is kept, and the mode button's value is used for
        // this send.
        byte allTab = chatChannel;
        if (combatLog != null && combatLog.modeButton != null) {
            chatChannel = (byte) combatLog.modeButton.model.size;
        }
        sendCommand(text.trim());
        if (combatLog != null && combatLog.list.tabs.size != 0) {
            // a tab's own channel (GameDialog.applyMode) is not the channel picked on "All"
            chatChannel = allTab;
        }
    }

    /**
     * Sends one chat line on the current channel (private: to {@link Settings2#targetName}) and shows
     * it at once; the server is expected not to send it back to its sender.
     */
    public static void sendCommand(String text) {
        GameScreen screen = getInstance();
        int channel = screen.chatChannel;
        String to = "";
        // A private line with no target shows a notice and sends nothing.
        if (channel == PRIVATE_CHANNEL) {
            to = Settings2.targetName == null ? "" : Settings2.targetName;
            if (to.length() == 0) {
                screen.showMessage(com.tgame.model.Caption.conversationLabel, -1);
                return;
            }
        }
        try {
            Packet p = new Packet(OP_CHAT);
            p.writeByte(channel);
            p.writeString(to);
            p.writeString(text);
            p.enqueue();
        } catch (Exception e) {
            // On a failure nothing is shown locally, and lastMessage keeps the previous line.
            Util.logError(e);
            return;
        }
        lastMessage = text;
        // Private lines get no speech bubble.
        if (channel != PRIVATE_CHANNEL) {
            Player.getInstance().chatBubble = new Tooltip2(text);
        }
        // The line is shown at once, with the local player as sender.
        screen.receiveChat(channel, Player.getInstance().id, Player.getInstance().name, to, text);
    }

    /** Shows a chat line: adds it to the log and, for a player on the map, a speech bubble. */
    public final void receiveChat(int channel, int senderId, String sender, String to, String text) {
        ChatMessage line = new ChatMessage(channel, sender == null ? "" : sender, to, text);
        line.senderId = senderId;
        ChatLog.add(line);
        // Own lines already got their bubble in sendCommand(), and private lines get none.
        if (channel == PRIVATE_CHANNEL || senderId == Player.getInstance().id) {
            return;
        }
        for (int i = 0; i < players.size(); i++) {
            Player p = (Player) players.elementAt(i);
            // Only the first player with that id gets the bubble.
            if (p.id == senderId) {
                p.chatBubble = new Tooltip2(text);
                break;
            }
        }
    }

    // ---------------------------------------------------------------- per frame

    @Override
    public void onShow() {
        // Each flag is cleared before its work runs, so a failure in that work is not repeated
        // every frame.
        if (screenState.redrawPending) {
            screenState.redrawPending = false;
            relayout();
        }
        if (screenState.refreshPending) {
            screenState.refreshPending = false;
            try {
                clock.load(mapId);
            } catch (Exception e) {
                Util.logError(e);
            }
        }
        // A finished loading bar clears activeDialog. The bar is closed here, and activeDialog
        // then follows top again.
        if (top instanceof ProgressBar && activeDialog == null) {
            pop(top);
        }
        activeDialog = top;
    }

    @Override
    public void onHide() {
        Player.getInstance().stop();
    }

    @Override
    public void startThreads() {
        try {
            // Runs first, so elements added since the last frame are updated and drawn in this
            // one.
            spawnEffects();
            Player me = Player.getInstance();
            // The joystick steps every fifth tick, 40 units at a time. The y part is subtracted
            // because screen y grows downwards: an angle of 90 walks to (x, y - 40), up the
            // screen.
            if (joystick != null && joystick.isActive() && !controlsLocked && Game2.getInstance().tick % 5 == 0) {
                int angle = joystick.getAngle();
                double rad = Math.toRadians(angle);
                input.moved = true;
                me.walkTo(me.x + (int) (Math.cos(rad) * 40), me.y - (int) (Math.sin(rad) * 40));
            }
            me.update();
            // Lists are walked from the end, so an entry removed during the loop does not cause
            // the next one to be skipped.
            for (int i = players.size() - 1; i >= 0; i--) {
                ((Player) players.elementAt(i)).update();
            }
            for (int i = mobs.size() - 1; i >= 0; i--) {
                ((Mob) mobs.elementAt(i)).update();
            }
            for (int i = skillSlots.size() - 1; i >= 0; i--) {
                Mob2 npc = (Mob2) skillSlots.elementAt(i);
                npc.updatePosition();
                npc.animate();
            }
            for (int i = groundItems.size() - 1; i >= 0; i--) {
                ((Creep) groundItems.elementAt(i)).update();
            }
            tickEffects(groundEffects);
            tickEffects(cursors);
            tickEffects(projectiles);
            tickEffects(bullets);
            // A missile that reports a hit is removed at once; walking backwards keeps the
            // remaining indexes right.
            for (int i = explosions.size() - 1; i >= 0; i--) {
                HomingMissile m = (HomingMissile) explosions.elementAt(i);
                m.animate();
                if (m.checkCollision()) {
                    explosions.removeElementAt(i);
                }
            }
            if (healthBar != null) {
                healthBar.animate();
            }
            if (targetTicks > 0) {
                targetTicks--;
            }
            // The action waits until the player stands still and then runs once. An action whose
            // slot equals the map id is dropped without a request.
            if (pendingAction != null && !me.isMoving()) {
                GameEvent action = pendingAction;
                pendingAction = null;
                if (action.slot != mapId) {
                    sendAction(ACT_EVENT, action.slot, 0);
                }
            }
            Player.updateTargeting();
            FloatingText.tick();
            // The camera follows only after every position was updated.
            followCamera(me.x, me.y);
            if (autoButton != null) {
                autoButton.selected = OptionsScreen.getInstance().isActive();
            }
            if (skillButton != null && me.profile != null) {
                skillButton.label = me.profile.getTemplate().name;
            }
            if (hudBottom != null) {
                hudBottom.updateAnimation();
            }
            if (hudTop != null) {
                hudTop.updateAnimation();
            }
            // Textures are released here, on the render thread.
            for (int i = deferredRemoval.size() - 1; i >= 0; i--) {
                FileStore.release((CachedTexture) deferredRemoval.elementAt(i));
                deferredRemoval.removeElementAt(i);
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    private static void tickEffects(Vector list) {
        // Walked backwards so that removing an expired effect does not skip the next one. Objects
        // of other types are left untouched.
        for (int i = list.size() - 1; i >= 0; i--) {
            Object o = list.elementAt(i);
            if (o instanceof Projectile) {
                Projectile p = (Projectile) o;
                p.updateSpawn();
                p.updateAndPrune();
                if (p.isExpired()) {
                    list.removeElementAt(i);
                }
            } else if (o instanceof Effect) {
                Effect e = (Effect) o;
                e.animate();
                if (e.isExpired()) {
                    list.removeElementAt(i);
                }
            }
        }
    }

    /** The keys of the options' key page (GameInputHandler.mapKeys): five skills, four moves, attack. */
    @Override
    public void tick() {
        boolean[] down = keyInput.pressed;
        boolean[] held = keyInput.changed;
        // Keys 15 to 19 use skills 0 to 4, only as many as the player has; key 20 uses the
        // selected skill.
        for (int i = 0; i < 5; i++) {
            if (down[15 + i] && i < skills.length) {
                useSkill(skills[i], false);
            }
        }
        if (down[20]) {
            useSkill(Player.getInstance().profile, false);
        }
        // dx is key 6 minus key 4, and dy is key 8 minus key 2. A fresh press walks at once, while
        // a held key walks every fifth tick, 40 units per step.
        int dx = (held[6] ? 1 : 0) - (held[4] ? 1 : 0);
        int dy = (held[8] ? 1 : 0) - (held[2] ? 1 : 0);
        if ((dx != 0 || dy != 0) && !controlsLocked && (down[2] || down[4] || down[6] || down[8] || Game2.getInstance().tick % 5 == 0)) {
            input.moved = true;
            Player.getInstance().walkTo(Player.getInstance().x + dx * 40, Player.getInstance().y + dy * 40);
        }
    }

    private static final Comparator BY_DEPTH = new Comparator() {
        public int compare(Object a, Object b) {
            // Smaller y comes first, so an element lower on the screen is drawn over one above it.
            return ((Element) a).y - ((Element) b).y;
        }
    };

    @Override
    public void paint(Graphics g) {
        try {
            int savedX = g.translateX;
            int savedY = g.translateY;
            // 0xFF000000, opaque black.
            g.setColor(-16777216);
            g.fillRect(0, 0, width, height);
            // World drawing is shifted by the camera, and the translation is set back to the saved
            // one before the HUD is drawn.
            g.translate(-cameraX, -cameraY);
            paintWalls(g);
            paintAll(g, groundEffects);
            Vector standing = new Vector();
            standing.addAll(elements);
            standing.addAll(skillSlots);
            standing.addAll(groundItems);
            standing.addAll(mobs);
            standing.addAll(players);
            standing.addElement(Player.getInstance());
            Collections.sort(standing, BY_DEPTH);
            // Every element draws its first layer before any draws its second, so all second
            // layers lie over all first layers.
            for (int i = 0; i < standing.size(); i++) {
                ((Element) standing.elementAt(i)).onEnter(g);
            }
            for (int i = 0; i < standing.size(); i++) {
                ((Element) standing.elementAt(i)).onLeave(g);
            }
            paintAll(g, bullets);
            paintAll(g, cursors);
            paintAll(g, projectiles);
            paintAll(g, explosions);
            FloatingText.draw(g);
            g.translate(savedX - g.translateX, savedY - g.translateY);
            if (hudTop != null) {
                hudTop.render(g);
            }
            if (hudBottom != null) {
                hudBottom.render(g);
            }
            g.translate(savedX - g.translateX, savedY - g.translateY);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /** The walls and the ground of the map as outlines: the map's own art is not part of this program. */
    private void paintWalls(Graphics g) {
        if (collisionMap == null || collisionMap.zones == null) {
            return;
        }
        g.setColor(0xFF6A5A3A);
        for (int i = 0; i < collisionMap.zones.length; i++) {
            GridCell[] p = collisionMap.zones[i].points;
            // Each zone is drawn as an open line through its points; a zone with no points is
            // skipped.
            for (int j = 0; p != null && j < p.length - 1; j++) {
                g.drawLine(p[j].x, p[j].y, p[j + 1].x, p[j + 1].y);
            }
        }
    }

    private static void paintAll(Graphics g, Vector list) {
        for (int i = 0; i < list.size(); i++) {
            Element e = (Element) list.elementAt(i);
            e.onEnter(g);
            e.onLeave(g);
        }
    }

    @Override
    public Vector createHitAreas() {
        Vector areas = new Vector();
        areas.addElement(new MapObject(TARGET_FRAME, 128, 0, 250, 40, null, this));
        // The world area covers the whole context.
        areas.addElement(new MapObject(WORLD_TAP, 0, 0, width, height, null, this));
        return areas;
    }

    /** A tap on the world: select what stands there (a player opens its menu), else walk there. */
    @Override
    public void handleHit(MapObject hit, int x, int y) {
        // A tap on the target frame with a monster selected opens that monster's info. Otherwise a
        // frame tap counts as a tap on the world.
        if (hit.kind == TARGET_FRAME && target instanceof Mob) {
            WorldReplies.openMonsterInfo(this, (Mob) target);
            return;
        }
        // && binds before ||. Other areas are ignored, and so is every world tap while controls
        // are locked; the monster info above still opens then.
        if (hit.kind != WORLD_TAP && hit.kind != TARGET_FRAME || controlsLocked) {
            return;
        }
        // Screen coordinates become world coordinates.
        int wx = x + cameraX;
        int wy = y + cameraY;
        Element picked = pick(wx, wy);
        if (picked != null) {
            // The first tap on an element selects it for 100 ticks. A second tap on the target
            // acts on it: a player's menu, a talk with an NPC or an attack on a monster.
            if (picked.equals(target) && picked instanceof Player) {
                showPlayerMenu((Player) picked);
            } else if (picked.equals(target) && picked instanceof Mob2) {
                sendItemUse((Mob2) picked);
            } else if (picked.equals(target) && picked instanceof Mob) {
                useSkill(Player.getInstance().profile, false);
            } else {
                target = picked;
                targetTicks = 100;
            }
            return;
        }
        // A tap on empty ground marks a manual move and stops auto-walk.
        input.moved = true;
        autoTarget = null;
        Player.getInstance().walkTo(wx, wy);
    }

    private Element pick(int wx, int wy) {
        // Where elements overlap, players win over monsters, NPCs and items. Within a list, the
        // last one added is hit first.
        Vector[] lists = {players, mobs, skillSlots, groundItems};
        for (int l = 0; l < lists.length; l++) {
            for (int i = lists[l].size() - 1; i >= 0; i--) {
                Element e = (Element) lists[l].elementAt(i);
                if (wx >= e.getMinX() && wx <= e.getMaxX() && wy >= e.getMinY() && wy <= e.getMaxY()) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public void postEventFrom(int eventId, Object data, Widget source) {
        // The chat button opens a new chat page only when no chat window is on the stack.
        if (eventId == CHAT_BUTTON && (combatLog == null || !pages.contains(combatLog))) {
            push(new SimpleScreen(this, chatChannel));
        } else if (eventId == SKILL_BUTTON) {
            useSkill(Player.getInstance().profile, false);
        } else if (eventId == CHAT_FIELD) {
            sendChat(chatInput);
        } else if (eventId == MENU_BUTTON) {
            openMenu();
        } else if (eventId == AUTO_BUTTON) {
            // auto-play hunts round the place where it was switched on
            anchorX = Player.getInstance().x;
            anchorY = Player.getInstance().y;
            input.moved = false;
            OptionsScreen.getInstance().setActive(!OptionsScreen.getInstance().isActive());
        } else if (data != null && data == WorldReplies.serverList) {
            WorldReplies.sendListPick(WorldReplies.serverList);
        }
    }

    /** Opens the in-game menu: the options, the system settings, the keyboard type and the gift code. */
    public final ActionMenu2 openMenu() {
        ActionMenu2 menu = new ActionMenu2(this, "", com.tgame.model.Caption.optionsMenu, MENU_ACTIONS);
        push(menu);
        return menu;
    }

    /** Shows the options screen (auto-play, pickup, system, keys) over {@code context}. */
    public static void openOptions(GameContext context) {
        OptionsScreen options = OptionsScreen.getInstance();
        options.layer = context;
        context.push(options);
    }

    @Override
    public void postEvent(int eventId, Object data) {
    }

    // ---------------------------------------------------------------- HUD drawing helper

    /** Fills the area of {@code widget} at (x, y) of {@code pixmap} with an ARGB colour, framed by {@code border} px. */
    public static void drawPanelFrame(Pixmap pixmap, Component2 widget, int x, int y, int border, int argb) {
        int scale = Game2.getInstance().scale;
        // Turns ARGB into the RGBA order that Pixmap uses: 0x80FF0000 (half-clear red) becomes
        // 0xFF000080.
        int rgba = argb << 8 | argb >>> 24;
        pixmap.setColor(rgba);
        // Logical units are turned into pixels with Game2.scale.
        pixmap.fillRectangle(x * scale, y * scale, widget.width * scale, widget.height * scale);
        if (border > 0) {
            // RGBA white at half alpha.
            pixmap.setColor(0xFFFFFF80);
            pixmap.drawRectangle(x * scale, y * scale, widget.width * scale, widget.height * scale);
        }
    }

    /** Which bonus boards of the ring board are open. */
    public static int getComboLevel() {
        return comboLevel;
    }

    // ---------------------------------------------------------------- requests: players by name

    private static void sendByName(int action, String name) {
        try {
            Packet p = new Packet(OP_PLAYER_BY_NAME);
            p.writeByte(action);
            p.writeString(name);
            p.enqueue();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /** Adds {@code name} to the friend list. */
    public static void sendAliasRequest(String name) {
        try {
            Packet p = new Packet(OP_ADD_FRIEND);
            p.writeString(name);
            p.enqueue();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /** Asks for the details of player {@code name}. */
    public static void sendInviteRequest(String name) {
        sendByName(NAME_INFO, name);
    }

    public static void sendChatMessage(String name) {
        sendByName(NAME_CHAT, name);
    }

    public static void sendNameRequest(String name) {
        sendByName(NAME_DETAILS, name);
    }

    public static void sendJoinRequest(String name) {
        sendByName(NAME_JOIN, name);
    }

    public static void sendLeaveRequest(String name) {
        sendByName(NAME_LEAVE, name);
    }

    public static void sendIgnoreRequest(String name) {
        sendByName(NAME_IGNORE, name);
    }

    public static void sendTeamInvite(String name) {
        sendByName(NAME_TEAM_INVITE, name);
    }

    public static void sendTeamRequest(String name) {
        sendByName(NAME_TEAM_REQUEST, name);
    }

    /** Asks where player {@code name} is, so that auto-walk can go there. */
    public static void setAutoRun(String name) {
        sendByName(NAME_LOCATE, name);
    }

    // ---------------------------------------------------------------- requests: players by id

    private static void sendById(int action, int playerId) {
        try {
            Packet p = new Packet(OP_PLAYER_BY_ID);
            p.writeByte(action);
            p.writeShort(playerId);
            p.enqueue();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /** Asks for the details of player {@code playerId}. */
    public static void requestPlayerInfo(int playerId) {
        sendById(ID_INFO, playerId);
    }

    /** Asks player {@code playerId} to become a friend. */
    public static void hasMatchingNpc(int playerId) {
        sendById(ID_FRIEND, playerId);
    }

    /** Invites player {@code playerId} to the party. */
    public static void inviteToTeam(int playerId) {
        sendById(ID_TEAM_INVITE, playerId);
    }

    /** Puts player {@code playerId} on the ignore list. */
    public static void isBlockedId(int playerId) {
        sendById(ID_IGNORE, playerId);
    }

    /** Follows player {@code playerId}. */
    public static void followPlayer(int playerId) {
        sendById(ID_FOLLOW, playerId);
    }

    /** Challenges player {@code playerId} to a duel. */
    public static void getPlayer(int playerId) {
        sendById(ID_CHALLENGE, playerId);
    }

    /** Opens a private conversation with the sender of the chat line {@link Settings2#current}. */
    public final void applySetting(int playerId, WidgetContainer chat) {
        Settings2.targetId = playerId;
        showMessageTo(Settings2.current == null ? "" : Settings2.current.label, chat);
    }

    // ---------------------------------------------------------------- requests: windows and actions

    private static void sendAction(int kind, int value, int sub) {
        try {
            Packet p = new Packet(OP_ACTION);
            p.writeByte(kind);
            // The value is written as a short.
            p.writeShort(value);
            p.writeByte(sub);
            p.enqueue();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /** Asks the server to open its window {@code id}. */
    public static void sendSlotRemove(int id) {
        sendAction(ACT_OPEN, id, 0);
    }

    /** Asks the server to open page {@code sub} of its window {@code id}. */
    public static void sendSlotSwap(int id, int sub) {
        sendAction(ACT_OPEN, id, sub);
    }

    /** Runs event action {@code code} (event shop entries). */
    public static void sendAction(int code) {
        sendAction(ACT_EVENT, code, 0);
    }

    /** Switches the auto-play mode on the server (99 return to town, 28 leave). */
    public static void setMode(int mode) {
        sendAction(ACT_MODE, mode, 0);
    }

    /** Asks for the storage slots of kind {@code kind}. */
    public static void sendSlotRequest(int kind) {
        sendAction(ACT_SLOT, kind, 0);
    }

    /** Asks the server to send the inventory again (page {@code page}). */
    public static void reloadInventorySlots(int page) {
        sendAction(ACT_INVENTORY, page, 0);
    }

    /** Talks to the NPC {@code npc}. */
    public static void sendItemUse(Mob2 npc) {
        // The NPC is recorded first, so the menu the server sends back can be answered with its
        // id.
        getInstance().setMenuOwner(npc.typeId);
        sendAction(ACT_NPC, npc.typeId, 0);
    }

    /** Uses one of {@code item}. */
    public static void sendItemUse(Item item) {
        sendAction(ACT_USE_ITEM, item.itemId, 0);
    }

    /** Opens the game guide. */
    public static void openGuideUrl() {
        sendAction(ACT_GUIDE, 0, 0);
    }
}
