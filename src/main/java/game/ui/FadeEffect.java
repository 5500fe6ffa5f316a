/*
 * A fading overlay placed at another Element's position. It copies that Element's typeA and starts
 * at alpha 100. When entered, it draws icon 553 at the current alpha. updateFade lowers alpha by 2
 * only on odd ticks, so it takes 50 decrements, about 100 ticks, to reach 0. The first updateFade
 * call after that removes the overlay from its owner's children. It reports zero bounds and null
 * name, label and tag.
 */
package game.ui;

public final class FadeEffect extends Element {

    public int alpha;

    public int effectId;

    public int soundId;

    /** The element whose children list holds this fade. */
    private final Element owner;

    public FadeEffect(Element sprite) {
        this.owner = sprite;
        this.setPosition(sprite.x, sprite.y);
        this.effectId = sprite.typeA;
        this.alpha = 100;
        this.soundId = 553;
    }

    @Override
    public final int getMinX() {
        return 0;
    }

    @Override
    public final int getMaxX() {
        return 0;
    }

    @Override
    public final int getMinY() {
        return 0;
    }

    @Override
    public final int getMaxY() {
        return 0;
    }

    @Override
    public final void onEnter(Graphics g) {
        g.setAlpha(this.alpha);
        IconPainter.drawIcon(g, this.soundId, 0, this.x, this.y, 3);
        // Resets the shared Graphics to full alpha so later drawing is not faded too.
        g.alpha = 1.0F;
    }

    public final void updateFade() {
        if (this.alpha > 0) {
            if (Util.currentTick() % 2L == 1L) {
                this.alpha -= 2;
            }
        } else {
            // Removal needs the owner to still hold this instance; if it is already gone, the
            // removal changes nothing.
            this.owner.children.remove(this);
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
        return 4;
    }

}
