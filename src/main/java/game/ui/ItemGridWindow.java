/*
 * Reads a count-prefixed list of items from a packet and lays them out, in packet order, across
 * the cells of a grid slider. One item can be marked with a blinking frame. select stores an item
 * id and count for that frame and swaps which of the two buttons is enabled, and hit kind 101
 * undoes both. Touching the grid (hit kind 5001) opens an item icon panel beside the touched slot
 * and gives it focus.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ItemGridWindow extends PagedScreen {
    public Item[] items;
    private GridSlider grid;
    private Button pageOneButton;
    private Button pageTwoButton;
    private int selectedIndex = -1;
    private int selectedSlot = 0;

    public ItemGridWindow(GameContext context, Packet packet) {
        try {
            this.layer = context;
            setSize(208, 200);
            hasFooter = false;
            pageOneButton = addRightButton(Caption.ns, 100);
            pageTwoButton = addLeftButton(Caption.oh, 101);
            pageTwoButton.setDisabled(true);
            // The packet starts with a 16-bit item count, and Item.load then reads each item's
            // data in turn from the same stream.
            items = new Item[packet.reader.input.readShort()];
            for (int i = 0; i < items.length; i++) {
                Item item = new Item();
                item.load(packet);
                // sortKey is set to the item's position, so items[i] keeps packet order and
                // matches the row-major cell order that paint uses.
                item.sortKey = i;
                items[item.sortKey] = item;
            }
            grid = new GridSlider((byte) 1, 9, getHeaderHeight() + 5, 192, 128, 32, 6, 4);
        } catch (Exception e) {
        }
    }

    @Override
    public final void postEventFrom(int i, Object o, Widget widget) {
    }

    /**
     * The first argument is compared against Item.itemId in paint, not against an array position.
     */
    public final void select(int i, int slot) {
        selectedIndex = i;
        selectedSlot = slot;
        pageOneButton.setDisabled(true);
        pageTwoButton.setDisabled(false);
    }

    @Override
    public final void postEvent(int i, Object o) {
    }

    @Override
    public final void paint(Graphics g) {
        drawWindowFull(g, x, y, width, height, Caption.dX, (byte) 2, hasFooter);
        paintWith(g, grid);
        int i = 0;
        int drawn = 0;
        // i advances once per cell in row-major order, so cell (row, col) shows items[row * count
        // + col]. Cells past the end of the array are drawn as empty slots with a null item.
        for (int row = 0; row < grid.rows; row++) {
            for (int col = 0; col < grid.count; col++) {
                if (i < items.length) {
                    drawItemSlot(g, col * grid.step, row * grid.step, items[i],
                            row * grid.count + col == grid.pressedIndex, 0);
                } else {
                    drawItemSlot(g, col * grid.step, row * grid.step, null,
                            row * grid.count + col == grid.pressedIndex, 0);
                }
                // The drawn flag limits the frame to the first matching item. The tick test is
                // true only on ticks 6 to 9 of every ten, which makes the frame blink.
                if (drawn == 0
                        && i < items.length
                        && items[i].itemId == selectedIndex
                        && items[i].getCount() == selectedSlot
                        && Game2.getInstance().tick % 10 > 5) {
                    drawn = 1;
                    g.setColor(0xfffff600);
                    g.drawRect(col * grid.step, row * grid.step, 28, 28);
                }
                i++;
            }
        }
        prepareGraphics(g);
    }

    @Override
    public final void startThreads() {
    }

    @Override
    public final void handleHit(MapObject hit, int pointX, int pointY) {
        super.handleHit(hit, pointX, pointY);
        DialogPanel panel;
        switch (hit.kind) {
            case 100:
                try {
                    // Kind 100 sends a packet with no payload. Any exception while sending is
                    // swallowed and the window stays as it is.
                    Packet packet = Packet.ofCodeMinus123((byte) -85);
                    packet.enqueue();
                } catch (Exception e) {
                }
                break;
            case 101:
                // Resets the selection to its constructor values and re-enables the first button,
                // reversing select.
                selectedIndex = -1;
                selectedSlot = 0;
                pageOneButton.setDisabled(false);
                pageTwoButton.setDisabled(true);
                break;
            case 5001: {
                // clear the grid's highlight, then restore the touched slider's index
                Slider anchor = hit.anchor;
                int pressed = hit.anchor.pressedIndex;
                grid.pressedIndex = -1;
                anchor.pressedIndex = pressed;
                if (hit.anchor.pressedIndex >= 0) {
                    // An index past the end of items yields a null item, which leads to a null
                    // panel and clears focus.
                    Item item = hit.anchor.pressedIndex < items.length ? items[hit.anchor.pressedIndex] : null;
                    GridSlider slider;
                    if (item != null
                            && (slider = (GridSlider) hit.anchor).pressedIndex >= 0
                            && slider.pressedIndex < slider.count * slider.rows) {
                        slider.clampIndex();
                        // Example: count 6, pressedIndex 14, scroll index 1, non-zero orientation
                        // gives column 2 and visible row 14/6 - 1 = 1. With orientation 0 the
                        // scroll offset is subtracted from the column instead of the row.
                        int baseX = slider.pressedIndex % slider.count;
                        int baseY = slider.pressedIndex / slider.count
                                - (slider.index >= 0 ? slider.index : 0);
                        if (slider.orientation == 0) {
                            baseX = slider.pressedIndex % slider.count
                                    - (slider.index >= 0 ? slider.index : 0);
                            baseY = slider.pressedIndex / slider.count;
                        }
                        // The x position adds one extra step, so the panel appears just to the
                        // right of the touched slot.
                        panel = Engine.addItemIcon(this,
                                baseX * slider.step + slider.step + slider.x,
                                baseY * slider.step + slider.y,
                                slider.step, item);
                    } else {
                        panel = null;
                    }
                    focusWidget = panel;
                    // Returning here skips the break that is reached when the pressed index is
                    // negative.
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final Vector createHitAreas() {
        Vector vector = super.createHitAreas();
        // The grid region carries kind 5001, which is how grid touches reach the matching case in
        // handleHit.
        vector.addElement(grid.newRegion(5001, this));
        return vector;
    }
}
