// Stand-in for the game's server, which is not part of this project: mail, friends and enemies, parties and
// clans, kept in memory.
package server;

import game.ui.EventReplies;
import game.ui.Packet;
import game.ui.Wire;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The social windows (README, "Wire opcodes"; client readers in game.ui.SocialReplies). Mailboxes, friends,
 * enemies and parties start empty; the clans come from {@code data/social.txt}. Everything is kept in memory
 * only, by character name. Answers come under the request's opcode; the other characters concerned get the
 * unasked packets below when they are in the world. No game rules beyond what the windows need: a mail costs
 * {@link #FEE} gold; a friend request waits until the other side adds back; a party has up to {@link #PARTY_SIZE}
 * members, the leader first; the first to join a clan without members leads it.
 */
final class SocialArea implements Area {

    /** Unasked numbers (game.ui.SocialReplies). */
    static final byte MAILS = 73, FRIENDS = 75, PARTY = 77, CLAN = 80, TEAM_INVITE = 84, CLAN_OPEN = 86;
    /** The window id of the clan in opcode 30's ACT_OPEN (game.ui.SocialReplies.CLAN_WINDOW). */
    static final int CLAN_WINDOW = 200;
    /** GameScreen's by-name actions (opcode 28) that are social. */
    static final int NAME_IGNORE = 5, NAME_TEAM_INVITE = 6, NAME_TEAM_REQUEST = 7;

    static final int FEE = 10;
    static final int PARTY_SIZE = 6;
    /** Friend states as the client shows them (SortableEntry.priority). */
    static final int ASKED = 0, FRIEND = 1, ASKS = 2;
    /** Clan ranks (ClanWindow): leader, deputy, elder, member. */
    static final int LEADER = 5, DEPUTY = 4, ELDER = 3, MEMBER = 0;

    static final String NO_SUCH = "No character is called %s.";
    static final String NO_GOLD = "Not enough gold.";
    static final String NO_ITEM = "That item is not in your bag.";
    static final String NO_ROOM = "There is no room in your bag.";
    static final String NOT_ONLINE = "%s is not in the world.";
    static final String NOT_ALLOWED = "Your rank does not allow it.";
    static final String BAD_AMOUNT = "Invalid amount.";

    private static final Map<GameServer, SocialArea> AREAS = Collections.synchronizedMap(new WeakHashMap<GameServer, SocialArea>());

    /** A mail in a mailbox. */
    static final class Mail {
        int id;
        boolean opened;
        String subject;
        String sender;
        String text;
        int gold;
        ItemsArea.Stack item;
        int expires;
    }

    /** A party: the leader first. */
    static final class Party {
        final List<Store.Hero> members = new ArrayList<Store.Hero>();
        boolean locked;
    }

    /** A clan member; {@code hero} is null for the members the data file names. */
    static final class Member {
        String name;
        int rank;
        int vocation;
        int level;
        int donated;
        int contribution;
        boolean marked;
        Store.Hero hero;
    }

    static final class Clan {
        String name;
        int level;
        int exp;
        int gold;
        long points;
        String notice;
        final List<Member> members = new ArrayList<Member>();
        final List<String> log = new ArrayList<String>();

        int expNeeded() {
            return level * 1000;
        }

        int maxMembers() {
            return 15 + level * 5;
        }

        Member member(String name) {
            for (Member m : members) {
                if (m.name.equalsIgnoreCase(name)) {
                    return m;
                }
            }
            return null;
        }
    }

    private GameServer server;
    private long[] expTable = new long[0];
    private int nextMail = 1;
    /** By lower-case character name. */
    private final Map<String, List<Mail>> boxes = new HashMap<String, List<Mail>>();
    private final Map<String, Map<String, Integer>> friends = new HashMap<String, Map<String, Integer>>();
    private final Map<String, List<String>> enemies = new HashMap<String, List<String>>();
    private final Map<String, Session> online = new HashMap<String, Session>();
    private final Map<String, Party> invites = new HashMap<String, Party>();
    private final List<Party> parties = new ArrayList<Party>();
    private final List<Clan> clans = new ArrayList<Clan>();

    @Override
    public void register(GameServer server, Dispatch dispatch) {
        this.server = server;
        try {
            read(new File(server.dataDir, "social.txt"));
            for (String line : Files.readAllLines(new File(server.dataDir, "gamedata.txt").toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("exp|")) {
                    String[] f = line.trim().split("\\|");
                    expTable = new long[f.length - 1];
                    for (int i = 1; i < f.length; i++) {
                        expTable[i - 1] = Long.parseLong(f[i]);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AREAS.put(server, this);
        on(dispatch, 87, this::sendMail);
        on(dispatch, 96, this::readMail);
        on(dispatch, 95, this::claimMail);
        on(dispatch, 88, this::deleteMail);
        on(dispatch, -123, -50, this::deleteAllMail);
        on(dispatch, 79, this::addFriend);
        on(dispatch, 76, this::removeFriend);
        on(dispatch, -18, this::removeEnemy);
        on(dispatch, 28, this::byName);
        on(dispatch, 41, (s, p) -> createParty(s));
        on(dispatch, 42, (s, p) -> lockParty(s));
        on(dispatch, 43, (s, p) -> partyInfo(s));
        on(dispatch, 44, (s, p) -> leaveParty(s));
        on(dispatch, 45, (s, p) -> listParties(s));
        on(dispatch, 46, this::moveLead);
        on(dispatch, 47, this::kick);
        on(dispatch, -123, -92, this::joinClan);
        on(dispatch, -123, -93, this::setNotice);
        on(dispatch, -123, -94, this::raiseClan);
        on(dispatch, -123, -95, this::donate);
        on(dispatch, -123, -96, (s, p) -> leaveClan(s));
        on(dispatch, -123, -97, (s, p) -> expel(s, p.readString()));
        on(dispatch, -123, -98, this::grant);
        on(dispatch, -123, -99, this::setRank);
        on(dispatch, -123, -91, this::mark);
        on(dispatch, -123, -68, this::learnSkill);
    }

    /** Registers a handler for the characters in the world (the others' requests are dropped). */
    private static void on(Dispatch dispatch, int opcode, Dispatch.Handler handler) {
        dispatch.on(opcode, (s, p) -> {
            if (s.hero != null) {
                handler.handle(s, p);
            }
        });
    }

    private static void on(Dispatch dispatch, int opcode, int sub, Dispatch.Handler handler) {
        dispatch.on(opcode, sub, (s, p) -> {
            if (s.hero != null) {
                handler.handle(s, p);
            }
        });
    }

    private void read(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("clan")) {
                Clan c = new Clan();
                c.name = f[1];
                c.level = Integer.parseInt(f[2]);
                c.exp = Integer.parseInt(f[3]);
                c.gold = Integer.parseInt(f[4]);
                c.points = Long.parseLong(f[5]);
                c.notice = f[6];
                clans.add(c);
            } else if (f[0].equals("member")) {
                Member m = new Member();
                m.name = f[2];
                m.rank = Integer.parseInt(f[3]);
                m.vocation = Integer.parseInt(f[4]);
                m.level = Integer.parseInt(f[5]);
                m.donated = Integer.parseInt(f[6]);
                m.contribution = Integer.parseInt(f[7]);
                clan(f[1]).members.add(m);
            } else {
                throw new IOException(file + ": unknown record " + f[0]);
            }
        }
    }

    /** The hero of {@code session} entered the world: its mailbox and friends, and its friends learn it is online. */
    static void entered(Session session) throws IOException {
        SocialArea area = AREAS.get(session.server);
        if (area != null) {
            area.enter(session);
        }
    }

    private synchronized void enter(Session session) throws IOException {
        online.put(key(session.hero.name), session);
        session.send(mails(new Packet(MAILS), session.hero));
        session.send(friends(new Packet(FRIENDS), session.hero.name));
        for (String friend : friendsOf(session.hero.name).keySet()) {
            tell(friend, friends(new Packet(FRIENDS), friend));
        }
        Clan clan = clanOf(session.hero.name);
        if (clan != null) {
            clan.member(session.hero.name).hero = session.hero;
        }
    }

    /** 29/3 from the world's player menu: {@code name}, a player on the map, goes on the enemy list (answered by 75). */
    static void addEnemy(Session session, String name) throws IOException {
        SocialArea area = AREAS.get(session.server);
        if (area != null) {
            synchronized (area) {
                if (!area.enemiesOf(session.hero.name).contains(name)) {
                    area.enemiesOf(session.hero.name).add(name);
                }
                session.send(area.friends(new Packet(FRIENDS), session.hero.name));
            }
        }
    }

    /** Opcode 30, ACT_OPEN of the clan window: the clan, or the clan list. False for the other requests of 30. */
    static boolean acts(Session session, int kind, int value) throws IOException {
        SocialArea area = AREAS.get(session.server);
        if (area == null || kind != 0 || value != CLAN_WINDOW) {
            return false;
        }
        area.openClan(session);
        return true;
    }

    /* ---------------------------------------------------------------- helpers */

    private static String key(String name) {
        return name.trim().toLowerCase();
    }

    /** The session of the character in the world, or null. */
    private Session sessionOf(String name) {
        Session s = online.get(key(name));
        if (s != null && !s.isOpen()) {
            online.remove(key(name));
            return null;
        }
        return s;
    }

    private void tell(String name, Packet packet) throws IOException {
        Session s = sessionOf(name);
        if (s != null) {
            s.send(packet);
        }
    }

    private static void message(Session session, String text) throws IOException {
        Packet p = new Packet(Wire.MESSAGE);
        p.writeString(text);
        p.writeInt(0xFFFFF600);
        session.send(p);
    }

    /** The level of {@code exp} points as Player.getLevel counts it (each table entry is the cost of one level). */
    private int level(long exp) {
        int level = 0;
        while (level < expTable.length && exp >= expTable[level]) {
            exp -= expTable[level++];
        }
        return level;
    }

    /** The level of {@code exp} points on the server of {@code session} (WorldArea's stand-in player). */
    static int level(Session session, long exp) {
        return AREAS.get(session.server).level(exp);
    }

    /* ---------------------------------------------------------------- mail */

    private List<Mail> box(String name) {
        List<Mail> box = boxes.get(key(name));
        if (box == null) {
            box = new ArrayList<Mail>();
            boxes.put(key(name), box);
        }
        return box;
    }

    /** The mailbox as SocialReplies.onMails reads it: short n, n x Mail.load payload. */
    private Packet mails(Packet packet, Store.Hero hero) throws IOException {
        List<Mail> box = box(hero.name);
        packet.writeShort(box.size());
        for (Mail m : box) {
            packet.writeShort(m.id);
            packet.writeBoolean(m.opened);
            packet.writeString(m.subject);
            packet.writeString(m.sender);
            packet.writeString(m.text);
            packet.writeInt(m.gold);
            packet.writeInt(0);
            packet.writeInt(0);
            packet.writeInt(0);
            packet.writeLong(0);
            packet.writeInt(m.expires);
            if (m.item == null) {
                packet.writeShort(-1);
            } else {
                ItemsArea.of(server).writeItem(packet, m.item, 0);
            }
        }
        return packet;
    }

    /** Puts a mail from the game with {@code item} in the mailbox of {@code session}'s character. */
    static void deliver(Session session, String subject, ItemsArea.Stack item) throws IOException {
        SocialArea area = AREAS.get(session.server);
        synchronized (area) {
            Mail m = new Mail();
            m.id = area.nextMail++;
            m.subject = subject;
            m.sender = "System";
            m.text = "";
            m.item = item;
            m.expires = (int) (System.currentTimeMillis() / 1000L) + 30 * 24 * 3600;
            area.box(session.hero.name).add(m);
            session.send(area.mails(new Packet(MAILS), session.hero));
        }
    }

    /** 87: String recipient, String subject, String text, int gold, short bag slot (-1: no item). */
    private synchronized void sendMail(Session session, Packet request) throws IOException {
        String to = request.readString().trim();
        String subject = request.readString();
        String text = request.readString();
        int gold = request.readInt();
        int slot = request.readShort();
        Store.Hero hero = session.hero;
        String refusal = null;
        if (!server.store.nameTaken(to)) {
            refusal = String.format(NO_SUCH, to);
        } else if (gold < 0 || hero.gold < gold + FEE) {
            refusal = NO_GOLD;
        }
        ItemsArea.Stack item = null;
        if (refusal == null && slot >= 0) {
            ItemsArea.Stack[] bag = ItemsArea.of(server).bags(session).bags[0];
            item = ItemsArea.take(bag, slot, slot < bag.length && bag[slot] != null ? bag[slot].count : 0);
            if (item == null) {
                refusal = NO_ITEM;
            }
        }
        Packet answer = new Packet((byte) 87);
        if (refusal != null) {
            answer.writeByte(0);
            answer.writeString(refusal);
            session.send(answer);
            return;
        }
        hero.gold -= gold + FEE;
        Mail m = new Mail();
        m.id = nextMail++;
        m.subject = subject;
        m.sender = hero.name;
        m.text = text;
        m.gold = gold;
        m.item = item;
        m.expires = (int) (System.currentTimeMillis() / 1000L) + 30 * 24 * 3600;
        box(to).add(m);
        GameServer.log(hero.name + " mailed " + to + ": " + subject + " (" + gold + " gold" + (item != null ? ", item " + item.id : "") + ")");
        answer.writeByte(1);
        answer.writeString("Mail sent to " + to + ".");
        ItemsArea.of(server).send(session, answer, 0);
        Session recipient = sessionOf(to);
        if (recipient != null) {
            recipient.send(mails(new Packet(MAILS), recipient.hero));
        }
    }

    private Mail mail(Store.Hero hero, int id) {
        for (Mail m : box(hero.name)) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** 96: short mail id: read. */
    private synchronized void readMail(Session session, Packet request) {
        Mail m = mail(session.hero, request.readShort());
        if (m != null) {
            m.opened = true;
        }
    }

    /** 95: short mail id: its gold and item go to the reader. */
    private synchronized void claimMail(Session session, Packet request) throws IOException {
        Mail m = mail(session.hero, request.readShort());
        if (m == null) {
            return;
        }
        if (m.item != null) {
            if (!ItemsArea.of(server).add(ItemsArea.of(server).bags(session).bags[0], m.item)) {
                LoginArea.dialog(session, NO_ROOM);
                return;
            }
            m.item = null;
        }
        session.hero.gold += m.gold;
        m.gold = 0;
        m.opened = true;
        ItemsArea.of(server).send(session, mails(new Packet((byte) 95), session.hero), 0);
    }

    /** 88: short n, n x short mail id: deletes those whose gold and item were claimed. */
    private synchronized void deleteMail(Session session, Packet request) throws IOException {
        List<Mail> box = box(session.hero.name);
        for (int n = request.readShort(); n > 0; n--) {
            Mail m = mail(session.hero, request.readShort());
            if (m != null && m.gold == 0 && m.item == null) {
                box.remove(m);
            }
        }
        session.send(mails(new Packet((byte) 88), session.hero));
    }

    /** -123/-50: deletes every mail whose gold and item were claimed. */
    private synchronized void deleteAllMail(Session session, Packet request) throws IOException {
        List<Mail> box = box(session.hero.name);
        for (int i = box.size() - 1; i >= 0; i--) {
            if (box.get(i).gold == 0 && box.get(i).item == null) {
                box.remove(i);
            }
        }
        session.send(mails(Packet.ofCodeMinus123((byte) -50), session.hero));
    }

    /* ---------------------------------------------------------------- friends and enemies */

    private Map<String, Integer> friendsOf(String name) {
        Map<String, Integer> list = friends.get(key(name));
        if (list == null) {
            list = new LinkedHashMap<String, Integer>();
            friends.put(key(name), list);
        }
        return list;
    }

    private List<String> enemiesOf(String name) {
        List<String> list = enemies.get(key(name));
        if (list == null) {
            list = new ArrayList<String>();
            enemies.put(key(name), list);
        }
        return list;
    }

    /** The friends and enemies as SocialReplies.readFriends reads them. */
    private Packet friends(Packet packet, String name) throws IOException {
        Map<String, Integer> list = friendsOf(name);
        packet.writeShort(list.size());
        for (Map.Entry<String, Integer> e : list.entrySet()) {
            packet.writeString(e.getKey());
            packet.writeByte(e.getValue());
            packet.writeBoolean(sessionOf(e.getKey()) != null);
        }
        List<String> foes = enemiesOf(name);
        packet.writeShort(foes.size());
        for (String foe : foes) {
            packet.writeString(foe);
            packet.writeBoolean(sessionOf(foe) != null);
        }
        return packet;
    }

    private static String find(Map<String, Integer> list, String name) {
        for (String n : list.keySet()) {
            if (n.equalsIgnoreCase(name)) {
                return n;
            }
        }
        return null;
    }

    /** 79: String name: asks {@code name} to be a friend, or accepts its request. */
    private synchronized void addFriend(Session session, Packet request) throws IOException {
        String name = request.readString().trim();
        String me = session.hero.name;
        if (name.equalsIgnoreCase(me) || !server.store.nameTaken(name)) {
            LoginArea.dialog(session, String.format(NO_SUCH, name));
            return;
        }
        Map<String, Integer> mine = friendsOf(me);
        Map<String, Integer> theirs = friendsOf(name);
        String known = find(mine, name);
        if (known != null && mine.get(known) == ASKS) {
            String back = find(theirs, me);
            mine.put(known, FRIEND);
            theirs.put(back != null ? back : me, FRIEND);
            name = known;
        } else if (known == null) {
            mine.put(name, ASKED);
            theirs.put(me, ASKS);
        }
        session.send(friends(new Packet((byte) 79), me));
        tell(name, friends(new Packet(FRIENDS), name));
    }

    /** 76: String name: ends the friendship, or turns its request down. */
    private synchronized void removeFriend(Session session, Packet request) throws IOException {
        String name = request.readString().trim();
        String me = session.hero.name;
        Map<String, Integer> mine = friendsOf(me);
        Map<String, Integer> theirs = friendsOf(name);
        mine.remove(find(mine, name));
        theirs.remove(find(theirs, me));
        session.send(friends(new Packet((byte) 76), me));
        tell(name, friends(new Packet(FRIENDS), name));
    }

    /** -18: String name: off the enemy list. */
    private synchronized void removeEnemy(Session session, Packet request) throws IOException {
        String name = request.readString().trim();
        List<String> foes = enemiesOf(session.hero.name);
        for (int i = foes.size() - 1; i >= 0; i--) {
            if (foes.get(i).equalsIgnoreCase(name)) {
                foes.remove(i);
            }
        }
        session.send(friends(new Packet((byte) -18), session.hero.name));
    }

    /** 28: byte action, String name (GameScreen's by-name requests): ignore, invite to the party, join a party. */
    private synchronized void byName(Session session, Packet request) throws IOException {
        byte action = request.readByte();
        String name = request.readString().trim();
        switch (action) {
            case NAME_IGNORE:
                if (server.store.nameTaken(name) && !enemiesOf(session.hero.name).contains(name)) {
                    enemiesOf(session.hero.name).add(name);
                }
                session.send(friends(new Packet(FRIENDS), session.hero.name));
                return;
            case NAME_TEAM_INVITE:
                invite(session, name);
                return;
            case NAME_TEAM_REQUEST:
                joinParty(session, name);
                return;
            default:
                GameServer.log("28 action " + action + " on " + name + ": not the social area's");
        }
    }

    /* ---------------------------------------------------------------- parties */

    private Party partyOf(Store.Hero hero) {
        for (Party p : parties) {
            for (Store.Hero h : p.members) {
                if (h.name.equalsIgnoreCase(hero.name)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The party as SocialReplies.readParty reads it (no party: no members). */
    private Packet party(Packet packet, Party p) throws IOException {
        packet.writeBoolean(p != null && p.locked);
        packet.writeByte(p == null ? 0 : p.members.size());
        if (p != null) {
            for (Store.Hero h : p.members) {
                packet.writeString(h.name);
                packet.writeByte(h.vocation);
                packet.writeShort(level(h.exp));
                packet.writeShort(h.hp);
                packet.writeShort(h.mp);
            }
        }
        return packet;
    }

    /** Answers the request {@code opcode} of {@code session} with its party; the other members get {@link #PARTY}. */
    private void partyChanged(Session session, int opcode, Party p) throws IOException {
        session.send(party(new Packet((byte) opcode), p));
        if (p != null) {
            for (Store.Hero h : p.members) {
                if (h != session.hero) {
                    tell(h.name, party(new Packet(PARTY), p));
                }
            }
        }
    }

    private synchronized void createParty(Session session) throws IOException {
        Party p = partyOf(session.hero);
        if (p == null) {
            p = new Party();
            p.members.add(session.hero);
            parties.add(p);
        }
        partyChanged(session, 41, p);
    }

    private synchronized void partyInfo(Session session) throws IOException {
        partyChanged(session, 43, partyOf(session.hero));
    }

    private synchronized void lockParty(Session session) throws IOException {
        Party p = partyOf(session.hero);
        if (p != null && p.members.get(0) == session.hero) {
            p.locked = !p.locked;
        }
        partyChanged(session, 42, p);
    }

    private synchronized void leaveParty(Session session) throws IOException {
        Party p = partyOf(session.hero);
        if (p != null) {
            p.members.remove(session.hero);
            if (p.members.isEmpty()) {
                parties.remove(p);
            }
            partyChanged(session, 44, null);
            for (Store.Hero h : p.members) {
                tell(h.name, party(new Packet(PARTY), p));
            }
        } else {
            partyChanged(session, 44, null);
        }
    }

    /** 45: byte n, n x {boolean locked, byte members, String leader, byte class, short level}. */
    private synchronized void listParties(Session session) throws IOException {
        Packet answer = new Packet((byte) 45);
        answer.writeByte(parties.size());
        for (Party p : parties) {
            Store.Hero leader = p.members.get(0);
            answer.writeBoolean(p.locked);
            answer.writeByte(p.members.size());
            answer.writeString(leader.name);
            answer.writeByte(leader.vocation);
            answer.writeShort(level(leader.exp));
        }
        session.send(answer);
    }

    private Store.Hero member(Party p, String name) {
        for (Store.Hero h : p.members) {
            if (h.name.equalsIgnoreCase(name)) {
                return h;
            }
        }
        return null;
    }

    /** 46: String name: the leader hands the lead to a member. */
    private synchronized void moveLead(Session session, Packet request) throws IOException {
        String name = request.readString();
        Party p = partyOf(session.hero);
        Store.Hero h = p == null ? null : member(p, name);
        if (h != null && p.members.get(0) == session.hero) {
            p.members.remove(h);
            p.members.add(0, h);
        } else {
            message(session, NOT_ALLOWED);
        }
        partyChanged(session, 46, p);
    }

    /** 47: String name: the leader sends a member away. */
    private synchronized void kick(Session session, Packet request) throws IOException {
        String name = request.readString();
        Party p = partyOf(session.hero);
        Store.Hero h = p == null ? null : member(p, name);
        if (h != null && h != session.hero && p.members.get(0) == session.hero) {
            p.members.remove(h);
            tell(h.name, party(new Packet(PARTY), null));
        } else {
            message(session, NOT_ALLOWED);
        }
        partyChanged(session, 47, p);
    }

    /** 28/6: invites {@code name}; a player without a party makes one first. */
    private void invite(Session session, String name) throws IOException {
        Session other = sessionOf(name);
        Party p = partyOf(session.hero);
        if (other == null) {
            LoginArea.dialog(session, String.format(NOT_ONLINE, name));
        } else if (partyOf(other.hero) != null) {
            LoginArea.dialog(session, name + " is already in a party.");
        } else if (p != null && p.members.get(0) != session.hero) {
            LoginArea.dialog(session, "Only the leader can invite.");
        } else {
            if (p == null) {
                p = new Party();
                p.members.add(session.hero);
                parties.add(p);
                session.send(party(new Packet(PARTY), p));
            }
            invites.put(key(other.hero.name), p);
            Packet invitation = new Packet(TEAM_INVITE);
            invitation.writeString(session.hero.name);
            other.send(invitation);
            message(session, "You invited " + other.hero.name + " to your party.");
        }
    }

    /** 28/7: joins the party of {@code name}: when invited, or when it is not locked. */
    private void joinParty(Session session, String name) throws IOException {
        Session other = sessionOf(name);
        Party p = other == null ? null : partyOf(other.hero);
        Party invited = invites.remove(key(session.hero.name));
        if (partyOf(session.hero) != null) {
            LoginArea.dialog(session, "You are already in a party.");
        } else if (p == null) {
            LoginArea.dialog(session, name + " has no party.");
        } else if (p.locked && invited != p) {
            LoginArea.dialog(session, "The party is locked.");
        } else if (p.members.size() >= PARTY_SIZE) {
            LoginArea.dialog(session, "The party is full.");
        } else {
            p.members.add(session.hero);
            partyChanged(session, PARTY, p);
        }
    }

    /* ---------------------------------------------------------------- clans */

    private Clan clan(String name) {
        for (Clan c : clans) {
            if (c.name.equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    private Clan clanOf(String hero) {
        for (Clan c : clans) {
            if (c.member(hero) != null) {
                return c;
            }
        }
        return null;
    }

    /**
     * The clan as SocialReplies.onClan reads it: int gold, String clan ("": none), then byte rank and the
     * ClanWindow.load payload.
     */
    private Packet clanPacket(Packet packet, Store.Hero hero) throws IOException {
        Clan c = clanOf(hero.name);
        packet.writeInt(hero.gold);
        packet.writeString(c == null ? "" : c.name);
        if (c == null) {
            return packet;
        }
        packet.writeByte(c.member(hero.name).rank);
        Member leader = null;
        int contribution = 0;
        for (Member m : c.members) {
            leader = m.rank == LEADER ? m : leader;
            contribution += m.contribution;
        }
        packet.writeString(c.name);
        packet.writeString(leader == null ? "" : leader.name);
        packet.writeLong(c.points);
        packet.writeShort(c.level);
        packet.writeInt(c.exp);
        packet.writeInt(c.expNeeded());
        packet.writeInt(contribution);
        packet.writeInt(c.gold);
        packet.writeString(c.notice);
        packet.writeByte(0);                 // tax
        packet.writeShort(c.members.size());
        for (Member m : c.members) {
            packet.writeByte(m.rank);
            packet.writeByte(m.vocation);
            packet.writeByte(0);             // kind
            packet.writeShort(m.hero != null ? level(m.hero.exp) : m.level);
            packet.writeString(m.name);
            packet.writeInt(m.donated);
            packet.writeInt(m.contribution);
            packet.writeBoolean(sessionOf(m.name) != null);
            packet.writeBoolean(m.marked);
        }
        packet.writeShort(c.log.size());
        for (String line : c.log) {
            packet.writeString(line);
        }
        packet.writeShort(0);                // storage items
        packet.writeByte(0);                 // clan skills learnt
        packet.writeLong(0);
        packet.writeShort(0);                // bonus
        return packet;
    }

    /**
     * Answers the clan request {@code sub} of {@code session} (-123/sub) and sends {@link #CLAN} to the other
     * members in the world, and to {@code gone} (a member who left the clan).
     */
    private void clanChanged(Session session, int sub, Clan c, String gone) throws IOException {
        session.send(clanPacket(Packet.ofCodeMinus123((byte) sub), session.hero));
        if (c != null) {
            for (Member m : c.members) {
                Session s = sessionOf(m.name);
                if (s != null && s != session) {
                    s.send(clanPacket(new Packet(CLAN), s.hero));
                }
            }
        }
        Session left = gone == null ? null : sessionOf(gone);
        if (left != null && left != session) {
            left.send(clanPacket(new Packet(CLAN), left.hero));
        }
    }

    private void log(Clan c, String line) {
        c.log.add(0, line);
        if (c.log.size() > 30) {
            c.log.remove(c.log.size() - 1);
        }
    }

    /** The clan window asked for: {@link #CLAN_OPEN}, or without a clan the clan list (RankingPanel). */
    private synchronized void openClan(Session session) throws IOException {
        if (clanOf(session.hero.name) != null) {
            session.send(clanPacket(new Packet(CLAN_OPEN), session.hero));
            return;
        }
        Packet list = new Packet(EventReplies.CLAN_RANKING_WINDOW);
        list.writeShort(clans.size());
        for (Clan c : clans) {
            Member leader = null;
            for (Member m : c.members) {
                leader = m.rank == LEADER ? m : leader;
            }
            list.writeString(leader == null ? "" : leader.name);
            list.writeInt(c.level);
            list.writeInt(c.exp * 100 / c.expNeeded());
            list.writeInt(c.members.size());
            list.writeInt(c.maxMembers());
            list.writeString(c.name);
        }
        session.send(list);
    }

    /** -123/-92: String clan: joins it (the first member of an empty clan leads it). */
    private synchronized void joinClan(Session session, Packet request) throws IOException {
        Clan c = clan(request.readString().trim());
        if (clanOf(session.hero.name) != null) {
            LoginArea.dialog(session, "You are already in a clan.");
        } else if (c == null) {
            LoginArea.dialog(session, "There is no such clan.");
        } else if (c.members.size() >= c.maxMembers()) {
            LoginArea.dialog(session, "The clan is full.");
        } else {
            Member m = new Member();
            m.name = session.hero.name;
            m.hero = session.hero;
            m.vocation = session.hero.vocation;
            m.rank = c.members.isEmpty() ? LEADER : MEMBER;
            c.members.add(m);
            log(c, m.name + " joined the clan.");
            clanChanged(session, -92, c, null);
        }
    }

    /** The clan and the member of {@code session} when its rank is at least {@code rank}; else a refusal and null. */
    private Clan allowed(Session session, int rank) throws IOException {
        Clan c = clanOf(session.hero.name);
        if (c == null || c.member(session.hero.name).rank < rank) {
            LoginArea.dialog(session, NOT_ALLOWED);
            return null;
        }
        return c;
    }

    /** -123/-93: String notice (leader and deputy). */
    private synchronized void setNotice(Session session, Packet request) throws IOException {
        String notice = request.readString().trim();
        Clan c = allowed(session, DEPUTY);
        if (c != null) {
            c.notice = notice;
            log(c, session.hero.name + " changed the notice.");
            clanChanged(session, -93, c, null);
        }
    }

    private static int amount(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** -123/-94: String amount of clan gold the leader spends on the clan's experience. */
    private synchronized void raiseClan(Session session, Packet request) throws IOException {
        int amount = amount(request.readString());
        Clan c = allowed(session, LEADER);
        if (c == null) {
            return;
        }
        if (amount <= 0 || amount > c.gold) {
            LoginArea.dialog(session, amount <= 0 ? BAD_AMOUNT : NO_GOLD);
            return;
        }
        c.gold -= amount;
        c.exp += amount;
        while (c.exp >= c.expNeeded()) {
            c.exp -= c.expNeeded();
            c.level++;
        }
        log(c, session.hero.name + " spent " + amount + " clan gold on the clan.");
        clanChanged(session, -94, c, null);
    }

    /** -123/-95: int amount of the member's gold given to the clan. */
    private synchronized void donate(Session session, Packet request) throws IOException {
        int amount = request.readInt();
        Clan c = allowed(session, MEMBER);
        if (c == null) {
            return;
        }
        if (amount <= 0 || amount > session.hero.gold) {
            LoginArea.dialog(session, amount <= 0 ? BAD_AMOUNT : NO_GOLD);
            return;
        }
        Member m = c.member(session.hero.name);
        session.hero.gold -= amount;
        c.gold += amount;
        m.donated += amount;
        m.contribution += amount;
        log(c, m.name + " donated " + amount + " gold.");
        clanChanged(session, -95, c, null);
    }

    /** -123/-96: leaves the clan (a leader only when alone). */
    private synchronized void leaveClan(Session session) throws IOException {
        Clan c = clanOf(session.hero.name);
        if (c == null) {
            clanChanged(session, -96, null, null);
            return;
        }
        Member m = c.member(session.hero.name);
        if (m.rank == LEADER && c.members.size() > 1) {
            LoginArea.dialog(session, "Make another member the leader first.");
            return;
        }
        c.members.remove(m);
        log(c, m.name + " left the clan.");
        clanChanged(session, -96, c, null);
    }

    /** -123/-97: String name: sends a member of a lower rank away (leader and deputy). */
    private synchronized void expel(Session session, String name) throws IOException {
        Clan c = allowed(session, DEPUTY);
        Member target = c == null ? null : c.member(name);
        if (c == null) {
            return;
        }
        if (target == null || target.rank >= c.member(session.hero.name).rank) {
            LoginArea.dialog(session, NOT_ALLOWED);
            return;
        }
        c.members.remove(target);
        log(c, target.name + " was expelled by " + session.hero.name + ".");
        clanChanged(session, -97, c, target.name);
    }

    /** -123/-98: String name, int amount: the leader grants clan gold to a member, less a 1% fee. */
    private synchronized void grant(Session session, Packet request) throws IOException {
        String name = request.readString();
        int amount = request.readInt();
        Clan c = allowed(session, LEADER);
        Member target = c == null ? null : c.member(name);
        if (c == null) {
            return;
        }
        if (target == null || amount <= 0 || amount > c.gold) {
            LoginArea.dialog(session, target == null ? String.format(NO_SUCH, name) : amount <= 0 ? BAD_AMOUNT : NO_GOLD);
            return;
        }
        c.gold -= amount;
        if (target.hero != null) {
            target.hero.gold += amount - amount / 100;
        }
        log(c, session.hero.name + " granted " + amount + " clan gold to " + target.name + ".");
        clanChanged(session, -98, c, null);
    }

    /**
     * -123/-99: String name, byte rank: the leader makes a member a deputy (4), an elder (3), a plain member
     * (0) or the leader (5: the old leader becomes a plain member); a deputy makes elders and members of the
     * ranks below.
     */
    private synchronized void setRank(Session session, Packet request) throws IOException {
        String name = request.readString();
        int rank = request.readByte();
        Clan c = allowed(session, DEPUTY);
        if (c == null) {
            return;
        }
        Member me = c.member(session.hero.name);
        Member target = c.member(name);
        boolean ok = target != null && target != me && target.rank < me.rank
                && (rank == MEMBER || rank == ELDER || me.rank == LEADER && (rank == DEPUTY || rank == LEADER));
        if (!ok) {
            LoginArea.dialog(session, NOT_ALLOWED);
            return;
        }
        target.rank = rank;
        if (rank == LEADER) {
            me.rank = MEMBER;
        }
        log(c, target.name + " is now " + new String[] {"a member", "", "", "an elder", "a deputy", "the leader"}[rank] + ".");
        clanChanged(session, -99, c, null);
    }

    /** -123/-91: String name: marks or unmarks a member of a lower rank. */
    private synchronized void mark(Session session, Packet request) throws IOException {
        String name = request.readString();
        Clan c = allowed(session, ELDER);
        Member target = c == null ? null : c.member(name);
        if (c == null) {
            return;
        }
        if (target == null || target.rank >= c.member(session.hero.name).rank) {
            LoginArea.dialog(session, NOT_ALLOWED);
            return;
        }
        target.marked = !target.marked;
        clanChanged(session, -91, c, null);
    }

    /** -123/-68: byte skill id: the stand-in's clans have no skills to learn. */
    private synchronized void learnSkill(Session session, Packet request) throws IOException {
        GameServer.log("clan skill " + request.readByte() + " asked: the stand-in has none");
        LoginArea.dialog(session, "This clan skill cannot be learnt.");
    }
}
