/*
 * Shows a five-tab reward screen: each sub-tab body is a grid of conditions read from a packet,
 * each with a claim button, and there are also offer buy buttons and a spinning prize wheel. The
 * constructor builds the strips, calls loadState, then sizes each grid, button and touch-area
 * array from the condition counts that loadState stored. loadState groups the packet's conditions
 * by amount, gives the groups to sub-tabs, hides timed sub-tabs outside their window and refreshes
 * the claim badges. The pair getSelectedIndex() and the strip's content.size picks the visible
 * sub-tab in paint, paintSlots, startThreads and createHitAreas. handleHit switches on the kind of
 * each MapObject from createHitAreas to enqueue packets, open help or tooltips, or start the
 * wheel, which startThreads then turns.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Fortress screen. Five tabs, each split into sub-tabs by a
 * {@link ListPanel2} strip. The body of a sub-tab is a {@link GridSlider}
 * of reward conditions with a claim button per cell; tab 2 also holds a
 * prize wheel.
 */
public final class FortressView extends SelectableListScreen {

    /** Sub-tab strip of each tab. */
    private ListPanel2[] tabs;
    /** Per-tab, per-sub-tab grid slider holding the condition cells. */
    private GridSlider[][] grids;
    /** Claim button of each cell, per tab and sub-tab. */
    public Button[][][] buttons;
    /** Touch area of each claim button. */
    private Slider[][][] overlays;
    /** Reward conditions shown in each grid. */
    public Condition[][][] slots;

    /** Angle ranges of the wheel sectors. */
    private Cell[] angleRanges = { new Cell(this, 301, 360), new Cell(this, 241, 300), new Cell(this, 181, 240),
            new Cell(this, 121, 180), new Cell(this, 61, 120), new Cell(this, 0, 60) };

    /** Layout metrics for the inner grid. */
    private int cellWidth = 50;
    /**
     * Row height of the grid, in pixels. The grid viewport is two rows tall (152), and each claim
     * button sits 28 pixels above a cell's bottom edge, at 48 into the cell.
     */
    private int cellHeight = 76;
    /**
     * Scratch position of the current cell. The constructor loop and paintSlots both reset it and
     * recompute it from the loop indices, so it carries nothing between calls.
     */
    private int cellX;
    private int cellY;

    /** Cell whose item tooltip is open, or -1. */
    private int selectedSlot;

    /** Values read from the server packet. */
    private int durationMs;
    /**
     * Drawn on tab 0, sub-tab 1, followed by the third count unit.
     */
    private int stage;
    /**
     * Drawn only on tab 2, sub-tab 0, formatted with Util.formatNumber.
     */
    private int goldCost;
    private int foodCost;
    /**
     * Wood and iron costs are drawn on tab 1, sub-tabs 0 and 1, above their expiry lines.
     */
    private int woodCost;
    private int ironCost;
    /**
     * Health and stone costs are drawn on tab 0, sub-tabs 3 and 4, with the first currency name.
     */
    private int healthCost;
    private int stoneCost;
    /**
     * Wheel points. getLevel compares them with levelXp, and tab 2, sub-tab 3 draws them through
     * the points template.
     */
    private int xpPoints;
    /**
     * End of the first tab-4 offer. A value of 0 or more marks the offer as running: startThreads
     * then disables speedupButtons[0], and paint draws the end plus 86,399,000 ms (23 h 59 min 59
     * s).
     */
    private long buildEnd;
    /**
     * End of the second tab-4 offer. A value of 0 or more disables speedupButtons[1] and draws the
     * active line on tab 4, sub-tab 1.
     */
    private long repairEnd;
    /**
     * When true, startThreads disables repairButtons[0]; repairingB does the same for
     * repairButtons[1].
     */
    private boolean repairingA;
    private boolean repairingB;
    /**
     * When false, loadState hides sub-tab 3 of tab 2, which is the wheel sub-tab.
     */
    private boolean hasBarracks;
    /**
     * Drawn on tab 4, sub-tab 2 unless troopEnd has passed.
     */
    private int troopCount;
    /**
     * Drawn on tab 3, sub-tab 2 unless trainEnd has passed.
     */
    private int trainCount;
    /**
     * Put into the reward template on tab 1, sub-tab 2.
     */
    private int rewardAmount;
    /**
     * Read as an unsigned byte (0 to 255) and drawn on tab 2, sub-tab 1.
     */
    private int wallLevel;
    /**
     * Levels already used. getLevel subtracts it from the level the points reach.
     */
    public int buildLevel;
    /**
     * Copy of buildLevel taken at load and at each press of the spin button. paint reads levelXp
     * at lastLevel + 1, capped at 5, as the next threshold.
     */
    private int lastLevel;
    /**
     * If positive when the wheel stops, it is announced with the second currency name and reset to
     * 0.
     */
    public int pendingReward;

    /** Buy buttons of tabs 3 and 4. */
    private Button[] repairButtons = new Button[2];
    /**
     * Tab-4 buy buttons for sub-tabs 0 and 1 (hit kinds 1200 and 1201). The buildEnd and repairEnd
     * flags decide whether they are disabled.
     */
    private Button[] speedupButtons = new Button[2];
    /**
     * Spin button (hit kind 1205), attached to the wheel sub-tab and placed just above the wheel's
     * centre.
     */
    private Button titleWidget;
    /**
     * Close button (hit kind 1206), added to every tab's section.
     */
    private Button closeWidget;

    /** Start and end times of the timed sub-tabs. */
    private long endB2;
    /**
     * Wheel period. paint shows rangeBegin to rangeEnd while rangeEnd is not yet past, and the
     * expired line after that.
     */
    private long rangeBegin;
    private long rangeEnd;
    /**
     * Deadlines of tab 3, sub-tab 2 and tab 4, sub-tab 2. A negative value shows the no-deadline
     * line instead of an end time.
     */
    private long trainEnd;
    private long troopEnd;
    private long endB3;
    private long endB4;
    /**
     * For endA0/endA1 (tab 0, sub-tabs 3 and 4) and endB0 to endB4 (tab 1, sub-tabs 0 to 4), a
     * negative end means no window. A value of 0 or more hides the sub-tab in loadState when now
     * is outside start..end.
     */
    private long endA0;
    private long endA1;
    private long endB0;
    private long endB1;
    private long startB2;
    private long startB3;
    private long startB4;
    private long startA0;
    private long startA1;
    private long startB0;
    private long startB1;
    /** Remaining time shown on the first sub-tab. */
    private long spareTime;

    /** Points needed for each wheel level. */
    private int[] levelXp = { 0, 80, 480, 880, 1880, 3280 };

