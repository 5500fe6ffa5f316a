/*
 * Shows a scrolling, read-only text window built from a packet. The int read from the packet is
 * appended to the first line. The centre button (event 1000) sends a -83 packet back. If reading
 * fails in the constructor, the exception is dropped.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class TextInfoWindow extends PagedScreen {
	
	private Slider scrollList;
	
	public String[] lines;
	
	public int count = 0;

	public TextInfoWindow(GameContext parent, Packet packet) {
		try {
			this.zOrder = 2;
			this.layer = parent;
			this.setSize(280, 160);
			this.addCenterButton(Caption.cK, 1000);
			PacketReader in = packet.reader;
			// Only one int is read from the packet; paint appends it to the first text line.
			this.count = in.input.readInt();
			this.lines = TextStyle.splitLines(TextStyle.style0, Caption.jB, this.width - 35);
			// One slider row per wrapped line, 14 pixels high, matching the y step in paint.
			this.scrollList = new Slider((byte) 1, 15, 14, this.width - 35, 112, 14, this.lines.length);
		} catch (Exception exception) {
			
		}
	}
	
	public final void postEventFrom(int eventId, Object object, Widget source) {
		
	}
	
	public final void postEvent(int eventId, Object object) {
		
	}
	
	public final void paint(Graphics g) {
		this.drawFrameDefault(g, 0, 0, this.width, this.height, 80, 55, 56);
		this.paintWith(g, this.scrollList);
		for (int i = 0; i < this.lines.length; i++) {
			if (this.scrollList.isIndexVisible(i)) {
				if (i == 0) {
					TextStyle.drawTextSimple(TextStyle.style0, g, Util.appendCount(this.lines[i], Util.formatNumber(this.count)), 0, 5 + i * 14, 0, -1);
				} else {
				     TextStyle.drawTextSimple(TextStyle.style0, g, this.lines[i], 0, 5 + i * 14, 0, -1);
				}
			}
		}
		
		this.prepareGraphics(g);
	}
	
	public final void startThreads() {
		this.scrollList.startThreads();
	}
	
	public final void handleHit(MapObject event, int x, int y) {
		super.handleHit(event, x, y);
		switch (event.kind) {
		case 1000:
			try {
				// The packet is sent with no payload written here. A failure is logged.
				Packet net = Packet.ofCodeMinus123((byte) -83);
				net.enqueue();
			} catch (Exception exception) {
				Util.logError(exception);
			}
			break;
		}
	}
	
    public final Vector createHitAreas() {
    	Vector v=new Vector();
    	v.addElement(this.scrollList.newRegion(1010, this));
		return v;
	}
}
