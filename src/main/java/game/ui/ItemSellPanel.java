/*
 * Panel whose tab 0 shows a 16-cell grid like the box panel; other tabs list the inventory items
 * that pass isTypeThirteenFull. The 5002 button sends the rank and sortKey of the first filled
 * cell. clearDragWidget returns held items to the player's arrays, choosing the array by rank.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ItemSellPanel extends SlotPanel {
	private GridSlider grid;
	private Button closeButton4;
	public Item[] items;

	public ItemSellPanel(GameContext game) {
		super(game, Caption.sD);
		items = new Item[16];
		closeButton4 = addButton(width / 2 - 35, height - 33, Caption.R, this, 5002, -8);
		this.addToSection(closeButton4, 0);
		// 4 rows of 4 cells, 32 px each, since ceilDiv(16, 4) = 4.
		grid = new GridSlider((byte) 1, 7, getHeaderHeight() + 3, 128, 128, 32, Util.ceilDiv(items.length, 4), 4);
	}

	@Override
	public void refreshSlots() {
		// Qualifying items are packed from index 0; the array keeps the inventory length, with a
		// null tail.
		slots = new Item[Player.getInstance().inventory.length];
		int count = 0;
		for (int index = 0; index < Player.getInstance().inventory.length; ++index) {
			if (Player.getInstance().inventory[index] != null && Player.getInstance().inventory[index].isTypeThirteenFull()) {
				slots[count] = Player.getInstance().inventory[index];
				++count;
			}
		}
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
					final Packet p = Packet.ofCodeMinus123((byte) -48);
					// Only the first non-null cell is sent: enqueue is followed by break, so later
					// cells are ignored, and nothing is queued when all cells are empty.
					for (int i = 0; i < items.length; ++i) {
						if (items[i] != null) {
							p.writeByte(items[i].rank);
							p.writeShort(items[i].sortKey);
							p.enqueue();
							break;
						}
					}
				} catch (Exception ex) {
					Util.logError(ex);
				}
				break;
			}
			case 5001: {
				// pressedIndex is negative when no cell is pressed; otherwise it indexes items
				// directly.
				if (me.anchor.pressedIndex >= 0)
					focusWidget = addCellItem(me, this, items[me.anchor.pressedIndex]);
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
			for (int y = 0; y < grid.count; ++y) {
				for (int x = 0; x < grid.rows; ++x) {
					if (grid.isIndexVisible(y)) {
						drawItemSlotNoBorder(g, x * grid.step, y * grid.step, items[y * grid.rows + x], y * grid.rows + x == grid.pressedIndex);
					}
				}
			}
			prepareGraphics(g);
			placeAt(g, x + 4, y + getHeaderHeight());
			TextStyle.drawTextAligned(TextStyle.style0, g, Caption.oc, grid.width + 10, 25, 0, -1, -16777216);
			TextStyle.drawTextAligned(TextStyle.style0, g, Util.format(Caption.dU, Util.formatNumber(1000000)), grid.width + 10, 40, 0, -1, -16777216);
			TextStyle.drawTextAligned(TextStyle.style0, g, Caption.od, grid.width + 10, 55, 0, -2560, -16777216);
		} else {
			// Off tab 0 the candidate list is rebuilt on every paint, so it tracks the current
			// inventory.
			refreshSlots();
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
				// Unlike the box panel, items return to the array chosen by their rank, at index
				// sortKey.
				Player.getInstance().getItems(items[i].rank)[items[i].sortKey] = items[i];
				items[i] = null;
			}
		}
	}
}
