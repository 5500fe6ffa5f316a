/*
 * Sorts cells by ascending row and, within a row, by descending column, so (5,2) comes before
 * (3,2).
 */
package game.ui;

import java.util.Comparator;

final class GridCellRowOrder implements Comparator {
	@Override
	public final int compare(Object a, Object b) {
		GridCell first = (GridCell) a;
		GridCell second = (GridCell) b;
		if (first.y == second.y)
			return second.x - first.x;
		return first.y - second.y;
	}
}
