/*
 * Shows a small input dialog for one of four amounts, chosen by mode, and queues the typed text as
 * a packet when the confirm button is pressed. The constructor builds a 12-character input field
 * and a centred confirm button with hit id 100. paint draws the selected amount and a prompt
 * naming its resource. handleHit packs mode and the field text into one packet, then closes the
 * dialog only if queuing succeeded.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ItemUseDialog extends PagedScreen {
    /**
     * The four public amounts are set once by the constructor; paint shows only the one that mode
     * selects: cost, bonus, quantity or stock for modes 0 to 3.
     */
    public int quantity;
    public int stock;
    public int cost;
    public int bonus;
    /**
     * Selects the displayed amount and resource name, is passed to the input field, and is the
     * first value written into the submitted packet; other values draw only the frame.
     */
    private byte mode;
    private StatusBar useButton;

    public ItemUseDialog(GameContext layer, byte mode, int quantity, int stock, int cost, int bonus) {
        this.mode = mode;
        this.quantity = quantity;
        this.stock = stock;
        this.cost = cost;
        this.bonus = bonus;
        zOrder = 2;
        this.layer = layer;
        hasFooter = false;
        setSize(220, 125);

        // The field receives mode as its last argument and accepts at most 12 characters; its text
        // is what handleHit sends.
        useButton = new StatusBar(85, 40, 100, "", this, 0, 2, mode);
        useButton.maxLength = 12;
        addChild(useButton);
        // Id 100 is the only hit kind that handleHit acts on.
        addCenterButton(Caption.confirmLabel, 100);
    }

    public final void startThreads() {
    }

    public final void postEventFrom(int event, Object param, Widget source) {
    }

    public final void postEvent(int event, Object param) {
    }

    public final void paint(Graphics g) {
        drawFrameDefault(g, 0, 0, width, height, 80, 55, 56);
        // Each mode pairs one amount with one resource name index: 0 shows cost with name 2, 1
        // bonus with name 3, 2 quantity with name 0, and 3 stock with name 1; the two rows sit at
        // y 28 and 50.
        switch (mode) {
            case 0:
                int costColor = -1;
                TextStyle.drawTextAligned(TextStyle.style0, g,
                        Caption.amountPrefix + Util.formatNumber(cost) + " " + Caption.resourceNames[2],
                        10, 28, 0, costColor, -16777216);
                TextStyle.drawTextAligned(TextStyle.style0, g,
                        Util.format(Caption.inputPrompt, Caption.resourceNames[2]), 10, 50, 0,
                        costColor, -16777216);
                return;
            case 1:
                int bonusColor = -1;
                TextStyle.drawTextAligned(TextStyle.style0, g,
                        Caption.amountPrefix + Util.formatNumber(bonus) + " " + Caption.resourceNames[3],
                        10, 28, 0, bonusColor, -16777216);
                TextStyle.drawTextAligned(TextStyle.style0, g,
                        Util.format(Caption.inputPrompt, Caption.resourceNames[3]), 10, 50, 0,
                        bonusColor, -16777216);
                return;
            case 2:
                int quantityColor = -1;
                TextStyle.drawTextAligned(TextStyle.style0, g,
                        Caption.amountPrefix + Util.formatNumber(quantity) + " " + Caption.resourceNames[0], 10, 28, 0, quantityColor, -16777216);
                TextStyle.drawTextAligned(TextStyle.style0, g,
                        Util.format(Caption.inputPrompt, Caption.resourceNames[0]), 10, 50, 0,
                        quantityColor, -16777216);
                return;
            case 3:
                int stockColor = -1;
                TextStyle.drawTextAligned(TextStyle.style0, g,
                        Caption.amountPrefix + Util.formatNumber(stock) + " " + Caption.resourceNames[1],
                        10, 28, 0, stockColor, -16777216);
                TextStyle.drawTextAligned(TextStyle.style0, g,
                        Util.format(Caption.inputPrompt, Caption.resourceNames[1]), 10, 50, 0,
                        stockColor, -16777216);
                return;
            default:
                return;
        }
    }

    public final Vector createHitAreas() {
        // The list built by super.createHitAreas() is dropped, and a single area covering the
        // whole dialog and tied to the toolbar is returned instead.
        super.createHitAreas();
        Vector areas = new Vector();

        MapObject area = new MapObject(0, 0, 0, width, height, toolbar,
                this);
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
                // The int mode is written before the field text, so the two are read in that
                // order. goBack runs only after enqueue returns normally, so on a failure the
                // dialog stays open with its text.
                Packet packet = Packet.ofCodeMinus123((byte) -45);
                packet.writeInt(mode);
                packet.writeString(useButton.getText());
                packet.enqueue();
                goBack();
                return;
            } catch (Exception e) {
                Game2.getInstance().host.showMessage(
                        Caption.submitFailed, -1);
            }
        } catch (Exception e) {
        }
    }
}
