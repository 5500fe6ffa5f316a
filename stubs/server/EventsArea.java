// Stand-in for the game's server, which is not part of this project: rankings, events and short forms.
package server;

import game.ui.EventReplies;
import game.ui.Packet;
import game.ui.Wire;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rankings, events and rewards, the short forms (README, "Wire opcodes"), answered from
 * {@code data/events.txt}: every answer is the payload the client's reader reads, under the number of the
 * request (EventReplies lists them). The stand-in keeps what a player changed (claimed rewards, bought
 * offers, spins, ring rounds) per connection, the protection code and the mailed unclaimed rewards per
 * character; a top-up card is never accepted.
 * The windows are opened from the menus of non-player characters: {@link #runs} (WorldArea's menu picks).
 */
final class EventsArea implements Area {

    /** Grouped requests (sub-opcodes of -123, as Packet.ofCodeMinus123 writes them). */
    private static final byte GROUP = -123;
    private static final byte WATCH_MATCH = -40, UNCLAIMED_OK = -83, GIFT_CODE = -110, TOP_UP = -111;
    private static final byte RING_EXCHANGE = -24, WATCH_PAIR = -7;
    private static final int YELLOW = 0xFFFFF600;
    /** The ring board's bets (RingBoardScreen: 2, 10 or 50 tokens, sent as 0, 1, 2) and its token item. */
    private static final int[] RING_BETS = {2, 10, 50};
    private static final int RING_TOKEN = 176;

    /** The records of the data file in file order, and by kind. */
    private final List<String[]> all = new ArrayList<String[]>();
    private final Map<String, List<String[]>> data = new HashMap<String, List<String[]>>();
    /** What each connection changed, by session. */
    private final Map<Session, State> states = new HashMap<Session, State>();

    /** The changes one player made. */
    private static final class State {
        final Set<Integer> claimed = new HashSet<Integer>();
        final Set<Integer> bought = new HashSet<Integer>();
        int spins;
        int ringRound;
        int ringCell = 2;
        int lucky;
        String[] bid;
        /** The last ranking window opened was the battle ranking (RosterWindow): its -22 rows are "battle". */
        boolean battle;
    }

    /** The protection codes, by character name. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** The characters whose unclaimed rewards were mailed. */
    private final Set<String> mailed = new HashSet<String>();

    @Override
    public void register(GameServer server, Dispatch dispatch) {
        try {
            read(new File(server.dataDir, "events.txt"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AREAS.put(server, this);
        dispatch.on(EventReplies.RANKING, this::ranking);
        dispatch.on(EventReplies.FACTION_RANKING, this::ranking);
        dispatch.on(EventReplies.RANKING_LIST, this::ranking);
        dispatch.on(EventReplies.RING_PLAY, this::ring);
        dispatch.on(EventReplies.RING_ROLL, this::ring);
        dispatch.on(RING_EXCHANGE, (s, p) -> message(s, text("ringmessage")));
        dispatch.on(WATCH_PAIR, (s, p) -> message(s, text("pairingmessage")));
        dispatch.on(GROUP, EventReplies.RANKING_REWARDS, (s, p) -> s.send(events(s, "rewards")));
        dispatch.on(GROUP, EventReplies.EVENT_LIST, (s, p) -> s.send(events(s, "list")));
        dispatch.on(GROUP, EventReplies.WHEEL_SPIN, this::spin);
        dispatch.on(GROUP, EventReplies.WHEEL_CLAIM, this::claim);
        byte[] buys = {EventReplies.BUY_BUILD, EventReplies.BUY_REPAIR, EventReplies.BUY_FIRST, EventReplies.BUY_SECOND};
        for (byte buy : buys) {
            dispatch.on(GROUP, buy, (s, p) -> buy(s, buy));
        }
        dispatch.on(GROUP, EventReplies.BID, (s, p) -> bid(s, p, EventReplies.BID));
        dispatch.on(GROUP, EventReplies.BID_WITHDRAW, (s, p) -> bid(s, p, EventReplies.BID_WITHDRAW));
        dispatch.on(GROUP, EventReplies.LUCKY_SPIN, this::lucky);
        dispatch.on(GROUP, EventReplies.PROTECTION, this::protection);
        dispatch.on(GROUP, WATCH_MATCH, (s, p) -> message(s, text("watchmessage")));
        dispatch.on(GROUP, UNCLAIMED_OK, this::unclaimed);
        dispatch.on(GROUP, GIFT_CODE, this::giftCode);
        dispatch.on(GROUP, TOP_UP, this::topUp);
    }

    private void read(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                String[] f = line.split("\\|", -1);
                all.add(f);
                data.computeIfAbsent(f[0], k -> new ArrayList<String[]>()).add(f);
            }
        }
    }

    private List<String[]> records(String kind) {
        List<String[]> list = data.get(kind);
        return list != null ? list : new ArrayList<String[]>();
    }

    private String text(String kind) {
        List<String[]> list = records(kind);
        return list.isEmpty() ? "" : list.get(0)[1];
    }

    private synchronized State state(Session session) {
        return states.computeIfAbsent(session, k -> new State());
    }

    /** A time of the data file (minutes from now, or "none") as the client's millisecond value. */
    private static long time(String minutes) {
        return minutes.equals("none") ? -1L : System.currentTimeMillis() + Long.parseLong(minutes) * 60000L;
    }

    static void message(Session session, String text) throws IOException {
        Packet packet = new Packet(Wire.MESSAGE);
        packet.writeString(text);
        packet.writeInt(YELLOW);
        session.send(packet);
    }

    /** An item as Item.load reads a plain (non-equipment) one: id, not bundled, no expiry, count, slot. */
    private static void item(Packet packet, String id, String count) throws IOException {
        packet.writeShort(Integer.parseInt(id));
        packet.writeBoolean(false);
        packet.writeLong(-1L);
        packet.writeInt(Integer.parseInt(count));
        packet.writeShort(0);
    }

    /* ---------------------------------------------------------------- rankings */

    /** -22, -53, -54: byte board, byte period; the rows of that board (EventReplies.readEntries). */
    private void ranking(Session session, Packet request) throws IOException {
        String board = Integer.toString(request.readByte());
        String period = Integer.toString(request.readByte());
        // the battle ranking's own rows of a board (where its tabs differ from QuestBoard's) replace the -22 rows
        boolean battle = request.opcode == EventReplies.RANKING && state(session).battle
                && records("rank").stream().anyMatch(f -> f[1].equals("battle") && f[2].equals(board));
        String asked = battle ? "battle" : Integer.toString(request.opcode);
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] f : records("rank")) {
            if (f[1].equals(asked) && f[2].equals(board) && (f[3].equals("*") || f[3].equals(period))) {
                rows.add(f);
            }
        }
        // rows for this period replace those for any period
        boolean exact = rows.stream().anyMatch(f -> f[3].equals(period));
        rows.removeIf(f -> exact && f[3].equals("*"));
        Packet packet = new Packet(request.opcode);
        packet.writeShort(rows.size());
        for (String[] f : rows) {
            packet.writeString(f[4]);
            packet.writeString(f[5]);
            packet.writeString(f[6]);
            packet.writeInt(Integer.parseInt(f[7]));
            packet.writeString(f[8]);
            packet.writeInt(Integer.parseInt(f[9]));
            packet.writeInt(Integer.parseInt(f[10]));
            packet.writeInt(Integer.parseInt(f[11]));
            packet.writeByte(Integer.parseInt(f[12]));
            packet.writeByte(Integer.parseInt(f[13]));
        }
        session.send(packet);
    }

    /**
     * -123/-57 (QuestBoard.readQuests: byte n, then the events) and -123/-55 (RankingScreen.readData: the
     * first one): String title, String text, long start, long end, byte n, n x {String label, item}.
     */
    private Packet events(Session session, String list) throws IOException {
        List<List<String[]>> events = new ArrayList<List<String[]>>();
        List<String[]> current = null;
        for (String[] f : eventLines()) {
            if (f[0].equals("event")) {
                current = f[1].equals(list) ? new ArrayList<String[]>() : null;
                if (current != null) {
                    events.add(current);
                }
            }
            if (current != null) {
                current.add(f);
            }
        }
        boolean many = list.equals("list");
        Packet packet = Packet.ofCodeMinus123(many ? EventReplies.EVENT_LIST : EventReplies.RANKING_REWARDS);
        if (many) {
            packet.writeByte(events.size());
        }
        for (List<String[]> event : many ? events : events.subList(0, Math.min(1, events.size()))) {
            String[] head = event.get(0);
            packet.writeString(head[2]);
            packet.writeString(head[3]);
            packet.writeLong(time(head[4]));
            packet.writeLong(time(head[5]));
            packet.writeByte(event.size() - 1);
            for (String[] reward : event.subList(1, event.size())) {
                packet.writeString(reward[1]);
                item(packet, reward[2], reward[3]);
            }
        }
        return packet;
    }

    /** The event and reward lines in file order. */
    private List<String[]> eventLines() {
        List<String[]> lines = new ArrayList<String[]>();
        for (String[] f : all) {
            if (f[0].equals("event") || f[0].equals("reward")) {
                lines.add(f);
            }
        }
        return lines;
    }

    /* ---------------------------------------------------------------- the reward wheel (FortressView) */

    /** FortressView.loadState's payload: the values, the reward conditions, the times, the points. */
    private Packet wheelState(Session session, Packet packet) throws IOException {
        State state = state(session);
        String[] w = records("wheel").get(0);
        long now = System.currentTimeMillis();
        packet.writeInt(Integer.parseInt(w[1]));
        packet.writeByte(Integer.parseInt(w[2]));
        for (int i = 3; i <= 8; i++) {
            packet.writeInt(Integer.parseInt(w[i]));
        }
        packet.writeLong(state.bought.contains((int) EventReplies.BUY_BUILD) ? now : -1L);
        packet.writeLong(state.bought.contains((int) EventReplies.BUY_REPAIR) ? now : -1L);
        packet.writeInt(0);                                            // troops
        packet.writeBoolean(state.bought.contains((int) EventReplies.BUY_FIRST));
        packet.writeBoolean(state.bought.contains((int) EventReplies.BUY_SECOND));
        packet.writeInt(0);                                            // trainings
        packet.writeByte(Integer.parseInt(w[11]));                     // wall level
        packet.writeBoolean(Boolean.parseBoolean(w[10]));              // the wheel sub-tab shows
        for (int i = 0; i < 4; i++) {
            packet.writeLong(-1L);                                     // training, troop, event ends
        }
        packet.writeLong(now + 3600000L);                              // the wheel's period ends
        packet.writeByte(state.spins);                                 // spins used
        packet.writeByte(Integer.parseInt(w[12]));
        packet.writeLong(-1L);
        List<String[]> conditions = records("condition");
        packet.writeShort(conditions.size());
        for (String[] c : conditions) {
            int id = Integer.parseInt(c[1]);
            packet.writeShort(id);
            packet.writeString(c[2]);
            packet.writeShort(Integer.parseInt(c[3]));
            item(packet, c[4], c[5]);
            packet.writeBoolean(Boolean.parseBoolean(c[6]) && !state.claimed.contains(id));
        }
        for (int i = 0; i < 7; i++) {
            packet.writeLong(-1L);                                     // sub-tab ends and starts
        }
        packet.writeLong(now - 3600000L);                              // the wheel's period starts
        packet.writeInt(Integer.parseInt(w[9]));                       // points
        for (int i = 0; i < 4; i++) {
            packet.writeLong(-1L);
        }
        packet.writeLong(0L);                                          // no spare time
        return packet;
    }

    /** -123/-60: when the points reach a spin level not used yet: byte sector, int prize, byte spins used. */
    private void spin(Session session, Packet request) throws IOException {
        State state = state(session);
        String[] w = records("wheel").get(0);
        int points = Integer.parseInt(w[9]);
        String[] levels = w[13].split(";");
        int reached = 0;
        for (int i = 0; i < levels.length; i++) {
            if (points >= Integer.parseInt(levels[i])) {
                reached = i;
            }
        }
        List<String[]> prizes = records("prize");
        if (reached - state.spins <= 0 || prizes.isEmpty()) {
            message(session, text("wheelnospin"));
            return;
        }
        String[] prize = prizes.get(state.spins % prizes.size());
        state.spins++;
        GameServer.log("wheel spin " + state.spins + ": sector " + prize[1] + ", " + prize[2] + " gold");
        session.hero.gold += Integer.parseInt(prize[2]);
        Packet packet = Packet.ofCodeMinus123(EventReplies.WHEEL_SPIN);
        packet.writeByte(Integer.parseInt(prize[1]));
        packet.writeInt(Integer.parseInt(prize[2]));
        packet.writeByte(state.spins);
        session.send(packet);
        ItemsArea.of(session.server).send(session, new Packet(ItemsArea.BAGS), 0);
    }

    /** -123/-70: short condition id; a claimable condition is claimed. Answer: the state again. */
    private void claim(Session session, Packet request) throws IOException {
        int id = request.readShort();
        for (String[] c : records("condition")) {
            if (Integer.parseInt(c[1]) == id && Boolean.parseBoolean(c[6])) {
                state(session).claimed.add(id);
                GameServer.log("reward " + id + " claimed");
            }
        }
        session.send(wheelState(session, Packet.ofCodeMinus123(EventReplies.WHEEL_CLAIM)));
    }

    /** -123/-66, -65, -63, -62: the offer is bought (the stand-in takes no payment). Answer: the state again. */
    private void buy(Session session, byte offer) throws IOException {
        state(session).bought.add((int) offer);
        GameServer.log("offer " + offer + " bought");
        session.send(wheelState(session, Packet.ofCodeMinus123(offer)));
    }

    /* ---------------------------------------------------------------- the ring board */

    /**
     * 72 roll (byte bet): a round starts (state 0); 74 small or big (byte 0, 1): the next round of the data
     * (the cell the cursor stops on, the prize row reached, the prize kind; closed once the top row is
     * reached); 74 without a byte collects and the board is idle again. Each answers with the cell, the state,
     * the prize kind, closed and the prize table. A roll takes its tokens (item 176; 85), refused beyond those held.
     */
    private void ring(Session session, Packet request) throws IOException {
        State state = state(session);
        List<String[]> rounds = records("ring");
        int row = -1;
        int kind = -1;
        if (request.opcode == EventReplies.RING_ROLL) {
            row = 0;
            int bet = RING_BETS[request.readByte()];
            ItemsArea.Stack[] bag = ItemsArea.of(session.server).bags(session).bags[0];
            if (ItemsArea.count(bag, RING_TOKEN) < bet) {
                LoginArea.dialog(session, text("ringnotokens"));
                return;
            }
            ItemsArea.takeItem(bag, RING_TOKEN, bet);
            ItemsArea.of(session.server).send(session, new Packet(ItemsArea.BAGS), 0);
            GameServer.log("ring board rolled, bet " + bet);
        } else if (request.reader.input.available() == 0) {
            state.ringRound = 0;
            GameServer.log("ring board prize collected");
        } else {
            String[] round = rounds.get(state.ringRound++ % rounds.size());
            state.ringCell = Integer.parseInt(round[1]);
            row = Integer.parseInt(round[2]);
            kind = Integer.parseInt(round[3]);
            GameServer.log("ring board " + (request.readByte() == 0 ? "small" : "big") + ": cell " + round[1]);
        }
        Packet packet = new Packet(request.opcode);
        packet.writeByte(state.ringCell);
        packet.writeByte(row);
        packet.writeByte(kind);
        packet.writeBoolean(row >= 6);
        List<String[]> table = records("ringprize");
        packet.writeByte(table.size());
        for (String[] prizes : table) {
            packet.writeByte(prizes.length - 1);
            for (int i = 1; i < prizes.length; i++) {
                packet.writeInt(Integer.parseInt(prizes[i]));
            }
        }
        session.send(packet);
    }

    /* ---------------------------------------------------------------- bids, lucky box, short forms */

    /** The bid board (ScoreBoardWindow.loadEntries): boolean joined, byte n, n x {name, value, total, extra}. */
    private Packet bids(Session session, Packet packet) throws IOException {
        State state = state(session);
        List<String[]> rows = new ArrayList<String[]>(records("bid"));
        if (state.bid != null) {
            rows.add(state.bid);
        }
        packet.writeBoolean(state.bid != null);
        packet.writeByte(rows.size());
        for (String[] f : rows) {
            packet.writeString(f[1]);
            packet.writeInt(Integer.parseInt(f[2]));
            packet.writeInt(Integer.parseInt(f[3]));
            packet.writeInt(Integer.parseInt(f[4]));
        }
        return packet;
    }

    /** -123/-89 bid (int amount, int rate; it costs amount x rate gold) and -123/-87 withdraw; answer: the board, 85. */
    private void bid(Session session, Packet request, byte sub) throws IOException {
        State state = state(session);
        if (sub == EventReplies.BID) {
            int amount = request.readInt();
            int rate = request.readInt();
            if (!ItemsArea.of(session.server).pay(session, (long) amount * rate)) {
                return;
            }
            String name = session.hero != null ? session.hero.name : "?";
            state.bid = new String[] {"bid", name, Integer.toString(amount), Integer.toString(amount * rate), "0"};
        } else {
            session.hero.gold += state.bid != null ? Integer.parseInt(state.bid[3]) : 0;
            state.bid = null;
        }
        GameServer.log(state.bid != null ? "bid " + state.bid[2] + " placed" : "bid withdrawn");
        session.send(bids(session, Packet.ofCodeMinus123(sub)));
        ItemsArea.of(session.server).send(session, new Packet(ItemsArea.BAGS), 0);
    }

    /** -123/-85: the lucky box lands on its items in turn: short item id, int count. */
    private void lucky(Session session, Packet request) throws IOException {
        List<String[]> items = records("lucky");
        String[] won = items.get(state(session).lucky++ % items.size());
        Packet packet = Packet.ofCodeMinus123(EventReplies.LUCKY_SPIN);
        packet.writeShort(Integer.parseInt(won[1]));
        packet.writeInt(Integer.parseInt(won[2]));
        session.send(packet);
    }

    /** RecordPanel's payload: boolean a code is set, boolean the request was done, int seconds locked. */
    private static Packet protectionForm(Packet packet, boolean codeSet, boolean done, int seconds) {
        packet.writeBoolean(codeSet);
        packet.writeBoolean(done);
        try {
            packet.writeInt(seconds);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return packet;
    }

    /**
     * -123/-47: byte action (0 remove, 1 set, 2 unlock, 3 reset), String code; answer: the form again. With no
     * code set an unlock (the one on entering the world, with a code RecordPanel remembered) has nothing to do.
     */
    private synchronized void protection(Session session, Packet request) throws IOException {
        String hero = session.hero.name;
        int action = request.readByte();
        String code = request.readString().trim();
        Packet answer = Packet.ofCodeMinus123(EventReplies.PROTECTION);
        GameServer.log("protection code action " + action);
        if (action == 1 && code.length() > 0) {
            codes.put(hero, code);
            session.send(protectionForm(answer, true, true, 0));
        } else if (action == 1) {
            LoginArea.dialog(session, text("protectionempty"));
        } else if (action == 2 && !codes.containsKey(hero)) {
            GameServer.log("no protection code set: nothing to unlock");
        } else if ((action == 0 || action == 2) && code.equals(codes.get(hero))) {
            if (action == 0) {
                codes.remove(hero);
            }
            session.send(protectionForm(answer, codes.containsKey(hero), true, 0));
        } else if (action == 3) {
            session.send(protectionForm(answer, codes.containsKey(hero), false, 7 * 86400));
        } else {
            LoginArea.dialog(session, text("protectionwrong"));
        }
    }

    /** -123/-83: the unclaimed rewards go to the character's mailbox, once. */
    private synchronized void unclaimed(Session session, Packet request) throws IOException {
        if (!mailed.add(session.hero.name)) {
            message(session, text("unclaimednone"));
            return;
        }
        for (String[] f : records("unclaimed")) {
            ItemsArea.Stack item = new ItemsArea.Stack();
            item.id = Integer.parseInt(f[2]);
            item.count = Integer.parseInt(f[3]);
            SocialArea.deliver(session, f[1], item);
        }
        message(session, text("unclaimedmessage"));
        openWindow(session, java.util.Arrays.asList(WINDOWS).indexOf("unclaimed"));   // the window shows none
    }

    /** -123/-110: String code; a code of the data file is accepted, any other refused. */
    private void giftCode(Session session, Packet request) throws IOException {
        String code = request.readString().trim();
        String answer = text("giftcodeunknown");
        for (String[] f : records("giftcode")) {
            if (f[1].equalsIgnoreCase(code)) {
                answer = f[2];
            }
        }
        GameServer.log("gift code \"" + code + "\": " + answer);
        LoginArea.dialog(session, answer);
    }

    /** -123/-111: short card type, String serial, String PIN: the stand-in takes no card. */
    private void topUp(Session session, Packet request) throws IOException {
        int type = request.readShort();
        GameServer.log("top-up card of type " + type + " refused");
        LoginArea.dialog(session, text("topup"));
    }

    /* ---------------------------------------------------------------- windows */

    /** The windows of this area by the name a menu action gives them: a window packet, or an OPEN_WINDOW kind. */
    private static final String[] WINDOWS = {"rankings", "rankingrewards", "factionranking", "battleranking",
        "ringboard", "giftcode", "wheel", "schedule", "pairings", "matches", "bids", "unclaimed", "luckybox",
        "clanranking", "protection", "topup"};
    private static final byte[] WINDOW_PACKETS = {EventReplies.WHEEL_WINDOW, EventReplies.SCHEDULE_WINDOW,
        EventReplies.PAIRINGS_WINDOW, EventReplies.MATCHES_WINDOW, EventReplies.BIDS_WINDOW,
        EventReplies.UNCLAIMED_WINDOW, EventReplies.LUCKY_BOX_WINDOW, EventReplies.CLAN_RANKING_WINDOW,
        EventReplies.PROTECTION_WINDOW, EventReplies.TOP_UP_WINDOW};

    private static final Map<GameServer, EventsArea> AREAS = java.util.Collections.synchronizedMap(
            new java.util.WeakHashMap<GameServer, EventsArea>());

    /**
     * Runs a menu action of a non-player character (data/world.txt) that names a window of this area,
     * {@code events:<window>} ({@link #WINDOWS}); false for any other action.
     */
    static boolean runs(Session session, String action) throws IOException {
        EventsArea area = AREAS.get(session.server);
        if (area == null || !action.startsWith("events:")) {
            return false;
        }
        int window = java.util.Arrays.asList(WINDOWS).indexOf(action.substring(7));
        if (window < 0) {
            GameServer.log("no window " + action);
        } else {
            area.openWindow(session, window);
        }
        return true;
    }

    /** Sends window {@code window} (an index of {@link #WINDOWS}). */
    void openWindow(Session session, int window) throws IOException {
        if (window == EventReplies.OPEN_RANKINGS || window == EventReplies.OPEN_ROSTER) {
            state(session).battle = window == EventReplies.OPEN_ROSTER;
        }
        if (window <= EventReplies.OPEN_NAME_FORM) {
            Packet packet = new Packet(EventReplies.OPEN_WINDOW);
            packet.writeByte(window);
            session.send(packet);
            return;
        }
        Packet packet = new Packet(WINDOW_PACKETS[window - EventReplies.OPEN_NAME_FORM - 1]);
        switch (packet.opcode) {
            case EventReplies.WHEEL_WINDOW:
                wheelState(session, packet);
                break;
            case EventReplies.SCHEDULE_WINDOW:
                packet.writeString(text("schedule"));
                packet.writeByte(records("option").size());
                for (String[] f : records("option")) {
                    packet.writeString(f[1]);
                    packet.writeString(f[2]);
                }
                break;
            case EventReplies.PAIRINGS_WINDOW:
                String[] head = records("pairings").get(0);
                packet.writeInt(Integer.parseInt(head[1]));
                packet.writeString(head[2]);
                packet.writeByte(records("pair").size());
                for (String[] f : records("pair")) {
                    packet.writeString(f[1]);
                    packet.writeString(f[2]);
                    packet.writeByte(Integer.parseInt(f[3]));
                }
                break;
            case EventReplies.MATCHES_WINDOW:
                packet.writeShort(records("match").size());
                for (String[] f : records("match")) {
                    packet.writeShort(Integer.parseInt(f[1]));
                    packet.writeString(f[2]);
                    packet.writeString(f[3]);
                    packet.writeInt(Integer.parseInt(f[4]));
                }
                break;
            case EventReplies.BIDS_WINDOW:
                bids(session, packet);
                break;
            case EventReplies.UNCLAIMED_WINDOW:
                packet.writeInt(mailed.contains(session.hero.name) ? 0 : records("unclaimed").size());
                break;
            case EventReplies.LUCKY_BOX_WINDOW:
                packet.writeShort(records("lucky").size());
                for (String[] f : records("lucky")) {
                    item(packet, f[1], f[2]);
                }
                break;
            case EventReplies.CLAN_RANKING_WINDOW:
                packet.writeShort(records("clan").size());
                for (String[] f : records("clan")) {
                    packet.writeString(f[6]);
                    packet.writeInt(Integer.parseInt(f[2]));
                    packet.writeInt(Integer.parseInt(f[3]));
                    packet.writeInt(Integer.parseInt(f[4]));
                    packet.writeInt(Integer.parseInt(f[5]));
                    packet.writeString(f[1]);
                }
                break;
            case EventReplies.PROTECTION_WINDOW:
                protectionForm(packet, codes.containsKey(session.hero.name), false, 0);
                break;
            default:
                packet.writeByte(records("card").size());
                for (String[] f : records("card")) {
                    packet.writeShort(Integer.parseInt(f[1]));
                    packet.writeString(f[2]);
                }
        }
        session.send(packet);
    }
}
