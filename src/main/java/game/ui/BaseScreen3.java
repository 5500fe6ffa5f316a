package game.ui;

/**
 * A context with nothing of its own to do: panels are added to it and it does nothing on its
 * own per frame. {@link LoginScreen} and {@link ReloadScreen} build on it.
 */
public class BaseScreen3 extends GameContext {

    /** Time (ms) before which the context does not act on input. */
    protected long readyAt;

    /** Centers {@code panel} on the screen and shows it above this context's pages. */
    public void addPanel(WidgetContainer panel) {
        // Integer halving; a panel larger than the context gets a negative offset and overhangs
        // both sides.
        panel.setPosition((this.width - panel.width) / 2, (this.height - panel.height) / 2);
        this.push(panel);
    }

    /** The context ignores input for the next {@code millis} ms (so a tap that opened it does not act on it). */
    public void setDelay(int millis) {
        // readyAt is an absolute Util.now() time; a delay of 0 or less ends the wait at once.
        this.readyAt = Util.now() + millis;
    }

    /** True while the delay set by {@link #setDelay(int)} runs. */
    public boolean isWaiting() {
        return Util.now() < this.readyAt;
    }

    /**
     * These empty overrides make the context do nothing by itself; subclasses override only what
     * they need.
     */
    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void startThreads() {
    }

    @Override
    public void tick() {
    }

    @Override
    public void paint(Graphics g) {
    }

    @Override
    public void handleHit(MapObject hit, int x, int y) {
    }

    @Override
    public void postEventFrom(int event, Object data, Widget source) {
    }

    @Override
    public void postEvent(int event, Object data) {
    }
}
