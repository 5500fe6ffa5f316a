package game.ui;

public final class MatchEntry {

    public int id;

    public String key;

    public String value;

    public int length;
}
