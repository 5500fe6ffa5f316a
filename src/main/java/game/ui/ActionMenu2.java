/*
 * Builds and runs a pop-up action menu: a list of option rows, optionally headed by wrapped text,
 * inside a window sized to its widest label and placed 5 pixels above the bottom of the screen.
 * Construction parses each option string: '#' splits off a sub-menu heading and ',' separates the
 * shown label from its sub-options. It stores display strings, one action id per row and an action
 * type. A row press reported to handleHit only arms a three-call countdown; startThreads counts it
 * down, then opens a sub-menu, enqueues a packet keyed by the action type, or dispatches on the
 * row's action id to open another screen or call a GameScreen helper. startThreads also points the
 * tracker at a default row when the player stands near the current buff.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * An instance is driven in one of two ways: by per-row action ids, with actionType left at its
 * default, or by an actionType that turns the pressed row index into a packet. Each constructor
 * calls the shared buildMenu first and then sets the fields that choose the mode.
 */
public final class ActionMenu2 extends PagedScreen {
    // constants
    public static final int		REQUEST_LEVEL_UP_LIST= -2;

    /**
     * Cap on the rows counted for layout, heading lines included. Reaching this cap is the only
     * way the menu becomes scrollable, because the scroll test needs more than ten rows after
     * capping.
     */
    private static final int    MAX_VISIBLE_ROWS = 11 /* 0x0000000B */;
    /**
     * Pixel height of one option row. It is used for the window height, as the slider's row step
     * and as the unit of the slider's viewport height.
     */
    private static final int    LAYOUT_ROW_HEIGHT = 17 /* 0x00000011 */;
    /**
     * Action type for which a press sends packet code -25 carrying the level from GameScreen,
     * instead of code 53 carrying the action type itself.
     */
    private static final int	FALLBACK= 30000;

    // runtime state
    public int   			parentId      = -1 /* 0xFFFFFFFF */;
    /**
     * 0xFFFFFFFF is -1. Non-negative values send the pressed index in a packet. -2, -3 and -4
     * select other packet forms. Any other negative value, including this default, dispatches on
     * actionIds.
     */
    public int   			actionType    = 0xFFFFFFFF;

    // datasets
    private String[]    	entries;
    /**
     * One action id per entry, read by the dispatch switch at the pressed index. buildMenu sizes
     * it to the entry count with all zeros, and the constructors that take an id array replace it.
     */
    private int[] 			actionIds;
    /**
     * Per-option text found between the first two '#' marks, or empty. It becomes the heading of
     * the sub-menu opened from that row. It is indexed by raw option position, not by the filtered
     * entry position.
     */
    private String[]    	entryArgs;

    // data
    public Element       	payload;
    /** The context the menu is shown on (the same as {@code context}). */
    private GameContext     gameContext;

    // layout + state
    private Slider 			scrollList;
    /**
     * Heading text wrapped to the window width. Its line count pushes the option rows and the
     * slider down by 14 pixels per line.
     */
    private Vector   		messageLines;
    /**
     * Set to 3 by a row press in handleHit and decremented once per startThreads call. The pressed
     * action runs on the call that brings it to zero.
     */
    private int   			actionDelay;
    /**
     * Set in buildMenu when the capped row count exceeds ten. It limits the window to ten rows and
     * shifts the heading, slider and tracker positions.
     */
    private boolean         scrollable;

