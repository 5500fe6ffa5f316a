/*
 * Two-tab board screen. Tab 0 draws a ring of 22 cells around a 7 by 6 grid, with a cursor that
 * races round and slows onto a target cell, plus bet choices, play buttons and a result readout.
 * Tab 1 shows an exchange list with level and cost text. startRound arms a spin, and each
 * startThreads call advances it one tick or, when idle, syncs the result fields and button states
 * from GameScreen.current().settings. paint reads the same fields to draw the cursor, trail and
 * result, while handleHit turns clicks into Packets or cell tooltips.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

// RingBoardScreen: a cursor runs around a ring of cells and slows down until it stops on the target cell
public final class RingBoardScreen extends ItemGridMenu {

	//~ Instance fields ------------------------------------------------------------------------------------------------
	private int columnCount = 7;
private int rowCount = 6;
private int cellSize = 32;
/**
 * Speed level of the spin. A step happens once tickCounter exceeds it, so level n moves the cursor
 * every n+1 calls of startThreads, and 7 is the final crawl.
 */
private int level6 = 0;
/**
 * Counts down from 4 by one per step and holds at 0. paint adds one, two, then three trail cells
 * once it falls below 3, below 2 and to 0.
 */
private int movesLeft = 4;
/**
 * Index into cells of the cell under the cursor, wrapping from 21 back to 0.
 */
private int cursor = 2;
/**
 * Ring path in grid coordinates, clockwise from the top-left corner: 7 cells across the top, 5
 * down the right side, 6 along the bottom from right to left and 4 up the left side, 22 in all.
 * cellIcons must keep the same length and order.
 */
private Point[] cells = {new Point(this, 0, 0), new Point(this, 1, 0), new Point(this, 2, 0), new Point(this, 3, 0),
        new Point(this, 4, 0), new Point(this, 5, 0), new Point(this, 6, 0),
        new Point(this, 6, 1), new Point(this, 6, 2), new Point(this, 6, 3), new Point(this, 6, 4),
        new Point(this, 6, 5), new Point(this, 5, 5), new Point(this, 4, 5), new Point(this, 3, 5),
        new Point(this, 2, 5), new Point(this, 1, 5), new Point(this, 0, 5),
        new Point(this, 0, 4), new Point(this, 0, 3), new Point(this, 0, 2), new Point(this, 0, 1)
    };
/**
 * Icon id for each ring cell, indexed like cells. It is used both for the cell face and for the
 * click tooltip.
 */
private int[] cellIcons = {295, 294, 292, 220, 296,
        292, 291, 289, 298, 295,
        293, 289, 300, 298, 220,
        290, 298, 297, 295,
        292, 289, 299
    };
/**
 * Pixel offset of grid cell (0,0). Cell (x,y) starts at originX + x*cellSize, so cell (6,5) starts
 * at 6 + 192 = 198.
 */
private int originX;
private int originY;

// ~ Other fields ---------------------------------------
private int tickCounter = 0;
/**
 * Steps taken at the current speed level, compared in startThreads against that level's threshold.
 */
private int stepCount = 0;
/**
 * Cell index where the spin must stop. Only values 0 to 21 can ever equal cursor and end a spin.
 */
private int targetCursor = 10;
/**
 * True from startRound until the cursor halts on targetCursor. While it is true, handleHit ignores
 * clicks and startThreads runs its spin branch.
 */
private boolean spinning = false;
/**
 * Set when the cursor has stopped on its target, or when the screen opens with a known level, so
 * paint keeps marking that cell.
 */
private boolean reached;
/**
 * Set once level6 passes 5. From then on, the next arrival at targetCursor ends the spin.
 */
private boolean finished;
public RadioButton[] choiceButtons = new RadioButton[3];
private Button statusLabel;
private Button smallPlayButton;
private Button largePlayButton;
public SelectionGroup selection;
/**
 * Result row and kind, copied from settings.state and settings.option. -1 means no result, and -2
 * means a shown result was cleared, which paint renders as ringNoResult.
 */
public int resultType = -1;
public int resultIndex = -1;
/**
 * Idle calls since the spin ended. Results are copied from settings only after three of them, and
 * every spinning tick resets it to 0.
 */
