/*
 * Panel of 260 by 200 that pairs a numeric StatusBar field with a list box of Caption.rw choices;
 * paint shows gold and amounts derived from both, and the center button with id 100 sends the two
 * values as a queued packet.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class OptionsPanel extends PagedScreen{
	private StatusBar inputField;
	private ItemList selector;

	public OptionsPanel(GameContext context){
		this.zOrder = 2;
		this.layer = context;
		this.hasFooter = false;
		this.setSize(260, 200);
		String[] labels = Caption.rw;
		StringTable table = new StringTable(0, labels);
		this.inputField = new StatusBar(90, 25, 100, "", this, 0, 2, 1);
		this.addChild(this.inputField);
		this.selector = this.addListBox(90, 70, 100, 5, table, this, 0);
		this.addCenterButton(Caption.R, 100);
	}

	@Override
	public final void postEventFrom(int event, Object data, Widget source){
	}

	@Override
	public final void postEvent(int event, Object data){
	}

	@Override
	public final void paint(Graphics g){
		this.drawFrameDefault(g, 0, 0, this.width, this.height, 80, 55, 56);
		TextStyle.drawWidth(TextStyle.style0, g, Caption.bp, 9, this.getHeaderHeight() - 15, 0, -1, -16777216);
		TextStyle.drawWidth(TextStyle.style0, g, Caption.bq, 84, this.getHeaderHeight() + 5, 1, -1, -16777216);
		TextStyle.drawWidth(TextStyle.style0, g, Caption.br, 84, this.getHeaderHeight() + 50, 1, -1, -16777216);
		TextStyle.drawWidth(TextStyle.style0, g, Caption.bs, 84, this.getHeaderHeight() + 70, 1, -1, -16777216);
		TextStyle.drawWidth(TextStyle.style0, g, "50%", 94, this.getHeaderHeight() + 70, 0, -1, -16777216);
		TextStyle.drawWidth(TextStyle.style0, g, Caption.bt, 84, this.getHeaderHeight() + 90, 1, -1, -16777216);
		TextStyle.drawWidth(TextStyle.style0, g, Util.formatNumber(Player.getInstance().gold) + Caption.bu, 94, this.getHeaderHeight() + 90, 0, -1, -16777216);
		TextStyle.drawWidth(TextStyle.style0, g, Caption.bv, 84, this.getHeaderHeight() + 110, 1, -1, -16777216);
		// StringTable.size holds the list's selected index, so (size + 1) * 100 is 100 for the
		// first row; a field value of 4 with row index 2 shows 4 * 300 = 1200.
		TextStyle.drawWidth(TextStyle.style0, g, Caption.bw + Util.formatNumber(this.inputField.getValue() * ((this.selector.model.size + 1) * 100)) + Caption.bu, 94, this.getHeaderHeight() + 110, 0, -1, -16777216);
		// Scales the same selection by 50, so index 2 gives 150.
		TextStyle.drawWidth(TextStyle.style0, g, Caption.bx + Util.formatNumber((this.selector.model.size + 1) * 50) + Caption.by, 94, this.getHeaderHeight() + 125, 0, -1, -16777216);
	}

	@Override
	public final void startThreads(){
	}

	@Override
	public final Vector createHitAreas(){
		super.createHitAreas();
		Vector areas = new Vector();
		// Returns only one kind-0 area covering the whole panel, anchored to the toolbar with this
		// panel as listener.
		areas.addElement(new MapObject(0, 0, 0, this.width, this.height, this.toolbar, this));
		return areas;
	}

	@Override
	public final void handleHit(MapObject hit, int x, int y){
		switch(hit.kind){
		case 100:
			try{
				// Writes the field value and then the same (size + 1) * 100 shown in paint; any
				// exception while building or queueing silently drops the send.
				Packet packet = Packet.ofCodeMinus123((byte)-89);
				packet.writeInt(this.inputField.getValue());
				packet.writeInt((this.selector.model.size + 1) * 100);
				packet.enqueue();
				return;
			} catch(Exception e){
				break;
			}
		default:
			break;
		}
	}

}
