/*
 * Runs a three-slot item panel on its first tab and an inventory slot list on its second. Items
 * move out of the player's inventory into inputSlots: the fill button takes the first item with id
 * 658 for the third slot, and clearDragWidget writes every slot item back into the player's item
 * arrays. The confirm button opens a confirmation that returns as hit kind 2001, and that hit
 * sends the request built from the first and third slots. buildGrids requests details for the
 * first slot's item and rebuilds the option list from its components. The pending flag blocks
 * sending, shows the cancel button and makes a tab change empty the slots.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Window with three item slots and an option list; sends a request built from
 * the items in the first and third slot.
 */
public final class FusionWindow extends SlotPanel {
   /**
    * startFusion needs indices 0 and 2 filled; cancel and fill move index 1 into index 0 while
    * pending.
    */
   public Item[] inputSlots = new Item[3];
   /**
    * Set to the hit slot's index plus one (1 to 3) each time a slot is tapped.
    */
   public int mode;
   /**
    * While true, startFusion only shows a blinking-style message, the cancel button is visible,
    * and a tab change clears every slot.
    */
   public boolean pending;
   /**
    * Drawn centred on the second slot; advanced once per tick and dropped as soon as it reports
    * expired.
    */
   public Projectile cursorIcon;
   public ItemList itemList;
   public Item display;
   private GridSlider[] buttons = new GridSlider[3];
   private Button confirmButton;
   private Button cancelButton;
   private Button fillButton;
   /**
    * Counts down by one per startThreads call and stops at zero.
    */
   private int cooldown;

   public FusionWindow(GameContext context) {
      super(context, new String[]{Caption.oQ, Caption.pZ});
      // Each slot is a single 30x30 cell with a 30 step: first on the left, second on the right,
      // third centred lower down.
      this.buttons[0] = new GridSlider((byte)1, this.width / 2 - 79, this.getHeaderHeight() + 20, 30, 30, 30, 1, 1);
      this.buttons[1] = new GridSlider((byte)1, this.width / 2 + 60, this.getHeaderHeight() + 20, 30, 30, 30, 1, 1);
      this.buttons[2] = new GridSlider((byte)1, this.width / 2 - 15, this.getHeaderHeight() + 86, 30, 30, 30, 1, 1);
      // Hit kinds 100, 101 and 102 give confirm, cancel and fill in handleHit.
      this.confirmButton = this.addButton(this.width - 70, this.height - 33, Caption.oT, this, 100, -8);
      this.addToSection(this.confirmButton, 0);
      this.cancelButton = this.addButton(this.width - 135, this.height - 33, Caption.oY, this, 101, -8);
      this.addToSection(this.cancelButton, 0);
      // Placed just right of the third slot, which it fills.
      this.fillButton = this.addButton(this.buttons[2].x + 35, this.buttons[2].y + 4, Caption.jl, this, 102, -8);
      this.addToSection(this.fillButton, 0);
      // The list starts disabled; startThreads and buildGrids enable it only while the first slot
      // holds an item.
      StringTable options = new StringTable(2000, Caption.rV);
      this.itemList = this.addListBox(this.width / 2 - 79, this.getHeaderHeight() + 60, 168, options.strings.length, options, this, 0);
      this.itemList.setSelectedIndex(0);
      this.itemList.setDisabled(true);
      this.addToSection(this.itemList, 0);
   }

   /**
    * Refills the slot list with the inventory items that pass isBasicWithCount.
    */
   @Override
   public final void refreshSlots() {
      // Sized to the whole inventory so compaction cannot overflow; trailing entries stay null,
      // e.g. a 5-slot inventory with matches at 1 and 4 gives [inv1, inv4, null, null, null].
      this.slots = new Item[Player.getInstance().inventory.length];
      int count = 0;
      int index = 0;
      while(index < Player.getInstance().inventory.length) {
         if (Player.getInstance().inventory[index] != null && Player.getInstance().inventory[index].isBasicWithCount()) {
            this.slots[count] = Player.getInstance().inventory[index];
            ++count;
         }
         ++index;
      }
   }

