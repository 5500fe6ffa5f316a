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

	public SkillTemplate(final int id)
	{
		this.id = (short) id;
	}
}
