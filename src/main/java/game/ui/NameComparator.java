/*
 * Orders MenuItem objects by label with String.compareTo; any other type fails the cast.
 */
package game.ui;

import java.util.Comparator;

final class NameComparator implements Comparator {

    @Override
    public final int compare(Object left, Object right) {
        MenuItem mi1 = (MenuItem)left;
        MenuItem mi2 = (MenuItem)right;
        return mi1.label.compareTo(mi2.label);
    }
}
