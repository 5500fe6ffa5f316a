/*
 * Screen that reads a timed list of paired entries from a packet, shows them as numbered rows in a
 * grid under a countdown footer, and opens an action popup when a name is tapped. handleHit
 * records the tap's x in mode and builds the popup. The chosen popup entry comes back through
 * postEventFrom, which uses mode to pick the row's key or value and sends the matching request.
 * paint redraws the rows and works out the remaining time from startTime on every call.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ItemListScreen extends PagedScreen {
    /**
     * Parsed rows as KeyValue objects in packet order; grid row i shows element i.
     */
    public Vector items = new Vector();
    private TabBar menu;
    private Slider grid;
    /**
     * Countdown base read from the packet; paint subtracts the whole seconds elapsed since
     * startTime, which is taken just before reading.
     */
    private int remainingSeconds;
    private long startTime;
    private String name;
    /**
     * X of the last grid row tap in grid-local coordinates: 70–150 means the key column, 180–260
     * the value column, and anything else selects neither.
     */
    private int mode;

    public ItemListScreen(GameContext ctx, Packet pkt) {
        // Any exception while reading or building ends the constructor silently, leaving later
        // fields such as menu and grid unset.
        try {
            layer = ctx;
            layoutCentered(316, 213);
            hasFooter = false;
            startTime = Util.now();

            // read timer seconds
            remainingSeconds = pkt.reader.input.readInt();

            name = pkt.readString();

            // read items
            int cnt = pkt.reader.input.readByte();
            // The count is a signed byte, so a value above 127 reads as negative and the loop adds
            // no rows.
            for (int i = 0; i < cnt; ++i) {
                // Each entry is read as key string, value string, then one byte that paint uses to
                // choose the marker drawn between the two columns.
                KeyValue item = new KeyValue();
                item.key = pkt.readString();
                item.value = pkt.readString();
                item.line = pkt.reader.input.readByte();
                items.add(item);
            }

            // A single tab, titled with the name read from the packet.
            StringTable titles = new StringTable(1001, new String[]{
                name
            });
            menu = new TabBar(titles, 4, getHeaderHeight(), width - 8, 23, 76, this);

            // The grid is sized to the number of rows just read.
            grid = new Slider((byte) 1, 4, menu.getHeight() + 28, width - 8, 108, 18, items.size());

            menu.select(0);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void startThreads() {
        menu.update();
        grid.startThreads();
    }

    @Override
    public final void postEventFrom(int event, Object arg, Widget from) {
        // Popup choices 2002–2005 arrive with the popup's StringTable as arg. Its id is used as
        // the row index, since handleHit builds that table with the pressed row index.
        switch (event) {
            case 1002:
                return;

            case 2002: {
                StringTable mi = (StringTable)arg;
                try {
                    // An out-of-range id throws here, and the catch returns without sending
                    // anything.
                    KeyValue item = (KeyValue)items.get(mi.id);
                    String playerName = "";
                    // mode holds the x of the tap: key column or value column
                    if (mode >= 70 && mode <= 150) {
                        playerName = item.key;
                    } else if (mode >= 180 && mode <= 260) {
                        playerName = item.value;
                    }
                    GameScreen.clearDragWidget();
                    GameScreen.sendInviteRequest(playerName);
                } catch (Exception e) {
                    return;
                }
                break;
            }
            case 2003: {
                StringTable mi = (StringTable)arg;
                try {
                    KeyValue item = (KeyValue)items.get(mi.id);
                    String playerName = "";
                    if (mode >= 70 && mode <= 150) {
                        playerName = item.key;
                    } else if (mode >= 180 && mode <= 260) {
                        playerName = item.value;
                    }
                    GameScreen.clearDragWidget();
                    GameScreen.sendAliasRequest(playerName);
                } catch (Exception e) {
                    return;
                }
                break;
            }
            case 2004: {
                StringTable mi = (StringTable)arg;
                try {
                    KeyValue item = (KeyValue)items.get(mi.id);
                    String playerName = "";
                    if (mode >= 70 && mode <= 150) {
                        playerName = item.key;
                    } else if (mode >= 180 && mode <= 260) {
                        playerName = item.value;
                    }
                    // The chosen name is stored in Settings2.targetName before the message screen
                    // is built and shown for it.
                    Settings2.targetName = playerName;
                    SimpleScreen msgScreen = new SimpleScreen(GameScreen.clearDragWidget(), 6);
                    GameScreen.clearDragWidget().showMessageTo(playerName, msgScreen);
                } catch (Exception e) {
                    return;
                }
                break;
            }
            case 2005: {
                StringTable mi = (StringTable)arg;
                // Unlike the other choices, this sends the row index itself rather than a name,
                // and ignores mode.
                int index = mi.id;
                try {
                    // No request is sent when the index equals the current user value.
                    if (index == GameScreen.clearDragWidget().user) {
                        return;
                    }
                    // Marks a request as pending, then queues a packet of type 0xf9 whose only
                    // payload is the index byte. Failures are logged, not rethrown.
                    GameScreen.requestPending = true;
                    Packet req = new Packet((byte) 0xf9);
                    req.writeByte(index);
                    req.enqueue();
                } catch (Exception e) {
                    Util.logError(e);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void postEvent(int event, Object arg) {
    }

    @Override
    public final Vector createHitAreas() {
        // Adds the tab bar's area and a grid region of kind 1003, which handleHit treats as a row
        // tap.
        Vector v = super.createHitAreas();
        v.addElement(menu.createHitArea());
        v.addElement(grid.newRegion(1003, this));
        int selectedTab = menu.tabs.size;
        return v;
    }

    @Override
    public final void paint(Graphics g) {
        drawWindowFull(g, x, y, width, height, Caption.be, (byte) 2, hasFooter);
        menu.paint(g);
        paintWithSkin(g, grid);
        // Header strip 28 pixels above the grid origin, with column titles at the same x positions
        // as the row text below it.
        drawFrameDefault(g, 0, -28, grid.width, 28, 4, 55, 56);
        TextStyle.drawTextAligned(TextStyle.style1, g, Caption.js, 40, -15, 2, -10831436, -16777216);
        TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iI, 110, -15, 2, -10831436, -16777216);
        TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iI, 210, -15, 2, -10831436, -16777216);

        paintWith(g, grid);

        // Only visible rows are drawn. Row i sits at y 8 + i * step, with its number at x 40, key
        // at 110, value at 210 and a marker at 160.
        for (int i = 0; i < grid.count; ++i) {
            if (grid.isIndexVisible(i)) {
                KeyValue item = (KeyValue)items.get(i);
                // The pressed row gets a filled highlight drawn under its text.
                if (i == grid.pressedIndex) {
                    g.setColor(13136426);
                    g.fillRect(0, i * grid.step, grid.width, grid.step);
                }
                TextStyle.drawTextAligned(TextStyle.style0, g, (i + 1) + "", 40, 8 + i * grid.step, 2, -3604601, -16777216);
                TextStyle.drawTextAligned(TextStyle.style0, g, item.key, 110, 8 + i * grid.step, 2, -3604601, -16777216);
                TextStyle.drawTextAligned(TextStyle.style0, g, item.value, 210, 8 + i * grid.step, 2, -3604601, -16777216);

                if (item.line == 1) {
                    TextStyle.drawTextAligned(TextStyle.style0, g, Caption.jt, 160, 8 + i * grid.step, 2, -3604601, -16777216);
                } else if (item.line == 2) {
                    TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ju, 160, 8 + i * grid.step, 2, -3604601, -16777216);
                } else {
                    TextStyle.drawTextAligned(TextStyle.style0, g, "VS", 160, 8 + i * grid.step, 2, -3604601, -16777216);
                }
            }
        }

        prepareGraphics(g);
        // Whole elapsed seconds are subtracted from the packet value; for example, 120 with 45,500
        // ms elapsed shows 75. The result is not clamped, so it goes negative once the time runs
        // out.
        int displayTime = remainingSeconds - (int)((Util.now() - startTime) / 1000L);
        TextStyle.drawTextAligned(TextStyle.style0, g, new StringBuilder().append(Caption.jv).append(name).append(Caption.jw).append(Util.formatTime(displayTime)).toString(), width / 2, height - 18, 2, -1, -16777216);
    }

    @Override
    public final void handleHit(MapObject area, int localX, int localY) {
        // Kind 1001 taps are ignored; kind 1003 comes from the grid region added in
        // createHitAreas.
        switch (area.kind) {
            case 1001:
                return;

            case 1003: {
                int index = area.anchor.pressedIndex;
                if (index >= 0) {
                    // Stored even when the tap misses both columns, so postEventFrom always sees
                    // the x of the latest row tap.
                    mode = localX;
                    if ((localX >= 70 && localX <= 150) || (localX >= 180 && localX <= 260)) {
                        // This local Vector shadows the items field and holds only the four popup
                        // entries.
                        Vector items = new Vector();
                        items.addElement(new MenuItem(2002, Caption.bl));
                        items.addElement(new MenuItem(2003, Caption.bm));
                        items.addElement(new MenuItem(2004, Caption.bn));
                        items.addElement(new MenuItem(2005, Caption.nu));
                        if (items.size() > 0) {
                            String[] labels = new String[items.size()];
                            short[] ids = new short[items.size()];
                            for (int j = 0; j < items.size(); ++j) {
                                MenuItem mi = (MenuItem)items.elementAt(j);
                                labels[j] = mi.label;
                                ids[j] = (short)mi.id;
                            }
                            // The pressed row index becomes the table id, which postEventFrom
                            // reads back to find the row.
                            StringTable menu = new StringTable(index, ids, labels);
                            // The popup opens 25 pixels to the right of the tap and becomes the
                            // focus widget.
                            focusWidget = addSprite(this, localX + 25, localY, menu);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
