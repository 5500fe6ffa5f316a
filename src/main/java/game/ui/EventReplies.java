package game.ui;

import sg188.RankingScreen;

/**
 * The answers of the server for the rankings, the events and the short forms, as
 * {@link NetClient#dispatch(Packet)} routes them (README, "Wire opcodes"). Each runs on the render
 * thread: an answer goes to the reader of the window that asked (the top-most page of that class on
 * the current context); a window packet opens its window there.
 */
public final class EventReplies {

    /* Requests whose answers come back under their own number (sub-opcodes of -123 below). */

    /** -22 ranking of QuestBoard / RosterWindow: byte board, byte period; answer: {@link #readEntries}. */
    public static final byte RANKING = -22;
    /** -53 ranking of ItemFilterWindow: byte board, byte faction; answer: {@link #readEntries}. */
    public static final byte FACTION_RANKING = -53;
    /** -54 ranking of sg188 RankingScreen: byte tab, byte 0; answer: {@link #readEntries}. */
    public static final byte RANKING_LIST = -54;
    /** 74 the ring board's small or big: byte 0 or 1 (none: collect the prize); answer: {@link #onRing}. */
    public static final byte RING_PLAY = 74;
    /** 72 roll the ring board: byte bet; answer: {@link #onRing}. */
    public static final byte RING_ROLL = 72;

    /** -123/-55 the reward list of a ranking: RankingScreen.readData. */
    public static final byte RANKING_REWARDS = -55;
    /** -123/-57 the events and their rewards: QuestBoard.readQuests. */
    public static final byte EVENT_LIST = -57;
    /** -123/-60 spin the wheel: byte sector, int prize, byte spins used. */
    public static final byte WHEEL_SPIN = -60;
    /** -123/-70 claim a reward condition: short id; answer: the wheel window's state again. */
    public static final byte WHEEL_CLAIM = -70;
    /** -123/-66, -65, -63, -62 buy an offer of the wheel window; answer: its state again. */
    public static final byte BUY_BUILD = -66, BUY_REPAIR = -65, BUY_FIRST = -63, BUY_SECOND = -62;
    /** -123/-89 place a bid: int amount, int rate; -123/-87 withdraw; answer: the bid board again. */
    public static final byte BID = -89, BID_WITHDRAW = -87;
    /** -123/-85 open the lucky box; answer: short item id, int count of the prize. */
    public static final byte LUCKY_SPIN = -85;
    /** -123/-47 protection code: byte action, String code; answer: the protection form again. */
    public static final byte PROTECTION = -47;

    /* Window packets (110..117, 119, 120, 122): the server opens a window with them, whichever request led to it. */

    /** FortressView: the reward wheel window (FortressView.loadState payload). */
    public static final byte WHEEL_WINDOW = 110;
    /** ItemShopScreen: the weekly event schedule. */
    public static final byte SCHEDULE_WINDOW = 111;
    /** ItemListScreen: the pairings of a tournament. */
    public static final byte PAIRINGS_WINDOW = 112;
    /** MatchListDialog: the matches that can be watched. */
    public static final byte MATCHES_WINDOW = 113;
    /** ScoreBoardWindow: the bid board. */
    public static final byte BIDS_WINDOW = 114;
    /** TextInfoWindow: the unclaimed rewards notice. */
    public static final byte UNCLAIMED_WINDOW = 115;
    /** ItemGridWindow: the lucky box. */
    public static final byte LUCKY_BOX_WINDOW = 116;
    /** RankingPanel: the clan ranking. */
    public static final byte CLAN_RANKING_WINDOW = 117;
    /** RecordPanel: the protection code form. */
    public static final byte PROTECTION_WINDOW = 122;
    /** InfoScreen: the top-up card form, with the card types. */
    public static final byte TOP_UP_WINDOW = 119;
    /** A window that asks for its own data: byte kind, one of the {@code OPEN_*} values. */
    public static final byte OPEN_WINDOW = 120;

    /**
     * Kinds carried by OPEN_WINDOW; openWindow treats any value other than 0 to 4 as
     * OPEN_NAME_FORM.
     */
    public static final int OPEN_RANKINGS = 0, OPEN_RANKING_REWARDS = 1, OPEN_FACTION_RANKING = 2,
            OPEN_ROSTER = 3, OPEN_RING_BOARD = 4, OPEN_NAME_FORM = 5;

