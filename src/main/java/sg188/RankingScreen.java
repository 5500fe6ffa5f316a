/*
 * Shows a two-tab ranking window. Tab 0 lists roster entries in a scrollable table with a per-row
 * action menu. Tab 1 shows a server-sent event description with reward items grouped by name. The
 * constructor lays out the tabs and the table and restores the tab last kept in the static
 * selectedTab. switchTab requests the event data, and readData parses the reply into data, builds
 * the text rows in lines, and creates the second slider. createHitAreas and drawList share that
 * slider's row positions to place the 28-pixel reward icons. Which tab is drawn and hit-tested
 * follows tabs.tabs.size.
 */
package sg188;

import com.tgame.model.Caption;
import game.ui.*;

import java.util.Vector;

public final class RankingScreen extends PagedScreen {

    /**
     * Source list that buildLayout copies into entries. Table rows and menu actions both index
     * entries.
     */
    public RosterEntry[] allEntries;
    public RosterEntry[] entries;
    private TabBar tabs;
    /**
     * cells[0] holds the table slider and cells[1] the reward-text slider. cells[1] stays null
     * until readData runs.
     */
    private Slider[][] cells;
    /**
     * Static, so the last chosen tab survives closing and reopening the screen.
     */
    private static int selectedTab;
    /**
     * Parsed event reply. It is null until readData succeeds, and once set it stops further
     * requests.
     */
    private TimeRecord data;
    private Item selectedItem;
    /**
     * Text rows for tab 1, one per slider row: colour-prefixed strings or blanks.
     */
    private Vector lines;
    /**
     * Number of rows before the first reward group. Group k starts at row headerLines + 3k.
     */
    private int headerLines;

    public RankingScreen(GameContext context) {
        allEntries = new RosterEntry[0];
        entries = new RosterEntry[0];
        lines = new Vector();
        this.layer = context;
        setSize(316, 213);
        hasFooter = false;
        StringTable tabLabels = new StringTable(1001, Caption.rankingTabLabels);
        int headerHeight = getHeaderHeight();
        // The StringTable id 1001 is the hit kind handleHit reads for tab taps.
        tabs = new TabBar(tabLabels, 4, headerHeight, width - 8, 23, 76, this);
        buildLayout();
        switchTab(selectedTab);
    }

    public final void buildLayout() {
        entries = allEntries;
        // cells[1] is carried over, so rebuilding the table after a 1002 event keeps the reward
        // slider that readData built.
        Slider[] rewards = cells != null ? cells[1] : null;
        cells = new Slider[2][];
        cells[1] = rewards;
        cells[0] = new Slider[1];
        // One 18-pixel row per entry, 126 pixels visible, placed 28 pixels below the tab bar's
        // height to leave room for the column header.
        cells[0][0] = new Slider((byte)1, 4, tabs.getHeight() + 28, width - 8, 126, 18, entries.length);
    }

