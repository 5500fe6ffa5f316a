/*
 * One skill-animation frame: caster sprite, plus an optional projectile and hit effect, each with
 * an offset.
 */
package game.ui;

public final class AnimationFrame
{
	public byte spriteIndex;
	public byte frameLayer;
	public short projectileId;
	public byte offsetX;
	public byte offsetY;
	public short hitEffectId;
	public byte hitOffsetX;
	public byte hitOffsetY;
}
