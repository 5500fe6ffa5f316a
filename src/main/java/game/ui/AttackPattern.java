/*
 * Attack data for Projectile: a duration above 2 sets the effect color, and hitboxes lists the
 * frames it spawns.
 */
package game.ui;

public final class AttackPattern {
    public byte duration;
    public HitFrame[] hitboxes;
}
