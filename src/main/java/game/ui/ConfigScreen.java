/*
 * Full-screen page that draws a titled frame over a grid of the player's items and handles taps on
 * them. createHitAreas registers the grid as kind 1001 plus a screen-wide area. handleHit turns a
 * press on an occupied grid index into a cell-item widget, and kind 1002 returns to the previous
 * screen.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ConfigScreen extends PagedScreen {

	private GridSlider grid;

	/**
	 * Events are deliberately ignored; both overrides are empty.
	 */
	@Override
	public final void postEventFrom(int eventId, Object data, Widget source) {
	}

	@Override
	public final void postEvent(int eventId, Object data) {
	}

	@Override
	public final void paint(Graphics g) {
		int x = 0;
		int y = 0;
		int w = width;
		int h = height;
        drawFrameDefault(g, x, y, w, h, 80, 55, 56);

		TextStyle.drawTextAligned(TextStyle.style0, g, Caption.configTitle, 10, 25, 0,
				-1, -16777216);

		paintWith(g, grid);
		// Slot index is row times grid.count plus column, so with count 5 the slot at row 1,
		// column 2 reads items[7] and is highlighted when pressedIndex is 7.
		for (int i = 0; i < grid.rows; i++) {
			for (int j = 0; j < grid.count; j++) {
				if (grid.isIndexVisible(j)) {
					// Coordinates are grid-relative (column and row times step), drawn after
					// paintWith(g, grid) and before prepareGraphics(g).
					int slotX = j * grid.step;
					int slotY = i * grid.step;
					boolean selected = i * grid.count + j == grid.pressedIndex;
					drawItemSlot(g, slotX, slotY,
							Player.getInstance().items[i
                                    * grid.count + j], selected, 54);
				}
			}
		}

		prepareGraphics(g);
	}

	@Override
	public final void startThreads() {

		grid.startThreads();
	}

	@Override
	public final Vector createHitAreas() {

		// The inherited result is discarded; only the two areas built below are returned.
		super.createHitAreas();

		Vector areas = new Vector();
		areas.addElement(grid.newRegion(1001, this));

		areas.addElement(new MapObject(0, 0, 0, width, height, toolbar, this));

		return areas;
	}

	@Override
	public final void handleHit(MapObject hitArea, int pointerX, int pointerY) {
		switch (hitArea.kind) {
		default:
			break;

		case 1002:
			goBack();
			break;

		case 1001:
			// pressedIndex below 0 means no cell was pressed, so no widget opens.
			if (hitArea.anchor.pressedIndex >= 0)
				focusWidget = addCellItem(hitArea, this,
						Player.getInstance().items[hitArea.anchor.pressedIndex]);
			break;
		}
	}
}
