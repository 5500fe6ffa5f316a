package game.ui;

import java.util.Comparator;

public final class ShopItem {

	public int category, startTime, endTime;
	public static Comparator comparator = new OrderComparator();
	public String title;
	public String[] wrappedLines;
	public int subCode, actionCode;

	public ShopItem() {
	}

	public ShopItem(int _kind, String _label, int _order, int _level,
			int _count, int _cost) {
		category = _kind;
		startTime = _order;
		endTime = _level;
		title = _label;
		subCode = _count;
		actionCode = _cost;
	}

	public final boolean isAvailable() {
		return Util.inRange(startTime, endTime);
	}
}
