// Stand-in for the game's server, which is not part of this project: the bag and storage, the forge, the
// shop, the player market and trades between players.
package server;

import game.ui.Packet;
import game.ui.Wire;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The item windows (README, "Wire opcodes"), from {@code data/items.txt} and the item tables of
 * {@code data/gamedata.txt}. Each character gets the starting bag and storage of the data when it first asks;
 * the gold is the character's own ({@link Store.Hero#gold}). Every answer carries the purse and the bags as
 * the stand-in keeps them ({@link #bags}), so the client never keeps a change the stand-in did not make. The
 * windows are reached from the menus of non-player characters ({@link #runs}, WorldArea's menu picks) and
 * the requests of opcode 30 that are the items' ({@link #acts}).
 */
final class ItemsArea implements Area {

    /** Unasked numbers and windows (game.ui.ItemReplies). */
    static final byte ITEM_MENU = 94, ITEM_WINDOW = 97, BAGS = 85;
    static final int WINDOW_BAG = 0, WINDOW_STORAGE = 1, WINDOW_MARKET = 2, WINDOW_TRADE = 3;
    static final int WINDOW_ITEM_BAG = 4, WINDOW_HAND_IN = 5;

    static final String NO_GOLD = "Not enough gold.";
    static final String NO_ROOM = "There is no room for it.";

    private static final Map<GameServer, ItemsArea> AREAS = Collections.synchronizedMap(new WeakHashMap<GameServer, ItemsArea>());

    /** One stack of items. */
    static final class Stack {
        int id;
        int count = 1;
        int level;
        String attrs = "";
        /** When a timed item runs out (ms), or -1. */
        long expiry = -1L;

        Stack copy(int amount) {
            Stack s = new Stack();
            s.id = id;
            s.count = amount;
            s.level = level;
            s.attrs = attrs;
            s.expiry = expiry;
            return s;
        }
    }

    /** What one character holds: the bag (0) and the storage (1), one stack a slot. */
    static final class Bags {
        final Stack[][] bags = new Stack[2][];
        /** The trade under way: the gold and bag slots offered, or null. */
        int[] offer;
        int offerGold;
        boolean trading;
        /** The money kept in the storage, by kind (UpgradePanel's and ItemUseDialog's kinds: 2 the gold, Caption.qJ[0]). */
        final int[] kept = new int[4];
    }

    /** A listing of the market. */
    private static final class Listing {
        long id;
        String seller;
        Store.Hero owner;
        Stack stack;
        int price;
        int end;
    }

    private final Map<String, List<String[]>> data = new HashMap<String, List<String[]>>();
    private final Map<Store.Hero, Bags> held = Collections.synchronizedMap(new WeakHashMap<Store.Hero, Bags>());
    private final List<Listing> market = Collections.synchronizedList(new ArrayList<Listing>());
    private long nextListing = 1;
    /** Item tables: tier, stackable, names by item id; equipment tiers; attribute upgrade costs; number tables. */
    private final Map<Integer, String[]> items = new HashMap<Integer, String[]>();
    private final List<Integer> equipmentTiers = new ArrayList<Integer>();
    private final Map<Integer, int[]> attrCosts = new HashMap<Integer, int[]>();
    private final Map<String, int[]> tables = new HashMap<String, int[]>();

    @Override
    public void register(GameServer server, Dispatch dispatch) {
        try {
            read(new File(server.dataDir, "items.txt"));
            read(new File(server.dataDir, "gamedata.txt"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AREAS.put(server, this);
        dispatch.on(-56, (s, p) -> send(s, new Packet((byte) -56), 0));
        dispatch.on(118, this::move);
        dispatch.on(107, this::enhance);
        dispatch.on(-47, this::removeGems);
        dispatch.on(105, this::reset);
        dispatch.on(121, this::buy);
        dispatch.on(101, this::browse);
        dispatch.on(100, this::myListings);
        dispatch.on(99, this::list);
        dispatch.on(98, this::buyListing);
        dispatch.on(-19, this::cancelListing);
        dispatch.on(32, (s, p) -> startTrade(s));
        dispatch.on(82, this::offer);
        dispatch.on(81, (s, p) -> endTrade(s, true));
        dispatch.on(83, (s, p) -> endTrade(s, false));
        dispatch.on(-33, this::gift);
        dispatch.on(-123, -46, (s, p) -> moveMoney(s, -46, p.readByte(), p.readInt()));
        dispatch.on(-123, -45, (s, p) -> moveMoney(s, -45, p.readInt(), amount(p.readString())));
        dispatch.on(-123, -82, this::takeAll);
        dispatch.on(-123, -53, this::openItems);
        dispatch.on(10, this::handIn);
        dispatch.on(108, this::fuse);
        dispatch.on(104, this::transfer);
        dispatch.on(-50, this::unlock);
        dispatch.on(-51, (s, p) -> dismantle(s, p, true));
        dispatch.on(-52, (s, p) -> dismantle(s, p, false));
        dispatch.on(-123, -17, this::refine);
        dispatch.on(106, this::fill);
        dispatch.on(-123, -48, this::sell);
        dispatch.on(-123, -86, this::recycle);
        dispatch.on(-20, this::exchange);
        dispatch.on(-123, -39, this::rerollDetails);
        dispatch.on(-123, -38, this::reroll);
    }

    private void read(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            data.computeIfAbsent(f[0], k -> new ArrayList<String[]>()).add(f);
            if (f[0].equals("item")) {
                items.put(Integer.valueOf(f[1]), f);
            } else if (f[0].equals("itemtype")) {
                equipmentTiers.add(Integer.valueOf(f[2]));
            } else if (f[0].equals("attr")) {
                attrCosts.put(Integer.valueOf(f[1]), numbers(f[5].split(";"), 0));
            } else if (f[0].equals("table")) {
                tables.put(f[1], numbers(f, 2));
            }
        }
    }

    private static int[] numbers(String[] f, int from) {
        int[] values = new int[Math.max(0, f.length - from)];
        for (int i = 0; i < values.length; i++) {
            values[i] = f[i + from].length() == 0 ? 0 : Integer.parseInt(f[i + from]);
        }
        return values;
    }

    /** The items area of a server (other areas move items and gold with {@link #bags}, {@link #add}, {@link #take}). */
    static ItemsArea of(GameServer server) {
        return AREAS.get(server);
    }

    private List<String[]> records(String kind) {
        List<String[]> list = data.get(kind);
        return list == null ? new ArrayList<String[]>() : list;
    }

    private String[] record(String kind, String key) {
        for (String[] f : records(kind)) {
            if (f[1].equals(key)) {
                return f;
            }
        }
        return null;
    }

    private int table(String name, int index) {
        int[] t = tables.get(name);
        return t == null || index < 0 || index >= t.length ? 0 : t[index];
    }

    private int tier(int id) {
        String[] f = items.get(id);
        return f == null ? -1 : Integer.parseInt(f[3]);
    }

    private boolean stackable(int id) {
        String[] f = items.get(id);
        return f != null && Boolean.parseBoolean(f[8]);
    }

    private String name(int id) {
        String[] f = items.get(id);
        return f == null ? "#" + id : f[2];
    }

    /* ---------------------------------------------------------------- bags */

    /** The bags of the character of {@code session}, made from the data's starting bags on first use. */
    Bags bags(Session session) {
        return bags(session.hero);
    }

    /** The bags of a character (the recipient of a gift too). */
    Bags bags(Store.Hero hero) {
        synchronized (held) {
            Bags b = held.get(hero);
            if (b == null) {
                b = new Bags();
                String[] size = records("size").get(0);
                for (int which = 0; which < 2; which++) {
                    b.bags[which] = new Stack[Integer.parseInt(size[1 + which])];
                    for (String[] f : records(which == 0 ? "bag" : "storage")) {
                        Stack s = new Stack();
                        s.id = Integer.parseInt(f[1]);
                        s.count = Integer.parseInt(f[2]);
                        s.level = Integer.parseInt(f[3]);
                        s.attrs = f[4];
                        s.expiry = f.length > 5 ? System.currentTimeMillis() + Long.parseLong(f[5]) * 86400000L : -1L;
                        add(b.bags[which], s);
                    }
                }
                held.put(hero, b);
            }
            return b;
        }
    }

    /** Puts a stack into a bag (onto a stack of the same item when it stacks); false when there is no room. */
    boolean add(Stack[] bag, Stack s) {
        if (stackable(s.id)) {
            for (Stack t : bag) {
                if (t != null && t.id == s.id) {
                    t.count += s.count;
                    return true;
                }
            }
        }
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                bag[i] = s;
                return true;
            }
        }
        return false;
    }

    /** Takes {@code amount} of the stack in {@code slot} (all of it when it does not stack); null if none. */
    static Stack take(Stack[] bag, int slot, int amount) {
        if (slot < 0 || slot >= bag.length || bag[slot] == null || amount <= 0) {
            return null;
        }
        Stack s = bag[slot];
        if (amount >= s.count) {
            bag[slot] = null;
            return s;
        }
        s.count -= amount;
        return s.copy(amount);
    }

    /** How many of item {@code id} the bag holds. */
    static int count(Stack[] bag, int id) {
        int held = 0;
        for (Stack s : bag) {
            held += s != null && s.id == id ? s.count : 0;
        }
        return held;
    }

    /** Takes {@code amount} of item {@code id} from the bag's stacks, the first ones first. */
    static void takeItem(Stack[] bag, int id, int amount) {
        for (int i = 0; i < bag.length && amount > 0; i++) {
            amount -= bag[i] != null && bag[i].id == id ? take(bag, i, amount).count : 0;
        }
    }

    /** One item as Item.load reads it. */
    void writeItem(Packet packet, Stack s, int slot) throws IOException {
        packet.writeShort(s.id);
        packet.writeBoolean(false);
        packet.writeLong(s.expiry);
        if (equipmentTiers.contains(tier(s.id))) {
            packet.writeByte(0);
            packet.writeByte(s.level);
            packet.writeString(s.attrs);
        } else {
            packet.writeInt(s.count);
        }
        if (tier(s.id) == 99) {
            packet.writeString("");
        }
        packet.writeShort(slot);
    }

    /** The purse and bags {@code which} (ItemReplies.readBags) added to {@code answer}, which is sent. */
    void send(Session session, Packet answer, int... which) throws IOException {
        Bags b = bags(session);
        answer.writeInt(session.hero.gold);
        for (int i = 0; i < 4; i++) {
            answer.writeInt(0);
        }
        answer.writeByte(which.length);
        for (int w : which) {
            Stack[] bag = b.bags[w];
            answer.writeByte(w);
            answer.writeShort(bag.length);
            int n = 0;
            for (Stack s : bag) {
                n += s == null ? 0 : 1;
            }
            answer.writeShort(n);
            for (int i = 0; i < bag.length; i++) {
                if (bag[i] != null) {
                    writeItem(answer, bag[i], i);
                }
            }
        }
        session.send(answer);
    }

    private static Packet status(int opcode, int status) {
        Packet p = new Packet((byte) opcode);
        p.writeByte(status);
        return p;
    }

    private static void message(Session session, String text) throws IOException {
        Packet p = new Packet(Wire.MESSAGE);
        p.writeString(text);
        p.writeInt(0xFFFFF600);
        session.send(p);
    }

    /** 118: short slot (a bag slot, or -1 - slot for a storage slot), short amount: moves it to the other one. */
    private void move(Session session, Packet request) throws IOException {
        int slot = request.readShort();
        int amount = request.readShort();
        Bags b = bags(session);
        int from = slot < 0 ? 1 : 0;
        Stack s = take(b.bags[from], slot < 0 ? -1 - slot : slot, amount);
        if (s != null && !add(b.bags[1 - from], s)) {
            add(b.bags[from], s);
            LoginArea.dialog(session, NO_ROOM);
        }
        send(session, new Packet((byte) 118), 0, 1);
    }

    /* ---------------------------------------------------------------- opcode 30 */

    /**
     * The requests of opcode 30 that are the items' (byte kind, short value, byte sub; GameScreen.sendAction):
     * ACT_OPEN of a smith window, a shop category or a page of the item mall (6, 7, 39, 40), ACT_SLOT (1 sorts the storage, 98 the bag), ACT_INVENTORY
     * and ACT_USE_ITEM; the answers come under 30 with the kind and value. False for the others.
     */
    static boolean acts(Session session, int kind, int value, Packet request) throws IOException {
        ItemsArea area = AREAS.get(session.server);
        return area != null && area.act(session, kind, value, request.readByte());
    }

    private boolean act(Session session, int kind, int value, int sub) throws IOException {
        Packet answer = new Packet((byte) 30);
        answer.writeByte(kind);
        answer.writeShort(value);
        if (kind == 3 || kind == 4) {
            if (kind == 3) {
                sort(bags(session).bags[value == 1 ? 1 : 0]);
            }
            send(session, answer, 0, 1);
            return true;
        }
        if (kind == 6) {
            Stack[] bag = bags(session).bags[0];
            for (int i = 0; i < bag.length; i++) {
                if (bag[i] != null && bag[i].id == value) {
                    // equipment is not worn by the stand-in; anything else is used up
                    boolean worn = equipmentTiers.contains(tier(value));
                    if (!worn) {
                        take(bag, i, 1);
                    }
                    message(session, worn ? name(value) + " cannot be worn here." : "Used " + name(value) + ".");
                    break;
                }
            }
            send(session, answer, 0);
            return true;
        }
        if (kind != 0) {
            return false;
        }
        if ((value >= 81 && value <= 87) || value == 90 || value == 94 || value == 95 || value == 49 || value == 50) {
            session.send(answer);
            return true;
        }
        int tab = sub > 0 ? sub - 1 : value <= 5 ? value % 2 : value == 6 || value == 7 ? value - 6 : value >= 39 ? value - 37
                : "18,30,19,37,38".indexOf(Integer.toString(value)) / 3;
        List<String[]> goods = new ArrayList<String[]>();
        String title = "";
        for (String[] f : records("shop")) {
            if (Integer.parseInt(f[1]) == value && Integer.parseInt(f[2]) == Math.max(0, tab)) {
                goods.add(f);
                title = f[3];
            }
        }
        if (goods.isEmpty()) {
            return false;
        }
        answer.writeString(title);
        answer.writeByte(Math.max(0, tab));
        answer.writeShort(goods.size());
        for (String[] f : goods) {
            answer.writeShort(Integer.parseInt(f[4]));
            answer.writeShort(Integer.parseInt(f[5]));
            answer.writeBoolean(false);
            answer.writeByte(Integer.parseInt(f[6]));
            answer.writeInt(Integer.parseInt(f[7]));
            answer.writeInt(f.length > 8 ? Integer.parseInt(f[8]) : 1);
            answer.writeInt(f.length > 9 ? Integer.parseInt(f[9]) : 0);
        }
        session.send(answer);
        return true;
    }

    /** Sorts a bag as the client's ItemComparator orders items: by rank, highest first, then by item id. */
    private void sort(Stack[] bag) {
        List<Stack> all = new ArrayList<Stack>();
        for (Stack s : bag) {
            if (s != null) {
                all.add(s);
            }
        }
        all.sort((a, b) -> {
            int ra = Integer.parseInt(items.get(a.id)[5]);
            int rb = Integer.parseInt(items.get(b.id)[5]);
            return ra != rb ? rb - ra : a.id != b.id ? a.id - b.id : b.level - a.level;
        });
        java.util.Arrays.fill(bag, null);
        for (int i = 0; i < all.size(); i++) {
            bag[i] = all.get(i);
        }
    }

    /* ---------------------------------------------------------------- menus */

    /**
     * Runs a menu action of a non-player character (data/world.txt) that names the items: {@code items:<menu>}
     * sends the menu of that name from items.txt (ActionMenu2 action ids), {@code items:bag}, {@code
     * items:storage}, {@code items:market}, {@code items:trade} open that window; false for other actions.
     */
    static boolean runs(Session session, String action) throws IOException {
        ItemsArea area = AREAS.get(session.server);
        if (area == null || !action.startsWith("items:")) {
            return false;
        }
        String name = action.substring(6);
        int window = java.util.Arrays.asList("bag", "storage", "market", "trade", "itembag", "handin").indexOf(name);
        if (window == WINDOW_STORAGE) {
            area.send(session, new Packet(BAGS), 1);
        } else if (window == WINDOW_TRADE) {
            area.startTrade(session);
            return true;
        }
        if (window == WINDOW_STORAGE) {
            area.sendStorage(session, 0);
            return true;
        } else if (window == WINDOW_HAND_IN) {
            area.sendQuest(session);
            return true;
        }
        if (window >= 0) {
            Packet open = new Packet(ITEM_WINDOW);
            open.writeByte(window);
            session.send(open);
            return true;
        }
        if (name.equals("mall")) {
            return area.act(session, 0, 6, 0);
        }
        String[] menu = area.record("menu", name);
        String[] points = area.record("points", session.hero.name);
        if (menu != null && points != null) {
            Packet p = new Packet((byte) 123);
            p.writeInt(Integer.parseInt(points[2]));
            session.send(p);
        }
        if (menu != null) {
            String[] options = menu[3].split(";");
            Packet packet = new Packet(ITEM_MENU);
            packet.writeString(menu[2]);
            packet.writeByte(options.length);
            for (String option : options) {
                packet.writeString(option.substring(0, option.indexOf('=')));
                packet.writeShort(Integer.parseInt(option.substring(option.indexOf('=') + 1)));
            }
            session.send(packet);
        }
        return true;
    }

    /* ---------------------------------------------------------------- forge */

    /** The number table of an item's kind: weapon (tier 1), primary (0, 2, 4, 6, 8) or secondary (3, 5, 7, 9). */
    private String kind(int id) {
        int tier = tier(id);
        return tier == 1 ? "weapon" : tier >= 0 && tier <= 9 ? (tier % 2 == 0 ? "primary" : "secondary") : "";
    }

    /** Adds (or takes away) the upgrade costs of levels {@code from+1 .. to} to each attribute, as Item.setLevel. */
    private String relevel(String attrs, int from, int to) {
        if (attrs.length() == 0) {
            return attrs;
        }
        String[] parts = attrs.split(";");
        for (int p = 0; p < parts.length; p++) {
            String[] a = parts[p].split(",");
            int[] costs = attrCosts.getOrDefault(Integer.valueOf(a[0]), new int[0]);
            int value = Integer.parseInt(a[1]);
            for (int l = Math.min(from, to) + 1; l <= Math.max(from, to); l++) {
                if (l <= costs.length) {
                    value += to > from ? costs[l - 1] : -costs[l - 1];
                }
            }
            a[1] = Integer.toString(value);
            parts[p] = String.join(",", a);
        }
        return String.join(";", parts);
    }

    boolean pay(Session session, long gold) throws IOException {
        if (session.hero.gold < gold) {
            LoginArea.dialog(session, NO_GOLD);
            return false;
        }
        session.hero.gold -= gold;
        return true;
    }

    /** 107: byte bag, short slot, short bonus slot, byte n, n x short material slot. Status 1 failed, 2 done. */
    private void enhance(Session session, Packet request) throws IOException {
        request.readByte();
        int slot = request.readShort();
        request.readShort();
        Stack[] bag = bags(session).bags[0];
        int[] materials = new int[request.readByte()];
        for (int i = 0; i < materials.length; i++) {
            materials[i] = request.readShort();
        }
        Stack item = slot >= 0 && slot < bag.length ? bag[slot] : null;
        String kind = item == null ? "" : kind(item.id);
        int level = item == null ? 0 : item.level + 1;
        if (kind.length() == 0 || level > 19 || !pay(session, table(kind + "UpgradeCost", level))) {
            send(session, status(107, 0), 0);
            return;
        }
        long value = 0;
        for (int m : materials) {
            if (m >= 0 && m < bag.length && bag[m] != null) {
                value += table("itemValues", bag[m].id);
                take(bag, m, 1);
            }
        }
        int target = table(kind + "UpgradeTarget", level);
        long percent = target <= 0 ? 0 : value * 100 / target;
        boolean done = percent >= 100 || Math.random() * 100 < percent;
        if (done) {
            item.attrs = relevel(item.attrs, item.level, level);
            item.level = level;
        }
        message(session, done ? name(item.id) + " is now +" + level + "." : "The upgrade failed.");
        send(session, status(107, done ? 2 : 1), 0);
    }

    /** Gem items by the attribute of their socket (ScriptArg.toLargeId). */
    private static int gemOf(int attr) {
        int[] small = {199, 200, 201, 202, 203, 204, 205, 206, 344, 345};
        int[] large = {406, 407, 408, 409, 410, 411, 412, 413, 826, 827};
        for (int i = 0; i < small.length; i++) {
            if (small[i] == attr) {
                return large[i];
            }
        }
        return -1;
    }

    /** -47: byte bag, short slot, short gem (-1 all): the gems come back, for their value in gold (x1.3 for one kind, 600 at most). */
    private void removeGems(Session session, Packet request) throws IOException {
        request.readByte();
        int slot = request.readShort();
        int gem = request.readShort();
        Stack[] bag = bags(session).bags[0];
        Stack item = slot >= 0 && slot < bag.length ? bag[slot] : null;
        List<String> kept = new ArrayList<String>();
        List<Stack> gems = new ArrayList<Stack>();
        int cost = 0;
        for (String part : item == null || item.attrs.length() == 0 ? new String[0] : item.attrs.split(";")) {
            String[] a = part.split(",");
            int large = gemOf(Integer.parseInt(a[0]));
            if (large >= 0 && (gem < 0 || gem == large)) {
                Stack g = new Stack();
                g.id = large;
                g.count = 0;
                for (int l = 0; l <= (a.length > 3 ? Integer.parseInt(a[3]) : 0); l++) {
                    g.count += table("levelCosts", l);
                }
                cost += g.count;
                gems.add(g);
            } else {
                kept.add(part);
            }
        }
        cost = Math.min(600, gem >= 0 ? (int) (cost * 1.3) : cost);
        if (gems.isEmpty() || !pay(session, cost)) {
            send(session, status(-47, 0), 0);
            return;
        }
        item.attrs = String.join(";", kept);
        for (Stack g : gems) {
            add(bag, g);
        }
        message(session, gems.size() + " gem(s) removed for " + cost + " gold.");
        send(session, status(-47, 1), 0);
    }

    /** 105: byte bag, short slot: the item goes back to level 0; a third of its upgrade value comes back in refund items. */
    private void reset(Session session, Packet request) throws IOException {
        request.readByte();
        int slot = request.readShort();
        Stack[] bag = bags(session).bags[0];
        Stack item = slot >= 0 && slot < bag.length ? bag[slot] : null;
        String kind = item == null ? "" : kind(item.id);
        long value = 0;
        int price = 0;
        for (int l = item == null ? 0 : item.level; l > 0; l--) {
            price += table(kind + "Counts", l);
            value += table(kind + "Values", l);
        }
        if (kind.length() == 0 || item.level <= 0 || !pay(session, price / 3)) {
            send(session, status(105, 0), 0);
            return;
        }
        item.attrs = relevel(item.attrs, item.level, 0);
        item.level = 0;
        value /= 3;
        int[] coins = tables.get("coinValues");
        StringBuilder refunds = new StringBuilder();
        for (int i = coins.length - 1; i >= 0 && value > 0; i--) {
            if (value >= coins[i]) {
                value -= coins[i];
                Stack refund = new Stack();
                refund.id = i;
                add(bag, refund);
                refunds.append(refunds.length() == 0 ? "" : ", ").append(name(i));
                i = coins.length;
            }
        }
        message(session, name(item.id) + " is back to +0" + (refunds.length() == 0 ? "." : "; refund: " + refunds + "."));
        send(session, status(105, 1), 0);
    }

    /* ---------------------------------------------------------------- the smith's other windows */

    private Stack at(Stack[] bag, int slot) {
        return slot >= 0 && slot < bag.length ? bag[slot] : null;
    }

    private static Packet status(int opcode, int status, int slot) throws IOException {
        Packet p = status(opcode, status);
        p.writeShort(slot);
        return p;
    }

    /**
     * 108 (ArmyPanel): boolean fierce, byte n, n x short slot. The items' values (levelThresholds by level)
     * add up; the first threshold the total does not pass, at index i, gives level i + 1 (the window's "Next
     * level") for levelCosts[i] in gold, with a chance of total / that threshold. The item of the highest level
     * is kept (at that level when it works), the others are spent. Answer: status, short slot of the kept item,
     * the bags.
     */
    private void fuse(Session session, Packet request) throws IOException {
        request.readBoolean();
        Stack[] bag = bags(session).bags[0];
        int[] slots = new int[request.readByte()];
        long total = 0;
        int kept = -1;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = request.readShort();
            Stack s = at(bag, slots[i]);
            if (s == null || !equipmentTiers.contains(tier(s.id))) {
                kept = -2;
                break;
            }
            total += table("levelThresholds", s.level);
            kept = kept == -1 || s.level > bag[kept].level ? slots[i] : kept;
        }
        int[] thresholds = tables.get("levelThresholds");
        int next = 0;
        while (next < thresholds.length && total > thresholds[next]) {
            next++;
        }
        if (slots.length < 2 || kept < 0 || next >= thresholds.length || !pay(session, table("levelCosts", next))) {
            send(session, status(108, 0, -1), 0);
            return;
        }
        Stack item = bag[kept];
        for (int slot : slots) {
            if (slot != kept) {
                take(bag, slot, 1);
            }
        }
        boolean done = Math.random() * thresholds[next] < total;
        if (done) {
            item.attrs = relevel(item.attrs, item.level, next + 1);
            item.level = next + 1;
        }
        message(session, done ? name(item.id) + " is now +" + item.level + "." : "The fusion failed.");
        send(session, status(108, done ? 2 : 1, kept), 0);
    }

    /**
     * 104 (FusionPanel): byte bag, short source slot, byte bag, short target slot, short stone slot. The source's
     * level moves to the target (same category), the source goes back to +0; a transfer stone (tier 25) is
     * spent: above +10 item 157 or 158, above +14 only 158.
     */
    private void transfer(Session session, Packet request) throws IOException {
        Stack[] bag = bags(session).bags[0];
        request.readByte();
        Stack from = at(bag, request.readShort());
        request.readByte();
        Stack to = at(bag, request.readShort());
        int stoneSlot = request.readShort();
        Stack stone = at(bag, stoneSlot);
        int level = from == null ? 0 : from.level;
        if (to == null || to == from || stone == null || tier(stone.id) != 25 || level <= 0
                || !items.get(from.id)[4].equals(items.get(to.id)[4])
                || level > 10 && stone.id != 157 && stone.id != 158 || level > 14 && stone.id != 158) {
            send(session, status(104, 0), 0);
            return;
        }
        take(bag, stoneSlot, 1);
        to.attrs = relevel(to.attrs, to.level, level);
        to.level = level;
        from.attrs = relevel(from.attrs, level, 0);
        from.level = 0;
        message(session, name(to.id) + " is now +" + level + ".");
        send(session, status(104, 2), 0);
    }

    /** The kind of an attribute (attr records: 8 a gem, 14 a merged item), or -1. */
    private int attrKind(String part) {
        String[] f = record("attr", part.split(",")[0]);
        return f == null ? -1 : Integer.parseInt(f[3]);
    }

    /**
     * -50 (BoardView): byte n, n x {byte bag, short slot}: items of tier 14 at +0, the first one keeps the
     * others: their attributes add up into it, one attribute {@code id,0,0} each (of kind 14; their own
     * attributes follow, for the dismantle) names them, and its level is their number; the fee is that level x 6
     * gold (as the window shows). Answer: status, the bags.
     */
    private void unlock(Session session, Packet request) throws IOException {
        Stack[] bag = bags(session).bags[0];
        int[] slots = new int[request.readByte()];
        boolean fit = slots.length >= 2;
        for (int i = 0; i < slots.length; i++) {
            request.readByte();
            slots[i] = request.readShort();
            Stack s = at(bag, slots[i]);
            fit &= s != null && tier(s.id) == 14 && s.level == 0 && (i == 0 || slots[i] != slots[0]);
        }
        if (!fit) {
            LoginArea.dialog(session, "Only spirits at +0 merge.");
        }
        if (!fit || !pay(session, (slots.length - 1) * 6)) {
            send(session, status(-50, 0), 0);
            return;
        }
        Stack first = bag[slots[0]];
        Map<String, Integer> sums = new java.util.LinkedHashMap<String, Integer>();
        List<String> names = new ArrayList<String>();
        for (int slot : slots) {
            for (String part : bag[slot].attrs.length() == 0 ? new String[0] : bag[slot].attrs.split(";")) {
                String[] a = part.split(",");
                sums.merge(a[0], Integer.valueOf(a[1]), Integer::sum);
            }
            if (slot != slots[0]) {
                names.add((bag[slot].id + ",0,0," + bag[slot].attrs.replace(';', ',')).replaceAll(",$", ""));
                take(bag, slot, 1);
            }
        }
        List<String> parts = new ArrayList<String>();
        sums.forEach((k, v) -> parts.add(k + "," + v + ",-1"));
        parts.addAll(names);
        first.attrs = String.join(";", parts);
        first.level = names.size();
        message(session, name(first.id) + " holds " + names.size() + " more; fee " + names.size() * 6 + " gold.");
        send(session, status(-50, 2), 0);
    }

    /**
     * -51 / -52 (ForgeWindow): byte bag, short slot of a tier 14 item above +0: each attribute of kind 14 comes
     * out as that item with the attributes it names, which the item loses; the item goes back to +0. -52 only
     * tells what would come out: byte n, n x item (the item itself first); -51 does it: status, the bags.
     */
    private void dismantle(Session session, Packet request, boolean really) throws IOException {
        request.readByte();
        Stack[] bag = bags(session).bags[0];
        Stack item = at(bag, request.readShort());
        List<Stack> pieces = new ArrayList<Stack>();
        List<String> kept = new ArrayList<String>();
        Map<String, Integer> back = new HashMap<String, Integer>();
        String[] parts = item == null || item.attrs.length() == 0 ? new String[0] : item.attrs.split(";");
        for (int p = parts.length - 1; p >= 0; p--) {
            // the pieces (last) first: each takes its own attributes back out of the sums
            String[] a = parts[p].split(",");
            if (attrKind(parts[p]) == 14) {
                Stack piece = new Stack();
                piece.id = Integer.parseInt(a[0]);
                for (int i = 3; i + 2 < a.length; i += 3) {
                    piece.attrs += (piece.attrs.length() == 0 ? "" : ";") + a[i] + "," + a[i + 1] + "," + a[i + 2];
                    back.merge(a[i], Integer.valueOf(a[i + 1]), Integer::sum);
                }
                pieces.add(0, piece);
            } else if (!Integer.valueOf(a[1]).equals(back.get(a[0]))) {
                // the item keeps what was its own
                a[1] = Integer.toString(Integer.parseInt(a[1]) - back.getOrDefault(a[0], 0));
                kept.add(0, String.join(",", a));
            }
        }
        boolean fit = item != null && tier(item.id) == 14 && item.level > 0;
        if (!really) {
            Packet answer = new Packet((byte) -52);
            // the item itself as it comes out
            Stack left = fit ? item.copy(1) : new Stack();
            left.attrs = String.join(";", kept);
            left.level = 0;
            answer.writeByte(fit ? pieces.size() + 1 : 0);
            for (int i = 0; fit && i <= pieces.size(); i++) {
                writeItem(answer, i == 0 ? left : pieces.get(i - 1), i);
            }
            session.send(answer);
            return;
        }
        if (!fit) {
            send(session, status(-51, 0), 0);
            return;
        }
        item.attrs = String.join(";", kept);
        item.level = 0;
        for (Stack piece : pieces) {
            add(bag, piece);
        }
        message(session, name(item.id) + " gave back " + pieces.size() + " item(s).");
        send(session, status(-51, 2), 0);
    }

    private static boolean special(Stack s) {
        return s != null && (s.id == 353 || s.id == 565 || s.id == 563 || s.id == 567);
    }

    /**
     * -123/-17 (ViewPanelL): byte bag, short slot, byte n, n x short material slot: a special item (353, 565,
     * 563, 567) and others as materials. It takes price / 10 x 100 + 150 refining stones (item 165) of the bag
     * and a fee of price / 10 x 10,000,000 + 15,000,000 gold (as the window shows); the materials are spent and
     * the item goes one level up. Answer: -123/-17, status, the bags.
     */
    private void refine(Session session, Packet request) throws IOException {
        request.readByte();
        Stack[] bag = bags(session).bags[0];
        Stack item = at(bag, request.readShort());
        int[] slots = new int[request.readByte()];
        boolean fit = special(item) && slots.length > 0;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = request.readShort();
            fit &= special(at(bag, slots[i])) && bag[slots[i]] != item;
        }
        int price = fit ? Integer.parseInt(items.get(item.id)[7]) / 10 : 0;
        int stones = price * 100 + 150;
        int have = count(bag, 165);
        Packet answer = Packet.ofCodeMinus123((byte) -17);
        if (!fit || have < stones || !pay(session, price * 10000000 + 15000000)) {
            answer.writeByte(0);
            send(session, answer, 0);
            return;
        }
        takeItem(bag, 165, stones);
        for (int slot : slots) {
            take(bag, slot, 1);
        }
        item.attrs = relevel(item.attrs, item.level, item.level + 1);
        item.level++;
        message(session, name(item.id) + " is refined to +" + item.level + ".");
        answer.writeByte(2);
        send(session, answer, 0);
    }

    /**
     * 106 (ViewPanelM): byte attribute (0 or 1), byte bag, short slot, byte n, n x short material slot: an item of
     * tier 13; every 10 materials (item 160, with the attribute's progress, its 4th number) add 1 to the
     * attribute, up to its maximum; the materials are spent. Answer: status, the bags.
     */
    private void fill(Session session, Packet request) throws IOException {
        int which = request.readByte();
        request.readByte();
        Stack[] bag = bags(session).bags[0];
        Stack item = at(bag, request.readShort());
        String[] parts = item == null || tier(item.id) != 13 ? new String[0] : item.attrs.split(";");
        String[] a = which >= 0 && which < parts.length ? (parts[which] + ",0").split(",") : null;
        int total = a == null ? 0 : Integer.parseInt(a[3]);
        int[] slots = new int[request.readByte()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = request.readShort();
            Stack s = at(bag, slots[i]);
            total += s != null && s.id == 160 ? s.count : 0;
        }
        if (a == null || a.length < 4 || Integer.parseInt(a[1]) >= Integer.parseInt(a[2])) {
            send(session, status(106, 0), 0);
            return;
        }
        for (int slot : slots) {
            if (at(bag, slot) != null && bag[slot].id == 160) {
                take(bag, slot, bag[slot].count);
            }
        }
        int value = Math.min(Integer.parseInt(a[2]), Integer.parseInt(a[1]) + total / 10);
        parts[which] = a[0] + "," + value + "," + a[2] + "," + (value == Integer.parseInt(a[2]) ? 0 : total % 10);
        item.attrs = String.join(";", parts);
        message(session, name(item.id) + ": " + record("attr", a[0])[2].replace("%s", Integer.toString(value)) + ".");
        send(session, status(106, 2), 0);
    }

    /**
     * -123/-48 (ItemSellPanel): byte bag, short slot: an item of tier 13 whose two attributes are full goes to
     * the market at its price, for a fee of 1,000,000 gold. Answer: -123/-48, status, the bags.
     */
    private void sell(Session session, Packet request) throws IOException {
        request.readByte();
        int slot = request.readShort();
        Stack[] bag = bags(session).bags[0];
        Stack item = at(bag, slot);
        boolean full = item != null && tier(item.id) == 13;
        for (String part : full ? item.attrs.split(";") : new String[0]) {
            String[] a = part.split(",");
            full &= a.length > 2 && a[1].equals(a[2]);
        }
        Packet answer = Packet.ofCodeMinus123((byte) -48);
        if (!full || !pay(session, 1000000)) {
            answer.writeByte(0);
            send(session, answer, 0);
            return;
        }
        Listing l = new Listing();
        l.seller = session.hero.name;
        l.owner = session.hero;
        l.stack = take(bag, slot, 1);
        l.price = Integer.parseInt(items.get(item.id)[7]);
        l.end = (int) (System.currentTimeMillis() / 1000) + 24 * 3600;
        listings();
        synchronized (market) {
            l.id = nextListing++;
            market.add(l);
        }
        message(session, name(item.id) + " is on the market for " + l.price + " gold.");
        answer.writeByte(2);
        send(session, answer, 0);
    }

    /**
     * -123/-86 (ItemBoxPanel): byte n, n x short slot: the items are recycled into 10 refining stones (item 165)
     * each, for 500,000 gold each. Answer: -123/-86, status, the bags.
     */
    private void recycle(Session session, Packet request) throws IOException {
        Stack[] bag = bags(session).bags[0];
        int[] slots = new int[request.readByte()];
        boolean fit = slots.length > 0;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = request.readShort();
            fit &= at(bag, slots[i]) != null;
        }
        Packet answer = Packet.ofCodeMinus123((byte) -86);
        if (!fit || !pay(session, 500000 * slots.length)) {
            answer.writeByte(0);
            send(session, answer, 0);
            return;
        }
        for (int slot : slots) {
            take(bag, slot, Integer.MAX_VALUE);
            Stack stones = new Stack();
            stones.id = 165;
            stones.count = 10;
            add(bag, stones);
        }
        message(session, slots.length + " item(s) recycled.");
        answer.writeByte(2);
        send(session, answer, 0);
    }

    /**
     * -20 (ItemGridScreen of ActionMenu2 action 13): byte n, n x {byte bag, short slot}: equipment with a mark
     * (attribute 159, 163, 164, 165 or 361) is exchanged for the special item of its kind (353 weapons; 565
     * tiers 2, 8, 7; 563 tiers 6, 5, 9; 567 tiers 0, 4, 3): one per 100 of its worth, as the window counts it
     * (item level / 10 x 100 - 100, 600 from level 60, twice that with mark 361). Answer: status, the bags.
     */
    private void exchange(Session session, Packet request) throws IOException {
        Stack[] bag = bags(session).bags[0];
        int[] slots = new int[request.readByte()];
        int[] worth = new int[slots.length];
        boolean fit = slots.length > 0;
        for (int i = 0; i < slots.length; i++) {
            request.readByte();
            slots[i] = request.readShort();
            Stack s = at(bag, slots[i]);
            String attrs = s == null ? "" : ";" + s.attrs;
            int level = s == null ? 0 : Integer.parseInt(items.get(s.id)[6]) / 10;
            worth[i] = (level == 6 ? 600 : level * 100 - 100) * (attrs.contains(";361,") ? 2 : 1);
            boolean marked = attrs.matches(".*;(159|163|164|165|361),.*");
            fit &= marked && worth[i] >= 100 && tier(s.id) >= 0 && tier(s.id) <= 9;
        }
        if (!fit) {
            LoginArea.dialog(session, "Only marked equipment of level 20 or more is exchanged.");
            send(session, status(-20, 0), 0);
            return;
        }
        for (int i = 0; i < slots.length; i++) {
            Stack special = new Stack();
            special.id = new int[] {567, 353, 565, 567, 567, 563, 563, 565, 565, 563}[tier(bag[slots[i]].id)];
            take(bag, slots[i], 1);
            for (int n = worth[i] / 100; n > 0; n--) {
                add(bag, special.copy(1));
            }
        }
        message(session, slots.length + " item(s) exchanged.");
        send(session, status(-20, 2), 0);
    }

    /** -123/-39 (FusionWindow): byte bag, short slot: the item as the stand-in keeps it (Item.load). */
    private void rerollDetails(Session session, Packet request) throws IOException {
        request.readByte();
        int slot = request.readShort();
        Stack item = at(bags(session).bags[0], slot);
        Packet answer = Packet.ofCodeMinus123((byte) -39);
        if (item == null) {
            answer.writeShort(-1);
        } else {
            writeItem(answer, item, slot);
        }
        session.send(answer);
    }

    /**
     * -123/-38 (FusionWindow): byte bag, short slot, short stone slot, byte choice: a reroll stone (item 658) is
     * spent and attribute {@code choice} of those of kind 0-2 (as the window lists them) gets a new value from 1
     * to twice the old one. Answer: -123/-38, status, the bags.
     */
    private void reroll(Session session, Packet request) throws IOException {
        request.readByte();
        Stack[] bag = bags(session).bags[0];
        Stack item = at(bag, request.readShort());
        int stoneSlot = request.readShort();
        int choice = request.readByte();
        String[] parts = item == null || tier(item.id) < 0 || tier(item.id) > 9 ? new String[0] : item.attrs.split(";");
        int part = -1;
        for (int i = 0; i < parts.length && choice >= 0; i++) {
            String[] kind = parts[i].length() == 0 ? null : record("attr", parts[i].split(",")[0]);
            if (kind != null && Integer.parseInt(kind[3]) <= 2 && choice-- == 0) {
                part = i;
            }
        }
        Packet answer = Packet.ofCodeMinus123((byte) -38);
        if (part < 0 || at(bag, stoneSlot) == null || bag[stoneSlot].id != 658) {
            answer.writeByte(0);
            send(session, answer, 0);
            return;
        }
        take(bag, stoneSlot, 1);
        String[] a = parts[part].split(",");
        a[1] = Integer.toString(1 + (int) (Math.random() * Math.max(1, 2 * Integer.parseInt(a[1]))));
        parts[part] = String.join(",", a);
        item.attrs = String.join(";", parts);
        message(session, name(item.id) + ": " + record("attr", a[0])[2].replace("%s", a[1]) + ".");
        answer.writeByte(2);
        send(session, answer, 0);
    }

    /* ---------------------------------------------------------------- shop */

    /** 121: short entry, short amount: price x amount in gold, refused beyond the gold held. */
    private void buy(Session session, Packet request) throws IOException {
        String entry = Integer.toString(request.readShort());
        int amount = request.readShort();
        String[] f = null;
        for (String[] s : records("shop")) {
            f = s[4].equals(entry) ? s : f;
        }
        long cost = f == null ? 0 : (long) Integer.parseInt(f[7]) * amount;
        if (f == null || amount <= 0 || !pay(session, (int) Math.min(Integer.MAX_VALUE, cost))) {
            send(session, status(121, 0), 0);
            return;
        }
        int id = Integer.parseInt(f[5]);
        Stack[] bag = bags(session).bags[0];
        for (int i = 0; i < (stackable(id) ? 1 : amount); i++) {
            Stack s = new Stack();
            s.id = id;
            s.count = stackable(id) ? amount : 1;
            add(bag, s);
        }
        message(session, "Bought " + amount + " x " + name(id) + " for " + cost + " gold.");
        send(session, status(121, 1), 0);
    }

    /* ---------------------------------------------------------------- market */

    private static final int PAGE = 6;

    private void writeListings(Packet packet, List<Listing> rows) throws IOException {
        packet.writeByte(rows.size());
        for (Listing l : rows) {
            packet.writeLong(l.id);
            packet.writeString(l.seller);
            packet.writeInt(l.price);
            packet.writeInt(l.end);
            writeItem(packet, l.stack, 0);
        }
    }

    private List<Listing> listings() {
        synchronized (market) {
            if (nextListing == 1) {
                for (String[] f : records("market")) {
                    Listing l = new Listing();
                    l.id = nextListing++;
                    l.seller = f[1];
                    l.stack = new Stack();
                    l.stack.id = Integer.parseInt(f[2]);
                    l.stack.count = Integer.parseInt(f[3]);
                    l.stack.level = Integer.parseInt(f[4]);
                    l.stack.attrs = f[5];
                    l.price = Integer.parseInt(f[6]);
                    l.end = (int) (System.currentTimeMillis() / 1000) + Integer.parseInt(f[7]) * 3600;
                    market.add(l);
                }
            }
            return new ArrayList<Listing>(market);
        }
    }

    /** 101: byte category, byte source, short page: a page of the listings (the last one for a page past it). */
    private void browse(Session session, Packet request) throws IOException {
        request.readByte();
        request.readByte();
        List<Listing> all = listings();
        int pages = Math.max(1, (all.size() + PAGE - 1) / PAGE);
        int page = Math.min(request.readShort(), pages - 1);
        Packet answer = new Packet((byte) 101);
        answer.writeShort(page);
        writeListings(answer, all.subList(page * PAGE, Math.min(all.size(), page * PAGE + PAGE)));
        session.send(answer);
    }

    /** 100: the character's own listings. */
    private void myListings(Session session, Packet request) throws IOException {
        List<Listing> mine = new ArrayList<Listing>();
        for (Listing l : listings()) {
            if (l.owner == session.hero) {
                mine.add(l);
            }
        }
        Packet answer = new Packet((byte) 100);
        writeListings(answer, mine);
        session.send(answer);
    }

    /** 99: short slot, byte fee tier, int price: the fee of the tier is paid and the item listed for the tier's hours. */
    private void list(Session session, Packet request) throws IOException {
        int slot = request.readShort();
        int tier = request.readByte();
        int price = request.readInt();
        String[] fees = records("fee").get(0);
        int[] fee = numbers(fees[1].split(";"), 0);
        int[] hours = numbers(fees[2].split(";"), 0);
        Stack[] bag = bags(session).bags[0];
        if (tier < 0 || tier >= fee.length || price <= 0 || slot < 0 || slot >= bag.length || bag[slot] == null
                || !pay(session, fee[tier])) {
            send(session, status(99, 0), 0);
            return;
        }
        Listing l = new Listing();
        l.seller = session.hero.name;
        l.owner = session.hero;
        l.stack = take(bag, slot, bag[slot].count);
        l.price = price;
        l.end = (int) (System.currentTimeMillis() / 1000) + hours[tier] * 3600;
        listings();
        synchronized (market) {
            l.id = nextListing++;
            market.add(l);
        }
        message(session, name(l.stack.id) + " listed for " + price + " gold; fee " + fee[tier] + " gold.");
        send(session, status(99, 1), 0);
    }

    private Listing listing(long id) {
        for (Listing l : listings()) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    /** 98: long listing: bought for its price (the seller, if a character, gets it); refused beyond the gold held. */
    private void buyListing(Session session, Packet request) throws IOException {
        Listing l = listing(request.readLong());
        Stack[] bag = bags(session).bags[0];
        if (l == null || !pay(session, l.price)) {
            send(session, status(98, 0), 0);
            return;
        }
        if (!add(bag, l.stack)) {
            session.hero.gold += l.price;
            LoginArea.dialog(session, NO_ROOM);
            send(session, status(98, 0), 0);
            return;
        }
        market.remove(l);
        if (l.owner != null) {
            l.owner.gold += l.price;
        }
        message(session, "Bought " + name(l.stack.id) + " for " + l.price + " gold.");
        send(session, status(98, 1), 0);
    }

    /** -19: long listing: the character's own listing comes back to the bag. */
    private void cancelListing(Session session, Packet request) throws IOException {
        Listing l = listing(request.readLong());
        boolean back = l != null && l.owner == session.hero && add(bags(session).bags[0], l.stack);
        if (back) {
            market.remove(l);
            message(session, name(l.stack.id) + " is back in your bag.");
        }
        send(session, status(-19, back ? 1 : 0), 0);
    }

    /* ---------------------------------------------------------------- gifts, the storage's money, take all */

    /** -33: String name, short item id, int amount: an item of the item mall bought for another character. */
    private void gift(Session session, Packet request) throws IOException {
        String name = request.readString();
        int id = request.readShort();
        int amount = request.readInt();
        String[] f = null;
        for (String[] s : records("shop")) {
            f = s[5].equals(Integer.toString(id)) && java.util.Arrays.asList("6", "7", "39", "40").contains(s[1]) ? s : f;
        }
        Store.Hero to = session.server.store.hero(name);
        boolean sent = false;
        if (to == null || to == session.hero) {
            LoginArea.dialog(session, "There is no other character named " + name + ".");
        } else if (f != null && amount > 0 && pay(session, Integer.parseInt(f[7]) * amount)) {
            for (int i = 0; i < (stackable(id) ? 1 : amount); i++) {
                Stack s = new Stack();
                s.id = id;
                s.count = stackable(id) ? amount : 1;
                sent |= add(bags(to).bags[0], s);
            }
            session.hero.gold += sent ? 0 : Integer.parseInt(f[7]) * amount;
            message(session, sent ? "Sent " + amount + " x " + name(id) + " to " + to.name + "." : NO_ROOM);
        }
        send(session, status(-33, sent ? 1 : 0), 0);
    }

    private static int amount(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** -123/-46 byte kind, int amount: money into the storage; -123/-45 int kind, String amount: out of it. Only gold (kind 2) is held. */
    private void moveMoney(Session session, int sub, int kind, int amount) throws IOException {
        Bags b = bags(session);
        boolean in = sub == -46;
        if (kind < 0 || kind > 3 || amount <= 0 || (in ? (kind == 2 ? session.hero.gold : 0) : b.kept[kind]) < amount) {
            LoginArea.dialog(session, in ? (kind == 2 ? NO_GOLD : "You do not have that much.") : "The storage does not hold that much.");
        } else {
            b.kept[kind] += in ? amount : -amount;
            session.hero.gold += kind != 2 ? 0 : in ? -amount : amount;
        }
        sendStorage(session, sub);
    }

    /** -123/-82: every item of the storage into the bag, as far as there is room. */
    private void takeAll(Session session, Packet request) throws IOException {
        Stack[][] bags = bags(session).bags;
        for (int i = 0; i < bags[1].length; i++) {
            if (bags[1][i] != null && add(bags[0], bags[1][i])) {
                bags[1][i] = null;
            }
        }
        sendStorage(session, -82);
    }

    /** The answer of the storage's requests under -123/sub (or the storage window, 97): the money kept, then the bags. */
    private void sendStorage(Session session, int sub) throws IOException {
        Packet answer = sub == 0 ? new Packet(ITEM_WINDOW) : Packet.ofCodeMinus123((byte) sub);
        if (sub == 0) {
            answer.writeByte(WINDOW_STORAGE);
        }
        for (int k : bags(session).kept) {
            answer.writeInt(k);
        }
        if (sub == 0) {
            session.send(answer);
        } else {
            send(session, answer, 0, 1);
        }
    }

    /** The items of {@code slots} in the bag, each taken once; null when a slot is empty or named twice. */
    private static List<Integer> held(Stack[] bag, int[] slots) {
        List<Integer> list = new ArrayList<Integer>();
        for (int slot : slots) {
            if (slot < 0 || slot >= bag.length || bag[slot] == null || list.contains(slot)) {
                return null;
            }
            list.add(slot);
        }
        return list;
    }

    private static int[] slots(Packet request) {
        int[] slots = new int[request.readByte()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = request.readShort();
        }
        return slots;
    }

    /** -123/-53: byte n, n x short slot: the boxes of the item bag are opened; what each gives is data's {@code box}. */
    private void openItems(Session session, Packet request) throws IOException {
        Stack[] bag = bags(session).bags[0];
        List<Integer> boxes = held(bag, slots(request));
        List<Stack> gains = new ArrayList<Stack>();
        for (int i = 0; boxes != null && i < boxes.size(); i++) {
            String[] box = record("box", Integer.toString(bag[boxes.get(i)].id));
            for (String g : box == null ? new String[0] : box[2].split(";")) {
                Stack s = new Stack();
                s.id = Integer.parseInt(g.split("x")[0]);
                s.count = Integer.parseInt(g.split("x")[1]) * bag[boxes.get(i)].count;
                gains.add(s);
            }
            boxes = box == null ? null : boxes;
        }
        if (boxes == null || boxes.isEmpty()) {
            LoginArea.dialog(session, "Only boxes open here.");
        } else {
            StringBuilder got = new StringBuilder();
            for (int slot : boxes) {
                bag[slot] = null;
            }
            for (Stack s : gains) {
                add(bag, s);
                got.append(got.length() == 0 ? "" : ", ").append(s.count).append(" x ").append(name(s.id));
            }
            message(session, "You got " + got + ".");
        }
        Packet answer = Packet.ofCodeMinus123((byte) -53);
        answer.writeByte(boxes == null || boxes.isEmpty() ? 0 : 1);
        send(session, answer, 0);
    }

    /** The data's {@code quest|id|name|item id|amount|gold}. */
    private String[] quest() {
        return records("quest").get(0);
    }

    /** The hand-in window (97, WINDOW_HAND_IN) with the quest: int id, String name, byte 1, {byte kind, short item, short amount, short held}. */
    private void sendQuest(Session session) throws IOException {
        String[] q = quest();
        int held = count(bags(session).bags[0], Integer.parseInt(q[3]));
        Packet open = new Packet(ITEM_WINDOW);
        open.writeByte(WINDOW_HAND_IN);
        open.writeInt(Integer.parseInt(q[1]));
        open.writeString(q[2]);
        open.writeByte(1);
        open.writeByte(0);
        open.writeShort(Integer.parseInt(q[3]));
        open.writeShort(Integer.parseInt(q[4]));
        open.writeShort(held);
        session.send(open);
    }

    /** 10: byte n, n x short slot: the quest's items handed in; enough of them earn its gold. */
    private void handIn(Session session, Packet request) throws IOException {
        if (WorldArea.answersOffer(session, true)) {
            // the Accept of a quest offer of the world (TypewriterDialog) is also 10
            return;
        }
        String[] q = quest();
        Stack[] bag = bags(session).bags[0];
        List<Integer> given = held(bag, slots(request));
        int count = 0;
        for (int i = 0; given != null && i < given.size(); i++) {
            count += bag[given.get(i)].id == Integer.parseInt(q[3]) ? bag[given.get(i)].count : 0;
        }
        int amount = Integer.parseInt(q[4]);
        boolean done = count >= amount;
        if (done) {
            for (int slot : given) {
                int n = bag[slot].id == Integer.parseInt(q[3]) ? Math.min(amount, bag[slot].count) : 0;
                take(bag, slot, n);
                amount -= n;
            }
            session.hero.gold += Integer.parseInt(q[5]);
            message(session, q[2] + ": done, " + q[5] + " gold.");
        } else {
            LoginArea.dialog(session, q[2] + " needs " + amount + " x " + name(Integer.parseInt(q[3])) + ".");
        }
        send(session, status(10, done ? 1 : 0), 0);
    }

    /* ---------------------------------------------------------------- trade */

    /** The stand-in partner of every trade: data's {@code trader|name|gold|item x count;...}. */
    private String[] trader() {
        return records("trader").get(0);
    }

    /** 32 (short player id), or the trade action of a menu: the partner accepts; the trade window opens. */
    private void startTrade(Session session) throws IOException {
        Bags b = bags(session);
        b.trading = true;
        b.offer = null;
        Packet open = new Packet((byte) 32);
        open.writeString(trader()[1]);
        session.send(open);
    }

    /** 82: int gold, byte n, n x short slot: the offer; the partner answers with its own and is ready. */
    private void offer(Session session, Packet request) throws IOException {
        Bags b = bags(session);
        b.offerGold = request.readInt();
        b.offer = new int[request.readByte()];
        for (int i = 0; i < b.offer.length; i++) {
            b.offer[i] = request.readShort();
        }
        if (!b.trading) {
            return;
        }
        String[] t = trader();
        String[] goods = t[3].length() == 0 ? new String[0] : t[3].split(";");
        Packet answer = new Packet((byte) 82);
        answer.writeInt(Integer.parseInt(t[2]));
        answer.writeByte(goods.length);
        for (int i = 0; i < goods.length; i++) {
            String[] g = goods[i].split("x");
            Stack s = new Stack();
            s.id = Integer.parseInt(g[0]);
            s.count = Integer.parseInt(g[1]);
            writeItem(answer, s, i);
        }
        session.send(answer);
    }

    /** 81 confirms (both sides ready: the goods change hands), 83 cancels; either ends the trade. */
    private void endTrade(Session session, boolean confirm) throws IOException {
        Bags b = bags(session);
        if (!b.trading) {
            return;
        }
        b.trading = false;
        if (confirm && b.offer != null && session.hero.gold >= b.offerGold) {
            String[] t = trader();
            Stack[] bag = b.bags[0];
            session.hero.gold += Integer.parseInt(t[2]) - b.offerGold;
            for (int slot : b.offer) {
                take(bag, slot, Integer.MAX_VALUE);
            }
            for (String g : t[3].length() == 0 ? new String[0] : t[3].split(";")) {
                Stack s = new Stack();
                s.id = Integer.parseInt(g.split("x")[0]);
                s.count = Integer.parseInt(g.split("x")[1]);
                add(bag, s);
            }
            message(session, "The trade with " + t[1] + " is done.");
            send(session, new Packet((byte) 81), 0);
        } else {
            message(session, "The trade was cancelled.");
            send(session, new Packet((byte) 83), 0);
        }
        b.offer = null;
    }
}
