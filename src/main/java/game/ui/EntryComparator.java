/*
 * Orders SortableEntry values by priority descending, then pinned entries before unpinned ones,
 * then label in reverse compareTo order. Priority is a byte, so the subtraction cannot overflow.
 */
package game.ui;

import java.util.Comparator;

final class EntryComparator implements Comparator {
    @Override
    public final int compare(Object last, Object next) {
        SortableEntry left = (SortableEntry) last;
        SortableEntry right = (SortableEntry) next;
        SortableEntry leftAlias = left;

        if(right.priority == leftAlias.priority) {
            if(right.pinned == leftAlias.pinned) {
                return right.label.compareTo(leftAlias.label);
            }
            if(right.pinned) {
                return 1;
            }
            return -1;
        }

        return right.priority - leftAlias.priority;
    }
}
