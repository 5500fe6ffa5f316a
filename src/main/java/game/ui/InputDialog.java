/*
 * A centred 200 by 140 box that shows a fixed set of text lines over a filled panel with one
 * button. It maps hit codes to the same close, packet, login and network-stop actions as the
 * message dialog. Kinds 2000 to 3000 close it and go on to contentPanel, while 10004 and 10005
 * send the first Component child's text with an event code.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class InputDialog extends BaseScreen2 {
	
	public String title = Caption.dA;
	public byte type;
	public Widget contentPanel;
	
	private byte returnState;
	private final Button inputField;
	private String[] lines;

	public InputDialog(String[] texts, GameContext parent, int style, int widget) {
		parent.pop(parent.current);
		
		if (parent.top != null) {
			parent.top.removeChild(parent.top.focusWidget);
		}
		
		zOrder = 4;
		layer = parent;
		lines = texts;
		returnState = (byte) 0;

		layoutCentered(200, 140);
		// The button sits 37 units left of the middle and 29 above the bottom edge, and setText
		// later replaces its label.
		inputField = addButton(width / 2 - 37, height - 29, Caption.HG, this, widget, -24);
		refreshBack();
	}
	
	public final void setText(String value) {
		inputField.label = value;
	}

	@Override
	public final void paint(Graphics g) {
		drawFrameDefault(g, 2, 19, width - 3, height - 29, -11, 55, 56);

		g.setColor(-10275328);
		g.fillRect(6, 23, width - 12, height - 38);
		placeAt(g, x + 4, y + getHeaderHeight());

		for (int i = 0; i < lines.length; i++) {
			// Lines are 12 units apart and centred on half the view height; with two lines, the
			// first starts 12 above that point.
			TextStyle.drawPlain(g, lines[i], width / 2, getViewHeight() / 2 + i * 12 - lines.length * 6, 2, -1);
		}
	}

	@Override
	public final void handleHit(MapObject area, int x, int y) {
		if ((area.kind >= 2000) && (area.kind <= 3000)) {
			goBack();
			contentPanel.handleHit(area, x, y);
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
				Packet packet; 
				(packet = Packet.ofCodeMinus122(type)).enqueue();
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
			
			// Stopping happens only while a connection is up, and stopRequested is raised before
			// the client is stopped.
			if (NetClient.getInstance().isConnected()) {
				Game2.getInstance().stopRequested = true;
				NetClient.getInstance().stop();
			}
			return;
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

	@Override
	public final void tick() {
	}

	/**
	 * Returns the first Component child, or null; finish sends an empty reply when it gets null.
	 */
	private Component findInput() {
		Component component = null;
		
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof Component) {
				component = ((Component) children.get(i));
				break;
			}
		}
		
		return component;
	}

	/**
	 * Unlike the close codes, this does not call goBack: the reply is read, the input is cleared
	 * and a packet is enqueued, and any error is only logged.
	 */
	private void finish(byte callbackId) {
		try {
			String response = "";
			Component target;
			if ((target = findInput()) != null) {
				response = target.getText();
				target.setText("");
			}
			
			Packet packet; 
			(packet = Packet.ofCodeMinus125(callbackId)).writeString(response);
			packet.enqueue();
		} catch (Exception e) {
			Util.logError(e);
		}
	}
	
}
