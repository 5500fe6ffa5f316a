package game.ui;

import java.util.Comparator;

final class DrawItemOrder implements Comparator {
	@Override
	public final int compare(Object a, Object b) {
		DrawItem first = (DrawItem) a;
		DrawItem second = (DrawItem) b;
		int _kind_a = first.getKind();
		int _kind_b;
		if ((_kind_b = second.getKind()) == _kind_a) {
			if (first.row == second.row)
				return second.column - first.column;
			return first.row - second.row;
		}
		return _kind_b - _kind_a;
	}
}
