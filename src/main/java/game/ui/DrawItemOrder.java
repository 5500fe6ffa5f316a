/*
 * Sorts Element values by descending kind, then ascending y, then descending x, so an element of
 * kind 3 comes before one of kind 1.
 */
package game.ui;

import java.util.Comparator;

final class DrawItemOrder implements Comparator {
	@Override
	public final int compare(Object a, Object b) {
		Element first = (Element) a;
		Element second = (Element) b;
		int _kind_a = first.getKind();
		int _kind_b;
		if ((_kind_b = second.getKind()) == _kind_a) {
			if (first.y == second.y)
				return second.x - first.x;
			return first.y - second.y;
		}
		return _kind_b - _kind_a;
	}
}