public int spinCount;
/**
 * Ring cell clicked for a tooltip, or -1 for none; paint highlights that cell's slot.
 */
public int selectedCell;
/** Bet choices the current combo level opens (set each frame from GameScreen.getComboLevel()). */
private boolean[] unlocked = new boolean[3];
/**
 * Exchange-tab list. Its model size is what buildGrids sends, and it selects the cost line and
 * description drawn on tab 1.
 */
private ItemList pickList;
public Player playerData;
/**
 * Item with id -1, passed as the slot item for every ring cell in paint.
 */
private Item highlight;

	//~ Constructors ---------------------------------------------------------------------------------------------------

public RingBoardScreen(GameContext context) {
        // Builds the widgets for both tabs. It starts with the choices and status enabled and both
        // play buttons disabled, until startThreads applies the settings state.
        super(context, Caption.ringBoardTitle);
        setSize(350, 230);
        hasFooter = false;
        RingBoardScreen board = this;
        board.originX = 6;
        board.originY = getHeaderHeight() + 2;
        board.highlight = new Item(-1);

        // Right-bottom section buttons
        board.smallPlayButton = board.addButton(4 + (board.width - 8) - 110, board.getHeaderHeight() + board.getViewHeight() - 28, Caption.ringBoardLabels[4], board, 1002, 15);
        // The two play buttons sit side by side, 55 px apart, 28 px above the view bottom. Their
        // ids 1002 and 1003 route clicks in handleHit.
        board.smallPlayButton.setSize(50, 20);
        board.addToSection(board.smallPlayButton, 0);

        board.selectedCell = -1;
board.largePlayButton = board.addButton(4 + (board.width - 8) - 55, board.getHeaderHeight() + board.getViewHeight() - 28, Caption.ringBoardLabels[5], board, 1003, 15);
board.largePlayButton.setSize(50, 20);
board.addToSection(board.largePlayButton, 0);

// The status button sits above the play buttons and starts or ends rounds through id 1001 in
// handleHit.
board.statusLabel = board.addButton(4 + (board.width - 8) - 85, board.getHeaderHeight() + board.getViewHeight() - 60, Caption.ringBoardLabels[2], board, 1001, -8);
board.addToSection(board.statusLabel, 0);

// Three bet radio buttons share one SelectionGroup and sit right of the 7-cell-wide grid, 20 px
// apart.
board.selection = new SelectionGroup(0);
board.choiceButtons[0] = board.addMenuItem(board.originX + 7 * board.cellSize + 16, board.getHeaderHeight() + 70, "2 " + Caption.ringBoardLabels[3], board, board.selection);
board.choiceButtons[1] = board.addMenuItem(board.originX + 7 * board.cellSize + 16, board.getHeaderHeight() + 90, "10 " + Caption.ringBoardLabels[3], board, board.selection);
board.choiceButtons[2] = board.addMenuItem(board.originX + 7 * board.cellSize + 16, board.getHeaderHeight() + 110, "50 " + Caption.ringBoardLabels[3], board, board.selection);

board.addToSection(board.choiceButtons[0], 0);
board.addToSection(board.choiceButtons[1], 0);
board.addToSection(board.choiceButtons[2], 0);

board.choiceButtons[0].setDisabled(false);
board.choiceButtons[1].setDisabled(false);
board.choiceButtons[2].setDisabled(false);
board.statusLabel.setDisabled(false);
board.smallPlayButton.setDisabled(true);
board.largePlayButton.setDisabled(true);

// If settings already hold a round result or the board is closed, the screen reopens with the
// cursor parked on settings.level and marked as reached.
if (GameScreen.current().settings.state >= 0 || GameScreen.current().settings.closed) {
    board.reached = true;
    board.cursor = GameScreen.current().settings.level;
}

String[] emptyArr = new String[0];

// The exchange list and its button (id 200) are registered in section 1, the second tab.
board.pickList = board.addListBox(width / 2 - 60, 90, 120, 0, new StringTable(100000, emptyArr), board, 0);
board.pickList.selectedIndex = -7;
board.addToSection(board.pickList, 1);

board.addToSection(board.addButton(139, height - 41, Caption.exchangeButtonText, board, 200, -8), 1);

board.playerData = Player.getInstance();

// Starts on the board tab; the override also clears any tooltip cell.
board.setSelectedIndex(0);
board.refreshPickList();
}

