/*
 * Rectangular hit area from (x1, y1) to (x2, y2), tagged with a kind, a listener Widget and an
 * optional payload; given an anchor Slider, it also stores its top-left corner relative to the
 * anchor's position at creation.
 */
package game.ui;

public final class MapObject {
    public long timestamp;
    public Widget listener;
    public Slider anchor;
    public Object payload;
    public int kind;
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int offsetX;
    public int offsetY;

    public MapObject(int kind, int x1, int y1, int x2, int y2, Slider anchor, Widget listener) {
        this.kind = kind;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.anchor = anchor;
        this.listener = listener;
        // Without an anchor the offsets stay 0.
        if (anchor != null) {
            this.offsetX = x1 - anchor.x;
            this.offsetY = y1 - anchor.y;
        }

    }

    public MapObject(int kind, int x1, int y1, int x2, int y2, Slider anchor, Widget listener, Object obj) {
        this.kind = kind;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.anchor = anchor;
        this.listener = listener;
        this.payload = obj;
        if (anchor != null) {
            this.offsetX = x1 - anchor.x;
            this.offsetY = y1 - anchor.y;
        }

    }

    public final int centerX(){
        // Uses integer halving of the span, so x1 10 and x2 25 give 17.
        return x1 + (x2 - x1) / 2;
    }

    public final int centerY(){
        return y1 + (y2 - y1) / 2;
    }

    public final int width(){
        return x2 - x1;
    }

    public final int height(){
        return y2 - y1;
    }
}
