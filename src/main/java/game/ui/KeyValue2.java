/*
 * Mutable key/value string pair with an int index.
 */
package game.ui;

public final class KeyValue2 {

	public String key, value;

	public int index;
}