    private void requestRefresh() {
        // Sends the request only while no data has arrived, so tab switches after loading do not
        // resend it.
        if (data != null) {
            return;
        }
        try {
            Packet packet;
            (packet = Packet.ofCodeMinus123((byte)-55)).enqueue();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void readData(Packet packet) {
        try {
            // Reply layout: a title string, a description string, start and end times as longs, a
            // signed byte count, then that many pairs of a name string and an item.
            TimeRecord record;
            (record = new TimeRecord()).labels[0] = packet.reader.readString();
            record.labels[1] = packet.reader.readString();
            record.startTime = packet.reader.input.readLong();
            record.endTime = packet.reader.input.readLong();
            // A negative count throws here and is swallowed below. data and lines are then left as
            // they were, since both are only changed after parsing.
            record.lines = new String[packet.reader.input.readByte()];
            Vector items = new Vector();
            for (int i = 0; i < record.lines.length; i++) {
                String line;
                record.lines[i] = line = packet.readString().trim();
                Item item = new Item();
                item.load(packet);
                // Items are grouped by trimmed name in first-seen order. The first name takes the
                // initial vector, each new name gets a fresh one, and every item joins the group
                // at its name's index. For example, names A, B, A give group A with the first and
                // third items and group B with the second.
                if (i == 0) {
                    record.entries.add(line);
                    record.extras.add(items);
                } else if (!record.entries.contains(line)) {
                    record.entries.add(line);
                    record.extras.add(items = new Vector());
                }
                ((Vector)record.extras.get(record.entries.indexOf(line))).add(item);
            }
            data = record;
            // The description is split at its line-break markers, and each part is word-wrapped to
            // the panel width minus 48 pixels.
            String[] arr = Util.split(record.labels[1], "\\n");
            lines.clear();
            String range;
            // The date range line is added only when formatRange returns non-empty text.
            if ((range = record.formatRange()).length() > 0) {
                lines.add("c#yellow" + range);
            }
            for (int i = 0; i < arr.length; i++) {
                lines.addAll(TextStyle.wrapWords(TextStyle.style0, arr[i], width - 8 - 40));
            }
            lines.add("c#blue" + Caption.rewardHeader);
            // Counts the range line, the wrapped description lines and the reward header. For
            // example, a range plus three wrapped lines gives 5.
            headerLines = lines.size();
            for (int i = 0; i < record.entries.size(); i++) {
                // Each group takes three rows: its name followed by two blanks that leave room for
                // its icon row, drawn 15 pixels below the name row.
                lines.add("c#cyan" + "- " + (String)record.entries.get(i));
                lines.add("");
                lines.add("");
            }
            Slider[] zoneArr = new Slider[1];
            // Rows of 15 pixels, 105 pixels visible, one row per entry in lines.
            zoneArr[0] = new Slider((byte)1, 13, getHeaderHeight() + 60, width - 8 - 18, 105, 15, lines.size());
            cells[1] = zoneArr;
        } catch (Exception e) {}
    }

    private void switchTab(int i) {
        tabs.select(i);
        // Only tab 0 sends the select request. The data request goes out on every switch, but
        // requestRefresh skips it once data is set.
        if (i == 0) {
            sendSelect();
        }
        requestRefresh();
    }

    private void sendSelect() {
        try {
            // Request -54 carries the tab bar's tabs.size value followed by a zero byte.
            Packet packet;
            (packet = new Packet((byte)-54)).writeByte(tabs.tabs.size);
            packet.writeByte(0);
            packet.enqueue();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    @Override
    public final void startThreads() {
        tabs.update();
        // Null checks are needed because cells[1] stays null until readData runs.
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != null) {
                for (int j = 0; j < cells[i].length; j++) {
                    if (cells[i][j] != null) {
                        cells[i][j].startThreads();
                    }
                }
            }
        }
    }

    @Override
    public final void postEventFrom(int i, Object obj, Widget event) {
        switch (i) {
            // 1002 rebuilds the table from allEntries.
            case 1002:
                buildLayout();
                break;
            case 2002: {
                // menu.id is the row index stored by handleHit when the menu opened. If the list
                // was rebuilt and the index is out of range, the access throws and the event is
                // dropped silently.
                StringTable menu = (StringTable)obj;
                try {
                    GameScreen.getInstance();
                    GameScreen.sendInviteRequest(entries[menu.id].name);
                } catch (Exception e) {
                    return;
                }
            }
                break;
            case 2003: {
                StringTable menu = (StringTable)obj;
                try {
                    GameScreen.getInstance();
                    GameScreen.sendAliasRequest(entries[menu.id].name);
                } catch (Exception e) {
                    return;
                }
            }
                break;
            case 2004: {
                StringTable menu = (StringTable)obj;
                try {
                    // Stores the target name before opening message screen 6 for that entry.
                    Settings2.targetName = entries[menu.id].name;
                    SimpleScreen screen = new SimpleScreen(GameScreen.getInstance(), 6);
                    GameScreen.getInstance().showMessageTo(entries[menu.id].name, screen);
                } catch (Exception e) {
                    return;
                }
            }
                break;
        }
    }

    @Override
    public final void postEvent(int i, Object obj) {
    }

    @Override
    public final Vector createHitAreas() {
        Vector v;
        (v = super.createHitAreas()).addElement(tabs.createHitArea());
        // Case 0 adds the whole table as kind 1003. Case 1 adds one 28x28 kind 6000 area per
        // reward icon, then the list area as kind 1030.
        switch (tabs.tabs.size) {
            case 0:
                v.addElement(cells[tabs.tabs.size][0].newRegion(1003, this));
                break;
            case 1:
                if (data == null || cells[1] == null) {
                    break;
                }
                for (int i2 = 0; i2 < data.extras.size(); i2++) {
                    for (int i = 0; i < ((Vector)data.extras.get(i2)).size(); i++) {
                        Item item = (Item)((Vector)data.extras.get(i2)).get(i);
                        // x is the slider's x plus 4, plus 35 per icon. y is the slider top minus
                        // the scroll position, plus the group's first row times 15, plus 15,
                        // matching drawList. For example, with headerLines 5, the second group (i2
                        // = 1) and no scroll: y = slider y + 8*15 + 15 = slider y + 135.
                        int x = cells[tabs.tabs.size][0].x + 4 + i * 35;
                        int y = cells[tabs.tabs.size][0].y - cells[tabs.tabs.size][0].pos + (headerLines + i2 * 3) * cells[tabs.tabs.size][0].step + 15;
                        // An icon is added only if row headerLines + i2*3 + 3, the row just past
                        // its group's three rows, is visible.
                        if (cells[1][0].isIndexVisible(headerLines + i2 * 3 + 3)) {
                            v.addElement(new MapObject(6000, x, y, x + 28, y + 28, cells[tabs.tabs.size][0], this, item));
                        }
                    }
                }
                v.addElement(cells[1][0].newRegion(1030, this));
                break;
        }
        return v;
    }

    @Override
    public final void paint(Graphics g) {
        drawWindowFull(g, x, y, width, height, Caption.rankingTitle, (byte)2, hasFooter);
        tabs.paint(g);
        switch (tabs.tabs.size) {
            // Header frame and column titles sit 28 pixels above the list area, with columns at x
            // 20, 70, 130, 195 and 260 matching the row text below.
            case 0:
                paintWithSkin(g, cells[tabs.tabs.size][0]);
                drawFrameDefault(g, 0, -28, cells[tabs.tabs.size][0].width, 28, -11, 55, 56);
                TextStyle.drawTextAligned(TextStyle.style1, g, Caption.rankColumnLabel, 20, -15, 2, 0xFFFFE6A8, 0xFF633600);
                TextStyle.drawTextAligned(TextStyle.style1, g, Caption.nameColumnLabel, 70, -15, 2, 0xFFFFE6A8, 0xFF633600);
                TextStyle.drawTextAligned(TextStyle.style1, g, Caption.powerColumnLabel, 130, -15, 2, 0xFFFFE6A8, 0xFF633600);
                TextStyle.drawTextAligned(TextStyle.style1, g, Caption.classColumnLabel, 195, -15, 2, 0xFFFFE6A8, 0xFF633600);
                TextStyle.drawTextAligned(TextStyle.style1, g, Caption.zoneColumnLabel, 260, -15, 2, 0xFFFFE6A8, 0xFF633600);
                paintWith(g, cells[tabs.tabs.size][0]);
                // Only visible rows are drawn. The pressed row is filled first so its text lands
                // on top. Row j sits at j*18 with its text 8 pixels down, and its rank shows as j
                // + 1.
                for (int j = 0; j < cells[tabs.tabs.size][0].count; j++) {
                    if (cells[tabs.tabs.size][0].isIndexVisible(j)) {
                        if (j == cells[tabs.tabs.size][0].pressedIndex) {
                            g.setColor(0xC8722A);
                            g.fillRect(0, j * cells[tabs.tabs.size][0].step, cells[tabs.tabs.size][0].width, cells[tabs.tabs.size][0].step);
                        }
                        RosterEntry entry = entries[j];
                        TextStyle.drawTextAligned(TextStyle.style0, g, String.valueOf(j + 1), 20, 8 + j * cells[tabs.tabs.size][0].step, 2, 0xFFC8FF87, 0xFF000000);
                        TextStyle.drawTextAligned(TextStyle.style0, g, entry.name, 70, 8 + j * cells[tabs.tabs.size][0].step, 2, 0xFFC8FF87, 0xFF000000);
                        TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(entry.level), 130, 8 + j * cells[tabs.tabs.size][0].step, 2, 0xFFC8FF87, 0xFF000000);
                        // The class column looks up a label by the entry's typeIndex in the game's
                        // entries table.
                        TextStyle.drawTextAligned(TextStyle.style0, g, Game2.getInstance().entries[entry.typeIndex].label, 195, 8 + j * cells[tabs.tabs.size][0].step, 2, 0xFFC8FF87, 0xFF000000);
                        TextStyle.drawTextAligned(TextStyle.style0, g, entry.detail, 260, 8 + j * cells[tabs.tabs.size][0].step, 2, 0xFFC8FF87, 0xFF000000);
                    }
                }
                prepareGraphics(g);
                cells[tabs.tabs.size][0].paintWithOffset(g, -16, -11);
                break;
            case 1:
                drawList(g);
                break;
        }
    }

    @Override
    public final void handleHit(MapObject hit, int i, int i1) {
        switch (hit.kind) {
            case 1001:
                if (hit.anchor.pressedIndex >= 0) {
                    // The choice is stored in the static field before switching, so a reopened
                    // screen starts on it.
                    selectedTab = hit.anchor.pressedIndex;
                    switchTab(hit.anchor.pressedIndex);
                }
                break;
            case 1003:
                if (hit.anchor.pressedIndex >= 0) {
                    int row = hit.anchor.pressedIndex;
                    // Three fixed options with ids 2002 to 2004. postEventFrom receives the chosen
                    // id together with the StringTable, whose id is the tapped row.
                    Vector v;
                    (v = new Vector()).addElement(new MenuItem(2002, Caption.inviteOptionLabel));
                    v.addElement(new MenuItem(2003, Caption.aliasOptionLabel));
                    v.addElement(new MenuItem(2004, Caption.messageOptionLabel));
                    if (v.size() > 0) {
                        String[] arr = new String[v.size()];
                        short[] arr1 = new short[v.size()];
                        for (int i2 = 0; i2 < v.size(); i2++) {
                            MenuItem menuItem = (MenuItem)v.elementAt(i2);
                            arr[i2] = menuItem.label;
                            arr1[i2] = (short)menuItem.id;
                        }
                        // The popup opens 25 pixels to the right of the tap point.
                        focusWidget = addSprite(this, i + 25, i1, new StringTable(row, arr1, arr));
                    }
                }
                break;
            case 6000:
                // Kept so that drawList highlights the matching icon.
                selectedItem = (Item)hit.payload;
                focusWidget = addItemIcon(this, i, i1, 28, selectedItem);
                break;
        }
    }

    private void drawList(Graphics g) {
        try {
            // Frames are drawn before data is read. Before the reply arrives, the access to data
            // throws and is caught, so only the frames show.
            drawFrameDefault(g, 4, getHeaderHeight() + 23, width - 8, getViewHeight() - 30, 4, 55, 56);
            drawFrame(g, 9, getHeaderHeight() + 29, width - 8 - 10, 26, -17, 84, 5, 1, 1);
            TextStyle.drawPlain(g, data.labels[0], 19, getHeaderHeight() + 29 + 13, 0, 0xFFFFFFFF);
            paintWith(g, cells[tabs.tabs.size][0]);
            for (int i = 0; i < cells[tabs.tabs.size][0].count; i++) {
                // Rows are drawn at 15-pixel steps, starting 6 pixels down, relative to the list.
                TextStyle.drawWidth(TextStyle.style0, g, (String)lines.get(i), 2, 6 + i * cells[tabs.tabs.size][0].step, 0, 0xFFFFFFFF, 0);
            }
            for (int i2 = 0; i2 < data.extras.size(); i2++) {
                for (int i1 = 0; i1 < ((Vector)data.extras.get(i2)).size(); i1++) {
                    Item item = (Item)((Vector)data.extras.get(i2)).get(i1);
                    // Icon positions use the same row arithmetic as createHitAreas, relative to
                    // the list. The highlight compares each item with equals against the item last
                    // tapped.
                    drawItemSlotNoBorder(g, 4 + i1 * 35, (headerLines + i2 * 3) * cells[tabs.tabs.size][0].step + 15, item, selectedItem != null && selectedItem.equals(item));
                }
            }
            prepareGraphics(g);
            cells[tabs.tabs.size][0].paintWithOffset(g, -14, -11);
        } catch (Exception e) {}
    }
}
