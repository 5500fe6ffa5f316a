/*
 * Splits the message once, at construction, into lines no wider than 200 using TextStyle.style0.
 * It paints those lines inside a framed 230 by 150 window that has one captioned button. A hit of
 * kind 100 leaves the dialog through close, which calls goBack. The private helpers only forward
 * to inherited layout, button and navigation methods, and startThreads does no per-call work.
 */
package game.ui;

import com.tgame.model.Caption;

/*
 * MessageDialog3 - A window that displays a message split into several lines
 */
public final class MessageDialog3 extends PagedScreen {

    private String[] lines;

    public MessageDialog3(String message, GameContext context) {
        this.zOrder = 1;
        this.setDialogSize(230, 150);
        this.layer = context;
        this.lines = TextStyle.splitLines(TextStyle.style0, message, 200);

        this.addCaptionButton(Caption.HG, -7);
    }


    @Override
    public final void handleHit(MapObject obj, int x, int y) {
        switch (obj.kind) {
            case 100:
                this.close();
                break;
        }
    }

    @Override
    public final void postEvent(int message, Object value) {
    }

    /*
     * Draws the dialog widget
     */
    @Override
    public final void paint(Graphics g) {
        drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.cC, (byte)2, this.hasFooter);


        // The inner frame is inset 6 on each side and starts 33 down. Its height is the window
        // height minus 48, so the lines sit inside it.
        drawFrameDefault(g, 6, 33,
                this.width - 12, this.height - 48, -11, 55, 56);


        // draw all text lines
        for (int i = 0; i < this.lines.length; i++) {
            // Line i is drawn at getViewHeight()/2 + 20 + 12i - 6n, which centers the whole block
            // around that midpoint. For example, 3 lines with a view height of 200 land at 102,
            // 114 and 126.
            TextStyle.drawWidth(TextStyle.style0, g, this.lines[i], 14, this.getCenterY() / 2 + 20 + i * 12 - this.lines.length * 6, 0, -1, -16777216);
        }

    }

    @Override
    public final void startThreads() {
    }

    @Override
    public final void postEventFrom(int message, Object value, Widget sender) {
    }

    private void setDialogSize(int w, int h) {
        layoutCentered(w, h);
    }

    private Button addCaptionButton(String label, int id) {
        return addCenterButton(label, id);
    }

    private void close() {
        goBack();
    }

    private int getCenterY() {
        return getViewHeight();
    }
}
