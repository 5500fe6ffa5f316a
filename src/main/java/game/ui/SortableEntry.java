/*
 * Holds a label, priority and pinned flag; sortOrder orders them via EntryComparator.
 */
package game.ui;

import java.util.Comparator;

public final class SortableEntry {
    public String label;
    public byte priority;
    public boolean pinned;
    public static final Comparator sortOrder = new EntryComparator();
}
