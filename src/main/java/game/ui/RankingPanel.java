/*
 * Shows a scrollable ranking table decoded from a server packet. The constructor reads one
 * RosterEntry per row, then layoutRows builds a vertical Slider plus one Button and one
 * ProxySlider per row. Each frame, startThreads updates those widgets and syncs each button's
 * selected flag with its row hit. createHitAreas registers only rows lying fully inside the slider
 * viewport, as kinds 3000 plus index, and adds the slider itself as kind 1003. handleHit either
 * sends a row's title and goes back, or opens a three-choice popup whose choices return through
 * postEventFrom as codes 2002 to 2004.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class RankingPanel extends PagedScreen {

    /**
     * Replaced by the constructor with one entry per decoded row; index i lines up with
     * buttons[i], rowBounds[i] and slider index i.
     */
    public RosterEntry[]  entries = new RosterEntry[0];
    /*-- widgets --*/
    public Button[]   buttons;
    /**
     * Vertical list slider over all rows; its step is the row spacing used for placing buttons and
     * painting, and its pos is the scroll offset subtracted in createHitAreas.
     */
    private Slider header;
    /**
     * Per-row hit rectangles linked to header; createHitAreas moves each one to its row's current
     * on-screen position.
     */
    private Slider[] rowBounds;

    public RankingPanel(GameContext layer, Packet packet) {
        try {
            this.layer = layer;
            setSize(315, 218);
            hasFooter = false;
            // 读数据
            int totalLen = packet.reader.input.readShort();
            this.entries = new RosterEntry[totalLen];
            for (int id = 0; id < this.entries.length; ++id) {
                this.entries[id] = new RosterEntry();
                // Ids are 1-based, so row 0 gets id 1.
                this.entries[id].id                = (id + 1);
                this.entries[id].name        = packet.reader.readString();
                this.entries[id].level        = packet.reader.input.readInt();
                // Kept as text, so a read value of 12 becomes "12%".
                this.entries[id].note = packet.reader.input.readInt() + "%";
                this.entries[id].value      = packet.reader.input.readInt();
                this.entries[id].limit         = packet.reader.input.readInt();
                this.entries[id].title = packet.readString();
            }
            layoutRows();
        } catch (Exception ex) {
            // A read error ends construction early, leaving the entries read so far and skipping
            // layoutRows.
            return;
        }
    }

    private void layoutRows() {
        // Leaves 28 px above the list for the column header strip that paint draws at y -28.
        int top = getHeaderHeight() + 28;
        // The row count passed here becomes header.count, which bounds the row loop in paint.
        this.header = new Slider((byte) 1, 4, top, this.width - 8, 154, 22, this.entries.length);
        this.buttons = new Button[this.entries.length];
        this.rowBounds = new Slider[this.entries.length];
        for (int id = 0; id < this.buttons.length; ++id) {
            // Buttons sit at x 261 in list coordinates, one per row at id times step; event id
            // 3000 plus id matches the hit kind that createHitAreas gives the row.
            this.buttons[id] = new Button(261, id * this.header.step, 0, 0, Caption.ls, this, 3000 + id, 15);
            this.buttons[id].setSize(50 - 13, 24 - 6);
            // Copies the button's rectangle and links it to header; its hitIndex is read in
            // startThreads.
            this.rowBounds[id] = new ProxySlider((byte) 1, this.buttons[id].x, this.buttons[id].y, this.buttons[id].width, this.buttons[id].height, this.buttons[id].height, 1, this.header);
        }
    }

    @Override
    public final void startThreads() {
        this.header.startThreads();
        for (int id = 0; id < this.buttons.length; ++id) {
            this.buttons[id].startThreads();
            this.buttons[id].startThreads();
            // A row's button is shown selected exactly while its ProxySlider reports a hit index
            // other than -1.
            if (this.rowBounds[id].hitIndex != -1) {
                this.buttons[id].selected = true;
            } else {
                this.buttons[id].selected = false;
            }
        }
        if (GameScreen.clearDragWidget().selectedIndex == 14 && GameScreen.clearDragWidget().hoverIndex == 0) {
            // Places the tracker 5 px in from the panel's top-right corner.
            Game2.getInstance().tracker.trackState(this.x + this.width - 5, this.y + 5);
            Game2.getInstance().tracker.active = true;
        }
    }

    @Override
    public final void postEventFrom(int button, Object payload, Widget source) {
        // Payload is the popup StringTable built in handleHit; its id is the row index, so
        // entries[st.id] is the chosen row. Exceptions are swallowed and the choice does nothing.
        switch (button) {
            case 2002: {
                StringTable st = (StringTable)payload;
                try {
                    GameScreen.clearDragWidget();
                    GameScreen.sendInviteRequest(this.entries[st.id].name);
                } catch (Exception ex) {
                }
                break;
            }
            case 2003: {
                StringTable st = (StringTable)payload;
                try {
                    GameScreen.clearDragWidget();
                    GameScreen.sendAliasRequest(this.entries[st.id].name);
                } catch (Exception ex2) {
                }
                break;
            }
            case 2004: {
                StringTable st = (StringTable)payload;
                try {
                    // Stored before the message screen is created and shown.
                    Settings2.targetName = this.entries[st.id].name;
                    SimpleScreen menu = new SimpleScreen(GameScreen.getInstance(), 6);
                    GameScreen.clearDragWidget().showMessageTo(this.entries[st.id].name, menu);
                } catch (Exception ex3) {
                }
                break;
            }
        }
    }

    @Override
    public final void postEvent(final int button, final Object payload) {
    }

    @Override
    public final Vector createHitAreas() {
        Vector<MapObject> vec = super.createHitAreas();
        for (int i = 0; i < this.buttons.length; ++i) {
            int row_x = this.header.x + this.buttons[i].x;
            // Subtracting pos makes rows follow scrolling: with step 22, row 3 sits at 66, and at
            // pos 70 its row_y is header.y minus 4.
            int row_y = this.header.y + this.buttons[i].y - this.header.pos;
            // Both corners must lie inside the slider, so in the example above row 3 gets no hit
            // area until scrolled fully back into view.
            if (Util.isInside(this.header.x, this.header.y, this.header.x + this.header.width, this.header.y + this.header.height, row_x, row_y) && Util.isInside(this.header.x, this.header.y, this.header.x + this.header.width, this.header.y + this.header.height, row_x + this.buttons[i].width, row_y + this.buttons[i].height)) {
                this.rowBounds[i].x = (short)row_x;
                this.rowBounds[i].y = (short)row_y;
                vec.addElement(new MapObject(3000 + i, this.rowBounds[i].x, this.rowBounds[i].y, this.rowBounds[i].x + this.rowBounds[i].width, this.rowBounds[i].y + this.rowBounds[i].height, this.rowBounds[i], this));
            }
        }
        // Region for the list itself; handleHit treats kind 1003 as a row press.
        vec.addElement(this.header.newRegion(1003, this));
        return vec;
    }

    @Override
    public final void paint(final Graphics g) {
        drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.gi, (byte)2, this.hasFooter);
        paintWith(g, this.header);
        drawFrameDefault(g, 0, -28, this.header.width, 28, -11, 55, 56);
        // Header labels at x 40, 90, 158 and 224 line up with the row columns drawn below, and 279
        // with the button column.
        TextStyle.drawTextAligned(TextStyle.style1, g, Caption.bg, 40, -15, 2, -6488, -10275328);
        TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iH, 90, -15, 2, -6488, -10275328);
        TextStyle.drawTextAligned(TextStyle.style1, g, Caption.ct, 158, -15, 2, -6488, -10275328);
        TextStyle.drawTextAligned(TextStyle.style1, g, Caption.cu, 224, -15, 2, -6488, -10275328);
        TextStyle.drawTextAligned(TextStyle.style1, g, Caption.lr, 279, -15, 2, -6488, -10275328);
        paintWith(g, this.header);
        // Saved so each button can be painted in its own coordinates and the translation restored
        // right after.
        int tx = g.translateX;
        int ty = g.translateY;
        for (int i = 0; i < this.header.count; ++i) {
            if (this.header.isIndexVisible(i)) {
                if (i == this.header.pressedIndex) {
                    g.setColor(13136426);
                    // The highlight stops 50 px short of the right edge, leaving the button column
                    // unshaded.
                    g.fillRect(0, i * this.header.step, this.header.width - 50, this.header.step);
                }
                RosterEntry entry = this.entries[i];
                TextStyle.drawTextAligned(TextStyle.style0, g, entry.title, 40, 8 + i * this.header.step, 2, -3604601, -16777216);
                // For example, level 5 with note "12%" shows "5+12%".
                TextStyle.drawTextAligned(TextStyle.style0, g, entry.level + "+" + entry.note, 90, 8 + i * this.header.step, 2, -3604601, -16777216);
                // For example, value 30 with limit 100 shows "30/100".
                TextStyle.drawTextAligned(TextStyle.style0, g, entry.value + "/" + entry.limit, 158, 8 + i * this.header.step, 2, -3604601, -16777216);
                TextStyle.drawTextAligned(TextStyle.style0, g, entry.name, 224, 8 + i * this.header.step, 2, -3604601, -16777216);
                placeAt(g, tx + this.buttons[i].x, ty + this.buttons[i].y);
                this.buttons[i].paint(g);
                placeAt(g, tx, ty);
            }
        }
        prepareGraphics(g);
        this.header.paintWithOffset(g, -15, -10);
    }

    @Override
    public final void handleHit(final MapObject hit, final int mx, final int my) {
        super.handleHit(hit, mx, my);
        // Kinds 3000 to 3999 are row buttons, and hit.kind minus 3000 is the row index.
        final boolean mapButton = hit.kind >= 3000 & hit.kind < 4000;
        if (mapButton) {
            try {
                AudioManager.getInstance().playClick();
                // If building or queuing the packet throws, control falls to the switch, which has
                // no case for these kinds.
                final Packet pkt = Packet.ofCodeMinus123((byte)(-92));
                pkt.writeString(this.entries[hit.kind - 3000].title);
                pkt.enqueue();
                this.goBack();
                return;
            } catch (Exception ex) {
            }
        }
        switch (hit.kind) {
            case 1001: {
                return;
            }
            case 1003: {
                // A negative pressedIndex means no row is pressed, so no popup opens.
                if (hit.anchor.pressedIndex >= 0) {
                    final int selIndex = hit.anchor.pressedIndex;
                    final Vector<MenuItem> opts = new Vector<MenuItem>();
                    opts.addElement(new MenuItem(2002, Caption.bl));
                    opts.addElement(new MenuItem(2003, Caption.bm));
                    opts.addElement(new MenuItem(2004, Caption.bn));
                    if (opts.size() > 0) {
                        final String[] labels = new String[opts.size()];
                        final short[] ids = new short[opts.size()];
                        for (int i = 0; i < opts.size(); ++i) {
                            final MenuItem menu_item = opts.elementAt(i);
                            labels[i] = menu_item.label;
                            ids[i] = (short)menu_item.id;
                        }
                        // The popup sits 25 px right of the click and carries selIndex, which
                        // postEventFrom reads back as st.id.
                        this.focusWidget = addSprite(this, mx + 25, my, new StringTable(selIndex, ids, labels));
                        break;
                    }
                }
                break;
            }
        }
    }


    @Override
    public final void clearDragWidget() {
        try {
            // When the drag widget's current entry has id 44, slot 93 is removed before the normal
            // close runs.
            if (GameScreen.clearDragWidget().getCurrentEntry() != null && GameScreen.clearDragWidget().getCurrentEntry().id == 44) {
                GameScreen.clearDragWidget();
                GameScreen.sendSlotRemove(93);
            }
        } catch (Exception ex) {
        }
        super.clearDragWidget();
    }
}
