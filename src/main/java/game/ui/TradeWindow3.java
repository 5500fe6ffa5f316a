/*
 * Runs a two-party trade window with one tab for the trade itself and a last tab for transfers.
 * The player's offer and the partner's items sit in two 4-column grids, and pendingGold and gold
 * show each side's gold. phase tracks the player's progress and readyCount tracks the partner's: 0
 * is open, 1 is locked and 2 is confirmed. The confirm button first sends the locked offer, then
 * counts down once both sides are locked, and sends the final confirmation. startThreads updates
 * the buttons each tick, and paint draws the grids, lock overlays and progress markers from the
 * same counters.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class TradeWindow3 extends ItemGridMenu {
   public int phase = 0;
   public int readyCount = 0;
   public int pendingGold = 0;
   public int gold = 0;
   private int slotSize = 32;
   /**
    * Holds 12 cells, which ceilDiv(12, 4) turns into 3 grid rows of 4.
    */
   public Item[] offerItems = new Item[12];
   public Item[] partnerItems = new Item[12];
   public String title = "";
   /**
    * The deadline is reset when both sides lock; confirming is allowed only once it is under a
    * second away.
    */
   public long deadline = Util.now() + 6000L;
   private Button confirmButton9;
   private Button cancelButton;
   private Button lockButton;
   private GridSlider offerGrid;
   private GridSlider partnerGrid;
   public int side;

   public TradeWindow3(GameContext context, String title) {
      super(context, new String[]{Caption.aC});
      this.title = title;
      // Kind 1001 sends this button's clicks to the confirm branch of handleHit.
      this.confirmButton9 = this.addButton(width / 2 - 29, height - 31, Caption.aG, this, 1001, -8);
      this.cancelButton = this.addButton(width - 70, height - 33, Caption.aD, this, 1002, -8);
      this.offerGrid = new GridSlider((byte)1, 7, this.getHeaderHeight() + this.slotSize / 2, 4 * this.slotSize, 4 * this.slotSize, this.slotSize, Util.ceilDiv(this.offerItems.length, 4), 4);
      this.partnerGrid = new GridSlider((byte)1, 7 + 5 * this.slotSize, this.getHeaderHeight() + this.slotSize / 2, 4 * this.slotSize, 4 * this.slotSize, this.slotSize, Util.ceilDiv(this.partnerItems.length, 4), 4);
      // Shares kind 1002 with cancelButton, so handleHit tells them apart by the selected tab: on
      // the trade tab it refunds the gold, and on the last tab it opens the transfer dialog.
      this.lockButton = this.addButton(112, 145, "", this, 1002, 288);
      this.addToSection(this.lockButton, 0);
      this.addToSection(this.confirmButton9, 0);
      this.addToSection(this.cancelButton, this.getLastIndex());
      this.setSelectedIndex(0);
   }

   @Override
   public final void handleHit(MapObject hit, int px, int py) {
      super.handleHit(hit, px, py);
      if (this.getSelectedIndex() == 0) {
         switch(hit.kind) {
         case 1001:
            try {
               // In the first click, collect the non-null cells in slot order, so a gap in
               // offerItems is not sent as an item.
               if (this.phase == 0) {
                  this.phase = 1;
                  Vector offered = new Vector();

                  int i;
                  for(i = 0; i < this.offerItems.length; ++i) {
                     if (this.offerItems[i] != null) {
                        offered.add(this.offerItems[i]);
                     }
                  }

                  // Packet layout: an int of gold, a byte count, then one short sortKey for each
                  // offered item, in that order.
                  Packet packet = new Packet((byte)82);
                  packet.writeInt(this.pendingGold);
                  packet.writeByte(offered.size());

                  for(i = 0; i < offered.size(); ++i) {
                     packet.writeShort(((Item)offered.elementAt(i)).sortKey);
                  }

                  packet.enqueue();
                  // If the partner had already locked, both sides are now at 1, so the countdown
                  // starts at about six seconds.
                  if (this.phase == this.readyCount) {
                     this.deadline = Util.now() + 5999L;
                  }
               } else if (this.phase == 1 && this.readyCount > 0 && this.deadline < Util.now() + 999L) {
                  this.phase = 2;
                  (new Packet((byte)81)).enqueue();
               }

            } catch (Exception e) {
               Util.logError(e);
            }
            break;
         case 1002:
            // Gold goes back to the player only while the offer is still open; once locked,
            // pendingGold stays committed.
            if (this.phase == 0 && this.pendingGold > 0) {
               Player.getInstance().gold += this.pendingGold;
               this.pendingGold = 0;
            }
            break;
         case 5001:
            this.side = 1;
            // A press outside any cell leaves pressedIndex negative, so no widget is made.
            if (hit.anchor.pressedIndex >= 0)
               this.focusWidget = addCellItem(hit, this, this.offerItems[hit.anchor.pressedIndex]);
            break;
         case 5002:
            this.side = 2;
            if (hit.anchor.pressedIndex >= 0)
               this.focusWidget = addCellItem(hit, this, this.partnerItems[hit.anchor.pressedIndex]);
         }
      } else if (this.getSelectedIndex() == this.getLastIndex()) {
         switch(hit.kind) {
         case 1002:
            this.layer.push(new TransferDialog(this.layer, this));
         }
      }

   }

   @Override
   public final void setSelectedIndex(int index) {
      super.setSelectedIndex(index);
      // The cancel button is taken off on every tab change and put back only on the last tab while
      // the trade is still open.
      this.removeChild(this.cancelButton);
      if (index == this.getLastIndex()) {
         if (this.phase == 0) {
            this.addChild(this.cancelButton);
         }

         // These are the inherited confirm and close buttons, not confirmButton9.
         this.removeChild(this.confirmButton);
         this.removeChild(this.closeButton);
      }

   }

   @Override
   public final void postEvent(int event, Object data) {
   }

   @Override
   public final void clearDragWidget() {
      super.clearDragWidget();

      // Each offered item goes back to the player's inventory at its own sortKey index, then its
      // cell is emptied, before packet 83 is sent.
      for(int i = 0; i < this.offerItems.length; ++i) {
         if (this.offerItems[i] != null) {
            Player.getInstance().inventory[this.offerItems[i].sortKey] = this.offerItems[i];
            this.offerItems[i] = null;
         }
      }

      try {
         Packet packet = new Packet((byte)83);
         packet.enqueue();
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final void paint(Graphics g) {
      super.paint(g);
      if (this.getSelectedIndex() == 0) {
         this.paintWith(g, this.offerGrid);

         int row;
         // In the grid, count is the number of rows and rows is the number of columns, so a cell's
         // index is row * rows + col.
         for(row = 0; row < this.offerGrid.count; ++row) {
            for(int col = 0; col < this.offerGrid.rows; ++col) {
               this.drawItemSlotNoBorder(g, col * this.offerGrid.step, row * this.offerGrid.step, this.offerItems[row * this.offerGrid.rows + col], row * this.offerGrid.rows + col == this.offerGrid.pressedIndex);
               // Once the player has locked, each own cell gets the overlay tile; the partner's
               // cells get it once readyCount > 0.
               if (this.phase > 0) {
                  TextureUtil.drawScaledTileAt(g, -13, 0, col * this.offerGrid.step + 2, row * this.offerGrid.step + 2, 25, 25);
               }
            }
         }

         this.prepareGraphics(g);
         this.paintWith(g, this.partnerGrid);

         for(row = 0; row < this.partnerGrid.count; ++row) {
            for(int col = 0; col < this.partnerGrid.rows; ++col) {
               this.drawItemSlotNoBorder(g, col * this.partnerGrid.step, row * this.partnerGrid.step, this.partnerItems[row * this.partnerGrid.rows + col], row * this.partnerGrid.rows + col == this.partnerGrid.pressedIndex);
               if (this.readyCount > 0) {
                  TextureUtil.drawScaledTileAt(g, -13, 0, col * this.partnerGrid.step + 2, row * this.partnerGrid.step + 2, 25, 25);
               }
            }
         }

         this.prepareGraphics(g);
         this.placeAt(g, this.x + 4, this.y + this.getHeaderHeight());

         // progress markers for both sides of the trade
         for(row = 0; row < 3; ++row) {
            IconPainter.drawIcon(g, 10, 0, 27 + row * 30, this.getHeaderHeight() + this.getViewHeight() - 64, 6);
            IconPainter.drawIcon(g, 10, 0, 188 + row * 30, this.getHeaderHeight() + this.getViewHeight() - 64, 6);
            // Marker i is filled when the counter has reached i, so marker 0 is always filled; at
            // phase 1, markers 0 and 1 are lit and marker 2 is not.
            if (this.phase >= row) {
               IconPainter.drawIcon(g, 11, 0, 31 + row * 30, this.getHeaderHeight() + this.getViewHeight() - 64, 6);
            }

            if (this.readyCount >= row) {
               IconPainter.drawIcon(g, 11, 0, 192 + row * 30, this.getHeaderHeight() + this.getViewHeight() - 64, 6);
            }
         }

         IconPainter.drawFrame(g, 26, 27, 3, 112, 125, 21);
         this.drawLabel(g, 3, 122, "", (byte)0);
         // The left box shows the player's offered gold, and the right one shows the partner's
         // gold.
         TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(this.pendingGold), 30, 122, 20, -3089954, -16777216);
         IconPainter.drawFrame(g, 26, 27, 163, 112, 125, 21);
         this.drawLabel(g, 163, 122, "", (byte)0);
         TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(this.gold), 190, 122, 20, -3089954, -16777216);
         TextStyle.drawTextAligned(TextStyle.style0, g, Player.getInstance().name, (width - 8) / 4 - 5, 7, 2, -1, -16777216);
         TextStyle.drawTextAligned(TextStyle.style0, g, this.title, 3 * (width - 8) / 4 - 10 + this.slotSize / 2, 7, 2, -1, -16777216);
      }
   }

   @Override
   public final void startThreads() {
      super.startThreads();
      if (this.getSelectedIndex() == 0) {
         // After locking, the lock and cancel buttons are removed each tick, so they cannot be
         // used again.
         if (this.phase > 0) {
            this.removeChild(this.lockButton);
            this.removeChild(this.cancelButton);
         }

         this.offerGrid.startThreads();
         this.partnerGrid.startThreads();
      }

      // countdown on the confirm button once both sides are ready
      if (this.phase > 0 && this.readyCount > 0) {
         long now = Util.now();
         // While more than a second is left, the label shows whole seconds remaining and the
         // button stays disabled; with 4500 ms left, it shows 4.
         if (this.deadline > now + 1000L) {
            this.confirmButton9.label = Util.format(Caption.aH, new StringBuilder(String.valueOf((this.deadline - now) / 1000L)).toString());
            this.confirmButton9.setDisabled(true);
         } else {
            this.confirmButton9.label = Caption.R;
            this.confirmButton9.setDisabled(false);
         }
      } else if (this.phase > 0) {
         this.confirmButton9.setDisabled(true);
      }

      // Shows the confirmed state after the final packet has been sent.
      if (this.phase >= 2) {
         this.confirmButton9.selected = true;
      }

   }

   @Override
   public final Vector createHitAreas() {
      Vector areas = super.createHitAreas();
      if (this.getSelectedIndex() == 0) {
         // Grid hits come back as kinds 5001 and 5002, which handleHit uses to tell the two grids
         // apart.
         areas.addElement(this.offerGrid.newRegion(5001, this));
         areas.addElement(this.partnerGrid.newRegion(5002, this));
      }

      return areas;
   }

   /**
    * Returns the selected tab index.
    */
   public final int buildGrids() {
      return this.getSelectedIndex();
   }
}
