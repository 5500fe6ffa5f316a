/*
 * Runs a two-tab listing window. Tab 0 pages through the rows in GameScreen.effectsB. Tab 1 shows
 * the rows in GameScreen.buildings next to a form that lists an inventory item with an amount and
 * a fee choice. The constructor empties both shared arrays, builds the widgets, then enqueues
 * packet 101 (filter and page) and packet 100; each list builder sizes its rows from whatever its
 * array holds when called. refreshEntries points entries and the active list, slot and button
 * arrays at one of the two sets, and paint, createHitAreas and handleHit read only those active
 * references. handleHit turns row, paging, submit and confirm-dialog hits into packets 98, 99, 101
 * or -19, and the dialogs report back through handleHit using the id they were opened with.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Three indexes are in play: getSelectedIndex() is the menu page inherited from ItemGridMenu, and
 * only page 0 draws or hit-tests the listing; tabs.tabs.size is the listing tab, 0 or 1 in every
 * switch here; selectedIndex is the clicked row within entries.
 */
public final class RecruitWindow extends ItemGridMenu {
    /**
     * Rows of the current tab. refreshEntries assigns GameScreen's own array here, so a later
     * replacement of that array only shows up after refreshEntries runs again.
     */
    public RecordEntry[] entries;
    private Slider firstList;
    private Slider secondList;
    /**
     * Set by refreshEntries to firstList or secondList, with activeSlots and activeButtons
     * switched alongside, so index i names the same row in all three.
     */
    private Slider activeList;
    private Slider[] firstSlots;
    private Slider[] secondSlots;
    private Slider[] activeSlots;
    private Button[] firstButtons;
    private Button[] secondButtons;
    private Button[] activeButtons;
    private Slider tabPanel;
    /**
     * Row index into entries, -1 when no row is chosen; handleHit resets it on every hit on page
     * 0.
     */
    public int selectedIndex;
    public TabBar tabs;
    /**
     * Item placed in the tab-1 form. Its sortKey serves as the inventory index in clearDragWidget
     * and as the item field of packet 99.
     */
    public Item pendingItem;
    private String[] titles;
    /**
     * Listing fees indexed by the tab-1 fee list selection, e.g. selection 3 costs 60 gold.
     */
    private int[] costs;
    /**
     * [0] is the tab-0 category list whose selection goes into packet 101; [1] is the tab-1 fee
     * list whose selection indexes costs.
     */
    private ItemList[] tabButtons;
    public StatusBar amountField;
    /**
     * Zero-based page, shown as amount + 1 in tab 0; buildGrids sends it, while the paging buttons
     * send a requested page and only the first-page button also stores it here.
     */
    public int amount;
    /**
     * Set from the last click: 1 for a row button, 2 for a row owner slot, 3 for the tab-1 item
     * panel.
     */
    public int mode2;
    private SelectionGroup sourceOption;
    /**
     * Row held between opening the 2010 confirm dialog and its answer, because selectedIndex is
     * reset before that answer arrives.
     */
    private RecordEntry pendingHire;
    
