/*
 * Runs a two-tab panel: on the first tab the player fills one source slot and up to six result
 * slots, and a confirm action sends the selection to the server as a packet. The button ids set in
 * the constructor and the hit regions 1001 and 1002 added by createHitAreas are dispatched in
 * handleHit. startThreads runs each tick to update the component captions, advance the drag icon
 * and count down the cooldown, and paint draws that state. clearDragWidget puts held items back
 * into the player's arrays at their sortKey index, so that index must stay valid while an item
 * sits in a slot.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ViewPanelM extends SlotPanel {
    /**
     * Only index 0 is read or written here; it holds the item whose components feed the radio
     * captions and the packet.
     */
    public Item[] sourceSlots = new Item[2];
    /**
     * Six cells, indexed row * rows + col in the second grid; clearDragWidget returns each item to
     * inventory[sortKey].
     */
    public Item[] resultSlots = new Item[6];
    private GridSlider[] slotGrids;
    private RadioButton[] nameLabels;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Set to 1 when the source grid is hit and to 2 when the result grid is hit.
     */
    public int mode;
    private SelectionGroup selection;
    /**
     * Decremented once per startThreads call while positive; paint blinks the cooldown notice
     * while it is above zero.
     */
    public int cooldown = 0;
    /**
     * Advanced each tick, set to null once expired, and drawn centred on the source cell.
     */
    public Projectile dragIcon;
    /**
     * The size of its model decides, in case 2002, whether bundle or non-bundle items are moved.
     */
    public ItemList tabSelector;

    public ViewPanelM(GameContext context) {
        super(context, new String[]{Caption.menuTitles[2], Caption.extraTabTitle});
        this.nameLabels = new RadioButton[2];
        this.slotGrids = new GridSlider[2];
        // Source grid: one 30-pixel cell at x 124, so its centre (used for dragIcon) is 15 pixels
        // in from x and y.
        this.slotGrids[0] = new GridSlider((byte)1, 124, this.getHeaderHeight() + 20, 30, 30, 30, 1, 1);
        // Result grid whose count and rows drive the nested paint loop; their product must not
        // exceed resultSlots.length (6).
        this.slotGrids[1] = new GridSlider((byte)1, 14, this.getHeaderHeight() + 20, 64, 96, 32, 3, 2);
        this.confirmButton = addButton(this.width - 70, this.height - 33, Caption.confirmLabel, this, 0, -8);
        this.addToSection(this.confirmButton, 0);
        // Despite its label, this button fires id 2002, which handleHit uses to move id-160
        // inventory items into the free result slots.
        this.cancelButton = addButton(139, this.height - 33, Caption.cancelButtonLabel, this, 2002, -8);
        this.addToSection(this.cancelButton, 0);
        StringTable table = new StringTable(2000, Caption.selectorOptions);
        int y = this.height - 32;
        StringTable tableCopy = table;
        this.tabSelector = addListBox(14, y, 120, table.strings.length, table, this, 1);
        this.tabSelector.setSelectedIndex(0);
        this.addToSection(this.tabSelector, 0);
        // Both radio buttons share this group; its count field is the chosen component index that
        // handleHit reads on confirm.
        this.selection = new SelectionGroup(0);
        this.nameLabels[0] = addMenuItem(89, this.getHeaderHeight() + 77, "", this, this.selection);
        this.nameLabels[1] = addMenuItem(89, this.getHeaderHeight() + 97, "", this, this.selection);
        this.addToSection(this.nameLabels[0], 0);
        this.addToSection(this.nameLabels[1], 0);
    }

    @Override
    public final void refreshSlots() {
        // The array has the inventory's length; matching items are packed at the front in
        // inventory order and the tail stays null.
        this.slots = new Item[Player.getInstance().inventory.length];
        int count = 0;
        for (int index = 0; index < Player.getInstance().inventory.length; ++index) {
            if (Player.getInstance().inventory[index] != null && Player.getInstance().inventory[index].isTypeThirteenOrSpecial()) {
                this.slots[count] = Player.getInstance().inventory[index];
                ++count;
            }
        }
    }

    @Override
    public final void startThreads() {
        super.startThreads();
        // Tab 0 refreshes captions and grids; any other tab only rebuilds the filtered slot list.
        if (this.getSelectedIndex() == 0) {
            // Sum of item counts, not of occupied cells; two result items with counts 3 and 5 give
            // 8.
            int total = 0;
            for (int index = 0; index < this.resultSlots.length; ++index) {
                if (this.resultSlots[index] != null) {
                    total += this.resultSlots[index].getCount();
                }
            }
            // Needs components to have at least as many entries as nameLabels (two), since it is
            // indexed by the label index.
            if (this.sourceSlots[0] != null) {
                ScriptArg[] components = this.sourceSlots[0].getComponents();
                for (int index = 0; index < this.nameLabels.length; ++index) {
                    RadioButton label = this.nameLabels[index];
                    boolean flag = false;
                    RadioButton alias = label;
                    label.hidden = flag;
                    RadioButton checked;
                    // Only the selected label is captioned with the running total; the other gets
                    // the text for 0.
                    if ((checked = this.nameLabels[index]).selected) {
                        this.nameLabels[index].setCaption(components[index].getLimitedText(total));
                        continue;
                    }
                    this.nameLabels[index].setCaption(components[index].getLimitedText(0));
                }
            }
            else {
                for (int index = 0; index < this.nameLabels.length; ++index) {
                    RadioButton label = this.nameLabels[index];
                    boolean flag = true;
                    RadioButton alias = label;
                    label.hidden = flag;
                }
            }
            for (int index = 0; index < this.slotGrids.length; ++index) {
                this.slotGrids[index].startThreads();
            }
        }
        else {
            this.refreshSlots();
        }
        if (this.dragIcon != null) {
            this.dragIcon.updateAndPrune();
            if (this.dragIcon.isExpired()) {
                this.dragIcon = null;
            }
        }
        if (this.cooldown > 0) {
            --this.cooldown;
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        if (this.getLastIndex() <= 0) {
            this.drawWindowFull(graphics, this.x, this.y, this.width, this.height, Caption.frameTitle, (byte)2, this.hasFooter);
        }
        else {
            super.paint(graphics);
        }
        if (this.getSelectedIndex() == 0) {
            TextStyle.drawTextAligned(TextStyle.style0, graphics, Caption.sourceHeading, 14, this.getHeaderHeight() + 9, 0, -10831436, -16777216);
            if (this.sourceSlots[0] != null) {
                TextStyle.drawTextAligned(TextStyle.style0, graphics, Caption.componentHeading, 89, this.getHeaderHeight() + 65, 0, -10831436, -16777216);
            }
            this.drawItemSlotLabel(graphics, this.slotGrids[0].x, this.slotGrids[0].y, this.sourceSlots[0], this.slotGrids[0].pressedIndex >= 0, Caption.sourceSlotLabel);
            // The third argument steps 92, 91, 90 as tickCount / 3 % 3 goes 0, 1, 2, repeating
            // every nine ticks.
            IconPainter.drawIcon(graphics, 95, 0, 92 - Game2.getInstance().tickCount / 3 % 3, this.getHeaderHeight() + 25, 20);
            // cooldown % 14 in 0..2 hides the notice, so it is hidden for 3 of every 14 ticks;
            // cooldown 15 gives 1 (hidden), 17 gives 3 (shown).
            if (this.cooldown > 0 && this.cooldown % 14 > 2) {
                TextStyle.drawTextAligned(TextStyle.style0, graphics, Caption.cooldownNotice, 89, this.getHeaderHeight() + 125, 0, -2560, -16777216);
            }
            this.paintWith(graphics, this.slotGrids[1]);
            // slot counts cells in the same row-major order as row * rows + col, so it matches the
            // grid's pressedIndex.
            int slot = 0;
            for (int row = 0; row < this.slotGrids[1].count; ++row) {
                for (int col = 0; col < this.slotGrids[1].rows; ++col) {
                    // Even columns take the first grid label and odd columns the second.
                    if (col % 2 == 0) {
                        // Cells are drawn at grid-relative offsets (col * step, row * step) after
                        // paintWith, unlike the source slot drawn at absolute grid x and y.
                        this.drawItemSlotNoBorderLabel(graphics, col * this.slotGrids[1].step, row * this.slotGrids[1].step, this.resultSlots[row * this.slotGrids[1].rows + col], slot == this.slotGrids[1].pressedIndex, Caption.gridSlotLabels[0]);
                    }
                    else {
                        this.drawItemSlotNoBorderLabel(graphics, col * this.slotGrids[1].step, row * this.slotGrids[1].step, this.resultSlots[row * this.slotGrids[1].rows + col], slot == this.slotGrids[1].pressedIndex, Caption.gridSlotLabels[1]);
                    }
                    ++slot;
                }
            }
            // Called before the drag icon, which is positioned with absolute source-grid
            // coordinates.
            this.prepareGraphics(graphics);
            if (this.dragIcon != null) {
                this.dragIcon.drawAt(graphics, this.slotGrids[0].x + this.slotGrids[0].step / 2, this.slotGrids[0].y + this.slotGrids[0].step / 2);
            }
        }
    }

    @Override
    public final Vector createHitAreas() {
        Vector areas = super.createHitAreas();
        if (this.getSelectedIndex() == 0) {
            for (int index = 0; index < this.slotGrids.length; ++index) {
                // Ids 1001 (source grid) and 1002 (result grid) are the cases handled in
                // handleHit; other tabs get no grid regions.
                areas.addElement(this.slotGrids[index].newRegion(1001 + index, this));
            }
        }
        return areas;
    }

    @Override
    public final void handleHit(MapObject event, int x, int y) {
        // On the last tab a kind-0 hit first returns every held item to the player's arrays.
        if (this.getSelectedIndex() == this.getLastIndex() && event.kind == 0) {
            this.clearDragWidget();
        }
        super.handleHit(event, x, y);
        if (this.getSelectedIndex() == 0) {
            switch (event.kind) {
                case 0: {
                    ViewPanelM panel = this;
                    try {
                        int count = 0;
                        for (int index = 0; index < panel.resultSlots.length; ++index) {
                            if (panel.resultSlots[index] != null) {
                                ++count;
                            }
                        }
                        // Either an empty source or no filled result cell falls through to the
                        // missing-items message below.
                        if (panel.sourceSlots[0] != null && count != 0) {
                            ScriptArg[] components;
                            // selection.count picks which component of the source item the request
                            // targets.
                            ScriptArg arg = (components = panel.sourceSlots[0].getComponents())[panel.selection.count];
                            ScriptArg alias = arg;
                            ScriptArg alias2 = arg;
                            // When args[1] has reached getExtra() the request is refused and
                            // nothing is sent.
                            if (arg.args[1] >= alias.getExtra()) {
                                Game2 game;
                                (game = Game2.getInstance()).host.showMessage(Caption.limitReachedMessage, -2560);
                                return;
                            }
                            Packet packet;
                            (packet = new Packet((byte)106)).writeByte(panel.selection.count);
                            packet.writeByte(panel.sourceSlots[0].rank);
                            packet.writeShort(panel.sourceSlots[0].sortKey);
                            packet.writeByte(count);
                            for (int index = 0; index < panel.resultSlots.length; ++index) {
                                if (panel.resultSlots[index] != null) {
                                    packet.writeShort(panel.resultSlots[index].sortKey);
                                }
                            }
                            // Slots are not cleared and the cooldown is not set here; they stay as
                            // they are after sending.
                            packet.enqueue();
                            break;
                        }
                        Game2 game;
                        (game = Game2.getInstance()).host.showMessage(Caption.missingItemsMessage, -65536);
                        return;
                    }
                    catch (Exception ex) {
                        Util.logError(ex);
                        return;
                    }
                }
                case 1001: {
                    this.mode = 1;
                    // Clears the highlight in both grids, then marks the hit cell.
                    this.selectButton(event.anchor, event.anchor.pressedIndex);
                    this.focusWidget = this.addCellItem(event, this, this.sourceSlots[0]);
                    if (this.sourceSlots[0] == null) {
                        // An empty source cell switches the selected index to 2 and shows a notice
                        // instead of keeping focus.
                        this.setSelectedIndex(2);
                        Game2 game;
                        (game = Game2.getInstance()).host.showMessage(Caption.emptySlotMessage, -1);
                        return;
                    }
                    break;
                }
                case 1002: {
                    this.mode = 2;
                    this.selectButton(event.anchor, event.anchor.pressedIndex);
                    // Guards the array index; pressedIndex can be -1 when no cell is under the
                    // hit.
                    if (event.anchor.pressedIndex >= 0)
                        this.focusWidget = this.addCellItem(event, this, this.resultSlots[event.anchor.pressedIndex]);
                    break;
                }
                case 2002: {
                    // move inventory items with id 160 into the free result slots
                    ItemList tabSelector;
                    // flag is true only when the selector's model is empty, so with any entries
                    // only non-bundle items move.
                    boolean flag = (tabSelector = this.tabSelector).model.size == 0;
                    for (int count = 0; count < Player.getInstance().inventory.length; ++count) {
                        if (Player.getInstance().inventory[count] != null && Player.getInstance().inventory[count].itemId == 160 && Player.getInstance().inventory[count].isBundle == flag) {
                            for (int index = 0; index < this.resultSlots.length; ++index) {
                                // Each item takes the first free cell; if all six are full it
                                // stays in the inventory.
                                if (this.resultSlots[index] == null) {
                                    this.resultSlots[index] = Player.getInstance().inventory[count];
                                    // The item's sortKey is left unchanged, and clearDragWidget
                                    // relies on it to put the item back in this inventory
                                    // position.
                                    Player.getInstance().inventory[count] = null;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Leaves at most one pressed cell across both grids when button is one of them.
     */
    private void selectButton(Slider button, int index) {
        for (int row = 0; row < this.slotGrids.length; ++row) {
            this.slotGrids[row].pressedIndex = -1;
        }
        button.pressedIndex = index;
    }

    @Override
    public final void clearDragWidget() {
        super.clearDragWidget();
        if (this.sourceSlots[0] != null) {
            // rank picks which of the player's item arrays gets the source item back, and sortKey
            // is its position there.
            Player.getInstance().getItems(this.sourceSlots[0].rank)[this.sourceSlots[0].sortKey] = this.sourceSlots[0];
            this.sourceSlots[0] = null;
        }
        for (int index = 0; index < this.resultSlots.length; ++index) {
            if (this.resultSlots[index] != null) {
                // Result items always go back into inventory, whatever their rank, at index
                // sortKey.
                Player.getInstance().inventory[this.resultSlots[index].sortKey] = this.resultSlots[index];
                this.resultSlots[index] = null;
            }
        }
    }
}
