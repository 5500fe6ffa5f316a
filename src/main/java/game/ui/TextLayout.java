/*
 * Holds a Vector of runs with its measured width and a key.
 */
package game.ui;

import java.util.Vector;

public final class TextLayout {

	public Vector runs = new Vector();
	public float width;
	public String key;
}
