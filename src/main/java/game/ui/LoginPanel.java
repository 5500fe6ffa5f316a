/*
 * A login form with account, password and server text fields. The 1002 button copies the account
 * and server names, calls LoginScreen.resolveServer, then builds, enqueues and releases a login
 * packet. Each new instance replaces the static one that getInstance returns.
 */
package game.ui;

import com.tgame.model.Caption;

public final class LoginPanel extends PagedScreen {

  Component accountField;

  Component passwordField;

  Component serverField;

  private int contentTop;

  /**
   * Holds the most recently constructed panel.
   */
  private static LoginPanel instance;

  public String accountName;

  public String serverName;

  private int labelX;

  public LoginPanel(GameContext gameContext) {
    this.layer = gameContext;
    instance = this;
    setSize(210, 147);
    this.labelX = 68;
    this.contentTop = 35;
    // The fields are 26 px apart at y 34, 60 and 86, in line with the labels that paint draws at
    // contentTop + 10, + 35 and + 60. The account name is limited to 16 characters.
    this.accountField = addSimpleTextField(74, 34, 124, "", this, 0);
    this.accountField.maxLength = 16;

    this.passwordField = addSimpleTextField(74, 60, 124, "", this, 1);
    this.serverField = addSimpleTextField(74, 86, 124, "", this, 0);

    addCenterButton(Caption.HG, 1002);
  }

  public static LoginPanel getInstance() {
    return instance;
  }

  @Override
  public final void postEvent(int event, Object data) {}

  @Override
  public final void postEventFrom(int event, Object data, Widget source) {}

  @Override
  public final void handleHit(MapObject hit, int x, int y) {
    switch (hit.kind) {
      case 1002:
        this.layer.pushCaption();
        this.layer.pushCaption();
        // buildLoginPacket reads these copies rather than the fields, so they must be set before
        // it runs.
        this.accountName = this.accountField.getText();
        this.serverName = this.serverField.getText();
        LoginScreen.resolveServer();
        Packet packet = null;
        try {
          packet = buildLoginPacket();
          packet.enqueue();
        } catch (Exception e) {
          Util.logError(e);
        } finally {
          // The packet is released whether enqueue succeeded or threw.
          if (packet != null) {
            packet.release();
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  public final void paint(Graphics g) {
    drawWindowFull(
        g, x, y, width, height, Caption.l, (byte) 2, true);
    TextStyle.drawTextSimple(
        TextStyle.style0, g, Caption.qh[0], 15, this.contentTop + 10,
            0, -1);
    TextStyle.drawTextSimple(
        TextStyle.style0,
        g,
        Caption.m,
        15,
        this.contentTop + 25 + 10,
        0,
        -1);
    TextStyle.drawTextSimple(
        TextStyle.style0,
        g,
        Caption.n,
        15,
        this.contentTop + 50 + 10,
        0,
        -1);
  }

  @Override
  public final void startThreads() {}

  /**
   * Writes the account, the password (read straight from its field), the server, then the
   * character class and flags as ints. It may return null or a partly written packet; the caller's
   * try block handles either case.
   */
  Packet buildLoginPacket() {
    Packet packet = null;
    try {
      packet = Packet.ofCodeMinus123((byte) -124);
      packet.writeString(this.accountName);
      packet.writeString(this.passwordField.getText());
      packet.writeString(this.serverName);
      packet.writeInt(Game2.getInstance().characterClass);
      packet.writeInt(Game2.getInstance().flagsC);
    } catch (Exception e) {
      Util.logError(e);
    }
    return packet;

  }
}
