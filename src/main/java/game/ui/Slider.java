/*
 * Models a list scrolled along one axis in whole items. index is the item the view should start
 * at, pos is the pixel scroll offset, and startThreads eases pos toward index*step within
 * minPos..maxPos. A touch runs press, then drag calls carrying the offset since the press, then
 * handlePress on release; handlePress selects the hit item only if the index did not change and
 * the pointer is still over it. consumeMove then tells whether the touch scrolled. configure or
 * setLayout must set step and the limits before the other methods are used, and paintTrack draws a
 * fading scroll bar from the same state.
 */
package game.ui;

public class Slider extends Engine {

    /**
     * When 1, the limits allow scrolling one item past either end; when 0, they do not.
     */
    public int direction;
    public int step;
    public int pos;
    public int target;
    public int index;
    public int minPos;
    public int maxPos;
    public int count;
    /**
     * Item chosen by the last release, or -1 when none was chosen.
     */
    public int pressedIndex = -1;
    public int velocity;
    /**
     * Carry of the easing in sixteenths of a pixel, kept in 0..15 between calls.
     */
    public int subPixel;
    /**
     * hitIndex is the item under the pointer at press and anchorIndex is the index at press;
     * consumeMove resets both to -1.
     */
    public int hitIndex = -1;
    public int anchorIndex = -1;
    public byte orientation;
    public boolean enabled;
    private int offsetX;
    private int offsetY;
    private int trackLength;
    /**
     * Time of the last easing step; paintTrack fades the scroll bar from it.
     */
    private long lastMoveTime;

    public Slider(byte orientation, int left, int top, int viewWidth, int viewHeight, int itemStep, int itemCount) {
        this.orientation = orientation;
        setPosition(left, top);
        this.setSize(viewWidth, viewHeight);
        // configure runs before trackLength is set, and it dispatches to a subclass override if
        // there is one.
        this.configure(1, itemStep, itemCount);
        this.trackLength = viewHeight - 20;
    }

    public void configure(int newDirection, int itemStep, int itemCount) {
        this.direction = newDirection;
        if (this.orientation == 1) {
            this.step = itemStep;
            this.count = itemCount;
            // When the items overflow the view, maxPos is rounded up to a whole step and both
            // limits gain one step of overscroll per direction. For example, height 100, step 30,
            // count 5 and direction 1 give minPos -30, and maxPos 50 rounds to 60, plus 30, to
            // give 90. Otherwise the offset stays at 0.
            if (this.height < itemCount * itemStep) {
                this.minPos = -(itemStep * this.direction);
                this.maxPos = itemCount * itemStep - this.height;
                if (this.maxPos % itemStep != 0) {
                    this.maxPos = this.maxPos / itemStep * itemStep + itemStep;
                }
                this.maxPos += itemStep * newDirection;
            } else {
                this.minPos = 0;
                this.maxPos = itemCount * itemStep - this.height;
            }

            if (this.maxPos < 0) {
                this.maxPos = 0;
            }
        } else if (this.orientation == 0) {
            // Horizontal lists apply the same rule against width through setLayout, which reads
            // the direction stored just above.
            this.setLayout(itemStep, itemCount);
        }

    }

