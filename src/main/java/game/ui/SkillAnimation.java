/*
 * Skill animation data, with frames indexed by row and then by frame.
 */
package game.ui;

public final class SkillAnimation
{
	public short layer;
	public int effectType;
	public AnimationFrame[][] frames;
	public int effectId;
}
