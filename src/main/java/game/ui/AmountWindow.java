/*
 * A small fixed-size dialog for choosing a quantity for one item and sending it. The number field
 * starts at 1, and the two small buttons step it down or up. The confirm button closes the dialog
 * and queues packet 118, which carries the item's sortKey and the chosen amount. All four event
 * hooks are empty, so input arrives only through the single hit area and handleHit.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class AmountWindow extends PagedScreen 
{
	private Item item; 
	private Component amountField; 

	public AmountWindow(GameContext context, Item item) {
		this.zOrder = 2; 
		
		this.layer = context;
		
		this.item = item;
		
		hasFooter = false;
		setSize(180, 120);
		
		amountField = addSimpleTextField(54, getHeaderHeight() + 38, 60, "", this, 2);
		// The field starts at 1 and its minValue is also 1.
		amountField.minValue = 1;	
		amountField.setText("1");
		addChild(amountField);

		addButton(119, getHeaderHeight() + 41, "", this, 1001, 58);
		addButton(140, getHeaderHeight() + 41, "", this, 1002, 57);

		Button okButton = addCenterButton(Caption.HG, 1003);
		okButton.setAnchor(-8);
		okButton.setPosition(okButton.x - 27, okButton.y);
		Button cancelButton = addCenterButton(Caption.iB, -7);
		cancelButton.setAnchor(-8);	
		cancelButton.setPosition(cancelButton.x + 40, cancelButton.y);
	}
	
	public final void dispatchEvent(int type, Object args) {
	}
	
	public final void postEvent(int type, Object args) { }

	public final void postEventFrom(int type, Object args, Widget component) { }
	
	public final void startThreads() { }
	
	/**
	 * The hit areas built by super are thrown away. The returned list holds only one region
	 * spanning the whole window, and it carries the toolbar.
	 */
	public final Vector createHitAreas() {
	
		// A single hit area covering the whole window.
		super.createHitAreas();
		Vector hotSpots = new Vector();
		hotSpots.addElement(new MapObject(0, 0, 0, width, height, toolbar, this));
		return hotSpots;
	}
	
	public final int getHeaderHeight()	{
		return 5;
	}
	
	public final void handleHit(MapObject anchor, int mx, int my) {
	
		
			switch(anchor.kind)
			{
				case 1001:
					// Steps down with a floor of 1: from 1 the value becomes 0 and is clamped back
					// to 1.
					int value = amountField.getValue() - 1;
					if (value <= 0)
						value = 1;
					amountField.setValue(value);
					break;
				case 1002:
					amountField.setValue(amountField.getValue() + 1);
					break;
				case 1003:		
					// goBack runs before the packet is built, so it still happens if writing the
					// packet throws.
					goBack();
					try
					{
						Packet msg;
						msg = new Packet((byte) 118);	
						msg.writeShort(item.sortKey);
						msg.writeShort(amountField.getValue());
						msg.enqueue();
					}
					catch (Exception e)
					{	
						Util.logError(e);
					}
					break;
		
				}
	}

	public final void paint(Graphics g) {
		drawFrameDefault(g, 0, 0, width, height, 0x50, 0x37, 0x38);
		TextStyle.drawTextAligned(TextStyle.style2, g, Caption.hP, 9, getHeaderHeight() + 15, 0, -1, -16777216);
		TextStyle.drawTextAligned(TextStyle.style0, g, Caption.v, 9, getHeaderHeight() + 50, 0, -10831436, -16777216);
		}

}
