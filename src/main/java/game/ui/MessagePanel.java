/*
 * Modal two-button message dialog. show() removes the layer's focus widgets, clears its children,
 * splits the text into lines and adds the buttons, so it must run before paint. The left button
 * pops the host screen when that is an ErrorState and otherwise opens the login screen; the right
 * one shuts down and exits the app.
 */
package game.ui;

import com.tgame.model.Caption;

public final class MessagePanel extends BaseScreen2 {
	private String[] lines;
	public String message;
	public String title;

	public MessagePanel() {
		title = Caption.dA;
	}

	public void show(final String msg, final GameContext layer) {
		layer.removeChild(layer.focusWidget);
		if (layer.top != null) {
			layer.top.removeChild(layer.top.focusWidget);
		}
		layer.clearAll();
		zOrder = 4;
		this.layer = layer;
		message = msg;
		layoutCentered(200, 140);
		children.clear();
		lines = msg.split("\n");
		addLeftButton(Caption.dR, 1001);
		addRightButton(Caption.dS, 1002);
	}

	@Override
	public void postEventFrom(final int id, final Object arg, final Widget source) {
	}

	@Override
	public void postEvent(final int id, final Object arg) {
	}

	@Override
	public void paint(final Graphics g) {
		this.drawWindowFull(g, x, y, width, height, title, (byte) 2, hasFooter);
		this.drawFrame(g, 6, 33, width - 12, height - 48, -11, 84, 5, 1, 1);
		placeAt(g, x + 4, y + getHeaderHeight());
		for (int i = 0; i < lines.length; ++i) {
			// Lines are 12 px apart and centred as a block: with 3 lines and view height 100, y is
			// 26, 38 and 50.
			TextStyle.drawPlain(g, lines[i], (width - 8) / 2, getViewHeight() / 2 - 6 + i * 12 - lines.length * 6, 2, -1);
		}
	}

	@Override
	public void startThreads() {
	}

	@Override
	public void handleHit(final MapObject me, final int x, final int y) {
		switch (me.kind) {
		case 1001: {
			goBack();
			if (Game2.getInstance().host instanceof ErrorState) {
				Game2.getInstance().popScreen();
				break;
			}
			// The pending screen is reset to the default before the login screen is shown.
			ErrorState.pendingScreen = ErrorState.defaultScreen;
			Game2.getInstance().showScreen(LoginScreen.openScreen());
			break;
		}
		case 1002: {
			goBack();
			GameApp.shutdown();
			GameApp.exitApp();
			break;
		}
		}
	}

	/** Takes the first choice (back to the login screen), as auto-play does. */
	public final void confirm() {
		handleHit(new MapObject(1001, 0, 0, 0, 0, null, this), 0, 0);
	}
}
