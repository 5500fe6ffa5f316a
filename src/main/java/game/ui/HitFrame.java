/*
 * One effect in an attack: a sprite, the tick it spawns on, and offsets, with offsetX mirrored
 * when the projectile faces left.
 */
package game.ui;

public final class HitFrame {
    public short spriteId;
    public byte spawnTick;
    public boolean flipped;
    public byte offsetX;
    public byte offsetY;
}
