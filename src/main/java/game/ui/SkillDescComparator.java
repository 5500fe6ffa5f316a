/*
 * Orders skill entries by descending template iconId, the reverse of SkillAscComparator.
 */
package game.ui;

import java.util.Comparator;

final class SkillDescComparator
implements Comparator
{
	public final int compare(Object obj, Object obj1)
	{
		final Monster monster = (Monster)obj;
		final Monster monster1 = (Monster)obj1;
		return monster1.getTemplate().iconId - monster.getTemplate().iconId;
	}
}
