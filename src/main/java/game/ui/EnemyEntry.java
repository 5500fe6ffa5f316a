/*
 * A list row with a label and an online flag, meant to be sorted with sortOrder.
 */
package game.ui;

import java.util.Comparator;

public final class EnemyEntry
{
	public static final Comparator sortOrder = new NameOrderComparator();
	
	public String label;
	public boolean online;
	
}
