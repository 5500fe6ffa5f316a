/*
 * Shows a tabbed trade window whose tabs hold scrollable grids or lists of items taken from the
 * overlays vector returned by GameScreen.clearDragWidget(). The tab bar's tabs.size value is used
 * as the open tab's index into the parallel per-tab arrays slots, buttons, hitBoxes, layouts and
 * tabDone. Switching tabs goes through resetTabs. For a tab whose slots are still null, resetTabs
 * sets its tabDone flag and sends that tab's request code; loadTab then fills the arrays and
 * clears the flag. While the flag is set, paint, startThreads and createHitAreas deal only with
 * the tab bar, and hits from createHitAreas come back to handleHit as numeric ids.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Panel of 323 by 220 pixels: tab 3 shows a three-column grid of 75-pixel rows with prices and
 * owner status, tab 2 a one-column list of groups, and other tabs a three-column grid of 50-pixel
 * rows.
 */
public final class TradeScreen extends PagedScreen {
    /**
     * Tab bar built from Caption.tradeTabLabels with event id 1001; its tabs.size is read
     * everywhere as the index of the open tab.
     */
    public TabBar state;
    /**
     * Items per tab in overlay order; a non-null entry means that tab is loaded, so resetTabs will
     * not request it again.
     */
    public Item[][] slots;
    /**
     * Rows of the tab-2 list, one per entry of loadTab's array argument; row n pairs with
     * slots[2][n] and buttons[2][n].
     */
    public MenuEntry[] groups;
    /**
     * Scroll layout per tab; its x, y, width and height form the viewport used to clip buttons and
     * hit areas, and pos is subtracted from button y offsets.
     */
    private GridSlider[] layouts;
    /**
     * Hit box per button, moved to the button's on-screen position by createHitAreas; its hitIndex
     * sets the button's selected flag in startThreads.
     */
    private Slider[][] hitBoxes;
    /**
     * Action button per item, indexed like slots; x and y are relative to the layout origin before
     * scrolling.
     */
    private Button[][] buttons;
    private int cellWidth;
    private int cellHeight;
    private int groupWidth;
    private int rowHeight;
    /**
     * Item whose icon was last hit, or -1; it drives the icon highlight in every tab.
     */
    private int selectedIndex;
    /**
     * Item whose button was last pressed, or -1.
     */
    private int hoveredIndex;
    /**
     * Position of the hit icon inside its tab-2 group, or -1.
     */
    private int selectedSub;
    /**
     * True for a tab between resetTabs sending its request and loadTab filling it; while true only
     * the tab bar is painted and hit-tested.
     */
    private boolean[] tabDone;
    private Button closeButton;
    /**
     * Button of the tab-2 row whose packet the last hit queued; reset to null at the start of
     * every hit.
     */
    public Button pressedButton;
    /**
     * Price bounds shown under the tab-3 grid; a negative value leaves that bound out of the text.
     */
    public long priceLow;
    public long priceHigh;
    
    /**
     * Sets sizes and -1 sentinels, builds the tab bar, sizes every per-tab array to the number of
     * tab labels, then opens tab 0.
     */
    public TradeScreen(final GameContext context) {
        super();
        this.cellWidth = 102;
        this.cellHeight = 50;
        this.rowHeight = 50;
        this.selectedIndex = -1;
        this.hoveredIndex = -1;
        this.selectedSub = -1;
        this.priceLow = -1L;
        this.priceHigh = -1L;
        this.layer = context;
        this.hasFooter = false;
        this.setSize(323, 220);
        // 323 - 8 - 5 = 310, the width of a tab-2 row inside the window margins.
        this.groupWidth = this.width - 8 - 5;
        this.state = new TabBar(new StringTable(1001, Caption.tradeTabLabels), 4, this.getHeaderHeight(), this.width - 8, 23, 62, this);
        // Every per-tab array shares this length, so any tab index the bar can select is valid in
        // each.
        this.slots = new Item[this.state.tabs.strings.length][];
        this.buttons = new Button[this.state.tabs.strings.length][];
        this.hitBoxes = new Slider[this.state.tabs.strings.length][];
        this.layouts = new GridSlider[this.state.tabs.strings.length];
        this.tabDone = new boolean[this.state.tabs.strings.length];
        this.state.select(0);
        // Loads the just-selected tab from the current overlays with null group arrays; those
        // arrays are only read when the index is 2.
        this.loadTab(this.state.tabs.size, null, null);
        // Runs after loadTab, so slots for the open tab is already non-null and resetTabs only
        // clears the selection without sending a request.
        this.resetTabs();
        // Button with id 999, kept as closeButton; handleHit answers id 999 by opening the guide
        // URL.
        this.closeButton = this.addButton(this.width - 59, 32, Caption.closeLabel, this, 999, 457);
    }
    
