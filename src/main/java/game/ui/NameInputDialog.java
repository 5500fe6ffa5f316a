/*
 * A single-field dialog whose button (kind 1001) sends the entered name unless it is blank, in
 * which case it shows the prompt caption as a message instead.
 */
package game.ui;

import com.tgame.model.Caption;

public final class NameInputDialog extends PagedScreen {
   private Component nameInput;
   private int contentHeight;
   private int contentY;

   public NameInputDialog(GameContext context) {
      this.layer = context;
      this.setSize(210, 120);
      this.nameInput = this.addSimpleTextField(88, 44, 100, "", this, 0);
      this.nameInput.maxLength = 30;
      this.nameInput.setText("");
      this.addButton(this.width / 2 - 35, this.height - 28, Caption.HG, this, 1001, 15);
   }

   public final void postEvent(int eventKind, Object payload) {
   }

   public final void postEventFrom(int eventKind, Object payload, Widget sender) {
   }

   public final void handleHit(MapObject hit, int pointX, int pointY) {
      switch(hit.kind) {
      case 1001:
         // trim makes whitespace-only input count as empty. The untrimmed text is what gets sent.
         if (this.nameInput.getText().trim().length() == 0) {
            this.layer.showMessage(Caption.ep, -1);
            break;
         }
         try {
            Packet p = Packet.ofCodeMinus123((byte)-110);
            p.writeString(this.nameInput.getText());
            p.enqueue();
         } catch (Exception e) {
         }
      default:
      }
   }

   public final void paint(Graphics g) {
      drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.eo, (byte)2, false);
      // These fields are reassigned on every paint. Only contentY affects drawing here, placing
      // the prompt at y 55.
      this.contentHeight = 68;
      this.contentY = 35;
      TextStyle.drawTextSimple(TextStyle.style0, g, Caption.ep, 15, this.contentY + 20, 0, -1);
   }

   public final void startThreads() {
   }
}
