/*
 * Shows the player's gold and an amount field, and sends the entered amount in a packet when the
 * centre button (kind 100) is hit. The dialog is not closed on send.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class QuantityDialog extends PagedScreen {
   private StatusBar amountInput;

   public QuantityDialog(GameContext context) {
      this.zOrder = 2;
      this.layer = context;
      this.hasFooter = false;
      this.setSize(220, 125);
      this.amountInput = new StatusBar(85, 40, 100, "", this, 0, 2, 0);
      this.amountInput.maxLength = 12;
      this.addChild(this.amountInput);
      this.addCenterButton(Caption.R, 100);
   }

   public final void postEventFrom(int eventKind, Object payload, Widget sender) {
   }

   public final void postEvent(int eventKind, Object payload) {
   }

   public final void paint(Graphics g) {
      drawFrameDefault(g, 0, 0, this.width, this.height, 80, 55, 56);
      // The gold figure is formatted by Util.formatNumber and placed between two captions on one
      // line.
      TextStyle.drawTextAligned(TextStyle.style0, g, Caption.eq + Util.formatNumber(Player.getInstance().gold) + Caption.ds, 10, 28, 0, -1, -16777216);
      TextStyle.drawTextAligned(TextStyle.style0, g, Caption.er, 10, 50, 0, -1, -16777216);
   }

   public final void startThreads() {
   }

   public final Vector createHitAreas() {
      // The superclass list is discarded in favour of a single whole-window area.
      super.createHitAreas();
      Vector hits = new Vector();
      hits.addElement(new MapObject(0, 0, 0, this.width, this.height, this.toolbar, this));
      return hits;
   }

   public final void handleHit(MapObject hit, int pointX, int pointY) {
      try {
         switch(hit.kind) {
         case 100:
            Packet p;
            try {
               // If reading the amount or sending fails, the inner catch shows a toast and
               // returns. The outer catch swallows anything else.
               p = Packet.ofCodeMinus123((byte)-95);
               p.writeInt(this.amountInput.getValue());
               p.enqueue();
            } catch (Exception e) {
               Game2.getInstance().host.showToast(Caption.es, -1);
               return;
            }
         default:
         }
      } catch (Exception e) {
      }

   }
}
