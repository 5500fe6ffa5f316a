/*
 * Sizes a four-row popup to its widest caption and draws the rows through a Slider. A tap does not
 * act at once: handleHit arms a countdown, and startThreads, which also advances the list each
 * call, removes the dialog and posts the pressed row's event when the countdown ends.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Popup of the actions on the sender of the tapped chat line (view info, add
 * friend, whisper, invite to team). A picked row is posted to the parent as
 * event 6004 + row (the chat window runs it on {@code Settings2.current}),
 * then the popup closes.
 */
public final class ActionDialog extends ItemGroup {

    private static final int FIRST_ACTION = 6004;
    private static final int ROW = 18;

    private final int eventId;
    private final String[] rows;
    private final Slider list;
    private int closeTimer;

    public ActionDialog(int x, int y, int eventId, WidgetContainer parent) {
        this.eventId = eventId;
        this.parent = parent;
        rows = new String[] {Caption.detailsLabel, Caption.addFriendLabel, Caption.conversationLabel,
                Caption.allianceInviteOption};
        int w = 80;
        for (int i = 0; i < rows.length; i++) {
            // Width is the widest caption plus 16 units, never under 80; a 70-unit caption gives
            // 86.
            w = Math.max(w, TextStyle.measureUnits(TextStyle.style0, rows[i]) + 16);
        }
        setPosition(x, y);
        setSize(w, rows.length * ROW + 10);
        // The list is inset 5 units on each side with one 18-unit row per caption, which is why
        // the dialog height adds 10 to the rows.
        list = new Slider((byte) 1, 5, 5, w - 10, rows.length * ROW, ROW, rows.length);
    }

    @Override
    public void paint(Graphics g) {
        int tx = g.translateX;
        // The translation is saved here so placeAt can restore it once drawing ends.
        int ty = g.translateY;
        drawFrame(g, 0, 0, width, height, -14, 84, 5, 1, 1);
        paintWith(g, list);
        for (int i = 0; i < rows.length; i++) {
            // The row under the pointer is drawn one unit right and down.
            int off = i == list.hitIndex ? 1 : 0;
            if (i == list.pressedIndex) {
                g.setColor(8798745);
                g.fillRect(0, i * ROW, list.width, ROW);
            }
            TextStyle.drawText(TextStyle.style0, g, rows[i], 5 + off, i * ROW + ROW / 2 + off, 0, -1, -16777216);
        }
        prepareGraphics(g);
        placeAt(g, tx, ty);
    }

    @Override
    public void startThreads() {
        list.startThreads();
        // closeTimer stays 0 until a hit arms it. The pre-decrement keeps the dialog, with its
        // pressed row highlighted, for four calls after the hit. The range check posts only for a
        // valid row.
        if (closeTimer > 0 && --closeTimer == 0) {
            parent.removeChild(this);
            if (list.pressedIndex >= 0 && list.pressedIndex < rows.length) {
                parent.postEventFrom(FIRST_ACTION + list.pressedIndex, rows[list.pressedIndex], this);
            }
        }
    }

    @Override
    public Vector createHitAreas() {
        Vector areas = new Vector();
        areas.addElement(list.newRegion(eventId, this));
        return areas;
    }

    @Override
    public void handleHit(MapObject hit, int x, int y) {
        // The countdown is armed only once and only when the list reports a pressed row; further
        // taps while it runs change nothing.
        if (closeTimer == 0 && list.pressedIndex >= 0) {
            closeTimer = 4;
        }
    }
}
