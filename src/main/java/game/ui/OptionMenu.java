/*
 * Shows a pop-up menu whose entries come from a StringTable, each optionally carrying a list of
 * sub-items. A Slider lays out the rows and supplies the pressed and hit indices used by paint and
 * handleHit. handleHit either swaps the rows for the tapped entry's sub-items or posts that
 * entry's event id, taken from the table's colors, to the parent along with the table. After
 * posting, startThreads counts closeTimer down and then removes the menu from its parent.
 */
package game.ui;

import java.util.Vector;

public final class OptionMenu extends ItemGroup {
   private StringTable menuData;
   private Slider layout;
   // Counts down the frames left before the menu removes itself
   private int closeTimer;
   private String[] itemNames;
   /**
    * subItems[i] stays null when entry i has no comma-separated sub-items.
    */
   private String[][] subItems;
   /**
    * Set once measure has run.
    */
   public boolean laidOut;

   public OptionMenu(int x, int y, WidgetContainer parent, StringTable table) {
      this.parent = parent;
      this.menuData = table;
	  setPosition(x, y);

      int i = 0;
      this.itemNames = new String[table.strings.length];
      this.subItems = new String[table.strings.length][];

      // Each entry is "name,sub1,sub2,..."
      for (i = 0; i < table.strings.length; i++) {
         // parts[0] is the shown name and the rest form the sub-list, e.g. "Chat,Say,Whisper"
         // gives name Chat with sub-items Say and Whisper.
         String[] parts = Util.split(table.strings[i], ",");
         this.itemNames[i] = parts[0];
         if (parts.length > 1) {
            this.subItems[i] = new String[parts.length - 1];

            for (int j = 1; j < parts.length; j++) {
               this.subItems[i][j - 1] = parts[j];
            }
         }
      }

      this.relayout();
   }

   /**
    * Unlike relayout, keeps the current height, starts from width 70 and builds a Slider only 60
    * wide.
    */
   public final void measure(int i) {
      int height;
      if ((height = this.itemNames.length) > 7) {
         height = 7;
      }

      this.setSize(70, this.height);

      int w;
      for (int index = 0; index < this.itemNames.length; index++) {
         if ((w = TextStyle.measureUnits(TextStyle.style0, this.itemNames[index]) + 20) > this.width) {
            this.width = (short)w;
         }
      }

      this.layout = new Slider((byte)1, 5, 5, 60, height * 18, 18, this.itemNames.length);
      this.laidOut = true;
   }

   /**
    * At most seven rows show at 18 pixels each, so height is 10 + rows * 18, e.g. 3 items give 64
    * and 12 give 136; width starts at 110 and grows to the widest name plus 20.
    */
   private void relayout() {
      int height;
      if ((height = this.itemNames.length) > 7) {
         height = 7;
      }

      this.setSize(110, 10 + height * 18);

      int w;
      for (int i = 0; i < this.itemNames.length; i++) {
         if ((w = TextStyle.measureUnits(TextStyle.style0, this.itemNames[i]) + 20) > this.width) {
            this.width = (short)w;
         }
      }

      this.layout = new Slider((byte)1, 5, 5, this.width - 10, height * 18, 18, this.itemNames.length);
   }

   public final void paint(Graphics g) {
      int tx = g.translateX;
      int ty = g.translateY;
      this.drawFrame(g, 0, 0, this.width, this.height, -14, 84, 5, 1, 1);
      paintWith(g, this.layout);

      // The pressed row gets a filled highlight, and the hit row is drawn one pixel right and
      // down.
      for (int i = 0; i < this.layout.count; i++) {
         if (this.layout.pressedIndex == i) {
            g.setColor(8798745);
            g.fillRect(0, -1 + i * this.layout.step, this.layout.width, this.layout.step);
            if (this.laidOut) {
               TextStyle.drawWidth(TextStyle.style0, g, this.itemNames[i], 5, 7 + i * this.layout.step, 0, -1, -16777216);
            } else {
               TextStyle.drawWidth(TextStyle.style0, g, this.itemNames[i], 5, 7 + i * this.layout.step, 0, -1, -16777216);
            }
         } else if (this.layout.hitIndex == i) {
            TextStyle.drawWidth(TextStyle.style0, g, this.itemNames[i], 6, 8 + i * this.layout.step, 0, -1, -16777216);
         } else {
            TextStyle.drawWidth(TextStyle.style0, g, this.itemNames[i], 5, 7 + i * this.layout.step, 0, -1, -16777216);
         }
      }

	  // Translation is put back to the values read at the start.
	  prepareGraphics(g);
	  placeAt(g, tx, ty);
   }

   public final void startThreads() {
      this.layout.startThreads();
      // closeTimer stays 0 until an event fires; from 4 it takes four calls, the fourth removing
      // the menu while the value is 1.
      if (this.closeTimer > 0) {
         if (this.closeTimer == 1) {
            this.parent.removeChild(this);
            return;
         }

         this.closeTimer--;
      }
   }

   public final Vector createHitAreas() {
      Vector areas;
      (areas = new Vector()).addElement(this.layout.newRegion(this.menuData.id, this.parent));
      return areas;
   }

   public final void handleHit(MapObject hit, int hitY, int entryType) {
      if (hit.anchor.pressedIndex >= 0) {
         // An entry with sub-items opens them in place instead of firing
         if (this.menuData.selected == -1
            && this.subItems[hit.anchor.pressedIndex] != null
            && this.subItems[hit.anchor.pressedIndex].length > 0) {
            // menuData.selected records which top entry is open, so -1 means the top level is
            // showing.
            this.menuData.selected = hit.anchor.pressedIndex;
            this.itemNames = this.subItems[hit.anchor.pressedIndex];
            // Clearing pressedIndex keeps the new sub-list from showing the tap as pressed.
            hit.anchor.pressedIndex = -1;
            this.relayout();
         } else {
            if (this.menuData.selected == -1) {
               hit.kind = this.menuData.colors[hit.anchor.pressedIndex];
            } else {
               // In a sub-list the event id still comes from the parent entry, and selected
               // becomes the sub-item index, passed on in the posted table; e.g. picking Say under
               // entry 1 posts colors[1] with selected 0.
               hit.kind = this.menuData.colors[this.menuData.selected];
               this.menuData.selected = hit.anchor.pressedIndex;
            }

            this.parent.postEventFrom(hit.kind, this.menuData, this.parent);
            // Starts the countdown that startThreads uses to remove the menu.
            this.closeTimer = 4;
         }
      }
   }
}
