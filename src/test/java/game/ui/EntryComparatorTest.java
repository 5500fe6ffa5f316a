/*
 * Sorts four SortableEntry values with SortableEntry.sortOrder and checks the order of their
 * labels.
 */
package game.ui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EntryComparatorTest {

    private static SortableEntry entry(String label, int priority, boolean pinned) {
        SortableEntry e = new SortableEntry();
        e.label = label;
        // The cast keeps the low eight bits, so priorities above 127 wrap to negative values.
        e.priority = (byte) priority;
        e.pinned = pinned;
        return e;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sortsByPriorityThenPinnedThenLabel() {
        List<SortableEntry> list = new ArrayList<>();
        list.add(entry("anna", 1, false));
        list.add(entry("binh", 1, true));
        list.add(entry("cuong", 3, false));
        list.add(entry("dung", 1, false));
        list.sort(SortableEntry.sortOrder);
        StringBuilder order = new StringBuilder();
        for (SortableEntry e : list) order.append(e.label).append(' ');
        // Priority 3 comes first; among priority 1, the pinned binh precedes the unpinned dung,
        // then anna.
        assertEquals("cuong binh dung anna ", order.toString());
    }
}
