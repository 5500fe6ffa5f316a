/*
 * Extends the one-axis slider with a two-dimensional cell number. Press records both the scrolled
 * item under the pointer and a grid cell computed from both pointer coordinates. Release reports
 * that grid cell only if the normal item test passes and the pointer is released on the same cell;
 * otherwise both results become -1. clampIndex also forces index 0 for vertical grids whose rows
 * field is zero or negative.
 */
package game.ui;

public final class GridSlider extends Slider {

    public int columns;
    public int rows;
    /**
     * Cell number recorded at press; it is -1 after construction and after a cancelled release.
     */
    public int gridIndex;

    public GridSlider(byte orientation, int left, int top, int viewWidth, int viewHeight, int columns, int itemCount,
                      int rows) {
        super(orientation, left, top, viewWidth, viewHeight, columns, itemCount);
        this.gridIndex = -1;
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public final void press(int pointerX, int pointerY) {

        this.pressedIndex = -1;
        this.clampIndex();
        this.anchorIndex = this.index;
        if (this.orientation == 1 && this.step != 0) {
            this.hitIndex = (this.pos + pointerY) / this.step;
            // Vertical grids number cells row by row, with width/step cells per row. For example,
            // step 40, width 200, pos 0 and pointer (90, 50) give column 2, row 1, cell 7.
            this.gridIndex = pointerX / this.step + (pointerY + this.pos) / this.step
                    * (this.width / this.step);
        } else if (this.orientation == 0 && this.step != 0) {
            this.hitIndex = (this.pos + pointerX) / this.step;
            // Horizontal grids add count times the pointer's row to the scrolled column index.
            this.gridIndex = (pointerY / this.step) * this.count + this.hitIndex;
        }

    }

    @Override
    public final void handlePress(int pointerX, int pointerY) {

        this.clampIndex();
        if (!Util.isInside(0, 0, this.width, this.height, pointerX, pointerY)) {
            this.pressedIndex = -1;
            this.hitIndex = -1;
        } else if (this.anchorIndex != this.index) {
            this.pressedIndex = -1;
        } else if (this.orientation == 1 && this.step != 0 && this.hitIndex < this.count
                && this.hitIndex == (this.pos + pointerY) / this.step) {
            this.pressedIndex = this.hitIndex;
        } else if (this.orientation == 0 && this.step != 0 && this.hitIndex < this.count
                && this.hitIndex == (this.pos + pointerX) / this.step) {
            this.pressedIndex = this.hitIndex;
        }

        if (this.pressedIndex >= 0) {
            // Once the item test passes, pressedIndex switches from the item number to the grid
            // cell recorded at press.
            this.pressedIndex = this.gridIndex;
        }
        int releasedCell = -1;
        if (this.orientation == 1 && this.step != 0) {
            releasedCell = pointerX / this.step + (pointerY + this.pos) / this.step
                    * (this.width / this.step);
        } else if (this.orientation == 0 && this.step != 0) {
            releasedCell = (pointerY / this.step) * this.count + (this.pos + pointerX) / this.step;
        }

        // the press only counts when released on the same cell
        if (this.gridIndex != releasedCell) {
            this.gridIndex = -1;
            this.pressedIndex = -1;
        }

        if (this.pressedIndex >= 0) {
            AudioManager.getInstance().playClick();
        }
    }

    @Override
    public final void clampIndex() {
        try {
            if (this.index < 0) {
                this.index = 0;
            }

            // Same bounds as Slider.clampIndex. A zero step throws inside the try and is logged,
            // after the index has already been raised to at least 0.
            if (this.index > this.maxPos / this.step - 1) {
                this.index = this.maxPos / this.step - 1;
            }

            if (this.orientation == 1 && this.step != 0 && this.rows <= 0) {
                this.index = 0;
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }
}