   @Override
   public final void startThreads() {
      try {
         super.startThreads();
         this.cancelButton.setHidden(!this.pending);
         int i;
         // Tab 0 ticks the three slot sliders; any other tab rebuilds the slot list on every tick.
         if (this.getSelectedIndex() == 0) {
            for(i = 0; i < this.buttons.length; ++i) {
               this.buttons[i].startThreads();
            }

            this.itemList.setDisabled(this.inputSlots[0] == null);
         } else {
            this.refreshSlots();
         }

         if (this.cursorIcon != null) {
            this.cursorIcon.updateAndPrune();
            if (this.cursorIcon.isExpired()) {
               this.cursorIcon = null;
            }
         }

         if (this.cooldown > 0) {
            --this.cooldown;
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final void paint(Graphics g) {
      try {
         // With no tab beyond the first, the full window frame is drawn directly instead of the
         // tabbed base painting.
         if (this.getLastIndex() <= 0) {
            drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.mD, (byte)2, this.hasFooter);
         } else {
            super.paint(g);
         }

         if (this.getSelectedIndex() == 0) {
            TextStyle.drawTextAligned(TextStyle.style0, g, Caption.oR, 4 + (this.width - 8) / 2, this.getHeaderHeight() + 9, 2, -10831436, -16777216);
            // A slot is highlighted while its slider has a pressed cell; selectButton keeps that
            // to one slot at a time.
            this.drawItemSlotLabel(g, this.buttons[0].x, this.buttons[0].y, this.inputSlots[0], this.buttons[0].pressedIndex >= 0, Caption.pZ);
            this.drawItemSlotLabel(g, this.buttons[1].x, this.buttons[1].y, this.inputSlots[1], this.buttons[1].pressedIndex >= 0, Caption.pZ);
            this.drawItemSlotLabel(g, this.buttons[2].x, this.buttons[2].y, this.inputSlots[2], this.buttons[2].pressedIndex >= 0, Caption.oS);
            // Frame cycles every 3 ticks through 142, 141, 140; e.g. tick 7 gives 7/3=2, 2%3=2,
            // frame 140.
            IconPainter.drawIcon(g, 95, 0, 142 - Game2.getInstance().tick / 3 % 3, this.getHeaderHeight() + 25, 20);
            if (this.pending) {
               // Blinks the pending message: shown for 8 ticks, hidden for the next 8.
               if (Game2.getInstance().tick / 8 % 2 == 0) {
                  TextStyle.drawWidth(TextStyle.style0, g, Caption.oU, 24, this.getHeaderHeight() + 140, 0, -2560, -16777216);
               }
            } else {
               TextStyle.drawWidth(TextStyle.style0, g, Caption.oV, 24, this.getHeaderHeight() + 127, 0, -1, -16777216);
               TextStyle.drawWidth(TextStyle.style0, g, Caption.oW, 24, this.getHeaderHeight() + 142, 0, -1, -16777216);
               TextStyle.drawWidth(TextStyle.style0, g, Caption.pD, 24, this.getHeaderHeight() + 157, 0, -1, -16777216);
            }

            if (this.cursorIcon != null) {
               this.cursorIcon.drawAt(g, this.buttons[1].x + this.buttons[1].step / 2, this.buttons[1].y + this.buttons[1].step / 2);
            }
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final Vector createHitAreas() {
      Vector areas = super.createHitAreas();
      if (this.getSelectedIndex() == 0) {
         for(int i = 0; i < this.buttons.length; ++i) {
            areas.addElement(this.buttons[i].newRegion(1001 + i, this));
         }
      }

      return areas;
   }

   @Override
   public final void handleHit(MapObject hit, int x, int y) {
      // On the last tab a kind-0 hit first returns all slot items to the inventory.
      if (this.getSelectedIndex() == this.getLastIndex() && hit.kind == 0) {
         this.clearDragWidget();
      }

      super.handleHit(hit, x, y);
      if (this.getSelectedIndex() == 0) {
         switch(hit.kind) {
            case 100:
               // Passing true only opens the confirmation; its answer comes back as kind 2001.
               this.startFusion(true);
               return;
            case 101:
               // Cancel only acts while pending: the second slot's item moves into the first and
               // the second is emptied.
               if (this.pending) {
                  this.pending = false;
                  this.inputSlots[0] = this.inputSlots[1];
                  this.inputSlots[1] = null;
                  return;
               }
               break;
            case 102:
               // Leaves pending the same way as cancel before trying to fill the third slot.
               if (this.pending) {
                  this.pending = false;
                  this.inputSlots[0] = this.inputSlots[1];
                  this.inputSlots[1] = null;
               }

               // An already filled third slot is never replaced.
               if (this.inputSlots[2] != null) {
                  return;
               }

               int index = 0;

               // Moves the first inventory item with id 658 into the third slot.
               while(true) {
                  if (index >= Player.getInstance().inventory.length) {
                     return;
                  }

                  if (Player.getInstance().inventory[index] != null && Player.getInstance().inventory[index].itemId == 658) {
                     this.inputSlots[2] = Player.getInstance().inventory[index];
                     // Nulling the inventory entry leaves the slot as the item's only holder until
                     // clearDragWidget writes it back.
                     Player.getInstance().inventory[index] = null;
                     break;
                  }

                  ++index;
               }
               return;
            case 1001:
               this.mode = 1;
               this.selectButton(hit.anchor, hit.anchor.pressedIndex);
               // The widget opened for a slot receives that slot's current item, which may be
               // null.
               this.focusWidget = this.addCellItem(hit, this, this.inputSlots[0]);
               return;
            case 1002:
               this.mode = 2;
               this.selectButton(hit.anchor, hit.anchor.pressedIndex);
               this.focusWidget = this.addCellItem(hit, this, this.inputSlots[1]);
               return;
            case 1003:
               this.mode = 3;
               this.selectButton(hit.anchor, hit.anchor.pressedIndex);
               this.focusWidget = this.addCellItem(hit, this, this.inputSlots[2]);
               return;
            case 2001:
               this.startFusion(false);
               return;
            default:
               return;
         }
      }

   }

   /**
    * Clears all three sliders' pressed cells, then presses only the given slider.
    */
   private void selectButton(Slider slider, int index) {
      for(int i = 0; i < this.buttons.length; ++i) {
         this.buttons[i].pressedIndex = -1;
      }

      slider.pressedIndex = index;
   }

   @Override
   public final void setSelectedIndex(int index) {
      super.setSelectedIndex(index);
      // Sets all three slots to null; unlike clearDragWidget it writes nothing back to the
      // player's item arrays.
      if (this.pending) {
         this.pending = false;

         for(int i = 0; i < this.inputSlots.length; ++i) {
            this.inputSlots[i] = null;
         }
      }

   }

   @Override
   public final void clearDragWidget() {
      super.clearDragWidget();

      for(int i = 0; i < this.inputSlots.length; ++i) {
         if (this.inputSlots[i] != null) {
            // Writes the item back into the array for its rank at index sortKey, so sortKey must
            // be a valid index there.
            Player.getInstance().getItems(this.inputSlots[i].rank)[this.inputSlots[i].sortKey] = this.inputSlots[i];
            this.inputSlots[i] = null;
         }
      }

   }

   /**
    * Checks the first and third slots, asks for confirmation when requested,
    * then sends the request with the selected option.
    */
   private void startFusion(boolean confirm) {
      try {
         Packet packet;
         // Checks run in order: pending, then both required slots, then the confirmation step.
         if (this.pending) {
            Game2.getInstance().host.showMessage(Caption.oU, -2560);
            return;
         }

         if (this.inputSlots[0] == null || this.inputSlots[2] == null) {
            Game2.getInstance().host.showMessage(Caption.oR, -65536);
            return;
         }

         if (confirm) {
            Game2.getInstance().host.showConfirm(Caption.oX, 2001, this);
            return;
         }

         // Payload: code -38, rank byte and sortKey short of the first slot, sortKey short of the
         // third slot, then the list model's size as a byte.
         packet = Packet.ofCodeMinus123((byte)-38);
         packet.writeByte(this.inputSlots[0].rank);
         packet.writeShort(this.inputSlots[0].sortKey);
         packet.writeShort(this.inputSlots[2].sortKey);
         packet.writeByte(this.itemList.model.size);
         packet.enqueue();
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   /**
    * Requests details for the first slot's item and refills the option list
    * from its components.
    */
   public final void buildGrids() {
      this.itemList.setDisabled(this.inputSlots[0] == null);
      if (this.inputSlots[0] != null) {
         try {
            // Code -39 with rank and sortKey; a failure here is ignored so the list is still
            // rebuilt.
            Packet packet = Packet.ofCodeMinus123((byte)-39);
            packet.writeByte(this.inputSlots[0].rank);
            packet.writeShort(this.inputSlots[0].sortKey);
            packet.enqueue();
         } catch (Exception e) {
         }

         ScriptArg[] components = this.inputSlots[0].getComponents();
         Vector matches = new Vector();

         for(int i = 0; components != null && i < components.length; ++i) {
            // Keeps only non-null components whose item definition id is 2 or below.
            if (components[i] != null && components[i].getItemDef().itemId <= 2) {
               matches.add(components[i]);
            }
         }

         String[] labels = new String[matches.size()];

         for(int i = 0; i < matches.size(); ++i) {
            labels[i] = ((ScriptArg)matches.get(i)).getParamText();
         }

         StringTable table = new StringTable(2000, labels);
         // Visible rows are capped at five: 7 matches show 5 rows, 3 matches show 3.
         this.itemList.setModel(table, matches.size() > 5 ? 5 : matches.size());
      }

   }
}
