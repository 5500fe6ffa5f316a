/*
 * Adds a second, vertical scroll axis to Slider. The inherited index, pos, step and limits serve
 * the horizontal axis, while indexY, pos2, stepY, countY and minPos2..maxPos2 mirror them
 * vertically. Each touch runs press, drag and handlePress on both axes at once, and startThreads
 * eases both offsets. paint adds the vertical shift only in orientation 2. An axis with a zero
 * step is turned off, because its clamping and easing throw and are skipped.
 */
package game.ui;

public final class TwoAxisSlider extends Slider {

    public int indexY;
    /**
     * pressedRow, hitRow and anchorRow follow pressedIndex, hitIndex and anchorIndex for rows,
     * with -1 meaning unset.
     */
    public int pressedRow;
    public int hitRow;
    public int anchorRow;
    /**
     * Vertical counterpart of target: indexY*stepY clamped to minPos2..maxPos2.
     */
    private int clampedPos;
    private int minPos2;
    private int maxPos2;
    public int countY;
    public int pos2;
    public int stepY;
    private int velocity2;
    private int subPixel2;

    public TwoAxisSlider(byte orientation, int left, int top, int viewWidth, int viewHeight, int itemStep, int itemCount) {
        super(orientation, left, top, viewWidth, viewHeight, itemStep, itemCount);
        this.pressedRow = -1;
        this.hitRow = -1;
        this.anchorRow = -1;
        // The Slider constructor already ran this override with direction 1 before this body.
        // Running it again with 0 removes the one-step overscroll on both axes.
        this.configure(0, itemStep, itemCount);
    }

    @Override
    public final void configure(int newDirection, int itemStep, int itemCount) {
        this.direction = newDirection;
        if (this.orientation == 1) {
            // Vertical mode turns off the horizontal axis with step 0, and gives the vertical axis
            // step 1 and itemCount items.
            this.setLayout(0, 0);
            this.setAxisLayout(1, itemCount);
        } else if (this.orientation == 0) {
            // Horizontal mode gives the horizontal axis step 1 with itemStep as its count and
            // turns off the vertical axis. Orientation 2 combines both.
            this.setLayout(1, itemStep);
            this.setAxisLayout(0, 0);
        } else if (this.orientation == 2) {
            this.setLayout(1, itemStep);
            this.setAxisLayout(1, itemCount);
        }

    }

    @Override
    public final void startThreads() {
        try {
            // Slider.startThreads catches its own exception, so a zero horizontal step does not
            // stop the vertical easing below.
            super.startThreads();
            if (this.indexY < this.minPos2 / this.stepY) {
                this.indexY = this.minPos2 / this.stepY;
            }

            if (this.indexY > this.maxPos2 / this.stepY) {
                this.indexY = this.maxPos2 / this.stepY;
            }

            this.clampedPos = this.indexY * this.stepY;
            if (this.clampedPos < this.minPos2) {
                this.clampedPos = this.minPos2;
            }

            if (this.clampedPos > this.maxPos2) {
                this.clampedPos = this.maxPos2;
            }

            if (this.pos2 != this.clampedPos) {
                // Same quarter-distance easing as Slider, but lastMoveTime is not touched here, so
                // vertical movement alone does not refresh the scroll bar fade.
                this.velocity2 = this.clampedPos - this.pos2 << 2;
                this.subPixel2 += this.velocity2;
                this.pos2 += this.subPixel2 >> 4;
                this.subPixel2 &= 15;
            }
        } catch (Exception e) {
            // a zero vertical step leaves the vertical axis unchanged
        }
    }

    @Override
    public final void press(int pointerX, int pointerY) {

        this.pressedRow = -1;
        this.pressedIndex = -1;
        this.clampIndex();
        this.anchorIndex = this.index;
        this.anchorRow = this.indexY;
        // Columns come from pointerX and rows from pointerY whatever the orientation.
        if (this.step != 0) {
            this.hitIndex = (this.pos + pointerX) / this.step;
        }

        if (this.stepY != 0) {
            this.hitRow = (this.pos2 + pointerY) / this.stepY;
        }

    }

