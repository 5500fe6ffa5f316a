/*
 * A purchase dialog for one Item. The currency is the first positive amount in the order gold,
 * silver, bronze, copper, point. A text field and decrement/increment buttons set the quantity,
 * and buying sends packet 121 with the item's tierLevel and that quantity. startThreads recomputes
 * the total cost, the player's balance text and affordability on each call; paint only reads those
 * values. So until startThreads first runs, the total stays 0 and buying does nothing.
 * createHitAreas builds the icon and whole-window regions whose kinds handleHit switches on.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class Command extends PagedScreen {

    // Purchase quantity input field.
    private Component amountField;

    // The item to purchase.
    private Item item;

    // Currency type (0=bronze, 1=copper, 2=gold, 3=silver, 4=point).
    private byte costType;

    /*
     * User has enough funds to make the purchase.
     */
    private boolean affordable;

    // The player's balance text in the item's currency.
    private String ownedText;


    /**
     * Zero until the first startThreads call, so the buy case ignores presses made before then.
     */
    private long totalCost;

    // The item icon.
    private GridSlider icon;

    // Opening mode passed by the caller; 40 changes the state of the quantity controls.
    public byte mode;

    // Set by our handleHit when the icon is tapped.
    public boolean confirmed;

    /*
     * 0: Normal <br>
     * >0: Shows a blinking notice instructing the player to add funds;
     */
    private int blinkTimer;

    public Command(GameContext context, Item item, byte mode) {

        this.blinkTimer = 0;
        // Starts true so no funds warning shows before startThreads has checked the balance.
        this.affordable = true;
        this.ownedText = "";
        this.mode = mode;
        this.zOrder = 2;
        this.layer = context;
        this.item = item;
        this.hasFooter = false;
        // Same priority as the checks in startThreads and paint. For example, gold 0 and silver 5
        // gives 3. If no amount is positive, costType keeps its default of 0.
        if (this.item.goldAmount > 0) {
            this.costType = 2;
        } else if (this.item.silverAmount > 0) {
            this.costType = 3;
        } else if (this.item.bronzeAmount > 0) {
            this.costType = 0;
        } else if (this.item.copperAmount > 0) {
            this.costType = 1;
        } else if (this.item.pointAmount > 0) {
            this.costType = 4;
        }

        this.setSize(220, 155);

        // The minValue set below is the floor the decrement case clamps to. The field starts at
        // "1", so the first total equals one unit price.
        this.amountField = this.addSimpleTextField(54, 5 + 38, 60, "", this, 2);
        Component amt;
        (amt = this.amountField).maxLength = 4;
        (amt = this.amountField).minValue = 1;
        (amt = this.amountField).maxValue = 999;
        this.amountField.setText("1");
        this.addChild(this.amountField);

        // Kinds 1001 and 1002 are the decrement and increment cases in handleHit.
        Button decButton = this.addButton(119, 5 + 41, "", this, 1001, 58);
        Button incButton = this.addButton(140, 5 + 41, "", this, 1002, 57);

        // Caption buttons
        Button buyButton;
        (buyButton = this.addCenterButton(Caption.HG, 1003)).setAnchor(-8);
        // After centering, the buy button is shifted 26 left and the cancel button 40 right so the
        // two sit side by side.
        buyButton.setPosition(buyButton.x - 26, buyButton.y);
        Button cancelButton;
        (cancelButton = this.addCenterButton(Caption.iB, -7)).setAnchor(-8);
        cancelButton.setPosition(cancelButton.x + 40, cancelButton.y);

        // Holds the icon position at 9,9 with size 30; createHitAreas gives it kind 1000.
        this.icon = new GridSlider((byte)1, 9, 9, 30, 30, 30, 1, 1);
        // In mode 40 both buttons and the field are disabled, leaving the starting quantity of 1
        // shown.
        if (mode == 40) {
            decButton.setDisabled(true);
            incButton.setDisabled(true);
            this.amountField.setDisabled(true);
        }
    }

    @Override
    public final void dispatchEvent(int event, Object param) {
    }

    @Override
    public final void postEvent(int message, Object value) {
    }

    @Override
    public final void postEventFrom(int message, Object value, Widget sender) {
    }

    /*
     * Kind identifier for this class.
     */
    @Override
    public final int getKind() {
        return 5;
    }

    @Override
    public final void paint(Graphics g) {


        // draw the window background
        drawFrameDefault(g, 0, 0, this.width, this.height, 80, 55, 56);


        // Draw icon
        this.drawItemSlotNoBorder(g, this.icon.x, this.icon.y, this.item, this.confirmed);


        // Base offset shared by every text row; the rows fall at +10, +25, +50, +70, +90 and +108
        // below it.
        int informationY = 5;

        TextStyle.drawTextAligned(TextStyle.style0, g, this.item.getType().name, 44, informationY + 10, 0, -1, -16777216);

        // draw our first captions (next to icon)
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.r, 44, informationY + 25, 0, -10831436, -16777216);
        TextStyle.drawTextAligned(TextStyle.style0, g, new StringBuilder().append(this.item.getPrimaryAmount()).toString(), 64, informationY + 25, 0, -1, -16777216);
        this.drawLabel(g, 64, informationY + 25, new StringBuilder().append(this.item.getPrimaryAmount()).toString(), this.costType);
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.v, 9, informationY + 50, 0, -10831436, -16777216);
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.w, 9, informationY + 70, 0, -10831436, -16777216);
        TextStyle.drawTextAligned(TextStyle.style0, g, new StringBuilder().append(this.totalCost).toString(), 54, informationY + 70, 0, -1, -16777216);
        this.drawLabel(g, 54, informationY + 70, new StringBuilder().append(this.totalCost).toString(), this.costType);

        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.x, 9, informationY + 90, 0, -10831436, -16777216);

        TextStyle.drawTextAligned(TextStyle.style0, g, this.ownedText, 54, informationY + 90, 0, -2560, -16777216);
        this.drawLabel(g, 54, informationY + 90, this.ownedText, this.costType);

        // While unaffordable, the warning is steady once blinkTimer is 0. During a countdown it
        // shows only when the timer mod 10 is 6 to 9. Starting from 50, it is visible in 4 of
        // every 10 calls and hidden in the other 6.
        if (!this.affordable && (this.blinkTimer == 0 || this.blinkTimer % 10 > 5)) {

            // Warn player of lack of funds.
            String warningText;

            // Picks the currency word from Caption.qJ in gold, silver, bronze, copper, point order
            // (indices 0 to 4). This indexing does not follow costType's numbering.
            TextStyle.drawTextAligned(TextStyle.style0, g, warningText = new StringBuilder().append(Caption.O).append(" ").append((this.item.goldAmount > 0) ? Caption.qJ[0] : (
                                              (this.item.silverAmount > 0) ? Caption.qJ[1]
                                              : ((this.item.bronzeAmount > 0) ? Caption.qJ[2] : (
                                                      (this.item.copperAmount > 0) ? Caption.qJ[3] : ((
                                                              this.item.pointAmount > 0) ? Caption.qJ[4] : ""))))).toString(), 9, informationY + 108, 0, -65536, -16777216);
        }
    }

    @Override
    public final void startThreads() {
        this.affordable = true;
        // Casting to long before multiplying keeps large totals exact. For example, 999 ×
        // 3,000,000 is 2,997,000,000, which exceeds the int range.
        this.totalCost = (long)this.amountField.getValue() * this.item.getPrimaryAmount();

        // fill out owned balance
        if (this.item.goldAmount > 0) {
            this.ownedText = new StringBuilder().append(Player.getInstance().gold).toString();
            if (Player.getInstance().gold < this.totalCost) {
                this.affordable = false;
            }
        } else if (this.item.silverAmount > 0) {
            this.ownedText = new StringBuilder().append(Player.getInstance().guardStat).toString();
            if (Player.getInstance().guardStat < this.totalCost) {
                this.affordable = false;
            }
        } else if (this.item.bronzeAmount > 0) {
            this.ownedText = new StringBuilder().append(Player.getInstance().speedStat).toString();
            if (Player.getInstance().speedStat < this.totalCost) {
                this.affordable = false;
            }
        } else if (this.item.copperAmount > 0) {
            this.ownedText = new StringBuilder().append(Player.getInstance().luckStat).toString();
            if (Player.getInstance().luckStat < this.totalCost) {
                this.affordable = false;
            }
        } else if (this.item.pointAmount > 0) {
            this.ownedText = new StringBuilder().append(GameScreen.clearDragWidget().columns).toString();
            if (GameScreen.clearDragWidget().columns < this.totalCost) {
                this.affordable = false;
            }
        }
        // Counts down once per call until it stops at 0.
        if (this.blinkTimer > 0) {
            --this.blinkTimer;
        }
        // When the GameScreen widget has selectedIndex 3 and hoverIndex 0, the tracker is placed
        // at one of two spots relative to this dialog and activated. For example, a price of 1 at
        // quantity 1 gives a total of 1 and the second spot; two increments raise the total to 3
        // and switch it to the first.
        if (GameScreen.clearDragWidget().selectedIndex == 3
                && GameScreen.clearDragWidget().hoverIndex == 0) {
            if (this.totalCost >= 3L) {
                Game2.getInstance().tracker.trackState(this.x + 75,
                                                      this.y + 140);
            } else {
                Game2.getInstance().tracker.trackState(this.x + 150, this.y + 48);
            }
            (Game2.getInstance().tracker).active = true;
        }
    }

    @Override
    public final Vector createHitAreas() {
        // The superclass's list is discarded. The returned list holds only the icon region and a
        // region covering the whole dialog built with the toolbar.
        super.createHitAreas();
        Vector regions;
        (regions = new Vector()).addElement(this.icon.newRegion(1000, this));
        regions.addElement(new MapObject(0, 0, 0, this.width, this.height, this.toolbar, this));
        return regions;
    }

    @Override
    public final void handleHit(MapObject obj, int x, int y) {
        // Reset on every hit, so confirmed is true only after a hit on the icon; paint passes it
        // to drawItemSlotNoBorder.
        this.confirmed = false;
        switch (obj.kind) {
            case 1000/*Icon*/:
                this.confirmed = true;
                this.focusWidget = this.addItemIcon(this, 39, 5 + 5, 30, this.item);
                break;

            case 1001/*Decrement*/:
                // Clamped to minValue: from 1, a decrement gives 0, which is set back to 1.
                this.amountField.setValue(this.amountField.getValue() - 1);
                if (this.amountField.getValue() < this.amountField.minValue) {
                    this.amountField.setValue(this.amountField.minValue);
                }
                break;

            case 1002/*Increment*/:
                this.amountField.setValue(this.amountField.getValue() + 1);
                break;

            case 1003 /*buy*/:
                // A total below 1, such as before the first startThreads call, makes the press do
                // nothing.
                if (this.totalCost < 1L) {
                    break;
                }
                if (!this.affordable) {
                    // Starts a 50-count blink of the funds warning and returns without sending
                    // anything.
                    this.blinkTimer = 50;
                    return;
                }
                try {
                    Packet packet;
                    (packet = new Packet((byte)121)).writeShort(this.item.tierLevel);
                    packet.writeShort(this.amountField.getValue());
                    packet.enqueue();
                } catch (Exception ex) {
                    Util.logError(ex);
                }
                break;
        }
    }

}
