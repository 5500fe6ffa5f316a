package game.ui;

public final class Cell2 {
    public short column;
    public short row;
    public short layer;
    public byte kind;
}
