/*
 * Shows a centred 200x200 titled window that lists the menu strings in a scrollable Slider and
 * reports the chosen row through the game context. A hit on the list area (kind -1001, added in
 * createHitAreas) only arms a four-tick countdown. startThreads counts it down, then stores the
 * pressed row in menu.size and, if notify was requested, dispatches -7 and the menu id. Further
 * hits are ignored while the countdown runs.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ListPanel extends BaseScreen2 {
	private Slider list;
	private byte alignment;
	private StringTable menu;
	private int closeCountdown;
	private MapObject pendingEvent;
	private boolean notifyOnClose;
	public ListPanel(StringTable menu, GameContext layer, byte align, boolean notify) {
		this.layer = layer;
		this.menu = menu;
		this.alignment = align;
		this.notifyOnClose = notify;
		layoutCentered(200, 200);
		// Each menu string gets a 35-pixel row. The list is inset 3 pixels from the left and 29
		// from the top, and is 6 pixels narrower and 62 pixels shorter than the window.
		list = new Slider((byte) 1, 3, 29, width - 6, height - 62, 35, menu.strings.length);
	}
	@Override
	public final void paint(Graphics g) {
		paintBase(g, x, y, width, height, Caption.listTitle, alignment, hasFooter);
		paintWith(g, list);
		for (int i = 0; i < menu.strings.length; i++) {
			if (i == list.pressedIndex) {
				g.setColor(7173754);
				g.fillRect(0, 2 + i * list.step, list.width, list.step - 2);
			}
			// Alignment 2 centres the text on the window and 0 left-aligns it at x 20; any other
			// value draws no text. The hit row is drawn one pixel right and one pixel down.
			if (alignment == 2) {
				if (i == list.hitIndex)
					TextStyle.drawTextSimple(TextStyle.style0, g, menu.strings[i], 1 + width / 2, 1 + i * list.step + list.step / 2, 2, -1);
				else
					TextStyle.drawTextSimple(TextStyle.style0, g, menu.strings[i], width / 2, i * list.step + list.step / 2, 2, -1);
			} else if (alignment == 0) {
				if (i == list.hitIndex)
					TextStyle.drawTextSimple(TextStyle.style0, g, menu.strings[i], 21, 1 + i * list.step + list.step / 2, 0, -1);
				else
					TextStyle.drawTextSimple(TextStyle.style0, g, menu.strings[i], 20, i * list.step + list.step / 2, 0, -1);
			}
			// Each row ends in a two-pixel separator inset 15 pixels on both sides.
			g.setColor(1585983);
			g.fillRect(15, i * list.step + list.step, list.width - 30, 1);
			g.setColor(7173754);
			g.fillRect(15, i * list.step + list.step + 1, list.width - 30, 1);
		}
		prepareGraphics(g);
	}
	@Override
	public final void startThreads() {
		list.startThreads();
		// the chosen entry is applied a few ticks after it was hit
		if (closeCountdown > 0) {
			closeCountdown--;
			if (closeCountdown == 0) {
				menu.size = pendingEvent.anchor.pressedIndex;
				if (notifyOnClose) {
					layer.dispatchEventFrom(-7, this, this);
					layer.dispatchEventFrom(menu.id, menu, this);
				}
				pendingEvent = null;
			}
		}
		
	}
	@Override
	public final void postEventFrom(int i, Object o, Widget colorbutton) {}
	@Override
	public final void postEvent(int i, Object o) {}
	@Override
	public final void handleHit(MapObject event, int param1, int param2) {
		if (closeCountdown > 0)
			return;
		try {
			switch (event.kind) {
				case -1001 :
					if (event.anchor.pressedIndex >= 0) {
						closeCountdown = 4;
						pendingEvent = event;
						return;
					}
					break;
				case -1000 :
					// Unlike the delayed path, this dispatches at once, whatever notifyOnClose is,
					// and leaves menu.size unchanged.
					layer.dispatchEventFrom(-7, this, this);
					layer.dispatchEventFrom(menu.id, menu, this);
					break;
				default :
					super.handleHit(event, param1, param2);
			}
		} catch (Exception e) {
		}
	}
	@Override
	public final Vector createHitAreas() {
		Vector vector;
		(vector = super.createHitAreas()).addElement(new MapObject(-1001, list.x, list.y, list.x + list.width, list.y + list.height, list, this));
		return vector;
	}

	/**
	 * Ignores the style argument and draws the frame with style 2.
	 */
	private void paintBase(Graphics g, int x, int y, int w, int h, String title, byte style, boolean highlighted) {
		drawWindowFull(g, x, y, w, h, title, (byte) 2, highlighted);
	}
}
