/*
 * Draws a titled message window with the first caption line centred in it, and opens a prompt over
 * it when a hit area of kind 1003 is touched.
 */
package game.ui;

import com.tgame.model.Caption;

public final class MessageDialog extends PagedScreen {

	private static MessageDialog instance;

	public final void paint(Graphics g) {
		drawTitledFrame(g, x, y, width, height, Caption.messageTitle,
				(byte) 2, true);
		TextStyle style = TextStyle.style0;

		String text = Caption.messageLines[0];
		// The text anchor is the frame's centre, so a frame at x 10 with width 200 puts the text
		// at x 110.
		TextStyle.drawTextSimple(style, g, text, x + width / 2, y + height / 2, 2, -1);
	}

	public static MessageDialog getInstance() {
		return instance;
	}

	@Override
	public final void handleHit(MapObject hitArea, int x, int y) {
		switch (hitArea.kind) {
			case 1002:
				throw null;
			case 1003:
				// The prompt's position is half the width minus 100 and half the height minus 75,
				// so a 400 by 300 screen gives 100, 75. The prompt becomes the focus widget.
				focusWidget = showPrompt(Caption.promptTitle, Caption.promptText, this,
						width / 2 - 100, height / 2 - 75);

				return;
		}

	}

	@Override
	public final void startThreads() {
	}

	@Override
	public final void postEventFrom(int event, Object param, Widget source) {
	}

	@Override
	public final void postEvent(int event, Object param) {
	}

	private void drawTitledFrame(Graphics g, int x, int y, int w, int h, String title, byte style, boolean highlighted) {
		drawWindowFull(g, x, y, w, h, title, style, highlighted);
	}

	private static TextListDialog showPrompt(String title, String text, WidgetContainer parent, int x, int y) {
		return addLabel(title, text, parent, x, y);
	}
}
