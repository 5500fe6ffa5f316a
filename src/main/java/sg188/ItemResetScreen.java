/*
 * Implements the item reset panel. The player places one item in the input slot, and each
 * startThreads call previews a level-0 copy in the result slot plus a refund split into at most
 * sixteen coin bundles. After a confirmation dialog, the panel sends the reset request to the
 * server. While the input item sits in slots7[0] it is out of the inventory, and clearDragWidget
 * writes it back using its rank and sortKey. handleHit sends slot taps, the reset button and the
 * dialog's answer into confirm, which asks on the first pass and sends on the second.
 */
package sg188;

import com.tgame.model.Caption;
import game.ui.*;

import java.util.Vector;

public final class ItemResetScreen extends SlotPanel {

    /**
     * Index 0 holds the item taken from the inventory for reset. Index 1 holds its level-0 copy
     * shown as the result preview, or null when no item is placed.
     */
    public Item[] slots7;
    /**
     * Coin bundle items that make up the refund preview, filled from index 0. The 16 entries match
     * the 4x4 grid of buttons5[2].
     */
    public Item[] results;
    /**
     * Hit sliders in order: input slot, result slot, refund grid. Each slider's index plus 1001
     * gives its hit kind in createHitAreas.
     */
    private GridSlider[] buttons5;
    private Button closeButton7;
    /**
     * Effect drawn centred on the result slot. startThreads advances it and drops it once it has
     * expired.
     */
    public Projectile popup;
    /**
     * Cost shown under the slots: the summed per-level counts divided by three, truncated.
     */
    private int price;
    /**
     * Set to 1 when the input slot is tapped and to 0 when either of the other two sliders is
     * tapped.
     */
    public int mode5;
    /**
     * While true, startThreads keeps the current preview and confirm refuses with the busy
     * message. setSelectedIndex clears it.
     */
    public boolean loaded;

    public ItemResetScreen(GameContext context) {
        super(context, new String[]{Caption.tabTitles[3], Caption.itemSlotLabel});
        slots7 = new Item[2];
        results = new Item[16];
        buttons5 = new GridSlider[3];
        // Single 30-pixel cells for the input slot (x 162) and result slot (x 242), then a
        // 128-pixel grid at x 14 with 32-pixel steps and 4x4 cells for the refund items.
        buttons5[0]= new GridSlider((byte)1, 162, getHeaderHeight() + 20, 30, 30, 30, 1, 1);
        buttons5[1] = new GridSlider((byte)1, 242, getHeaderHeight() + 20, 30, 30, 30, 1, 1);
        buttons5[2] = new GridSlider((byte)1, 14, getHeaderHeight() + 20, 128, 128, 32, 4, 4);
        // handleHit treats hit kind 0 as the reset request and answers it with the confirmation
        // dialog.
        closeButton7 = addButton(width - 70, height - 33, Caption.confirmButtonLabel, this, 0, -8);
        addToSection(closeButton7, 0);
    }

    @Override
    public final void refreshSlots() {
        // Sized to the whole inventory but filled compactly from index 0 with only items whose
        // isActiveSkill() is true, so the tail stays null. For example, 20 inventory places
        // holding 3 such items give 3 entries followed by 17 nulls.
        slots = new Item[Player.getInstance().inventory.length];
        int idx = 0;
        for (int i = 0; i < Player.getInstance().inventory.length; ++i) {
            if (Player.getInstance().inventory[i] != null &&  Player.getInstance().inventory[i].isActiveSkill()) {
                slots[idx++] = Player.getInstance().inventory[i];
            }
        }
    }

    @Override
    public final void setSelectedIndex(int i) {
        // Changing the selected index drops the loaded flag so the next startThreads rebuilds the
        // preview, and clears the second refund entry.
        super.setSelectedIndex(i);
        if (loaded) {
            loaded = false;
            results[1] = null;
        }
    }

