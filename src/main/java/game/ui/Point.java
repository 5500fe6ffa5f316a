package game.ui;

/** A cell of the ring board ({@link RingBoardScreen}): its column and row on the board's grid. */
final class Point {
    final RingBoardScreen owner;
    public int x;
    public int y;

    /**
     * x is the grid column and y the grid row. They are board cells, not screen pixels.
     */
    Point(RingBoardScreen owner, int x, int y) {
        this.owner = owner;
        this.x = x;
        this.y = y;
    }
}