    /** Wheel state. */
    public int angle = 0;
    /**
     * Degrees added to angle on each startThreads call while spinning. Each spin starts it at a
     * random 35 to 50, and slowing lowers it by 5 with a floor of 5.
     */
    public int spinSpeed = 50;
    /**
     * Index into angleRanges for the stop test. The wheel slows only while this is at least 0, and
     * each spin press sets it back to -1.
     */
    public int activeRange = -1;
    /**
     * Counts spinning calls to time the slowdown every fifth tick. A new spin does not reset it.
     */
    public int tickCount = 0;
    /**
     * Random offset of 5 to 50, set on each spin, that is subtracted from angle in the stop test.
     */
    public int rangeStart = 0;
    public int level4 = 0;
    /**
     * While true, handleHit ignores every hit and startThreads turns the wheel.
     */
    private boolean spinning;


    /** Tab indices. */
    private static final int TAB_INFO = 0;
    /**
     * Sub-tab 3 of TAB_BUILDING is the wheel and has no conditions of its own.
     */
    private static final int TAB_GRID = 1;
    private static final int TAB_BUILDING = 2;

    /**
     * Builds the strips and outer arrays first, then calls loadState, which needs both: it writes
     * hidden flags into the strips and fills slots. Only after that does it create the grid,
     * buttons and touch areas per sub-tab, because their sizes come from the loaded condition
     * counts.
     */
    public FortressView(GameContext game, Packet p0) {
        super(game);

        // Build per-tab grids / labels / row counts.
        StringTable rowsTable = new StringTable(5000);
        // The five top-tab titles. Their count sizes every outer per-tab array below.
        rowsTable.strings = new String[] {
            Caption.onlineTabTitle, Caption.eventTabTitle, Caption.wheelTabTitle, Caption.repairTabTitle,
            Caption.speedupTabTitle
        };
        grids = new GridSlider[rowsTable.strings.length][];
        overlays = new Slider[rowsTable.strings.length][][];
        buttons = new Button[rowsTable.strings.length][][];
        tabs = new ListPanel2[rowsTable.strings.length];
        slots = new Condition[rowsTable.strings.length][][];
        setModel(rowsTable, 170, 55, 5);
        padding = 5;
        layoutCentered(306, 230);

        String[][] columnsText = new String[][] {
            Caption.onlineSubTabs, Caption.eventSubTabs, Caption.wheelSubTabs, Caption.repairSubTabs,
            Caption.speedupSubTabs
        };
        // buttons.length is the tab count (5), so each tab gets its own sub-tab strip.
        for (int tabIndex = 0; tabIndex < buttons.length; tabIndex++) {
            StringTable tabsTable = new StringTable(1001);
            tabsTable.strings = columnsText[tabIndex];
            tabs[tabIndex] = new ListPanel2(
                tabsTable, width, 1, getHeaderHeight() - 3,
                87, getViewHeight() + 6, 33, this);
            // Inner arrays are sized by that tab's sub-tab titles. Entry [tab][sub] is filled by
            // loadState or by the loop below.
            grids[tabIndex] = new GridSlider[tabs[tabIndex].content.strings.length];
            overlays[tabIndex] = new Slider[tabs[tabIndex].content.strings.length][];
            buttons[tabIndex] = new Button[tabs[tabIndex].content.strings.length][];
            slots[tabIndex] = new Condition[tabs[tabIndex].content.strings.length][];
        }

        // Must run after the strips exist and before the loop below, which reads
        // slots[row][column].length.
        loadState(p0);
        for (int row = 0; row < slots.length; row++) {
            for (int column = 0; column < slots[row].length; column++) {
                // No cell starts with its item tooltip highlighted.
                selectedSlot = -1;
                buttons[row][column] = new Button[slots[row][column].length];
                overlays[row][column] = new Slider[slots[row][column].length];
                Game2.getInstance();
                // Viewport is 4 cells wide (200) and 2 rows high (152), set 8 pixels right of the
                // strip. It gets ceilDiv(n, 4) and 4: for 10 conditions that is 3 rows. The loops
                // read count as the row total and rows as cells per row.
                grids[row][column] = new GridSlider(
                    (byte) 1, tabs[row].getRight() + 8, getHeaderHeight()
                        + 11, cellWidth * 4, cellHeight * 2,
                    cellHeight, Util.ceilDiv(slots[row][column].length, 4),
                    4);

                cellX = 0;
                cellY = 0;
                // Walks the conditions row by row, so button index equals condition index. Example
                // with 10 conditions: rows 0 and 1 make 8 buttons, then row 2 makes 2 and breaks.
                int cursor = 0;
                for (int i = 0; i < grids[row][column].count; i++) {
                    cellY = i * cellHeight;
                    for (int j = 0; j < grids[row][column].rows; j++) {
                        cellX = j * cellWidth;
                        // Positions are relative to the grid: 6 pixels in and 28 above the cell
                        // bottom. createHitAreas adds the grid origin and scroll offset.
                        buttons[row][column][cursor] = new Button(
                            cellX + 6,
                            cellY + cellHeight - 28,
                            0, 0, Caption.claimLabel, this, 1100,
                            7);
                        buttons[row][column][cursor].setSize(35, 20);
                        // Touch area tied to the grid. createHitAreas moves it onto the button's
                        // on-screen spot, and startThreads reads its hitIndex to set the button's
                        // disabled state.
                        overlays[row][column][cursor] = new ProxySlider(
                            (byte) 1, 0, 0, buttons[row][column][i].width,
                            buttons[row][column][i].height,
                            buttons[row][column][i].height, 1,
                            grids[row][column]);
                        cursor++;
                        // The last grid row may be partial, so stop once every condition has a
                        // button.
                        if (cursor >= buttons[row][column].length) {
                            break;
                        }
                    }
                    // Carries the inner break out of the row loop.
                    if (cursor >= buttons[row][column].length) {
                        break;
                    }
                }
            }
        }

        // Centre of the area right of the strip. For example, a 90-wide strip on a 300-wide screen
        // gives 90 + (300 - 90) / 2 = 195. paint centres the wheel icon on the same point.
        int centerX = tabs[getSelectedIndex()].width
            + (width - tabs[getSelectedIndex()].width) / 2;
        int centerY = tabs[getSelectedIndex()].y
            + (height - tabs[getSelectedIndex()].y) / 2;
        titleWidget = addButton(
            centerX - 30, centerY - 35,
            "", this, 1205, 709);
        // Registered with top tab 2 and linked to its strip's sub-tab 3, the wheel.
        addToSection(titleWidget, 2);
        tabs[TAB_BUILDING].addItem(titleWidget, 3);
        // Both tab-4 buy buttons share one position and are linked to different sub-tabs of tab 4.
        speedupButtons[0] = addButton(
            width - 74, height - 35, Caption.buyLabel,
            this, 1200, 7);
        speedupButtons[0].setSize(60, 22);
        speedupButtons[1] = addButton(
            width - 74, height - 35, Caption.buyLabel,
            this, 1201, 7);
        speedupButtons[1].setSize(60, 22);
        addToSection(speedupButtons[0], 4);
        addToSection(speedupButtons[1], 4);
        tabs[4].addItem(speedupButtons[0], 0);
        tabs[4].addItem(speedupButtons[1], 1);

        // The tab-3 buy buttons follow the same pattern, on sub-tabs 0 and 1, with hit kinds 1202
        // and 1203.
        repairButtons[0] = addButton(
            width - 74, height - 35, Caption.buyLabel,
            this, 1202, 7);
        repairButtons[0].setSize(60, 22);
        repairButtons[1] = addButton(
            width - 74, height - 35, Caption.buyLabel,
            this, 1203, 7);
        repairButtons[1].setSize(60, 22);
        addToSection(repairButtons[0], 3);
        addToSection(repairButtons[1], 3);
        tabs[3].addItem(repairButtons[0], 0);
        tabs[3].addItem(repairButtons[1], 1);

        refreshBack();
        // Top-right corner, added to each tab index from 0 to getLastIndex so it shows on every
        // tab.
        closeWidget = addButton(width - 14, -7, "", this, 1206, 6);
        for (int i = 0; i <= getLastIndex(); i++) {
            addToSection(closeWidget, i);
        }

        // Opens tab 0 and, through the override, reselects its strip's current sub-tab.
        setSelectedIndex(0);
    }