    private EventReplies() {
    }

    /** The top-most page of the current context that is a {@code type}, or null. */
    static <T> T top(Class<T> type) {
        GameContext context = Game2.getInstance().host;
        // Starts from the last page so the most recently pushed one wins; with no context the loop
        // does not run and null is returned.
        for (int i = context == null ? -1 : context.pages.size() - 1; i >= 0; i--) {
            Object page = context.pages.elementAt(i);
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        return null;
    }

    /**
     * A ranking list: short n, n x {String name, String title, String detail, int level, String points,
     * int value, int limit, int code, byte class, byte category}.
     */
    public static RosterEntry[] readEntries(Packet packet) {
        // The count is a signed short; a negative count throws NegativeArraySizeException before
        // any entry is read.
        RosterEntry[] entries = new RosterEntry[packet.readShort()];
        for (int i = 0; i < entries.length; i++) {
            RosterEntry entry = new RosterEntry();
            // The rank is the position in the list, starting at 1.
            entry.id = i + 1;
            entry.name = packet.readString();
            entry.title = packet.readString();
            entry.detail = packet.readString();
            entry.level = packet.readInt();
            entry.note = packet.readString();
            entry.value = packet.readInt();
            entry.limit = packet.readInt();
            entry.code = packet.readInt();
            entry.typeIndex = packet.readByte();
            entry.category = packet.readByte();
            entries[i] = entry;
        }
        return entries;
    }

    /** Answer to -22, -53 or -54: the list goes to the ranking window that asked. */
    static void onRanking(Packet packet) {
        RosterEntry[] entries = readEntries(packet);
        // A QuestBoard and a RosterWindow both take the same list when both are open.
        if (packet.opcode == RANKING) {
            QuestBoard board = top(QuestBoard.class);
            // With no such window open the list is dropped.
            if (board != null) {
                board.entries = entries;
                board.hasQuests = entries.length > 0;
                board.layoutEntryList();
            }
            RosterWindow roster = top(RosterWindow.class);
            if (roster != null) {
                roster.entries = entries;
                roster.updateSelector();
            }
        } else if (packet.opcode == FACTION_RANKING) {
            ItemFilterWindow window = top(ItemFilterWindow.class);
            if (window != null) {
                window.allEntries = entries;
                window.refreshList();
            }
        } else {
            // Any opcode but -22 and -53 lands here.
            RankingScreen screen = top(RankingScreen.class);
            if (screen != null) {
                screen.allEntries = entries;
                screen.buildLayout();
            }
        }
    }

    /** Answer to a -123 request of these windows; {@code sub} is its sub-opcode. */
    static void onAnswer(Packet packet, int sub) {
        // Subs without a case (the claim and the buy offers, or an unknown one) fall to the wheel
        // window's state.
        switch (sub) {
            case RANKING_REWARDS:
                RankingScreen screen = top(RankingScreen.class);
                if (screen != null) {
                    screen.readData(packet);
                }
                return;
            case EVENT_LIST:
                QuestBoard board = top(QuestBoard.class);
                if (board != null) {
                    board.readQuests(packet);
                }
                return;
            case WHEEL_SPIN:
                onWheel(packet);
                return;
            case BID:
            case BID_WITHDRAW:
                ScoreBoardWindow bids = top(ScoreBoardWindow.class);
                OptionsPanel form = top(OptionsPanel.class);
                // An open OptionsPanel is closed before the bid board reloads; both were looked up
                // beforehand.
                if (form != null) {
                    form.layer.pop(form);
                }
                if (bids != null) {
                    bids.loadEntries(packet);
                }
                return;
            case LUCKY_SPIN:
                ItemGridWindow box = top(ItemGridWindow.class);
                if (box != null) {
                    // Java evaluates arguments left to right, so the short is read before the int,
                    // as on the wire.
                    box.select(packet.readShort(), packet.readInt());
                }
                return;
            case PROTECTION:
                // A new form is pushed each time; an open one is not updated.
                open(new RecordPanel(Game2.getInstance().host, packet));
                return;
            default:
                // a claim or a buy: the wheel window's state again
                FortressView wheel = top(FortressView.class);
                if (wheel != null) {
                    wheel.loadState(packet);
                }
        }
    }

    /** -123/-60: the sector the wheel stops in, the prize shown when it stops, the spins used so far. */
    static void onWheel(Packet packet) {
        FortressView wheel = top(FortressView.class);
        if (wheel != null) {
            // Fields are read in wire order; with no wheel window open the packet is left unread.
            wheel.activeRange = packet.readByte();
            wheel.pendingReward = packet.readInt();
            wheel.buildLevel = packet.readByte();
            wheel.refreshEnabledFlags();
        }
    }

    /**
     * 74 and 72: byte cell the cursor stops on, byte state (-1 idle, 0..6 the prize row reached), byte prize
     * kind, boolean closed, then the prize table (byte rows, rows x {byte n, n x int}). After small or big
     * the cursor runs to the cell first.
     */
    static void onRing(Packet packet) {
        GameScreen.RingState ring = GameScreen.getInstance().settings;
        int cell = packet.readByte();
        int state = packet.readByte();
        RingBoardScreen board = top(RingBoardScreen.class);
        // Only a 74 answer with a prize row reached starts the cursor run; a 72 answer or an idle
        // state is only stored.
        if (board != null && packet.opcode == RING_PLAY && state >= 0) {
            board.startRound(cell);
        }
        // The ring state and the table are stored whether or not a board is open, and the packet
        // is always read to its end.
        ring.level = cell;
        ring.state = state;
        ring.option = packet.readByte();
        ring.closed = packet.readBoolean();
        // Row and cell counts are signed bytes: at most 127, and a negative one throws
        // NegativeArraySizeException.
        int[][] table = new int[packet.readByte()][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new int[packet.readByte()];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = packet.readInt();
            }
        }
        // The new table replaces the old one as a whole.
        Game2.getInstance().grid = table;
    }

