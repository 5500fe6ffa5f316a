package game.ui;

public final class StringTable {
    public short[] colors;
    public String[] strings;
    /** Index of the selected string (the list's choice, the tab bar's open tab), not a count. */
    public int size;
    public int id;
    public int selected;

    /**
     * Leaves colors and strings null for the caller to fill.
     */
    public StringTable(int i) {
        // A value of -1 means nothing is selected, and every constructor starts there.
        this.selected = -1;
        this.id = i;
    }

    public StringTable(int id, short[] colors, String[] strings) {
        this.selected = -1;
        this.id = id;
        this.colors = colors;
        this.strings = strings;
    }

    public StringTable(int id, String[] strings) {
        this.selected = -1;
        this.id = id;
        this.strings = strings;
    }
}
