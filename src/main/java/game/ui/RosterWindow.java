/*
 * Shows a tabbed table of roster entries with a filter dropdown and a per-row action menu.
 * Switching tabs empties the entries, rebuilds the row slider and sends the tab and filter state
 * in a -22 packet; the dropdown resends the same packet when it changes. Tapping a row opens a
 * three-item popup whose StringTable id is the row index, and postEventFrom uses it to invite, set
 * auto-run toward, or message that entry's name. Paint picks one of two column layouts from the
 * tab model's size. updateSelector must follow any change to entries, since painting reads
 * entries[row] for every row below the slider's count.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Tabbed window listing roster entries, with a filter list and an action menu
 * for the selected entry.
 */
public final class RosterWindow extends PagedScreen {
   /**
    * Starts empty; rows are drawn up to selector.count, so its length and the slider count have to
    * agree.
    */
   public RosterEntry[] entries;
   private TabBar listBox;
   private Slider selector;
   private ItemList dropdown;

   public RosterWindow(GameContext context) {
      this.entries = new RosterEntry[0];
      this.layer = context;
      this.setSize(316, 213);
      this.hasFooter = false;
      StringTable tabs;
      // Panel kind 16 chooses the Caption.sw tab set, any other kind Caption.rF; both use id 1001,
      // the tab hit kind in handleHit.
      if (GameScreen.getInstance().currentPanel().kind == 16) {
         tabs = new StringTable(1001, Caption.sw);
         this.listBox = new TabBar(tabs, 3, this.getHeaderHeight(), this.width - 8 + 2, 23, 60, this);
      } else {
         tabs = new StringTable(1001, Caption.rF);
         this.listBox = new TabBar(tabs, 3, this.getHeaderHeight(), this.width - 8 + 2, 23, 60, this);
      }

      // Id 1002 is the event postEventFrom answers by resending the selection.
      this.dropdown = this.addListBox(173, this.listBox.getHeight() + 4, 80, 6, new StringTable(1002, Caption.qm), this, 0);
      this.updateSelector();
      this.setPage(0);
   }

   public final void updateSelector() {
      // A fresh slider resets scroll and the pressed row; 18-pixel rows in 126 pixels show seven
      // rows at once.
      this.selector = new Slider((byte)1, 4, this.listBox.getHeight() + 28, this.width - 8, 126, 18, this.entries.length);
   }

   /**
    * Entries are cleared and the slider rebuilt before the tab is selected and the request goes
    * out, so stale rows are never painted.
    */
   private void setPage(int page) {
      this.entries = new RosterEntry[0];
      this.updateSelector();
      this.listBox.select(page);
      switch(page) {
         case 0:
            this.dropdown.disabled = false;
            break;
         default:
            this.dropdown.disabled = true;
      }

      this.dropdown.disabled = true;
      this.sendSelection();
      // Pages above 3 set the tab grid index to the number of tab strings; pages 0 to 3 set it to
      // 0.
      if (page > 3) {
         this.listBox.grid.setIndex(this.listBox.tabs.strings.length);
      } else {
         this.listBox.grid.setIndex(0);
      }

   }

