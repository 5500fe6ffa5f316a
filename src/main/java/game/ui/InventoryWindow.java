/*
 * Builds a window with 16 staging slots, into which player items are moved to meet zone
 * requirements and then sent to the server. On the first tab, auto-fill (event 2002) moves
 * matching inventory items into the slots and clears them from Player's inventory. Pressing a slot
 * (5001) opens a cell item widget. Confirm (5002) sends the staged items' sortKeys.
 * clearDragWidget puts staged items back at their sortKey. startThreads also moves Game2's tracker
 * to a point chosen by GameScreen's selectedIndex and hoverIndex.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class InventoryWindow extends ItemGridMenu {
	
	private GridSlider slotGrid;
	private Button confirmButton5;
	private Button autoFillButton;
	
	/**
	 * A null entry is an empty slot. addItem removes an item from Player.inventory at its sortKey,
	 * and clearDragWidget writes it back there. So sortKey must be the item's inventory index.
	 */
	public Item[] items = new Item[16];
	
	public InventoryWindow(GameContext parent) {
		super(parent, Caption.rC);
		
		// Event id 5002 is the confirm action handled in handleHit.
		confirmButton5 = this.addButton(this.width / 2 - 35, this.height - 33, Caption.R, this, 5002, -8);
		this.addToSection(confirmButton5, 0);

		// Event id 2002 is the auto-fill action handled in handleHit.
		autoFillButton = this.addButton(6, this.height - 50, Caption.jl, this, 2002, -8);
		this.addToSection(autoFillButton, 0);
		
		// 32-pixel cells in a 128x128 area; ceilDiv(16, 4) gives 4 rows of four, one cell per
		// staging slot.
		this.slotGrid = new GridSlider((byte)1, 7, 3 + this.getHeaderHeight(), 128, 128, 32, Util.ceilDiv(items.length, 4), 4);
	}
	
	public final void handleHit(MapObject event, int x, int y) {
		// A kind-0 hit while the selected index is the last one first returns every staged item to
		// the inventory, before the base class handles the hit.
		if (this.getSelectedIndex() == this.getLastIndex() && event.kind == 0) {
			this.clearDragWidget();
		}
		super.handleHit(event, x, y);
		if (this.getSelectedIndex() == 0) {
			switch (event.kind) {
			case 2002: {
			      InventoryWindow cell = this;
			      Vector vector = new Vector();
			      Requirement requirement;
			      Zone zone;
			      // A grouped zone wants the id of every requirement that isMet. Otherwise only
			      // the current entry's id is wanted, if there is an entry.
			      if ((zone = GameScreen.getInstance().getCurrentZone()).isGrouped()) {
			          for (int i = 0; i < zone.requirements.size(); i++) {
			            if ((requirement = (Requirement)zone.requirements
			              .elementAt(i)).isMet()) {
			              vector.add(Integer.valueOf(requirement.getId()));
			            }
			          } 
			      
			      } else if ((requirement = GameScreen.getInstance()
			        .getCurrentEntry()) != null) {
			        vector.add(Integer.valueOf(requirement.getId()));
			      } 
			      
			      // Each matching inventory item goes through addItem, which also empties its
			      // inventory slot. Once all 16 staging slots are full, further matches stay in
			      // the inventory.
			      for (int index = 0; index < Player.getInstance().inventory.length; index++) {
			        if (Player.getInstance().inventory[index] != null && vector
			          .contains(Player.getInstance().inventory[index].itemId)) {
			      	  cell.addItem(Player.getInstance().inventory[index]);
			        }
			      } 
			      
			      if (zone.isGrouped()) {
			        for (int i = 0; i < zone.requirements.size(); i++) {
			          if ((requirement = (Requirement)zone.requirements.elementAt(i)).isMet()) {
			            int count = 0;
			            for (int index = 0; index < cell.items.length; index++) {
			              if (cell.items[index] != null &&
			                cell.items[index].itemId == requirement.getId()) {
			                count += cell.items[index].getCount();
			              }
			            } 
			            if (count < requirement.amount) {
			              break;
			            }
			          } 
			        } 
			      } else if ((requirement = GameScreen.getInstance()
			        .getCurrentEntry()) != null) {
			        int count = 0;
			        for (int index = 0; index < cell.items.length; index++) {
			          if (cell.items[index] != null &&
			            cell.items[index].itemId == requirement.getId()) {
			            if ((count += cell.items[index].getCount()) >= requirement.amount) {
			              break;
			            }
			          }
			        } 
			      } 
			      break;
			}
		    case 5002: {
		      try {
		        // Layout: one byte with the number of non-null slots, then each staged item's
		        // sortKey as a short, in slot order. For example, items in slots 0 and 5 give the
		        // byte 2, then their two sortKeys.
		        Packet packet = new Packet((byte)10);
		        
		        int count = 0;
		        
		        for (int b = 0; b < this.items.length; b++) {
		          if (this.items[b] != null) {
		            count++;
		          }
		        } 
		        
		        packet.writeByte(count);
		        for (int index = 0; index < this.items.length; index++) {
		          if (this.items[index] != null) {
		            packet.writeShort(this.items[index].sortKey);
		          }
		        } 
		        packet.enqueue();
		      }
		      catch (Exception exception) {
		        // On failure the error is logged and the staged items stay where they are.
		        Util.logError(exception);
		        return;
		      }  break;
		    }
		    case 5001:
		      // Only a pressed cell opens a widget; the slot it passes may be null. The widget
		      // becomes focusWidget, which startThreads checks before moving the tracker.
		      if (event.anchor.pressedIndex >= 0)
		      this.focusWidget =
		        this.addCellItem(event, this, 
		          this.items[event.anchor.pressedIndex]);
		      break;
			}
		}
	}
	
	  /**
	   * Puts item into the first empty staging slot and clears its Player.inventory slot at
	   * sortKey. If all 16 slots are taken, neither array changes. Exceptions are logged.
	   */
	  private void addItem(Item item) {
		    try {
		      for (int index = 0; index < this.items.length; index++) {
		        if (this.items[index] == null) {
		          this.items[index] = item;
		          Player.getInstance().inventory[item.sortKey] = null;
		          break;
		        } 
		      } 
		    }
		    catch (Exception exception) {
		      
		      Util.logError(exception);
		    } 
		  }
	
	public final void postEvent(int event, Object parent) {
	}
	
	public final void paint(Graphics g) {
		super.paint(g);
		if (this.getSelectedIndex() == 0) {
			this.paintWith(g, slotGrid);
			// Slot i * rows + j is drawn at (j * step, i * step). With 4 per row and a 32-pixel
			// step, slot 6 (i = 1, j = 2) lands at (64, 32). Visibility is tested per i, so a
			// hidden i skips all of its cells.
			for (int i = 0; i < this.slotGrid.count; i++) {
				for (int j = 0; j < this.slotGrid.rows; j++ ) {
					if (this.slotGrid.isIndexVisible(i)) {
						drawItemSlotNoBorder(g, j * this.slotGrid.step, i * this.slotGrid.step, this.items[i * this.slotGrid.rows + j], i * this.slotGrid.rows + j == this.slotGrid.pressedIndex);
					}
				}
			}
			
			this.prepareGraphics(g);
			
			this.placeAt(g, this.x + 4, this.y + this.getHeaderHeight());
			// The caption and requirement lines are drawn right of the grid. They start at y = 25,
			// and each later line is 15 pixels lower.
			int textY = 10 + 15;
			TextStyle.drawText(TextStyle.style0, g, Caption.hT, this.slotGrid.width + 10, textY, 0, -1, -16777216);
			Zone zone = GameScreen.getInstance().getCurrentZone();
			Requirement entry;
			// When hoverIndex is at or past the requirement count, every met requirement is
			// listed; two met ones go at y = 40 and 55. Otherwise only the current entry is shown,
			// at y = 40.
			if (GameScreen.getInstance().hoverIndex >= zone.requirements.size()) {
				for (int i = 0; i < zone.requirements.size(); i++) {
					entry = (Requirement) zone.requirements.elementAt(i);
					if (entry.isMet()) {
						int defIndex;
						defIndex = entry.getId();
						// each met requirement goes on its own line
						textY += 15;
						// unitTypes is indexed by the requirement id to get the unit's name.
						TextStyle.drawText(TextStyle.style0, g, "- " + entry.amount + " " + Game2.getInstance().unitTypes[defIndex].name, this.slotGrid.width + 15, textY, 0, -1, -16777216);
					}
				}
				return;
			} 
			entry = GameScreen.getInstance().getCurrentEntry();
			if (entry != null) {
				int defIndex;
				defIndex = entry.getId();
				TextStyle.drawText(TextStyle.style0, g, "- " + entry.amount + " " + Game2.getInstance().unitTypes[defIndex].name, this.slotGrid.width + 15, 10 + 15 + 15, 0, -1, -16777216);
			}
		}
	}
	
	public final void startThreads() {
		super.startThreads();
		if (this.getSelectedIndex() == 0) {
			this.slotGrid.startThreads();
		}
	    // The outer if has no braces, so the whole else-if chain below runs only while
	    // selectedIndex is at most 12 and this window is the last page of its layer.
	    if (GameScreen.getInstance().selectedIndex <= 12 && this.layer.pages.lastElement().equals(this))
	        if (GameScreen.getInstance().selectedIndex == 1 && GameScreen.getInstance().hoverIndex == 1) {
	          showHint(378);
	        } else if (GameScreen.getInstance().selectedIndex == 2 && GameScreen.getInstance().hoverIndex == 1) {
		          showHint(194);
		        } else if (GameScreen.getInstance().selectedIndex == 3 && GameScreen.getInstance().hoverIndex == 4) {
		          showHint(379);
		        } else if (GameScreen.getInstance().selectedIndex == 6 && GameScreen.getInstance().hoverIndex == 3) {
		          showHint(201);
		        } else if (GameScreen.getInstance().selectedIndex == 7 && GameScreen.getInstance().hoverIndex == 3) {
		          int fallbackItemId = 208, primaryItemId = 207;
		          
		          // On the first tab the tracker points low and centred once item 207 is staged,
		          // else at (160, 10). On other tabs, with no focused widget, it points where 207
		          // sits in the player's inventory, else where 208 sits, offset by 15 and by 25 +
		          // 15. With neither item it points at (70, 10).
		          if (this.getSelectedIndex() == 0) {
		            if (countItem(207) > 0) {
		              Game2.getInstance().tracker.trackState((this.x + this.width / 2), (this.y + this.height - 20));
		            } else {
		              Game2.getInstance().tracker.trackState((this.x + 160), (this.y + 10));
		            } 
		            Game2.getInstance().tracker.active = true;
		          } else if (this.focusWidget == null) {
			          if (Player.getInstance().getItemCount(207) > 0) {
				            int[] position;
				            if ((position = Player.getInstance().findItemPosition(207)) != null) {
				              Game2.getInstance().tracker.trackState((this.x + position[0] + 15), (this.y + 25 + position[1] + 15));
				            }
			          } else if (Player.getInstance().getItemCount(208) > 0) {
				            int[] position;
				            if ((position = Player.getInstance().findItemPosition(208)) != null) {
				              Game2.getInstance().tracker.trackState((this.x + position[0] + 15), (this.y + 25 + position[1] + 15));
				            }
			          } else {
				            Game2.getInstance().tracker.trackState((this.x + 70), (this.y + 10));
			          } 
			          Game2.getInstance().tracker.active = true;
		          } 
		        } else if (GameScreen.getInstance().selectedIndex == 10 && GameScreen.getInstance().hoverIndex == 3) {
		          showHint(381);
		        } else if (GameScreen.getInstance().selectedIndex == 11 && GameScreen.getInstance().hoverIndex == 5) {
		          int hintItemId = 382;
		          if (this.getSelectedIndex() == 0) {
		            // Here the point moves from (40, height - 35) to (35, height - 40) once any
		            // item 382 is staged.
		            if (countItem(382) == 0) {
			              Game2.getInstance().tracker.trackState((this.x + 40), (this.y + this.height - 35));
		            } else {
			              Game2.getInstance().tracker.trackState((this.x + 35), (this.y + this.height - 40));
		            } 
		            Game2.getInstance().tracker.active = true;
		          } else {
			          Game2.getInstance().tracker.trackState((this.x + 70), (this.y + 10));
			          Game2.getInstance().tracker.active = true;
		          } 
		        }
	}
	
	/**
	 * On the first tab the tracker points at (width / 2, height - 20) once itemId is staged, or at
	 * (35, height - 40) while it is not. On any other tab it points at (70, 10). All points are
	 * offsets from this window's x and y.
	 */
	private void showHint(int itemId) {
		if (this.getSelectedIndex() == 0) {
			if (countItem(itemId) > 0) {
				Game2.getInstance().tracker.trackState(this.x + this.width / 2, this.y + this.height - 20);
			} else {
				Game2.getInstance().tracker.trackState(this.x + 35, this.y + this.height - 40);
			}
			Game2.getInstance().tracker.active = true;
			return;
		} else {
			Game2.getInstance().tracker.trackState(this.x + 70, this.y + 10);
			Game2.getInstance().tracker.active = true;
		}
	}
	
	/**
	 * Sums getCount over every staging slot holding itemId. The result is 0 when none does; two
	 * stacks of 3 and 5 give 8.
	 */
	private int countItem(int itemId) {
		int total = 0;
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i] != null && this.items[i].itemId == itemId) {
				total += this.items[i].getCount();
			}
		}
		return total;
	}
	
	public final Vector createHitAreas() {
		
		Vector v=super.createHitAreas();
		
		if (this.getSelectedIndex() == 0) {
			// Grid presses arrive as kind 5001, and only while the first tab is shown, matching
			// paint and handleHit.
			v.addElement(this.slotGrid.newRegion(5001, this));
		}
		
		return v;
	}
	
	/**
	 * After the base class clears its drag widget, each staged item is written back into
	 * Player.inventory at its sortKey and its slot emptied.
	 */
	public final void clearDragWidget() {
		super.clearDragWidget();
		for (int b = 0; b < this.items.length; b++) {
		      if (this.items[b] != null) {
		        Player.getInstance().inventory[this.items[b].sortKey] = this.items[b];
		        this.items[b] = null;
		      } 
		}
	}
}
