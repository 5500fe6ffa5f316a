/*
 * Holds hp, mp, exp and a dead flag; the numbers start at -1 until assigned.
 */
package game.ui;

public final class Stats {

	public int hp = -1, mp = -1;
	public int exp = -1;
	public boolean dead;
}