//~ Methods --------------------------------------------------------------------------------------------------------

@Override
public final void setSelectedIndex(int value) {
// Clearing selectedCell on every tab switch keeps the ring highlight from carrying over.
super.setSelectedIndex(value);
this.selectedCell = -1;
}

public final void refreshPickList() {
// Replaces the list model with ringBoardOptions; buildGrids and the tab 1 paint then read its
// size.
this.pickList.setModel(new StringTable(100000, Caption.ringBoardOptions), 6);
}

@Override
public final void startThreads() {
// Acts as a per-tick update. It refreshes unlocked from the combo level (1 opens the first choice,
// 2 the second, 3 both) and forces the radio buttons to mirror selection.count. It then either
// advances the spin or, when idle, updates the result and button states from settings.
super.startThreads();
RingBoardScreen board = this;
GameScreen.current();
int comboLevel = GameScreen.getComboLevel();
for (int i = 0; i < board.unlocked.length - 1; i++) {
    board.unlocked[i] = false;
}
if (comboLevel == 1 || comboLevel == 3) {
    board.unlocked[0] = true;
}
if (comboLevel == 2 || comboLevel == 3) {
    board.unlocked[1] = true;
}
for (int i = 0; i < board.choiceButtons.length; i++) {
    board.choiceButtons[i].selected = false;
}
// selection.count is used as the chosen bet index, so it has to stay within 0 to 2.
board.choiceButtons[board.selection.count].selected = true;

if (board.spinning) {
    board.spinCount = 0;
    // A result cleared in the previous round goes back to none once a new spin runs.
    if (board.resultIndex == -2) {
        board.resultIndex = -1;
        board.resultType = -1;
    }
    // This check runs before the move, so the cursor halts on the target only after finished is
    // set. Passing the target earlier in the spin does not stop it.
    if (board.finished && board.cursor == board.targetCursor) {
        board.reached = true;
        board.spinning = false;
    }
    // Trace from level6 = 0: every call steps. At levels 0 and 1 the threshold is redrawn from
    // Util.randomRange(30, 45) on each step, and the level ends when stepCount meets it. Levels 2
    // and 3 take 5 steps, level 4 takes 3 and level 5 takes 2. After that, level 7 steps every 8
    // calls until the target is reached.
    board.tickCounter++;
    if (board.tickCounter > board.level6) {
        board.tickCounter = 0;
        board.stepCount++;
        int threshold = board.level6 < 2 ? Util.randomRange(30, 45) : (board.level6 < 4 ? 5 : (board.level6 < 5 ? 3 : 2));
        if (board.stepCount >= threshold) {
            board.stepCount = 0;
            board.level6++;
            if (board.level6 >= 6) {
                board.level6 = 7;
                board.finished = true;
            }
        }
        board.cursor++;
        if (board.cursor >= board.cells.length) {
            board.cursor = 0;
        }
        // Clamping at 0 caps the trail at three cells.
        board.movesLeft--;
        if (board.movesLeft < 0) {
            board.movesLeft = 0;
        }
    }
} else {
    // Idle branch. Results appear only on the fourth idle call after a spin; while settings.state
    // is negative, a result already on screen is replaced by the -2 marker.
    if (board.spinCount < 3) {
        board.spinCount++;
    } else if (GameScreen.current().settings != null && GameScreen.current().settings.state >= 0) {
        board.resultType = GameScreen.current().settings.state;
        board.resultIndex = GameScreen.current().settings.option;
    } else if (board.resultType >= 0) {
        board.resultIndex = -2;
        board.resultType = -2;
    }
    // Button states follow settings and the first match wins. When closed, only the status button
    // is enabled. State 6 or more enables both play buttons and disables status. A negative state
    // enables status and the bet choices. States 0 to 5 enable status and play but lock the bets.
    if (GameScreen.current().settings.closed) {
        board.statusLabel.caption = Caption.ringStatusClosed;
        board.statusLabel.setDisabled(false);
        board.smallPlayButton.setDisabled(true);
        board.largePlayButton.setDisabled(true);
        board.choiceButtons[0].setDisabled(true);
        board.choiceButtons[1].setDisabled(true);
        board.choiceButtons[2].setDisabled(true);
        return;
    }
    if (GameScreen.current().settings.state >= 6) {
        board.statusLabel.caption = Caption.ringStatusReady;
        board.statusLabel.setDisabled(true);
        board.smallPlayButton.setDisabled(false);
        board.largePlayButton.setDisabled(false);
        board.choiceButtons[0].setDisabled(true);
        board.choiceButtons[1].setDisabled(true);
        board.choiceButtons[2].setDisabled(true);
        return;
    }
    if (GameScreen.current().settings.state < 0) {
        board.statusLabel.caption = Caption.ringStatusIdle;
        board.statusLabel.setDisabled(false);
        board.smallPlayButton.setDisabled(true);
        board.largePlayButton.setDisabled(true);
        board.choiceButtons[0].setDisabled(false);
        board.choiceButtons[1].setDisabled(false);
        board.choiceButtons[2].setDisabled(false);
        return;
    }
    board.statusLabel.caption = Caption.ringStatusWaiting;
    board.statusLabel.setDisabled(false);
    board.smallPlayButton.setDisabled(false);
    board.largePlayButton.setDisabled(false);
    board.choiceButtons[0].setDisabled(true);
    board.choiceButtons[1].setDisabled(true);
    board.choiceButtons[2].setDisabled(true);
}
}

