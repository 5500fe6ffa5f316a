/*
 * Builds a tabbed window whose last page is an inventory view: a nine-wide grid over the player's
 * inventory, a one-wide grid over the avatar items, and four stat buttons beside the player's
 * stats. The constructor sets up tabs, grids and buttons and sends the filled-slot count in a
 * packet. createHitAreas registers the grids and buttons as events 5001 to 5006, handleHit turns
 * those hits into selections and popups, and postEventFrom turns popup choices into upgrade panels
 * or packets. startThreads rebuilds the grids whenever the inventory or avatar arrays change size.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public class ItemGridMenu extends SelectableListScreen {
    /**
     * Four stat buttons, registered in index order as hit events 5003 to 5006 and placed beside
     * the four frames that paint draws.
     */
    private Slider[] buttons;
    /**
     * grids[0] covers slots with nine cells per line and reports hits as 5001; grids[1] covers
     * avatarItems one per line and reports hits as 5002.
     */
    public GridSlider[] grids;
    /**
     * Set to 0 after an inventory cell is hit and to 1 after an avatar cell is hit; exposed
     * through getMode.
     */
    private int mode;
    /**
     * Holds the same array reference as the player's inventory, so paint sees in-place changes to
     * that array.
     */
    public Item slots[];
    public Button confirmButton;
    public Button closeButton;

    public ItemGridMenu(GameContext canvasImpl, String as[]) {
        super(canvasImpl);
        buttons = new Slider[4];
        grids = new GridSlider[2];
        slots = Player.getInstance().inventory;
        hasFooter = false;
        layoutCentered(299, 212);
        StringTable menuTable = new StringTable(-1000);

        // Tab labels are the caller's strings followed by Caption.mD, so the inventory page always
        // comes last; a null array gives that single label.
        if(as == null) {
            menuTable.strings = new String[] { Caption.mD };
        } else {
            menuTable.strings = new String[as.length + 1];
            for(int k = 0; k < as.length; k++) {
                menuTable.strings[k] = as[k];
            }
            menuTable.strings[as.length] = Caption.mD;
        }
        int l;

        // More than three labels share the width minus 36. For a width of 299 and four labels,
        // (299 - 36) / 4 gives 65 each; three or fewer labels get a fixed 80.
        if((l = menuTable.strings.length) > 3) {
            setModel(menuTable, 170, (width - 36) / l, 4);
            padding = 4;
        } else {
            setModel(menuTable, 170, 80, 4);
            padding = 5;
        }
        Game2.getInstance();
        // Confirm posts kind 0 and close posts 5000 to handleHit; both go into the section at
        // getLastIndex().
        confirmButton = addButton(width - 70, height - 33, Caption.JG, this, 0, -8);
        closeButton = addButton(width - 132, height - 33, Caption.oy, this, 5000, -8);
        addToSection(confirmButton, getLastIndex());
        addToSection(closeButton, getLastIndex());
        // refreshSlots must run first because buildGrids sizes the inventory grid from
        // slots.length.
        refreshSlots();
        buildGrids();
        Game2.getInstance();
        buttons[0] = new Slider((byte) 0, 103, getHeaderHeight() + 99, 92, 20, 92, 1);
        buttons[1] = new Slider((byte) 0, 103, getHeaderHeight() + 123, 92, 20, 92, 1);
        buttons[2] = new Slider((byte) 0, 199, getHeaderHeight() + 99, 92, 20, 92, 1);
        buttons[3] = new Slider((byte) 0, 199, getHeaderHeight() + 123, 92, 20, 92, 1);
        setSelectedIndex(menuTable.size);
        int i1 = 0;
        // Counts filled inventory slots and sends the count in packet -56. Each item whose sortKey
        // falls outside the inventory array triggers a drag clear and a slot reload. Any exception
        // abandons the rest of the loop, packet included.
        try {
            for(int j1 = 0; j1 < Player.getInstance().inventory.length; j1++) {
                if(Player.getInstance().inventory[j1] != null) {
                    i1++;
                    if(Player.getInstance().inventory[j1].sortKey >= Player.getInstance().inventory.length) {
                        GameScreen.clearDragWidget();
                        GameScreen.reloadInventorySlots(0);
                    }
                }
            }
            Packet updatePacket;
            (updatePacket = new Packet((byte) -56)).writeShort(i1);
            updatePacket.enqueue();
        } catch(Exception e) {
            return;
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Re-reads the player's inventory reference, which matters when the player holds a new array;
     * startThreads calls it before rebuilding the grids.
     */
    public void refreshSlots() {
        slots = Player.getInstance().inventory;
    }

    /**
     * The inventory grid is ceilDiv(slots.length, 9) by 9 cells, so 36 slots give a 4 by 9 grid.
     * The avatar grid gets one cell per avatar item.
     */
    private void buildGrids() {
        Game2.getInstance();
        grids[0] = new GridSlider((byte) 1, 7, getHeaderHeight() + 3, 288, 96, 32, Util.ceilDiv(slots.length, 9), 9);
        grids[1] = new GridSlider((byte) 0, 7, getHeaderHeight() + 115, 96, 32, 32, Util.ceilDiv(Player.getInstance().avatarItems.length, 1), 1);
    }

    @Override
    public void handleHit(MapObject event, int x, int y) {
        // super.handleHit always runs first; the cases below act only while the inventory page,
        // the last index, is selected.
        super.handleHit(event, x, y);
        if(getSelectedIndex() != getLastIndex()) {
            return;
        }
        switch(event.kind) {
            case 0:
                GameScreen.clearDragWidget();
                GameScreen.reloadInventorySlots(0);
                break;

            case 5000:
                GameScreen.clearDragWidget();
                GameScreen.sendSlotRequest(0x62);
                break;

            case 5001:
                mode = 0;
                selectButton(event.anchor, event.anchor.pressedIndex);
                if(event.anchor.pressedIndex >= 0) {
                    focusWidget = addCellItem(event, this, slots[event.anchor.pressedIndex]);
                }
                break;

            case 5002:
                mode = 1;
                selectButton(event.anchor, event.anchor.pressedIndex);
                Game2.getInstance();
                if(event.anchor.pressedIndex >= 0) {
                    focusWidget = addCellItem(event, this, Player.getInstance().avatarItems[event.anchor.pressedIndex]);
                }
                break;

            case 5003:
                // Stat buttons 5003 to 5006: an InventoryWindow2 gets a one-entry menu with ids
                // 10000 to 10003, which postEventFrom maps to upgrade panels. Any other window
                // gets a plain 60-wide button labelled from qG or qM.
                selectButton(event.anchor, event.anchor.pressedIndex);
                if(event.anchor.pressedIndex >= 0) {
                    if(this instanceof InventoryWindow2) {
                        showTooltip(10000, Caption.oz + " " + Caption.qG[0], event.anchor);
                        return;
                    }
                    focusWidget = addButton(Caption.qG[0], this, event.anchor.x + 30, event.anchor.y, 30);
                    focusWidget.width = 60;
                }
                break;

            case 5004:
                selectButton(event.anchor, event.anchor.pressedIndex);
                if(event.anchor.pressedIndex >= 0) {
                    if(this instanceof InventoryWindow2) {
                        showTooltip(10001, Caption.oz + " " + Caption.qM[0], event.anchor);
                        return;
                    }
                    focusWidget = addButton(Caption.qM[0], this, event.anchor.x + 30, event.anchor.y, 30);
                    focusWidget.width = 60;
                }
                break;

            case 5005:
                selectButton(event.anchor, event.anchor.pressedIndex);
                if(event.anchor.pressedIndex >= 0) {
                    if(this instanceof InventoryWindow2) {
                        showTooltip(10002, Caption.oz + " " + Caption.qG[1], event.anchor);
                        return;
                    }
                    focusWidget = addButton(Caption.qG[1], this, event.anchor.x + 30, event.anchor.y, 30);
                    focusWidget.width = 60;
                }
                break;

            case 5006:
                selectButton(event.anchor, event.anchor.pressedIndex);
                if(event.anchor.pressedIndex >= 0) {
                    if(this instanceof InventoryWindow2) {
                        showTooltip(10003, Caption.oz + " " + Caption.qM[1], event.anchor);
                        return;
                    }
                    focusWidget = addButton(Caption.qM[1], this, event.anchor.x + 30, event.anchor.y, 30);
                    focusWidget.width = 60;
                }
                break;
        }
    }

    /**
     * Wraps str in a one-entry StringTable carrying id, measures the menu at 70 and makes it
     * focusWidget in place of any earlier popup.
     */
    public void showTooltip(int id, String str, Slider buttons) {
        String as[] = { str };
        short as1[] = { (short) id };
        OptionMenu menuRecycled;
        (menuRecycled = addSprite(this, buttons.x + 30, buttons.y, new StringTable(0, as1, as))).measure(70);
        focusWidget = menuRecycled;
    }

    @Override
    public void postEventFrom(int i, Object obj, Widget source) {
        try {
            if(i < 30000) {
                // Menu ids map to panel types: 10000 to 0, 10001 to 2, 10002 to 1 and 10003 to 3.
                // Other ids below 30000 do nothing.
                switch(i) {
                    case 10000:
                        GameScreen.getInstance().push(new UpgradePanel(layer, (byte) 0));
                        break;

                    case 10001:
                        GameScreen.getInstance().push(new UpgradePanel(layer, (byte) 2));
                        break;

                    case 10002:
                        GameScreen.getInstance().push(new UpgradePanel(layer, (byte) 1));
                        break;

                    case 10003:
                        GameScreen.getInstance().push(new UpgradePanel(layer, (byte) 3));
                        break;
                }
            } else {
                // Events from 30000 up carry a menu choice to send
                StringTable dynamicMenuRecycled = (StringTable)obj;
                // k is the choice offset from 30000, so event 30002 sends the table id, then 2,
                // then the table's selected value in packet -25.
                int k = i - 30000;
                Packet updatePacket;
                (updatePacket = new Packet((byte) -25)).writeShort(dynamicMenuRecycled.id);
                updatePacket.writeByte(k);
                updatePacket.writeByte(dynamicMenuRecycled.selected);
                updatePacket.enqueue();
            }
        } catch(Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public void postEvent(int i, Object obj) {
    }

    @Override
    public void paint(Graphics graphics) {
        // With no earlier tabs the window gets a plain frame titled Caption.mD; createHitAreas
        // drops the matching first hit area in this case.
        if(getLastIndex() <= 0) {
            drawWindowFull(graphics, x, y, width, height, Caption.mD, (byte) 2, hasFooter);
        } else {
            super.paint(graphics);
        }
        if(getSelectedIndex() == getLastIndex()) {
            GridSlider grid = grids[0];
            paintWith(graphics, grids[0]);
            Vector vector = new Vector();
            Vector vector2 = new Vector();

            for(int l = 0; l < grid.count; l++) {
                for(int i1 = 0; i1 < grid.rows; i1++) {
                    int j1 = l * grid.rows + i1;
                    Item item;
                    if((item = slots[j1]) != null) {
                        vector.add(item);
                    }
                    Item item2;
                    if((item2 = Player.getInstance().inventory[j1]) != null) {
                        vector2.add(item2);
                    }
                    if(grid.isIndexVisible(l)) {
                        drawItemSlotNoBorder(graphics, i1 * grid.step, l * grid.step, item, j1 == grid.pressedIndex);
                    }
                }
            }
            // Inventory items missing from the shown slots fill the empty places, marked
            vector2.removeAll(vector);
            for(int i1 = 0; i1 < grid.count; i1++) {
                for(int j1 = 0; j1 < grid.rows; j1++) {
                    int l1 = i1 * grid.rows + j1;
                    // Missing items are used up in order, so once vector2 is empty the remaining
                    // empty slots stay blank.
                    if(slots[l1] == null && vector2.size() > 0) {
                        Item itemRecycled = (Item) vector2.remove(0);
                        if(grid.isIndexVisible(i1)) {
                            drawItemSlotNoBorder(graphics, j1 * grid.step, i1 * grid.step, itemRecycled, l1 == grid.pressedIndex);
                            TextureUtil.drawScaledTileAt(graphics, -23, 0, j1 * grid.step + 2, i1 * grid.step + 2, 25, 25);
                        }
                    }
                }
            }
            GridSlider grid2 = grids[1];
            paintWith(graphics, grid2);

            Game2.getInstance();
            for(int k = 0; k < grid2.rows; k++) {
                for(int j = 0; j < grid2.count; j++) {
                    if(grid2.isIndexVisible(j)) {
                        drawItemSlot(graphics, j * grid2.step, k * grid2.step, Player.getInstance().avatarItems[k * grid2.count + j], k * grid2.count + j == grid2.pressedIndex, 54);
                    }
                }
            }
            prepareGraphics(graphics);
            placeAt(graphics, x + 4, y + getHeaderHeight());
            graphics.setColor(0x4c8399);
            // j3 feeds the used/total label: 12 filled slots out of 36 show Caption.X followed by
            // 12/36.
            int j3 = 0;

            for(int l3 = 0; l3 < Player.getInstance().inventory.length; l3++) {
                if(Player.getInstance().inventory[l3] != null) {
                    j3++;
                }
            }
            Game2.getInstance();
            TextStyle.drawTextAligned(TextStyle.style0, graphics, Caption.X + " " + j3 + "/" + Player.getInstance().inventory.length, 5, 105, 0, -1, 0xff000000);
            // The label bytes 0, 2, 1 and 3 drawn in these frames match the upgrade panel type
            // that the button at each position opens.
            IconPainter.drawFrame(graphics, 0x1a, 0x1b, 99, 99, 93, 21);
            IconPainter.drawFrame(graphics, 0x1a, 0x1b, 99, 123, 93, 21);
            IconPainter.drawFrame(graphics, 0x1a, 0x1b, 195, 99, 93, 21);
            IconPainter.drawFrame(graphics, 0x1a, 0x1b, 195, 123, 93, 21);
            drawLabel(graphics, 99, 109, "", (byte) 0);
            drawLabel(graphics, 99, 133, "", (byte) 2);
            drawLabel(graphics, 195, 109, "", (byte) 1);
            drawLabel(graphics, 195, 134, "", (byte) 3);
            TextStyle.drawTextAligned(TextStyle.style0, graphics, Util.formatNumber(Player.getInstance().speedStat), 129, 109, 20, 0xffd0d9de, 0xff000000);
            TextStyle.drawTextAligned(TextStyle.style0, graphics, Util.formatNumber(Player.getInstance().luckStat), 225, 109, 20, 0xffd0d9de, 0xff000000);
            TextStyle.drawTextAligned(TextStyle.style0, graphics, Util.formatNumber(Player.getInstance().gold), 129, 133, 20, 0xfffff600, 0xff000000);
            TextStyle.drawTextAligned(TextStyle.style0, graphics, Util.formatNumber(Player.getInstance().guardStat), 225, 133, 20, 0xfffff600, 0xff000000);
        }
    }

    @Override
    public void startThreads() {
        super.startThreads();
        // A size mismatch means the player's arrays changed after the grids were built. An
        // inventory grown from 36 to 45 slots no longer equals 4 * 9, so both grids are rebuilt.
        if(grids[0].count * grids[0].rows != Player.getInstance().inventory.length || grids[1].count * grids[1].rows != Player.getInstance().avatarItems.length) {
            refreshSlots();
            buildGrids();
        }
        if(getSelectedIndex() == getLastIndex()) {
            for(int i = 0; i < grids.length; i++) {
                grids[i].startThreads();
            }
        }
    }

    @Override
    public Vector createHitAreas() {
        Vector rectangles = super.createHitAreas();
        // Drops the first area from super when there is only one page, matching the plain frame
        // that paint draws in that case.
        if(getLastIndex() <= 0) {
            rectangles.removeElementAt(0);
        }
        if(getSelectedIndex() == getLastIndex()) {
            rectangles.addElement(grids[0].newRegion(5001, this));
            rectangles.addElement(grids[1].newRegion(5002, this));
            for(int i = 0; i < buttons.length; i++) {
                rectangles.addElement(buttons[i].newRegion(5003 + i, this));
            }
        }
        return rectangles;
    }

    /**
     * Clears the pressed cell in both grids before marking the given slider, so at most one grid
     * cell is selected at a time.
     */
    private void selectButton(Slider slider, int i) {
        for(int j = 0; j < grids.length; j++) {
            grids[j].pressedIndex = -1;
        }
        slider.pressedIndex = i;
    }

    public final void selectGridSlot(int slot) {
        selectButton(grids[0], slot);
    }
}
