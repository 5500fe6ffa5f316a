/*
 * A small dialog that shows a wrapped message, a text field and an optional quantity field, and
 * sends them in a packet chosen by the hit kind. The caller passes buttonKind to the text field
 * and submitKind to the centre button, which selects the handleHit case the button triggers.
 * startThreads reveals the quantity field only for two item ids, so itemId must be set before it
 * runs.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ItemPurchaseDialog extends PagedScreen {
   private Component listBox;
   private Component quantityInput;
   private String[] lines;
   public int itemId;

   public ItemPurchaseDialog(GameContext context, String message, int buttonKind, int submitKind) {
      this.zOrder = 2;
      this.layer = context;
      this.hasFooter = false;
      this.setSize(180, 130);
      // The quantity field has a minimum of 1, starts at "1" and stays hidden unless startThreads
      // shows it.
      this.quantityInput = this.addSimpleTextField(70, 76, 70, "", this, 2);
      this.quantityInput.minValue = 1;
      this.quantityInput.setText("1");
      this.quantityInput.setHidden(true);
      this.addChild(this.quantityInput);
      this.listBox = this.addTextField(20, 52, 120, "", this, 0, buttonKind);
      this.addChild(this.listBox);
      // The message is wrapped once here to the dialog width minus 20, and paint reuses these
      // lines.
      this.lines = TextStyle.splitLines(TextStyle.style0, message, this.width - 20);
      this.addCenterButton(Caption.R, submitKind);
   }

   public final void postEventFrom(int eventKind, Object payload, Widget sender) {
   }

   public final void postEvent(int eventKind, Object payload) {
   }

   public final void paint(Graphics g) {
      drawFrameDefault(g, 0, 0, this.width, this.height, 80, 55, 56);

      for(int i = 0; i < this.lines.length; ++i) {
         // The y offset centres the block of 12-pixel lines on the view's midpoint. For example, 3
         // lines in a view of height 100 land at 32, 44 and 56.
         TextStyle.drawWidth(TextStyle.style0, g, this.lines[i], (this.width - 8) / 2, this.getViewHeight() / 2 + i * 12 - this.lines.length * 6, 2, -1, -16777216);
      }

      // The quantity label is drawn only while the quantity field is visible.
      if (!this.quantityInput.hidden) {
         TextStyle.drawWidth(TextStyle.style0, g, Caption.nq, this.listBox.x, this.quantityInput.y + 10, 0, -1, -16777216);
      }

   }

   public final void startThreads() {
      if (this.itemId == 828 || this.itemId == 835) {
         this.quantityInput.setHidden(false);
      }

   }

   public final Vector createHitAreas() {
      Vector hits = super.createHitAreas();
      hits.addElement(new MapObject(0, 0, 0, this.width, this.height, this.toolbar, this));
      return hits;
   }

   public final void handleHit(MapObject hit, int pointX, int pointY) {
      Packet p;
      try {
         // Kinds 100 to 102 send the field's text or numeric value and then close the dialog. If
         // enqueue throws, goBack is skipped and the dialog stays open. Kind 300 sends text, item
         // id and quantity in that order and leaves the dialog open.
         switch(hit.kind) {
         case 100:
            p = new Packet((byte)-93);
            p.writeString(this.listBox.getText());
            p.enqueue();
            this.goBack();
            break;
         case 101:
            p = new Packet((byte)-92);
            p.writeInt(this.listBox.getValue());
            p.enqueue();
            this.goBack();
            break;
         case 102:
            p = Packet.ofCodeMinus123((byte)-92);
            p.writeString(this.listBox.getText());
            p.enqueue();
            this.goBack();
            break;
         case 300:
            p = new Packet((byte)-33);
            p.writeString(this.listBox.getText());
            p.writeShort(this.itemId);
            p.writeInt(this.quantityInput.getValue());
            p.enqueue();
         }
      } catch (Exception e) {
      }

   }
}
