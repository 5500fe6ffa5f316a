package game.ui;

import java.util.Comparator;

public final class ShopItem {

	public int kind, order, level;
	public static Comparator orderComparator = new OrderComparator();
	public String label;
	public String[] tags;
	public int count, cost;

	public ShopItem() {
	}

	public ShopItem(int _kind, String _label, int _order, int _level,
			int _count, int _cost) {
		kind = _kind;
		order = _order;
		level = _level;
		label = _label;
		count = _count;
		cost = _cost;
	}

	public final boolean isInRange() {
		return Utils.inRange(order, level);
	}
}