    public void startThreads() {
        try {
            // A zero step throws ArithmeticException here; it is logged and pos stays where it is.
            if (this.index < this.minPos / this.step) {
                this.index = this.minPos / this.step;
            }

            // These bounds can be wider than clampIndex's, and the upper one always is by one
            // step. So a drag can pull the view past the clampIndex range until the next
            // clampIndex call brings it back.
            if (this.index > this.maxPos / this.step) {
                this.index = this.maxPos / this.step;
            }

            this.target = this.index * this.step;
            if (this.target < this.minPos) {
                this.target = this.minPos;
            }

            if (this.target > this.maxPos) {
                this.target = this.maxPos;
            }

            // ease the scroll position towards the target in 1/16 pixel steps
            if (this.pos != this.target) {
                // Each call covers about a quarter of the remaining distance and carries the
                // remainder. For example, pos 0 with target 60 moves by 15 with no carry, and the
                // next call adds 180/16 = 11 to reach 26 with carry 4. Negative distances shift
                // toward minus infinity, and the mask keeps the carry in 0..15.
                this.velocity = this.target - this.pos << 2;
                this.subPixel += this.velocity;
                this.pos += this.subPixel >> 4;
                this.subPixel &= 15;
                this.lastMoveTime = System.currentTimeMillis();
            }

        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public void press(int pointerX, int pointerY) {

        this.pressedIndex = -1;
        this.clampIndex();
        this.anchorIndex = this.index;
        if (this.orientation == 1 && this.step != 0) {
            this.hitIndex = (this.pos + pointerY) / this.step;
        } else if (this.orientation == 0 && this.step != 0) {
            this.hitIndex = (this.pos + pointerX) / this.step;
        }

    }

    public void drag(int dx, int dy) {

        // large items scroll faster than the finger moves
        if (this.step > 30) {
            // For example, step 40 gives divisor 25, so moves scale by 1.6. Steps of 55 or more
            // cap at 55/18, about 3 times, since (55-30)/2 is 12.
            int factor = this.step;
            if (factor > 55) {
                factor = 55;
            }

            int divisor = 30 - (factor - 30) / 2;
            if (divisor <= 0) {
                divisor = 1;
            }

            dx = dx * factor / divisor;
            dy = dy * factor / divisor;
        }

        if (this.orientation == 1 && this.step != 0) {
            // Dragging up (negative dy) raises the index, and the division truncates toward zero.
            // For example, a scaled dy of -136 with step 40 moves three items.
            this.index = this.anchorIndex - dy / this.step;
        } else if (this.orientation == 0 && this.step != 0) {
            this.index = this.anchorIndex - dx / this.step;
        }

    }

    public void handlePress(int pointerX, int pointerY) {
        this.clampIndex();
        // A drag that changed the index cancels the selection. Otherwise the item is chosen only
        // when the pointer is over the item hit at press and that item is below count, so
        // pressedIndex can keep the -1 set by press.
        if (this.anchorIndex != this.index) {
            this.pressedIndex = -1;
        } else if (this.orientation == 1 && this.step != 0 && this.hitIndex < this.count && this.hitIndex == (this.pos + pointerY) / this.step) {
            this.pressedIndex = this.hitIndex;
        } else if (this.orientation == 0 && this.step != 0 && this.hitIndex < this.count && this.hitIndex == (this.pos + pointerX) / this.step) {
            this.pressedIndex = this.hitIndex;
        }

        if (this.pressedIndex >= 0) {
            AudioManager.getInstance().playClick();
        }
    }

    // returns true if the list was scrolled since the press
    public boolean consumeMove() {

        // Both hit and anchor are cleared in either case, which ends the touch.
        if (this.anchorIndex != this.index) {
            this.hitIndex = -1;
            this.anchorIndex = -1;
            return true;
        } else {
            this.hitIndex = -1;
            this.anchorIndex = -1;
            return false;
        }
    }

    public final void reset() {
        this.clampIndex();
        this.pressedIndex = -1;
        this.hitIndex = -1;
    }

    public final void setIndex(int newIndex) {
        try {
            this.index = newIndex;
            this.clampIndex();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public void clampIndex() {
        try {
            // Keeps index in 0..maxPos/step - 1; for example, maxPos 90 and step 30 allow 0..2.
            // With maxPos 0 the second check runs after the first and leaves index at -1.
            if (this.index < 0) {
                this.index = 0;
            }

            if (this.index > this.maxPos / this.step - 1) {
                this.index = this.maxPos / this.step - 1;
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void setLayout(int itemStep, int itemCount) {
        this.step = itemStep;
        this.count = itemCount;
        if (this.width < itemCount * itemStep) {
            this.minPos = -(itemStep * this.direction);
            this.maxPos = itemCount * itemStep - this.width;
            if (this.maxPos % itemStep != 0) {
                this.maxPos = this.maxPos / itemStep * itemStep + itemStep;
            }

            this.maxPos += itemStep * this.direction;
        } else {
            this.minPos = 0;
            this.maxPos = itemCount * itemStep - this.width;
        }

        if (this.maxPos < 0) {
            this.maxPos = 0;
        }

    }

    public void paint(Graphics g, int left, int top, int clipWidth, int clipHeight) {
        this.placeAt(g, left + this.x, top + this.y);
        // Clips to clipWidth by clipHeight and then shifts by -pos on the scroll axis, so items
        // can be drawn at unscrolled content coordinates.
        g.setClip(0, 0, clipWidth, clipHeight);
        if (this.orientation == 1) {
            g.translate(0, -this.pos);
        } else if (this.orientation == 0) {
            g.translate(-this.pos, 0);
        }

    }

    public final void paintOffset(Graphics g, int left, int top, int clipWidth, int clipHeight) {
        this.placeAt(g, left + this.x, top + this.y);
    }

    public final void paintWithOffset(Graphics g, int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.paintTrack(g);
    }

    public final void paintTrack(Graphics g) {
        // The bar is drawn only for vertical lists whose items are taller than the view.
        if (this.orientation == 1 && this.count * this.step > this.height) {
            float ratio = (float) this.pos / (float) (this.maxPos - this.step);
            if (ratio < 0.0F) {
                ratio = 0.0F;
            }

            // The ratio is capped so the thumb, step pixels long, ends inside the track.
            if (ratio > 1.0F - (float) this.step / (float) this.trackLength) {
                ratio = 1.0F - (float) this.step / (float) this.trackLength;
            }

            short top = this.y < 0 ? 0 : this.y;
            int thumbY = (int) ((float) top + ratio * (float) this.trackLength);
            if (thumbY < 0) {
                thumbY = 0;
            }

            // the scroll bar fades out after the last movement
            int alpha = (int) (100.0F - (float) (System.currentTimeMillis() - this.lastMoveTime)
                    / 1000.0F * 100.0F);
            // Alpha falls by 10 per 100 ms and stops at 30, which it reaches 700 ms after the last
            // easing step.
            if (alpha < 30) {
                alpha = 30;
            }

            g.setAlpha(alpha);
            g.setColor(1345395720);
            // The track is 2 pixels wide, 10 pixels right of the view and 20 below its top. Alpha
            // is set back to 1.0 before the thumb is drawn.
            g.fillRect(this.x + this.width + 10 + this.offsetX, 20 + top + this.offsetY, 2,
                    this.trackLength);
            g.alpha = 1.0F;
            g.setColor(1358542432);
            g.fillRect(this.x + this.width + 10 + this.offsetX, 20 + thumbY + this.offsetY, 2, this.step);
        }

    }

    public final boolean isIndexVisible(int itemIndex) {
        int visibleItems;
        if (this.orientation == 1) {
            visibleItems = this.height / this.step;
        } else {
            visibleItems = this.width / this.step;
        }

        // Allows one item of margin on each side. For example, height 100, step 30 and index 4
        // give 3 visible items and accept 3 through 8. A zero step throws.
        return -1 + this.index <= itemIndex && itemIndex <= 1 + this.index + visibleItems;
    }

    public final boolean isPosVisible(int position) {
        // Accepts pixel positions from one step above the scroll offset to one step beyond the
        // view's end.
        return this.pos - this.step <= position && position <= this.pos + this.step + this.height;
    }

    public final MapObject newRegion(int id, Widget widget) {
        // The region spans the slider's own rectangle; newRegionAt shifts it by dx and dy.
        return new MapObject(id, this.x, this.y, this.x + this.width, this.y + this.height, this,
                widget);
    }

    public final MapObject newRegionWithData(int id, Widget widget, Object data) {
        return new MapObject(id, this.x, this.y, this.x + this.width, this.y + this.height, this,
                widget, data);
    }

    public final MapObject newRegionAt(int id, int dx, int dy, Widget widget) {
        return new MapObject(id, this.x + dx, this.y + dy, this.x + dx + this.width,
                this.y + dy + this.height, this, widget);
    }
}