    public RecruitWindow(final GameContext host) {
        super(host, new String[] { Caption.recruitWindowTitle });
        this.selectedIndex = -1;
        this.titles = Caption.recruitTabTitles;
        this.costs = new int[] { 10, 20, 30, 60, 100 };
        this.tabButtons = new ItemList[2];
        // Both shared row arrays are emptied before the lists are built, so the first builds
        // produce zero rows in each tab.
        this.setSize(super.width,super.height + 20);
        GameScreen.getInstance().effectsB = new RecordEntry[0];
        GameScreen.getInstance().buildings = new RecordEntry[0];
        this.tabs = new TabBar(new StringTable(1001,this.titles),4,this.getHeaderHeight(),super.width - 8,23,84,this);
        this.tabButtons[0] = new ItemList(10,73,85,7,new StringTable(1000,Game2.getInstance().spells[Game2.getInstance().activeIndex]),this,0,true);
        this.tabs.addToTab(this.tabButtons[0],0);
        // The radio group starts from GameScreen.battlePhase and postEventFrom writes the choice
        // back there, so a later window starts on the last chosen source.
        this.sourceOption = new SelectionGroup(1000,GameScreen.getInstance().battlePhase);
        this.tabs.addToTab(new RadioButton(10,111,Caption.sourceOption1,this,this.sourceOption),0);
        this.tabs.addToTab(new RadioButton(10,130,Caption.sourceOption2,this,this.sourceOption),0);
        this.tabs.addToTab(new RadioButton(10,149,Caption.sourceOption3,this,this.sourceOption),0);
        this.tabs.addToTab(new RadioButton(10,168,Caption.sourceOption4,this,this.sourceOption),0);
        this.tabs.addToTab(new RadioButton(10,187,Caption.sourceOption5,this,this.sourceOption),0);
        this.tabs.addToTab(new RadioButton(10,206,Caption.sourceOption6,this,this.sourceOption),0);
        // paging buttons: previous, first, next, last
        final Button previousButton = new Button(171,this.getViewHeight() + 14,0,0,"",this,1012,286);
        previousButton.iconOffset = -360;
        this.tabs.addToTab(previousButton,0);
        final Button firstButton = new Button(146,this.getViewHeight() + 14,0,0,"",this,1011,287);
        firstButton.iconOffset = -360;
        this.tabs.addToTab(firstButton,0);
        this.tabs.addToTab(new Button(218,this.getViewHeight() + 14,0,0,"",this,1013,286),0);
        this.tabs.addToTab(new Button(243,this.getViewHeight() + 14,0,0,"",this,1014,287),0);
        this.buildFirstList();
        this.tabPanel = new Slider((byte)0,11,this.getHeaderHeight() + 32,28,28,28,1);
        final Button submitButton;
        (submitButton = new Button(45,64,0,0,Caption.submitLabel,this,1010,15)).setSize(45,22);
        this.tabs.addToTab(submitButton,1);
        this.amountField = new StatusBar(10,105,80,"",this,0,2,0);
        this.tabs.addToTab(this.amountField,1);
        final StringTable stringTable;
        (stringTable = new StringTable(200)).strings = Caption.listingFeeOptions;
        stringTable.size = 0;
        this.tabButtons[1] = new ItemList(10,165,80,5,stringTable,this,1,true);
        this.tabs.addToTab(this.tabButtons[1],1);
        this.buildSecondList();
        // setSelectedIndex(0) must follow tabs and both lists, since it selects the current tab
        // and calls refreshEntries on them.
        this.tabs.addItems(this.getFirstPageItems(0), 0);
        this.setSelectedIndex(0);
        this.buildGrids();
        requestRefresh();
    }
    
    @Override
    public final void refreshSlots() {
        this.slots = new Item[Player.getInstance().inventory.length];
        int n = 0;
        for (int i = 0; i < Player.getInstance().inventory.length; ++i) {
            if (Player.getInstance().inventory[i] != null && !Player.getInstance().inventory[i].isBundle && Player.getInstance().inventory[i].expiryTime == -1L) {
                this.slots[n] = Player.getInstance().inventory[i];
                ++n;
            }
        }
    }
    
