package game.ui;

public final class SkillTemplate
{
	public short id;
	public short iconId;
	public byte category;
	public byte kind;
	public short maxLevel;
	public String name;
	public String description;
	public byte targetType;
	/** Attack pattern shown round the owner while an effect of this template is active (0: none). */
	public short effectId;

	/**
	 * The int id is narrowed to short, so values above 32767 wrap.
	 */
	public SkillTemplate(final int id)
	{
		this.id = (short) id;
	}
}
