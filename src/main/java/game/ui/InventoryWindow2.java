/*
 * Shows the player's inventory as a grid of item cells on the first tab, with a count of filled
 * slots. When showSlots is set, it also shows four panels with the exp, heal, gold and mana
 * amounts. createHitAreas registers the grid as kind 5001 and the panels as kinds 5004 to 5007,
 * and handleHit turns these into cell items or a one-entry tooltip menu. The menu entries carry
 * event ids 11000 to 11003, which postEventFrom turns into an ItemUseDialog carrying the four
 * amount fields. The use button asks for confirmation under id 2000, and case 2000 sends a packet,
 * with all of this work running only while tab 0 is selected.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class InventoryWindow2 extends ItemGridMenu {

   /**
    * Four panels laid out two by two: indices 0 and 1 in the left column at x 7, indices 2 and 3
    * in the right column at x 103, with 0 and 2 on the upper row.
    */
   private Slider[] slotButtons;
   private GridSlider itemList;
   private Button closeButton8;
   private Button useButton;
   /**
    * These four public amounts are never assigned in this class; they are shown in the panels and
    * passed unchanged to every ItemUseDialog.
    */
   public int healAmount;
   public int manaAmount;
   public int expAmount;
   public int goldAmount;
   public boolean showSlots;


   public InventoryWindow2(GameContext context) {
      super(context, new String[]{Caption.W});
      this.slotButtons = new Slider[4];
      // The close button's id 0 matches case 0 in handleHit, and the use button below uses 5003,
      // which matches case 5003.
      this.closeButton8 = this.addButton(this.width - 52, this.height - 30, Caption.JG, this, 0, -8);
      this.closeButton8.setSize(45, this.closeButton8.height);
      this.addToSection(this.closeButton8, 0);
      this.useButton = this.addButton(this.width - 100, this.height - 30, Caption.jZ, this, 5003, -8);
      this.useButton.setSize(45, this.useButton.height);
      this.addToSection(this.useButton, 0);
      this.slotButtons[0] = new Slider((byte)0, 7, this.getHeaderHeight() + 131, 93, 21, 93, 1);
      this.slotButtons[1] = new Slider((byte)0, 7, this.getHeaderHeight() + 155, 93, 21, 93, 1);
      this.slotButtons[2] = new Slider((byte)0, 103, this.getHeaderHeight() + 131, 93, 21, 93, 1);
      this.slotButtons[3] = new Slider((byte)0, 103, this.getHeaderHeight() + 155, 93, 21, 93, 1);
      // The row count comes from Util.ceilDiv of the item count by 9, with 9 cells per row.
      this.itemList = new GridSlider((byte)1, 7, this.getHeaderHeight() + 3, 288, 128, 32, Util.ceilDiv(Player.getInstance().items.length, 9), 9);
   }

   @Override
   public final void handleHit(MapObject area, int x, int y) {
      // The base class handles the hit first, and the cases below apply only on tab 0.
      super.handleHit(area, x, y);
      if(this.getSelectedIndex() == 0) {
         switch(area.kind) {
         case 0:
            GameScreen.clearDragWidget();
            // Closing also clears the drag widget and sends slot request 1.
            GameScreen.sendSlotRequest(1);
            return;
         case 2000:
            try {
               Packet packet;
               (packet = Packet.ofCodeMinus123((byte)-82)).enqueue();
            } catch (Exception e) {
               ;
            }

            return;
         case 5001:
            // Only a selected cell, with an index of 0 or more, opens a cell item for the matching
            // inventory entry.
            if(area.anchor.pressedIndex >= 0) {
               this.focusWidget = this.addCellItem(area, this, Player.getInstance().items[area.anchor.pressedIndex]);
            }
            break;
         case 5002:
            // Kind 5002 opens a cell item with no item attached.
            this.focusWidget = this.addCellItem(area, this, (Item)null);
            break;
         case 5003:
            Game2 game;
            (game = Game2.getInstance()).host.showConfirm(Caption.kd, 2000, this);
            return;
         case 5004:
            // Each panel case selects its panel and, when the index is 0 or more, opens a tooltip
            // menu whose single entry carries an id from 11000 to 11003. The caption suffix
            // alternates between qG and qM.
            this.selectButton(area.anchor, area.anchor.pressedIndex);
            if(area.anchor.pressedIndex >= 0) {
               this.showTooltip(11000, Caption.oA + " " + Caption.qG[0], area.anchor);
            }
            break;
         case 5005:
            this.selectButton(area.anchor, area.anchor.pressedIndex);
            if(area.anchor.pressedIndex >= 0) {
               this.showTooltip(11001, Caption.oA + " " + Caption.qM[0], area.anchor);
            }
            break;
         case 5006:
            this.selectButton(area.anchor, area.anchor.pressedIndex);
            if(area.anchor.pressedIndex >= 0) {
               this.showTooltip(11002, Caption.oA + " " + Caption.qG[1], area.anchor);
            }
            break;
         case 5007:
            this.selectButton(area.anchor, area.anchor.pressedIndex);
            if(area.anchor.pressedIndex >= 0) {
               this.showTooltip(11003, Caption.oA + " " + Caption.qM[1], area.anchor);
            }
         }

      }
   }

   @Override
   public final void postEventFrom(int eventId, Object data, Widget source) {
      try {
         super.postEventFrom(eventId, data, source);
         switch(eventId) {
         case 11000:
            // The dialog type byte follows each panel's drawLabel byte in paint: 11000 gives 0
            // (exp), 11001 gives 2 (heal), 11002 gives 1 (gold) and 11003 gives 3 (mana).
            GameScreen.getInstance().push(new ItemUseDialog(this.layer, (byte)0, this.healAmount, this.manaAmount, this.expAmount, this.goldAmount));
            return;
         case 11001:
            GameScreen.getInstance().push(new ItemUseDialog(this.layer, (byte)2, this.healAmount, this.manaAmount, this.expAmount, this.goldAmount));
            return;
         case 11002:
            GameScreen.getInstance().push(new ItemUseDialog(this.layer, (byte)1, this.healAmount, this.manaAmount, this.expAmount, this.goldAmount));
            return;
         case 11003:
            // 11003 falls through to default, which only returns.
            GameScreen.getInstance().push(new ItemUseDialog(this.layer, (byte)3, this.healAmount, this.manaAmount, this.expAmount, this.goldAmount));
         default:
            return;
         }
      } catch (Exception e) {
         Util.logError(e);
      }
   }

   private void selectButton(Slider slider, int index) {
      // Clearing the grid selection leaves the chosen panel as the only highlighted element.
      this.itemList.pressedIndex = -1;
      slider.pressedIndex = index;
   }

   @Override
   public final void postEvent(int eventId, Object data) {}

   @Override
   public final void paint(Graphics g) {
      super.paint(g);
      if(this.getSelectedIndex() == 0) {
         this.paintWith(g, this.itemList);

         // The cell index is row * itemList.rows + col, so with 9 per row, row 2 column 3 is entry
         // 21. Only rows the grid reports as visible are drawn, and the cell equal to pressedIndex
         // is drawn highlighted.
         for(int row = 0; row < this.itemList.count; ++row) {
            for(int col = 0; col < this.itemList.rows; ++col) {
               if(this.itemList.isIndexVisible(row)) {
                  this.drawItemSlotNoBorder(g, col * this.itemList.step, row * this.itemList.step, Player.getInstance().items[row * this.itemList.rows + col], row * this.itemList.rows + col == this.itemList.pressedIndex);
               }
            }
         }

         this.prepareGraphics(g);
         // After the grid, drawing moves to 4 pixels right of the window's x and just below its
         // header, so the count and panels are placed relative to the window.
         this.placeAt(g, this.x + 4, this.y + this.getHeaderHeight());
         int usedCount = 0;

         // Counts the non-null entries, so 12 filled out of 40 shows as "12/40" after the caption.
         for(int i = 0; i < Player.getInstance().items.length; ++i) {
            if(Player.getInstance().items[i] != null) {
               ++usedCount;
            }
         }

         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.X + " " + usedCount + "/" + Player.getInstance().items.length, 288, 140, 1, -1, -16777216);
         if(this.showSlots) {
            for(int i = 0; i < this.slotButtons.length; ++i) {
               this.placeAt(g, this.x + this.slotButtons[i].x, this.y + this.slotButtons[i].y);
               IconPainter.drawFrame(g, 26, 27, 0, 0, this.slotButtons[i].width, this.slotButtons[i].height);
               // Each panel draws its label icon and then its amount: panel 0 shows exp, 1 heal, 2
               // gold and 3 mana.
               switch(i) {
               case 0:
                  this.drawLabel(g, 0, 12, "", (byte)0);
                  TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(this.expAmount), 30, 11, 20, -3089954, -16777216);
                  break;
               case 1:
                  this.drawLabel(g, 0, 8, "", (byte)2);
                  TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(this.healAmount), 30, 11, 20, -2560, -16777216);
                  break;
               case 2:
                  this.drawLabel(g, 0, 10, "", (byte)1);
                  TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(this.goldAmount), 30, 11, 20, -3089954, -16777216);
                  break;
               case 3:
                  this.drawLabel(g, 0, 8, "", (byte)3);
                  TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(this.manaAmount), 30, 11, 20, -2560, -16777216);
               }
            }
         }
      }

   }

   @Override
   public final void startThreads() {
      super.startThreads();
      if(this.getSelectedIndex() == 0) {
         // The grid gets its startThreads call only while tab 0 is selected.
         this.itemList.startThreads();
      }

   }

   @Override
   public final Vector createHitAreas() {
      Vector areas = super.createHitAreas();
      if(this.getSelectedIndex() == 0) {
         // Grid hits arrive as kind 5001, and panel hits as 5004 plus the panel index (5004 to
         // 5007), the latter only while showSlots is set.
         areas.addElement(this.itemList.newRegion(5001, this));
         if(this.showSlots) {
            for(int i = 0; i < this.slotButtons.length; ++i) {
               areas.addElement(this.slotButtons[i].newRegion(5004 + i, this));
            }
         }
      }

      return areas;
   }

   public final int getItemCount() {
      return this.getSelectedIndex();
   }

   @Override
   public final void showTooltip(int eventId, String text, Slider anchor) {
      // Builds a one-entry table whose id is the given event id, so the menu entry carries that
      // id.
      String[] texts = new String[]{text};
      short[] ids = new short[]{(short)eventId};
      StringTable table = new StringTable(0, ids, texts);
      OptionMenu menu;
      (menu = this.addSprite(this, anchor.x + 30, anchor.y, table)).measure(70);
      this.focusWidget = menu;
   }
}
