package game.ui;

/**
 * Plain data row. Fields stay zero or null until assigned.
 */
public final class RosterEntry {

    public int id;

    public String title;

    public int value;

    public long timestamp;

    public int code;

    public String name;

    public String detail;

    /** Level or points shown before the "+" of a ranking row. */
    public int level;

    public String note;

    public int limit;

    public int typeIndex;

    public int category;
}
