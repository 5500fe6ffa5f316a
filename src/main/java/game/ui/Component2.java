/*
 * A widget placed relative to its parent container that records the graphics state it sees while
 * painting and reapplies it later. paintWith stores the current translation, clip and view size
 * before painting a slider. prepareGraphics restores those stored values and then translates by
 * this widget's absolute position, so it relies on a prior paintWith call.
 */
package game.ui;

public abstract class Component2
        extends Widget {
    public WidgetContainer parent;
    public boolean visible;
    public boolean disabled;
    public boolean hidden;
    public ContainerPanel skin;
    private int startX;
    private int startY;
    private int clipWidth;
    private int clipHeight;
    private int maxWidth;
    private int maxHeight;

    /**
     * The absolute position is the parent's x plus this offset, and getY works the same way;
     * parent must be set before either is called.
     */
    @Override
    public final int getX() {
        return this.parent.x + this.x;
    }

    @Override
    public final int getY() {
        return this.parent.y + this.y;
    }

    @Override
    public final void prepareGraphics(final Graphics graphics) {
        this.placeAt(graphics, this.startX, this.startY);
        graphics.setClip(this.clipWidth, this.clipHeight, this.maxWidth, this.maxHeight);
        graphics.translate(this.getX(), this.getY());
    }

    @Override
    public final void paintWith(final Graphics graphics, final Slider slider) {
        try {
            this.startX = graphics.translateX;
            this.startY = graphics.translateY;
            this.clipWidth = graphics.getClipWidth();
            this.clipHeight = graphics.getClipHeight();
            this.maxWidth = graphics.viewWidth;
            this.maxHeight = graphics.viewHeight;
            int width = slider.width;
            int height = slider.height;
            // The slider size is capped at the recorded view size: a 300-wide slider in a 240-wide
            // view paints 240 wide.
            if (width > this.maxWidth) width = this.maxWidth;
            if (height > this.maxHeight) height = this.maxHeight;
            slider.paint(graphics, this.getX(), this.getY(), width, height);
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void tick() {
    }

    @Override
    public void startThreads() {
    }

    public void setDisabled(final boolean disabled) {
        this.disabled = disabled;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }
}