   /**
    * Sends the selected tab and filter values.
    */
   private void sendSelection() {
      try {
         Packet packet = new Packet((byte)-22);
         // Sends the tab model's size field and the dropdown's selected index, one byte each.
         packet.writeByte(this.listBox.tabs.size);
         packet.writeByte(this.dropdown.model.selected);
         packet.enqueue();
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final void startThreads() {
      this.listBox.update();
      this.selector.startThreads();
   }

   @Override
   public final void postEventFrom(int id, Object data, Widget source) {
      switch(id) {
         case 1002:
            this.sendSelection();
            return;
         // table.id is the row index put there by handleHit; any exception, such as a row past the
         // current entries, is swallowed.
         case 2002: {
            StringTable table = (StringTable)data;
            try {
               GameScreen.getInstance();
               GameScreen.sendInviteRequest(this.entries[table.id].name);
               return;
            } catch (Exception e) {
               return;
            }
         }
         case 2003: {
            StringTable table = (StringTable)data;
            try {
               GameScreen.getInstance();
               GameScreen.setAutoRun(this.entries[table.id].name);
               return;
            } catch (Exception e) {
               return;
            }
         }
         case 2004: {
            StringTable table = (StringTable)data;
            try {
               // The target name is stored in settings before the type-6 message screen opens for
               // that name.
               Settings2.targetName = this.entries[table.id].name;
               GameScreen screen = GameScreen.getInstance();
               SimpleScreen messageScreen = new SimpleScreen(screen, 6);
               GameScreen.getInstance().showMessageTo(this.entries[table.id].name, messageScreen);
               return;
            } catch (Exception e) {
               return;
            }
         }
         default:
            return;
      }
   }

   @Override
   public final void postEvent(int id, Object data) {
   }

   @Override
   public final Vector createHitAreas() {
      Vector areas = super.createHitAreas();
      areas.addElement(this.listBox.createHitArea());
      areas.addElement(this.selector.newRegion(1003, this));
      int selected = this.listBox.tabs.size;
      return areas;
   }

   @Override
   public final void paint(Graphics g) {
      drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.be, (byte)2, this.hasFooter);
      this.listBox.paint(g);
      paintWithSkin(g, this.selector);
      drawFrameDefault(g, 0, -28, this.selector.width, 28, -11, 55, 56);
      TextStyle.drawTextAligned(TextStyle.style1, g, Caption.bf, 20, -15, 2, -6488, -10275328);
      // Five tabs choose the layout with detail, level and code/typeIndex columns; any other size
      // shows name, class name, type label and detail.
      if (this.listBox.tabs.size == 5) {
         TextStyle.drawTextAligned(TextStyle.style1, g, Caption.bg, 70, -15, 2, -6488, -10275328);
         TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iH, 130, -15, 2, -6488, -10275328);
         TextStyle.drawTextAligned(TextStyle.style1, g, Caption.ct, 204, -15, 2, -6488, -10275328);
         TextStyle.drawTextAligned(TextStyle.style1, g, Caption.cu, 274, -15, 2, -6488, -10275328);
         paintWith(g, this.selector);

         for(int row = 0; row < this.selector.count; ++row) {
            if (this.selector.isIndexVisible(row)) {
               // The pressed row gets a filled background before its text is drawn.
               if (row == this.selector.pressedIndex) {
                  g.setColor(13136426);
                  g.fillRect(0, row * this.selector.step, this.selector.width, this.selector.step);
               }

               RosterEntry entry = this.entries[row];
               TextStyle.drawTextAligned(TextStyle.style0, g, "" + (row + 1), 20, 8 + row * this.selector.step, 2, -3604601, -16777216);
               TextStyle.drawTextAligned(TextStyle.style0, g, entry.detail, 70, 8 + row * this.selector.step, 2, -3604601, -16777216);
               TextStyle.drawTextAligned(TextStyle.style0, g, "" + entry.level, 130, 8 + row * this.selector.step, 2, -3604601, -16777216);
               TextStyle.drawTextAligned(TextStyle.style0, g, entry.code + "/" + entry.typeIndex, 208, 8 + row * this.selector.step, 2, -3604601, -16777216);
               TextStyle.drawTextAligned(TextStyle.style0, g, entry.name, 274, 8 + row * this.selector.step, 2, -3604601, -16777216);
            }
         }

         this.prepareGraphics(g);
         return;
      } else {
         TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iI, 70, -15, 2, -6488, -10275328);
         TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iJ, 130, -15, 2, -6488, -10275328);
         TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iN, 204, -15, 2, -6488, -10275328);
         TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iO, 274, -15, 2, -6488, -10275328);
         paintWith(g, this.selector);

         for(int row = 0; row < this.selector.count; ++row) {
            if (this.selector.isIndexVisible(row)) {
               if (row == this.selector.pressedIndex) {
                  g.setColor(13136426);
                  g.fillRect(0, row * this.selector.step, this.selector.width, this.selector.step);
               }

               RosterEntry entry = this.entries[row];
               TextStyle.drawTextAligned(TextStyle.style0, g, "" + (row + 1), 20, 8 + row * this.selector.step, 2, -3604601, -16777216);
               TextStyle.drawTextAligned(TextStyle.style0, g, entry.name, 70, 8 + row * this.selector.step, 2, -3604601, -16777216);
               TextStyle.drawTextAligned(TextStyle.style0, g, Util.classNameOf(entry.code), 130, 8 + row * this.selector.step, 2, -3604601, -16777216);
               // typeIndex must be a valid index into the game's entries table.
               TextStyle.drawTextAligned(TextStyle.style0, g, Game2.getInstance().entries[entry.typeIndex].label, 208, 8 + row * this.selector.step, 2, -3604601, -16777216);
               TextStyle.drawTextAligned(TextStyle.style0, g, entry.detail, 274, 8 + row * this.selector.step, 2, -3604601, -16777216);
            }
         }

         this.prepareGraphics(g);
      }
   }

   @Override
   public final void handleHit(MapObject hit, int x, int y) {
      switch(hit.kind) {
         case 1001:
            // Tab hits act only when a tab cell is actually pressed.
            if (hit.anchor.pressedIndex >= 0) {
               this.setPage(hit.anchor.pressedIndex);
            }
            break;
         case 1003:
            if (hit.anchor.pressedIndex >= 0) {
               int row = hit.anchor.pressedIndex;
               Vector items = new Vector();
               items.addElement(new MenuItem(2002, Caption.bl));
               items.addElement(new MenuItem(2003, Caption.bm));
               items.addElement(new MenuItem(2004, Caption.bn));
               if (items.size() > 0) {
                  String[] labels = new String[items.size()];
                  short[] ids = new short[items.size()];

                  for(int i = 0; i < items.size(); ++i) {
                     MenuItem item = (MenuItem)items.elementAt(i);
                     labels[i] = item.label;
                     ids[i] = (short)item.id;
                  }

                  // The row index becomes the StringTable id so the chosen action can find
                  // entries[row]; the popup opens 25 pixels right of the tap.
                  this.focusWidget = this.addSprite(this, x + 25, y, new StringTable(row, ids, labels));
               }
            }
      }

   }
}
