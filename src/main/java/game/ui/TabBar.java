/*
 * A horizontal tab strip that keeps one Vector of controls per tab. Selecting a tab swaps that
 * tab's controls into the host container's children. initialize sizes a Slider grid to as many
 * whole tabs as fit in the width minus 4, and creates a Formation that offsets each label
 * vertically; update advances both. paint draws the selected-tab tile, the grid and each visible
 * label. It uses a different translation and clip path when the tabs overflow or the Formation is
 * moving. tabs.size holds the selected index.
 */
package game.ui;

import java.util.Vector;

public final class TabBar extends Engine {

    public Slider grid;

    public StringTable tabs;

    private WidgetContainer host;

    public Formation scrollBar;

    private Vector[] itemSlots;

    private short rowHeight = 21;

    public TabBar(StringTable strings, int x, int y, int w, int h, int tabWidth,
            WidgetContainer host) {
        // Both constructors pass 23 as the height, whatever h is given.
        initialize(strings, x, y, w, 23, tabWidth, host, false);
    }
    public TabBar(StringTable strings, int x, int y, int w, int h, int tabWidth,
            WidgetContainer host, boolean useAltDrawMode) {
        initialize(strings, x, y, w, 23, tabWidth, host, useAltDrawMode);
    }

    private void initialize(StringTable strings, int x, int y, int w, int h, int tabWidth,
            WidgetContainer host, boolean useAltDrawMode) {
        this.setPosition(x, y);
        this.setSize(w, h);
        this.host = host;
        this.tabs = strings;
        int minDrawMode;
        // Only whole tabs fit. For example, 5 tabs of width 50 in w 200 need 250, which is more
        // than 196, so the grid width is (196/50)×50 = 150, or three tabs.
        if (this.tabs.strings.length * tabWidth > w - 4) {
            minDrawMode = ((w - 4) / tabWidth) * tabWidth;
        } else {
            minDrawMode = this.tabs.strings.length * tabWidth;
        }
        // The grid starts 2 in from the bar's corner, with one step of tabWidth per tab and a
        // count equal to the number of strings.
        this.grid = new Slider((byte)0, 2, 2, minDrawMode, h - 3, tabWidth, this.tabs.strings.length);
        if (!useAltDrawMode) {
            this.scrollBar =
                    new Formation(0, 0, 0, 2, (byte)7, this.tabs.strings.length);
        } else {
            this.scrollBar =
                    new Formation(0, 0, 25, 2, (byte)7, this.tabs.strings.length);
        }
        // Each tab index gets its own control list, parallel to tabs.strings.
        this.itemSlots = new Vector[this.tabs.strings.length];
        for (int i = 0; i < this.itemSlots.length; i++) {
            this.itemSlots[i] = new Vector();
        }

    }

    /**
     * Removes the controls only from the host's children; itemSlots still holds them, so a later
     * select can add them back.
     */
    public final void clearItems() {
        for (int i = 0; i < this.itemSlots.length; i++) {
            for (int j = 0; j < this.itemSlots[i].size(); j++) {
                this.host.children.removeElement(this.itemSlots[i].elementAt(j));
            }
        }
    }

    public final void update() {
        this.grid.startThreads();
        this.scrollBar.advance();
    }

    public final MapObject createHitArea() {
        // The region carries tabs.id as its kind and sits at the bar's position within the host.
        return this.grid.newRegionAt(this.tabs.id, this.x, this.y, this.host);
    }

    /**
     * The index must run from 0 to the tab count minus 1. Otherwise the slot lookup throws after
     * tabs.size has already been overwritten. Every tab's controls are removed first, so only the
     * selected tab's controls remain in the host.
     */
    public final void select(int index) {
        this.tabs.size = index;
        for (int i = 0; i < this.itemSlots.length; i++) {
            for (int j = 0; j < this.itemSlots[i].size(); j++) {
                this.host.children.removeElement(this.itemSlots[i].elementAt(j));
            }
        }

        for (int i = 0; i < this.itemSlots[this.tabs.size].size(); i++) {
            this.host.children.addElement(this.itemSlots[this.tabs.size].elementAt(i));
        }

    }

