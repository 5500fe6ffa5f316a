/*
 * Menu entry with an id, a label and an optional Vector of children. NAME_ORDER sorts entries by
 * label.
 */
package game.ui;

import java.util.Comparator;
import java.util.Vector;

public final class MenuItem {

    public int id;

    public String label;

    public Vector children;

    /**
     * Case-sensitive ordering via String.compareTo; a null label throws.
     */
    public static final Comparator NAME_ORDER = new NameComparator();

    public MenuItem(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public MenuItem(int id, String label, Vector children) {
        this.id = 1;
        this.label = label;
        this.children = children;
    }
}
