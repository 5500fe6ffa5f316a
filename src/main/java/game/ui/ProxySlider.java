/*
 * Vertical slider with a single item that repeats its own press and drag on an inner slider.
 */
package game.ui;

public final class ProxySlider extends Slider {

    private Slider inner;

    public ProxySlider(byte orientation, int left, int top, int viewWidth, int viewHeight, int itemStep, int itemCount, Slider inner) {
        super((byte) 1, left, top, viewWidth, viewHeight, itemStep, 1);
        this.inner = inner;
    }

    @Override
    public final void startThreads() {
        super.startThreads();

    }

    @Override
    public final void press(int pointerX, int pointerY) {
        super.press(pointerX, pointerY);
        this.inner.press(pointerX, pointerY);
    }

    @Override
    public final void drag(int dx, int dy) {
        super.drag(dx, dy);
        this.inner.drag(dx, dy);
        // Clearing hitIndex after a move and on release means this slider itself never reports a
        // pressed item.
        this.hitIndex = -1;
    }

    @Override
    public final void handlePress(int pointerX, int pointerY) {
        // Release is handled as a fresh press on both sliders, which also resets pressedIndex to
        // -1 here.
        super.press(pointerX, pointerY);
        this.inner.press(pointerX, pointerY);
        this.hitIndex = -1;
    }
}
