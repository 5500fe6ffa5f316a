/*
 * A table window filled from a packet. A flag chooses which of two buttons is enabled, then a byte
 * count is followed by records of a name and three ints. loadEntries can be called again with a
 * new packet and rebuilds both the list and the slider. paint draws four column headers, then one
 * row per entry at an 18-pixel pitch, which matches the slider's item height. Hit kinds 100 and
 * 101 open other dialogs, and 102 sends a packet.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ScoreBoardWindow extends PagedScreen {
   private Slider listView;
   private Vector entries;
   private Button addButton;
   private Button removeButton;

   public ScoreBoardWindow(GameContext context, Packet init) {
      this.entries = new Vector();
      this.zOrder = 1;
      this.layer = context;
      this.hasFooter = false;
      this.setSize(300, 220);
      this.addButton = this.addButton(8, this.getHeaderHeight() + this.getViewHeight() - 27, Caption.ee, this, 100, 15);
      this.addButton.setSize(60, this.addButton.height);
      Button expandButton = this.addButton(71, this.getHeaderHeight() + this.getViewHeight() - 27, Caption.ef, this, 101, 15);
      expandButton.setSize(60, expandButton.height);
      // Right-aligns the button inside the 4-pixel border: 4 + 292 - 70 = 226 for the width of
      // 300.
      this.removeButton = this.addButton(4 + (this.width - 8) - 70, this.getHeaderHeight() + this.getViewHeight() - 27, Caption.eg, this, 102, 15);
      this.removeButton.setSize(64, expandButton.height);
      this.loadEntries(init);
   }

   public final void loadEntries(Packet init) {
      try {
         this.entries.clear();
         boolean switchFlag = init.reader.input.readBoolean();
         // A true flag disables the add button and enables the remove button, and a false flag
         // does the opposite.
         this.addButton.disabled = switchFlag;
         this.removeButton.disabled = !switchFlag;
         // The count is a signed byte, so a negative value skips the loop and leaves the list
         // empty.
         byte len = init.reader.input.readByte();

         for(int i = 0; i < len; ++i) {
            Record entry = new Record();
            entry.name = init.reader.readString();
            entry.value = init.reader.input.readInt();
            entry.total = init.reader.input.readInt();
            // All four fields are read in order to keep the stream aligned for the next record.
            entry.extra = init.reader.input.readInt();
            this.entries.add(entry);
         }
      } catch (Exception ex) {
      }

      // The slider is built outside the try, so after a read failure it still covers the records
      // read so far.
      this.listView = new Slider((byte)1, 4, this.getHeaderHeight() + 30, this.width - 8, 126, 18, this.entries.size());
   }

   public final void postEventFrom(int eventKind, Object payload, Widget source) {
   }

   public final void postEvent(int eventKind, Object payload) {
   }

   public final void paint(Graphics g) {
      drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.eh, (byte)2, this.hasFooter);
      drawFrameDefault(g, 4, this.getHeaderHeight(), this.width - 8, 28, 4, 55, 56);
      TextStyle.drawTextAligned(TextStyle.style1, g, Caption.ei, 19, this.getHeaderHeight() + 13, 0, -10831436, -16777216);
      TextStyle.drawTextAligned(TextStyle.style1, g, Caption.ej, 59, this.getHeaderHeight() + 13, 0, -10831436, -16777216);
      TextStyle.drawTextAligned(TextStyle.style1, g, Caption.ek, 129, this.getHeaderHeight() + 13, 0, -10831436, -16777216);
      TextStyle.drawTextAligned(TextStyle.style1, g, Caption.el, 209, this.getHeaderHeight() + 13, 0, -10831436, -16777216);
      paintWith(g, this.listView);

      for(int i = 0; i < this.entries.size(); ++i) {
         Record score = (Record)this.entries.get(i);
         // Rank is the 1-based position. Rows start at y 7 and step 18, so the third entry sits at
         // 43.
         TextStyle.drawWidth(TextStyle.style0, g, "" + (i + 1), 24, 7 + i * 18, 2, -1, -16777216);
         TextStyle.drawWidth(TextStyle.style0, g, score.name, 74, 7 + i * 18, 2, -1, -16777216);
         TextStyle.drawWidth(TextStyle.style0, g, Util.formatNumber(score.value), 154, 7 + i * 18, 2, -1, -16777216);
         TextStyle.drawWidth(TextStyle.style0, g, Util.formatNumber(score.total) + Caption.em, 229, 7 + i * 18, 2, -1, -16777216);
      }

      this.prepareGraphics(g);
   }

   public final void startThreads() {
      // Thread start-up is delegated entirely to the list slider.
      this.listView.startThreads();
   }

   public final Vector createHitAreas() {
      super.createHitAreas();
      Vector hits = new Vector();
      // Only the slider region is returned. The superclass list is dropped.
      hits.addElement(this.listView.newRegion(1003, this));
      return hits;
   }

   public final void handleHit(MapObject hit, int pointX, int pointY) {
      switch(hit.kind) {
      case 100:
         this.layer.push(new OptionsPanel(this.layer));
         break;
      case 101:
         this.layer.push(new NameInputDialog(this.layer));
         break;
      case 102:
         try {
            // Kind 102 sends a packet with no payload, and send errors are ignored.
            Packet p = Packet.ofCodeMinus123((byte)-87);
            p.enqueue();
         } catch (Exception e) {
         }
      }

   }
}
