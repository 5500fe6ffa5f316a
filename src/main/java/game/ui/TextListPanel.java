package game.ui;

import java.util.Vector;

/**
 * Small text tooltip, kept as the parent's focus widget: it closes on the next
 * tap anywhere. A tap on it is passed on to the parent window (see
 * {@link WidgetContainer#onPointerReleased}).
 */
public final class TextListPanel extends ItemGroup {

    private static final int LINE = 13;

    /** Kind of the tooltip region; no window handles it, so a tap on the tooltip does nothing there. */
    public static final int AREA = -1011;

    private final String[] lines;

    public TextListPanel(int x, int y, WidgetContainer parent, String text) {
        this.parent = parent;
        setPosition(x, y);
        // Lines wrap at 150 units; a null text gives no lines.
        String[] wrapped = TextStyle.splitLines(TextStyle.style0, text == null ? "" : text, 150);
        // A null result from splitLines becomes an empty array, so the loops below need no null
        // check.
        lines = wrapped == null ? new String[0] : wrapped;
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, TextStyle.measureUnits(TextStyle.style0, lines[i]));
        }
        // 6 units of padding left and right and 4 top and bottom: three lines give 3 x 13 + 8 =
        // 47.
        setSize(w + 12, lines.length * LINE + 8);
    }

    @Override
    public void paint(Graphics g) {
        drawFrame(g, 0, 0, width, height, -14, 84, 5, 1, 1);
        for (int i = 0; i < lines.length; i++) {
            // Each line is drawn at its vertical centre, 4 + i x 13 + 6.
            TextStyle.drawText(TextStyle.style0, g, lines[i], 6, 4 + i * LINE + LINE / 2, 0, -1, -16777216);
        }
    }

    @Override
    public void startThreads() {
    }

    @Override
    public Vector createHitAreas() {
        Vector areas = new Vector();
        areas.addElement(new MapObject(AREA, 0, 0, width, height, null, this));
        return areas;
    }

    @Override
    public void handleHit(MapObject hit, int x, int y) {
        // Any tap on the tooltip removes it from its parent.
        parent.removeChild(this);
    }
}
