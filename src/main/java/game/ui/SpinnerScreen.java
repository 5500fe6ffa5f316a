/*
 * Modal busy spinner that dims the screen and rotates an icon around its centre. The constructor
 * removes the focus widgets of the context and of its top layer before showing. Each startThreads
 * call turns the icon 45 degrees, and after 10 seconds it pops the layer instead.
 */
package game.ui;

public final class SpinnerScreen extends BaseScreen2 {
    public int angle;
    public int frame;
    public long startTime;

    public SpinnerScreen(GameContext ctx) {
        ctx.removeChild(ctx.focusWidget);
        if (ctx.top != null) {
            ctx.top.removeChild(ctx.top.focusWidget);
        }
        zOrder = 4;
        layer = ctx;
        layoutCentered(100, 100);
        refreshBack();
        angle = 0;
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
        // The first 10 paints draw nothing, the next 5 draw the dim overlay with the icon
        // unrotated, and later paints draw the rotating icon with blending enabled.
        if (frame < 10) {
            ++frame;
        } else if (frame < 15) {
            ++frame;
            g.reset();
            g.setAlpha(65);
            g.setColor(0);
            g.fillRect(0, 0, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
            IconPainter.drawIcon(g, 459, 0, Game2.getInstance().screenWidth / 2, Game2.getInstance().screenHeight / 2, 3);
            g.alpha = 1.0F;
        } else {
            g.reset();
            g.setAlpha(65);
            g.setColor(0);
            g.fillRect(0, 0, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
            g.alpha = 1.0F;
            g.blendEnabled = true;
            IconPainter.drawIcon(g, 459, angle, Game2.getInstance().screenWidth / 2, Game2.getInstance().screenHeight / 2, 3);
            g.blendEnabled = false;
        }
    }

    @Override
    public final void startThreads() {
        if (Util.now() - startTime > 10000L) {
            layer.popIfCaption();
            return;
        }

        // 45-degree steps wrap back to 0 at 360, so one full turn takes 8 calls.
        angle += 45;
        if (angle >= 360) {
            angle = 0;
        }
    }
}
