package game.ui;

/**
 * The touch hit-map of a {@link Widget} ({@code Widget.hitMap}): the tap regions the
 * widget built in {@code createHitAreas()}, and the state of the pointer that is
 * currently held on one of them.
 * <p>
 * Points are given in the widget's own coordinates (the container subtracts the
 * widget position). A region's {@code anchor} slider, when it has one, follows the
 * pointer: {@code press} on the press point, {@code drag} with the movement since
 * the press and {@code handlePress} on the release point, all relative to the
 * region's top left corner.
 */
public final class PointerTracker {

    /** The tap regions, first match wins. */
    public MapObject[] slots = new MapObject[0];

    /** Where the pointer went down and where it was released (set by the container). */
    public GridCell primary;
    public GridCell secondary;

    /** Index of the region being held, -1 when the pointer is up or missed every region. */
    public int activeSlot = -1;

    private int pressX;
    private int pressY;
    private long pressTime;

    /**
     * Pointer down at (x, y): finds the first region containing the point, makes it
     * the active one and presses its slider.
     *
     * @return the index of the region hit, or -1
     */
    public int beginDrag(int x, int y) {
        // Reset first, so a press that misses every region leaves nothing held.
        activeSlot = -1;
        for (int i = 0; i < slots.length; i++) {
            MapObject slot = slots[i];
            // Null slots are skipped. With overlapping regions, the lower index wins.
            if (slot != null && contains(slot, x, y)) {
                activeSlot = i;
                pressX = x;
                pressY = y;
                pressTime = System.currentTimeMillis();
                // The region also records when it was pressed.
                slot.timestamp = pressTime;
                if (slot.anchor != null) {
                    // The slider gets the point relative to the region's top left corner.
                    slot.anchor.press(x - slot.x1, y - slot.y1);
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Pointer moved to (x, y) while a region is held: drags its slider.
     *
     * @return the held region, or null when none is held
     */
    public MapObject dragTo(int x, int y) {
        MapObject slot = getActive();
        if (slot != null && slot.anchor != null) {
            // The drag offset is the total movement since the press, not since the last move. A
            // press at (10, 20) moved to (15, 28) gives drag(5, 8).
            slot.anchor.drag(x - pressX, y - pressY);
        }
        return slot;
    }

    /** Keeps dragging {@code slider} (the slider of the region pressed first) to (x, y). */
    public void forwardTo(Slider slider, int x, int y) {
        if (slider != null) {
            // Uses this tracker's press point even though the slider belongs to the first pressed
            // region.
            slider.drag(x - pressX, y - pressY);
        }
    }

    /**
     * Pointer released at (x, y): ends the hold. The held region's slider gets the
     * release point.
     *
     * @return the held region when the release is inside it (a tap), otherwise null
     */
    public MapObject endDrag(int x, int y) {
        MapObject slot = getActive();
        // Cleared before the checks, so the hold always ends here.
        activeSlot = -1;
        if (slot == null) {
            return null;
        }
        if (slot.anchor != null) {
            slot.anchor.handlePress(x - slot.x1, y - slot.y1);
        }
        // A release outside the region cancels the tap. The slider has still received the release
        // point.
        return contains(slot, x, y) ? slot : null;
    }

    /** True while a region is held and has been held for at least {@code minMillis}. */
    public boolean isHoldReady(int minMillis) {
        // Measured in wall-clock milliseconds from beginDrag.
        return getActive() != null && System.currentTimeMillis() - pressTime >= minMillis;
    }

    private MapObject getActive() {
        // Guards against slots being replaced by a shorter array while a region is held.
        if (activeSlot < 0 || activeSlot >= slots.length) {
            return null;
        }
        return slots[activeSlot];
    }

    private static boolean contains(MapObject slot, int x, int y) {
        // x2 and y2 are exclusive: x1 = 0 and x2 = 10 cover columns 0 to 9.
        return x >= slot.x1 && x < slot.x2 && y >= slot.y1 && y < slot.y2;
    }
}
