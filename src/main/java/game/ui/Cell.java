/*
 * Holds a grid row and column together with the FortressView that owns them.
 */
package game.ui;

final class Cell {
    final FortressView owner;
    public int row;

    public int col;

    public Cell(FortressView owner, int row, int col) {
        this.owner = owner;
        this.row = row;
        this.col = col;
    }
}
