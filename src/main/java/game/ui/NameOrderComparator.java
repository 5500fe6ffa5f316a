/*
 * Orders EnemyEntry rows with online entries first, then by label in descending order within each
 * group.
 */
package game.ui;

import java.util.Comparator;

final class NameOrderComparator implements Comparator
{
	
	@Override
	public final int compare( Object a, Object b )
	{
		EnemyEntry ae = ( EnemyEntry ) a;
		EnemyEntry be = ( EnemyEntry ) b;
		if ( be.online == ae.online )
			return be.label.compareTo( ae.label );
		if ( be.online )
			return 1;
		return -1;
	}
	
}
