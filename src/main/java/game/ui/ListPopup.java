/*
 * Popup listing the strings in a Vector, with a close button. Picking an entry copies it into the
 * parent MailScreen's recipient field and closes the popup. The parent must be a MailScreen for
 * that path to work.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ListPopup extends ItemGroup {

	private Button[] buttons = new Button[1];
	private Slider[] scrollbars;
	private Slider list;

	private Vector items;

	public ListPopup(int x, int y, int width, WidgetContainer parent,
			Vector items) {
		this.parent = parent;
		this.items = items;
		int size = items.size();
		// Centered horizontally on x; height grows 15 per entry plus 25 for the title, so 4 names
		// give 85.
		setPosition(x - width / 2, y);
		setSize(width, 25 + size * 15);
		// The close button carries id 2001, which handleHit treats as a close request.
		buttons[0] = new Button(width - 17, 3, 0, 0, "", parent, 2001, 52);
		scrollbars = createItems(buttons);
		// Rows are 15 pixels high, matching the height computed above, with one row per item.
		list = new Slider((byte) 1, 5, 20, width - 10, size * 15, 15,
				items.size());
	}

	@Override
	public final void paint(Graphics g) {
		drawFrame(g, 0, 0, width, height, -14, 84, 5, 1, 1);
		TextStyle.drawTextAligned(TextStyle.style0, g, Caption.listTitle, 5, 10, 0,
				-6488, -10275328);
		int offsetX = g.translateX;
		int offsetY = g.translateY;

		paintWith(g, list);
		for (int i = 0; i < items.size(); i++) {
			String name = (String) items.get(i);
			// Each name is placed 6 pixels down plus its row times the list step, inside the
			// list's painted area.
			TextStyle.drawTextAligned(TextStyle.style0, g, name, 3, 6
					+ i * list.step, 0, -1, -16777216);
		}
		prepareGraphics(g);

		// Buttons and the scrollbar offset are painted after prepareGraphics so they sit outside
		// the list area.
		paintItems(g, buttons, offsetX, offsetY);
		placeAt(g, offsetX, offsetY);
		list.paintWithOffset(g, -21, -5);
	}

	@Override
	public final void startThreads() {
		list.startThreads();
		// Keeps the created scrollbar items in step with the button array.
		syncItems(buttons, scrollbars);
	}

	@Override
	public final Vector createHitAreas() {
		Vector areas = new Vector();
		areas.addElement(scrollbars[0].newRegion(buttons[0].id,
				this));
		areas.add(list.newRegion(2000, this));
		return areas;
	}

	@Override
	public final void handleHit(MapObject area, int x, int y) {
		switch (area.kind) {
		default:
			break;

		// After setting the recipient, the case deliberately falls through to 2001, so the popup
		// also closes.
		case 2000:
			((MailScreen) parent).recipientField.setText((String) items
					.get(list.pressedIndex));
		case 2001:
			parent.removeChild(this);
			break;
		}
	}
}
