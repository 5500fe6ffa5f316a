/*
 * Sixteen-item box shown as a grid on tab 0. Tapping a cell (region 5001) opens that item's cell
 * widget, and the 5002 button sends the sortKeys of all filled cells in one packet.
 * clearDragWidget writes the held items back into the player's inventory.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ItemBoxPanel extends ItemGridMenu {
	private GridSlider grid;
	private Button closeButton3;
	/**
	 * Cell contents in row order: row r, column c is index r*4+c; null means empty.
	 */
	public Item[] items;

	public ItemBoxPanel(GameContext game) {
		super(game, Caption.rz);
		items = new Item[16];
		closeButton3 =  addButton(width / 2 - 35, height - 33, Caption.R, this, 5002, -8);
		this.addToSection(closeButton3, 0);
		// ceilDiv(16, 4) gives 4 rows of 4 cells, each 32 px, filling the 128×128 grid area.
		grid = new GridSlider((byte) 1, 7, getHeaderHeight() + 3, 128, 128, 32, Util.ceilDiv(items.length, 4), 4);
	}

	@Override
	public void handleHit(final MapObject me, final int dx, final int dy) {
		if (getSelectedIndex() == getLastIndex() && me.kind == 0) {
			clearDragWidget();
		}
		super.handleHit(me, dx, dy);
		if (getSelectedIndex() == 0) {
			switch (me.kind) {
			case 5002: {
				try {
					final Packet p = Packet.ofCodeMinus123((byte) -86);
					// The count byte must come before the keys: items at indexes 0 and 5 give byte
					// 2, then two shorts.
					int count = 0;
					for (int i = 0; i < items.length; ++i) {
						if (items[i] != null) {
							++count;
						}
					}
					p.writeByte(count);
					for (int i = 0; i < items.length; ++i) {
						if (items[i] != null) {
							p.writeShort(items[i].sortKey);
						}
					}
					p.enqueue();
				} catch (Exception ex) {
					Util.logError(ex);
				}
				break;
			}
			case 5001: {
				if (me.anchor.pressedIndex >= 0) {
					focusWidget = addCellItem(me, this, items[me.anchor.pressedIndex]);
				}
				break;
			}
			}
		}
	}

	@Override
	public void postEvent(final int id, final Object arg) {
	}

	@Override
	public void paint(final Graphics g) {
		super.paint(g);
		if (getSelectedIndex() == 0) {
			paintWith(g, grid);
			// Only visible rows are drawn, and grid.rows serves as cells per row: row 2, column 1
			// is cell 2*4+1 = 9.
			for (int y = 0; y < grid.count; ++y) {
				for (int x = 0; x < grid.rows; ++x) {
					if (grid.isIndexVisible(y)) {
						drawItemSlotNoBorder(g, x * grid.step, y * grid.step, items[y * grid.rows + x], y * grid.rows + x == grid.pressedIndex);
					}
				}
			}
			prepareGraphics(g);
			placeAt(g, x + 4, y + getHeaderHeight());
			TextStyle.drawTextAligned(TextStyle.style0, g, Caption.dT, grid.width + 10, 25, 0, -1, -16777216);
			TextStyle.drawTextAligned(TextStyle.style0, g, Util.format(Caption.dU, Util.formatNumber(500000)), grid.width + 10, 40, 0, -1, -16777216);
			TextStyle.drawTextAligned(TextStyle.style0, g, Caption.mG, grid.width + 10, 55, 0, -2560, -16777216);
		}
	}

	@Override
	public void startThreads() {
		super.startThreads();
		if (getSelectedIndex() == 0) {
			grid.startThreads();
		}
	}

	@Override
	public Vector createHitAreas() {
		final Vector v = super.createHitAreas();
		if (getSelectedIndex() == 0) {
			v.addElement(grid.newRegion(5001, this));
		}
		return v;
	}

	@Override
	public void clearDragWidget() {
		super.clearDragWidget();
		for (int i = 0; i < items.length; ++i) {
			if (items[i] != null) {
				// Each item returns to the inventory array at index sortKey, and the box cell is
				// then emptied.
				Player.getInstance().inventory[items[i].sortKey] = items[i];
				items[i] = null;
			}
		}
	}
}
