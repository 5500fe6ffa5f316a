/*
 * Shows a bag window whose first tab is a 16-cell grid of items moved out of the player's
 * inventory, and whose other tab lists the inventory items the bag accepts. Grid hits of kind 5001
 * open an item widget for a cell. The confirm button (kind 5002) sends a packet listing the
 * sortKey of each filled cell. clearDragWidget puts every bagged item back at inventory[sortKey],
 * which treats sortKey as the item's inventory position. On each tick, startThreads also points
 * the shared tutorial cursor at whatever item the current step (GameScreen selectedIndex and
 * hoverIndex) needs.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ItemBagScreen extends ItemGridMenu {
   /**
    * Sized from slots4: Util.ceilDiv(16, 4) gives 4 groups of four cells, so changing the slots4
    * length changes the grid.
    */
   private GridSlider grid;
   private Button closeButton5;
   /**
    * Items here are held out of the inventory until clearDragWidget returns them by sortKey; the
    * confirm packet sends them in cell order.
    */
   public Item[] slots4 = new Item[16];

   public ItemBagScreen(GameContext context) {
      super(context, Caption.bagTitle);
      // Posts kind 5002, which handleHit answers by sending the bag packet; placed 35 px left of
      // centre and 33 px above the bottom edge.
      this.closeButton5 = this.addButton(this.width / 2 - 35, this.height - 33, Caption.confirmLabel, this, 5002, -8);
      this.addToSection(this.closeButton5, 0);
      this.grid = new GridSlider((byte)1, 7, this.getHeaderHeight() + 3, 128, 128, 32, Util.ceilDiv(this.slots4.length, 4), 4);
   }

   // Collects only the inventory items this bag accepts.
   @Override
   public final void refreshSlots() {
      // A fresh array as long as the inventory, so it can hold every item even if all of them
      // match; unused tail entries stay null and results from earlier refreshes are dropped.
      this.slots = new Item[Player.getInstance().inventory.length];
      int count = 0;

      for(int index = 0; index < Player.getInstance().inventory.length; ++index) {
         Item item = Player.getInstance().inventory[index];
         if (item != null
            && (item.itemId == 171 || item.itemId == 172 || item.itemId == 173 || item.itemId == 355
               || item.itemId == 356
               || item.itemId == 357
               || item.itemId == 358
               || item.itemId == 359
               || item.itemId == 360
               || item.itemId == 361
               || item.itemId == 362
               || item.itemId == 363)) {
            // Matches are packed to the front in inventory order: matches at inventory 2 and 9
            // land in slots 0 and 1.
            this.slots[count] = Player.getInstance().inventory[index];
            ++count;
         }
      }
   }

   @Override
   public final void handleHit(MapObject hit, int hitX, int hitY) {
      // On the last tab, a kind-0 hit first sends bag items back to the inventory, before super
      // handles the hit.
      if (this.getSelectedIndex() == this.getLastIndex() && hit.kind == 0) {
         this.clearDragWidget();
      }

      super.handleHit(hit, hitX, hitY);
      if (this.getSelectedIndex() == 0) {
         switch (hit.kind) {
            case 5001:
               // anchor.index is the grid cell that was hit; addCellItem gets that cell's current
               // item, which may be null, and its widget takes focus.
               this.focusWidget = this.addCellItem(hit, this, this.slots4[hit.anchor.index]);
               break;
            case 5002:

               // Sends the inventory positions of the items placed in the bag.
               try {
                  // Layout is one count byte, then one short per filled cell. Two passes are
                  // needed because the count comes first: cells 0 and 5 filled gives byte 2,
                  // sortKey of cell 0, sortKey of cell 5.
                  Packet packet = Packet.ofCodeMinus123((byte)-53);
                  int count = 0;

                  for(int index = 0; index < this.slots4.length; ++index) {
                     if (this.slots4[index] != null) {
                        ++count;
                     }
                  }

                  packet.writeByte(count);

                  for(int index = 0; index < this.slots4.length; ++index) {
                     if (this.slots4[index] != null) {
                        packet.writeShort(this.slots4[index].sortKey);
                     }
                  }

                  packet.enqueue();
               } catch (Exception e) {
                  // A failure while building or queueing is only logged; the bag contents stay as
                  // they are.
                  Util.logError(e);
               }
         }
      }
   }

   @Override
   public final void postEvent(int event, Object data) {
   }

   @Override
   public final void paint(Graphics g) {
      super.paint(g);
      if (this.getSelectedIndex() == 0) {
         // Four rule lines at x 144, spaced 16 px apart starting 20 px below the header.
         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.bagRuleFirst, 144, this.getHeaderHeight() + 20, 0, -1, -16777216);
         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.bagRuleSecond, 144, this.getHeaderHeight() + 36, 0, -1, -16777216);
         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.bagRuleThird, 144, this.getHeaderHeight() + 52, 0, -1, -16777216);
         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.bagRuleFourth, 144, this.getHeaderHeight() + 68, 0, -1, -16777216);
         this.paintWith(g, this.grid);

         for(int row = 0; row < this.grid.count; ++row) {
            for(int col = 0; col < this.grid.rows; ++col) {
               // Rows for which the grid reports isIndexVisible as false are skipped, so only the
               // scrolled-in part is drawn.
               if (this.grid.isIndexVisible(row)) {
                  // Cell index is row * grid.rows + col; with grid.rows 4, row 2 col 1 reads
                  // slots4[9]. The cell equal to pressedIndex is drawn pressed.
                  this.drawItemSlotNoBorder(
                     g, col * this.grid.step, row * this.grid.step, this.slots4[row * this.grid.rows + col], row * this.grid.rows + col == this.grid.pressedIndex
                  );
               }
            }
         }

         this.prepareGraphics(g);
         this.placeAt(g, this.x + 4, this.y + this.getHeaderHeight());
      }
   }

   @Override
   public final void startThreads() {
      super.startThreads();
      // The first tab ticks the grid; any other tab rebuilds slots from the inventory on every
      // tick, so inventory changes show at once.
      if (this.getSelectedIndex() == 0) {
         this.grid.startThreads();
      } else {
         this.refreshSlots();
      }

      // Tutorial steps point the cursor at the item the current step needs.
      if (GameScreen.getInstance().selectedIndex <= 12 && this.layer.pages.lastElement().equals(this)) {
         if (GameScreen.getInstance().selectedIndex == 1 && GameScreen.getInstance().hoverIndex == 1) {
            this.showHint(378);
            return;
         }

         if (GameScreen.getInstance().selectedIndex == 2 && GameScreen.getInstance().hoverIndex == 1) {
            this.showHint(194);
            return;
         }

         if (GameScreen.getInstance().selectedIndex == 3 && GameScreen.getInstance().hoverIndex == 4) {
            this.showHint(379);
            return;
         }

         if (GameScreen.getInstance().selectedIndex == 6 && GameScreen.getInstance().hoverIndex == 3) {
            this.showHint(201);
            return;
         }

         if (GameScreen.getInstance().selectedIndex == 7 && GameScreen.getInstance().hoverIndex == 3) {
            // Step 7 checks item 207 first and falls back to 208, both inline rather than through
            // showHint.
            int fallbackItemId = 208;
            int primaryItemId = 207;
            ItemBagScreen screen = this;
            if (this.getSelectedIndex() != 0) {
               if (screen.focusWidget == null) {
                  int[] position;
                  if (Player.getInstance().getItemCount(207) > 0) {
                     if ((position = Player.getInstance().findItemPosition(207)) != null) {
                        // Adds 15 px to reach the cell centre and 25 px for the header: position
                        // (30, 0) gives x + 45, y + 40.
                        Game2.getInstance().tracker.trackState(screen.x + position[0] + 15, screen.y + 25 + position[1] + 15);
                     }
                  } else if (Player.getInstance().getItemCount(208) > 0) {
                     if ((position = Player.getInstance().findItemPosition(208)) != null) {
                        Game2.getInstance().tracker.trackState(screen.x + position[0] + 15, screen.y + 25 + position[1] + 15);
                     }
                  } else {
                     Game2.getInstance().tracker.trackState(screen.x + 70, screen.y + 10);
                  }

                  StateTracker cursor;
                  (cursor = Game2.getInstance().tracker).active = true;
               }

               return;
            }

            // On the bag tab, the cursor moves to the bottom centre once 207 is in the bag;
            // otherwise it goes to (160, 10).
            if (screen.countItem(207) > 0) {
               Game2.getInstance().tracker.trackState(screen.x + screen.width / 2, screen.y + screen.height - 20);
            } else {
               Game2.getInstance().tracker.trackState(screen.x + 160, screen.y + 10);
            }

            StateTracker cursor;
            (cursor = Game2.getInstance().tracker).active = true;
         } else {
            if (GameScreen.getInstance().selectedIndex == 10 && GameScreen.getInstance().hoverIndex == 5) {
               this.showHint(381);
               return;
            }

            if (GameScreen.getInstance().selectedIndex == 11 && GameScreen.getInstance().hoverIndex == 5) {
               // Step 11 on the bag tab points to (40, height - 35) until item 382 is bagged, then
               // to the bottom centre. Other tabs always point to (70, 10).
               int itemId = 382;
               if (this.getSelectedIndex() == 0) {
                  if (this.countItem(382) == 0) {
                     Game2.getInstance().tracker.trackState(this.x + 40, this.y + this.height - 35);
                  } else {
                     Game2.getInstance().tracker.trackState(this.x + this.width / 2, this.y + this.height - 20);
                  }

                  StateTracker cursor;
                  (cursor = Game2.getInstance().tracker).active = true;
                  return;
               }

               Game2.getInstance().tracker.trackState(this.x + 70, this.y + 10);
               StateTracker cursor;
               (cursor = Game2.getInstance().tracker).active = true;
            }
         }
      }
   }

   /**
    * Moves the tutorial cursor for one item. On the bag tab it goes to the bottom centre when the
    * bag holds the item, else to (160, 10). On other tabs it acts only with no focused widget: it
    * goes to the item's inventory cell, or to (70, 10) if none is held. If the item is held but
    * findItemPosition returns null, the cursor stays put but is still activated.
    */
   private void showHint(int itemId) {
      if (this.getSelectedIndex() == 0) {
         if (this.countItem(itemId) > 0) {
            Game2.getInstance().tracker.trackState(this.x + this.width / 2, this.y + this.height - 20);
         } else {
            Game2.getInstance().tracker.trackState(this.x + 160, this.y + 10);
         }

         StateTracker cursor;
         (cursor = Game2.getInstance().tracker).active = true;
      } else {
         if (this.focusWidget == null) {
            int[] position;
            if (Player.getInstance().getItemCount(itemId) > 0) {
               if ((position = Player.getInstance().findItemPosition(itemId)) != null) {
                  Game2.getInstance().tracker.trackState(this.x + position[0] + 15, this.y + 25 + position[1] + 15);
               }
            } else {
               Game2.getInstance().tracker.trackState(this.x + 70, this.y + 10);
            }

            StateTracker cursor;
            (cursor = Game2.getInstance().tracker).active = true;
         }
      }
   }

   /**
    * Sums getCount over bag stacks of that id: stacks of 3 and 2 give 5; returns 0 when none
    * match.
    */
   private int countItem(int itemId) {
      int total = 0;

      for(int index = 0; index < this.slots4.length; ++index) {
         if (this.slots4[index] != null && this.slots4[index].itemId == itemId) {
            total += this.slots4[index].getCount();
         }
      }

      return total;
   }

   @Override
   public final Vector createHitAreas() {
      Vector hitAreas = super.createHitAreas();
      if (this.getSelectedIndex() == 0) {
         // The grid region is added only on the bag tab, so kind-5001 hits cannot arrive from
         // other tabs.
         hitAreas.addElement(this.grid.newRegion(5001, this));
      }

      return hitAreas;
   }

   @Override
   public final void clearDragWidget() {
      super.clearDragWidget();

      // Each filled cell is written back to inventory[sortKey] and emptied; this relies on sortKey
      // being a valid inventory index.
      for(int index = 0; index < this.slots4.length; ++index) {
         if (this.slots4[index] != null) {
            Player.getInstance().inventory[this.slots4[index].sortKey] = this.slots4[index];
            this.slots4[index] = null;
         }
      }
   }
}
