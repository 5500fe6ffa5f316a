/*
 * Row of player data used in lists: rank, class, stats, online state and contributions.
 */
package game.ui;

public final class PlayerRecord {

	public byte rank, classId;
	public String name;
	public short hp, mp, level, atk;
	public short def;
	public byte kind;
	public boolean online, marked;
	public int donated, contribution;

	public final int getBaseLevel() {
		// classId indexes Game2's groups array directly, so it must be a valid index there.
		return Game2.getInstance().groups[classId].level;
	}
}
