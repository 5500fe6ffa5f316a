/*
 * Orders ShopItem objects in ascending order of their order field.
 */
package game.ui;

import java.util.Comparator;

final class OrderComparator implements Comparator {
	@Override
	public final int compare(Object obj, Object obj1) {
		// Any element that is not a ShopItem raises ClassCastException.
		ShopItem node = (ShopItem) obj;
		ShopItem node1 = (ShopItem) obj1;
		return node.order - node1.order;
	}
}
