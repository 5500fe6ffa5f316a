/*
 * A two-field entry dialog that sends both field texts, first then second, in one packet when the
 * centre button (kind 100) is hit. The second field starts hidden and accepts at most 3
 * characters, and the first accepts 12.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class LoginDialog extends PagedScreen {
   private Component firstInput;
   private Component secondInput;

   public LoginDialog(GameContext context) {
      this.zOrder = 2;
      this.layer = context;
      this.hasFooter = false;
      this.setSize(200, 120);
      this.firstInput = this.addTextField(60, 40, 100, "", this, 0, 0);
      this.firstInput.maxLength = 12;
      this.secondInput = this.addTextField(60, 65, 100, "", this, 0, 0);
      this.secondInput.maxLength = 3;
      this.secondInput.setHidden(true);
      this.addCenterButton(Caption.R, 100);
   }

   public final void postEventFrom(int eventKind, Object payload, Widget sender) {
   }

   public final void postEvent(int eventKind, Object payload) {
   }

   public final void paint(Graphics g) {
      drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.fg, (byte)2, true);
      TextStyle.drawWidth(TextStyle.style0, g, Caption.fh, 10, this.getHeaderHeight() + 20, 0, -1, -16777216);
   }

   public final void startThreads() {
   }

   public final Vector createHitAreas() {
      // The superclass list is discarded. Only one whole-window area bound to the toolbar is
      // returned.
      super.createHitAreas();
      Vector hits = new Vector();
      hits.addElement(new MapObject(0, 0, 0, this.width, this.height, this.toolbar, this));
      return hits;
   }

   public final void handleHit(MapObject hit, int pointX, int pointY) {
      try {
         switch(hit.kind) {
         case 100:
            Packet p = Packet.ofCodeMinus123((byte)-106);
            p.writeString(this.firstInput.getText());
            // The second field is written even while it is hidden, so the packet always carries
            // two strings.
            p.writeString(this.secondInput.getText());
            p.enqueue();
         default:
         }
      } catch (Exception e) {
      }
   }
}
