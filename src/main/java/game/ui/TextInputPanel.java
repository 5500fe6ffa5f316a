/*
 * A dialog that shows an optional picture, a caption above the input panel and a formatted title
 * line. Hit 190 takes the input's text, clears the field and sends the text in a packet whose
 * opcode is the code field. Both code and contentPanel must be set before the dialog is used.
 */
package game.ui;

import com.tgame.model.Caption;

public final class TextInputPanel extends Dialog {

  public String title;

  public Component contentPanel;

  public byte code;

  /** The picture the player must read (a captcha). */
  public CachedTexture background;

  public TextInputPanel(String text, GameContext gameContext, int mode) {
    super(text, gameContext, 0);
    // The size is fixed at 240 by 160, whatever the mode.
    setSize(240, 160);
  }

  @Override
  public final void paint(Graphics g) {
    drawWindowFull(
        g,
        x,
        y,
        width,
        height,
        super.title,
        (byte) 2,
        hasFooter);
    drawFrameDefault(g, 6, 33, width - 12, height - 48, -11, 55, 56);
    // The picture is drawn only once it is set, horizontally centered 25 px below the header.
    if (background != null) {
      g.drawTexture(
          background,
          0,
          0,
          background.width,
          background.height,
          0,
          width / 2,
          getHeaderHeight() + 25,
          3);
    }
    // Moves the origin into the content area, so the text positions below are relative to
    // contentPanel.
    placeAt(g, x + 4, y + getHeaderHeight());
    TextStyle.drawWidth(
        TextStyle.style0,
        g,
        caption,
        contentPanel.x - 10,
        contentPanel.y - 16,
        1,
        -1,
        -16777216);
    TextStyle.drawWidth(
        TextStyle.style0,
        g,
        Util.format(Caption.oC, this.title),
        width / 2 - 5,
        contentPanel.y + 5,
        2,
        -2560,
        -16777216);
  }

  @Override
  public final void handleHit(MapObject hit, int x, int y) {
    switch (hit.kind) {
      case 190:
        try {
          String str = "";
          // When no input is found, an empty string is sent.
          Component input = findInput();
          if (input != null) {
            str = input.getText();
            input.setText("");
          }
          // code becomes the packet opcode, so it must be set before the player confirms.
          Packet packet = Packet.ofCodeMinus123(this.code);
          packet.writeString(str);
          packet.enqueue();
        } catch (Exception e) {
          Util.logError(e);
        }
        break;
    }
  }
}