    /**
     * Builds items, buttons, hit boxes and layout for tab n from the overlays vector. The early
     * return tests the open tab rather than n, so once the open tab has items the call does
     * nothing. For n equal to 2 both arrays are read: array gives each group's items, array2 its
     * highlighted flag, and the later loop reads groups[i] for every overlay, so array needs one
     * entry per overlay.
     */
    public final void loadTab(final int n, final Item[][] array, final boolean[] array2) {
        if (this.slots[this.state.tabs.size] != null) {
            return;
        }
        this.tabDone[n] = false;
        // The item count is the overlays size at the moment of the call.
        this.slots[n] = new Item[GameScreen.clearDragWidget().overlays.size()];
        int cellWidth = this.cellWidth;
        int n2 = this.cellHeight;
        // Tab 3 shows two 75-pixel rows instead of three 50-pixel ones, so the viewport is 150
        // pixels high either way.
        int n3 = 3;
        if (n == 3) {
            n3 = 2;
            n2 = 75;
        }
        // Three columns of cellWidth, 306 pixels in all, and Util.ceilDiv(length, 3) rows; 7 items
        // give 3 rows, the last holding one item.
        this.layouts[n] = new GridSlider((byte)1, 7, this.getHeaderHeight() + 3 + 22, cellWidth * 3, n2 * n3, n2, Util.ceilDiv(this.slots[n].length, 3), 3);
        this.buttons[n] = new Button[this.slots[n].length];
        this.hitBoxes[n] = new Slider[this.slots[n].length];
        int i = 0;
        // The outer loop moves down one row height per pass and the inner loop across one
        // cellWidth; i counts items in reading order, and both loops stop once every item is
        // placed, leaving a short last row partly empty.
        for (int j = 0; j < this.layouts[n].count; ++j) {
            final int n4 = j * n2;
            for (int k = 0; k < this.layouts[n].rows; ++k) {
                final int n5 = k * cellWidth;
                // Slot i takes overlay i, so grid order matches the vector.
                this.slots[n][i] = (Item)GameScreen.clearDragWidget().overlays.elementAt(i);
                // Button offsets within a cell are (38, 47) on tab 3, below the price lines, and
                // (40, 14) elsewhere; createHitAreas derives the icon hit squares from these
                // offsets, and each button's value is the item type's cost.
                if (n == 3) {
                    this.buttons[n][i] = new Button(n5 + 38, n4 + 47, 0, 0, "", this, 1000, this.slots[n][i].getType().cost);
                    this.hitBoxes[n][i] = new ProxySlider((byte)1, 0, 0, this.buttons[n][j].width, this.buttons[n][j].height, this.buttons[n][j].height, 1, this.layouts[n]);
                }
                else {
                    this.buttons[n][i] = new Button(n5 + 40, n4 + 14, 0, 0, "", this, 1000, this.slots[n][i].getType().cost);
                    this.hitBoxes[n][i] = new ProxySlider((byte)1, 0, 0, this.buttons[n][j].width, this.buttons[n][j].height, this.buttons[n][j].height, 1, this.layouts[n]);
                }
                if (++i >= this.buttons[n].length) {
                    break;
                }
            }
            if (i >= this.buttons[n].length) {
                break;
            }
        }
        // Tab 2 turns the grid into a one-column list: groups are built, the layout is rebuilt
        // with rowHeight rows of groupWidth, and the same buttons are moved.
        if (n == 2) {
            this.groups = new MenuEntry[this.slots[n].length];
            for (int j = 0; j < array.length; ++j) {
                // Labels are Caption.OK followed by the 1-based row number, so row index 0 gets
                // Caption.OK + "1".
                this.groups[j] = new MenuEntry(Caption.OK + (j + 1), array[j], array2[j]);
            }
            this.tabDone[n] = false;
            // One column showing three rowHeight rows (150 pixels), with a row count equal to
            // groups.length.
            this.layouts[n] = new GridSlider((byte)1, 7, this.getHeaderHeight() + 3 + 22, this.groupWidth, this.rowHeight * 3, this.rowHeight, this.groups.length, 1);
            this.hitBoxes[n] = new Slider[this.groups.length];
            i = 0;
            for (int n6 = 0; n6 < this.layouts[n].count; ++n6) {
                final int n7 = n6 * this.rowHeight;
                for (int n8 = 0; n8 < this.layouts[n].rows; ++n8) {
                    final int n9 = n8 * this.groupWidth;
                    // The button sits 60 pixels from the row's right edge, x 250 in a 310-wide
                    // row, and 19 pixels down.
                    this.buttons[n][i].setPosition(n9 + this.groupWidth - 60, n7 + 19);
                    // A highlighted group disables its button, which keeps the button's press area
                    // out of createHitAreas.
                    this.buttons[n][i].setDisabled(this.groups[i].highlighted);
                    this.hitBoxes[n][i] = new ProxySlider((byte)1, 0, 0, this.buttons[n][n6].width, this.buttons[n][n6].height, this.buttons[n][n6].height, 1, this.layouts[n]);
                    if (++i >= this.buttons[n].length) {
                        break;
                    }
                }
                if (i >= this.buttons[n].length) {
                    return;
                }
            }
        }
    }
    
