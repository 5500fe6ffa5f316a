// Stand-in for the game's server, which is not part of this project: login and lobby.
package server;

import game.ui.Packet;
import game.ui.Wire;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Login, character creation and selection (README, "Wire opcodes"):
 * <ul>
 * <li>-123/-124 login: a wrong account or password gets a {@link Wire#DIALOG} refusal; a right one gets
 * {@link Wire#GAME_DATA} ({@code data/gamedata.txt} and the asset archives) and the lobby list, then
 * {@link Wire#ASK_PLAYER_INFO} while the account has no player's name.</li>
 * <li>-123/-106 player info: String name, String age; answer: boolean accepted, String text.</li>
 * <li>-124/-128 create: the new lobby list, or a refusal (name taken or malformed, lobby full).</li>
 * <li>-122/-127 select: the character (Player.loadFull payload), then {@link Wire#MAP}, the start map
 * of {@code data/maps.txt}.</li>
 * </ul>
 */
final class LoginArea implements Area {

    static final String WRONG_LOGIN = "Wrong account name or password.";
    static final String NOT_LOGGED_IN = "Please log in first.";
    static final String BAD_NAME = "A name has 2 to 12 letters or digits.";
    static final String NAME_TAKEN = "This name is already taken.";
    static final String LOBBY_FULL = "All character slots are full.";
    static final String BAD_INFO = "Please enter a name of up to 12 letters and an age in digits.";

    private GameServer server;
    /** The start map: {@code map|id|kind|title|width|height|x|y}, then its {@code wall|x y;x y;...} lines. */
    private String[] startMap;
    private final java.util.Vector walls = new java.util.Vector();

    private static final java.util.Map<GameServer, LoginArea> AREAS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<GameServer, LoginArea>());

    @Override
    public void register(GameServer server, Dispatch dispatch) {
        this.server = server;
        AREAS.put(server, this);
        try {
            readStartMap(new File(server.dataDir, "maps.txt"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        dispatch.on(Wire.LOGIN_GROUP, Wire.LOGIN, this::login);
        dispatch.on(Wire.LOGIN_GROUP, Wire.PLAYER_INFO, this::playerInfo);
        dispatch.on(Wire.CREATE_GROUP, Wire.CREATE, this::create);
        dispatch.on(Wire.SELECT_GROUP, Wire.SELECT, this::select);
    }

    private void readStartMap(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("map|") && startMap == null) {
                startMap = line.split("\\|");
            } else if (line.startsWith("wall|") && startMap != null && walls.size() < 100) {
                walls.add(line.substring(5).split(";"));
            }
        }
        if (startMap == null) {
            throw new IOException(file + ": no map line");
        }
    }

    private void login(Session session, Packet request) throws IOException {
        String user = request.readString();
        String password = request.readString();
        String serverName = request.readString();
        Store.Account account = server.store.login(user, password);
        GameServer.log("login " + user + " on \"" + serverName + "\": " + (account != null ? "accepted" : "refused"));
        if (account == null) {
            dialog(session, WRONG_LOGIN);
            return;
        }
        session.account = account;
        session.send(gameData());
        session.send(lobby(Packet.ofCodeMinus123(Wire.LOGIN), account));
        if (account.playerName == null) {
            session.send(new Packet(Wire.ASK_PLAYER_INFO));
        }
    }

    private void playerInfo(Session session, Packet request) throws IOException {
        String name = request.readString().trim();
        String age = request.readString().trim();
        Store.Account account = session.account;
        if (account == null) {
            dialog(session, NOT_LOGGED_IN);
            return;
        }
        boolean accepted = name.matches("[\\p{L} ]{1,12}") && age.matches("[0-9]{0,3}");
        if (accepted) {
            account.playerName = name;
            GameServer.log(account.user + " is " + name + (age.length() > 0 ? ", " + age : ""));
        }
        Packet packet = Packet.ofCodeMinus123(Wire.PLAYER_INFO);
        packet.writeBoolean(accepted);
        packet.writeString(accepted ? "Thank you, " + name + "." : BAD_INFO);
        session.send(packet);
    }

    private void create(Session session, Packet request) throws IOException {
        byte vocation = request.readByte();
        String name = request.readString().trim();
        Store.Account account = session.account;
        if (account == null) {
            dialog(session, NOT_LOGGED_IN);
        } else if (!name.matches("[\\p{L}0-9]{2,12}")) {
            dialog(session, BAD_NAME);
        } else if (account.heroes.size() >= Store.SLOTS) {
            dialog(session, LOBBY_FULL);
        } else if (server.store.nameTaken(name)) {
            dialog(session, NAME_TAKEN);
        } else {
            server.store.create(account, name, vocation);
            GameServer.log("created " + name + " (class " + vocation + ") for " + account.user);
            session.send(lobby(Packet.ofCodeMinus124(Wire.CREATE), account));
        }
    }

    private void select(Session session, Packet request) throws IOException {
        int index = request.readByte();
        Store.Account account = session.account;
        if (account == null || index < 0 || index >= account.heroes.size()) {
            dialog(session, NOT_LOGGED_IN);
            return;
        }
        Store.Hero hero = account.heroes.get(index);
        if (hero.mapId < 0) {
            hero.mapId = Short.parseShort(startMap[1]);
            hero.x = Short.parseShort(startMap[6]);
            hero.y = Short.parseShort(startMap[7]);
        }
        session.hero = hero;
        GameServer.log(account.user + " enters the world with " + hero.name);
        session.send(full(account, hero));
        session.send(map(hero));
        WorldArea.entered(session);
        SocialArea.entered(session);
    }

    /** 48 (death panel: back to town): the hero stands at the start point of the start map again, which is sent anew. */
    static void toTown(Session session) throws IOException {
        LoginArea area = AREAS.get(session.server);
        Store.Hero hero = session.hero;
        if (area != null && hero != null) {
            hero.x = Short.parseShort(area.startMap[6]);
            hero.y = Short.parseShort(area.startMap[7]);
            session.send(area.map(hero));
        }
    }

    static void dialog(Session session, String text) throws IOException {
        Packet packet = new Packet(Wire.DIALOG);
        packet.writeString(text);
        session.send(packet);
    }

    /** {@link Wire#GAME_DATA}: the table text, the asset base url and prefix, the archives. */
    private Packet gameData() throws IOException {
        Packet packet = new Packet(Wire.GAME_DATA);
        packet.writeBytes(Files.readAllBytes(new File(server.dataDir, "gamedata.txt").toPath()));
        packet.writeString(server.httpUrl());
        packet.writeString("img");
        File[] archives = server.archives();
        packet.writeShort(archives.length);
        for (File archive : archives) {
            packet.writeString(archive.getName());
            packet.writeByte(0);
            packet.writeInt(HttpFiles.pack(archive).length);
        }
        return packet;
    }

    /** The lobby list (LobbyScreen.loadSlots): byte n, n x {int id, Player.load payload}. */
    private static Packet lobby(Packet packet, Store.Account account) throws IOException {
        packet.writeByte(account.heroes.size());
        for (Store.Hero hero : account.heroes) {
            packet.writeInt(hero.id);
            packet.writeByte(0);                 // state: standing
            packet.writeString(hero.name);
            packet.writeByte(0);                 // race
            packet.writeByte(hero.vocation);
            packet.writeByte(hero.sex);
            packet.writeByte(0);                 // team
            packet.writeByte(0);                 // face
            packet.writeShort(100);              // tier
            packet.writeInt(hero.hp);
            packet.writeInt(hero.maxHp);
            packet.writeInt(hero.mp);
            packet.writeInt(hero.maxMp);
            packet.writeLong(hero.exp);
            packet.writeShort(0);                // x
            packet.writeShort(0);                // y
            packet.writeByte(0);                 // shout
            packet.writeByte(0);                 // equipment
            packet.writeByte(0);                 // buffs
            packet.writeByte(0);                 // titles
            packet.writeByte(-1);                // title in use: none
            packet.writeByte(0);                 // pvp rank
            packet.writeByte(0);                 // outfit
        }
        return packet;
    }

    /** The answer to a pick: Player.loadFull's payload. */
    private static Packet full(Store.Account account, Store.Hero hero) throws IOException {
        Packet packet = Packet.ofCodeMinus122(Wire.SELECT);
        packet.writeString(account.user);
        packet.writeInt(hero.id);
        packet.writeString(hero.name);
        packet.writeByte(hero.vocation);
        packet.writeByte(0);                 // race
        packet.writeByte(0);                 // element
        packet.writeByte(hero.sex);
        packet.writeByte(0);                 // team
        packet.writeByte(0);                 // face
        packet.writeInt(0);                  // xp pool
        packet.writeShort(400);              // tier: walking speed x 100 (4 px a frame)
        packet.writeByte(0);                 // rank
        packet.writeInt(hero.hp);
        packet.writeInt(hero.maxHp);
        packet.writeInt(hero.mp);
        packet.writeInt(hero.maxMp);
        packet.writeLong(hero.exp);
        packet.writeInt(hero.gold);
        packet.writeInt(0);                  // guard
        packet.writeInt(0);                  // speed
        packet.writeInt(0);                  // luck
        packet.writeShort(0);                // profile value
        packet.writeByte(0);                 // profile level
        packet.writeShort(0);                // profile data
        packet.writeInt(0);                  // bonus xp
        packet.writeInt(0);                  // profile counter
        packet.writeShort(36);               // bag size (rows of 9, as the bag windows draw it)
        packet.writeByte(0);                 // avatar items
        packet.writeByte(0);                 // equipment
        packet.writeByte(0);                 // second equipment set
        packet.writeShort(0);                // bag items
        packet.writeByte(0);                 // buffs
        packet.writeShort(0);                // mails
        packet.writeShort(0);                // friends
        packet.writeShort(0);                // enemies
        packet.writeShort(1);                // selected skill
        packet.writeShort(1);                // learnt skills
        packet.writeShort(1);
        packet.writeByte(0);                 // titles
        packet.writeByte(-1);                // title in use: none
        packet.writeByte(0);                 // pvp rank
        packet.writeByte(0);                 // outfit
        packet.writeInt(0);                  // extra counter
        packet.writeByte(0);                 // extra flag
        packet.writeBoolean(false);          // extra enabled
        packet.writeByte(0);                 // perks
        return packet;
    }

    /** {@link Wire#MAP} for the hero's map. */
    private Packet map(Store.Hero hero) throws IOException {
        Packet packet = new Packet(Wire.MAP);
        packet.writeShort(hero.mapId);
        packet.writeByte(Integer.parseInt(startMap[2]));
        packet.writeString(startMap[3]);
        packet.writeShort(Integer.parseInt(startMap[4]));
        packet.writeShort(Integer.parseInt(startMap[5]));
        packet.writeShort(hero.x);
        packet.writeShort(hero.y);
        packet.writeByte(walls.size());
        for (int i = 0; i < walls.size(); i++) {
            String[] points = (String[]) walls.get(i);
            packet.writeByte(points.length);
            for (String point : points) {
                String[] xy = point.trim().split(" +");
                packet.writeShort(Integer.parseInt(xy[0]));
                packet.writeShort(Integer.parseInt(xy[1]));
            }
        }
        return packet;
    }
}
