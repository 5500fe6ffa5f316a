/*
 * A dialog for entering an amount for one of four kinds, chosen by kind. It shows the player's
 * current speed, luck, gold or guard value with a matching caption. Confirm (hit 100) sends packet
 * -46 with the kind and the entered amount, then goes back. If sending fails, a message is shown
 * and the dialog stays open.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class UpgradePanel extends PagedScreen {

  private StatusBar amountField;

  private byte kind;

  public UpgradePanel(GameContext gameContext, byte kind) {
    this.kind = kind;
    zOrder = 2;
    layer = gameContext;
    hasFooter = false;
    setSize(220, 125);
    // Input is limited to 12 characters; kind is also passed to the field.
    this.amountField = new StatusBar(85, 40, 100, "", this, 0, 2, kind);
    this.amountField.maxLength = 12;
    addChild(this.amountField);
    addCenterButton(Caption.R, 100);
  }

  @Override
  public final void postEventFrom(int event, Object data, Widget source) {}

  @Override
  public final void postEvent(int event, Object data) {}

  @Override
  public final void paint(Graphics g) {
    drawFrameDefault(g, 0, 0, width, height, 80, 55, 56);
    String str;
    // kind 0 shows speedStat with qJ[2], 1 shows luckStat with qJ[3], 2 shows gold with qJ[0], and
    // 3 shows guardStat with qJ[1]. Any other kind draws only the frame.
    switch (this.kind) {
      case 0:
        str =
            Caption.eq
                + Util.formatNumber(Player.getInstance().speedStat)
                + " "
                + Caption.qJ[2];
        TextStyle.drawTextAligned(
                TextStyle.style0, g, str, 10, 28, 0, -1, -16777216);
        str = Util.format(Caption.oB, Caption.qJ[2]);
        TextStyle.drawTextAligned(
                TextStyle.style0, g, str, 10, 50, 0, -1, -16777216);
        return;
      case 1:
        str =
            Caption.eq
                + Util.formatNumber(Player.getInstance().luckStat)
                + " "
                + Caption.qJ[3];
        TextStyle.drawTextAligned(
                TextStyle.style0, g, str, 10, 28, 0, -1, -16777216);
        str = Util.format(Caption.oB, Caption.qJ[3]);
        TextStyle.drawTextAligned(
                TextStyle.style0, g, str, 10, 50, 0, -1, -16777216);
        break;
      case 2:
        str =
            Caption.eq
                + Util.formatNumber(Player.getInstance().gold)
                + " "
                + Caption.qJ[0];
        TextStyle.drawTextAligned(
                TextStyle.style0, g, str, 10, 28, 0, -1, -16777216);
        str = Util.format(Caption.oB, Caption.qJ[0]);
        TextStyle.drawTextAligned(
                TextStyle.style0, g, str, 10, 50, 0, -1, -16777216);
        return;
      case 3:
        str =
            Caption.eq
                + Util.formatNumber(Player.getInstance().guardStat)
                + " "
                + Caption.qJ[1];
        TextStyle.drawTextAligned(
                TextStyle.style0, g, str, 10, 28, 0, -1, -16777216);
        str = Util.format(Caption.oB, Caption.qJ[1]);
        TextStyle.drawTextAligned(
                TextStyle.style0, g, str, 10, 50, 0, -1, -16777216);
        return;
      default:
        break;
    }
  }

  @Override
  public final void startThreads() {}

  @Override
  public final Vector createHitAreas() {
    // The base class's areas are dropped, and one region covering the whole panel is returned
    // instead, tied to the toolbar.
    super.createHitAreas();
    Vector areas = new Vector();
    areas.addElement(new MapObject(0, 0, 0, width, height, this.toolbar, this));
    return areas;
  }

  @Override
  public final void handleHit(MapObject hit, int x, int y) {
    try {
      switch (hit.kind) {
        case 100:
          try {
            Packet packet = Packet.ofCodeMinus123((byte) -46);
            packet.writeByte(this.kind);
            packet.writeInt(this.amountField.getValue());
            packet.enqueue();
            // goBack runs only after enqueue returns. On an exception the panel stays open and
            // shows the error caption.
            goBack();
          } catch (Exception e) {
            Game2 game = Game2.getInstance();
            game.host.showMessage(Caption.es, -1);
            return;
          }
          return;
        default:
          return;
      }
    } catch (Exception e) {}
  }
}
