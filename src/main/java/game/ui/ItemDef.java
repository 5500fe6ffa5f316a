/*
 * Plain data for one item definition; the constructor sets only category, narrowed to a byte.
 */
package game.ui;

public final class ItemDef
{

    public byte category;
    public String name;
    public String description;
    public short price;
    public short level;
    public short cooldown;

    public ItemDef(int category)
    {
        this.category = (byte)category;
    }
}
