/*
 * Presents a 210 by 120 window with a text field of up to 30 characters and one button. Pressing
 * the button (region 1001) enqueues a packet with code -110 carrying the field's text. Events
 * posted to the panel are ignored.
 */
package game.ui;

import com.tgame.model.Caption;

/** Single line text input screen; the text is sent when the button is pressed. */
public final class TextEntryPanel extends PagedScreen {

    private int boxHeight;
    private int labelY;
    private Component input;

    public TextEntryPanel(GameContext ctx) {
        this.layer = ctx;
        this.setSize(210, 120);
        this.input = this.addSimpleTextField(88, 44, 100, "", this, 0);
        Component field = this.input;
        int maxLength = 30;
        field.maxLength = maxLength;
        this.input.setText("");
        // The button sits 28 pixels above the bottom edge, with its x placed 35 pixels left of
        // center.
        this.addButton(this.width / 2 - 35, this.height - 28, Caption.HG, this, 1001, 15);
    }

    @Override
    public final void postEvent(int event, Object param) {
    }

    @Override
    public final void postEventFrom(int event, Object param, Widget source) {
    }

    @Override
    public final void paint(Graphics g) {
        this.drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.eo, (byte) 2, false);
        // These are reset on every paint; labelY 35 puts the label at y 55.
        this.boxHeight = 68;
        this.labelY = 35;
        TextStyle style = TextStyle.style0;
        String text = Caption.ep;
        int left = 15;
        int top = this.labelY + 20;
        TextStyle.drawTextSimple(style, g, text, left, top, 0, -1);
    }

    @Override
    public final void handleHit(MapObject region, int x, int y) {
        switch (region.kind) {
            case 1001:
                try {
                    Packet packet;
                    (packet = Packet.ofCodeMinus123((byte) -110)).writeString(this.input.getText());
                    packet.enqueue();
                } catch (Exception e) {
                    // send failures are ignored
                }
            default:
        }
    }

    @Override
    public final void startThreads() {}

}
