package game.ui;

public final class ItemType {

    public int code;

    public String name;

    public int level;
}