    /**
     * Shared by every constructor: fills entries and entryArgs from the options, sizes and
     * positions the window, creates the slider and adds the close button. It must run before
     * anything it fills is read. For that reason the constructors call it first and only
     * afterwards set actionIds, payload, actionType or parentId.
     */
    private void buildMenu(GameContext host, String heading, String[] options) {
        // The host is kept both in this field and in the inherited layer field.
        gameContext     = layer = host;
        // The window is drawn without a footer; paint passes this flag to drawWindowFull.
        hasFooter   = false;

        // --- Split args

        entryArgs = new String[options.length];
        // Every slot starts as an empty string, so a row without a '#' argument gives an empty
        // sub-menu heading rather than null.
        for(int args = 0; args < options.length; args++)
            entryArgs[args] = "";

        // Collects the display strings. Empty options are skipped, so the entry count can be lower
        // than options.length.
        Vector args = new Vector();
        for(int child = 0; child < options.length; child++) {
            if (options[child].length() > 0) {
                // The format is name#argument#rest. With three or more parts, the argument is
                // moved to entryArgs and name and rest are joined. For example, "Go#Pick one#,A,B"
                // gives the entry "Go,A,B" and the argument "Pick one". With one or two parts,
                // only the first part is kept as the name and any argument is dropped.
                String[] childParts = Util.split(options[child], "#");
                // A name for which FontState.matchEmoji returns null is stored with ":-chat"
                // prepended; any other name is stored unchanged.
                String name = childParts[0];
                if (childParts.length > 2) {
                    name = childParts[0] + childParts[2];
                    entryArgs[child] = childParts[1];
                }

                // [name]#[argument]#[rest]

                if (FontState.matchEmoji(name) == null)
                    args.addElement((":-chat" + name));
                else
                    args.addElement(name);
            }
        }

        // Moves the collected strings into the fixed array that paint, startThreads and the
        // dispatch code index by row.
        entries = new String[args.size()];
        for(int child = 0; child < args.size(); child++)
            entries[child] = (String)args.elementAt(child);

        // Starts as all zeros. The id-taking constructors replace this array afterwards; the
        // action-type constructors keep it as is.
        actionIds = new int[entries.length];
        for(int child = 0; child < actionIds.length; child++)
            actionIds[child] = actionIds[child];

        // --- Start placing the menu based on the label widths

        setSize(160, 200);
        // Widens the window, never narrows it, so that each option's label (the text before its
        // first comma) plus 50 pixels fits, starting from 160. Labels that still contain a '#' are
        // skipped. Widths come from the raw option, without any ":-chat" prefix. For example, a
        // label measuring 130 needs 180 and widens the window to 180.
        for(int option = 0; option < options.length; option++) {
            String[] optionParts = Util.split(options[option], ",");
            String optionArgs = optionParts[0];

            if (optionArgs.contains("#") == false) {

                int optionWidth = TextStyle.measureUnitsUncached(TextStyle.style0, optionArgs) + 50;
                if (optionWidth > width)
                    setSize(optionWidth, height);
            }
        }

        // --- Layout actual sizes

        // Menu title

        if (heading.length() > 0) {
            // Wraps at 18 pixels less than the final width, so the widening loop must run first.
            messageLines = TextStyle.wrapWords(TextStyle.style0, heading, width - 18);
        } else {
            // An empty heading gives an empty list, so the size() calls below stay valid and add
            // no lines.
            messageLines = new Vector();
        }

        // Counts raw options, empty ones included, plus heading lines, then caps the total at 11.
        int rows = options.length + messageLines.size();

        if (rows > MAX_VISIBLE_ROWS)
            rows = MAX_VISIBLE_ROWS;

        // Menu options

        int visibleRows = rows;
        // Only the capped value 11 passes this test, so a full menu shows ten rows and scrolls.
        if (rows > 10) {
            visibleRows = 10;
            scrollable = true;
        }

        // A local that shadows the height field: 68 pixels of frame plus 17 per visible row, with
        // a floor of 172. For example, 4 rows give 68 + 68 = 136, raised to 172. Six rows give
        // 170, also raised, and 10 rows give 238.
        int height = 60 + 8;

        height += visibleRows * LAYOUT_ROW_HEIGHT;

        // Menu items which will be clickable
        int options2  = rows - messageLines.size();

        if (height < 172)
            height = 172;

        // The vertical position below is computed from this.height, so the size is applied first.
        setSize(width, height);

        GameApp host2 = GameApp.getInstance();
        // The left edge is 5 pixels plus the app's frameIndex. The bottom edge sits 5 pixels above
        // the bottom of the screen.
        setPosition(5 + host2.frameIndex, Game2.getInstance().screenHeight - this.height - 5);

        // The slider's viewport is 17 pixels per clickable row, meaning capped rows minus heading
        // lines, while its item count is options.length. In the scrollable layout the slider
        // starts 16 pixels higher, the same shift startThreads applies to its tracker point.
        if (scrollable) {
            scrollList = new Slider((byte)1, 15, getHeaderHeight() + messageLines.size() * 14 - 8, width - 20, LAYOUT_ROW_HEIGHT * options2, LAYOUT_ROW_HEIGHT, options.length);
        } else {
            scrollList = new Slider((byte)1, 15, getHeaderHeight() + messageLines.size() * 14 + 8, width - 20, LAYOUT_ROW_HEIGHT * options2, LAYOUT_ROW_HEIGHT, options.length);
        }

        // Button with id 1000, which handleHit treats as a close request. It is placed 67 pixels
        // from the right edge and 30 pixels from the bottom of the window.
        addButton(width - 67, this.height - 30, Caption.en, this, 1000, -8);
    }

