/*
 * Small bar near the bottom of the screen showing time-based progress with a labelled percentage.
 * startThreads sets progress to the milliseconds elapsed since construction, capped at
 * maxProgress. paint turns that into a percentage and a filled width. A tap anywhere on screen
 * queues a packet of type 7.
 */
package game.ui;

import java.util.Vector;

public final class ProgressScreen extends PagedScreen {
    public int progress;
    public int maxProgress;
    public int duration;
    public long startTime;
    public String label;
    public WidgetContainer owner;

    public ProgressScreen(GameContext ctx, int total, String label, int duration) {
        layer = ctx;
        this.label = label;
        this.duration = duration;
        owner = layer.top;
        setSize(150, 16);
        setPosition(Game2.getInstance().screenWidth / 2 - 75, Game2.getInstance().screenHeight - 100);
        hasFooter = false;
        maxProgress = total;
        startTime = Util.now();
    }

    @Override
    public final void postEventFrom(int event, Object arg, Widget from) {
    }

    @Override
    public final void postEvent(int event, Object arg) {
    }

    @Override
    public final void paint(Graphics g) {
        placeAt(g, x, y);

        // maxProgress must be nonzero or this division throws. Example: progress 500 of 2000 gives
        // 25%; for a width of 150 the bar is 148 wide and fills 37.
        int pct = progress * 100 / maxProgress;
        int barWidth = width - 2;
        int barHeight = height - 2;
        int fillWidth = pct * barWidth / 100;

        g.setColor(-16777216);
        g.fillRect(2, 2, barWidth, barHeight);
        TextureUtil.drawScaledTileAt(g, 93, 0, 2, 2, fillWidth, barHeight);
        TextStyle.drawPlain(g, new StringBuilder().append(label).append(": ").append(pct).append("%").toString(), width / 2, height / 2, 2, -7079423);

        // Four corner icons, then four edge strips along the top, bottom and sides, frame the bar.
        IconPainter.drawIcon(g, 376, 0, width, height, 0);
        IconPainter.drawIcon(g, 376, -180, width, 0, 0);
        IconPainter.drawIcon(g, 376, -360, 0, height, 0);
        IconPainter.drawIcon(g, 376, 180, 0, 0, 0);

        TextureUtil.drawScaledTileAt(g, 375, 90, 2, height, width - 2, 2);
        TextureUtil.drawScaledTileAt(g, 375, -270, 2, 0, width - 2, 2);
        TextureUtil.drawScaledTileAt(g, 375, 0, width, 2, 2, height - 2);
        TextureUtil.drawScaledTileAt(g, 375, -360, 0, 2, 2, height - 2);
    }

    @Override
    public final void startThreads() {
        // Elapsed milliseconds, so total is effectively a duration in milliseconds; the cap stops
        // the fill at 100%.
        progress = (int)(Util.now() - startTime);
        if (progress > maxProgress) {
            progress = maxProgress;
        }
    }

    @Override
    public final Vector createHitAreas() {
        Vector v = new Vector();
        // One area covering the whole screen, offset by -x and -y into this widget's local
        // coordinates.
        v.add(new MapObject(1000, -x, -y, Game2.getInstance().screenWidth - x, Game2.getInstance().screenHeight - y, null, this));
        return v;
    }

    @Override
    public final void handleHit(MapObject area, int localX, int localY) {
        try {
            // Exceptions from building or queuing the packet are ignored.
            Packet pkt = new Packet((byte) 7);
            pkt.enqueue();
        } catch (Exception ex) {
        }
    }
}