    /**
     * Clears all selection, then, only for a tab whose slots are still null, sets its tabDone flag
     * and sends that tab's request code through GameScreen.sendSlotRemove; an index outside 0 to 3
     * gets the flag but no request.
     */
    private void resetTabs() {
        this.selectedSub = -1;
        this.hoveredIndex = -1;
        this.selectedIndex = -1;
        if (this.slots[this.state.tabs.size] != null) {
            return;
        }
        this.tabDone[this.state.tabs.size] = true;
        // Each tab has its own code, and clearDragWidget is called before each send.
        switch (this.state.tabs.size) {
            case 0: {
                GameScreen.clearDragWidget();
                GameScreen.sendSlotRemove(6);
                break;
            }
            case 1: {
                GameScreen.clearDragWidget();
                GameScreen.sendSlotRemove(7);
                break;
            }
            case 2: {
                GameScreen.clearDragWidget();
                GameScreen.sendSlotRemove(39);
                break;
            }
            case 3: {
                GameScreen.clearDragWidget();
                GameScreen.sendSlotRemove(40);
                break;
            }
        }
    }
    
    /**
     * Both event hooks are empty, so input reaches this screen only through handleHit.
     */
    @Override
    public final void postEventFrom(final int n, final Object o, final Widget widget) {
    }
    
    /**
     * Ignored as well; tab switches arrive as hit id 1001 instead.
     */
    @Override
    public final void postEvent(final int n, final Object o) {
    }
    