    /**
     * Id-driven menu. One id is copied per entry, so actionIds must hold at least as many values
     * as there are non-empty options. actionType stays -1, which routes presses to the id switch.
     */
    public ActionMenu2(GameContext host, String heading, String[] options, int[] actionIds)  {
        buildMenu(host, heading, options);

        this.actionIds = new int[entries.length];
        for(int child = 0; child < this.actionIds.length; child++)
            this.actionIds[child] = actionIds[child];
    }

    /**
     * Same as the id-driven constructor but also keeps payload. The handlers for ids 50 to 62 cast
     * it to Player.
     */
    public ActionMenu2(GameContext host, String heading, String[] options, int[] actionIds, Element payload) {
        buildMenu(host, heading, options);

        this.payload = payload;

        this.actionIds = new int[entries.length];
        for(int child = 0; child < this.actionIds.length; child++)
            this.actionIds[child] = actionIds[child];
    }

    /**
     * Type-driven menu: a press sends actionType and the pressed index instead of using action
     * ids. actionIds keeps the zero array from buildMenu.
     */
    public ActionMenu2(GameContext host, String desc, String[] entries, int actionType) {
        buildMenu(host, desc, entries);

        this.actionType = actionType;
    }

    /**
     * Used only by startThreads to open the sub-options of a pressed row. parentId holds that
     * row's index in the outer menu; it is sent before the sub-row index and stops the sub-menu
     * from nesting further.
     */
    private ActionMenu2(GameContext host, String desc, String[] entries, int actionType, int parentId) {
        buildMenu(host, desc, entries);

        this.parentId = parentId;
        this.actionType = actionType;
    }

    /**
     * Events posted to this menu are ignored; row presses and the close button arrive through
     * handleHit.
     */
    @Override
    public final void postEventFrom(int id, Object payload, Widget sender) {
    }

    @Override
    public final void postEvent(int id, Object payload) {
    }

    @Override
    public final void paint(Graphics g) {
        // Draws the frame first, then the heading, then the rows, then prepareGraphics.
        drawWindowFull(g, x, y, width, height, "", (byte)2, hasFooter);

        // --- Message area

        if (scrollable) {
            // Heading lines are 14 pixels apart. The scrollable layout draws them 26 pixels higher
            // than the plain layout.
            for(int row = 0; row < messageLines.size(); row++)
                TextStyle.drawWidth(TextStyle.style0, g, (String)messageLines.elementAt(row), 10, getHeaderHeight() - 16 + row * 14, 0, -1, 0xFF000000);
        } else {
            for(int row = 0; row < messageLines.size(); row++)
                TextStyle.drawWidth(TextStyle.style0, g, (String)messageLines.elementAt(row), 10, getHeaderHeight() + 10 + row * 14, 0, -1, 0xFF000000);
        }

        // --- Render highlighted action

        paintWith(g, scrollList);

        // Row y positions are key times the slider step plus a small offset, drawn after paintWith
        // has handled the slider.
        for(int key = 0; key < entries.length; key++) {
            // Rows scrolled out of the slider's view are skipped.
            if (scrollList.isIndexVisible(key) == false)
                continue;

            // The pressed row gets a tile band as wide as the slider minus 25 pixels and one step
            // tall, drawn under its label.
            if (key == scrollList.pressedIndex) {
                TextureUtil.drawScaledTileAt(g, -7, 0, 20, key * scrollList.step, scrollList.width - 25, scrollList.step);
            }

            // Only the text before the first comma is shown; the remaining parts are the row's
            // sub-options.
            String label = Util.split(entries[key], ",")[0];
            // The hit row's label is drawn one pixel right and one pixel down from its normal
            // spot.
            if (key == scrollList.hitIndex) {
                TextStyle.drawWidth(TextStyle.style0, g, label, 1, 8 + key * scrollList.step, 0, -1, 0xFF000000);
            } else {
                TextStyle.drawWidth(TextStyle.style0, g, label, 0, 7 + key * scrollList.step, 0, -1, 0xFF000000);
            }
        }

        // ---

        prepareGraphics(g);
    }

