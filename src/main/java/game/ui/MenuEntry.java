/*
 * Plain menu row holding a label, its Item array and a highlight flag, stored as given.
 */
package game.ui;

public final class MenuEntry {
    public String label;
    public Item[] items;
    public boolean highlighted;

    public MenuEntry(String label, Item[] items, boolean highlighted){
        this.label = label;
        this.items = items;
        this.highlighted = highlighted;
    }
}