@Override
public final void postEvent(int id, Object data) {
}

/**
 * Disables the status, play and bet buttons for the length of a spin; startRound calls it.
 */
private void disableAllButtons(boolean disabled) {
this.statusLabel.setDisabled(true);
this.smallPlayButton.setDisabled(true);
this.largePlayButton.setDisabled(true);
this.choiceButtons[0].setDisabled(true);
this.choiceButtons[1].setDisabled(true);
this.choiceButtons[2].setDisabled(true);
}

@Override
public final void postEventFrom(int id, Object data, Widget source) {
}

public final void startRound(int targetCursor) {
// Arms a spin toward targetCursor and resets speed, counters and trail. The cursor restarts at
// cell 2 only when settings.state is -1; otherwise it runs on from where it stopped. The buttons
// stay disabled until the idle branch of startThreads restores them.
if (GameScreen.current().settings.state == -1) {
    this.cursor = 2;
}
this.spinning = true;
this.finished = false;
this.reached = false;
this.targetCursor = targetCursor;
this.tickCounter = 0;
this.stepCount = 0;
this.level6 = 0;
this.movesLeft = 4;
this.disableAllButtons(true);
}

@Override
public final Vector createHitAreas() {
// On the board tab, each ring cell adds a cellSize square with kind 3000 + index. For example,
// cell 7 at grid (6,1) gets kind 3007, spanning x 198..230 and y originY+32..originY+64.
Vector hitAreas = super.createHitAreas();
if (getSelectedIndex() == 0) {
    for (int i = 0; i < cells.length; i++) {
        Point cell = cells[i];
        hitAreas.add(new MapObject(3000 + i, originX + cell.x * cellSize, originY + cell.y * cellSize, originX + cell.x * cellSize + cellSize, originY + cell.y * cellSize + cellSize, null, this));
    }
}
return hitAreas;
}

