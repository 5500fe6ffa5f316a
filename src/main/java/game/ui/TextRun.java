/*
 * A measured piece of text or a spacer: one constructor sizes text through Graphics.layoutText
 * plus Game2's scale, and the other scales a given width.
 */
package game.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public final class TextRun
{
	public String text;
	public float width;
	public int colorArgb;
	public int x;

	public TextRun(int color, BitmapFont font, String string, int colorArgb)
	{
		this.text = string;
		this.colorArgb = colorArgb;
		this.width = Graphics.layoutText(color, font, string).width
		+ Game2.getInstance().scale;
	}

	public TextRun(int x, int width)
	{
		this.x = x;
		// Example: width 10 at scale 2 gives 24.
		this.width = (width + 2) * Game2.getInstance().scale;
	}
}
