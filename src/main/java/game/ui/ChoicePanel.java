/*
 * Centered two-option dialog: both menu items share one SelectionGroup, and the confirm button (id
 * 1001) sends the group's state and the constructor's mode in one packet, then closes.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ChoicePanel extends PagedScreen {
	private SelectionGroup list;
	private int mode;

	public ChoicePanel(GameContext game, final int mode) {
		this.mode = mode;
		zOrder = 2;
		layer = game;
		hasFooter = false;
		layoutCentered(190, 137);
		list = new SelectionGroup(1000, 0);
		addMenuItem(20, 45, Caption.sU[0], this, list);
		addMenuItem(20, 70, Caption.sU[1], this, list);
		addButton(width / 2 - 25, height - 35, Caption.HG, this, 1001, -8);
	}

	@Override
	public void postEventFrom(int id, Object arg, Widget source) {
	}

	@Override
	public void postEvent(int id, Object arg) {
	}

	@Override
	public void paint(Graphics g) {
		this.drawFrameDefault(g, 0, 0, width, height, 80, 55, 56);
		TextStyle.drawTextAligned(TextStyle.style0, g, Caption.pw, 15, 30, 0, -1, -16777216);
	}

	@Override
	public void startThreads() {
	}

	@Override
	public Vector createHitAreas() {
		// The superclass list is still built but discarded; the returned vector holds a single
		// region spanning the whole panel.
		super.createHitAreas();
		final Vector v = new Vector();
		v.addElement(new MapObject(0, 0, 0, width, height, toolbar, this));
		return v;
	}

	@Override
	public void handleHit(final MapObject me, final int x, final int y) {
		switch (me.kind) {
		case 1001: {
			try {
				final Packet p = Packet.ofCodeMinus123((byte) -26);
				p.writeByte(mode);
				// True only when the group's count field is exactly 1, so the server gets a flag
				// rather than an index.
				p.writeBoolean(list.count == 1);
				p.enqueue();
			} catch (Exception ex) {
			}
			this.goBack();
			break;
		}
		case 1002: {
			this.goBack();
			break;
		}
		}
	}
}
