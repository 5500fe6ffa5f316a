/*
 * Shows items in a three-column scrolling grid under a tab bar. Each cell holds a picture, a
 * shortened name and a price line. The constructor maps the category to tab captions and a per-tab
 * category, then fills the opening tab from GameScreen's overlays through loadTab. On each tab
 * change, buildGrids resets category and asks GameScreen for data when that tab has no items.
 * Every per-tab array is indexed by tabBar.tabs.size, the selected tab. While tabLoaded is true
 * for that tab, updates, hit areas and painting cover only the tab bar.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ItemPanel extends ItemGridMenu {

    private TabBar tabBar;

    /**
     * One item array per tab, null until loaded. Slot i sits at grid row i/3 and column i%3, both
     * in loadTab and in paint.
     */
    public Item[][] items;

    /**
     * One slider per tab, created in loadTab. Its viewport is 288 by 150 pixels, three cells wide
     * and three rows high, and it scrolls by cellHeight.
     */
    private GridSlider[] scrollers;

    /**
     * Hit targets for each slot. createHitAreas moves them to the slot's on-screen position before
     * adding them.
     */
    private Slider[][] slotButtons;

    private Button[][] slotIcons;

    private int cellWidth, cellHeight;

    /**
     * Both are -1 when nothing is chosen. handleHit resets them on every hit and sets one from the
     * slot number carried in the hit kind.
     */
    private int selectedSlot;

    private int hoverSlot;

    private String[] tabNames;

    /**
     * Replaced by the selected tab's entry in tabCategories on every buildGrids.
     */
    public byte category;

    private byte[] tabCategories;

    /**
     * True means the tab's data was requested and its grid is not built. loadTab clears it.
     */
    private boolean[] tabLoaded;


    public ItemPanel(GameContext context, byte category, String title, int paramObject) {
        super(context, new String[]{title});
        this.cellWidth = 96;
        this.cellHeight = 50;
        this.selectedSlot = -1;
        this.hoverSlot = -1;
        this.category = category;

        // The height 87 is kept only for the paired categories 0 to 5. The item and look
        // categories set 57.
        int tabHeight = 87;

        switch (category) {
            case 0:
            case 1:
                this.tabNames = Caption.pairTabNames;
                // Either category of a pair gets the same two tabs. buildGrids then takes the
                // category from the selected tab, so opening with 1 and choosing tab 0 switches
                // category to 0.
                this.tabCategories = new byte[]{0, 1};
                break;

            case 2:
            case 3:
                this.tabNames = Caption.pairTabNames;
                this.tabCategories = new byte[]{2, 3};
                break;

            case 4:
            case 5:
                this.tabNames = Caption.pairTabNames;
                this.tabCategories = new byte[]{4, 5};
                break;

            case 8:
            case 20:
                // A negative paramObject picks the alternate captions and is reset to 0, because
                // it is used as the starting tab index below.
                if (paramObject < 0) {
                    this.tabNames = Caption.itemTabNamesAlt;
                    paramObject = 0;
                } else {
                    this.tabNames = Caption.itemTabNames;
                }

                tabHeight = 57;
                // All five tabs share one category. They differ only in the tab number that
                // buildGrids sends.
                this.tabCategories = new byte[]{category, category, category, category, category};
                break;

            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                this.tabNames = Caption.itemTabNames;
                tabHeight = 57;
                this.tabCategories = new byte[]{category, category, category, category, category};
                break;

            case 18:
            case 19:
            case 30:
            case 37:
            case 38:
                this.tabNames = Caption.lookTabNames;
                // Each look tab has its own category: tab 0 maps to 18, 1 to 30, 2 to 19, 3 to 37
                // and 4 to 38.
                this.tabCategories = new byte[]{
                        18, 30,
                        19, 37,
                        38
                };
                tabHeight = 57;
                break;
        }

        this.layer = context;
        this.hasFooter = false;

        // 1001 is the hit kind carried by the tab bar's areas, and handleHit reads it.
        StringTable ratio = new StringTable(1001, this.tabNames);
        this.tabBar = new TabBar(ratio, 5, this.getHeaderHeight(),
                this.width - 8 - 2, 23, tabHeight, (PagedScreen) this);

        this.tabLoaded = new boolean[this.tabNames.length];
        this.items = new Item[this.tabNames.length][];
        this.slotIcons = new Button[this.tabNames.length][];
        this.slotButtons = new Slider[this.tabNames.length][];
        this.scrollers = new GridSlider[this.tabNames.length];

        // loadTab fills the opening tab before buildGrids runs, so buildGrids finds items present
        // and sends no request for it.
        this.tabBar.select(paramObject);
        this.loadTab(this.tabBar.tabs.size);
        this.buildGrids();
    }


    /**
     * Builds a grid for tab index from GameScreen's overlays, one slot per overlay in list order.
     * It acts only while the selected tab still has no items. The slider gets three columns and
     * Util.ceilDiv(n, 3) rows. Finally tabLoaded[index] is left false so the grid is shown.
     */
    public final void loadTab(int index) {
        if (this.items[this.tabBar.tabs.size] == null) {
            this.tabLoaded[index] = false;
            this.items[index] = new Item[GameScreen.getInstance().overlays.size()];

            this.scrollers[index] = new GridSlider(
                    (byte) 1,
                    7,
                    this.getHeaderHeight() + 3 + 22,
                    this.cellWidth * 3,
                    this.cellHeight * 3,
                    this.cellHeight,
                    Util.ceilDiv(this.items[index].length, 3),
                    3
            );

            this.slotIcons[index] = new Button[this.items[index].length];
            this.slotButtons[index] = new Slider[this.items[index].length];

            // row counts slots across both loops. With 7 overlays, slots 0 to 2 fill the first
            // grid row and 3 to 5 the second. Slot 6 starts the third, then the counter reaches 7
            // and the method returns.
            int row = 0;

            for (int col = 0; col < this.scrollers[index].count; col++) {
                int y = col * this.cellHeight;

                for (int rowsCount = 0; rowsCount < this.scrollers[index].rows; rowsCount++) {
                    int x = rowsCount * this.cellWidth;

                    this.items[index][row] = (Item) GameScreen.getInstance().overlays.elementAt(row);

                    // The icon sits 40 px right and 14 px down inside its cell. Slot 4 (row 1,
                    // column 1) therefore gets icon position (136, 64) within the slider content.
                    this.slotIcons[index][row] = new Button(
                            x + 40,
                            y + 14,
                            0,
                            0,
                            "",
                            this,
                            1000,
                            this.items[index][row].getPrimaryCurrencyCode()
                    );

                    // Only the size is set here. createHitAreas gives the button its position.
                    this.slotButtons[index][row] = new ProxySlider(
                            (byte) 1,
                            0, 0, this.slotIcons[index][col].width,
                            this.slotIcons[index][col].height,
                            this.slotIcons[index][col].height,
                            1, this.scrollers[index]
                    );

                    row++;

                    // Ends the walk once every slot is filled, including when the last grid row is
                    // only partly used.
                    if (row >= this.slotIcons[index].length) {
                        break;
                    }
                }

                if (row >= this.slotIcons[index].length) {
                    return;
                }
            }
        }
    }


    /**
     * When page 0 becomes selected, reapplies the current tab and its category through buildGrids.
     * The null check covers any call made before the constructor creates tabBar.
     */
    @Override
    public final void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        if (this.tabBar != null && this.getSelectedIndex() == 0) {
            this.tabBar.select(this.tabBar.tabs.size);
            this.buildGrids();
        }
    }


    /**
     * Clears selection and hover, then takes category from the selected tab. Item categories call
     * sendSlotSwap with a one-based tab number, so tab 2 sends 3. Look and paired categories call
     * sendSlotRemove with just the category. Nothing is sent when the tab already has items.
     */
    private void buildGrids() {
        this.selectedSlot = this.hoverSlot = -1;
        this.category = this.tabCategories[this.tabBar.tabs.size];

        // Request the tab's items when they are not loaded yet
        if (this.items[this.tabBar.tabs.size] == null) {
            // Set before the request, so frames drawn while waiting skip the empty grid.
            this.tabLoaded[this.tabBar.tabs.size] = true;

            switch (this.category) {
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                    GameScreen.getInstance().sendSlotSwap(this.category, this.tabBar.tabs.size + 1);
                    return;

                default:
                    GameScreen.getInstance().sendSlotRemove(this.category);
                    return;
            }
        }
    }


    /**
     * Advances the tab bar. Once the tab's grid exists, it also advances the slider, every icon
     * and every button. An icon is marked selected while its button reports a hitIndex other than
     * -1.
     */
    @Override
    public final void startThreads() {
        super.startThreads();

        if (this.getSelectedIndex() == 0) {
            this.tabBar.update();

            if (this.tabLoaded[this.tabBar.tabs.size]) {
                return;
            }

            this.scrollers[this.tabBar.tabs.size].startThreads();

            for (int i = 0; i < this.slotIcons[this.tabBar.tabs.size].length; i++) {
                this.slotIcons[this.tabBar.tabs.size][i].startThreads();
                this.slotButtons[this.tabBar.tabs.size][i].startThreads();

                if (this.slotButtons[this.tabBar.tabs.size][i].hitIndex != -1) {
                    this.slotIcons[this.tabBar.tabs.size][i].selected = true;
                } else {
                    this.slotIcons[this.tabBar.tabs.size][i].selected = false;
                }
            }

            // For categories 4 and 5 with GameScreen's selectedIndex at 3, the tracker is moved
            // and turned on. hoverIndex 0 places it 80 px in from the panel's top left, and 1
            // places it 10 px in from the top right.
            if (GameScreen.getInstance().selectedIndex == 3 &&
                    (this.category == 4 ||
                            this.category == 5)) {

                if (GameScreen.getInstance().hoverIndex == 0) {
                    Game2.getInstance().tracker.trackState(this.x + 80, this.y + 80);
                } else if (GameScreen.getInstance().hoverIndex == 1) {
                    Game2.getInstance().tracker.trackState(
                            this.x + this.width - 10,
                            this.y + 10
                    );
                }

                Game2.getInstance().tracker.active = true;
            }
        }
    }


    /**
     * On page 0, adds only the tab bar's area while the grid is waiting. Otherwise it adds two
     * areas per slot that lies fully in the viewport, then the tab bar, then a 1002 area over the
     * whole slider. Kinds 2000+i and 3000+i carry slot number i.
     */
    @Override
    public final Vector createHitAreas() {
        Vector hitAreas = super.createHitAreas();

        if (this.getSelectedIndex() == 0) {
            if (this.tabLoaded[this.tabBar.tabs.size]) {
                hitAreas.addElement(this.tabBar.createHitArea());
                return hitAreas;
            }

            for (int i = 0; i < this.slotIcons[this.tabBar.tabs.size].length; i++) {
                // The screen position is the content position plus the slider origin, minus the
                // scroll offset. With pos 50, slot 4's icon at (136, 64) lands 136 px right of and
                // 14 px below the slider origin.
                int x = this.scrollers[this.tabBar.tabs.size].x +
                        this.slotIcons[this.tabBar.tabs.size][i].x;
                int y = this.scrollers[this.tabBar.tabs.size].y +
                        this.slotIcons[this.tabBar.tabs.size][i].y -
                        this.scrollers[this.tabBar.tabs.size].pos;

                // Both the top-left and bottom-right corners must be inside the viewport. A slot
                // partly scrolled out gets no areas and its button keeps its last position.
                if (Util.isInside(this.scrollers[this.tabBar.tabs.size].x,
                        this.scrollers[this.tabBar.tabs.size].y,
                        this.scrollers[this.tabBar.tabs.size].x + this.scrollers[this.tabBar.tabs.size].width,
                        this.scrollers[this.tabBar.tabs.size].y + this.scrollers[this.tabBar.tabs.size].height,
                        x, y) &&
                        Util.isInside(this.scrollers[this.tabBar.tabs.size].x,
                                this.scrollers[this.tabBar.tabs.size].y,
                                this.scrollers[this.tabBar.tabs.size].x + this.scrollers[this.tabBar.tabs.size].width,
                                this.scrollers[this.tabBar.tabs.size].y + this.scrollers[this.tabBar.tabs.size].height,
                                x + this.slotIcons[this.tabBar.tabs.size][i].width,
                                y + this.slotIcons[this.tabBar.tabs.size][i].height)) {

                    // The button is moved to the screen spot so its own hit tests match where the
                    // icon is.
                    this.slotButtons[this.tabBar.tabs.size][i].x = (short) x;
                    this.slotButtons[this.tabBar.tabs.size][i].y = (short) y;

                    hitAreas.addElement(new MapObject(
                            2000 + i,
                            this.slotButtons[this.tabBar.tabs.size][i].x,
                            this.slotButtons[this.tabBar.tabs.size][i].y,
                            this.slotButtons[this.tabBar.tabs.size][i].x + this.slotButtons[this.tabBar.tabs.size][i].width,
                            this.slotButtons[this.tabBar.tabs.size][i].y + this.slotButtons[this.tabBar.tabs.size][i].height,
                            this.slotButtons[this.tabBar.tabs.size][i],
                            (Widget) this
                    ));

                    // The 28 by 28 box starts 35 px left of and 9 px above the icon. That is cell
                    // offset (5, 5), where paint draws the item picture; for slot 4 this is (101,
                    // 55) in content.
                    hitAreas.addElement(new MapObject(
                            3000 + i,
                            x - 35,
                            y - 9,
                            x - 35 + 28,
                            y - 9 + 28,
                            this.scrollers[this.tabBar.tabs.size],
                            (Widget) this
                    ));
                }
            }

            hitAreas.addElement(this.tabBar.createHitArea());

            hitAreas.addElement(new MapObject(
                    1002,
                    this.scrollers[this.tabBar.tabs.size].x,
                    this.scrollers[this.tabBar.tabs.size].y,
                    this.scrollers[this.tabBar.tabs.size].x + this.scrollers[this.tabBar.tabs.size].width,
                    this.scrollers[this.tabBar.tabs.size].y + this.scrollers[this.tabBar.tabs.size].height,
                    this.scrollers[this.tabBar.tabs.size],
                    this
            ));

            return hitAreas;
        }

        return hitAreas;
    }


    /**
     * On page 0 every hit clears selection and hover first. Kind 3000+i selects slot i and opens
     * an item icon 30 px right of its picture box. Kind 2000+i pushes a Command with that item and
     * the category onto the layer. Kind 1001 switches tab.
     */
    @Override
    public final void handleHit(MapObject hit, int param2, int param3) {
        super.handleHit(hit, param2, param3);

        if (this.getSelectedIndex() != 0) {
            return;
        }

        this.selectedSlot = this.hoverSlot = -1;

        if (!this.tabLoaded[this.tabBar.tabs.size]) {
            // Tested before the 2000 branch because every 3000+i kind would also pass that test.
            if (hit.kind >= 3000) {
                this.selectedSlot = hit.kind - 3000;

                this.focusWidget = this.addItemIcon(
                        this,
                        this.scrollers[this.tabBar.tabs.size].x +
                                this.slotIcons[this.tabBar.tabs.size][this.selectedSlot].x - 35 + 30,
                        this.scrollers[this.tabBar.tabs.size].y +
                                this.slotIcons[this.tabBar.tabs.size][this.selectedSlot].y -
                                this.scrollers[this.tabBar.tabs.size].pos - 9,
                        28,
                        this.items[this.tabBar.tabs.size][this.selectedSlot]
                );
                return;
            }

            if (hit.kind >= 2000) {
                this.hoverSlot = hit.kind - 2000;
                this.layer.push(new Command(this.layer,
                        this.items[this.tabBar.tabs.size][this.hoverSlot],
                        this.category));
                return;
            }
        }

        switch (hit.kind) {
            case 1001:
                if (hit.anchor.pressedIndex >= 0) {
                    this.tabBar.select(hit.anchor.pressedIndex);
                    this.buildGrids();
                    break;
                }
                break;
        }
    }


    @Override
    public final void postEvent(int param1, Object param2) {
    }


    /**
     * Paints the tab bar, then every slot in a grid row the slider reports visible. The price line
     * and icon are drawn from the icon's origin, and the origin is then put back. Slots are walked
     * in the same order as loadTab, so slotIndex i is row i/3, column i%3.
     */
    @Override
    public final void paint(Graphics g) {
        super.paint(g);

        if (this.getSelectedIndex() == 0) {
            this.tabBar.paint(g);

            if (this.tabLoaded[this.tabBar.tabs.size]) {
                return;
            }

            this.paintWith(g, this.scrollers[this.tabBar.tabs.size]);

            int slotIndex = 0;
            int startX = g.translateX;
            int startY = g.translateY;

            for (int row = 0; row < this.scrollers[this.tabBar.tabs.size].count; row++) {
                int y = row * this.cellHeight;

                for (int col = 0; col < this.scrollers[this.tabBar.tabs.size].rows; col++) {
                    int x = col * this.cellWidth;

                    // Visibility is tested per grid row. slotIndex still advances for hidden rows,
                    // so later cells keep their matching items.
                    if (this.scrollers[this.tabBar.tabs.size].isIndexVisible(row)) {
                        this.drawFrameDefault(g, x, y, this.cellWidth - 3, 47, -22, 55, 56);
                        this.drawItemSlotNoBorder(g, x + 5, y + 5,
                                this.items[this.tabBar.tabs.size][slotIndex],
                                this.selectedSlot == slotIndex);

                        // The cell origin is saved here so it can be restored after drawing
                        // relative to the icon.
                        int cellX = g.translateX;
                        int cellY = g.translateY;

                        TextStyle.drawText(TextStyle.style5, g,
                                Util.truncate(this.items[this.tabBar.tabs.size][slotIndex].getType().name, 28),
                                x + 5, y + 39,
                                0, -6488, -10275328);

                        this.placeAt(g, cellX + this.slotIcons[this.tabBar.tabs.size][slotIndex].x,
                                cellY + this.slotIcons[this.tabBar.tabs.size][slotIndex].y);

                        // The price text is placed 6 px above the icon's origin.
                        TextStyle.drawText(TextStyle.style5, g,
                                Caption.priceLabel + " " + Util.formatNumber(this.items[this.tabBar.tabs.size][slotIndex].getPrimaryAmount()),
                                0, -6, 0, -1, -11184811);

                        this.slotIcons[this.tabBar.tabs.size][slotIndex].paint(g);
                        this.placeAt(g, cellX, cellY);
                    }

                    slotIndex++;

                    if (slotIndex >= this.slotIcons[this.tabBar.tabs.size].length) {
                        break;
                    }
                }

                if (slotIndex >= this.slotIcons[this.tabBar.tabs.size].length) {
                    break;
                }
            }

            this.prepareGraphics(g);
            return;
        }
    }
}
