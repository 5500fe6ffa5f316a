/*
 * Asks how many of an item to use, with minus and plus buttons beside a numeric field, then closes
 * on OK and calls sendItemUse once per unit. The header height is fixed at 5, so every
 * header-relative position is offset from that.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class QuantityDialog2 extends PagedScreen{
	private Component quantityInput;
	private Item item;
	
	public QuantityDialog2(final GameContext h, final Item item) {
		zOrder = 2;
		layer = h;
		this.item = item;
		hasFooter = false;
		setSize(180, 120);
		// The field starts at 1 with a minimum of 1.
		quantityInput = addSimpleTextField(54, getHeaderHeight() + 38, 60, "", this, 2);
		quantityInput.minValue = 1;
		quantityInput.setText("1");
		this.addChild(quantityInput);
		// Minus (1001) and plus (1002) buttons with icon ids 58 and 57; OK is 1003 and Cancel is
		// -7.
		addButton(124 - 5, getHeaderHeight() + 41, "", this, 1001, 58);
		addButton(145 - 5, getHeaderHeight() + 41, "", this, 1002, 57);

		Button button = addCenterButton(Caption.okLabel, 1003);
		button.setAnchor(-8);
		button.setPosition(button.x - 27, button.y);
		button = addCenterButton(Caption.cancelLabel, -7);
		button.setAnchor(-8);
		button.setPosition(button.x + 40, button.y);
	}
	
	@Override
	public final void dispatchEvent(int param, Object target) {
	}
	
	@Override
	public final void postEvent(final int eventId, final Object source) {
	}
	@Override
	public final void postEventFrom(int eventId, final Object source, final Widget sender) {
	}
	
	@Override
	public final int getHeaderHeight() {
		return 5;
	}
	
	@Override
	public final void paint(Graphics g) {
		drawFrameDefault(g, 0, 0, width, height, 80, 55, 56);
		TextStyle.drawText(TextStyle.style1, g, Caption.quantityTitle, 9, getHeaderHeight() + 15 , 0, -1, -16777216);
		TextStyle.drawText(TextStyle.style0, g, Caption.quantityLabel, 9, getHeaderHeight() + 50, 0, -10831436, -16777216);
	}
	
	@Override
	public final void startThreads() {
	}
	@Override
	public final Vector createHitAreas() {
			// The inherited areas are built but then replaced by a single region that covers the
			// whole dialog.
			super.createHitAreas();
			final Vector v = new Vector();
			v.addElement(new MapObject(0, 0, 0, width, height, toolbar, this));
			return v;
	}
	
	@Override
	public final void handleHit(final MapObject e, final int lastOpened, final int parentIndex) {
		switch (e.kind) {
		case 1001: {
			// Decrement clamps at 1: from 1 the value would become 0, so it is set back to 1.
			int current = quantityInput.getValue() - 1;
			if (current <= 0) {
				current = 1;
			}
			quantityInput.setValue(current);
			break;
		}
		case 1002: {
			// No upper bound is applied here; OK checks the value against the item count.
			int current = quantityInput.getValue() + 1;
			quantityInput.setValue(current);
			break;
		}
		case 1003: {
			try {
				// Values from 0 up to item.getCount() pass, and 0 sends nothing.
				if (quantityInput.getValue() < 0 || quantityInput.getValue() > item.getCount()) {
					GameScreen.getInstance().showMessage(Caption.invalidQuantityText, -65536);
					return;
				}
				// The dialog closes before the uses are sent; a quantity of 3, for example, makes
				// three separate item-use calls.
				goBack();
				for (int i = 0; i < quantityInput.getValue(); i++) {
					GameScreen.getInstance().sendItemUse(item);
				}
			} catch (Exception ex) {
				Util.logError(ex);
			}
			break;
		}
		}
	}
}
