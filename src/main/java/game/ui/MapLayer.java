/*
 * Groups a column and a row with Joint tiles and a CollisionMap.
 */
package game.ui;

public final class MapLayer {
    public short column;
    public short row;
    public Joint[] tiles;
    public CollisionMap collision;
}