    @Override
    public final void startThreads() {
        super.startThreads();
        if (getSelectedIndex() == 0) {
            if (!loaded) {
                // Old bundles are cleared first so that a smaller refund leaves no stale entries
                // in the grid.
                for (int i = 0; i < results.length; i++) {
                    results[i] = null;
                }
                if (slots7[0] != null) {
                    slots7[1] =  slots7[0].copy();
                    slots7[1].setLevel(0);
                    long totalPrice = 0;
                    int price1 = 0;
                    // Sums the table entries for every level from the item's current level down to
                    // 1, using the weapon, primary or secondary tables according to the item's
                    // type. For example, level 3 adds entries 3, 2 and 1. Level 0, or any other
                    // type, leaves both sums at 0, which gives no cost and no bundles.
                    if (slots7[0].isWeaponType()) {
                        for (int i = slots7[0].level; i > 0; i--) {
                            price1 += Game2.getInstance().weaponCounts[i];
                            totalPrice += Game2.getInstance().weaponValues[i];
                        }
                    } else if (slots7[0].isPrimaryType()) {
                        for (int i = slots7[0].level; i > 0; i--) {
                            price1 += Game2.getInstance().primaryCounts[i];
                            totalPrice += Game2.getInstance().primaryValues[i];
                        }
                    } else if (slots7[0].isSecondaryType()) {
                        for (int i = slots7[0].level; i > 0; i--) {
                            price1 += Game2.getInstance().secondaryCounts[i];
                            totalPrice += Game2.getInstance().secondaryValues[i];
                        }
                    }
                    // Only a third of the summed value is refunded, with integer truncation.
                    totalPrice /= 3;
                    Vector results1 = new Vector();
                    // Greedy split: scans from the last coin index down and takes the first value
                    // that fits. Setting i to the array length makes the i-- restart the scan from
                    // the top after each pick. With values {1, 10, 100} and 250 left, this yields
                    // 100, 100, 10, 10, 10, 10, 10. The loop stops when nothing is left, at 16
                    // bundles, or when no value fits the remainder, which is then dropped.
                    for (int i = Game2.getInstance().coinValues.length - 1; i >= 0 && totalPrice > 0; i--) {
                        if (totalPrice >= Game2.getInstance().coinValues[i]) {
                            totalPrice -= Game2.getInstance().coinValues[i];
                            Item item = new Item();
                            item.itemId = i;
                            item.expiryTime = -1;
                            item.isBundle = true;
                            results1.add(item);
                            i = Game2.getInstance().coinValues.length;
                            if (results1.size() >= 16) {
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < results1.size() && i < results.length; i++) {
                        results[i] = (Item)results1.elementAt(i);
                    }
                    // Integer division, so a summed count of 8 gives a price of 2.
                    price = price1 / 3;
                } else {
                    slots7[1] = null;
                }
            }
            for (int i = 0; i < buttons5.length; i++) {
                buttons5[i].startThreads();
            }
        } else {
            // On other tabs the inventory list is rebuilt on every call, so it follows inventory
            // changes.
            refreshSlots();
        }
        // The popup is advanced even while another tab is shown, but it is only drawn on tab 0.
        if (popup != null) {
            popup.updateAndPrune();
            if (popup.isExpired()) {
                popup = null;
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (getLastIndex() <= 0) {
            drawWindowFull(g, x, y, width, height, Caption.resetWindowTitle, (byte)2, hasFooter);
        } else {
            super.paint(g);
        }
        if (getSelectedIndex() == 0) {
            TextStyle.drawTextAligned(TextStyle.style0, g, Caption.resetHint, 14, getHeaderHeight() + 9, 0, 0xFF5AB9B4, 0xFF000000);
            drawItemSlotLabel(g, buttons5[0].x, buttons5[0].y,  slots7[0], buttons5[0].pressedIndex >= 0, Caption.itemSlotLabel);
            drawItemSlotLabel(g, buttons5[1].x, buttons5[1].y,  slots7[1], buttons5[1].pressedIndex >= 0, Caption.resultSlotLabel);
            // Icon between the two slots cycles through frames 210, 209 and 208, changing every
            // three ticks.
            IconPainter.drawIcon(g, 95, 0, 210 - (Game2.getInstance().tick / 3) % 3, getHeaderHeight() + 25, 20);
            // Cost and notes appear only while an item is placed in the input slot.
            if ( slots7[0] != null) {
                TextStyle.drawTextAligned(TextStyle.style0, g, Caption.costLabel + " " + Util.formatNumber(price), 149, getHeaderHeight() + 108, 0, 0xFFFF8700, 0xFF000000);
                TextStyle.drawTextAligned(TextStyle.style0, g, Caption.resetNotes[0], 149, getHeaderHeight() + 124, 0, 0xFF5AB9B4, 0xFF000000);
                TextStyle.drawTextAligned(TextStyle.style0, g, Caption.resetNotes[1], 149, getHeaderHeight() + 140, 0, 0xFF5AB9B4, 0xFF000000);
            }
            // Grid cells below are drawn at offsets relative to the grid (j*step, i*step).
            // prepareGraphics then restores the panel's drawing before the popup.
            paintWith(g, buttons5[2]);
            for (int i = 0; i < buttons5[2].count; i++) {
                for (int j = 0; j < buttons5[2].rows; j++) {
                    // Entries are read row by row: row i, column j shows results[i*rows + j]. So
                    // with the 4x4 grid, row 1, column 2 shows results[6].
                    drawItemSlotNoBorderLabel(g, j * buttons5[2].step, i * buttons5[2].step,  results[i * buttons5[2].rows + j], i * buttons5[2].count + j == buttons5[2].pressedIndex, "");
                }
            }
            prepareGraphics(g);
            if (popup != null) {
                // Centred on the result slot: step/2 puts it 15 pixels into the 30-pixel cell on
                // each axis.
                popup.drawAt(g, buttons5[1].x + buttons5[1].step / 2, buttons5[1].y + buttons5[1].step / 2);
            }
        }
    }

    @Override
    public final Vector createHitAreas() {
        Vector hits = super.createHitAreas();
        if (getSelectedIndex() == 0) {
            // Kinds 1001, 1002 and 1003 map to buttons5[0], [1] and [2]. handleHit relies on this
            // order.
            int start = 1001;
            for (int i = 0; i < buttons5.length; i++) {
                hits.addElement(buttons5[i].newRegion(start + i, this));
            }
        }
        return hits;
    }

    @Override
    public final void handleHit(MapObject hit, int i, int i1) {
        // A kind 0 hit while the last tab is selected returns the placed item to the inventory
        // before the base class handles the hit.
        if (getSelectedIndex() == getLastIndex() && hit.kind == 0) {
            clearDragWidget();
        }
        super.handleHit(hit, i, i1);
        if (getSelectedIndex() == 0) {
            switch (hit.kind) {
                case 0:
                    // Kind 0 only opens the confirmation dialog. Its answer comes back as kind
                    // 2001, which sends the request.
                    confirm(true);
                    break;
                case 1001:
                    mode5 = 1;
                    selectButton(hit.anchor, hit.anchor.pressedIndex);
                    focusWidget = addCellItem(hit, this,  slots7[0]);
                    // After showing the input cell, an empty input slot switches to tab 2 and
                    // reports that the slot is empty.
                    if (slots7[0] == null) {
                        setSelectedIndex(2);
                        Game2 game;
                        (game = Game2.getInstance()).host.showMessage(Caption.emptySlotMessage, -1);
                        return;
                    }
                    break;
                case 1002:
                    mode5 = 0;
                    selectButton(hit.anchor, hit.anchor.pressedIndex);
                    focusWidget = addCellItem(hit, this,  slots7[1]);
                    break;
                case 1003:
                    mode5 = 0;
                    selectButton(hit.anchor, hit.anchor.pressedIndex);
                    // pressedIndex is -1 when the tap missed every grid cell. Otherwise it indexes
                    // results directly.
                    if (hit.anchor.pressedIndex >= 0)
                        focusWidget = addCellItem(hit, this,  results[hit.anchor.pressedIndex]);
                    break;
                case 2001:
                    confirm(false);
                    break;
            }
        }
    }

    private void selectButton(Slider btn, int i) {
        // Clears every slider's selection so that at most one of the three stays highlighted.
        for (int i1 = 0; i1 < buttons5.length; i1++) {
            buttons5[i1].pressedIndex = -1;
        }
        btn.pressedIndex = i;
    }

    @Override
    public final void clearDragWidget() {
        super.clearDragWidget();
        // The item goes back into the array returned by getItems(rank) at its sortKey position.
        // The input slot is then emptied so the item is not written back twice.
        if ( slots7[0] != null) {
            Player.getInstance().getItems(slots7[0].rank)[slots7[0].sortKey] =  slots7[0];
            slots7[0] = null;
        }
    }

    private void confirm(boolean isRemove) {
        try {
            // Checks run in order: busy, then empty input, then either the confirmation dialog
            // (first pass) or the request (second pass, from kind 2001).
            if (loaded) {
                Game2 game;
                (game = Game2.getInstance()).host.showMessage(Caption.busyMessage, -1);
                return;
            }
            if ( slots7[0] == null) {
                Game2 game;
                (game = Game2.getInstance()).host.showMessage(Caption.noItemMessage, -65536);
                return;
            }
            if (isRemove) {
                Game2 game;
                (game = Game2.getInstance()).host.showConfirm(Caption.resetConfirmMessage, 2001, this);
                return;
            }
            // Request 105 identifies the item by a rank byte and a sortKey short, the same pair
            // clearDragWidget uses to put it back.
            Packet packet;
            (packet = new Packet((byte)105)).writeByte(slots7[0].rank);
            packet.writeShort(slots7[0].sortKey);
            packet.enqueue();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

}
