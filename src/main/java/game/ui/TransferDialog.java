/*
 * An amount-entry dialog that moves gold locally from the player's total into the target window's
 * pendingGold. Confirm (1001) validates the amount and closes only on success. Cancel (1002)
 * closes without changes.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class TransferDialog extends PagedScreen {
   private StatusBar amountField;
   private TradeWindow3 target;

   public TransferDialog(GameContext context, TradeWindow3 target) {
      this.zOrder = 2;
      this.layer = context;
      this.target = target;
      this.hasFooter = false;
      this.setSize(180, 137);
      this.amountField = new StatusBar(10, 45, 100, "", this, 0, 2, 0);
      // Nine digits at most keeps the value under 1,000,000,000, inside the int range.
      this.amountField.maxLength = 9;
      this.addChild(this.amountField);
      this.addButton(26, this.height - 35, Caption.HG, this, 1001, -8);
      this.addButton(this.width - 86, this.height - 35, Caption.iB, this, 1002, -8);
   }

   public final void postEventFrom(int eventKind, Object payload, Widget sender) {
   }

   public final void postEvent(int eventKind, Object payload) {
   }

   public final void paint(Graphics g) {
      drawFrameDefault(g, 0, 0, this.width, this.height, 80, 55, 56);
      TextStyle.drawTextAligned(TextStyle.style0, g, Caption.aE, 10, 30, 0, -1, -16777216);
   }

   public final void startThreads() {
   }

   public final Vector createHitAreas() {
      super.createHitAreas();
      Vector hits = new Vector();
      hits.addElement(new MapObject(0, 0, 0, this.width, this.height, this.toolbar, this));
      return hits;
   }

   public final void handleHit(MapObject hit, int pointX, int pointY) {
      boolean close = false;
      switch(hit.kind) {
      case 1001:
         // Checks run in order: non-positive amounts first, then amounts above the player's gold.
         // Each failure shows a toast and keeps the dialog open.
         if (this.amountField.getValue() <= 0) {
            Game2.getInstance().host.showToast(Caption.ez, -65536);
         } else if (this.amountField.getValue() > Player.getInstance().gold) {
            Game2.getInstance().host.showToast(Caption.eA, -65536);
         } else {
            Player player = Player.getInstance();
            // Example: with 500 gold, an amount of 200 leaves 300 gold and adds 200 to
            // pendingGold, while 600 fails the second check.
            player.gold -= this.amountField.getValue();
            TradeWindow3 vault = this.target;
            vault.pendingGold += this.amountField.getValue();
            close = true;
         }

         if (close) {
            this.goBack();
         }
         break;
      case 1002:
         this.goBack();
         break;
      default:
      }
   }
}
