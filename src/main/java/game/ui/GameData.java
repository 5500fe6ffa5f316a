package game.ui;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Reads the game data the server sends after a login ({@link Wire#GAME_DATA}): the tables that the
 * readers of the world need ({@link Game2#classes}, {@link Game2#expTable}, {@link Game2#skillTemplates},
 * {@link Game2#skillDefs}, {@link Game2#unitTypes}) and the asset archives to fetch.
 * <p>
 * Payload: byte[] table text (UTF-8), String asset base url, String path prefix, short n, n x
 * {String archive, byte version, int length}. The table text has one record a line, fields split by
 * {@code |}; blank lines and lines starting with {@code #} are skipped:
 * <pre>
 * class|index|name
 * exp|points to level 2|points to level 3|...
 * skill|templateId|name|iconId|category|kind|maxLevel|targetType|description
 * learn|skillId|templateId|level|manaCost|cooldownMs|range
 * item|itemId|name|tier|category|rank|level|price|stackable|description
 * </pre>
 */
public final class GameData {

    private GameData() {
    }

    /** Reads a {@link Wire#GAME_DATA} packet into {@link Game2}. */
    public static void read(Packet packet) {
        // The reads follow the payload order: the table text comes first and fills the tables
        // before the asset fields are read.
        parse(new String(packet.readBytes(), StandardCharsets.UTF_8));
        Game2 game = Game2.getInstance();
        game.baseUrl = packet.readString();
        game.pathPrefix = packet.readString();
        // game.files gets a new list; the old one is not cleared.
        game.files = new Vector();
        game.fileVersions.clear();
        short count = packet.readShort();
        // the set is complete when the background download finished once (arr_full) or every
        // archive that ErrorState fetched has the length the server names (arr_check_<i>)
        boolean stale = false;
        for (int i = 0; i < count; i++) {
            String path = packet.readString();
            game.fileVersions.put(path, Integer.valueOf(packet.readByte()));
            int length = packet.readInt();
            // Markers are found by the archive's place in the list, not by its name: the i-th
            // archive is compared with arr_check_<i>.
            byte[] marker = FileStore.load("arr_check_" + i);
            // A marker holds the length as four big-endian bytes, so 0, 0, 1, 0 means 256. A
            // missing marker, a marker of another size or a different length marks the whole set
            // stale.
            stale |= marker == null || marker.length != 4
                    || ((marker[0] & 0xFF) << 24 | (marker[1] & 0xFF) << 16 | (marker[2] & 0xFF) << 8 | marker[3] & 0xFF) != length;
            game.files.addElement(path);
        }
        // A complete set fetches nothing. Otherwise every archive is fetched again, not only those
        // whose marker differs.
        if (!stale || FileStore.getFlag("arr_full")) {
            game.files.clear();
        }
        // the lobby starts the background download (AssetSaveTask) when a character is picked
        game.pendingRefresh = !game.files.isEmpty();
    }

    /** Fills the tables of {@link Game2} from the table text. */
    public static void parse(String text) {
        Vector classes = new Vector();
        Vector skills = new Vector();
        Vector learnable = new Vector();
        Vector items = new Vector();
        long[] exp = new long[0];
        // Handles both \n and \r\n line ends.
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            // The -1 limit keeps trailing empty fields, so a line ending in "|" (an empty
            // description) still has all its fields.
            String[] f = line.split("\\|", -1);
            try {
                if (f[0].equals("class")) {
                    CharacterClass c = new CharacterClass();
                    c.label = f[2];
                    put(classes, Integer.parseInt(f[1]), c);
                } else if (f[0].equals("exp")) {
                    // Each exp line replaces the table built so far, so the last one wins. Entry 0
                    // holds the points to reach level 2.
                    exp = new long[f.length - 1];
                    for (int j = 1; j < f.length; j++) {
                        exp[j - 1] = Long.parseLong(f[j]);
                    }
                } else if (f[0].equals("skill")) {
                    SkillTemplate s = new SkillTemplate(Integer.parseInt(f[1]));
                    s.name = f[2];
                    s.iconId = Short.parseShort(f[3]);
                    s.category = Byte.parseByte(f[4]);
                    s.kind = Byte.parseByte(f[5]);
                    s.maxLevel = Short.parseShort(f[6]);
                    s.targetType = Byte.parseByte(f[7]);
                    s.description = f[8];
                    put(skills, s.id, s);
                } else if (f[0].equals("learn")) {
                    Monster m = new Monster();
                    m.templateId = Short.parseShort(f[2]);
                    m.level = Short.parseShort(f[3]);
                    m.manaCost = Short.parseShort(f[4]);
                    m.cooldownMs = Integer.parseInt(f[5]);
                    m.range = Short.parseShort(f[6]);
                    put(learnable, Integer.parseInt(f[1]), m);
                } else if (f[0].equals("item")) {
                    UnitType u = new UnitType(Integer.parseInt(f[1]));
                    u.name = f[2];
                    u.tier = Byte.parseByte(f[3]);
                    u.category = Byte.parseByte(f[4]);
                    u.rank = Byte.parseByte(f[5]);
                    u.level = Short.parseShort(f[6]);
                    u.basePrice = Integer.parseInt(f[7]);
                    u.unlocked = Boolean.parseBoolean(f[8]);
                    u.description = f[9];
                    put(items, u.id, u);
                } else if (!WorldData.RECORDS.contains("|" + f[0] + "|") && !ItemData.RECORDS.contains("|" + f[0] + "|")) {
                    Util.logMessage("game data: unknown record " + f[0]);
                }
            } catch (RuntimeException e) {
                Util.logMessage("game data: bad line " + (i + 1) + ": " + line);
            }
        }
        Game2 game = Game2.getInstance();
        // Indexes that put() never set stay null in these arrays.
        game.entries = (CharacterClass[]) classes.toArray(new CharacterClass[classes.size()]);
        game.expTable = exp;
        game.skillTemplates = (SkillTemplate[]) skills.toArray(new SkillTemplate[skills.size()]);
        game.skillDefs = (Monster[]) learnable.toArray(new Monster[learnable.size()]);
        game.unitTypes = (UnitType[]) items.toArray(new UnitType[items.size()]);
        // Both read the whole text again for their own records.
        WorldData.parse(text);
        ItemData.parse(text);
    }

    /** Sets element {@code index}, growing the list with empty places. */
    private static void put(Vector list, int index, Object value) {
        // A duplicate index overwrites the earlier record. A negative index throws, and the line
        // is logged as bad.
        if (list.size() <= index) {
            list.setSize(index + 1);
        }
        list.setElementAt(value, index);
    }
}