    /** A window packet (110..120): opens its window over the current context. */
    static void onWindow(Packet packet) {
        GameContext context = Game2.getInstance().host;
        switch (packet.opcode) {
            case WHEEL_WINDOW:
                open(new FortressView(context, packet));
                return;
            case SCHEDULE_WINDOW:
                open(new ItemShopScreen(context, packet));
                return;
            case PAIRINGS_WINDOW:
                open(new ItemListScreen(context, packet));
                return;
            case MATCHES_WINDOW:
                open(new MatchListDialog(context, packet));
                return;
            case BIDS_WINDOW:
                open(new ScoreBoardWindow(context, packet));
                return;
            case UNCLAIMED_WINDOW:
                open(new TextInfoWindow(context, packet));
                return;
            case LUCKY_BOX_WINDOW:
                open(new ItemGridWindow(context, packet));
                return;
            case CLAN_RANKING_WINDOW:
                open(new RankingPanel(context, packet));
                return;
            case PROTECTION_WINDOW:
                open(new RecordPanel(context, packet));
                return;
            case TOP_UP_WINDOW:
                open(new InfoScreen(context, packet));
                return;
            default:
                // OPEN_WINDOW, and any opcode without its own case, is read as a window kind.
                openWindow(context, packet.readByte());
        }
    }

    /** Opens one of the windows that ask the server for their data themselves. */
    static void openWindow(GameContext context, int kind) {
        switch (kind) {
            case OPEN_RANKINGS:
                open(new QuestBoard(context));
                return;
            case OPEN_RANKING_REWARDS:
                open(new RankingScreen(context));
                return;
            case OPEN_FACTION_RANKING:
                open(new ItemFilterWindow(context));
                return;
            case OPEN_ROSTER:
                open(new RosterWindow(context));
                return;
            case OPEN_RING_BOARD:
                open(new RingBoardScreen(context));
                return;
            default:
                // OPEN_NAME_FORM and any unknown kind both open the name form.
                open(new NameInputDialog(context));
        }
    }

    private static void open(BaseScreen2 window) {
        // Each window is pushed onto the layer it holds itself.
        window.layer.push(window);
    }
}
