// Stand-in for the game's server, which is not part of this project: the world (map content, combat,
// menus and prompts of non-player characters, story dialogues, chat, voice).
package server;

import game.ui.Packet;
import game.ui.Wire;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The world of the start map, from {@code data/world.txt} (README, "Wire opcodes"). Each session gets its own
 * copy of the monsters when it enters the world (LoginArea calls {@link #entered}). It answers:
 * <ul>
 * <li>movement 1, 2 (short x, short y), 3, 4 (byte dx), 6, 8 (byte dy): the hero's place is kept;</li>
 * <li>61 skill on a monster (short skill, short monster id): {@link Wire#MOB_HIT}, and while the monster
 * lives its strike back, {@link Wire#PLAYER_HIT}; 20 skill on the stand-in player (short skill, int id): its
 * {@link Wire#PLAYER_HIT};</li>
 * <li>30/5 talk to a non-player character (byte 5, short type, byte 0): its {@link Wire#MENU};</li>
 * <li>-25 menu pick (short type, byte index): the action the data names (prompt, notice, confirm, story,
 * voice);</li>
 * <li>-123/code + String: the answer to a text prompt (an empty one is refused with a {@link Wire#DIALOG});
 * -125/-128 and -125/-127 + String: yes and no; -89 a notice was read; -123/-51 the story was played to
 * its end; 10 and 11 a quest offer ({@code offer} records) accepted and declined;</li>
 * <li>27 chat (byte channel, String to, String text): relayed to the other sessions in the world, and the
 * stand-in player answers it;</li>
 * <li>29 about another player (byte action, short id: 0 details, 1 friend, 2 party invite): a
 * {@link Wire#DIALOG} that says what was done;</li>
 * <li>48 and 49 (death panel: back to town, revive here): {@link Wire#REVIVE}; 48 then puts the hero at the
 * start map's start point ({@link Wire#MAP} and what stands on it again);</li>
 * <li>the elder's list, question and choice ({@link Wire#LIST}, {@link Wire#INPUT}, {@link Wire#CHOICE}) and
 * their answers (-25 with the list id, -125/-128 + the text, an empty name refused, -123/-26); 13 monster
 * info ({@code stats} records); the player menu's 19, -123/-104, -123/-105 and 29 actions 3 (an enemy), 4, 5;
 * 26 a voice clip, relayed to everyone in the world.</li>
 * </ul>
 */
final class WorldArea implements Area {

    static final String EMPTY_ANSWER = "An answer cannot be empty.";
    static final String EMPTY_NAME = "Write your name to sign the register.";

    private static final Map<GameServer, WorldArea> AREAS = Collections.synchronizedMap(new WeakHashMap<GameServer, WorldArea>());

    /** What the data file says, one {@code String[]} of fields a record. */
    private final List<String[]> records = new ArrayList<String[]>();
    /** The sessions in the world and their copies of the monsters. */
    private final Map<Session, List<int[]>> inWorld = Collections.synchronizedMap(new WeakHashMap<Session, List<int[]>>());
    /** The stand-in player's HP in each session's world. */
    private final Map<Session, int[]> playerHp = Collections.synchronizedMap(new WeakHashMap<Session, int[]>());
    /** The action of the menu option each session picked last: the window its yes (-125/-128), 10 or 11 answers. */
    private final Map<Session, String> opened = Collections.synchronizedMap(new WeakHashMap<Session, String>());
    /** Requests of the world that have no answer of their own, as "opcode[/sub] text", for the log and the tests. */
    final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    private void hear(String request) {
        heard.add(request);
        GameServer.log("heard " + request);
    }

    /** HP of the stand-in player when it enters a session's world. */
    private static final int PLAYER_HP = 100;

    /** Monster fields: id, type, x, y, level, hp, max hp, damage of its strike back. */
    private static final int ID = 0, TYPE = 1, X = 2, Y = 3, LEVEL = 4, HP = 5, MAX_HP = 6, STRIKE = 7;

    @Override
    public void register(GameServer server, Dispatch dispatch) {
        try {
            for (String line : Files.readAllLines(new File(server.dataDir, "world.txt").toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    records.add(line.split("\\|", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AREAS.put(server, this);
        dispatch.on(1, (s, p) -> move(s, p.readShort(), p.readShort(), false));
        dispatch.on(2, (s, p) -> move(s, p.readShort(), p.readShort(), false));
        dispatch.on(3, (s, p) -> move(s, p.readByte(), 0, true));
        dispatch.on(4, (s, p) -> move(s, p.readByte(), 0, true));
        dispatch.on(6, (s, p) -> move(s, 0, p.readByte(), true));
        dispatch.on(8, (s, p) -> move(s, 0, p.readByte(), true));
        dispatch.on(61, this::skill);
        dispatch.on(20, this::skillOnPlayer);
        dispatch.on(11, (s, p) -> answersOffer(s, false));
        dispatch.on(30, this::action);
        dispatch.on(-25, this::pick);
        dispatch.on(27, this::chat);
        dispatch.on(29, this::aboutPlayer);
        dispatch.on(48, (s, p) -> {
            revive(s);
            LoginArea.toTown(s);
            enter(s);
        });
        dispatch.on(Wire.MONSTER_INFO, this::monsterInfo);
        dispatch.on(Wire.VOICE_CLIP, this::voiceClip);
        dispatch.on(19, (s, p) -> LoginArea.dialog(s, playerName(p.readShort()) + " wears no equipment."));
        dispatch.on(-123, -104, (s, p) -> LoginArea.dialog(s, playerName(p.readShort()) + " is now your apprentice."));
        dispatch.on(-123, -105, (s, p) -> LoginArea.dialog(s, playerName(p.readShort()) + " is now your master."));
        dispatch.on(-123, -26, (s, p) -> LoginArea.dialog(s, "Oath " + p.readByte() + ": you " + (p.readBoolean() ? "declined." : "accepted.")));
        dispatch.on(49, (s, p) -> revive(s));
        dispatch.on(-123, Integer.parseInt(first("prompt")[1]), this::answer);
        dispatch.on(-125, -128, (s, p) -> yesNo(s, p, true));
        dispatch.on(-125, -127, (s, p) -> yesNo(s, p, false));
        dispatch.on(-89, (s, p) -> hear("-89 notice read"));
        dispatch.on(-123, -51, (s, p) -> hear("-123/-51 story played to its end"));
        dispatch.on(7, (s, p) -> hear("7 cast cancelled"));
    }

    /** The world area of {@code server}. */
    static WorldArea of(GameServer server) {
        return AREAS.get(server);
    }

    /** The hero of {@code session} entered the world: send what stands on the map. */
    static void entered(Session session) throws IOException {
        WorldArea area = AREAS.get(session.server);
        if (area != null) {
            area.enter(session);
        }
    }

    private void enter(Session session) throws IOException {
        List<int[]> mobs = new ArrayList<int[]>();
        for (String[] f : all("monster")) {
            mobs.add(new int[] {num(f[1]), num(f[2]), num(f[3]), num(f[4]), num(f[5]), num(f[6]), num(f[6]), num(f[7])});
        }
        inWorld.put(session, mobs);
        List<String[]> npcs = all("npc");
        Packet packet = new Packet(Wire.NPCS);
        packet.writeByte(npcs.size());
        for (String[] f : npcs) {
            packet.writeByte(0);
            packet.writeShort(num(f[1]));
            packet.writeShort(num(f[2]));
            packet.writeShort(num(f[3]));
        }
        session.send(packet);
        packet = new Packet(Wire.MOBS);
        packet.writeByte(mobs.size());
        for (int[] m : mobs) {
            writeMob(packet, m);
        }
        session.send(packet);
        String[] p = first("player");
        playerHp.put(session, new int[] {PLAYER_HP});
        packet = new Packet(Wire.PLAYERS);
        packet.writeByte(1);
        packet.writeInt(num(p[1]));
        writePlayer(packet, p[2], (byte) num(p[3]), num(p[4]), num(p[5]), num(p[7]));
        session.send(packet);
    }

    /** The {@code Mob.readFrom} payload. */
    private static void writeMob(Packet packet, int[] m) throws IOException {
        packet.writeShort(m[ID]);
        packet.writeBoolean(m[HP] > 0);
        packet.writeString("");
        packet.writeShort(m[TYPE]);
        packet.writeShort(m[X]);
        packet.writeShort(m[Y]);
        packet.writeShort(m[LEVEL]);
        packet.writeByte(1);             // facing
        packet.writeByte(2);             // state: standing
        packet.writeInt(m[HP]);
        packet.writeInt(m[MAX_HP]);
        packet.writeInt(m[LEVEL] * 10);  // exp
        packet.writeByte(0);             // kind: normal
        packet.writeByte(0);             // buffs
    }

    /** The {@code Player.load} payload of a player standing at (x, y). */
    private static void writePlayer(Packet packet, String name, byte vocation, int x, int y, int exp) throws IOException {
        packet.writeByte(0);             // state: standing
        packet.writeString(name);
        packet.writeByte(0);             // race
        packet.writeByte(vocation);
        packet.writeByte(1);             // sex
        packet.writeByte(0);             // team
        packet.writeByte(0);             // face
        packet.writeShort(400);          // speed
        packet.writeInt(PLAYER_HP);
        packet.writeInt(PLAYER_HP);
        packet.writeInt(50);
        packet.writeInt(50);
        packet.writeLong(exp);
        packet.writeShort(x);
        packet.writeShort(y);
        packet.writeByte(0);             // shout
        packet.writeByte(0);             // equipment
        packet.writeByte(0);             // buffs
        packet.writeByte(0);             // titles
        packet.writeByte(-1);            // title in use: none
        packet.writeByte(0);             // pvp rank
        packet.writeByte(0);             // outfit
    }

    private void move(Session session, int x, int y, boolean relative) {
        Store.Hero hero = session.hero;
        if (hero != null) {
            hero.x = (short) (relative ? hero.x + x : x);
            hero.y = (short) (relative ? hero.y + y : y);
        }
    }

    private void skill(Session session, Packet request) throws IOException {
        short skill = request.readShort();
        List<int[]> mobs = inWorld.get(session);
        Store.Hero hero = session.hero;
        if (mobs == null || hero == null || hero.hp <= 0) {
            return;
        }
        short id;
        try {
            id = request.readShort();
        } catch (Exception noTarget) {
            hear("61 skill " + skill + " without a target");
            return;
        }
        for (int[] m : mobs) {
            if (m[ID] != id || m[HP] <= 0) {
                continue;
            }
            int damage = num(first("strike")[1]);
            m[HP] = Math.max(0, m[HP] - damage);
            GameServer.log(hero.name + " uses skill " + skill + " on monster " + id + ": " + m[HP] + " hp left");
            Packet hit = new Packet(Wire.MOB_HIT);
            hit.writeShort(id);
            hit.writeInt(m[HP]);
            hit.writeInt(damage);
            session.send(hit);
            if (m[HP] > 0 && m[STRIKE] > 0) {
                hero.hp = Math.max(0, hero.hp - m[STRIKE]);
                Packet back = new Packet(Wire.PLAYER_HIT);
                back.writeInt(hero.id);
                back.writeInt(hero.hp);
                back.writeInt(m[STRIKE]);
                back.writeShort(id);
                session.send(back);
            }
        }
    }

    /** 20: short skill, int player id; the stand-in player's HP falls as a monster's does (61), {@link Wire#PLAYER_HIT}. */
    private void skillOnPlayer(Session session, Packet request) throws IOException {
        short skill = request.readShort();
        int id = request.readInt();
        int[] hp = playerHp.get(session);
        Store.Hero hero = session.hero;
        if (hp == null || hero == null || hero.hp <= 0 || id != num(first("player")[1]) || hp[0] <= 0) {
            return;
        }
        int damage = num(first("strike")[1]);
        hp[0] = Math.max(0, hp[0] - damage);
        GameServer.log(hero.name + " uses skill " + skill + " on player " + id + ": " + hp[0] + " hp left");
        Packet hit = new Packet(Wire.PLAYER_HIT);
        hit.writeInt(id);
        hit.writeInt(hp[0]);
        hit.writeInt(damage);
        hit.writeShort(-1);
        session.send(hit);
    }

    /** 30: byte kind, short value, byte sub; kind 5 talks to the non-player character of type {@code value}. */
    private void action(Session session, Packet request) throws IOException {
        byte kind = request.readByte();
        short value = request.readShort();
        if (kind != 5 && (SocialArea.acts(session, kind, value) || ItemsArea.acts(session, kind, value, request))) {
            return;
        }
        if (kind != 5) {
            hear("30 action " + kind + " " + value);
            return;
        }
        for (String[] f : all("menu")) {
            if (num(f[1]) == value) {
                String[] options = f[3].split(";");
                Packet menu = new Packet(Wire.MENU);
                menu.writeShort(value);
                menu.writeString(f[2]);
                menu.writeByte(options.length);
                for (String option : options) {
                    menu.writeString(option.substring(0, option.indexOf('=')));
                }
                session.send(menu);
            }
        }
    }

    /** -25: short NPC type, byte index: runs the action the data gives that option. */
    private void pick(Session session, Packet request) throws IOException {
        short npc = request.readShort();
        byte index = request.readByte();
        String[] list = first("list");
        if (npc == num(list[1])) {
            String[] rows = list[2].split(";");
            LoginArea.dialog(session, index >= 0 && index < rows.length ? "You take the " + rows[index] + "." : "No such road.");
            return;
        }
        for (String[] f : all("menu")) {
            String[] options = f[3].split(";");
            if (num(f[1]) != npc || index < 0 || index >= options.length) {
                continue;
            }
            String action = options[index].substring(options[index].indexOf('=') + 1);
            GameServer.log("menu of " + npc + ": " + action);
            opened.put(session, action);
            if (EventsArea.runs(session, action) || ItemsArea.runs(session, action)) {
                continue;
            }
            if (action.equals("story") || action.startsWith("offer:")) {
                String[] s = action.equals("story") ? first("story") : offer(action);
                int from = action.equals("story") ? 2 : 3;
                Packet story = new Packet(Wire.STORY);
                story.writeByte(num(s[1]));
                story.writeByte(s.length - from);
                for (int i = from; i < s.length; i++) {
                    story.writeByte((i - from) % 2);
                    story.writeString(s[i]);
                }
                session.send(story);
            } else if (action.equals("list") || action.equals("input") || action.equals("choice")) {
                String[] d = first(action);
                String[] rows = action.equals("list") ? d[2].split(";") : java.util.Arrays.copyOfRange(d, 1, d.length);
                Packet window = new Packet(action.equals("list") ? Wire.LIST : action.equals("input") ? Wire.INPUT : Wire.CHOICE);
                if (action.equals("choice")) {
                    window.writeByte(num(d[1]));
                } else {
                    if (action.equals("list")) {
                        window.writeShort(num(d[1]));
                    }
                    window.writeByte(rows.length);
                    for (String row : rows) {
                        window.writeString(row);
                    }
                }
                session.send(window);
            } else if (action.equals("voice")) {
                Packet voice = new Packet(Wire.VOICE);
                voice.writeString(first("voice")[1]);
                session.send(voice);
            } else {
                String[] p = first(action);
                Packet prompt = new Packet(Wire.PROMPT);
                prompt.writeByte(action.equals("prompt") ? 0 : action.equals("notice") ? 1 : 2);
                prompt.writeByte(num(p[1]));
                prompt.writeString(p[2]);
                prompt.writeString(p[3]);
                session.send(prompt);
            }
        }
    }

    /** -123/code + String: the answer to the text prompt. */
    private void answer(Session session, Packet request) throws IOException {
        String text = request.readString().trim();
        hear("-123 answer \"" + text + "\"");
        LoginArea.dialog(session, text.length() == 0 ? EMPTY_ANSWER : "Your answer: " + text);
    }

    private void yesNo(Session session, Packet request, boolean yes) throws IOException {
        String text = request.readString().trim();
        hear("-125 " + (yes ? "yes" : "no"));
        // the register (INPUT, the last pick) is answered with its field's text under yes; an empty name is refused
        boolean register = yes && "input".equals(opened.get(session));
        LoginArea.dialog(session, !yes ? "You declined." : !register ? "You agreed." : text.length() == 0 ? EMPTY_NAME : "You signed as " + text + ".");
    }

    /** The {@code offer} record of a menu action {@code offer:<mode>}. */
    private String[] offer(String action) {
        for (String[] f : all("offer")) {
            if (f[1].equals(action.substring(6))) {
                return f;
            }
        }
        throw new IllegalStateException("world.txt has no offer of mode " + action.substring(6));
    }

    /**
     * 10 (Accept, which ItemsArea passes on before its hand-in) and 11 (Decline) of TypewriterDialog: answers the
     * quest offer the session's last menu pick opened; false when it opened none.
     */
    static boolean answersOffer(Session session, boolean accepted) throws IOException {
        WorldArea area = AREAS.get(session.server);
        String action = area == null ? null : area.opened.get(session);
        if (action == null || !action.startsWith("offer:")) {
            return false;
        }
        area.opened.remove(session);
        String quest = area.offer(action)[2];
        area.hear((accepted ? "10 accepted " : "11 declined ") + quest);
        LoginArea.dialog(session, accepted ? "You accepted the quest: " + quest + "." : "You declined the quest: " + quest + ".");
        return true;
    }

    /** 13: String monster name; answer: byte n, n x int, the monster's {@code stats} record. */
    private void monsterInfo(Session session, Packet request) throws IOException {
        String name = request.readString();
        for (String[] f : all("stats")) {
            if (f[1].equals(name)) {
                Packet answer = new Packet(Wire.MONSTER_INFO);
                answer.writeByte(f.length - 2);
                for (int i = 2; i < f.length; i++) {
                    answer.writeInt(num(f[i]));
                }
                session.send(answer);
            }
        }
    }

    /** 26: byte channel, byte[] clip; everyone in the world gets it (the sender too, as the answer). */
    private void voiceClip(Session session, Packet request) throws IOException {
        byte channel = request.readByte();
        byte[] clip = request.readBytes();
        Store.Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        hear("26 voice clip of " + clip.length + " bytes");
        for (Object o : inWorld.keySet().toArray()) {
            Session other = (Session) o;
            Packet relay = new Packet(Wire.VOICE_CLIP);
            relay.writeByte(channel);
            relay.writeInt(hero.id);
            relay.writeString(hero.name);
            relay.writeBytes(clip);
            try {
                other.send(relay);
            } catch (IOException gone) {
                inWorld.remove(other);
            }
        }
    }

    private String playerName(int id) {
        String[] p = first("player");
        return num(p[1]) == id ? p[2] : "#" + id;
    }

    /** 27: byte channel, String to, String text; other sessions get the line, the stand-in player answers. */
    private void chat(Session session, Packet request) throws IOException {
        byte channel = request.readByte();
        String to = request.readString();
        String text = request.readString();
        Store.Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        GameServer.log(hero.name + " says on channel " + channel + ": " + text);
        Object[] others = inWorld.keySet().toArray();
        for (Object o : others) {
            Session other = (Session) o;
            if (other != session && other.hero != null && (to.length() == 0 || to.equals(other.hero.name))) {
                try {
                    other.send(chatLine(channel, hero.id, hero.name, to, text));
                } catch (IOException gone) {
                    inWorld.remove(other);
                }
            }
        }
        String[] p = first("player");
        if (to.length() == 0 || to.equals(p[2])) {
            session.send(chatLine(channel, num(p[1]), p[2], to.length() == 0 ? "" : hero.name, p[6] + " " + text));
        }
    }

    /** 29: byte action, short player id. */
    private void aboutPlayer(Session session, Packet request) throws IOException {
        byte action = request.readByte();
        short id = request.readShort();
        String[] p = first("player");
        String name = num(p[1]) == id ? p[2] : "#" + id;
        hear("29 action " + action + " on " + name);
        if (action == 3) {
            SocialArea.addEnemy(session, name);
            return;
        }
        String[] done = {name + ": level " + SocialArea.level(session, num(p[7])) + ", class " + p[3] + ".",
                "A friend request was sent to " + name + ".", name + " was invited to your party.", "",
                "You follow " + name + ".", name + " takes up your challenge."};
        LoginArea.dialog(session, action >= 0 && action < done.length ? done[action] : name + ": done.");
    }

    private static Packet chatLine(int channel, int id, String sender, String to, String text) throws IOException {
        Packet line = new Packet(Wire.CHAT);
        line.writeByte(channel);
        line.writeInt(id);
        line.writeString(sender);
        line.writeString(to);
        line.writeString(text);
        return line;
    }

    private void revive(Session session) throws IOException {
        Store.Hero hero = session.hero;
        if (hero == null) {
            return;
        }
        hero.hp = hero.maxHp;
        hero.mp = hero.maxMp;
        Packet packet = new Packet(Wire.REVIVE);
        packet.writeInt(hero.hp);
        packet.writeInt(hero.mp);
        session.send(packet);
    }

    private List<String[]> all(String kind) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] f : records) {
            if (f[0].equals(kind)) {
                found.add(f);
            }
        }
        return found;
    }

    private String[] first(String kind) {
        List<String[]> found = all(kind);
        if (found.isEmpty()) {
            throw new IllegalStateException("world.txt has no " + kind + " record");
        }
        return found.get(0);
    }

    private static int num(String field) {
        return Integer.parseInt(field.trim());
    }
}
