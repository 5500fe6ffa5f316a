/*
 * Reads a list of matches from a server packet and shows each one as a row with its id, both names
 * and a score; tapping a row offers a single watch action that sends the match id back. The
 * constructor parses the entries and sizes the slider to their count. createHitAreas registers the
 * slider as region 1003, handleHit opens the popup, and postEventFrom receives the popup choice as
 * event 2002.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class MatchListDialog extends PagedScreen {
	private Slider list;
	/**
	 * Filled in packet order; slider row j shows entries[j].
	 */
	public MatchEntry[] entries;
	
	public MatchListDialog(GameContext h, Packet o){
		try{
			this.layer = h;
			setSize(310, 218);
			hasFooter = false;
			
			PacketReader r = o.reader;
			// Wire layout: a short count, then for each entry a short id, two strings and an int
			// score.
			entries = new MatchEntry[r.input.readShort()];
			for(int i=0;i<entries.length;i++){
				entries[i]  = new MatchEntry();
				entries[i].id = o.reader.input.readShort(); // matchId
				entries[i].nameA  = o.reader.readString();
				entries[i].nameB = o.reader.readString();
				entries[i].score = o.reader.input.readInt();
			}	
			
			// One 22-pixel row per entry.
			list = new Slider((byte) 1, 4, getHeaderHeight() + 28, width - 8, 154, 22, entries.length);
		}catch(Exception e){
		}
	}
	
	@Override
	public final void startThreads() {
		list.startThreads();
	}
	@Override
	public final void postEventFrom(final int eventId, final Object source, final Widget sender) {
		switch (eventId) {
		case 2002: {
			// The popup's string table carries the tapped row index as its id, and that index
			// picks the entry.
			final StringTable stringTable = (StringTable) source;
			try{
				final MatchEntry entry = entries[stringTable.id];
				// The entry's id is written as a short.
				Packet j = Packet.ofCodeMinus123((byte) -40);
				j.writeShort(entry.id);
				j.enqueue();
			}catch(Exception e){
			}
		}	
			break;
		}
	}
	
	@Override
	public final void postEvent(final int eventId, final Object source) {
	}
	
	@Override
	public final Vector createHitAreas() {
		
		final Vector vector = super.createHitAreas();


		vector.addElement(list.newRegion(1003, this));
		return vector;
	}
	
	@Override
	public final void paint(final Graphics g) {
		drawWindowFull(g, x, y, width, height, Caption.matchListTitle , (byte) 2, hasFooter);
		paintWith(g, list);
		
		// The column header sits at y -28, just above the first row in the list's coordinates,
		// with column x positions matching the row text below.
		drawFrameDefault(g, 0, -28, list.width, 28, -11, 55, 56);
		TextStyle.drawText(TextStyle.style1, g, Caption.matchColumnTitles[0], 10 + 34, 
				-15, 2, -6488, -10275328);
		TextStyle.drawText(TextStyle.style1, g, Caption.nameHeader, 10 + 100,
				-15, 2, -6488, -10275328);
		TextStyle.drawText(TextStyle.style1, g, Caption.nameHeader, width - 110,
				-15, 2, -6488, -10275328);
		TextStyle.drawText(TextStyle.style1, g, Caption.scoreHeader, width - 44,
				-15, 2, -6488, -10275328);
		
		paintWith(g, list);
		
		for (int j = 0; j < list.count; j++) {
			if(list.isIndexVisible(j)) {	
				// The pressed row gets a filled highlight behind its text.
				if (j == list.pressedIndex) {
					g.setColor(0x00C8722A);
					g.fillRect(5, j * list.step, list.width - 10, list.step);
				}
				MatchEntry entry = entries[j];
				// Text is placed 8 pixels into each row.
				TextStyle.drawText(TextStyle.style0,g,Util.formatNumber(entry.id), 10 + 34, 
						8 + list.step * j, 2, -3604601, -16777216);
				TextStyle.drawText(TextStyle.style0,g, entry.nameA, 10 + 100,
						8 + list.step * j, 2, -3604601, -16777216);
				TextStyle.drawText(TextStyle.style0,g, "vs", 160 - 10,
						8 + list.step * j, 2, -3604601, -16777216);
				TextStyle.drawText(TextStyle.style0,g, entry.nameB, width - 110,
						8 + list.step * j, 2, -3604601, -16777216);
				TextStyle.drawText(TextStyle.style0,g, Util.formatNumber(entry.score), width - 44,
						8 + list.step * j, 2, -3604601, -16777216);
				
				
			}
		}
		
		prepareGraphics(g);
		list.paintWithOffset(g, -15, -10);

	}
	
	@Override
	public final void handleHit(final MapObject e, final int lastOpened, final int parentIndex) {
		super.handleHit(e,lastOpened, parentIndex);

		switch (e.kind) {
		case 1001: {
			break;
		}
		case 1003: {
			
			// Builds parallel label and id arrays from the menu items for the popup, which is
			// placed 25 pixels right of the first coordinate passed to handleHit.
			if(e.anchor.pressedIndex >= 0) {
				int fId = e.anchor.pressedIndex;
				Vector items = new Vector();
				items.addElement(new MenuItem(2002, Caption.watchLabel));
				if(items.size() > 0) {
					String[] texts = new String[items.size()];
					short[] ids = new short[items.size()];
					for(int i = 0; i < items.size(); i++) {
						MenuItem node = (MenuItem)items.elementAt(i);
						texts[i] = node.label;
						ids[i] = (short)node.id;
					}
					focusWidget =  addSprite(this, lastOpened + 25, parentIndex, new StringTable(fId, ids, texts));
				}
			}
			break;
		}
		}
	}
}