    /**
     * Draws the frame and tab bar, then stops for a tab still waiting on loadTab; otherwise tab 3
     * is drawn here, tab 2 by drawDetail and any other tab by drawGrid.
     */
    @Override
    public final void paint(final Graphics graphics) {
        this.drawWindowFull(graphics, this.x, this.y, this.width, this.height, Caption.tradeTitle, (byte)2, this.hasFooter);
        this.state.paint(graphics);
        if (this.tabDone[this.state.tabs.size]) {
            return;
        }
        if (this.state.tabs.size == 3) {
            // An empty tab 3 shows only the centered empty-list text, skipping the price line and
            // grid.
            if (this.slots[this.state.tabs.size].length == 0) {
                TextStyle.drawCenteredSpaced(TextStyle.style1, graphics, Caption.emptyListText, this.width / 2, this.height / 2 + 10, 2, -2560, 2, 1, 3);
                return;
            }
            String s = "";
            String s2 = "";
            // Each bound appears only when non-negative; with priceLow 100 and priceHigh -1 the
            // line is the low prefix and 100 alone, and with both set they are joined by " - ".
            if (this.priceLow >= 0L) {
                s = Caption.priceLowPrefix + Util.formatNumber(this.priceLow);
            }
            if (this.priceHigh >= 0L) {
                s2 = Caption.priceHighPrefix + Util.formatNumber(this.priceHigh);
            }
            String s3;
            if (this.priceLow >= 0L && this.priceHigh >= 0L) {
                s3 = s + " - " + s2;
            }
            else {
                s3 = s + s2;
            }
            TextStyle.drawPlain(graphics, s3, this.width / 2, this.height - 10, 2, -2560);
            this.paintWith(graphics, this.layouts[this.state.tabs.size]);
            int n = 0;
            final int translateX = graphics.translateX;
            final int translateY = graphics.translateY;
            for (int i = 0; i < this.layouts[this.state.tabs.size].count; ++i) {
                final int n2 = i * 75;
                for (int j = 0; j < this.layouts[this.state.tabs.size].rows; ++j) {
                    final int n3 = j * this.cellWidth;
                    // Visibility is tested per grid row i, so all items of a row are drawn or
                    // skipped together.
                    if (this.layouts[this.state.tabs.size].isIndexVisible(i)) {
                        this.drawFrameDefault(graphics, n3, n2, this.cellWidth - 3, 72, -22, 55, 56);
                        TextStyle.drawText(TextStyle.style5, graphics, Util.truncate(this.slots[this.state.tabs.size][n].getType().name, 30), n3 + 5, n2 + 8, 0, -6488, -10275328);
                        TextStyle.drawText(TextStyle.style5, graphics, Caption.itemLabels[0] + Util.formatNumber(this.slots[this.state.tabs.size][n].baseValue), n3 + 38, n2 + 19, 0, -1, -10275328);
                        TextStyle.drawText(TextStyle.style5, graphics, Caption.itemLabels[1] + Util.formatNumber(this.slots[this.state.tabs.size][n].getCount()), n3 + 38, n2 + 28, 0, -1, -10275328);
                        // ownerId 0 gets the red label itemLabels[3], a positive id is inserted
                        // into itemLabels[2], and a negative id shows no owner line.
                        if (this.slots[this.state.tabs.size][n].ownerId == 0) {
                            TextStyle.drawText(TextStyle.style0, graphics, Caption.itemLabels[3], n3 + 38, n2 + 39, 0, -65536, -11184811);
                        }
                        else if (this.slots[this.state.tabs.size][n].ownerId > 0) {
                            TextStyle.drawText(TextStyle.style5, graphics, Util.format(Caption.itemLabels[2], new StringBuilder().append(this.slots[this.state.tabs.size][n].ownerId).toString()), n3 + 38, n2 + 37, 0, -16711681, -10275328);
                        }
                        this.drawItemSlotNoBorder(graphics, n3 + 5, n2 + 15, this.slots[this.state.tabs.size][n], this.selectedIndex == n);
                        IconPainter.drawIcon(graphics, 757, 0, n3 + 9, n2 + 43, 20);
                        // Shows how far the count falls below baseValue as a percentage with
                        // integer division: count 80 and baseValue 100 give 100 - 80 = 20, drawn
                        // as "-20%".
                        TextStyle.drawText(TextStyle.style5, graphics, new StringBuilder("-").append(100 - this.slots[this.state.tabs.size][n].getCount() * 100 / this.slots[this.state.tabs.size][n].baseValue).append("%").toString(), n3 + 18, n2 + 52, 2, -1, -10275328);
                        final int translateX2 = graphics.translateX;
                        final int translateY2 = graphics.translateY;
                        // Moves the origin to the button's corner so the button paints in its own
                        // coordinates; the saved translation is restored afterwards.
                        this.placeAt(graphics, translateX2 + this.buttons[this.state.tabs.size][n].x, translateY2 + this.buttons[this.state.tabs.size][n].y);
                        // Items with ownerId 0 get their button hidden instead of painted, and the
                        // hidden flag also drops its press area in createHitAreas.
                        if (this.slots[this.state.tabs.size][n].ownerId == 0) {
                            this.buttons[this.state.tabs.size][n].hidden = true;
                        }
                        else {
                            this.buttons[this.state.tabs.size][n].paint(graphics);
                        }
                        this.placeAt(graphics, translateX2, translateY2);
                    }
                    if (++n >= this.buttons[this.state.tabs.size].length) {
                        break;
                    }
                }
                if (n >= this.buttons[this.state.tabs.size].length) {
                    break;
                }
            }
            // After the cells, the layout itself paints at offset (-10, -12).
            this.prepareGraphics(graphics);
            this.layouts[this.state.tabs.size].paintWithOffset(graphics, -10, -12);
            return;
        }
        else if (this.state.tabs.size == 2) {
            this.drawDetail(graphics);
            return;
        }
        // Tabs other than 2 and 3 fall through to the plain grid.
        this.drawGrid(graphics);
    }
    