    /**
     * Per-call update: advances the slider, may point the tracker at a default row, and counts
     * down actionDelay to run the pressed row. Any Exception thrown along the way is logged and
     * swallowed by the outer catch.
     */
    @Override
    public final void startThreads() {
        try {
            scrollList.startThreads();

            // The first option marked ":-!" or ":-?" gets the pointer

            int defaultAction = -1;
            // Declared outside the loop so the test after it can tell whether a marked row was
            // found.
            int child;
            for(child = 0; child < entries.length; child++) {
                String actionName = Util.split(entries[child], ",")[0];
                // A label starting with ":-!" or ":-?" marks the default row; the search stops at
                // the first one.
                if(actionName.startsWith(":-!") || actionName.startsWith(":-?")) {
                    defaultAction = child;
                    break;
                }
            }

            // No marked option: some screen states point at the second row
            if (child >= entries.length) {
                // With no marked row, row 1 becomes the default in three screen states:
                // selectedIndex 3 with hoverIndex 0; selectedIndex 9; or selectedIndex 10 with
                // hoverIndex 0 or 2. Otherwise defaultAction stays -1 and the tracker is not
                // moved.
                if (GameScreen.clearDragWidget().selectedIndex == 3 && GameScreen.clearDragWidget().hoverIndex == 0)
                    defaultAction = 1;
                else if (GameScreen.clearDragWidget().selectedIndex == 9)
                    defaultAction = 1;
                else if (GameScreen.clearDragWidget().selectedIndex == 10 && (GameScreen.clearDragWidget().hoverIndex == 0 || GameScreen.clearDragWidget().hoverIndex == 2))
                    defaultAction = 1;
            }

            int pageId = -1;

            Requirement currentEntry;
            // The id used to find the buff comes from the current entry, else from the current
            // zone, else stays -1.
            if ( (currentEntry = GameScreen.clearDragWidget().getCurrentEntry()) != null)
                pageId = currentEntry.id;

            Zone currentZone;

            if (pageId == -1 && (currentZone = GameScreen.clearDragWidget().getCurrentZone()) != null)
                pageId = currentZone.id;

            Mob2 currentBuff = GameScreen.clearDragWidget().findBuff(pageId);

            // The tracker is pointed only when all of these hold: this menu is the last page, a
            // default row exists, a buff was found, and the player is within 40 units of it. The
            // point is 60 pixels in from x and 14 pixels per row down, starting 10 pixels
            // (scrollable) or 26 pixels (plain) below the header. For example, row 1 in a plain
            // menu lands at y + header + 40.
            if(gameContext.pages.lastElement().equals(this) && defaultAction >= 0 && currentBuff != null && Util.distance(Player.getInstance().x, Player.getInstance().y, currentBuff.x, currentBuff.y) < 40) {
                if (this.scrollable) {
                    Game2.getInstance().tracker.trackState(x + 60, y + getHeaderHeight() + 10 + defaultAction * 14);
                } else {
                    Game2.getInstance().tracker.trackState(x + 60, y + getHeaderHeight() + 26 + defaultAction * 14);
                }

                Game2.getInstance().tracker.active = true;
            }

            // --- Count down before running the pressed option

            if(actionDelay > 0) {
                // A press sets 3, then successive calls count 2, 1, 0, and the action runs on the
                // call that reaches zero. At zero, nothing happens if no row is pressed or the
                // index lies outside entries.
                actionDelay--;

                // Handle behaviour

                if(actionDelay == 0 && scrollList.pressedIndex >= 0 && scrollList.pressedIndex < entries.length) {
                    // Type-driven path: the menu closes first, then it either opens a sub-menu or
                    // sends a packet.
                    if(actionType >= 0) {
                        cancelAction();

                        if (parentId < 0) {
                            // Option with sub-options: open them, keeping this index as parent

                            String[] args = Util.split(entries[scrollList.pressedIndex], ",");
                            // A row with text after a comma opens a sub-menu. For example,
                            // "Go,A,B" gives sub-entries "A" and "B", headed by the row's '#'
                            // argument. The new menu carries this row index as parentId, so its
                            // presses go to the two-byte branch below.
                            if (args.length >= 2) {
                                String[] entries = new String[args.length - 1];
                                for(int sub = 0; sub < entries.length; sub++)
                                    entries[sub] = args[(sub + 1)];

                                GameScreen.clearDragWidget().push(new ActionMenu2(gameContext, (entryArgs[scrollList.pressedIndex]), entries, actionType, scrollList.pressedIndex));
                                // Returns so that no packet is sent for the parent row itself.
                                return;
                            }

                            // A row without sub-options sends its index at once: code -25 with the
                            // level, or code 53 with actionType as a short.
                            if (actionType == FALLBACK) {
                                Packet p = new Packet((byte)-25);
                                p.writeShort(GameScreen.clearDragWidget().getLevel());
                                p.writeByte(scrollList.pressedIndex);
                                p.enqueue();
                            } else {
                                Packet p = new Packet((byte)53);
                                p.writeShort(actionType);
                                p.writeByte(scrollList.pressedIndex);
                                p.enqueue();
                            }
                        } else {
                            // Sub-option: send the parent index and this index

                            if (actionType == FALLBACK) {
                                // A sub-menu row sends two bytes: the outer row index first, then
                                // its own index.
                                Packet p = new Packet((byte)-25);
                                p.writeShort(GameScreen.clearDragWidget().getLevel());
                                p.writeByte(parentId);
                                p.writeByte(scrollList.pressedIndex);
                                p.enqueue();
                            } else {
                                Packet p = new Packet((byte)53);
                                p.writeShort(actionType);
                                p.writeByte(parentId);
                                p.writeByte(scrollList.pressedIndex);
                                p.enqueue();
                            }
                        }
                    } else if(actionType == REQUEST_LEVEL_UP_LIST) {
                        // Sends only the pressed index. Unlike the non-negative path, this branch
                        // does not close the menu.
                        Packet p = new Packet((byte)5);
                        p.writeByte(scrollList.pressedIndex);
                        p.enqueue();
                    } else if(actionType == -3 || actionType == -4) {
                        // Same layout as a non-negative type without a parent (short type, byte
                        // index), but the menu stays open.
                        Packet p = new Packet((byte)53);
                        p.writeShort(actionType);
                        p.writeByte(scrollList.pressedIndex);
                        p.enqueue();
                    } else {
                        // Id-driven path: the menu closes before the switch, so any screen a case
                        // pushes is pushed after goBack has run.
                        cancelAction();

                        // Ids without a case do nothing beyond closing the menu.
                        // GameScreen.MENU_OPTIONS must be a compile-time constant distinct from
                        // every other label for this switch to compile.
                        switch(actionIds[scrollList.pressedIndex]) {
                            // Cases 0, 1 and 2 require 2, 1 and 3 skill points before opening a
                            // two-row sub-menu. The required number, as text, fills the shortfall
                            // message, and the method returns without pushing anything.
                            case 0: {
                                try {
                                    if(Player.getInstance().skillPoints < 2) {
                                        Game2.getInstance().host.showMessage(Util.format(Caption.lL, "2"), -1);
                                        return;
                                    }

                                    gameContext.push(new ActionMenu2(gameContext, "", Caption.qB,  new int[] { 100, 101 }));
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 1: {
                                try {
                                    if(Player.getInstance().skillPoints <= 0) {
                                        Game2.getInstance().host.showMessage(Util.format(Caption.lL, "1"), -1);
                                        return;
                                    }

                                    gameContext.push(new ActionMenu2(gameContext, "", Caption.qC,  new int[] { 102, 103 }));
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 2: {
                                try {
                                    if(Player.getInstance().skillPoints < 3) {
                                        Game2.getInstance().host.showMessage(Util.format(Caption.lL, "3"), -1);
                                        return;
                                    }

                                    gameContext.push(new ActionMenu2(gameContext, "", Caption.qD,  new int[] { 104, 105 }));
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            // Cases 3 to 6 open sub-menus without a point check. Their ids lead to
                            // the slot-remove and slot-swap cases further down.
                            case 3: {
                                try {
                                    gameContext.push(new ActionMenu2(gameContext, "", Caption.qE,  new int[] { 106, 107, 127 }));
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 4: {
                                try {
                                    gameContext.push(new ActionMenu2(gameContext, (Caption.o), Caption.qF,  new int[] { 108, 109, 110, 111, 112 }));
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 5: {
                                try {
                                    gameContext.push(new ActionMenu2(gameContext, (Caption.SA), Caption.qK,  new int[] { 113, 114, 115, 116, 117 }));
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 6: {
                                try {
                                    gameContext.push(new ActionMenu2(gameContext, (Caption.N), Caption.qL,  new int[] { 118, 119, 120, 121 }));
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 7: {
                                // Ids 7 and 9 both call runDefaultAction.
                                runDefaultAction();
                                return;
                            }

                            case 8: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(8, 0);
                                return;
                            }

                            case 9: {
                                runDefaultAction();
                                return;
                            }

                            case 10: {
                                // Ids 10 and 206 both open the level menu, which checks skill
                                // points itself.
                                openLevelMenu();
                                return;
                            }

                            case 11: {
                                try {
                                    GameScreen.clearDragWidget();
                                    GameScreen.sendSlotRemove(86);
                                    return;
                                }
                                catch(Exception ex) {
                                    Util.logError(ex);
                                }

                                return;
                            }

                            case 13: {
                                try {
                                    gameContext.push(new ItemGridScreen(gameContext, (Caption.rx), (byte)78));
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 14: {
                                try {
                                    gameContext.push(new RingBoardScreen(gameContext));
                                }
                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 15: {
                                try {
                                    gameContext.push(new QuestBoard(gameContext));
                                }
                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 16: {
                                // --- Use the first slot entry of type 59

                                for(int value = 0; value < GameScreen.clearDragWidget().skillSlots.size(); value++) {
                                    // Uses the first skill slot whose typeId is 59 and stops
                                    // there; if no slot matches, nothing is sent. Every element is
                                    // cast to Mob2.
                                    Mob2 entity = (Mob2)GameScreen.clearDragWidget().skillSlots.get(value);
                                    if(entity.typeId == 59) {
                                        GameScreen.clearDragWidget();
                                        GameScreen.sendItemUse(entity);
                                        break;
                                    }
                                }
                                return;
                            }

                            case 50: {
                                try {
                                    // Each id from 50 to 62 that has a case acts on the player
                                    // held in payload. If payload is null or not a Player, an
                                    // exception is thrown; it is logged by the case's own catch
                                    // or, for id 51, by the outer one.
                                    Player player = (Player)payload;
                                    GameScreen.clearDragWidget();
                                    GameScreen.isBlockedId(player.id);
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 51: {
                                Player player = (Player)payload;
                                GameScreen.clearDragWidget();
                                GameScreen.requestPlayerInfo(player.id);
                                return;
                            }

                            case 52: {
                                try {
                                    Player player = (Player)payload;
                                    Packet p = new Packet((byte)32);
                                    p.writeShort(player.id);
                                    p.enqueue();
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }

                                return;
                            }

                            case 53: {
                                try {
                                    Player player = (Player)payload;
                                    // Stores the target id in Settings2 before opening the message
                                    // screen addressed to the player's name.
                                    Settings2.targetId = player.id;

                                    SimpleScreen event = new SimpleScreen(GameScreen.clearDragWidget(), 6);
                                    GameScreen.clearDragWidget().showMessageTo(player.name, event);
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }

                                return;
                            }

                            case 54: {
                                try {
                                    Player player = (Player)payload;
                                    GameScreen.followPlayer(player.id);
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 55: {
                                try {
                                    Player player = (Player)payload;
                                    GameScreen.clearDragWidget();
                                    GameScreen.inviteToTeam(player.id);
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                break;
                            }

                            case 58: {
                                try {
                                    Player player = (Player)payload;
                                    Packet p = new Packet((byte)19);
                                    p.writeShort(player.id);
                                    p.enqueue();
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 59: {
                                try {
                                    Player player = (Player)payload;
                                    GameScreen.clearDragWidget();
                                    GameScreen.hasMatchingNpc(player.id);
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 60: {
                                try {
                                    Player player = (Player)payload;
                                    // Ids 60 and 61 build their packets through
                                    // Packet.ofCodeMinus123 with -104 and -105 rather than the
                                    // plain constructor.
                                    Packet p = Packet.ofCodeMinus123((byte)-104);
                                    p.writeShort(player.id);
                                    p.enqueue();
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 61: {
                                try {
                                    Player player = (Player)payload;
                                    Packet p = Packet.ofCodeMinus123((byte)-105);
                                    p.writeShort(player.id);
                                    p.enqueue();
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }
                                return;
                            }

                            case 62: {
                                try {
                                    Player player = (Player)payload;
                                    GameScreen.clearDragWidget();
                                    GameScreen.getPlayer(player.id);
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                }

                                return;
                            }

                            case 100: {
                                // Ids 100 to 107 remove slots 0 to 5, 18 and 19. Here break and
                                // return both leave the method, as nothing follows the switch.
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(0);
                                break;
                            }

                            case 101: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(1);
                                break;
                            }

                            case 102: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(2);
                                break;
                            }

                            case 103: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(3);
                                break;
                            }

                            case 104: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(4);
                                break;
                            }

                            case 105: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(5);
                                break;
                            }

                            case 106: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(18);
                                break;
                            }

                            case 107: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(19);
                                break;
                            }

                            // Ids 108 to 112 swap slot 8 with slots 1 to 5. Id 8 above swaps it
                            // with slot 0.
                            case 108: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(8, 1);
                                break;
                            }

                            case 109: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(8, 2);
                                break;
                            }

                            case 110: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(8, 3);
                                break;
                            }

                            case 111: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(8, 4);
                                break;
                            }

                            case 112: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(8, 5);
                                break;
                            }

                            case 113: {
                                // Ids 113 to 121 swap slots 9 to 17 with the player's current
                                // slot, read at press time.
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(9, Player.getInstance().slot);
                                break;
                            }

                            case 114: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(10, Player.getInstance().slot);
                                break;
                            }

                            case 115: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(11, Player.getInstance().slot);
                                break;
                            }

                            case 116: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(12, Player.getInstance().slot);
                                break;
                            }

                            case 117: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(13, Player.getInstance().slot);
                                break;
                            }

                            case 118: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(14, Player.getInstance().slot);
                                break;
                            }

                            case 119: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(15, Player.getInstance().slot);
                                break;
                            }

                            case 120: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(16, Player.getInstance().slot);
                                break;
                            }

                            case 121: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotSwap(17, Player.getInstance().slot);
                                break;
                            }

                            // Ids 122 to 126 remove slots 81 to 85; they belong to the menu built
                            // by openLevelMenu.
                            case 122: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(81);
                                break;
                            }

                            case 123: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(82);
                                break;
                            }

                            case 124: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(83);
                                break;
                            }

                            case 125: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(84);
                                break;
                            }

                            case 126: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(85);
                                break;
                            }

                            // Id 127 is the third row of the sub-menu opened by id 3.
                            case 127: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(30);
                                break;
                            }

                            case 200: {
                                GameScreen.clearDragWidget().push(new BannerHost(GameScreen.clearDragWidget()));
                                return;
                            }

                            case 201: {
                                try {
                                    // Requires at least 4 skill points before removing slot 50.
                                    if(Player.getInstance().skillPoints < 4) {
                                        Game2.getInstance().host.showMessage(Util.format(Caption.lL, "4"), -1);
                                        return;
                                    }

                                    GameScreen.clearDragWidget();
                                    GameScreen.sendSlotRemove(50);
                                    break;
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                    return;
                                }
                            }

                            case 202: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(87);
                                break;
                            }

                            case 203: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(90);
                                break;
                            }

                            case 204: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(94);
                                break;
                            }

                            case 205: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(95);
                                break;
                            }

                            case 206: {
                                openLevelMenu();
                                return;
                            }

                            case 207: {
                                try {
                                    // Requires at least one skill point before removing slot 49.
                                    if(Player.getInstance().skillPoints <= 0) {
                                        Game2.getInstance().host.showMessage(Util.format(Caption.lL, "2"), -1);
                                        return;
                                    }

                                    GameScreen.clearDragWidget();
                                    GameScreen.sendSlotRemove(49);
                                    break;
                                }

                                catch(Exception ex) {
                                    Util.logError(ex);
                                    return;
                                }
                            }

                            case 208: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(99);
                                break;
                            }

                            case 900: {
                                gameContext.push(new ScreenHelp(gameContext));
                                return;
                            }

                            case 901: {
                                // Opens a dialog, empties its children, sets ErrorState.shown and
                                // sets the app's retryCount to 50.
                                Dialog dialog = GameScreen.getInstance().openDialog(Caption.hG);
                                dialog.children.clear();
                                ErrorState.shown = true;
                                GameApp.getInstance().retryCount = 50;
                                break;
                            }

                            case 902: {
                                // Shows a confirmation with code 2991, with the host passed as the
                                // listener.
                                Game2.getInstance().host.showConfirm(Caption.hH, 2991, Game2.getInstance().host);
                                break;
                            }

                            case 903: {
                                GameScreen.clearDragWidget();
                                GameScreen.sendSlotRemove(56);
                                break;
                            }

                            case 904: {
                                gameContext.push(new NameInputDialog(gameContext));
                                return;
                            }

                            case 905: {
                                gameContext.push(new OptionsDialog2(gameContext));
                                return;
                            }

                            case GameScreen.MENU_OPTIONS: {
                                GameScreen.openOptions(gameContext);
                                return;
                            }
                        }
                    }
                }
            }
        }

        catch(Exception ex) {
            Util.logError(ex);
        }
    }

    @Override
    public final Vector createHitAreas() {
        // Adds the slider's region, with kind 1001, to the base areas so that row presses reach
        // handleHit.
        Vector result = super.createHitAreas();
        result.addElement(scrollList.newRegion(1001, this));
        return result;
    }

    /**
     * Kind 1000 is the close button. Kind 1001 is the slider, and a press there only arms the
     * countdown, so the action runs later from startThreads. A press on no row (pressedIndex below
     * zero) is ignored, and a new press while counting restarts the count at 3.
     */
    @Override
    public final void handleHit(MapObject object, int eventId, int payload) {
        switch(object.kind) {
            case 1000: {
                cancelAction();
                break;
            }

            case 1001: {
                if (object.anchor.pressedIndex >= 0) {
                    actionDelay = 3;
                }
                break;
            }
        }
    }

    /**
     * Static helper for ids 7 and 9: removes slot 50 and logs any exception.
     */
    private static void runDefaultAction() {
        try {
            GameScreen.clearDragWidget();
            GameScreen.sendSlotRemove(50);
        }
        catch(Exception ex) {
            Util.logError(ex);
        }
    }

    /**
     * Requires at least 5 skill points. It then pushes a nine-row menu whose ids lead to removal
     * of slots 81 to 85, 87, 90, 94 and 95.
     */
    private void openLevelMenu() {
        try {
            if(Player.getInstance().skillPoints < 5) {
                Game2.getInstance().host.showMessage(Util.format(Caption.lL, "5"), -1);
                return;
            }

            gameContext.push(new ActionMenu2(gameContext, "", Caption.qO,  new int[] { 122, 123, 124, 125, 126, 202, 203, 204, 205 }));
        }

        catch(Exception ex) {
            Util.logError(ex);
        }
    }

    /** Closes the menu. */
    private void cancelAction() {
        // Every closing path in this class, whether the close button or the two dispatch paths
        // that close first, goes through this call.
        goBack();
    }
}
