/*
 * Orders Item values by type rank descending, then bundles before non-bundles, then sortKey
 * ascending. Two rank-3 non-bundles with sortKeys 4 and 7 sort the 4 first.
 */
package game.ui;

import java.util.Comparator;

final class ItemComparator implements Comparator {
    @Override
    public final int compare(Object last, Object next) {
        Item left = (Item) last;
        Item right = (Item) next;
        Item leftAlias = left;

        if(right.getType().rank == leftAlias.getType().rank) {
            if(right.isBundle == leftAlias.isBundle) {
                return leftAlias.sortKey - right.sortKey;
            }
            if(leftAlias.isBundle) {
                return -1;
            }
            return 1;
        }

        return right.getType().rank - leftAlias.getType().rank;
    }
}
