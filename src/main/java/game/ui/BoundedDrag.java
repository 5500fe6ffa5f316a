/*
 * Moves the assigned sprite by each drag delta and keeps it partly on screen instead of scrolling
 * a list. The sprite field must be set before the first drag.
 */
package game.ui;

public final class BoundedDrag extends Slider {

    public BaseScreen2 sprite;

    public BoundedDrag(byte orientation, int left, int top, int viewWidth, int viewHeight, int itemStep, int itemCount) {
        super((byte) 0, 0, 0, viewWidth, viewHeight, 1, 1);
    }

    @Override
    public final void drag(int dx, int dy) {

        int newX;
        // On each axis at least 50 pixels of the sprite stay visible. For example, a width of 80
        // lets newX range from -30 to screenWidth - 50.
        if ((newX = this.sprite.x + dx) < 50 - this.sprite.width) {
            newX = 50 - this.sprite.width;
        }

        if (newX > Game2.getInstance().screenWidth - 50) {
            newX = Game2.getInstance().screenWidth - 50;
        }

        int newY;
        if ((newY = this.sprite.y + dy) < 50 - this.sprite.height) {
            newY = 50 - this.sprite.height;
        }

        if (newY > Game2.getInstance().screenHeight - 50) {
            newY = Game2.getInstance().screenHeight - 50;
        }

        this.sprite.setPosition(newX, newY);
        if (!this.sprite.hasFooter && this.sprite.y < -10) {
            this.sprite.y = -10;
        }

    }
}
