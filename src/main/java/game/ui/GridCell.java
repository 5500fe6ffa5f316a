/*
 * Holds a grid position as a column and a row, and shares one comparator for cells and one for
 * Element values.
 */
package game.ui;

import java.util.Comparator;

public class GridCell {
	public static final Comparator ROW_ORDER = new GridCellRowOrder();
	public static final Comparator PRIORITY_ORDER = new DrawItemOrder();
	public short x;
	public short y;

	public static GridCell create(int column, int row) {
		GridCell cell = new GridCell();
		cell.setPosition(column, row);
		return cell;
	}

	/**
	 * The casts keep only 16 bits, so a column of 40000 is stored as -25536.
	 */
	public final void setPosition(int column, int row) {
		this.x = (short) column;
		this.y = (short) row;
	}
}