    @Override
    public final void drag(int dx, int dy) {

        if (this.step != 0) {
            // Drags get no speed-up here; each axis moves in whole steps from its press anchor.
            this.index = this.anchorIndex - dx / this.step;
        }

        if (this.stepY != 0) {
            this.indexY = this.anchorRow - dy / this.stepY;
        }

    }

    @Override
    public final void handlePress(int pointerX, int pointerY) {
        this.clampIndex();
        if (!Util.isInside(0, 0, this.width, this.height, pointerX, pointerY)) {
            this.hitIndex = -1;
            this.pressedIndex = -1;
            this.hitRow = -1;
            this.pressedRow = -1;
        } else {
            // Movement on either axis cancels the press. Because && binds tighter than ||, a match
            // on either axis is enough to select, and both pressedIndex and pressedRow then take
            // their press values, which may still be -1.
            if (this.anchorIndex != this.index || this.anchorRow != this.indexY) {
                this.pressedRow = -1;
                this.pressedIndex = -1;
            } else if (this.step != 0 && this.hitIndex < this.count
                    && this.hitIndex == (this.pos + pointerX) / this.step
                    || this.stepY != 0 && this.hitRow < this.countY
                    && this.hitRow == (this.pos2 + pointerY) / this.stepY) {
                this.pressedIndex = this.hitIndex;
                this.pressedRow = this.hitRow;
            }

            // The click needs a valid value on both axes.
            if (this.pressedIndex >= 0 && this.pressedRow >= 0) {
                AudioManager.getInstance().playClick();
            }

        }
    }

    @Override
    public final boolean consumeMove() {
        // Returns true when either axis moved; all four touch fields are cleared in both cases.
        if (this.anchorIndex == this.index && this.anchorRow == this.indexY) {
            this.hitIndex = -1;
            this.anchorIndex = -1;
            this.hitRow = -1;
            this.anchorRow = -1;
            return false;
        } else {
            this.hitIndex = -1;
            this.anchorIndex = -1;
            this.hitRow = -1;
            this.anchorRow = -1;
            return true;
        }
    }

    @Override
    public final void clampIndex() {
        try {
            // Slider.clampIndex logs its own failures, so the vertical bounds still apply when the
            // horizontal step is zero.
            super.clampIndex();
            if (this.indexY < 0) {
                this.indexY = 0;
            }

            // Rows range over 0..maxPos2/stepY - 1, the same rule as the horizontal axis.
            if (this.indexY > this.maxPos2 / this.stepY - 1) {
                this.indexY = this.maxPos2 / this.stepY - 1;
            }
        } catch (Exception e) {
            // a zero vertical step leaves the vertical index unchanged
        }
    }

    private void setAxisLayout(int itemStep, int itemCount) {
        this.stepY = itemStep;
        this.countY = itemCount;
        // Same limits as setLayout but measured against height. For example, height 100, step 1,
        // count 150 and direction 0 give minPos2 0 and maxPos2 50.
        if (this.height < itemCount * itemStep) {
            this.minPos2 = -(itemStep * this.direction);
            this.maxPos2 = itemCount * itemStep - this.height;
            if (this.maxPos2 % itemStep != 0) {
                this.maxPos2 = this.maxPos2 / itemStep * itemStep + itemStep;
            }

            this.maxPos2 += itemStep * this.direction;
        } else {
            this.minPos2 = 0;
            this.maxPos2 = itemCount * itemStep - this.height;
        }

        if (this.maxPos2 < 0) {
            this.maxPos2 = 0;
        }

    }

    @Override
    public final void paint(Graphics g, int left, int top, int clipWidth, int clipHeight) {
        super.paint(g, left, top, clipWidth, clipHeight);
        // Slider.paint shifts only for orientations 1 and 0, so orientation 2 gets both offsets
        // here without doubling.
        if (this.orientation == 2) {
            g.translate(-this.pos, -this.pos2);
        }

    }
}
