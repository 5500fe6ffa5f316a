/*
 * Rectangle of short x, y, width and height plus a depth value.
 */
package game.ui;

public final class Rect {

	public short x, y, w, h, depth;

	public Rect(short _x, short _y, short _w, short _h, short _depth) {
		x = _x;
		y = _y;
		w = _w;
		h = _h;
		depth = _depth;
	}
}
