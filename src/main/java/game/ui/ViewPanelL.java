/*
 * Runs a two-tab crafting panel: the first tab has one main item slot, a 3-by-2 pack of six
 * ingredient slots and a result slot, and the second tab lists inventory items that pass
 * isSpecialOrWashing. Each hit on a slot grid selects that grid's cell and makes a focus widget
 * for its item. The craft button sends the main item and all filled pack cells in one packet.
 * clearDragWidget puts the placed items back into the player's inventory arrays. startThreads
 * ticks the grids, the hover popup and the flash timer.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ViewPanelL extends SlotPanel {
   /**
    * Index 0 is the main slot, 1 is the pack grid and 2 is the result slot; their hit kinds are
    * 1001 + index.
    */
   private GridSlider[] slotGrids;
   private Button craftButton;
   /**
    * Cell 0 holds the main item and cell 1 holds the item shown in the result slot.
    */
   public Item[] offerItems = new Item[2];
   public Item[] packItems = new Item[6];
   public int selectedSlot;
   public int flashTimer = 0;
   public Projectile hoverPopup;
   public boolean busy;

   public ViewPanelL(GameContext context) {
      super(context, new String[]{Caption.pW, Caption.pZ});
      this.slotGrids = new GridSlider[3];
      this.slotGrids[0] = new GridSlider((byte)1, 124, this.getHeaderHeight() + 20, 30, 30, 30, 1, 1);
      this.slotGrids[1] = new GridSlider((byte)1, 14, this.getHeaderHeight() + 20, 64, 96, 32, 3, 2);
      this.slotGrids[2] = new GridSlider((byte)1, 204, this.getHeaderHeight() + 20, 30, 30, 30, 1, 1);
      this.craftButton = this.addButton(width - 70, height - 33, Caption.al, this, 0, -8);
      this.addToSection(this.craftButton, 0);
   }

   @Override
   public final void refreshSlots() {
      // Matching items are packed to the front in inventory order, and the rest of the
      // inventory-sized array stays null.
      this.slots = new Item[Player.getInstance().inventory.length];
      int count = 0;

      for(int i = 0; i < Player.getInstance().inventory.length; ++i) {
         if (Player.getInstance().inventory[i] != null && Player.getInstance().inventory[i].isSpecialOrWashing()) {
            this.slots[count++] = Player.getInstance().inventory[i];
         }
      }

   }

   @Override
   public final void startThreads() {
      super.startThreads();
      if (this.getSelectedIndex() == 0) {
         // With no request pending and no main item, the result slot is cleared, so a stale result
         // is not shown.
         if (!this.busy && this.offerItems[0] == null) {
            this.offerItems[1] = null;
         }

         for(int i = 0; i < this.slotGrids.length; ++i) {
            this.slotGrids[i].startThreads();
         }
      } else {
         this.refreshSlots();
      }

      // The popup is advanced every tick and dropped once expired, so paint draws it only while it
      // is live.
      if (this.hoverPopup != null) {
         this.hoverPopup.updateAndPrune();
         if (this.hoverPopup.isExpired()) {
            this.hoverPopup = null;
         }
      }

      if (this.flashTimer > 0) {
         --this.flashTimer;
      }

   }

   @Override
   public final void setSelectedIndex(int index) {
      super.setSelectedIndex(index);
      // Leaving the crafting tab drops any pending request flag.
      if (index != 0 && this.busy) {
         this.busy = false;
      }

   }

   @Override
   public final void paint(Graphics g) {
      // With only one tab, the whole window is drawn with its own caption instead of the tabbed
      // frame.
      if (this.getLastIndex() <= 0) {
         drawWindowFull(g, this.x, this.y, width, height, Caption.mD, (byte)2, this.hasFooter);
      } else {
         super.paint(g);
      }

      if (this.getSelectedIndex() == 0) {
         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.pX, 14, this.getHeaderHeight() + 9, 0, -10831436, -16777216);
         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.pY, 89, this.getHeaderHeight() + 65, 0, -10831436, -16777216);
         if (this.offerItems[0] != null) {
            // both costs grow with every 10 points of the item's base price
            int cost = this.offerItems[0].getType().basePrice / 10 * 100 + 150;
            int fee = this.offerItems[0].getType().basePrice / 10 * 10000000 + 15000000;
            TextStyle.drawTextAligned(TextStyle.style0, g, Util.format(Caption.jE, Util.formatNumber(cost)) + Caption.qa, 89, this.getHeaderHeight() + 80, 0, -10831436, -16777216);
            TextStyle.drawTextAligned(TextStyle.style0, g, Util.format(Caption.nF, Util.formatNumber(fee)), 89, this.getHeaderHeight() + 95, 0, -10831436, -16777216);
         }

         this.drawItemSlotLabel(g, this.slotGrids[0].x, this.slotGrids[0].y, this.offerItems[0], this.slotGrids[0].pressedIndex >= 0, Caption.pZ);
         // The result slot is drawn at the main slot's y, which is the same header-relative row.
         this.drawItemSlotLabel(g, this.slotGrids[2].x, this.slotGrids[0].y, this.offerItems[1], this.slotGrids[2].pressedIndex >= 0, Caption.TG);
         // The arrow's x steps through 170, 169 and 168 as the tick advances, one step every three
         // ticks.
         IconPainter.drawIcon(g, 95, 0, 170 - Game2.getInstance().tick / 3 % 3, this.getHeaderHeight() + 25, 20);
         // The text blinks: in each cycle of 14 ticks it is hidden for the 3 ticks where the
         // remainder is 0 to 2.
         if (this.flashTimer > 0 && this.flashTimer % 14 > 2) {
            TextStyle.drawTextAligned(TextStyle.style0, g, Caption.jY + Game2.getInstance().itemDefs[165].name, 14, this.getHeaderHeight() + 125, 0, -2560, -16777216);
         }

         this.paintWith(g, this.slotGrids[1]);
         // slot counts cells in row-major order, so it matches row * rows + col.
         int slot = 0;

         for(int row = 0; row < this.slotGrids[1].count; ++row) {
            for(int col = 0; col < this.slotGrids[1].rows; ++col) {
               this.drawItemSlotNoBorderLabel(g, col * this.slotGrids[1].step, row * this.slotGrids[1].step, this.packItems[row * this.slotGrids[1].rows + col], slot == this.slotGrids[1].pressedIndex, "");
               ++slot;
            }
         }

         this.prepareGraphics(g);
         if (this.hoverPopup != null) {
            this.hoverPopup.drawAt(g, this.slotGrids[2].x + this.slotGrids[2].step / 2, this.slotGrids[2].y + this.slotGrids[2].step / 2);
         }
      }

   }

   @Override
   public final Vector createHitAreas() {
      Vector areas = super.createHitAreas();
      if (this.getSelectedIndex() == 0) {
         for(int i = 0; i < this.slotGrids.length; ++i) {
            areas.addElement(this.slotGrids[i].newRegion(1001 + i, this));
         }
      }

      return areas;
   }

   @Override
   public final void handleHit(MapObject hit, int px, int py) {
      // On the last tab, the craft button's kind returns all placed items before the base class
      // handles the hit.
      if (this.getSelectedIndex() == this.getLastIndex() && hit.kind == 0) {
         this.clearDragWidget();
      }

      super.handleHit(hit, px, py);
      if (this.getSelectedIndex() == 0) {
         switch(hit.kind) {
         case 0:
            try {
               int count = 0;

               for(int i = 0; i < this.packItems.length; ++i) {
                  if (this.packItems[i] != null) {
                     ++count;
                  }
               }

               // A craft needs a main item and at least one pack item; otherwise a message is
               // shown in red and nothing is sent.
               if (this.offerItems[0] == null || count == 0) {
                  Game2 game = Game2.getInstance();
                  game.host.showMessage(Caption.pX, -65536);
                  return;
               }

               // Packet layout: a byte rank and a short sortKey for the main item, a byte count,
               // then the sortKey of each filled pack cell in array order.
               Packet packet = Packet.ofCodeMinus123((byte)-17);
               packet.writeByte(this.offerItems[0].rank);
               packet.writeShort(this.offerItems[0].sortKey);
               packet.writeByte(count);

               for(int i = 0; i < this.packItems.length; ++i) {
                  if (this.packItems[i] != null) {
                     packet.writeShort(this.packItems[i].sortKey);
                  }
               }

               packet.enqueue();
            } catch (Exception e) {
               Util.logError(e);
            }
            break;
         case 1001:
            this.selectedSlot = 1;
            this.selectButton(hit.anchor, hit.anchor.pressedIndex);
            // The single-cell slots pass their fixed item with no pressedIndex check, so an empty
            // slot gives a null item.
            this.focusWidget = addCellItem(hit, this, this.offerItems[0]);
            break;
         case 1002:
            this.selectedSlot = 2;
            this.selectButton(hit.anchor, hit.anchor.pressedIndex);
            if (hit.anchor.pressedIndex >= 0)
               this.focusWidget = addCellItem(hit, this, this.packItems[hit.anchor.pressedIndex]);
            break;
         case 1003:
            this.selectedSlot = 3;
            this.selectButton(hit.anchor, hit.anchor.pressedIndex);
            this.focusWidget = addCellItem(hit, this, this.offerItems[1]);
         }
      }

   }

   private void selectButton(Slider slider, int index) {
      // Clears the highlight in all three grids, so only the cell just hit stays pressed.
      for(int i = 0; i < this.slotGrids.length; ++i) {
         this.slotGrids[i].pressedIndex = -1;
      }

      slider.pressedIndex = index;
   }

   @Override
   public final void clearDragWidget() {
      super.clearDragWidget();
      if (this.offerItems[0] != null) {
         // The main item goes back into the array that its rank selects, while pack items always
         // go to the plain inventory; offerItems[1] is left as it is.
         Player.getInstance().getItems(this.offerItems[0].rank)[this.offerItems[0].sortKey] = this.offerItems[0];
         this.offerItems[0] = null;
      }

      for(int i = 0; i < this.packItems.length; ++i) {
         if (this.packItems[i] != null) {
            Player.getInstance().inventory[this.packItems[i].sortKey] = this.packItems[i];
            this.packItems[i] = null;
         }
      }

   }
}