    /* ------------------------------------------------------------------ */
    /* State loading.                                                     */
    /* ------------------------------------------------------------------ */

    public final void loadState(Packet p0) {
        // Reads the fields in the exact order the packet carries them. Any exception stops reading
        // silently and leaves the fields not yet read at their old values, and refreshEnabledFlags
        // still runs afterwards.
        try {
            // Groups conditions by their amount, so one group can feed one sub-tab.
            Hashtable ht = new Hashtable();
            // paint shows this divided by 60000 as whole minutes: 150000 ms shows 2.
            durationMs = p0.reader.input.readInt();
            stage = p0.reader.input.readByte();
            goldCost = p0.reader.input.readInt();
            foodCost = p0.reader.input.readInt();
            woodCost = p0.reader.input.readInt();
            ironCost = p0.reader.input.readInt();
            healthCost = p0.reader.input.readInt();
            stoneCost = p0.reader.input.readInt();
            buildEnd = p0.reader.input.readLong();
            repairEnd = p0.reader.input.readLong();
            troopCount = p0.reader.input.readInt();
            repairingA = p0.reader.input.readBoolean();
            repairingB = p0.reader.input.readBoolean();
            trainCount = p0.reader.input.readInt();
            // Read through the reader, not through the input stream, as an unsigned byte.
            wallLevel = p0.reader.readUnsignedByte();
            hasBarracks = p0.reader.input.readBoolean();
            trainEnd = p0.reader.input.readLong();
            troopEnd = p0.reader.input.readLong();
            endB3 = p0.reader.input.readLong();
            endB4 = p0.reader.input.readLong();
            rangeEnd = p0.reader.input.readLong();
            buildLevel = p0.reader.readUnsignedByte();
            // Snapshot used for the next-level threshold until the next spin press.
            lastLevel = buildLevel;
            rewardAmount = p0.reader.readUnsignedByte();
            endB2 = p0.reader.input.readLong();
            // Signed count. A negative value reads no conditions.
            short length = p0.reader.input.readShort();
            for (int i = 0; i < length; i++) {
                Condition condition = new Condition();
                condition.questId = p0.reader.input.readShort();
                condition.title = p0.readString();
                condition.amount = p0.reader.input.readShort();
                condition.requirement = new Item();
                condition.requirement.load(p0);
                condition.keepMode = p0.reader.input.readBoolean();
                // Appends to the group for this amount, or starts a new one, so packet order is
                // kept within a group.
                Vector conditions = (Vector) ht.get(condition.amount);
                if (conditions == null) {
                    conditions = new Vector();
                }
                conditions.add(condition);
                ht.put(condition.amount, conditions);
            }
            // Assigns groups to sub-tabs. Tab 0: subs 0 to 2 take amounts 0 to 2, sub 3 takes 7,
            // sub 4 takes 8. Tab 1: 5, 6, 19, 21, 22. Tab 2: 3, 20, 4, and the wheel gets none.
            // Tab 3: amount = sub + 15. Tab 4: only sub 2 takes 18.
            for (int row = 0; row < slots.length; row++) {
                for (int column = 0; column < slots[row].length; column++) {
                    Vector itemsList = null;
                    switch (row) {
                        case TAB_INFO:
                            if (column < 3) {
                                itemsList = (Vector) ht.get(column);
                            } else if (column == 3) {
                                itemsList = (Vector) ht.get(7);
                            } else if (column == 4) {
                                itemsList = (Vector) ht.get(8);
                            }
                            break;

                        case TAB_GRID:
                            if (column < 2) {
                                itemsList = (Vector) ht.get((column + 5));
                            } else if (column == 2) {
                                itemsList = (Vector) ht.get(19);
                            } else if (column == 3) {
                                itemsList = (Vector) ht.get(21);
                            } else if (column == 4) {
                                itemsList = (Vector) ht.get(22);
                            }
                            break;

                        case TAB_BUILDING:
                            if (column == 0) {
                                itemsList = (Vector) ht.get(3);
                            } else if (column == 1) {
                                itemsList = (Vector) ht.get(20);
                            } else if (column == 2) {
                                itemsList = (Vector) ht.get(4);
                            }
                            break;

                        case 3:
                            itemsList = (Vector) ht.get((column + 15));
                            break;

                        case 4:
                            if (column == 2) {
                                itemsList = (Vector) ht.get(18);
                            }
                            break;
                    }
                    // A missing group becomes an empty array, so later loops see zero conditions
                    // and never a null.
                    if (itemsList == null) {
                        itemsList = new Vector();
                    }

                    slots[row][column] = new Condition[itemsList.size()];
                    for (int key = 0; key < slots[row][column].length; key++) {
                        slots[row][column][key] = (Condition) itemsList.get(key);
                    }
                }
            }

            // These timestamps follow the condition list in the packet, so the list must be read
            // in full first.
            endA0 = p0.reader.input.readLong();
            endA1 = p0.reader.input.readLong();
            endB0 = p0.reader.input.readLong();
            endB1 = p0.reader.input.readLong();
            startB3 = p0.reader.input.readLong();
            startB4 = p0.reader.input.readLong();
            startB2 = p0.reader.input.readLong();
            rangeBegin = p0.reader.input.readLong();
            xpPoints = p0.reader.input.readInt();
            // Trailing fields. A failure here is ignored and they keep their previous values (0 on
            // first load); a start of 0 then makes the "now < start" test false.
            try {
                startA0 = p0.reader.input.readLong();
                startA1 = p0.reader.input.readLong();
                startB0 = p0.reader.input.readLong();
                startB1 = p0.reader.input.readLong();
                spareTime = p0.reader.input.readLong();
            } catch (Exception ex) {
            }

            if (!hasBarracks) {
                tabs[TAB_BUILDING].hidden[3] = true;
            }
            // A sub-tab with an end of 0 or more is hidden when now is past the end or before the
            // start. Example: start 1000, end 2000, now 2500 hides it. These flags are only ever
            // set here, never cleared.
            long now = Util.now();
            if (endA0 >= 0 && (endA0 < now || now < startA0)) {
                tabs[TAB_INFO].hidden[3] = true;
            }
            if (endA1 >= 0 && (endA1 < now || now < startA1)) {
                tabs[TAB_INFO].hidden[4] = true;
            }
            if (endB0 >= 0 && (endB0 < now || now < startB0)) {
                tabs[TAB_GRID].hidden[0] = true;
            }
            if (endB1 >= 0 && (endB1 < now || now < startB1)) {
                tabs[TAB_GRID].hidden[1] = true;
            }
            if (endB2 >= 0 && (endB2 < now || now < startB2)) {
                tabs[TAB_GRID].hidden[2] = true;
            }
            if (endB3 >= 0 && (endB3 < now || now < startB3)) {
                tabs[TAB_GRID].hidden[3] = true;
            }
            if (endB4 >= 0 && (endB4 < now || now < startB4)) {
                tabs[TAB_GRID].hidden[4] = true;
            }
        } catch (Exception ex) {
        }
        // Recomputes the badges from whatever slots now hold, even after a failed read.
        refreshEnabledFlags();
    }

