/*
 * Per-player skill entry that finds its SkillTemplate in Game2's table by templateId. It allows a
 * cast only when its cooldown has passed and the player's mp covers manaCost, and it splits its
 * ';'-separated effectSpec into ScriptArg objects. Calling startCooldown after a cast makes
 * checkCast refuse until cooldownMs has passed. The two static comparators sort entries by their
 * template's iconId.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Comparator;

public final class Monster implements Cloneable
{
	private int failCount = 0;
	public static final Comparator ascendingByTemplate = new SkillAscComparator();
	public static final Comparator descendingByTemplate = new SkillDescComparator();

	/**
	 * Shallow copy through Object.clone; if that throws, the error is logged and null is returned.
	 */
	public final Monster copy()
	{
		try
		{
			return (Monster) super.clone();
		} catch (Exception e)
		{
			Util.logError(e);
		}
		return null;
	}

	public final SkillTemplate getTemplate()
	{
		return Game2.getInstance().skillTemplates[this.templateId];
	}

	public final boolean isActive()
	{
		// kinds below 5, plus kind 6
		if (getTemplate().kind < 5 || getTemplate().kind == 6) {
			return true;
		}
		return false;
	}

	public final boolean isInstant()
	{
		if (getTemplate().kind == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Passes only when cooldownEnd is strictly before now and mp is at least manaCost. When it
	 * fails for the local player, it shows a message if even maxMp is below the cost, or, while
	 * OptionsScreen.paused2 is set, clears that flag and shows the message once.
	 */
	public final boolean checkCast(Player player)
	{
		if ((this.cooldownEnd < Util.now()) && (player.mp >= this.manaCost))
		{
			this.failCount = 0;
			return true;
		}
		this.failCount += 1;
		if (this.failCount >= 2) {
			this.failCount = 0;
		}
		if ((player.maxMp < this.manaCost) && (player.isLocal())) {
			Game2.getInstance().host.showMessage(Caption.kx + " " + getTemplate().name, -65536);
		} else if ((OptionsScreen.paused2) && (player.mp < this.manaCost) && (player.isLocal()))
		{
			OptionsScreen.paused2 = false;
			Game2.getInstance().host.showMessage(Caption.kx + " " + getTemplate().name, -65536);
		}
		return false;
	}

	public final void startCooldown()
	{
		this.cooldownEnd = (Util.now() + this.cooldownMs);
	}

	/**
	 * Goes negative once cooldownEnd is behind the current time.
	 */
	public final float getRemainingMs()
	{
		return (float) (this.cooldownEnd - Util.now());
	}

	/**
	 * Returns null for a null or empty spec, otherwise one ScriptArg per piece Util.split yields.
	 */
	public final ScriptArg[] parseEffects()
	{
		if ((this.effectSpec == null) || (this.effectSpec.length() <= 0)) {
			return null;
		}
		String[] parts = Util.split(this.effectSpec, ";");
		ScriptArg[] args = new ScriptArg[parts.length];
		for (int i = 0; i < parts.length; i++) {
			args[i] = new ScriptArg(parts[i]);
		}
		return args;
	}

	public final boolean isSpecial()
	{
		if ((this.templateId == 11) || (this.templateId == 36)) {
			return true;
		}
		return false;
	}

	@Override
	public final Object clone()
	{
		return copy();
	}

	public byte slot;
	public short templateId;
	public short level;

	public int cooldownMs;
	public short tier;
	/**
	 * Absolute time on Util.now()'s clock, set by startCooldown.
	 */
	public long cooldownEnd;
	public short manaCost;
	public short castTime;
	public short range;
	public byte element;
	public String effectSpec;
	public boolean enabled;
	/** Set when the skill was chosen while another cast was running: it may start at once. */
	public boolean queued;
}
