/*
 * Shows the current rate, a fixed 1% fee and a hint, and lets the user type a value of up to 12
 * characters. That value is queued as a packet when the confirm button (hit id 100) is pressed.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class RateDialog extends PagedScreen {
    private StatusBar button;
    /**
     * Set once by the constructor and only displayed, formatted with formatNumber and followed by
     * the rate suffix.
     */
    private int rate;

    public RateDialog(GameContext layer, int rate) {
        this.rate = rate;
        zOrder = 2;
        this.layer = layer;
        hasFooter = false;
        setSize(220, 125);

        button = new StatusBar(95, 50, 100, "", this, 0, 2, 0);
        button.maxLength = 12;
        addChild(button);
        addCenterButton(Caption.confirmLabel, 100);
    }

    public final void postEventFrom(int event, Object param, Widget source) {
    }

    public final void postEvent(int event, Object param) {
    }

    public final void paint(Graphics g) {
        drawFrameDefault(g, 0, 0, width, height, 80, 55, 56);
        int textColor = -1;
        // Captions are drawn at x 90 with alignment 1 and their values at x 95 with alignment 0,
        // forming two columns; the rows sit at y 20, 38 and 56.
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.rateLabel, 90, 20, 1, textColor, -16777216);
        TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(rate) + Caption.rateSuffix, 95, 20, 0, textColor, -16777216);
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.feeLabel, 90, 38, 1, textColor, -16777216);
        int percentColor = -3089954;
        int outlineColor = -16777216;
        TextStyle.drawTextAligned(TextStyle.style0, g, "1%", 95, 38, 0, percentColor, outlineColor);
        int percentX = 95;
        int percentY = 38;
        int percentStyle = 0;
        drawLabel(g, percentX, percentY, "1%", (byte) percentStyle);
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.rateHint, 90, 56, 1, textColor, -16777216);
    }

    public final Vector createHitAreas() {
        // Returns one full-size area tied to the toolbar in place of the list that
        // super.createHitAreas() built.
        super.createHitAreas();
        Vector areas = new Vector();

        MapObject area = new MapObject(0, 0, 0, width, height, toolbar, this);
        areas.addElement(area);

        return areas;
    }

    public final void handleHit(MapObject hitArea, int x, int y) {
        try {
            switch (hitArea.kind) {
                default:
                    return;
                case 100:
                    break;
            }
            try {
                // Only the field text is sent. The dialog stays open whether or not enqueue
                // succeeds, and a failure only shows the rate error message.
                Packet packet = Packet.ofCodeMinus123((byte) -94);
                packet.writeString(button.getText());
                packet.enqueue();
            } catch (Exception e) {
                Game2.getInstance().host.showMessage(Caption.rateFailed, -1);
            }
        } catch (Exception e) {
        }
    }

    public final void startThreads() {
    }
}