@Override
public final void handleHit(MapObject hit, int x, int y) {
// All clicks are dropped while the cursor is spinning.
if (spinning) {
    return;
}
super.handleHit(hit, x, y);
// Cell hits open an IconTooltip anchored 27 px into the cell; all other hits go to the per-tab
// button switch.
if (getSelectedIndex() == 0 && hit.kind >= 3000 && hit.kind < 4000) {
    selectedCell = hit.kind - 3000;
    int tipX = cells[selectedCell].x * cellSize + 27;
    int tipY = cells[selectedCell].y * cellSize + 27;
    int iconId = cellIcons[selectedCell];
    WidgetContainer self = this;
    IconTooltip tooltip = new IconTooltip(tipX, tipY, 180, self, iconId);

    // Clamp to screen bounds
    if (tooltip.x > Game2.getInstance().screenWidth - tooltip.width - self.x) {
        tooltip.x = (short) (Game2.getInstance().screenWidth - tooltip.width - self.x);
    }
    // If clamping pushed the tooltip left of its anchor, it flips to the anchor's left side with a
    // 3 px gap, then is kept inside the left and bottom edges. The - self.x and - self.y terms
    // turn screen bounds into this screen's coordinates.
    if (tooltip.x < tipX) {
        tooltip.x = (short) (tipX - (tooltip.width + 3));
    }
    if (tooltip.x < -self.x) {
        tooltip.x = (short) (-self.x);
    }
    if (tooltip.y > Game2.getInstance().screenHeight - tooltip.height - self.y) {
        tooltip.y = (short) (Game2.getInstance().screenHeight - tooltip.height - self.y);
    }
    self.addChild(tooltip);
    focusWidget = tooltip;
} else {
    switch (getSelectedIndex()) {
        case 1:
            switch (hit.kind) {
                case 200:
                    buildGrids();
                    break;
            }
            break;
        case 0:
            switch (hit.kind) {
                case 200:
                    buildGrids();
                    break;
                // When closed, the status button enqueues packet 74 with no payload; otherwise it
                // enqueues packet 72 carrying selection.count.
                case 1001:
                    try {
                        if (GameScreen.current().settings.closed) {
                            Packet closedPacket = new Packet((byte) 74);
                            closedPacket.enqueue();
                            // This break leaves the switch, so the 72 packet is skipped.
                            break;
                        }
                        Packet packet = new Packet((byte) 72);
                        packet.writeByte(selection.count);
                        packet.enqueue();
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
                // The small and large play buttons send the same packet, with 0 or 1 as its single
                // byte.
                case 1002:
                    try {
                        Packet packet = new Packet((byte) 74);
                        packet.writeByte(0);
                        packet.enqueue();
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
                case 1003:
                    try {
                        Packet packet = new Packet((byte) 74);
                        packet.writeByte(1);
                        packet.enqueue();
                    } catch (Exception e) {
                        Util.logError(e);
                    }
                    break;
            }
            break;
    }
}
}

private void buildGrids() {
// Sends the exchange request with the list model's size as its single byte; failures are only
// logged.
try {
Packet packet = new Packet((byte) -24);
packet.writeByte(pickList.model.size);
packet.enqueue();
} catch (Exception e) {
Util.logError(e);
}
}

@Override
public final void paint(Graphics g) {
// Draws the shared base first, then the active tab's content.
super.paint(g);
switch (getSelectedIndex()) {
    case 1:
        try {
            // Tab 1 draws a 220 px frame centred horizontally. Any exception here, such as an
            // out-of-range itemDefs or description index, sends the screen back via goBack().
            int x = width / 2 - 110;
            int y = getHeaderHeight() + 3;
            int w = 220;
            int h = getViewHeight() - 6;
            drawFrameDefault(g, x, y, w, h, 61, 55, 56);

            // The level shows as hundreds plus one and progress as the remainder, so level 250
            // gives 3 and 50/100.
            TextStyle.drawText(TextStyle.style0, g, Caption.ringLevelLabel + (playerData.level / 100 + 1), 100, 55, 0, -6488, 0);
            TextStyle.drawText(TextStyle.style0, g, Caption.ringProgressLabel + playerData.level % 100 + "/100", 100, 70, 0, -6488, 0);
            TextStyle.drawText(TextStyle.style0, g, Caption.ringCostLabel, 100, height - 74, 0, -6488, 0);
            TextStyle.drawText(TextStyle.style0, g, "- " + Util.formatNumber(playerData.coins) + Caption.ringCoinCostSuffix, 100, height - 62, 0, -6488, 0);

            // Model sizes 5 to 8 show the player's count of a fixed item with its name; any other
            // size shows countAttr160(160, false).
            if (pickList.model.size < 5 || pickList.model.size > 8) {
                int attr = playerData.countAttr160(160, false);
                TextStyle.drawText(TextStyle.style0, g, "- " + Util.formatNumber(attr) + Caption.ringAttrCostSuffix, 100, height - 50, 0, -6488, 0);
            } else {
                int statId = 0;
                switch (pickList.model.size) {
                    case 5:
                        statId = 562;
                        break;
                    case 6:
                        statId = 564;
                        break;
                    case 7:
                        statId = 566;
                        break;
                    case 8:
                        statId = 354;
                        break;
                }
                int stat = playerData.getItemCount(statId);
                String name = Game2.getInstance().itemDefs[statId].name;
                TextStyle.drawText(TextStyle.style0, g, "- " + Util.formatNumber(stat) + " " + name, 100, height - 50, 0, -6488, 0);
            }

            // ringOptionDescriptions is indexed by model size, so it needs an entry for every size
            // the list can have.
            String rank = Caption.ringOptionDescriptions[pickList.model.size];
            TextStyle.drawText(TextStyle.style0, g, rank, 100, 125, 0, -6488, 0);
        } catch (Exception e) {
            goBack();
        }
        break;
    case 0:
        RingBoardScreen self = this;
        // Util.now() drives the spinning-cursor blink, switching between two icons on its value
        // mod 5.
        long frameTicks = Util.now();
        for (int i = 0; i < self.cells.length; i++) {
            Point cell = self.cells[i];
            // The slot of the tooltip cell is drawn highlighted.
            drawItemSlotNoBorder(g, self.originX + cell.x * self.cellSize, self.originY + cell.y * self.cellSize, self.highlight, self.selectedCell == i);

            int iconId = self.cellIcons[i];
            int cx = cell.x * self.cellSize + self.cellSize / 2 + 5;
            int cy = self.originY + cell.y * self.cellSize + 15;
            IconPainter.drawIcon(g, iconId, 0, cx, cy, 3);

            if (self.cursor == i) {
                if (self.spinning) {
                    if (frameTicks % 5L > 2L) {
                        IconPainter.drawIcon(g, 891, 0, self.originX + cell.x * self.cellSize, self.originY + cell.y * self.cellSize, 20);
                    } else {
                        IconPainter.drawIcon(g, 893, 0, self.originX + cell.x * self.cellSize, self.originY + cell.y * self.cellSize, 20);
                    }
                    // Trail behind the cursor while it is still fast
                    if (self.level6 < 2) {
                        // Trail cells are the one to three cells behind the cursor, wrapping round
                        // the ring. For example, cursor 1 gives trail cells 0, 21 and 20.
                        int prev = i - 1;
                        if (prev < 0) {
                            prev = self.cells.length - 1;
                        }
                        if (self.movesLeft < 3) {
                            Point cell2 = self.cells[prev];
                            IconPainter.drawIcon(g, 893, 0, self.originX + cell2.x * self.cellSize, self.originY + cell2.y * self.cellSize, 20);
                        }
                        if (self.movesLeft < 2) {
                            Point cell3 = self.cells[i - 2 < 0 ? i - 2 + self.cells.length : i - 2];
                            IconPainter.drawIcon(g, 892, 0, self.originX + cell3.x * self.cellSize, self.originY + cell3.y * self.cellSize, 20);
                        }
                        if (self.movesLeft <= 0) {
                            Point cell4 = self.cells[i - 3 < 0 ? i - 3 + self.cells.length : i - 3];
                            IconPainter.drawIcon(g, 891, 0, self.originX + cell4.x * self.cellSize, self.originY + cell4.y * self.cellSize, 20);
                        }
                    }
                } else if (self.reached) {
                    // Once stopped, the cursor keeps a steady marker on its cell.
                    IconPainter.drawIcon(g, 893, 0, self.originX + cell.x * self.cellSize, self.originY + cell.y * self.cellSize, 20);
                }
            }
        }

        // The result text shows unless the board is both closed and idle; in that case
        // ringClosedNotice blinks instead.
        if (self.spinning || GameScreen.current().settings == null || !GameScreen.current().settings.closed) {
            if (self.resultType >= 0) {
                String resultLabel = "";
                // The prefix is dropped for result kind 3 and for rows 2 and above.
                if (self.resultType < 2 && self.resultIndex != 3) {
                    resultLabel = Caption.ringResultPrefix;
                }
                // Kinds 0 to 2 print grid[kind][row] with their own caption, and kind 3 prints
                // grid[3][row] + 1 as a level. All of them append grid[4][row].
                if (self.resultIndex == 0) {
                    int total = Game2.getInstance().grid[self.resultIndex][self.resultType];
                    int chance = Game2.getInstance().grid[4][self.resultType];
                    resultLabel = resultLabel + " " + Util.formatNumber(total) + Caption.ringResultKind0 + Util.formatNumber(chance) + Caption.ringResultSuffix;
                } else if (self.resultIndex == 1) {
                    int total = Game2.getInstance().grid[self.resultIndex][self.resultType];
                    int chance = Game2.getInstance().grid[4][self.resultType];
                    resultLabel = resultLabel + " " + Util.formatNumber(total) + Caption.ringResultKind1 + Util.formatNumber(chance) + Caption.ringResultSuffix;
                } else if (self.resultIndex == 2) {
                    int total = Game2.getInstance().grid[self.resultIndex][self.resultType];
                    int chance = Game2.getInstance().grid[4][self.resultType];
                    resultLabel = resultLabel + " " + Util.formatNumber(total) + Caption.ringResultKind2 + Util.formatNumber(chance) + Caption.ringResultSuffix;
                } else if (self.resultIndex == 3) {
                    int level = Game2.getInstance().grid[self.resultIndex][self.resultType];
                    int chance = Game2.getInstance().grid[4][self.resultType];
                    resultLabel = resultLabel + Caption.ringLevelPrefix + (level + 1) + Caption.ringLevelSuffix + Util.formatNumber(chance) + Caption.ringResultSuffix;
                }

                int centerX = self.originX + 0x6E;
                int centerY = self.originY + 41;
                TextStyle.drawTextAligned(TextStyle.style0, g, resultLabel, centerX, centerY, 2, -1, -16777216);

                // The outline marks the result row in the triangle below, 15 px per row.
                g.setColor(-2560);
                int xPos = self.originX + 0x23;
                int yPos = self.originY + 0x2E + self.resultType * 15;
                g.drawRect(xPos, yPos, 150, 14);
            } else if (self.resultType == -2) {
                int centerX = self.originX + 0x6E;
                int centerY = self.originY + 41;
                TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ringNoResult, centerX, centerY, 2, -1, -16777216);
            }
        } else {
            // Blinking "closed" text
            if (Game2.getInstance().tick % 10 > 5) {
                int centerX = self.originX + 0x6E;
                int centerY = self.originY + 41;
                TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ringClosedNotice, centerX, centerY, 2, -1, -16777216);
            } else {
                int centerX = self.originX + 0x6E;
                int centerY = self.originY + 41;
                TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ringClosedNotice, centerX, centerY, 2, -2560, -16777216);
            }
        }

        // A triangle of 28 icons: rows 1 to 7, row r holding r icons, each step 15 px.
        for (int rows = 1; rows <= 7; rows++) {
            for (int col = 0; col < rows; col++) {
                int cx = self.originX + 38 + col * 15 - 2;
                int cy = self.originY + 32 + rows * 15;
                IconPainter.drawIcon(g, 51, 0, cx, cy, 0);
            }
        }

        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ringBoardLabels[8], self.originX + self.cellSize + 3, self.originY + self.cellSize + 5, 0, -1, -16777216);

        int headerX = self.originX + 7 * self.cellSize + 13;
        int headerY = self.originY + 5;
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ringBoardLabels[0], headerX, headerY, 0, -1, -16777216);

        // The right panel shows the framed tile with the player's count of item 176, followed by
        // the legend caption.
        IconPainter.drawFrame(g, 26, 27, self.originX + 7 * self.cellSize + 13 + 2, self.originY + 35 - 21, 88, 21);
        int tileX = self.originX + 7 * self.cellSize + 18;
        int tileY = self.originY + 17;
        TextureUtil.drawTile(g, 228, 0, tileX, tileY, 80);

        int coinCount = Player.getInstance().getItemCount(176);
        int coinX = self.originX + 7 * self.cellSize + 43;
        int coinY = self.originY + 24;
        TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(coinCount), coinX, coinY, 0, -1, -16777216);

        int legendX = self.originX + 7 * self.cellSize + 13;
        int legendY = self.originY + 55;
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ringBoardLabels[1], legendX, legendY, 0, -1, -16777216);
        break;
}
}

}
