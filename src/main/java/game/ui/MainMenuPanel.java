/*
 * Centered menu with three buttons stacked 30 px apart, whose captions and ids depend on game
 * state at build time. Button 103 (built only when the current panel's kind is 4) sends packet -41
 * and 100 just closes. Button 101 closes and sends packet 48. Button 102 asks for confirmation,
 * whose 2003 reply sends packet 49.
 */
package game.ui;

import com.tgame.model.Caption;

public final class MainMenuPanel extends PagedScreen {
	public MainMenuPanel(GameContext game) {
		layer = game;
		layoutCentered(240, 170);
		hasFooter = false;
		if (GameScreen.getInstance().currentPanel().kind == 4) {
			addChild(addButton(width / 2 - 37, 70, Caption.oJ, this, 103, 7));
		} else {
			addChild(addButton(width / 2 - 37, 70, Caption.rb[0], this, 100, 7));
		}
		if (GameScreen.getInstance().isMovingStatus()) {
			addChild(addButton(width / 2 - 37, 100, Caption.rb[2], this, 101, 7));
		} else {
			addChild(addButton(width / 2 - 37, 100, Caption.rb[1], this, 101, 7));
		}
		addChild(addButton(width / 2 - 37, 130, Caption.rb[3], this, 102, 7));
	}

	@Override
	public void handleHit(final MapObject me, final int x, final int y) {
		switch (me.kind) {
		case 103: {
			try {
				// No request is sent while a text input panel is on top; openRankings and openQuit
				// apply the same guard.
				if (GameScreen.getInstance().top instanceof TextInputPanel) {
					break;
				}
				Packet.ofCodeMinus123((byte) -41).enqueue();
			} catch (Exception ex) {
				return;
			}
			break;
		}
		case 2003: {
			OptionsScreen.getInstance().setActive(false);
			openQuit();
			break;
		}
		case 100: {
			goBack();
			break;
		}
		case 101: {
			goBack();
			openRankings();
			// The panel closes before the request is queued, and the options screen is deactivated
			// last.
			OptionsScreen.getInstance().setActive(false);
			break;
		}
		case 102: {
			Game2.getInstance().host.showConfirm(Caption.dM, 2003, this);
			break;
		}
		}
	}

	@Override
	public void postEventFrom(final int id, final Object arg, final Widget source) {
	}

	@Override
	public void postEvent(final int id, final Object arg) {
	}

	@Override
	public void paint(final Graphics g) {
		this.drawWindowFull(g, x, y, width, height, Caption.cC, (byte) 2, hasFooter);
		// With a killer name, the line embeds it between two captions; otherwise a fixed caption
		// is shown.
		if (GameScreen.killerName.length() > 0) {
			TextStyle.drawTextAligned(TextStyle.style0, g, Caption.dN + GameScreen.killerName + Caption.dO, width / 2, 44, 2, -2560, -16777216);
		} else {
			TextStyle.drawTextAligned(TextStyle.style0, g, Caption.dP, width / 2, 44, 2, -2560, -16777216);
		}
		TextStyle.drawTextAligned(TextStyle.style0, g, Caption.dQ, width / 2, 57, 2, -2560, -16777216);
	}

	@Override
	public void startThreads() {
	}

	public static void openRankings() {
		if (GameScreen.getInstance().top instanceof TextInputPanel) {
			return;
		}
		new Packet((byte) 48).enqueue();
	}

	public static void openQuit() {
		if (GameScreen.getInstance().top instanceof TextInputPanel) {
			return;
		}
		new Packet((byte) 49).enqueue();
	}
}
