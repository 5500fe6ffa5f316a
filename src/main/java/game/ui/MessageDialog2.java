/*
 * Shows a message wrapped to fit a 240x150 window centred on the screen and closes when the OK
 * button (hit kind 100) is pressed. clearDragWidget sends packet -89 and resets the game screen's
 * pending message to an empty string.
 */
package game.ui;

import com.tgame.model.Caption;

/**
 * Dialog showing a wrapped message with an OK button.
 */
public final class MessageDialog2 extends PagedScreen {
	private String[] lines;


	public MessageDialog2(final String message, final GameContext h) {
		layer = h;
		setSize(240, 150);
		hasFooter = false;
		addCenterButton(Caption.okLabel, 100);
		addRightButton();
		// Wraps the text to width - 40, which is 200 pixels.
		lines = TextStyle.splitLines(TextStyle.style0, message, this.width - 40);

	}

	@Override
	public final void postEventFrom(final int eventId, final Object source, final Widget sender) {
	}

	@Override
	public final void handleHit(final MapObject e, final int lastOpened, final int parentIndex) {
		if (e.kind == 100){
			goBack();
		}
	}

	@Override
	public final void clearDragWidget() {
		Packet o = new Packet((byte) -89);
		o.enqueue();
		GameScreen.getInstance().pendingMessage = "";
	}

	@Override
	public final void postEvent(final int eventId, final Object source) {		
	}
	
	@Override
	public final void paint(final Graphics g) {
		drawWindowFull(g, x, y, width, height, Caption.messageTitle , (byte) 2, hasFooter);
		paintBox(g, 6, 33, width - 12, height - 48, -11, 55, 56);
		for (int i = 0; i < lines.length; i++) {
			// Lines are centred vertically at 12-pixel spacing: with 3 lines and a view height of
			// 100, the y values are 12 + 50 - 18 = 44, then 56 and 68.
			TextStyle.drawTextAligned(TextStyle.style0, g, lines[i], 10, 12
					+ getViewHeight() / 2 + i * 12 - lines.length
					* 6, 0, -1, -16777216);
		}
	}

	@Override
	public final void startThreads() {
	}

	/** Centres the window on the screen (it has no close button). */
	private void addRightButton() {
		setPosition(Game2.getInstance().screenWidth / 2 - width / 2, Game2.getInstance().screenHeight / 2 - height / 2);
	}

	private void paintBox(Graphics g, int x, int y, int w, int h, int bgTex, int cornerIcon, int edgeTex) {
		drawFrameDefault(g, x, y, w, h, bgTex, cornerIcon, edgeTex);
	}

	private int getContentHeight() {
		return getViewHeight();
	}
}
