/*
 * Turns drags into a handle tied to a marker actor. The handle sits at the stored origin plus the
 * drag offset, is clamped to the screen and is kept within 33 pixels of the marker's center. When
 * the handle strays further, it is either pulled back onto that circle or, with setting 12
 * enabled, the marker and its camera are moved to follow it. After every drag, the handle's
 * direction from the marker is left in angle for other code to read.
 */
package game.ui;

public final class ElasticDrag extends Slider {

    private MarkerActor target2;
    /**
     * Direction of the handle from the marker's reference point, as returned by
     * HomingMissile.angleOf with the y difference taken as center minus handle.
     */
    public int angle;
    /**
     * Taken when field initializers run, which is after the Slider constructor has positioned the
     * widget, so restorePos and drag both measure from that position.
     */
    private short originX = x;
    private short originY = y;

    public ElasticDrag(byte orientation, int left, int top, int viewWidth, int viewHeight, int itemStep, int itemCount, MarkerActor marker) {
        super((byte) 0, left, top, viewWidth, viewHeight, 1, 1);
        this.target2 = marker;

    }

    public final void restorePos() {
        this.x = this.originX;
        this.y = this.originY;
    }

    @Override
    public final void press(int pointerX, int pointerY) {
        // Shifts the pointer by half the marker's size and uses it as the drag offset from the
        // origin. For example, pointer (50, 40) with a 20 by 20 marker becomes offset (40, 30).
        pointerX -= this.target2.width / 2;
        pointerY -= this.target2.height / 2;
        this.drag(pointerX, pointerY);
    }