    public final void paint(Graphics g) {
        // The current translation is saved so it can be restored at the end, whichever drawing
        // path is taken.
        int oldX = g.translateX;
        int oldY = g.translateY;
        placeAt(g, this.host.x + this.x, this.host.y + this.y);
        // In the fitting layout, the selected tile is drawn at 2 + index × step. A background tile
        // then spans the full inner width.
        if (this.tabs.strings.length * this.grid.step <= this.width - 4) {
            TextureUtil.drawTileIfVisible(g, 24, 0, 2 + this.tabs.size * this.grid.step, 2, this.grid.step, 20,
                    20, 20);
            TextureUtil.drawTileIfVisible(g, 60, 0, 2, 2, this.width - 4, 20, 20, 20);
        }

        Util.fillBackground(g, this.width, this.height);
        // paintOffset is used only when tabs fit and the Formation is still; otherwise grid.paint
        // is used. When the tabs overflow, the tiles are drawn without the 2-pixel inset and span
        // only the tabs' total width.
        if (!this.scrollBar.moving && this.tabs.strings.length * this.grid.step <= this.width - 4) {
            this.grid.paintOffset(g, this.host.x + this.x, this.host.y + this.y, this.grid.width,
                    this.grid.height);
        } else {
            this.grid.paint(g, this.host.x + this.x, this.host.y + this.y, this.grid.width,
                    this.grid.height);
            if (this.tabs.strings.length * this.grid.step > this.width - 4) {
                TextureUtil.drawTileIfVisible(g, 24, 0, this.tabs.size * this.grid.step, 0, this.grid.step, 20,
                        20, 20);
                TextureUtil.drawTileIfVisible(g, 60, 0, 0, 0, this.tabs.strings.length * this.grid.step, 20,
                        20, 20);
            }
        }

        // Labels are centered in their tab: with step 50, tab 2 centers at 1 + 100 + 25 - 1 = 125.
        // The hovered tab (grid.hitIndex) is drawn 1 right and 1 lower, in different colors from
        // the selected one. Each label's y also adds the Formation's offset for that index.
        for (int i = 0; i < this.grid.count; i++) {
            if (this.grid.isIndexVisible(i)) {
                String tabLabel = this.tabs.strings[i];
                // Only GameDialog hosts show a count, and only for a positive tabs.colors entry.
                // For example, 3 turns "label" into "label (3)".
                if (host instanceof GameDialog
                        && this.tabs.colors != null
                        && this.tabs.colors[i] > 0) {
                    tabLabel = tabLabel + " (" + this.tabs.colors[i] + ")";
                }
                if (i == this.tabs.size) {
                    TextStyle.drawTextAligned(TextStyle.style1, g, tabLabel,
                            1 + i * this.grid.step + this.grid.step / 2 - 1,
                            11 + this.scrollBar.getItemY(i) - 2, 2,
                            -2560, -11184811);
                } else if (i == this.grid.hitIndex) {
                    TextStyle.drawTextAligned(TextStyle.style1, g, tabLabel,
                            1 + i * this.grid.step + this.grid.step / 2,
                            12 + this.scrollBar.getItemY(i) - 2, 2,
                            -1, -11184811);
                } else {
                    TextStyle.drawTextAligned(TextStyle.style1, g, tabLabel,
                            1 + i * this.grid.step + this.grid.step / 2 - 1,
                            11 + this.scrollBar.getItemY(i) - 2, 2,
                            -1, -11184811);
                }
            }
        }

        // In the overflow or moving layout, the translation is reset to 0 and the clip set to the
        // whole screen before the saved translation is restored.
        if (this.scrollBar.moving || this.tabs.strings.length * this.grid.step > this.width - 4) {
            placeAt(g, 0, 0);
            g.setClip(0, 0, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
        }
        placeAt(g, oldX, oldY);
    }

    /**
     * Adding a control does not touch the host's children; it appears only after the next select
     * of that tab.
     */
    public final void addToTab(Component2 control, int index) {
        this.itemSlots[index].addElement(control);
    }

    /**
     * Each element is cast to Component2, so any other type throws.
     */
    public final void addItems(Vector ctrlList, int index) {
        for (int i = 0; i < ctrlList.size(); i++) {
            this.itemSlots[index].addElement((Component2)ctrlList.elementAt(i));
        }
    }

    /**
     * Appends every tab's controls in tab order, whether or not they are currently shown.
     */
    public final void collectItems(Vector out) {
        for (int i = 0; i < this.itemSlots.length; i++) {
            for (int j = 0; j < this.itemSlots[i].size(); j++) {
                out.addElement(this.itemSlots[i].elementAt(j));
            }
        }
    }

    /**
     * Only Button and Component controls have their disabled state set; any other Component2 kind
     * is left as it is.
     */
    public final void setHighlighted(boolean highlighted) {
        for (int i = 0; i < this.itemSlots.length; i++) {
            for (int j = 0; j < this.itemSlots[i].size(); j++) {
                Component2 item = (Component2)this.itemSlots[i].elementAt(j);
                if (item instanceof Button) {
                    ((Button)item).setDisabled(highlighted);
                } else if (item instanceof Component) {
                    item.setDisabled(highlighted);
                }
            }
        }

    }

    /**
     * Returns the bar's bottom edge rather than its height: y 30 with height 23 gives 53.
     */
    public final int getHeight() {
        return this.y + this.height;
    }

}
