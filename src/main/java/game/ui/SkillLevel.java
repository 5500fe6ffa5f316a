/*
 * Skill-level record that copies field by field, splits effectSpec into ScriptArg objects, and can
 * rewrite effectSpec for a given level.
 */
package game.ui;

public final class SkillLevel {
	public SkillLevel copy() {
		final SkillLevel result;
		(result = new SkillLevel()).id = this.id;
		result.name = this.name;
		result.description = this.description;
		result.level = this.level;
		result.effectSpec = this.effectSpec;
		result.value = this.value;
		result.sortOrder = this.sortOrder;
		return result;
	}

	public ScriptArg[] parseEffects() {
		if (this.effectSpec == null || this.effectSpec.length() <= 0) {
			return null;
		}
		final String[] split = Util.split(this.effectSpec, ";");
		final ScriptArg[] array = new ScriptArg[split.length];
		for (int i = 0; i < split.length; ++i) {
			array[i] = new ScriptArg(split[i]);
		}
		return array;
	}

	/**
	 * Stores n as level, then passes args[1]*n to addValue on each parsed ScriptArg and stores the
	 * serialized result back into effectSpec. Example: args[1]=3 and n=4 pass 12. Because
	 * effectSpec is overwritten, the next call starts from the already updated spec.
	 */
	public void scaleByLevel(final int n) {
		this.level = n;
		if (this.effectSpec != null && this.effectSpec.length() > 0) {
			final String[] split = Util.split(this.effectSpec, ";");
			final ScriptArg[] array = new ScriptArg[split.length];
			for (int i = 0; i < split.length; ++i) {
				(array[i] = new ScriptArg(split[i])).addValue(array[i].args[1] * n);
			}
			this.effectSpec = Item.serialize(array);
		}
	}

	public Object clone() {
		return this.copy();
	}

	public int id;
	public String name;
	public String description;
	public String effectSpec;
	public int level;
	public int value;
	public int sortOrder;
}