    /** Marks the tabs and sub-tabs that have something to claim. */
    public final void refreshEnabledFlags() {
        // A sub-tab is marked when any of its conditions has keepMode set, the same flag that
        // enables its claim button. The wheel sub-tab is marked when getLevel() > 0. A tab gets a
        // badge if any of its sub-tabs is marked.
        boolean anyMarked = false;
        for (int i = 0; i < slots.length; i++) {
            hasBadge[i] = false;
            for (int j = 0; j < slots[i].length; j++) {
                tabs[i].marked[j] = false;
                // The wheel sub-tab has no conditions, so only this check can mark it.
                if (i == TAB_BUILDING && j == 3 && getLevel() > 0) {
                    tabs[i].marked[j] = true;
                    hasBadge[i] = true;
                    anyMarked = true;
                }
                for (int k = 0; k < slots[i][j].length; k++) {
                    // One claimable condition is enough, so the scan stops at the first.
                    if (slots[i][j][k].keepMode) {
                        tabs[i].marked[j] = true;
                        hasBadge[i] = true;
                        anyMarked = true;
                        break;
                    }
                }
            }
        }
        // The overall result is written to the autoWalk field of the object that
        // GameScreen.clearDragWidget() returns.
        GameScreen.clearDragWidget().autoWalk = anyMarked;
    }

    /* ------------------------------------------------------------------ */
    /* Painting.                                                          */
    /* ------------------------------------------------------------------ */

