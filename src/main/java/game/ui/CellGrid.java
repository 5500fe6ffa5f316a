/*
 * Holds a public array of Cell2 entries and has no behavior of its own.
 */
package game.ui;

public final class CellGrid {
    public Cell2[] cells;
}