    @Override
    public final void drag(int dx, int dy) {
        this.x = (short) ((int) (this.originX + dx));
        this.y = (short) ((int) (this.originY + dy));


        int maxDistance = 33;

        // These four checks keep x + target2.x between 10 and screenWidth - 10, and y + target2.y
        // between 10 and screenHeight - 10. For example, with target2.x 100, x cannot go below
        // -90.
        if (this.x < 10 - this.target2.x) {
            this.x = (short) (10 - this.target2.x);
        }

        if (this.x > Game2.getInstance().screenWidth - this.target2.x - 10) {
            this.x = (short) (Game2.getInstance().screenWidth - this.target2.x - 10);
        }

        if (this.y < 10 - this.target2.y) {
            this.y = (short) (10 - this.target2.y);
        }

        if (this.y > Game2.getInstance().screenHeight - this.target2.y - 10) {
            this.y = (short) (Game2.getInstance().screenHeight - this.target2.y - 10);
        }

        int centerX = this.target2.width / 2;
        int centerY = this.target2.height / 2;
        GridCell center;
        // The reference point is the x and y of the GridCell created from the marker's offset plus
        // half its size.
        centerX = (center = GridCell.create(this.target2.offsetX + centerX, this.target2.offsetY + centerY)).x;
        centerY = center.y;
        int distX = this.x - centerX;
        // distY is center minus handle, the opposite sign order to distX, and both feed angleOf
        // below.
        int distY = centerY - this.y;
        // keep the handle within maxDistance of the marker, or pull the marker along
        if (Util.distance(this.x, this.y, centerX, centerY) > maxDistance) {
            int direction;
            // The direction is reduced to 0..90 inside its quadrant, and the cosine table gives
            // the two parts of a 33-pixel offset whose signs the quadrant picks. For example, 300
            // becomes 30, so dx = cosTable[60]*33/1000 and dy = cosTable[30]*33/1000, and both are
            // added to the center. The dx and dy parameters are reused as scratch values from here
            // on.
            if ((direction = HomingMissile.angleOf(distX, distY)) > 270) {
                direction -= 270;
                dx = HomingMissile.cosTable[90 - direction] * maxDistance / 1000;
                dy = HomingMissile.cosTable[direction] * maxDistance / 1000;
                // In each quadrant, with setting 12 off the handle is placed back on the circle
                // around the marker. With it on, the handle stays where it is and the marker
                // offset moves so the handle lies on that circle.
                if (!Settings.getInstance().isEnabled(12)) {
                    this.x = (short) (this.target2.offsetX + dx + this.target2.width / 2);
                    this.y = (short) (this.target2.offsetY + dy + this.target2.height / 2);
                } else {
                    this.target2.offsetX = (short) (this.x - dx - this.target2.width / 2);
                    this.target2.offsetY = (short) (this.y - dy - this.target2.height / 2);
                }
            } else if (direction > 180) {
                direction -= 180;
                dx = HomingMissile.cosTable[direction] * maxDistance / 1000;
                dy = HomingMissile.cosTable[90 - direction] * maxDistance / 1000;
                if (!Settings.getInstance().isEnabled(12)) {
                    this.x = (short) (this.target2.offsetX - dx + this.target2.width / 2);
                    this.y = (short) (this.target2.offsetY + dy + this.target2.height / 2);
                } else {
                    this.target2.offsetX = (short) (this.x + dx - this.target2.width / 2);
                    this.target2.offsetY = (short) (this.y - dy - this.target2.height / 2);
                }
            } else if (direction > 90) {
                direction -= 90;
                dx = HomingMissile.cosTable[90 - direction] * maxDistance / 1000;
                dy = HomingMissile.cosTable[direction] * maxDistance / 1000;
                if (!Settings.getInstance().isEnabled(12)) {
                    this.x = (short) (this.target2.offsetX - dx + this.target2.width / 2);
                    this.y = (short) (this.target2.offsetY - dy + this.target2.height / 2);
                } else {
                    this.target2.offsetX = (short) (this.x + dx - this.target2.width / 2);
                    this.target2.offsetY = (short) (this.y + dy - this.target2.height / 2);
                }
            } else {
                dx = HomingMissile.cosTable[direction] * maxDistance / 1000;
                dy = HomingMissile.cosTable[90 - direction] * maxDistance / 1000;
                if (!Settings.getInstance().isEnabled(12)) {
                    this.x = (short) (this.target2.offsetX + dx + this.target2.width / 2);
                    this.y = (short) (this.target2.offsetY - dy + this.target2.height / 2);
                } else {
                    this.target2.offsetX = (short) (this.x - dx - this.target2.width / 2);
                    this.target2.offsetY = (short) (this.y + dy - this.target2.height / 2);
                }
            }

            // The camera is set from the marker offset in both modes; when only the handle moved,
            // the offset is unchanged and is simply applied again.
            this.target2.camera.setPosition(this.target2.offsetX, this.target2.offsetY);
        }

        // The angle is taken again from the possibly moved marker, so it matches the final
        // positions of the handle and the marker.
        centerX = this.target2.width / 2;
        centerY = this.target2.height / 2;
        center = GridCell.create(this.target2.offsetX + centerX, this.target2.offsetY + centerY);
        centerX = this.x - center.x;
        centerY = center.y - this.y;
        this.angle = HomingMissile.angleOf(centerX, centerY);
    }

    @Override
    public final void handlePress(int pointerX, int pointerY) {
        // Slider.handlePress runs first, then the release test is repeated with an added bounds
        // check. A release outside the widget clears both pressedIndex and hitIndex.
        super.handlePress(pointerX, pointerY);
        this.clampIndex();
        if (!Util.isInside(0, 0, this.width, this.height, pointerX, pointerY)) {
            this.pressedIndex = -1;
            this.hitIndex = -1;
        } else {
            // The press counts only if the index is unchanged since press and the pointer is still
            // over the item hit at press.
            if (this.anchorIndex != this.index) {
                this.pressedIndex = -1;
            } else if (this.orientation == 1 && this.step != 0 && this.hitIndex < this.count
                    && this.hitIndex == (this.pos + pointerY) / this.step) {
                this.pressedIndex = this.hitIndex;
            } else if (this.orientation == 0 && this.step != 0 && this.hitIndex < this.count
                    && this.hitIndex == (this.pos + pointerX) / this.step) {
                this.pressedIndex = this.hitIndex;
            }

            if (this.pressedIndex >= 0) {
                AudioManager.getInstance().playClick();
            }

        }
    }
}