    @Override
    public final void paint(Graphics p0) {
        // Draws the base screen and the strip, then the text of the visible tab and sub-tab, then
        // the grid and its cells. Text lines sit 12 pixels apart, counting up from height - 18.
        super.paint(p0);
        tabs[getSelectedIndex()].draw(p0, -11);
        tabs[getSelectedIndex()].placeAt(p0, x, y);
        switch (getSelectedIndex()) {
            case TAB_INFO:
                // content.size is the strip's sub-tab index here and in every other switch.
                switch (tabs[getSelectedIndex()].content.size) {
                    case 0:
                        // The remaining time is drawn only while positive.
                        if (spareTime > 0) {
                            TextStyle.drawText(TextStyle.style0, p0, Caption.remainingLabel
                                + Util.formatDuration(spareTime), tabs[getSelectedIndex()].width
                                + 10, height - 30, 0, -2560, 0);
                        }
                        // Integer division drops the seconds, so 119999 ms shows 1 minute.
                        TextStyle.drawText(TextStyle.style0, p0, Caption.onlineTimeLabel + durationMs
                            / 60000 + " " + Caption.minutesLabel,
                            tabs[getSelectedIndex()].width + 10, height
                                - 18, 0, -1, 0);
                    break;

                    case 1:
                        Game2.getInstance();
                        TextStyle.drawText(TextStyle.style0, p0, Caption.stageLabel + stage + " "
                            + Caption.countUnits[2], tabs[getSelectedIndex()].width
                                + 10, height - 26, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.stageHint, tabs[getSelectedIndex()].width
                                + 10, height - 16, 0, -1, 0);
                    break;

                    case 2:
                        TextStyle.drawText(TextStyle.style0, p0, Caption.playerLevelLabel + Player.getInstance().getLevel(),
                            tabs[getSelectedIndex()].width + 10, height
                                - 18, 0, -1, 0);
                    break;

                    case 3:
                        Game2.getInstance();
                        TextStyle.drawText(TextStyle.style0, p0, Caption.healthCostLabel + Util.formatNumber(healthCost)
                            + " " + Caption.currencyNames[0], tabs[getSelectedIndex()].width
                                + 10, height - 30, 0, -1, 0);
                        // A negative end shows only the cost line. Otherwise a past end draws the
                        // expired line in -65536, and a pending end draws the ends-at line in
                        // -2560.
                        if (endA0 >= 0) {
                            if (Util.now() > endA0) {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.expiredLabel,
                                    tabs[getSelectedIndex()].width + 10, height
                                        - 18, 0, -65536, 0);
                            } else {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.endsAtLabel
                                    + Util.formatDuration(endA0), tabs[getSelectedIndex()].width
                                        + 10, height - 18, 0, -2560, 0);
                            }
                        }
                    break;

                    case 4:
                        Game2.getInstance();
                        TextStyle.drawText(TextStyle.style0, p0, Caption.stoneCostLabel + Util.formatNumber(stoneCost)
                            + " " + Caption.currencyNames[0], tabs[getSelectedIndex()].width
                                + 10, height - 30, 0, -1, 0);
                        if (endA1 >= 0) {
                            if (Util.now() > endA1) {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.expiredLabel,
                                    tabs[getSelectedIndex()].width + 10, height
                                        - 18, 0, -65536, 0);
                            } else {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.endsAtLabel
                                    + Util.formatDuration(endA1), tabs[getSelectedIndex()].width
                                        + 10, height - 18, 0, -2560, 0);
                            }
                        }
                        break;
                }
            break;

            case TAB_GRID:
                switch (tabs[getSelectedIndex()].content.size) {
                    case 0:
                        TextStyle.drawText(TextStyle.style0, p0, Caption.woodCostLabel + Util.formatNumber(woodCost)
                            + " " + Caption.costUnit, tabs[getSelectedIndex()].width
                                + 10, height - 30, 0, -1, 0);
                        if (endB0 >= 0) {
                            if (Util.now() > endB0) {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.expiredLabel,
                                    tabs[getSelectedIndex()].width + 10, height
                                        - 18, 0, -65536, 0);
                            } else {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.endsAtLabel
                                    + Util.formatDuration(endB0), tabs[getSelectedIndex()].width
                                        + 10, height - 18, 0, -2560, 0);
                            }
                        }
                    break;

                    case 1:
                        Game2.getInstance();
                        TextStyle.drawText(TextStyle.style0, p0, Caption.ironCostLabel + Util.formatNumber(ironCost)
                            + " " + Caption.costUnit, tabs[getSelectedIndex()].width
                                + 10, height - 30, 0, -1, 0);
                        if (endB1 >= 0) {
                            if (Util.now() > endB1) {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.expiredLabel,
                                    tabs[getSelectedIndex()].width + 10, height
                                        - 18, 0, -65536, 0);
                            } else {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.endsAtLabel
                                    + Util.formatDuration(endB1), tabs[getSelectedIndex()].width
                                        + 10, height - 18, 0, -2560, 0);
                            }
                        }
                    break;

                    case 2:
                        // Unlike the other timed sub-tabs, a negative endB2 draws the expired
                        // line, and a past endB2 still draws the reward and the period.
                        if (endB2 >= 0) {
                            Game2.getInstance();
                            TextStyle.drawText(TextStyle.style0, p0,
                                Util.format(
                                    Caption.rewardTemplate,
                                    rewardAmount + ""),
                                tabs[getSelectedIndex()].width + 10, height
                                    - 30, 0, -1, 0);
                            TextStyle.drawText(TextStyle.style0, p0, Caption.periodLabel + ": "
                                + Util.formatClock(startB2) + " - " + Util.formatClock(endB2),
                                tabs[getSelectedIndex()].width + 10, height
                                    - 18, 0, -2560, 0);
                        } else {
                            TextStyle.drawText(TextStyle.style0, p0, Caption.expiredLabel,
                                tabs[getSelectedIndex()].width + 10, height
                                    - 18, 0, -65536, 0);
                        }
                        break;

                    case 3: {
                        // When an end exists, the period or expired line takes height - 18 and the
                        // three info lines move up 12. Example: lines at height - 54, - 42, - 30
                        // instead of height - 42, - 30, - 18.
                        int offset = 0;
                        if (endB3 >= 0) {
                            offset = 12;
                            if (Util.now() > endB3) {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.expiredLabel,
                                    tabs[getSelectedIndex()].width + 10, height
                                        - 18, 0, -65536, 0);
                            } else {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.periodLabel + ": "
                                    + Util.formatClock(startB3) + " - " + Util.formatClock(endB3),
                                    tabs[getSelectedIndex()].width + 10, height
                                        - 18, 0, -2560, 0);
                            }
                        }
                        TextStyle.drawText(TextStyle.style0, p0, Caption.eventAInfo,
                            tabs[getSelectedIndex()].width + 10, height
                                - 42 - offset, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.eventAHint,
                            tabs[getSelectedIndex()].width + 10, height
                                - 30 - offset, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.eventFooter,
                            tabs[getSelectedIndex()].width + 10, height
                                - 18 - offset, 0, -1, 0);
                        break;
                    }

                    case 4: {
                        int offset = 0;
                        if (endB4 >= 0) {
                            offset = 12;
                            if (Util.now() > endB4) {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.expiredLabel,
                                    tabs[getSelectedIndex()].width + 10, height
                                        - 18, 0, -65536, 0);
                            } else {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.periodLabel + ": "
                                    + Util.formatClock(startB4) + " - " + Util.formatClock(endB4),
                                    tabs[getSelectedIndex()].width + 10, height
                                        - 18, 0, -2560, 0);
                            }
                        }
                        TextStyle.drawText(TextStyle.style0, p0, Caption.eventBInfo,
                            tabs[getSelectedIndex()].width + 10, height
                                - 42 - offset, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.eventBHint,
                            tabs[getSelectedIndex()].width + 10, height
                                - 30 - offset, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.eventFooter,
                            tabs[getSelectedIndex()].width + 10, height
                                - 18 - offset, 0, -1, 0);
                        break;
                    }
                }
            break;

            case TAB_BUILDING:
                switch (tabs[getSelectedIndex()].content.size) {

                    case 0:
                        TextStyle.drawText(TextStyle.style0, p0, Caption.goldCostLabel + Util.formatNumber(goldCost)
                            + " " + Caption.costUnit, tabs[getSelectedIndex()].width
                                + 10, height - 18, 0, -1, 0);
                    break;

                    case 1:
                        // Help link with a 1-pixel underline as wide as the measured text.
                        // createHitAreas makes the strip-width + 7 to + 47 by height - 36 to - 25
                        // band tappable (kind 1204).
                        TextStyle.drawText(TextStyle.style0, p0, Caption.helpLink, tabs[getSelectedIndex()].width
                            + 10, height - 30, 0, -7812062, 0);
                        p0.setColor(-7812062);
                        p0.fillRect(tabs[getSelectedIndex()].width + 10, height - 26,
                            TextStyle.measureUnits(TextStyle.style0, Caption.helpLink), 1);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.wallLevelLabel + wallLevel,
                            tabs[getSelectedIndex()].width + 10, height - 18, 0, -1, 0);
                    break;

                    case 2:
                        TextStyle.drawText(TextStyle.style0, p0, Caption.foodCostLabel + Util.formatNumber(foodCost),
                            tabs[getSelectedIndex()].width + 10, height - 30, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.foodCostHint, tabs[getSelectedIndex()].width
                            + 10, height - 18, 0, -1, 0);
                    break;

                    case 3: {
                        Game2.getInstance();
                        // The wheel sprite is drawn rotated by the current angle.
                        p0.rotating = true;
                        // The wheel centre matches the spin button's centre set up in the
                        // constructor. The pointer icon is drawn 65 pixels higher and is not
                        // rotated.
                        IconPainter.drawIcon(p0, 710, angle,
                            tabs[getSelectedIndex()].width + (width - tabs[getSelectedIndex()].width) / 2,
                            tabs[getSelectedIndex()].y + (height - tabs[getSelectedIndex()].y) / 2 - 5, 3);
                        // Switched off again so the icons and text that follow are drawn
                        // unrotated.
                        p0.rotating = false;
                        IconPainter.drawIcon(p0, 708, 0,
                            tabs[getSelectedIndex()].width + (width - tabs[getSelectedIndex()].width) / 2,
                            tabs[getSelectedIndex()].y + (height - tabs[getSelectedIndex()].y) / 2 - 70, 3);
                        TextStyle.drawText(TextStyle.style0, p0,
                            Util.format(Caption.pointsTemplate, Util.formatNumber(xpPoints)),
                            tabs[getSelectedIndex()].width + 109, 41, 2, -16711681, 0);
                        // Same underlined help link, 24 pixels higher. Its tappable band (kind
                        // 1207) is height - 60 to - 49.
                        TextStyle.drawText(TextStyle.style0, p0, Caption.helpLink, tabs[getSelectedIndex()].width
                            + 10, height - 54, 0, -7812062, 0);
                        p0.setColor(-7812062);
                        p0.fillRect(tabs[getSelectedIndex()].width + 10, height - 50,
                            TextStyle.measureUnits(TextStyle.style0, Caption.helpLink), 1);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.spinCountLabel + getLevel(),
                            tabs[getSelectedIndex()].width + 10, height - 42, 0, -1, 0);
                        // Example: lastLevel 2 shows levelXp[3] = 880; lastLevel 5 or more shows
                        // the cap, 3280.
                        int nextLevel = lastLevel + 1;
                        if (nextLevel > 5) {
                            nextLevel = 5;
                        }
                        TextStyle.drawText(TextStyle.style0, p0, Caption.nextLevelPrefix + levelXp[nextLevel]
                            + Caption.nextLevelSuffix, tabs[getSelectedIndex()].width + 10, height - 30, 0, -1, 0);
                        if (rangeEnd >= Util.now()) {
                            TextStyle.drawText(TextStyle.style0, p0, Caption.periodLabel + ": "
                                + Util.formatClock(rangeBegin) + " - " + Util.formatClock(rangeEnd),
                                tabs[getSelectedIndex()].width + 10, height - 18, 0, -2560, 0);
                        } else {
                            TextStyle.drawText(TextStyle.style0, p0, Caption.expiredLabel,
                                tabs[getSelectedIndex()].width + 10, height - 18, 0, -65536, 0);
                        }
                        break;
                    }
                }
            break;

            case 3:
                switch (tabs[getSelectedIndex()].content.size) {
                    case 0:
                        Game2.getInstance();
                        TextStyle.drawText(TextStyle.style0, p0, Caption.firstOfferTitle, tabs[getSelectedIndex()].width
                            + 10, height - 30, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.offerNote, tabs[getSelectedIndex()].width
                            + 10, height - 18, 0, -1, 0);
                    break;

                    case 1:
                        Game2.getInstance();
                        TextStyle.drawText(TextStyle.style0, p0, Caption.repairOfferLine1, tabs[getSelectedIndex()].width
                            + 10, height - 30, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.offerNote, tabs[getSelectedIndex()].width
                            + 10, height - 18, 0, -1, 0);
                    break;

                    case 2:
                        // Expired only when a deadline exists and has passed. Otherwise the count
                        // is drawn, with either the end time or the no-deadline line.
                        if (trainEnd >= 0 && Util.now() > trainEnd) {
                            TextStyle.drawText(TextStyle.style0, p0, Caption.expiredLabel,
                                tabs[getSelectedIndex()].width + 10, height
                                    - 18, 0, -65536, 0);
                        } else {
                            Game2.getInstance();
                            TextStyle.drawText(TextStyle.style0, p0, Caption.trainCountLabel + trainCount,
                                tabs[getSelectedIndex()].width + 10, height
                                    - 30, 0, -1, 0);
                            if (trainEnd >= 0) {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.endsAtLabel
                                    + Util.formatDuration(trainEnd), tabs[getSelectedIndex()].width
                                        + 10, height - 18, 0, -2560, 0);
                            } else {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.noDeadlineLabel,
                                    tabs[getSelectedIndex()].width + 10, height
                                        - 18, 0, -1, 0);
                            }
                        }
                    break;
                }
            break;

            case 4:
                Game2.getInstance();
                Game2.getInstance();
                switch (tabs[getSelectedIndex()].content.size) {
                    case 0:
                        // Text lines stack 15 pixels apart, starting 25 below the strip's top.
                        TextStyle.drawText(TextStyle.style0, p0, Caption.buildOfferLine1, tabs[getSelectedIndex()].width
                            + 10, tabs[getSelectedIndex()].y
                                + 20 + 5, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.buildOfferLine2, tabs[getSelectedIndex()].width
                            + 10, tabs[getSelectedIndex()].y
                                + 20 + 5 + 15, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.buildOfferLine3, tabs[getSelectedIndex()].width
                            + 10, tabs[getSelectedIndex()].y
                                + 20 + 5 + 30, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.buildOfferLine4, tabs[getSelectedIndex()].width
                            + 10, tabs[getSelectedIndex()].y
                                + 20 + 5 + 45, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.buildOfferLine5, tabs[getSelectedIndex()].width
                            + 10, tabs[getSelectedIndex()].y
                                + 20 + 5 + 60, 0, -1, 0);
                        // Shows the end plus 86,399,000 ms, that is 23 h 59 min 59 s after
                        // buildEnd.
                        if (buildEnd >= 0) {
                            TextStyle.drawText(
                                TextStyle.style0, p0, Caption.buildOfferUntil
                                + Util.formatDuration(buildEnd + 86399000L),
                                tabs[getSelectedIndex()].width + 10,
                                tabs[getSelectedIndex()].y + 5 + 90, 0, -2560, 0);
                        }
                        break;
                    case 1:
                        TextStyle.drawText(TextStyle.style0, p0, Caption.repairOfferLine1, tabs[getSelectedIndex()].width
                            + 10, tabs[getSelectedIndex()].y
                                + 20 + 5, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.repairOfferLine2, tabs[getSelectedIndex()].width
                            + 10, tabs[getSelectedIndex()].y
                                + 20 + 5 + 15, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.repairOfferLine3, tabs[getSelectedIndex()].width
                            + 10, tabs[getSelectedIndex()].y
                                + 20 + 5 + 30, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.repairOfferLine4, tabs[getSelectedIndex()].width
                            + 10, tabs[getSelectedIndex()].y
                                + 20 + 5 + 45, 0, -1, 0);
                        TextStyle.drawText(TextStyle.style0, p0, Caption.repairOfferLine5, tabs[getSelectedIndex()].width
                            + 10, tabs[getSelectedIndex()].y
                                + 20 + 5 + 60, 0, -1, 0);
                        if (repairEnd >= 0) {
                            TextStyle.drawText(TextStyle.style0, p0, Caption.repairOfferActive,
                                tabs[getSelectedIndex()].width + 10,
                                tabs[getSelectedIndex()].y + 5 + 90, 0, -2560, 0);
                        }
                        break;
                    case 2:
                        if (troopEnd >= 0 && Util.now() > troopEnd) {
                            TextStyle.drawText(TextStyle.style0, p0, Caption.expiredLabel,
                                tabs[getSelectedIndex()].width + 10, height
                                    - 18, 0, -65536, 0);
                        } else {
                            TextStyle.drawText(TextStyle.style0, p0, Caption.troopCountLabel + troopCount,
                                tabs[getSelectedIndex()].width + 10, height
                                    - 30, 0, -1, 0);
                            if (troopEnd >= 0) {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.endsAtLabel
                                    + Util.formatDuration(troopEnd), tabs[getSelectedIndex()].width
                                        + 10, height - 18, 0, -2560, 0);
                            } else {
                                TextStyle.drawText(TextStyle.style0, p0, Caption.troopNoDeadlineLabel,
                                    tabs[getSelectedIndex()].width + 10, height
                                        - 18, 0, -1, 0);
                            }
                        }
                        break;
                }
    	        break;
        }
        // The grid and cells come after the tab text, so they are drawn over it.
        paintWith(p0, grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size]);
        paintSlots(p0);
        prepareGraphics(p0);
    }

    private void paintSlots(Graphics p0) {
        // Walks cells in the same row-by-row order as the constructor, so cursor indexes both
        // slots and buttons. cursor advances even for rows the grid reports hidden.
        cellX = 0;
        cellY = 0;
        int cursor = 0;
        for (int i = 0; i < grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].count; i++) {
            cellY = i * cellHeight;
            for (int j = 0; j < grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].rows; j++) {
                cellX = j * cellWidth;
                if (grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].isIndexVisible(i)) {
                    Condition condition = slots[getSelectedIndex()][tabs[getSelectedIndex()].content.size][cursor];
                    // The frame is 3 pixels smaller than the cell on each axis, leaving a gap
                    // between cells.
                    drawFrameDefault(p0, cellX, cellY, cellWidth - 3, cellHeight
                        - 3, -22, 55, 56);
                    TextStyle.drawText(TextStyle.style5, p0, condition.title, cellX + cellWidth / 2,
                        cellY + 9, 2, -1, -10275328);
                    // The item sits at +9, +16 in the cell, the same spot createHitAreas covers
                    // with its kind-3000 tooltip area. It is highlighted when it is the cell whose
                    // tooltip is open.
                    drawItemSlotNoBorder(p0, cellX + 9, cellY + 16,
                        condition.requirement, selectedSlot == cursor);
                    // Saves the translation so the button can be painted at its own origin, then
                    // restores it.
                    int offsetX = p0.translateX;
                    int offsetY = p0.translateY;
                    placeAt(p0, offsetX + buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size][cursor].x,
                        offsetY + buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size][cursor].y);
                    // Re-applied on every paint, so the claim state follows the latest keepMode.
                    buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size][cursor]
                        .setDisabled(!condition.keepMode);
                    buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size][cursor].paint(p0);
                    placeAt(p0, offsetX, offsetY);
                }
                cursor++;

                if (cursor >= buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size].length) {
                    break;
                }
            }

            if (cursor >= buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size].length) {
                break;
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /* SelectableListScreen overrides.                                    */
    /* ------------------------------------------------------------------ */

    @Override
    public final void setSelectedIndex(int p0) {
        // Each tab has its own strip, so switching tabs reselects that strip's remembered sub-tab.
        super.setSelectedIndex(p0);
        tabs[getSelectedIndex()].select(tabs[getSelectedIndex()].content.size);
    }

    @Override
    public final void startThreads() {
        // Updates only the visible sub-tab's strip, grid, buttons and touch areas. A button is
        // disabled whenever its touch area reports a hitIndex other than -1.
        tabs[getSelectedIndex()].startThreads();
        grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].startThreads();
        for (int i = 0; i < buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size].length; i++) {
            buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].startThreads();
            overlays[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].startThreads();
            if (overlays[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].hitIndex != -1) {
                buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i]
                    .disabled = true;
            } else {
                buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i]
                    .disabled = false;
            }
        }

        // Once an offer is running, its buy button shows the active label and stays disabled.
        // Nothing here switches it back.
        if (buildEnd >= 0) {
            speedupButtons[0].label = Caption.activeButtonLabel;
            speedupButtons[0].setDisabled(true);
            speedupButtons[0].variant = 9;
        }
        if (repairEnd >= 0) {
            speedupButtons[1].label = Caption.activeButtonLabel;
            speedupButtons[1].setDisabled(true);
            speedupButtons[1].variant = 9;
        }
        if (repairingA) {
            repairButtons[0].label = Caption.activeButtonLabel;
            repairButtons[0].setDisabled(true);
            repairButtons[0].variant = 9;
        }
        if (repairingB) {
            repairButtons[1].label = Caption.activeButtonLabel;
            repairButtons[1].setDisabled(true);
            repairButtons[1].variant = 9;
        }

        // One wheel step per call.
        if (spinning) {
            tickCount++;
            // Wraps to 0 rather than subtracting 360: 350 + 40 = 390 becomes 0, not 30.
            angle += spinSpeed;
            if (angle >= 360) {
                angle = 0;
            }

            // Slow down every fifth tick once the target sector is known.
            if (tickCount % 5 == 0 && activeRange >= 0) {
                // For example, 45 drops to 40, 35 and so on every fifth tick until it would go
                // below 5. From then on it stays at 5, and the stop test runs on every fifth tick.
                spinSpeed -= 5;
                if (spinSpeed < 5) {
                    spinSpeed = 5;
                    Cell range = angleRanges[activeRange];
                    // Stops when the angle minus rangeStart reaches the sector's row field and the
                    // angle does not exceed its col field. Otherwise the wheel keeps turning at
                    // speed 5.
                    if (angle - rangeStart >= range.row && angle <= range.col) {
                        spinning = false;
                        if (pendingReward > 0) {
                            String message = Caption.wonLabel + " " + Util.formatNumber(pendingReward) + " "
                                + Caption.currencyNames[1];
                            Game2 instance = Game2.getInstance();
                            instance.host.showMessage(message, -2560);
                            // Cleared so the reward is announced only once.
                            pendingReward = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored; this screen reacts to input only through handleHit.
     */
    @Override
    public final void postEventFrom(int p0, Object p1, Widget p2) {
    }

    @Override
    public final Vector createHitAreas() {
        // Starts from the base areas and adds one claim area and one tooltip area for each cell
        // whose button lies fully inside the grid viewport. Then it adds the help links, the strip
        // selection and the whole grid.
        Vector v = super.createHitAreas();
        for (int i = 0; i < slots[getSelectedIndex()][tabs[getSelectedIndex()].content.size].length; i++) {
            int cellLeft = grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].x + buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].x;
            // Subtracting the grid's pos scrolls the cell. Example: grid y 70, row-1 button y 124,
            // pos 76 gives 70 + 124 - 76 = 118.
            int cellTop = grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].y + buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].y
                - grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].pos;
            // Both the top-left and bottom-right corners must be inside, so a button that is
            // partly scrolled out cannot be tapped.
            if (Util.isInside(grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].x, grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].y,
                grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].x + grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].width,
                grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].y + grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].height, cellLeft,
                cellTop)
                && Util.isInside(grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].x, grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].y,
                    grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].x
                        + grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].width,
                    grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].y
                        + grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].height,
                    cellLeft + buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].width, cellTop
                        + buttons[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].height)) {
                // Moves the touch area onto the button's on-screen position (narrowed to short)
                // before it becomes a hit area.
                overlays[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].x = (short) cellLeft;
                overlays[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].y = (short) cellTop;
                v.addElement(new MapObject(2000, overlays[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].x,
                    overlays[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].y,
                    overlays[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].x
                        + overlays[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].width,
                    overlays[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].y
                        + overlays[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i].height,
                    overlays[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i], this,
                    slots[getSelectedIndex()][tabs[getSelectedIndex()].content.size][i]));
                // A 28 by 28 area 32 above and 3 right of the button. With the button at 6, 48 in
                // the cell, that is 9, 16, exactly where the item is drawn.
                v.addElement(new MapObject(3000, cellLeft + 3, cellTop - 32, cellLeft + 3
                    + 28, cellTop - 32 + 28,
                    grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size], this, Integer
                        .valueOf(i)));
            }
        }
        // Help-link area, present only on tab 2, sub-tab 1.
        if (getSelectedIndex() == 2 && tabs[getSelectedIndex()].content.size == 1) {
            v.addElement(new MapObject(1204,
                tabs[getSelectedIndex()].width + 7,
                height - 36,
                tabs[getSelectedIndex()].width + 47,
                height - 25, null, this));
        }

        // Wheel help area, present only on the wheel sub-tab.
        if (getSelectedIndex() == 2 && tabs[getSelectedIndex()].content.size == 3) {
            Game2.getInstance();
            v.addElement(new MapObject(
                1207,
                tabs[getSelectedIndex()].width + 7, height - 60,
                tabs[getSelectedIndex()].width + 47, height
                    - 49, null, this));
        }
        v.addElement(tabs[getSelectedIndex()].getSelected());
        // Kind 1002 covers the whole grid with the grid as anchor; handleHit has no case for it.
        v.addElement(new MapObject(
            1002, grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].x,
            grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].y,
            grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].x
                + grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].width,
            grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].y
                + grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size].height,
            grids[getSelectedIndex()][tabs[getSelectedIndex()].content.size], this));
        return v;
    }

    /**
     * Ignored, as with postEventFrom.
     */
    @Override
    public final void postEvent(int p0, Object p1) {
    }

    /* ------------------------------------------------------------------ */
    /* Hit dispatching.                                                    */
    /* ------------------------------------------------------------------ */

    @Override
    public final void handleHit(MapObject hit, int x, int y) {
        // No input at all, not even close, is handled while the wheel turns.
        if (spinning) {
            return;
        }
        super.handleHit(hit, x, y);
        Packet packet = null;
        // Any hit closes the tooltip highlight; case 3000 sets it again.
        selectedSlot = -1;
        switch (hit.kind) {
            case 1001:
                // A pressed strip entry switches sub-tab and ends handling.
                if (hit.anchor.pressedIndex >= 0) {
                    tabs[getSelectedIndex()].select(hit.anchor.pressedIndex);
                    return;
                }
                break;
            case 1200:
                try {
                    // Each buy button sends its own code with no payload. Any failure to build or
                    // queue the packet is dropped silently.
                    packet = Packet.ofCodeMinus123((byte) -66);
                    packet.enqueue();
                } catch (Exception ex) {
                }
                break;
            case 1201:
                try {
                    packet = Packet.ofCodeMinus123((byte) -65);
                    packet.enqueue();
                } catch (Exception ex) {
                }
                break;
            case 1202:
                try {
                    packet = Packet.ofCodeMinus123((byte) -63);
                    packet.enqueue();
                } catch (Exception ex) {
                }
                break;
            case 1203:
                try {
                    packet = Packet.ofCodeMinus123((byte) -62);
                    packet.enqueue();
                } catch (Exception ex) {
                }
                break;
            case 1204:
                // Opens the help text near the link, as the focus widget.
                focusWidget = addTextBox(Caption.helpText, this,
                    tabs[getSelectedIndex()].width + 45, height - 124, 200);
                return;
            case 1205:
                try {
                    // Refreshes the snapshot so the next-level line reflects the latest
                    // buildLevel.
                    lastLevel = buildLevel;
                    if (spinning) {
                        break;
                    }
                    // Animates only when an unused level exists, but the spin packet is sent
                    // either way.
                    if (getLevel() > 0) {
                        spinning = true;
                        angle = 0;
                        spinSpeed = Util.randomRange(35, 50);
                        rangeStart = Util.randomRange(5, 50);
                        activeRange = -1;
                    }
                    packet = Packet.ofCodeMinus123((byte) -60);
                    packet.enqueue();
                } catch (Exception ex) {
                }
                break;
            case 1206:
                goBack();
                return;
            case 1207:
                focusWidget = addTextBox(Caption.wheelHelpText, this,
                    tabs[getSelectedIndex()].width + 45, height - 160, 220);
                break;
            case 2000:
                Condition condition = (Condition) hit.payload;

                try {
                    // Cells that cannot be claimed send nothing. Otherwise the condition's questId
                    // is sent.
                    if (!condition.keepMode) {
                        break;
                    }
                    packet = Packet.ofCodeMinus123((byte) -70);
                    packet.writeShort(condition.questId);
                    packet.enqueue();
                } catch (Exception ex) {
                }
                break;
            case 3000:
                // Records the tapped cell so paintSlots highlights it, and opens the item icon at
                // the touch point.
                selectedSlot = ((Integer) hit.payload).intValue();
                focusWidget = addItemIcon(
                    this, x, y, 28,
                    slots[getSelectedIndex()][tabs[getSelectedIndex()].content.size][selectedSlot].requirement);
                return;
            default:
                break;
        }
    }

    /** Number of wheel levels reached by the points but not yet used. */
    private int getLevel() {
        // Finds the highest threshold the points reach and subtracts the used levels. Example: 900
        // points reach index 3 (880), and buildLevel 1 gives 2. The result is negative when
        // buildLevel exceeds the reached level, so callers test > 0.
        for (int i = levelXp.length - 1; i >= 0; i--) {
            if (xpPoints >= levelXp[i]) {
                return i - buildLevel;
            }
        }
        // Reached only when xpPoints is negative, since levelXp[0] is 0.
        return 0;
    }
}
