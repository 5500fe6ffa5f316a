package game.ui;

/**
 * A drifting light speck of the lobby background: {@code count} of them share the upper half of
 * the screen and move across it, each starting in its own column.
 */
final class Panel {

    private final int kind;
    private final int speed;
    private final int areaWidth;
    private final int areaHeight;
    private int x;
    private int y;
    private int phase;

    Panel(int kind, int speed, int x, int y, int index, int count, int areaWidth, int areaHeight) {
        this.kind = kind;
        this.speed = speed;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        // Columns are spread evenly over the width by multiplying before dividing: index 2 of
        // count 4 in width 240 starts at x + 120. count must not be 0.
        this.x = x + index * areaWidth / count;
        // Rows step 37 px per index, wrapped into the height. Math.max keeps the modulo defined
        // when areaHeight is 0.
        this.y = y + (index * 37) % Math.max(1, areaHeight);
        this.phase = index * 7;
    }

    /** Moves the speck; it comes back on the left side when it leaves the area. */
    public void update() {
        this.phase++;
        // Moves one pixel every speed updates, so speed must not be 0.
        if (this.phase % this.speed == 0) {
            this.x++;
        }
        if (this.x > this.areaWidth) {
            this.x = 0;
        }
    }

    public void paint(Graphics g) {
        // The size blinks between kind + 1 and kind + 2, switching every 8 updates.
        int size = this.kind + 1 + (this.phase / 8) % 2;
        g.setColor(0x60FFFFE0);
        g.fillRect(this.x, this.y + (this.phase / 16) % 3, size, size);
    }
}
