/*
 * Groups an array of ItemInfo2 records under a title string.
 */
package game.ui;

public final class ItemGroup3 {

    public ItemInfo2[] items;
    public String title;
}