    /**
     * Walks the grid row by row like tab 3 but with cellHeight rows: each cell gets a 47-pixel
     * frame, the icon at (5, 5), the truncated type name at y 39 and the count written 6 pixels
     * above the button in its translated coordinates.
     */
    private void drawGrid(final Graphics graphics) {
        this.paintWith(graphics, this.layouts[this.state.tabs.size]);
        int n = 0;
        final int translateX = graphics.translateX;
        final int translateY = graphics.translateY;
        for (int i = 0; i < this.layouts[this.state.tabs.size].count; ++i) {
            final int n2 = i * this.cellHeight;
            for (int j = 0; j < this.layouts[this.state.tabs.size].rows; ++j) {
                final int n3 = j * this.cellWidth;
                if (this.layouts[this.state.tabs.size].isIndexVisible(i)) {
                    this.drawFrameDefault(graphics, n3, n2, this.cellWidth - 3, 47, -22, 55, 56);
                    this.drawItemSlotNoBorder(graphics, n3 + 5, n2 + 5, this.slots[this.state.tabs.size][n], this.selectedIndex == n);
                    final int translateX2 = graphics.translateX;
                    final int translateY2 = graphics.translateY;
                    TextStyle.drawWidthDefault(TextStyle.style5, graphics, Util.truncate(this.slots[this.state.tabs.size][n].getType().name, 30), n3 + 5, n2 + 39, 0, -6488, -10275328);
                    this.placeAt(graphics, translateX2 + this.buttons[this.state.tabs.size][n].x, translateY2 + this.buttons[this.state.tabs.size][n].y);
                    TextStyle.drawText(TextStyle.style5, graphics, Caption.quantityLabel + " " + Util.formatNumber(this.slots[this.state.tabs.size][n].getCount()), 0, -6, 0, -1, -11184811);
                    this.buttons[this.state.tabs.size][n].paint(graphics);
                    this.placeAt(graphics, translateX2, translateY2);
                }
                if (++n >= this.buttons[this.state.tabs.size].length) {
                    break;
                }
            }
            if (n >= this.buttons[this.state.tabs.size].length) {
                break;
            }
        }
        this.prepareGraphics(graphics);
        this.layouts[this.state.tabs.size].paintWithOffset(graphics, -10, -12);
    }
    
