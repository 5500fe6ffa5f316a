/*
 * Orders skill entries by ascending template iconId; the difference of two shorts cannot overflow
 * an int.
 */
package game.ui;

import java.util.Comparator;

final class SkillAscComparator
implements Comparator
{
	public final int compare(Object obj, Object obj1)
	{
		final Monster monster = (Monster)obj;
		final Monster monster1 = (Monster)obj1;
		return monster.getTemplate().iconId - monster1.getTemplate().iconId;
	}
}
