/*
 * Asks for one line of text and sends it in a -93 packet when the centre button (event 100) is
 * pressed. If sending fails, a message is shown.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class TextInputWindow extends PagedScreen {
	private TextField inputField;
	
	public TextInputWindow(GameContext parent) {
		this.zOrder = 2;
		this.layer = parent;
		this.hasFooter = false;
		this.setSize(220, 125);
		this.inputField = this.addEditField(10, 40, 170, "", this, 3);
		// Input is capped at 200 characters.
		this.inputField.maxLength = 200;
		this.addCenterButton(Caption.R, 100);
	}
	
	public final void postEventFrom(int eventId, Object object, Widget source) {

	}
	
	public final void postEvent(int eventId, Object object) {

	}
	
	public final void paint(Graphics g) {
		this.drawFrameDefault(g, 0, 0, this.width, this.height, 80, 55, 56);
		// The prompt sits at y = 28, just above the field at y = 40.
		TextStyle.drawText(TextStyle.style0, g, Caption.iA, 10, 28, 0, -1, -16777216);
	}
	
	public final void startThreads() {
		
	}
	
    public final Vector createHitAreas() {
    	// The base class's regions are built but not returned. The only region covers the whole
    	// window and is anchored on toolbar.
    	super.createHitAreas();
    	Vector v=new Vector();
    	
		v.addElement(new MapObject(0, 0, 0, this.width, this.height, this.toolbar, this));
		
		return v;
	}
	
	public final void handleHit(MapObject event, int x, int y) {
		try {
			switch (event.kind) {
			case 100:	try {
							// Payload is the field text as one string. On failure the host shows
							// Caption.iC instead of logging.
							Packet net = Packet.ofCodeMinus123((byte) -93);
							net.writeString(this.inputField.getText());
							net.enqueue();
						} catch (Exception exception) {
							Game2 game2 = Game2.getInstance();
							game2.host.showMessage(Caption.iC, -1);
						}
			}
		} catch (Exception exception) {
			
		} 
	}
}
