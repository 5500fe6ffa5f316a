/*
 * A drawable Element whose spriteId indexes the GameScreen widget's slots array. The Bone found
 * there supplies width, height and frame count. Bounds are centered horizontally on x, with y as
 * the bottom edge. Drawing defers to the attached Mob, else to the Projectile, else draws the
 * sprite itself. getKind returns the Bone's frameCount captured at construction, or 0 if no Bone
 * was found then.
 */
package game.ui;

public final class Joint extends Element {

    public byte frame;

    public short spriteId;

    public short offsetX;

    public short offsetY;

    public Projectile attachment;

    public Mob animation;

    public int layer;

    /**
     * Returns null when slots is null or the lookup throws. For example, spriteId 40000 wraps to
     * -25536 as a short, and that index throws.
     */
    public final Bone getSpriteInfo() {
        try {
            if (GameScreen.clearDragWidget().slots == null) {
                return null;
            } else {
                return GameScreen.clearDragWidget().slots[this.spriteId];
            }
        } catch (Exception ex) {
            return null;
        }
    }

    public Joint(int spriteId) {
        this.spriteId = (short)spriteId;
        Bone info = this.getSpriteInfo();
        this.layer = info != null ? info.frameCount : 0;
    }

    @Override
    public final int getMinX() {
        // Requires a Bone for spriteId. For example, x 100 and width 32 give a horizontal span of
        // 84 to 116.
        return this.x - this.getSpriteInfo().width / 2;
    }

    @Override
    public final int getMaxX() {
        return this.x + this.getSpriteInfo().width / 2;
    }

    @Override
    public final int getMinY() {
        // The sprite extends upward from y: y 200 and height 40 give a top of 160.
        return this.y - this.getSpriteInfo().height;
    }

    @Override
    public final int getMaxY() {
        return this.y;
    }

    @Override
    public final void onEnter(Graphics g) {
        if (this.animation != null) {
            this.animation.onEnter(g);
        } else if (this.attachment != null) {
            this.attachment.onEnter(g);
        } else {
            // Sprite 302 is drawn mirrored, with its frame taken from Game2's tick divided by 50,
            // so the frame advances once per 50 ticks. The mirror flag is cleared afterwards so
            // other drawing is not flipped.
            if (this.spriteId == 302) {
                g.mirror = true;
                IconPainter.drawIcon(g, this.spriteId,
                                     Game2.getInstance().tick / 50,
                                     this.x,this.y, this.getSpriteInfo().width,
                                     this.getSpriteInfo().height,33);
                g.mirror = false;
            } else {
                IconPainter.drawIcon(g, this.spriteId, Util.variant(this.frame), this.x,this.y,
                        this.getSpriteInfo().width, this.getSpriteInfo().height,33);
            }
        }
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final String getLabel() {
        return null;
    }

    @Override
    public final String getTag() {
        return null;
    }

    @Override
    public final void onLeave(Graphics g) {
    }

    @Override
    public final int getKind() {
        return this.layer;
    }

}
