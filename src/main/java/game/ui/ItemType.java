/*
 * Plain record of an id, a name and a level; Quest2 compares its count against level.
 */
package game.ui;

public final class ItemType {

    public int id;

    public String name;

    public int level;
}