    /**
     * Requests the listing page using the category selection, the stored battlePhase and the
     * stored page, written as byte, byte, short in that order.
     */
    public final void buildGrids() {
        try {
            final Packet packet = new Packet((byte)101);
            packet.writeByte(this.tabButtons[0].model.size);
            packet.writeByte(GameScreen.getInstance().battlePhase);
            packet.writeShort(this.amount);
            packet.enqueue();
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }
    
    /**
     * Same packet layout as buildGrids, but takes the source from the live radio group and the
     * page from the argument, so amount is left as it was.
     */
    private void sendAmount(final int amount) {
        try {
            final Packet packet = new Packet((byte)101);
            packet.writeByte(this.tabButtons[0].model.size);
            packet.writeByte(this.sourceOption.count);
            packet.writeShort(amount);
            packet.enqueue();
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }
    
    /**
     * Enqueues the bare packet 100; static so it needs no window instance.
     */
    public static void requestRefresh() {
        try {
            new Packet((byte)100).enqueue();
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }
    
    /**
     * Returns tabs.tabs.size, which every switch here treats as the current listing tab.
     */
    public final int getTabMode() {
        return this.tabs.tabs.size;
    }
    
    /**
     * Builds one 26x20 button per effectsB row, stacked step pixels apart starting at y 6, plus a
     * ProxySlider per row tied to firstList; the row count is fixed at build time, so a resized
     * array needs another call.
     */
    public final void buildFirstList() {
        this.firstList = new Slider((byte)1,100,72,super.width - 104,136,34,GameScreen.getInstance().effectsB.length);
        this.firstButtons = new Button[GameScreen.getInstance().effectsB.length];
        this.firstSlots = new ProxySlider[GameScreen.getInstance().effectsB.length];
        for (int i = 0; i < GameScreen.getInstance().effectsB.length; ++i) {
            (this.firstButtons[i] = new Button(164,6 + i * this.firstList.step,0,0,"",this,1000,-5)).setSize(26,20);
            this.firstSlots[i] = new ProxySlider((byte)1,0,0,this.firstButtons[i].width,this.firstButtons[i].height,this.firstButtons[i].height,1,this.firstList);
        }
        // Re-points the active references, since the rebuilt arrays replace the ones
        // refreshEntries last stored.
        this.refreshEntries();
    }
    
    /**
     * Mirror of buildFirstList for the buildings rows in tab 1, bound to secondList.
     */
    public final void buildSecondList() {
        this.secondList = new Slider((byte)1,100,72,super.width - 104,136,34,GameScreen.getInstance().buildings.length);
        this.secondButtons = new Button[GameScreen.getInstance().buildings.length];
        this.secondSlots = new ProxySlider[GameScreen.getInstance().buildings.length];
        for (int i = 0; i < GameScreen.getInstance().buildings.length; ++i) {
            (this.secondButtons[i] = new Button(164,6 + i * this.secondList.step,0,0,"",this,1000,-5)).setSize(26,20);
            this.secondSlots[i] = new ProxySlider((byte)1,0,0,this.secondButtons[i].width,this.secondButtons[i].height,this.secondButtons[i].height,1,this.secondList);
        }
        this.refreshEntries();
    }
    
    /**
     * On page 0, a row button is marked selected exactly while its proxy slot reports a hit index
     * other than -1; other pages only rebuild the inventory slots.
     */
    @Override
    public final void startThreads() {
        try {
            super.startThreads();
            if (this.getSelectedIndex() == 0) {
                this.tabs.update();
                this.activeList.startThreads();
                for (int i = 0; i < this.activeButtons.length; ++i) {
                    this.activeButtons[i].startThreads();
                    this.activeSlots[i].startThreads();
                    if (this.activeSlots[i].hitIndex != -1) {
                        this.activeButtons[i].selected = true;
                    }
                    else {
                        this.activeButtons[i].selected = false;
                    }
                }
            }
            else {
                this.refreshSlots();
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }
    
    @Override
    public final void paint(final Graphics screen) {
        try {
            super.paint(screen);
            if (this.getSelectedIndex() != 0) {
                return;
            }
            this.tabs.paint(screen);
            this.placeAt(screen,super.x + 4,super.y + this.getHeaderHeight() + 22);
            this.drawFrameDefault(screen,-3,0,100,this.getViewHeight() - this.getHeaderHeight() + 10,4,55,56);
            final Graphics graphics = screen;
            final RecruitWindow em = this;
            try {
                // em is just this, so row drawing shares one try block and a failure there is
                // logged without skipping the tab labels below.
                em.paintWithSkin(graphics, em.activeList);
                graphics.setColor(7049372);
                final int length = em.entries.length;
                if (em.tabs.tabs.size != 0 || length <= 3) {
                }
                if (em.tabs.tabs.size == 0) {
                    TextStyle.drawTextAligned(TextStyle.style1, graphics, Caption.firstTabItemHeader, 5, -10, 0, -6488, -10275328);
                }
                else {
                    TextStyle.drawTextAligned(TextStyle.style1, graphics, Caption.secondTabItemHeader, 5, -10, 0, -6488, -10275328);
                }
                TextStyle.drawTextAligned(TextStyle.style1, graphics, Caption.timeColumnHeader, 114, -10, 0, -6488, -10275328);
                TextStyle.drawTextAligned(TextStyle.style1, graphics, Caption.actionColumnHeader, 166, -10, 0, -6488, -10275328);
                // The page label is drawn one-based, e.g. amount 0 shows 1.
                if (em.tabs.tabs.size == 0) {
                    TextStyle.drawTextAligned(TextStyle.style2, graphics, new StringBuilder().append(em.amount + 1).toString(), 103, 136 + 10, 2, -1, -16777216);
                }
                em.paintWith(graphics, em.activeList);
                final int originX = graphics.translateX;
                final int originY = graphics.translateY;
                // Row i sits at i * step inside the list's own coordinates, and rows scrolled out
                // of view are skipped.
                for (int i = 0; i < em.activeList.count; ++i) {
                    if (em.activeList.isIndexVisible(i)) {
                        em.drawFrame(graphics,2,i * em.activeList.step,em.activeList.width - 4,em.activeList.step - 1,-13,84,5,1,1);
                        em.drawItemSlotSimple(graphics,5,2 + i * em.activeList.step,em.entries[i].owner,em.selectedIndex == i);
                        TextStyle.drawTextAligned(TextStyle.style0, graphics, em.entries[i].name, 38, 10 + i * em.activeList.step, 0, -1, -16777216);
                        TextStyle.drawTextAligned(TextStyle.style0, graphics, String.valueOf(Caption.priceLabel) + " " + Util.formatNumber(em.entries[i].score), 38, 23 + i * em.activeList.step, 0, -3089954, -16777216);
                        final int n2;
                        // rank is compared with the clock in seconds; e.g. rank = now + 125 draws
                        // the remaining label and formatTime(125), while now + 30 falls under 60
                        // and shows the two expiring labels.
                        if ((n2 = (int)(em.entries[i].rank - Util.now() / 1000L)) >= 60) {
                            TextStyle.drawTextAligned(TextStyle.style0, graphics, Caption.remainingLabel, 137, 9 + i * em.activeList.step, 2, -6488, -10275328);
                            TextStyle.drawTextAligned(TextStyle.style0, graphics, Util.formatTime(n2), 137, 21 + i * em.activeList.step, 2, -6488, -10275328);
                        }
                        else {
                            TextStyle.drawTextAligned(TextStyle.style0, graphics, Caption.expiringLabels[0], 137, 9 + i * em.activeList.step, 2, -6488, -10275328);
                            TextStyle.drawTextAligned(TextStyle.style0, graphics, Caption.expiringLabels[1], 137, 21 + i * em.activeList.step, 2, -6488, -10275328);
                        }
                        // The origin is saved so each button can be painted in its own translated
                        // space and the row origin restored before the next row.
                        final int originX2 = graphics.translateX;
                        final int originY2 = graphics.translateY;
                        em.placeAt(graphics, originX2 + em.activeButtons[i].x, originY2 + em.activeButtons[i].y);
                        em.activeButtons[i].paint(graphics);
                        em.placeAt(graphics, originX2, originY2);
                    }
                }
                em.prepareGraphics(graphics);
            }
            catch (Exception ex) {
                Util.logError(ex);
            }
            // Drops the list translation before the tab labels, which use the window origin plus
            // the header.
            this.placeAt(screen,super.x,super.y);
            switch (this.tabs.tabs.size) {
                case 0: {
                    this.placeAt(screen,super.x + 4,super.y + this.getHeaderHeight());
                    TextStyle.drawTextAligned(TextStyle.style0, screen, Caption.browseHeading, 6, 35, 0, -6488, -10275328);
                    TextStyle.drawTextAligned(TextStyle.style0, screen, Caption.categoryLabel, 6, 72, 0, -6488, -10275328);
                    break;
                }
                case 1: {
                    // Shows the item placed in the form, or an empty slot when pendingItem is
                    // null.
                    this.drawItemSlotSimple(screen,this.tabPanel.x,this.tabPanel.y,this.pendingItem,false);
                    this.placeAt(screen,super.x + 4,super.y + this.getHeaderHeight());
                    TextStyle.drawTextAligned(TextStyle.style0, screen, Caption.itemSlotLabel, 6, 67, 0, -6488, -10275328);
                    TextStyle.drawTextAligned(TextStyle.style0, screen, Caption.amountLabel, 6, 127, 0, -6488, -10275328);
                    TextStyle.drawTextAligned(TextStyle.style0, screen, Caption.feeLabel, 6, 167, 0, -6488, -10275328);
                    TextStyle.drawTextAligned(TextStyle.style0, screen, Caption.feeNoteLine1, 6, 167 + 12, 0, -3089954, -16777216);
                    TextStyle.drawTextAligned(TextStyle.style0, screen, Caption.feeNoteLine2, 6, 167 + 24, 0, -3089954, -16777216);
                    // The fee figure comes from costs at the fee list selection, drawn at the same
                    // spot as the fee label.
                    TextStyle.drawTextAligned(TextStyle.style0, screen, Util.formatNumber(this.costs[this.tabButtons[1].model.size]), 26, 167, 0, -3089954, -16777216);
                    this.drawLabel(screen,26,167,Util.formatNumber(this.costs[this.tabButtons[1].model.size]),(byte)0);
                    break;
                }
            }
        }
        catch (Exception ex2) {
            Util.logError(ex2);
        }
    }
    
    /**
     * Adds row areas only on page 0 and only for rows fully within the list bounds, then the tab
     * bar, the list scroll region (1003) and, on tab 1, the item panel (1002).
     */
    @Override
    public final Vector createHitAreas() {
        final Vector hitAreas = super.createHitAreas();
        if (this.getSelectedIndex() == 0) {
            // 7000 + i: row button, 8000 + i: row owner slot; only rows fully inside the list get areas
            for (int i = 0; i < this.activeButtons.length; ++i) {
                final int n = this.activeList.x + this.activeButtons[i].x;
                // Screen y subtracts the scroll offset pos; e.g. list y 72, button y 74 for row 2
                // with step 34, pos 34 gives 112.
                final int n2 = this.activeList.y + this.activeButtons[i].y - this.activeList.pos;
                if (Util.isInside(this.activeList.x, this.activeList.y, this.activeList.x + this.activeList.width, this.activeList.y + this.activeList.height, n, n2) && Util.isInside(this.activeList.x, this.activeList.y, this.activeList.x + this.activeList.width, this.activeList.y + this.activeList.height, n + this.activeButtons[i].width, n2 + this.activeButtons[i].height)) {
                    // Each row's proxy slot is moved onto its button here, so a later hit test on
                    // the slot matches what was last laid out.
                    this.activeSlots[i].x = (short)n;
                    this.activeSlots[i].y = (short)n2;
                    hitAreas.addElement(new MapObject(7000 + i, this.activeSlots[i].x, this.activeSlots[i].y, this.activeSlots[i].x + this.activeSlots[i].width, this.activeSlots[i].y + this.activeSlots[i].height, this.activeSlots[i], this));
                    // The owner area is a 28-pixel square placed 161 left and 4 up from the row
                    // button.
                    hitAreas.addElement(new MapObject(8000 + i, n - 161, n2 - 4, n - 161 + 28, n2 - 4 + 28, this.activeList, this));
                }
            }
            hitAreas.addElement(this.tabs.createHitArea());
            hitAreas.addElement(this.activeList.newRegion(1003, this));
            switch (this.tabs.tabs.size) {
                case 1: {
                    hitAreas.addElement(this.tabPanel.newRegion(1002, this));
                    break;
                }
            }
        }
        return hitAreas;
    }
    
    /**
     * Routes clicks on page 0: dialog answers 2000 and 2010, row areas 7000+ and 8000+, paging
     * 1011 to 1014, tab switch 1001, submit 1010 and item panel 1002.
     */
    @Override
    public final void handleHit(final MapObject mapObject, final int n, final int n2) {
        // A kind-0 hit on the last page returns the form item to the inventory before the base
        // class handles it.
        if (this.getSelectedIndex() == this.getLastIndex() && mapObject.kind == 0) {
            this.clearDragWidget();
        }
        super.handleHit(mapObject, n, n2);
        if (this.getSelectedIndex() == 0) {
            // The 2000 answer reuses the row stored by the earlier row click, so it has to run
            // before selectedIndex is reset on the next line.
            if (mapObject.kind == 2000) {
                this.confirmHire(false, this.entries[this.selectedIndex]);
            }
            // Every hit on page 0 forgets the row; only the row-area branches below set a new one.
            this.selectedIndex = -1;
            if (mapObject.kind >= 7000 && mapObject.kind < 8000) {
                this.mode2 = 1;
                this.selectedIndex = mapObject.kind - 7000;
                if (this.tabs.tabs.size == 1) {
                    // one's own listings: taken back (-19) once confirmed
                    this.selectCurrent(true);
                    return;
                }
                // Tab 0 rows go through confirmHire with a dialog first; its 2000 answer then
                // sends packet 98 for this row.
                this.confirmHire(true, this.entries[this.selectedIndex]);
            }
            else if (mapObject.kind >= 8000 && mapObject.kind < 9000) {
                this.mode2 = 2;
                this.selectedIndex = mapObject.kind - 8000;
                // Opens an item icon for the row owner beside its owner area, using the same
                // scroll-adjusted y as the hit area.
                this.focusWidget = this.addItemIcon(this, this.activeList.x + this.activeButtons[this.selectedIndex].x - 161 + 30, this.activeList.y + this.activeButtons[this.selectedIndex].y - this.activeList.pos - 4, 28, this.entries[this.selectedIndex].owner);
            }
            switch (mapObject.kind) {
                case 1013: {
                    // The next page is requested as amount + 1; amount itself only changes through
                    // code outside this switch.
                    this.sendAmount(this.amount + 1);
                    break;
                }
                case 1012: {
                    int n3;
                    // Previous page clamps at zero, e.g. amount 0 requests 0 and amount 3 requests
                    // 2.
                    if ((n3 = this.amount - 1) < 0) {
                        n3 = 0;
                    }
                    this.sendAmount(n3);
                    break;
                }
                case 1011: {
                    this.sendAmount(this.amount = 0);
                    break;
                }
                case 1014: {
                    // Last page is requested with 32767, the largest value the short field can
                    // hold.
                    this.sendAmount(32767);
                    break;
                }
                case 1001: {
                    // pressedIndex is negative when the press hit no tab, and then the tab is left
                    // as it was.
                    if (mapObject.anchor.pressedIndex >= 0) {
                        this.tabs.select(mapObject.anchor.pressedIndex);
                        this.refreshEntries();
                        break;
                    }
                    break;
                }
                case 2010: {
                    // Answer to the 2010 dialog: sends the take-back packet for the row stored in
                    // pendingHire.
                    this.sendHireRequest(false, this.pendingHire);
                    break;
                }
                case 1010: {
                    try {
                        // Submit needs an item in the form, a positive amount and gold covering
                        // the chosen fee, checked in that order; each failure shows a message and
                        // sends nothing.
                        if (this.pendingItem == null) {
                            this.setSelectedIndex(1);
                            Game2.getInstance().host.showMessage(Caption.selectItemMessage, -1);
                        }
                        else {
                            if (this.amountField.getValue() <= 0) {
                                Game2.getInstance().host.showMessage(Caption.invalidAmountMessage, -65536);
                                return;
                            }
                            if (Player.getInstance().gold < this.costs[this.tabButtons[1].model.size]) {
                                Game2.getInstance().host.showMessage(Caption.notEnoughGoldForFeeMessage, -65536);
                                return;
                            }
                            // Packet 99 carries the item sortKey as a short, the fee selection as
                            // a byte and the amount as an int.
                            final Packet packet = new Packet((byte)99);
                            packet.writeShort(this.pendingItem.sortKey);
                            packet.writeByte(this.tabButtons[1].model.size);
                            packet.writeInt(this.amountField.getValue());
                            packet.enqueue();
                        }
                    }
                    catch (Exception ex) {
                        Util.logError(ex);
                    }
                    break;
                }
                case 1002: {
                    this.mode2 = 3;
                    // Without a form item the menu switches to page 1 and asks for an item;
                    // otherwise the item icon opens next to the panel.
                    if (this.pendingItem == null) {
                        this.setSelectedIndex(1);
                        Game2.getInstance().host.showMessage(Caption.selectItemMessage, -1);
                    }
                    else {
                        this.focusWidget = this.addItemIcon(this, mapObject.anchor.x + 32, mapObject.anchor.y, 28, this.pendingItem);
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Event 1000, the id the source radio group was built with, resets to the first page, stores
     * the chosen source in battlePhase and asks again through buildGrids.
     */
    @Override
    public final void postEventFrom(final int n, final Object o, final Widget listener) {
        super.postEventFrom(n, o, listener);
        switch (n) {
            case 1000: {
                this.amount = 0;
                GameScreen.getInstance().battlePhase = this.sourceOption.count;
                this.buildGrids();
                break;
            }
        }
    }
    
    /**
     * tabs is null until the constructor assigns it, so the guard covers any earlier call; page 0
     * re-selects the current tab and refreshes the rows, other pages clear the tab items.
     */
    @Override
    public final void setSelectedIndex(final int n) {
        super.setSelectedIndex(n);
        if (this.tabs != null && this.getSelectedIndex() == 0) {
            this.tabs.select(this.tabs.tabs.size);
            this.refreshEntries();
        } else if (this.tabs != null) {
            this.tabs.clearItems();
        }
    }
    
    /**
     * Tab values other than 0 and 1 leave the previous references in place.
     */
    public void refreshEntries() {
        if (this.tabs != null) {
            switch (this.tabs.tabs.size) {
                case 0: {
                    this.entries = GameScreen.getInstance().effectsB;
                    this.activeList = this.firstList;
                    this.activeSlots = this.firstSlots;
                    this.activeButtons = this.firstButtons;
                    break;
                }
                case 1: {
                    this.entries = GameScreen.getInstance().buildings;
                    this.activeList = this.secondList;
                    this.activeSlots = this.secondSlots;
                    this.activeButtons = this.secondButtons;
                    break;
                }
            }
        }
    }
    
    /**
     * With b set it only stores the row and opens the 2010 confirm dialog; without it, packet -19
     * is sent carrying the row timestamp.
     */
    private void sendHireRequest(final boolean b, final RecordEntry pendingHire) {
        try {
            this.pendingHire = pendingHire;
            if (b) {
                Game2.getInstance().host.showConfirm(Caption.listingActionConfirm, 2010, this);
            }
            else {
                final Packet packet = new Packet((byte)(-19));
                packet.writeLong(pendingHire.timestamp);
                packet.enqueue();
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }
    
    /**
     * Gold is checked against the row price on both steps: b opens the 2000 confirm dialog naming
     * the owner type and price, and without b packet 98 is sent carrying the row timestamp.
     */
    public final void confirmHire(final boolean b, final RecordEntry recordEntry) {
        try {
            if (Player.getInstance().gold < recordEntry.score) {
                Game2.getInstance().host.showMessage(Caption.notEnoughGoldMessage, -65536);
            }
            else if (b) {
                Game2.getInstance().host.showConfirm(String.valueOf(Caption.hireConfirmPrefix) + recordEntry.owner.getType().name + Caption.hireConfirmMiddle + recordEntry.score + Caption.hireConfirmSuffix, 2000, this);
            }
            else {
                final Packet packet = new Packet((byte)98);
                packet.writeLong(recordEntry.timestamp);
                packet.enqueue();
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }
    
    /**
     * Uses selectedIndex directly, so it must be called while a row is selected.
     */
    public final void selectCurrent(final boolean b) {
        this.sendHireRequest(b, this.entries[this.selectedIndex]);
    }
    
    /**
     * Besides the base clearing, puts the form item back into the inventory at its sortKey and
     * empties the form.
     */
    @Override
    public final void clearDragWidget() {
        super.clearDragWidget();
        if (this.pendingItem != null) {
            Player.getInstance().inventory[this.pendingItem.sortKey] = this.pendingItem;
            this.pendingItem = null;
        }
    }
}
