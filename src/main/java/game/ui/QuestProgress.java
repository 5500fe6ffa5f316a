/*
 * Quest record keyed by id; it counts as complete once progress reaches required, which defaults
 * to 1.
 */
package game.ui;

public final class QuestProgress
{
	public int id;
	public String title;
	public String description;
	public String iconPath;
	public int goal;
	public int progress;
	public int rewardId;
	public int timeLimit;
	public int required = 1;
	public int count, total, bonus;
	public int level;

	public QuestProgress(final int id)
	{
		this.id = id;
	}

	public final boolean isComplete()
	{
		return (this.progress >= this.required);
	}
}
