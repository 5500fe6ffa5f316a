package game.ui;

import java.util.Vector;

public final class TextLayout {

	public Vector lines = new Vector();
	public float scale;
	public String title;
}
