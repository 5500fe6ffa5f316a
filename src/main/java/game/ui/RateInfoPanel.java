/*
 * Shows a small dialog with a fixed label and a numeric field of up to 12 characters. Pressing the
 * center button (region 100) enqueues a packet with code -98 carrying the label string and then
 * the field's integer value. Events posted to the panel are ignored; only hits act.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

/** Panel with a numeric field that is sent together with the given label. */
public final class RateInfoPanel extends PagedScreen {

    private StatusBar inputField;
    private String labelText;

    public RateInfoPanel(GameContext ctx, String label) {
        this.labelText = label;
        this.zOrder = 2;
        this.layer = ctx;
        this.hasFooter = false;
        this.setSize(220, 125);
        // The input sits at x 85, just right of the captions drawn at x 80.
        this.inputField = new StatusBar(85, 50, 100, "", this, 0, 2, 0);
        Component field = this.inputField;
        int maxLength = 12;
        field.maxLength = maxLength;
        this.addChild(this.inputField);
        this.addCenterButton(Caption.R, 100);
    }

    @Override
    public final void postEventFrom(int event, Object param, Widget source) {
    }

    @Override
    public final void postEvent(int event, Object param) {
    }

    @Override
    public final void paint(Graphics g) {
        // Captions are drawn at x 80 with alignment 1 and values at x 85 with alignment 0, so each
        // row reads caption then value across that 5-pixel gap.
        this.drawFrameDefault(g, 0, 0, this.width, this.height, 80, 55, 56);
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.hD, 80, 20, 1, -1, -16777216);
        TextStyle.drawTextAligned(TextStyle.style0, g, this.labelText, 85, 20, 0, -1, -16777216);
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.fA, 80, 38, 1, -1, -16777216);
        TextStyle.drawTextAligned(TextStyle.style0, g, "1%", 85, 38, 0, -3089954, -16777216);
        this.drawLabel(g, 85, 38, "1%", (byte) 0);
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.hE, 80, 56, 1, -1, -16777216);
    }

    @Override
    public final void startThreads() {}

    @Override
    public final Vector createHitAreas() {
        // The parent's list is not used; only one area covering the whole panel is returned.
        super.createHitAreas();
        Vector areas;
        (areas = new Vector()).addElement(new MapObject(0, 0, 0, this.width, this.height, this.toolbar, this));
        return areas;
    }

    @Override
    public final void handleHit(MapObject region, int x, int y) {
        try {
            switch (region.kind) {
                case 100:
                    try {
                        Packet packet;
                        (packet = Packet.ofCodeMinus123((byte) -98)).writeString(this.labelText);
                        packet.writeInt(this.inputField.getValue());
                        packet.enqueue();
                    } catch (Exception e) {
                        Game2 game;
                        (game = Game2.getInstance()).host.showMessage(Caption.hF, -1);
                    }
                default:
            }
        } catch (Exception e) {
        }
    }

}
