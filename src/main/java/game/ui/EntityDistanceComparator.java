/*
 * Orders elements so that mobs whose typeId equals GameScreen.clearDragWidget().activeSlot come
 * first, and otherwise by rising distance from Player.getInstance().
 */
package game.ui;

import java.util.Comparator;

final class EntityDistanceComparator
        implements Comparator {
    @Override
    public final int compare(final Object o, final Object o2) {
        final Element element = (Element) o;
        final Element element2 = (Element) o2;
        if (element instanceof Mob && ((Mob) element).typeId == GameScreen.clearDragWidget().activeSlot && (!(element2 instanceof Mob) || ((Mob) element2).typeId != GameScreen.clearDragWidget().activeSlot)) {
            return -1;
        }
        if (element2 instanceof Mob && ((Mob) element2).typeId == GameScreen.clearDragWidget().activeSlot && (!(element instanceof Mob) || ((Mob) element).typeId != GameScreen.clearDragWidget().activeSlot)) {
            return 1;
        }
        // Plain subtraction of the two distances; two matching mobs, or two non-matching elements,
        // fall through to this comparison.
        return Util.distance(Player.getInstance().x, Player.getInstance().y, element.x, element.y) - Util.distance(Player.getInstance().x, Player.getInstance().y, element2.x, element2.y);
    }
}
