package game.ui;

import java.util.Vector;

/**
 * The tables of the world that come with the game data ({@link GameData}, packet {@link Wire#GAME_DATA}):
 * the players' animation frames ({@link Game2#animations}), the monster templates ({@link Game2#templates},
 * read by {@link Mob#getTemplate()}) and the templates of the non-player characters
 * ({@link Game2#mobTemplates}, read by {@link Mob2#template()}). Records, fields split by {@code |}:
 * <pre>
 * anim|animation state|frame|frame|...
 * monster|type|name|width|height|move type|roaming range|hit effect|description
 * npc|type|name|width|height|description
 * </pre>
 * The art of the effects is not part of this program: the effect tables ({@link Game2#attackPatterns},
 * {@link Game2#effectInfos}, {@link Game2#spriteInfos}, {@link Game2#partDefs}) and the templates no record
 * names are filled with blank entries: an effect ends at once and draws nothing, a monster or a character stands as
 * one dim placeholder square.
 */
public final class WorldData {

    /** The record names read here. */
    public static final String RECORDS = "|anim|monster|npc|";

    /** Size of the tables indexed by effect, part or template id. */
    private static final int TABLE_SIZE = 512;

    private WorldData() {
    }

    /** Reads the world records of the game data text into {@link Game2}. */
    public static void parse(String text) {
        Vector anims = new Vector();
        Vector monsters = new Vector();
        Vector npcs = new Vector();
        // Splits on both \n and \r\n line ends.
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            // A limit of -1 keeps trailing empty fields, so a monster with an empty description
            // still has f[8]. A line with too few fields throws, gets logged below and is skipped.
            // Blank lines and unknown record names fall through every branch.
            String[] f = lines[i].trim().split("\\|", -1);
            try {
                if (f[0].equals("anim")) {
                    // Everything after the state is a frame: "anim|3|5|6" puts {5, 6} at state 3,
                    // and "anim|3" puts an empty array there.
                    int[] frames = new int[f.length - 2];
                    for (int j = 0; j < frames.length; j++) {
                        frames[j] = Integer.parseInt(f[j + 2]);
                    }
                    // put grows the vector as needed. A negative state makes setElementAt throw,
                    // which the catch below logs.
                    put(anims, Integer.parseInt(f[1]), frames);
                } else if (f[0].equals("monster")) {
                    // The blank template supplies the placeholder art, and its type becomes
                    // levelId, the index it is stored under.
                    LevelData m = blankMonster(Integer.parseInt(f[1]));
                    m.title = f[2];
                    m.width = Short.parseShort(f[3]);
                    m.height = Short.parseShort(f[4]);
                    m.difficulty = Byte.parseByte(f[5]);
                    m.par = Short.parseShort(f[6]);
                    // The single hit-effect field is kept as a one-element scores array.
                    m.scores = new int[] {Integer.parseInt(f[7])};
                    m.description = f[8];
                    put(monsters, m.levelId, m);
                } else if (f[0].equals("npc")) {
                    MobTemplate n = blankNpc(Integer.parseInt(f[1]));
                    n.name = f[2];
                    n.width = Short.parseShort(f[3]);
                    n.height = Short.parseShort(f[4]);
                    n.description = f[5];
                    put(npcs, n.templateId, n);
                }
            } catch (RuntimeException e) {
                Util.logMessage("world data: bad line " + (i + 1) + ": " + lines[i]);
            }
        }
        Game2 game = Game2.getInstance();
        // There are always at least 8 animation states. States that no record names, including
        // gaps left by setSize, get the single frame {0}.
        game.animations = new int[Math.max(anims.size(), 8)][];
        for (int i = 0; i < game.animations.length; i++) {
            game.animations[i] = i < anims.size() && anims.get(i) != null ? (int[]) anims.get(i) : new int[] {0};
        }
        // These are at least TABLE_SIZE long, or longer when a type reaches past it: a monster of
        // type 600 makes 601 entries.
        game.templates = new LevelData[Math.max(monsters.size(), TABLE_SIZE)];
        game.mobTemplates = new MobTemplate[Math.max(npcs.size(), TABLE_SIZE)];
        game.attackPatterns = new AttackPattern[TABLE_SIZE];
        game.effectInfos = new EffectInfo[TABLE_SIZE];
        game.spriteInfos = new SpriteInfo[TABLE_SIZE];
        game.partDefs = new EffectInfo[TABLE_SIZE];
        for (int i = 0; i < game.templates.length; i++) {
            game.templates[i] = i < monsters.size() && monsters.get(i) != null ? (LevelData) monsters.get(i) : blankMonster(i);
        }
        for (int i = 0; i < game.mobTemplates.length; i++) {
            game.mobTemplates[i] = i < npcs.size() && npcs.get(i) != null ? (MobTemplate) npcs.get(i) : blankNpc(i);
        }
        // The effect tables are rebuilt with new blank entries on every parse. Each has no frames,
        // so an effect ends at once.
        for (int i = 0; i < TABLE_SIZE; i++) {
            game.attackPatterns[i] = new AttackPattern();
            game.attackPatterns[i].hitboxes = new HitFrame[0];
            game.effectInfos[i] = new EffectInfo();
            game.effectInfos[i].frames = new EffectFrame[0];
            game.spriteInfos[i] = new SpriteInfo();
            game.spriteInfos[i].frames = new short[] {0};
            game.spriteInfos[i].frameSets = new short[][] {{0}};
            game.partDefs[i] = new EffectInfo();
            // Each part keeps its own index as id, even though it has no frames.
            game.partDefs[i].id = (short) i;
            game.partDefs[i].frames = new EffectFrame[0];
        }
    }

    /** One frame of one placeholder sprite (drawn as a dim square while the art is missing). */
    private static CellGrid placeholder() {
        CellGrid frame = new CellGrid();
        frame.cells = new Cell2[] {new Cell2()};
        frame.cells[0].spriteId = 1;
        return frame;
    }

    /** A monster template that stands still on one placeholder frame. */
    private static LevelData blankMonster(int type) {
        LevelData m = new LevelData(type);
        m.title = "";
        m.description = "";
        // Six one-frame rows, one for each state a monster template carries.
        m.tiles = new byte[][] {{0}, {0}, {0}, {0}, {0}, {0}};
        m.objects = new CellGrid[] {placeholder()};
        m.timeLimits = new int[] {0};
        m.scores = new int[] {0};
        m.width = 24;
        m.height = 24;
        return m;
    }

    /** A non-player character template with one placeholder frame in each state. */
    private static MobTemplate blankNpc(int type) {
        MobTemplate n = new MobTemplate(type);
        n.name = "";
        n.description = "";
        // Eight one-frame rows, one for each state of a non-player character.
        n.frames = new byte[][] {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}};
        n.animations = new CellGrid[] {placeholder()};
        n.width = 24;
        n.height = 40;
        return n;
    }

    private static void put(Vector list, int index, Object value) {
        if (list.size() <= index) {
            // setSize pads the gap with nulls, which parse later replaces with blank entries.
            list.setSize(index + 1);
        }
        list.setElementAt(value, index);
    }
}