    /**
     * Draws one tab-2 row per group: a frame from x 125, the group label on the left, the group's
     * items at 35-pixel steps from x 134 and the matching slot's quantity above the button. Any
     * exception is caught and discarded, which stops the rest of the list and the layout from
     * drawing in that frame.
     */
    private void drawDetail(final Graphics graphics) {
        try {
            this.paintWith(graphics, this.layouts[this.state.tabs.size]);
            int n = 0;
            final int translateX = graphics.translateX;
            final int translateY = graphics.translateY;
            for (int i = 0; i < this.layouts[this.state.tabs.size].count; ++i) {
                final int n2 = i * this.rowHeight;
                for (int j = 0; j < this.layouts[this.state.tabs.size].rows; ++j) {
                    // Visibility is tested with the item counter n; with one column n equals the
                    // row index i.
                    if (this.layouts[this.state.tabs.size].isIndexVisible(n)) {
                        this.drawFrameDefault(graphics, 125, n2, this.groupWidth - 3 - 130, this.rowHeight - 3, -22, 55, 56);
                        // Rows 1 to 10 each get their own label color and spacing; rows past 10
                        // match no case and draw no label.
                        switch (n + 1) {
                            case 1: {
                                TextStyle.drawSpaced(TextStyle.style2, graphics, this.groups[n].label, 10, n2 + 25, 0, -3089954, 5, 0);
                                break;
                            }
                            case 2: {
                                TextStyle.drawSpaced(TextStyle.style2, graphics, this.groups[n].label, 10, n2 + 25, 0, -5389736, 5, 0);
                                break;
                            }
                            case 3: {
                                TextStyle.drawSpaced(TextStyle.style2, graphics, this.groups[n].label, 10, n2 + 25, 0, -16609665, 5, 0);
                                break;
                            }
                            case 4: {
                                TextStyle.drawSpaced(TextStyle.style2, graphics, this.groups[n].label, 10, n2 + 25, 0, -37888, 4, 0);
                                break;
                            }
                            case 5: {
                                TextStyle.drawSpaced(TextStyle.style2, graphics, this.groups[n].label, 10, n2 + 25, 0, -3407617, 5, 0);
                                break;
                            }
                            case 6: {
                                TextStyle.drawSpaced(TextStyle.style2, graphics, this.groups[n].label, 10, n2 + 25, 0, -1506443, 4, 0);
                                break;
                            }
                            case 7: {
                                TextStyle.drawSpaced(TextStyle.style2, graphics, this.groups[n].label, 10, n2 + 25, 0, -65536, 4, 0);
                                break;
                            }
                            case 8: {
                                TextStyle.drawSpaced(TextStyle.style2, graphics, this.groups[n].label, 10, n2 + 25, 0, -16733953, 3, 0);
                                break;
                            }
                            case 9: {
                                TextStyle.drawSpaced(TextStyle.style2, graphics, this.groups[n].label, 10, n2 + 25, 0, -16711774, 3, 0);
                                break;
                            }
                            case 10: {
                                TextStyle.drawSpaced(TextStyle.style2, graphics, this.groups[n].label, 10, n2 + 25, 0, -590080, 3, 0);
                                break;
                            }
                        }
                        for (int k = 0; k < this.groups[n].items.length; ++k) {
                            // An item is highlighted only when both the row and its position in
                            // the group match the last icon hit.
                            this.drawItemSlotNoBorder(graphics, 134 + k * 35, n2 + 10, this.groups[n].items[k], this.selectedIndex == n && this.selectedSub == k);
                        }
                        final int translateX2 = graphics.translateX;
                        final int translateY2 = graphics.translateY;
                        this.placeAt(graphics, translateX2 + this.buttons[this.state.tabs.size][n].x, translateY2 + this.buttons[this.state.tabs.size][n].y);
                        // The quantity is read from slots at the row index, so group row n shows
                        // the count of overlay n.
                        TextStyle.drawTextSimple(TextStyle.style0, graphics, Caption.quantityLabel + " " + Util.formatNumber(this.slots[this.state.tabs.size][n].getCount()), 0, -8, 0, -1);
                        this.buttons[this.state.tabs.size][n].paint(graphics);
                        this.placeAt(graphics, translateX2, translateY2);
                    }
                    if (++n >= this.buttons[this.state.tabs.size].length) {
                        break;
                    }
                }
                if (n >= this.buttons[this.state.tabs.size].length) {
                    break;
                }
            }
            this.prepareGraphics(graphics);
            this.layouts[this.state.tabs.size].paintWithOffset(graphics, -15, -12);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Updates the tab bar, then, for a loaded tab, the layout, each button and each hit box; a hit
     * box whose hitIndex is not -1 marks its button selected, any other clears it.
     */
    @Override
    public final void startThreads() {
        this.state.update();
        if (this.tabDone[this.state.tabs.size]) {
            return;
        }
        this.layouts[this.state.tabs.size].startThreads();
        for (int i = 0; i < this.buttons[this.state.tabs.size].length; ++i) {
            this.buttons[this.state.tabs.size][i].startThreads();
            this.hitBoxes[this.state.tabs.size][i].startThreads();
            if (this.hitBoxes[this.state.tabs.size][i].hitIndex != -1) {
                this.buttons[this.state.tabs.size][i].selected = true;
            }
            else {
                this.buttons[this.state.tabs.size][i].selected = false;
            }
        }
    }
    
    /**
     * Builds this frame's clickable areas from the current scroll position. A waiting tab adds
     * just the tab bar. Otherwise a button adds areas only when it lies fully inside the viewport,
     * and the tab bar and a viewport-wide area with id 1002 follow the per-item areas.
     */
    @Override
    public final Vector createHitAreas() {
        final Vector hitAreas = super.createHitAreas();
        if (this.tabDone[this.state.tabs.size]) {
            hitAreas.addElement(this.state.createHitArea());
            return hitAreas;
        }
        int i = 0;
        for (int j = 0; j < this.buttons[this.state.tabs.size].length; ++j) {
            // Screen position is layout origin plus button offset, with y reduced by the scroll
            // pos: layout y 60, button y 14 and pos 50 give 24.
            int n = this.layouts[this.state.tabs.size].x + this.buttons[this.state.tabs.size][j].x;
            int n2 = this.layouts[this.state.tabs.size].y + this.buttons[this.state.tabs.size][j].y - this.layouts[this.state.tabs.size].pos;
            // Both the top-left and bottom-right corners must be inside, so a button cut by the
            // viewport edge gets no areas at all.
            if (Util.isInside(this.layouts[this.state.tabs.size].x, this.layouts[this.state.tabs.size].y, this.layouts[this.state.tabs.size].x + this.layouts[this.state.tabs.size].width, this.layouts[this.state.tabs.size].y + this.layouts[this.state.tabs.size].height, n, n2) && Util.isInside(this.layouts[this.state.tabs.size].x, this.layouts[this.state.tabs.size].y, this.layouts[this.state.tabs.size].x + this.layouts[this.state.tabs.size].width, this.layouts[this.state.tabs.size].y + this.layouts[this.state.tabs.size].height, n + this.buttons[this.state.tabs.size][j].width, n2 + this.buttons[this.state.tabs.size][j].height)) {
                // The hit box moves to the visible position so its bounds match the press area;
                // the short cast limits coordinates to the short range.
                this.hitBoxes[this.state.tabs.size][j].x = (short)n;
                this.hitBoxes[this.state.tabs.size][j].y = (short)n2;
                // ids from 2000 press a row's button, ids from 3000 select an item icon
                if (!this.buttons[this.state.tabs.size][j].disabled && !this.buttons[this.state.tabs.size][j].hidden) {
                    hitAreas.addElement(new MapObject(2000 + j, this.hitBoxes[this.state.tabs.size][j].x, this.hitBoxes[this.state.tabs.size][j].y, this.hitBoxes[this.state.tabs.size][j].x + this.hitBoxes[this.state.tabs.size][j].width, this.hitBoxes[this.state.tabs.size][j].y + this.hitBoxes[this.state.tabs.size][j].height, this.hitBoxes[this.state.tabs.size][j], this));
                }
                // Tab 2 gets one 28-pixel square per group item, 35 pixels apart and starting 105
                // left of the button, each carrying k as payload; a button at screen x 257 gives
                // squares starting at 152, 187 and 222.
                if (this.state.tabs.size == 2) {
                    for (int k = 0; k < this.groups[i].items.length; ++k) {
                        hitAreas.addElement(new MapObject(3000 + j, n - 35 - 70 + k * 35, n2 - 7 - 2, n - 35 - 70 + 28 + k * 35, n2 - 7 - 2 + 28, this.layouts[this.state.tabs.size], this, Integer.valueOf(k)));
                    }
                }
                else {
                    // Other tabs get one 28-pixel square 35 left of and 9 above the button,
                    // landing on the icon at (5, 5) for a button at (40, 14); tab 3 shifts by +2
                    // and -23 so that with its button at (38, 47) the square lands on its icon at
                    // (5, 15).
                    if (this.state.tabs.size == 3) {
                        n += 2;
                        n2 -= 23;
                    }
                    hitAreas.addElement(new MapObject(3000 + j, n - 35, n2 - 7 - 2, n - 35 + 28, n2 - 7 - 2 + 28, this.layouts[this.state.tabs.size], this));
                }
            }
            // i advances with j, so groups[i] is the group of button j.
            ++i;
        }
        hitAreas.addElement(this.state.createHitArea());
        // Covers the whole viewport with the layout as anchor and comes last in the vector.
        hitAreas.addElement(new MapObject(1002, this.layouts[this.state.tabs.size].x, this.layouts[this.state.tabs.size].y, this.layouts[this.state.tabs.size].x + this.layouts[this.state.tabs.size].width, this.layouts[this.state.tabs.size].y + this.layouts[this.state.tabs.size].height, this.layouts[this.state.tabs.size], this));
        return hitAreas;
    }
    
    /**
     * Resets pressedButton and all selection on every hit, then, on a loaded tab, treats ids from
     * 3000 as icon hits and ids 2000 to 2999 as button presses before the switch handles fixed
     * ids.
     */
    @Override
    public final void handleHit(final MapObject mapObject, final int n, final int n2) {
        this.pressedButton = null;
        this.selectedSub = -1;
        this.hoveredIndex = -1;
        this.selectedIndex = -1;
        if (!this.tabDone[this.state.tabs.size]) {
            // Tested before the 2000 branch because every icon id is also at least 2000.
            if (mapObject.kind >= 3000) {
                this.selectedIndex = mapObject.kind - 3000;
                if (this.state.tabs.size == 2) {
                    // Only tab-2 icon areas carry a payload, the item's position k in its group.
                    this.selectedSub = (int)mapObject.payload;
                    if (this.selectedSub >= 0) {
                        // Places the item icon widget at the hit square's base position plus 30 in
                        // x and, on tab 2, 5 pixels lower.
                        this.focusWidget = addItemIcon(this, this.layouts[this.state.tabs.size].x + this.buttons[this.state.tabs.size][this.selectedIndex].x - 35 - 70 + this.selectedSub * 35 + 30, this.layouts[this.state.tabs.size].y + this.buttons[this.state.tabs.size][this.selectedIndex].y - this.layouts[this.state.tabs.size].pos - 7 - 2 + 5, 28, this.groups[this.selectedIndex].items[this.selectedSub]);
                    }
                }
                else {
                    this.focusWidget = addItemIcon(this, this.layouts[this.state.tabs.size].x + this.buttons[this.state.tabs.size][this.selectedIndex].x - 35 + 30, this.layouts[this.state.tabs.size].y + this.buttons[this.state.tabs.size][this.selectedIndex].y - this.layouts[this.state.tabs.size].pos - 7 - 2, 28, this.slots[this.state.tabs.size][this.selectedIndex]);
                }
            }
            else if (mapObject.kind >= 2000) {
                // The index is the button's position in the open tab's arrays.
                this.hoveredIndex = mapObject.kind - 2000;
                AudioManager.getInstance().playClick();
                if (this.state.tabs.size == 2) {
                    try {
                        // Queues packet 121 with the slot's tierLevel and the short 1, and records
                        // the pressed button only after enqueue returns, so an exception leaves
                        // pressedButton null.
                        final Packet packet = new Packet((byte)121);
                        packet.writeShort(this.slots[this.state.tabs.size][this.hoveredIndex].tierLevel);
                        packet.writeShort(1);
                        packet.enqueue();
                        this.pressedButton = this.buttons[this.state.tabs.size][this.hoveredIndex];
                    }
                    catch (Exception ex) {}
                }
                else if (this.state.tabs.size == 3) {
                    // Tab 3 presses push a Command with code 40 for the item; other tabs except 2
                    // use code 6.
                    this.layer.push(new Command(this.layer, this.slots[this.state.tabs.size][this.hoveredIndex], (byte)40));
                }
                else {
                    this.layer.push(new Command(this.layer, this.slots[this.state.tabs.size][this.hoveredIndex], (byte)6));
                }
            }
        }
        // Fixed ids are handled for every hit, whether or not the tab is loaded.
        switch (mapObject.kind) {
            case 1001: {
                // A tab-bar hit with no pressed tab is ignored; otherwise the tab switches and
                // resetTabs requests its data if it is not yet loaded.
                if (mapObject.anchor.pressedIndex < 0) {
                    return;
                }
                this.state.select(mapObject.anchor.pressedIndex);
                this.resetTabs();
                break;
            }
            // Id 999 belongs to the button added in the constructor.
            case 999: {
                GameScreen.clearDragWidget();
                GameScreen.openGuideUrl();
                break;
            }
            // Id 998 sends request code 86 after clearing the drag widget.
            case 998: {
                GameScreen.clearDragWidget();
                GameScreen.sendSlotRemove(86);
                break;
            }
            default: {}
        }
    }
}
