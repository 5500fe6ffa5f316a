package game.ui;

/**
 * Opcode numbers of the packets the server sends, as listed in the README ("Wire opcodes"); the
 * client's dispatcher ({@link NetClient#dispatch(Packet)}) and the stand-in server follow them.
 * <p>
 * The incoming numbers are not in the recovered code. An answer comes back under the opcode and
 * sub-opcode of the request that asked for it; a packet the server sends unasked has a number of
 * its own (from 62 up, numbers no request uses).
 */
public final class Wire {

    /* Requests of the login and lobby (their numbers are written out in the callers) and their answers. */

    /** Group of the login requests ({@link Packet#ofCodeMinus123(byte)}). */
    public static final byte LOGIN_GROUP = -123;
    /** -123/-124 login (LoginScreen, LoginPanel); answer: the lobby list ({@link LobbyScreen#loadSlots}). */
    public static final byte LOGIN = -124;
    /** -123/-106 name and age form (LoginDialog): String name, String age; answer: boolean accepted, String text. */
    public static final byte PLAYER_INFO = -106;
    /** Group of the create-character request ({@link Packet#ofCodeMinus124(byte)}, always sub -128). */
    public static final byte CREATE_GROUP = -124;
    /** -124/-128 create a character: byte class, String name; answer: the new lobby list. */
    public static final byte CREATE = -128;
    /** Group of the lobby/dialog answers ({@link Packet#ofCodeMinus122(byte)}). */
    public static final byte SELECT_GROUP = -122;
    /** -122/-127 enter the world with a lobby place: byte index; answer: {@link Player#loadFull}, then {@link #MAP}. */
    public static final byte SELECT = -127;

    /* Packets the server sends unasked. */

    /** Game data: the tables ({@link GameData}) and the asset archives to fetch. */
    public static final byte GAME_DATA = 62;
    /** A server dialog with an OK button: String text (refusals, notices). */
    public static final byte DIALOG = 63;
    /** A short message line on the current screen: String text, int colour (ARGB). */
    public static final byte MESSAGE = 64;
    /** Enter a map: see {@link LoginReplies#onMap(Packet)}. */
    public static final byte MAP = 65;
    /** The server asks for the player's name and age: opens {@link LoginDialog} (no payload). */
    public static final byte ASK_PLAYER_INFO = 78;

    /* The world (game.ui.WorldReplies); unasked, as the server also sends them for other players and quests. */

    /** The monsters of the map: byte n, n x {@link Mob#readFrom} payload (the monster's id is its {@code state}). */
    public static final byte MOBS = 66;
    /** The non-player characters of the map: byte n, n x {byte kind, short type, short x, short y}. */
    public static final byte NPCS = 67;
    /** The other players of the map: byte n, n x {int id, {@link Player#load} payload}. */
    public static final byte PLAYERS = 68;
    /** A monster was hit: short monster id, int hp left, int damage. */
    public static final byte MOB_HIT = 69;
    /** A player was hit: int player id, int hp left, int damage, short monster id (-1: none). */
    public static final byte PLAYER_HIT = 70;
    /** The local player lives again: int hp, int mp. */
    public static final byte REVIVE = 71;
    /** A menu of a non-player character: short NPC type, String heading, byte n, n x String; a pick goes back as -25. */
    public static final byte MENU = 89;
    /** A server prompt: byte kind (0 text answer, 1 notice, 2 yes/no), byte answer code, String title, String text. */
    public static final byte PROMPT = 90;
    /** A story dialogue (TypewriterDialog): byte mode, byte n, n x {byte side, String text}. */
    public static final byte STORY = 91;
    /** A chat line: byte channel, int sender id, String sender, String to, String text. */
    public static final byte CHAT = 92;
    /** A voice clip to play: String name of a downloaded asset (16-bit little-endian mono PCM, 8000 Hz). */
    public static final byte VOICE = 93;

    /* Windows the server opens for an answer (WorldReplies), and the world's answers under their request's number. */

    /** A list to pick from (ListPanel): short list id, byte n, n x String; the pick goes back as -25 (short id, byte index). */
    public static final byte LIST = 102;
    /** A question answered in a field (InputDialog): byte n, n x String line; the answer goes back as -125/-128 + String. */
    public static final byte INPUT = 103;
    /** Accept or decline (ChoicePanel): byte mode; the choice goes back as -123/-26 (byte mode, boolean the second option). */
    public static final byte CHOICE = 109;
    /** Request 13 about a monster (ItemTooltip): String name; answer: byte n, n x int (ItemTooltip.stats). */
    public static final byte MONSTER_INFO = 13;
    /** Request 26, a recorded voice clip (VoiceRecorder): byte[] PCM; answer, also to the others in the world: int sender id, String sender, byte[] PCM. */
    public static final byte VOICE_CLIP = 26;

    /**
     * The same byte value can be a group or a sub-opcode, as -124 is both LOGIN and CREATE_GROUP;
     * which one applies depends on its place in the packet. MONSTER_INFO (13) and VOICE_CLIP (26)
     * are request numbers below 62, because their answers come back under the request's own
     * opcode.
     */
    private Wire() {
    }
}
