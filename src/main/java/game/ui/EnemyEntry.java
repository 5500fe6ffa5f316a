package game.ui;

import java.util.Comparator;

public final class EnemyEntry
{
	public static final Comparator BY_NAME = new NameOrderComparator();
	
	public String name;
	public boolean directory;
	
}
