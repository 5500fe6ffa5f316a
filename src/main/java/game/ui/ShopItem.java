/*
 * Shop entry with kind, title, order, level and two codes. The shared comparator sorts entries by
 * order.
 */
package game.ui;

import java.util.Comparator;

public final class ShopItem {

	public int kind, order, level;
	public static Comparator comparator = new OrderComparator();
	public String title;
	public String[] wrappedLines;
	public int subCode, actionCode;

	public ShopItem() {
	}

	/**
	 * _count is stored in subCode and _cost in actionCode.
	 */
	public ShopItem(int _kind, String _label, int _order, int _level,
			int _count, int _cost) {
		kind = _kind;
		order = _order;
		level = _level;
		title = _label;
		subCode = _count;
		actionCode = _cost;
	}

	public final boolean isAvailable() {
		// Availability is whatever Util.inRange decides for order and level.
		return Util.inRange(order, level);
	}
}
