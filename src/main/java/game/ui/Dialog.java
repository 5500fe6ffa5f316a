/*
 * A modal message box, centred at 200 by 140, that takes the place of the context's current
 * screen, wraps its text into lines, lays them out by mode and routes button hits to actions.
 * Modes 3 and 4 treat the message as a format with a seconds countdown, which tick refreshes from
 * startTime and timeout; mode 4 hides the OK button once fewer than five seconds remain. handleHit
 * closes the dialog for most codes and may first queue a packet, log in, reconnect, stop the
 * network client or forward the hit. finish sends the first Component child's text back with an
 * event code.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public class Dialog extends BaseScreen2 {
	
	public String title = Caption.dA;
	public byte mode;
	public String[] lines;
	public String message;
	public int timeout;
	public int startTime;
	public CachedTexture icon;
	public Widget buttonPanel;
	public byte returnState;
	/** Second line shown under the title (GameContext.pushSubtitled), or null. */
	public String subtitle;

	private Button okButton;

	public Dialog(String text, GameContext parent, int type) {
		// The current screen is popped and the top screen loses its focus widget before this
		// dialog is set up with zOrder 4 over the context.
		parent.pop(parent.current);

		if (parent.top != null) {
			parent.top.removeChild(parent.top.focusWidget);
		}
		
		zOrder = 4;
		layer = parent;
		mode = (byte) type;
		message = text;
		
		layoutCentered(200, 140);
		
		if ((type == 3) || (type == 4)) {
			startTime = (int) (Util.now() / 1000L);
			lines = TextStyle.splitLines(TextStyle.style0, Util.format(text, new StringBuilder().append(timeout).toString()), width - 30);
		} else {
			lines = TextStyle.splitLines(TextStyle.style0, text, width - 30);
		}
		
		okButton = addCenterButton(Caption.HG, -7);
	}

	@Override
	public final void tick() {
		// modes 3 and 4 show a countdown in the message
		if ((mode == 3) || (mode == 4)) {
			int time;
			
			// Remaining seconds are timeout minus the seconds elapsed since startTime, clamped at
			// zero; with timeout 30 and 12 seconds elapsed, 18 is shown.
			if ((time = (int) (timeout - (Util.now() / 1000L - startTime))) < 0) {
				time = 0;
			}
			
			if ((mode == 4) && (time < 5)) {
				okButton.setHidden(true);
			}
			
			lines = TextStyle.splitLines(TextStyle.style0, Util.format(message, new StringBuilder().append(time).toString()), width - 20);
		}
	}

	@Override
	public void paint(Graphics g) {
		drawWindowFull(g, x, y, width, height, title, (byte) 2, hasFooter);
		drawFrameDefault(g, 6, 33, width - 12, height - 48, -11, 55, 56);
		if (subtitle != null) {
			TextStyle.drawTextSimple(TextStyle.style0, g, subtitle, x + width / 2, y + 38, 2, -2560);
		}

		placeAt(g, x + 4, y + getHeaderHeight());

		if (icon != null) {
			g.drawTexture(icon, 0, 0, icon.width, icon.height, 0, width / 2, 23, 3);
			
			for (int i = 0; i < lines.length; i++) {
				// Each line is 12 units tall and the block is moved up by half its height, 6 per
				// line, so the first of three lines starts 18 above the centre.
				TextStyle.drawWidth(TextStyle.style0, g, lines[i], 10, getViewHeight() / 2 + 25 + i * 12 - lines.length * 6, 0, -1, -16777216);
			}
		} else if (mode == 1) {
			for (int i = 0; i < lines.length; i++) {
				TextStyle.drawSpaced(TextStyle.style0, g, lines[i], (width - 8) / 2, getViewHeight() / 2 - 4 + i * 12 - lines.length * 6, 2, -7812062, 3, 0);
			}
		} else if (mode == 2) {
			for (int i = 0; i < lines.length; i++) {
				TextStyle.drawWidth(TextStyle.style0, g, lines[i], 15, getViewHeight() / 2 - 4 + i * 12 - lines.length * 6, 0, -1, -16777216);
			}
		} else {
			for (int i = 0; i < lines.length; i++) {
				TextStyle.drawWidth(TextStyle.style0, g, lines[i], (width - 8) / 2, getViewHeight() / 2 - 4 + i * 12 - lines.length * 6, 2, -1, -16777216);
			}
		}
	}

	@Override
	public void handleHit(MapObject area, int x, int y) {
		// Kinds 2000 to 3000 belong to buttonPanel: the dialog closes first, then the panel
		// handles the hit.
		if ((area.kind >= 2000) && (area.kind <= 3000)) {
			goBack();
			buttonPanel.handleHit(area, x, y);
			return;
		}
		
		switch (area.kind) {
		case 10000:
			goBack();
			return;
		case 10001:
			goBack();
			return;
		case 10002:
			try {
				Packet query; 
				(query = Packet.ofCodeMinus122(returnState)).enqueue();
			} catch (Exception e) {
				Util.logError(e);
			}
			
			goBack();
			return;
		case 10003:
			goBack();
			
			if (layer.top instanceof PagedScreen) {
				((PagedScreen) layer.top).handleHit(area, x, y);
			}
			return;
		case 10004:
			finish((byte) -128);
			return;
		case 10005:
			finish((byte) -127);
			return;
		case 10006:
			try {
				Packet packet; 
				(packet = Packet.ofCodeMinus122((byte) -122)).enqueue();
				
				if (Game2.getInstance().host instanceof LoginScreen) {
					((LoginScreen) Game2.getInstance().host).login();
				}
			} catch (Exception e) {
				Util.logError(e);
			}
			
			goBack();
			return;
		case 10007:
			if (layer instanceof LoginScreen) {
				((LoginScreen) layer).login();
			} else if (layer instanceof LobbyScreen2) {
				((LobbyScreen2) layer).connect();
			}
			
			goBack();
			return;
		case 10008:
			goBack();
			
			if (NetClient.getInstance().isConnected()) {
				Game2.getInstance().stopRequested = true;
				NetClient.getInstance().stop();
			}
			return;
		case 10009:
			goBack();
			Engine.startSoundWorker();
			return;
		case 10010:
			goBack();
			Game2.retryDelay = 0;
			return;
		case 20000: {
			// A replacement dialog is opened and its children are cleared, the error is marked as
			// shown and the app's retry count is set to 50.
			Dialog dialog = layer.openDialog(Caption.ub);
			dialog.children.clear();
			ErrorState.shown = true;
			GameApp.getInstance().retryCount = 50;
			return;
		}
		default: 
			super.handleHit(area, x, y);
			return;
		}
	}

	@Override
	public final Vector createHitAreas() {
		return super.createHitAreas();
	}

	@Override
	public final void postEventFrom(int arg0, Object arg1, Widget arg2) {
	}

	@Override
	public final void postEvent(int arg0, Object arg1) {
	}

	/**
	 * Returns the first child that is a Component, or null when there is none, so finish can read
	 * a typed reply.
	 */
	public final Component findInput() {
		Component component = null;

		for (int i = 0; i < children.size(); ++i) {
			if (children.get(i) instanceof Component) {
				component = ((Component) children.get(i));

				break;
			}
		}

		return component;
	}

	/**
	 * Sends the reply text, which is empty when there is no input child, in a packet built for
	 * eventCode, then clears the input. Any failure is only logged, and finish does not call
	 * goBack, so the dialog stays open.
	 */
	public final void finish(byte eventCode) {
		try {
			String response = "";
			Component textInput;
			if ((textInput = findInput()) != null) {
				response = textInput.getText();
				textInput.setText("");
			}
			Packet packet;
			(packet = Packet.ofCodeMinus125(eventCode)).writeString(response);
			packet.enqueue();
		} catch (Exception e) {
			Util.logError(e);
		}
	}
	
}
