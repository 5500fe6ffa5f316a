package game.ui;

public final class RosterEntry {

    public int id;

    public String title;

    public int value;

    public long timestamp;

    public int count;

    public String owner;

    public String note;
}
