/*
 * Shows a panel, pinned to the right edge of the screen, with two countdowns and three fixed
 * caption lines. It removes itself once five seconds pass without a hit. Both countdowns come from
 * the shared `GameScreen.clearDragWidget()` object on every paint. `startThreads` compares the
 * current time against `startTime`, and `handleHit` restarts that clock.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class CountdownScreen extends ItemGroup
{

    public CountdownScreen(int x, int y, WidgetContainer parent)
    {
        this.parent = parent;
        setSize(190, 90);
        // The `x` argument is replaced, so the left edge is the screen width minus the panel's
        // 190-pixel width.
        x = Game2.getInstance().screenWidth - width;
        setPosition(x, y);
        startTime = Util.now();
    }

    private long startTime;

    @Override
    public final void paint(Graphics g)
    {
        drawBorder(g, 0, 0, width, height, 314, -11657441, -9490898);
        IconPainter.drawIcon(g, 366, 0, width - 50, 0, 36);

        // The first timer counts down `attackDelay` milliseconds from `lastTickTime2`. For
        // example, a delay of 3000 with 4500 ms elapsed gives -1500.
        long remainingA = GameScreen.clearDragWidget().attackDelay - (Util.now() - GameScreen.clearDragWidget().lastTickTime2);
        long overflow = 0;
        // Time past zero on the first timer becomes `overflow` and comes off the second. In the
        // example, `overflow` is 1500, and a `lastTick` of 10000 leaves 8500 ms, shown as 8
        // seconds.
        if (remainingA < 0)
        {
            overflow = 0 - remainingA;
            remainingA = 0;
        }

        long remainingB = GameScreen.clearDragWidget().lastTick - overflow;
        if (remainingB < 0)
        {
            remainingB = 0;
        }

        TextStyle.drawWidth(TextStyle.style0, g, Caption.jP + Util.formatTime((int) (remainingA / 1000)), 6, 15, 0, -1,
                -16777216);
        TextStyle.drawWidth(TextStyle.style0, g, Caption.jQ + Util.formatTime((int) (remainingB / 1000)), 6, 30, 0, -1,
                -16777216);

        TextStyle.drawWidth(TextStyle.style0, g, Caption.jR, 6, 45, 0, -1, -16777216);
        TextStyle.drawWidth(TextStyle.style0, g, Caption.jS, 6, 60, 0, -1, -16777216);
        TextStyle.drawWidth(TextStyle.style0, g, Caption.jT, 6, 75, 0, -1, -16777216);
    }

    @Override
    public final void startThreads()
    {
        // Five seconds after construction or after the last hit, the panel detaches itself from
        // its parent.
        if (Util.now() - startTime >= 5000)
        {
            parent.removeChild(this);
        }
    }

    @Override
    public final void handleHit(MapObject event, int x, int y)
    {
        // Any hit on the panel restarts the five-second dismissal window.
        startTime = Util.now();
    }

    @Override
    public final Vector createHitAreas()
    {
        // Returns no hit areas.
        return null;
    }
}
