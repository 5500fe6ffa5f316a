/*
 * Pairs a one-byte code with a short value; the int passed in is narrowed, so 300 is stored as 44.
 */
package game.ui;

public final class Flag {

	public byte code;
	public short value;

	public Flag(int _code) {
		code = (byte) _code;
	}
}
