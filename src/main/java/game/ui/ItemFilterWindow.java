/*
 * Lists roster entries in a scrolling table with a tab bar and a filter list box, and opens a
 * three-action menu for a pressed row. modeSelector.tabs.size and filterToggle.model.size are read
 * as the current mode and filter. A tab press calls setMode, which reports both values in a -53
 * packet. Event 1002 calls refreshList, which rebuilds visibleEntries and the slider. A row press
 * opens a popup whose StringTable id is the row. The chosen action, event 2002 to 2004, then uses
 * visibleEntries[id].name.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ItemFilterWindow extends PagedScreen {
	private TabBar modeSelector;
	private Slider listScroll;
	private ItemList filterToggle;
	/**
	 * Static, so a new instance opens on the tab picked last.
	 */
	private static int lastSelected;
	
	/**
	 * Starts empty; refreshList filters it into visibleEntries, which paint and the menu actions
	 * index by row.
	 */
	public RosterEntry[] allEntries = new RosterEntry[0];
	public RosterEntry[] visibleEntries = new RosterEntry[0];
	
	public ItemFilterWindow(GameContext parent) {
		this.layer = parent;
		this.setSize(316, 213);
		this.hasFooter = false;
		StringTable tabLabels = new StringTable(1001, Caption.ru);
		this.modeSelector = new TabBar(tabLabels, 4, this.getHeaderHeight(), this.width - 8, 23, 76, this);
		this.filterToggle = this.addListBox(225, this.modeSelector.getHeight() + 4, 80, 3, new StringTable(1002, Caption.rv), this, 0);
		// refreshList creates listScroll, which startThreads, paint and createHitAreas all use.
		this.refreshList();
		this.setMode(lastSelected);
	}
	
	public final void refreshList() {
		// Filter 0 shows every entry in the same array, 1 only category 6, 2 only category 7. Any
		// other value keeps the previous visibleEntries. For example, categories 6, 7, 6 under
		// filter 1 leave two rows.
		if (this.filterToggle.model.size == 0) {
			this.visibleEntries = this.allEntries;
		} else if (this.filterToggle.model.size == 1) {
			Vector matches = new Vector();
			for (int i = 0; i < this.allEntries.length; i++) {
				if (this.allEntries[i].category == 6) {
					matches.add(this.allEntries[i]);
				}
			}
			this.visibleEntries = new RosterEntry[matches.size()];
			for (int i = 0; i < this.visibleEntries.length; i++) {
				this.visibleEntries[i] = (RosterEntry) matches.get(i);
			}
		} else if (this.filterToggle.model.size == 2) {
			Vector matches = new Vector();
			for (int i = 0; i < this.allEntries.length; i++) {
				if (this.allEntries[i].category == 7) {
					matches.add(this.allEntries[i]);
				}
			}
			this.visibleEntries = new RosterEntry[matches.size()];
			for (int i = 0; i < this.visibleEntries.length; i++) {
				this.visibleEntries[i] = (RosterEntry) matches.get(i);
			}
		}
		
		// The slider is rebuilt with the new row count, so row indexes in paint and handleHit stay
		// within visibleEntries.
		this.listScroll = new Slider((byte) 1, 4, this.modeSelector.getHeight() + 28, this.width - 8, 126,  18, this.visibleEntries.length);
	}
	
	/**
	 * Any mode other than 0 disables the filter list box. The new state is then reported.
	 */
	private void setMode(int mode) {
		this.modeSelector.select(mode);
	    switch (mode) {
	      default:
	        this.filterToggle.disabled = true; 
	        break;
	      case 0:
	        this.filterToggle.disabled = false; 
	        break;
	    } 
	    saveSettings();
	}
	
	private void saveSettings() {
		try {
			Packet packet;
			(packet = new Packet((byte) -53)).writeByte(this.modeSelector.tabs.size);
			packet.writeByte(this.filterToggle.model.size);
			packet.enqueue();
		} catch (Exception exception) {
			Util.logError(exception);
		}
	}
	
	public final void startThreads() {
		this.modeSelector.update();
		this.listScroll.startThreads();
	}
	
	public final void postEventFrom(int eventId, Object object, Widget source) {
		switch (eventId) {
		// Event 1002 matches the id of the filter's string table, so a filter change rebuilds the
		// list.
		case 1002:
			this.refreshList();
			return;
		case 2002: {
			// table.id is the row the popup was opened for, set in handleHit. Exceptions in these
			// actions are ignored.
			StringTable table = (StringTable) object;
			try {
				GameScreen.getInstance();
				GameScreen.sendInviteRequest(this.visibleEntries[table.id].name);
			} catch (Exception exception) {

			}
			break;
		}
		case 2003: {
			StringTable table = (StringTable) object;
			try {
				GameScreen.getInstance();
		        GameScreen.sendAliasRequest(this.visibleEntries[table.id].name);
			} catch (Exception exception) {
					
			}
			break;
		}
		case 2004: {
			StringTable table = (StringTable) object;
			try {
		        // The target name is kept in Settings2 before the message screen opens.
		        Settings2.targetName = this.visibleEntries[table.id].name;
		        SimpleScreen screen = new SimpleScreen(GameScreen.getInstance(), 6);
		        GameScreen.getInstance().showMessageTo(this.visibleEntries[table.id].name, screen);
		        return;
		    } catch (Exception exception) {
		    	return;
		    } 
		}
		}
	}
	
	public final void postEvent(int eventId, Object object) {
		
	}
	
	public final Vector createHitAreas() {
		Vector v=super.createHitAreas();
		v.addElement(this.modeSelector.createHitArea());
		v.addElement(this.listScroll.newRegion(1003, this));
		
		int selectedMode = this.modeSelector.tabs.size;
		
		return v;
	}
	
	public final void paint(Graphics g) {
		this.drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.be, (byte)2, this.hasFooter);
		this.modeSelector.paint(g);
		this.paintWithSkin(g, this.listScroll);
		this.drawFrameDefault(g, 0, -28, this.listScroll.width, 28, -11, 55, 56);
		 TextStyle.drawText(TextStyle.style1, g, Caption.bf, 20, -15, 2, -6488, -10275328);
		 TextStyle.drawText(TextStyle.style1, g, Caption.bg, 70, -15, 2, -6488, -10275328);
		// The level column header, like the level values, is drawn only in mode 0.
		if (this.modeSelector.tabs.size == 0) {
			TextStyle.drawText(TextStyle.style1, g, Caption.bh, 130, -15, 2, -6488, -10275328);
		}
		 TextStyle.drawText(TextStyle.style1, g, Caption.IU, 190, -15, 2, -6488, -10275328);
		
		 this.paintWith(g, this.listScroll);
		 for (int i = 0; i < this.listScroll.count; i++) {
			 if (this.listScroll.isIndexVisible(i)) {
				 if (i == this.listScroll.pressedIndex) {
					 // The pressed row gets a filled background under its text.
					 g.setColor(13136426);
					 g.fillRect(0, this.listScroll.step * i, this.listScroll.width, this.listScroll.step);
				 }
				 // Slider rows map one-to-one to visibleEntries because the slider was built with
				 // that array's length.
				 RosterEntry entry = this.visibleEntries[i];
				 TextStyle.drawText(TextStyle.style0, g, new StringBuilder().append(i + 1).toString(), 20, 8 + i * this.listScroll.step, 2, -3604601, -16777216);
				 TextStyle.drawText(TextStyle.style0, g, entry.name, 70, 8 + i * this.listScroll.step, 2, -3604601, -16777216);
				 if (this.modeSelector.tabs.size == 0) {
					 TextStyle.drawText(TextStyle.style0, g, Util.formatNumber(entry.level), 130, 8 + i * this.listScroll.step, 2, -3604601, -16777216);
				 }
				 TextStyle.drawText(TextStyle.style0, g, entry.detail, 190, 8 + i * this.listScroll.step, 2, -3604601, -16777216);
				 // Category 6 and 7 rows get a label in the last column; other categories get
				 // none.
				 if (entry.category == 6) {
					 TextStyle.drawText(TextStyle.style0, g, Caption.bj, 255, 8 + i * this.listScroll.step, 2, -3604601, -16777216);
				 } else if (entry.category == 7) {
					 TextStyle.drawText(TextStyle.style0, g, Caption.bk, 255, 8 + i * this.listScroll.step, 2, -3604601, -16777216);
				 }
			 }
		 }
		
		this.prepareGraphics(g);
	}
	
	public final void handleHit(MapObject event, int x, int y) {
		switch (event.kind) {
		case 1001:
			if (event.anchor.pressedIndex >= 0) {
	            // The tab is stored in the static field before setMode, so later instances reopen
	            // on it.
	            lastSelected = event.anchor.pressedIndex;
	            this.setMode(event.anchor.pressedIndex);
			}
			break;
		case 1003:
			if (event.anchor.pressedIndex >= 0) {
				int i = 0;
				Vector vector = new Vector();
				vector.addElement(new MenuItem(2002, Caption.bl));
				vector.addElement(new MenuItem(2003, Caption.bm));
			    vector.addElement(new MenuItem(2004, Caption.bn));
			    
			    if (vector.size() > i) {
			    	MenuItem menu;
			    	// Labels and ids are copied into parallel arrays. The popup table carries the
			    	// pressed row as its id, so the chosen action knows its entry.
			    	String[] names = new String[vector.size()];
			    	short[] ids = new short[vector.size()];
			    	
			    	for (i = 0; i < vector.size(); i++) {
			    		menu = (MenuItem) vector.elementAt(i);
			    		names[i] = menu.label;
			    		ids[i] = (short) menu.id;
			    	}
			    	
			    	// The popup opens 25 pixels right of the press and becomes focusWidget.
			    	this.focusWidget = this.addSprite(this, x + 25, y, new StringTable(event.anchor.pressedIndex, ids, names));
			    }
			}
			break;
		}
	}
	

}
