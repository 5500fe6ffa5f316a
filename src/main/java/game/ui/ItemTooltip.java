/*
 * Shows a small timed popup describing a mob: its title, level and a facing line, then one line
 * per nonzero stats entry, unless the mob template's difficulty is 9 or 10. buildLines word-wraps
 * these strings into MenuItem lines, the title in style1 and the rest in style0, and sizes a
 * Slider whose step spaces them in paint. Construction also enqueues a type 13 packet carrying the
 * mob's name. Each startThreads call removes the popup from its parent once 5 seconds pass without
 * a hit, and any hit on its areas resets that timer.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ItemTooltip extends ItemGroup {

   /**
    * Holds the line layout: paint spaces the lines by its step, and both hit areas are built from
    * its bounds.
    */
   private Slider closeArea;
   /**
    * Time of creation or of the last hit, compared against Util.now() in startThreads.
    */
   private long lastTouch;
   private MenuItem[] lines;
   /**
    * Twenty-six values that are never written in this class, so a tooltip built in the constructor
    * shows only the three header lines. Calling buildLines again after filling stats adds the stat
    * lines.
    */
   public int[] stats = new int[26];


   public ItemTooltip(int x, int y, WidgetContainer parent, Mob mob) {
      this.parent = parent;
      this.setPosition(x, y);
      this.lastTouch = Util.now();
      // Lines are built before the packet is sent, so the popup has content even when sending
      // fails, since that failure is only logged.
      this.buildLines(mob);

      try {
         Packet packet;
         (packet = new Packet((byte)13)).writeString(mob.getName());
         packet.enqueue();
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   public final void buildLines(Mob mob) {
      Vector texts;
      (texts = new Vector()).addElement(new StringBuilder("c#yellow").append(mob.getTemplate().title).toString());
      texts.addElement(new StringBuilder("c#white").append(Caption.hq).append(" : ").append(mob.level).toString());
      // Caption.qF is indexed with facing - 1, so facing must be at least 1.
      texts.addElement(new StringBuilder("c#white").append(Caption.V).append(" : ").append(Util.formatNumber(mob.facing)).append(Caption.qF[mob.facing - 1]).toString());
      // Mobs whose template difficulty is 9 or 10 get no stat lines at all.
      if(mob.getTemplate().difficulty != 10 && mob.getTemplate().difficulty != 9) {
         if(this.stats[0] != 0) {
            // The first stat shows a range from 90% of the value up to the value, using integer
            // division, so 155 gives "139 - 155".
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[0]).append(": ").append(this.stats[0] * 90 / 100).append(" - ").append(this.stats[0]).toString());
         }

         if(this.stats[1] != 0) {
            // Stats 1 to 14 map to qt[2] through qt[15], skipping qt[1]; stats 4, 22 and 23 carry
            // a percent sign.
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[2]).append(": ").append(this.stats[1]).toString());
         }

         if(this.stats[2] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[3]).append(": ").append(this.stats[2]).toString());
         }

         if(this.stats[3] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[4]).append(": ").append(this.stats[3]).toString());
         }

         if(this.stats[4] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[5]).append(": ").append(this.stats[4]).append("%").toString());
         }

         if(this.stats[5] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[6]).append(": ").append(this.stats[5]).toString());
         }

         if(this.stats[6] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[7]).append(": ").append(this.stats[6]).toString());
         }

         if(this.stats[7] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[8]).append(": ").append(this.stats[7]).toString());
         }

         if(this.stats[8] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[9]).append(": ").append(this.stats[8]).toString());
         }

         if(this.stats[9] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[10]).append(": ").append(this.stats[9]).toString());
         }

         if(this.stats[10] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[11]).append(": ").append(this.stats[10]).toString());
         }

         if(this.stats[11] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[12]).append(": ").append(this.stats[11]).toString());
         }

         if(this.stats[12] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[13]).append(": ").append(this.stats[12]).toString());
         }

         if(this.stats[13] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[14]).append(": ").append(this.stats[13]).toString());
         }

         if(this.stats[14] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qt[15]).append(": ").append(this.stats[14]).toString());
         }

         if(this.stats[15] != 0) {
            // Stats 15 to 20 map to qu[0] through qu[5], and stats 21 to 23 then use qu[7] through
            // qu[9], skipping qu[6].
            texts.addElement(new StringBuilder("c#white").append(Caption.qu[0]).append(": ").append(this.stats[15]).toString());
         }

         if(this.stats[16] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qu[1]).append(": ").append(this.stats[16]).toString());
         }

         if(this.stats[17] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qu[2]).append(": ").append(this.stats[17]).toString());
         }

         if(this.stats[18] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qu[3]).append(": ").append(this.stats[18]).toString());
         }

         if(this.stats[19] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qu[4]).append(": ").append(this.stats[19]).toString());
         }

         if(this.stats[20] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qu[5]).append(": ").append(this.stats[20]).toString());
         }

         if(this.stats[21] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qu[7]).append(": ").append(this.stats[21]).toString());
         }

         if(this.stats[22] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qu[8]).append(": ").append(this.stats[22]).append("%").toString());
         }

         if(this.stats[23] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qu[9]).append(": ").append(this.stats[23]).append("%").toString());
         }

         if(this.stats[24] != 0) {
            // The last two stats insert a facing caption from toClientFacing and toServerFacing,
            // each again indexed from 1.
            texts.addElement(new StringBuilder("c#white").append(Caption.qu[10]).append(Caption.qF[mob.toClientFacing() - 1]).append(": ").append(this.stats[24]).toString());
         }

         if(this.stats[25] != 0) {
            texts.addElement(new StringBuilder("c#white").append(Caption.qu[11]).append(Caption.qF[mob.toServerFacing() - 1]).append(": ").append(this.stats[25]).toString());
         }
      }

      // The size is fixed at 160 by 75 however many lines result, and wrapping uses the width
      // minus 10, which is 150.
      this.setSize(160, 75);
      Vector items = new Vector();

      for(int i = 0; i < texts.size(); ++i) {
         String text = String.valueOf(texts.elementAt(i));
         // Only the first text, the title, wraps in style1 and its pieces get id 0; every other
         // text gets id 1, which paint uses to pick the style again.
         if(i == 0) {
            Vector wrapped = TextStyle.wrapWords(TextStyle.style1, text, this.width - 10);

            for(int j = 0; j < wrapped.size(); ++j) {
               items.add(new MenuItem(0, (String)wrapped.elementAt(j)));
            }
         } else {
            Vector wrapped = TextStyle.wrapWords(TextStyle.style0, text, this.width - 10);

            for(int j = 0; j < wrapped.size(); ++j) {
               items.add(new MenuItem(1, (String)wrapped.elementAt(j)));
            }
         }
      }

      // Copies the wrapped lines into the array, keeping their order.
      this.lines = new MenuItem[items.size()];

      for(int i = 0; i < items.size(); ++i) {
         this.lines[i] = (MenuItem)items.elementAt(i);
      }

      // The slider is sized to the line count, starting 5 pixels down and 10 pixels shorter than
      // the popup.
      this.closeArea = new Slider((byte)1, 0, 5, this.width, this.height - 10, 13, this.lines.length);
   }

   @Override
   public final void paint(Graphics g) {
      this.drawBorder(g, 0, 0, this.width, this.height, 314, -11657441, -9490898);
      IconPainter.drawIcon(g, 366, 0, 19, 0, 36);
      this.paintWith(g, this.closeArea);

      for(int i = 0; i < this.lines.length; ++i) {
         if(this.lines[i].id == 0) {
            // Each line is drawn at x 6 and at y 5 plus its index times the slider step.
            TextStyle.drawWidth(TextStyle.style1, g, this.lines[i].label, 6, 5 + i * this.closeArea.step, 0, -1, -16777216);
         } else {
            TextStyle.drawWidth(TextStyle.style0, g, this.lines[i].label, 6, 5 + i * this.closeArea.step, 0, -1, -16777216);
         }
      }

      this.prepareGraphics(g);
   }

   @Override
   public final void startThreads() {
      this.closeArea.startThreads();
      // The idle check runs only when startThreads is called, so removal happens on the first call
      // at least 5000 ms after the last touch.
      if(Util.now() - this.lastTouch >= 5000L) {
         this.parent.removeChild(this);
      }

   }

   @Override
   public final Vector createHitAreas() {
      Vector areas;
      (areas = new Vector()).addElement(new MapObject(1001, this.closeArea.x, this.closeArea.y, this.closeArea.x + this.closeArea.width, this.closeArea.y + this.closeArea.height, this.closeArea, this));
      areas.addElement(new MapObject(1002, this.closeArea.x, this.closeArea.y - 5, this.closeArea.x + this.closeArea.width, this.closeArea.y + this.closeArea.height + 5, this.closeArea, this));
      return areas;
   }

   @Override
   public final void handleHit(MapObject area, int x, int y) {
      // Any hit only refreshes the idle timer, which keeps the popup open for another 5 seconds.
      this.lastTouch = Util.now();
   }
}
