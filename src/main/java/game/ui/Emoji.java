package game.ui;

import java.util.Hashtable;

/**
 * The emoticon table: short codes that the text renderer replaces by an icon
 * (":)", ":-chat", ...) or by a colour change ("c#yellow", ...).
 * The first 35 entries are the chat emoticons offered by the picker (IconGridPanel).
 */
public final class Emoji {

    /** Icon id of the first chat emoticon; the art is not shipped, so any id draws a placeholder. */
    private static final int FIRST_ICON = 1101;

    /**
     * Every code must be 2 to 8 characters and lower case, since FontState looks codes up in
     * lower-cased text at lengths 8 down to 2.
     */
    private static final String[] SMILEYS = {
        ":)", ":(", ":d", ";)", ":p", ":o", ":x", ":|", ":*", ":$", ":@", "8-)", ":'(", "(y)", "(n)", "<3", "^^",
        "-_-", ">:(", "o.o", "x_x", "zzz", "(h)", "(f)", "(k)", "(l)", "(b)", "(g)", "(m)", "(u)", "=))", ":-h",
        ":-w", ":-s", ":-b"};

    /** Markers put in front of menu entries: chat bubble, quest available, quest pending. */
    private static final String[] MARKERS = {":-chat", ":-!", ":-?"};

    private static final String[] COLOR_NAMES = {
        "c#white", "c#yellow", "c#green", "c#blue", "c#cyan", "c#red", "c#orange", "c#gray", "c#pink",
        "c#kim", "c#moc", "c#thuy", "c#hoa", "c#tho"};
    /**
     * Parallel to COLOR_NAMES by index; both arrays must have the same length.
     */
    private static final int[] COLORS = {
        0xFFFFFFFF, 0xFFFFF600, 0xFF00FF00, 0xFF3C8CFF, 0xFF00FFFF, 0xFFFF0000, 0xFFFF8800, 0xFFA0A0A0,
        0xFFFF77CC, 0xFFE8E8E8, 0xFF36C43A, 0xFF2E9BFF, 0xFFFF3B2F, 0xFFC8963C};

    /** All entries: emoticons, markers, then colour codes. */
    public static final Emoji[] codes;
    /** Lower-case code to entry. */
    public static final Hashtable byCode = new Hashtable();

    /** The code as typed, lower case. */
    public final String code;
    /** Icon drawn in place of the code, 0 for a colour code. */
    public final int iconId;
    /** Width of the icon in logical units, 0 for a colour code. */
    public final int width;
    /** ARGB colour that a colour code switches to. */
    public final int color;

    static {
        // Sized from the three lists, so a code added to one of them needs no other change here.
        codes = new Emoji[SMILEYS.length + MARKERS.length + COLOR_NAMES.length];
        int n = 0;
        for (int i = 0; i < SMILEYS.length; i++) {
            codes[n++] = new Emoji(SMILEYS[i], FIRST_ICON + i, 16, 0);
        }
        for (int i = 0; i < MARKERS.length; i++) {
            // Marker icon ids continue after the emoticons: with 35 emoticons, ":-chat" is 1136
            // and ":-?" is 1138.
            codes[n++] = new Emoji(MARKERS[i], FIRST_ICON + SMILEYS.length + i, 12, 0);
        }
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            codes[n++] = new Emoji(COLOR_NAMES[i], 0, 0, COLORS[i]);
        }
        for (int i = 0; i < codes.length; i++) {
            // A repeated code would replace the earlier entry here, while codes would still hold
            // both.
            byCode.put(codes[i].code, codes[i]);
        }
    }

    private Emoji(String code, int iconId, int width, int color) {
        this.code = code;
        this.iconId = iconId;
        this.width = width;
        this.color = color;
    }
}
