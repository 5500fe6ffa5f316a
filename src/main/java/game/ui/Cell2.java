/*
 * Holds one cell's x and y offsets, sprite id and frame as public fields.
 */
package game.ui;

public final class Cell2 {
    public short offsetX;
    public short offsetY;
    public short spriteId;
    public byte frame;
}
