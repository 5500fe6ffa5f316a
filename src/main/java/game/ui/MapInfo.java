package game.ui;

/**
 * Description of the map the player is on: its id, its kind (town, field, arena ...,
 * compared by callers against 4, 5, 6, 8, 10, 16 and 17) and its title.
 */
public final class MapInfo {
    public short id;
    /** Map kind; 10 is a battle map (no death panel, no music switch). */
    public int kind;
    public String title = "";

    public MapInfo(int id, int kind, String title) {
        this.id = (short) id;
        this.kind = kind;
        // A null title becomes empty, so callers of a new MapInfo can use the title without a null
        // check.
        this.title = title == null ? "" : title;
    }
}
