/*
 * Named record with value, total and an extra int.
 */
package game.ui;

public final class Record {

	public String name;
	public int value, total;
	public int extra;
}
