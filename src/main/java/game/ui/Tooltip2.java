/*
 * Shows a speech-bubble tooltip: the constructor trims emoji codes to four and then wraps and
 * sizes the text, placeAndCheckExpired positions the box and reports its age, and draw paints it.
 */
package game.ui;

import java.util.Vector;

public final class Tooltip2 extends Engine {
	private String[] lines;
	private Vector icons;
	private int lineHeight;
	private long createdAt;

	public Tooltip2(String text){
		this.icons = new Vector();
		this.lineHeight = 8;
		this.setSize(80, 20);

		// Remove emoji codes from the text, one per pass, once more than four are found
		boolean retry = true;
		// Each match restarts the scan (i = -1) on a lowercase copy; with six codes, each pass
		// cuts one until four remain, and an exception stops the stripping.
		while(retry){
			try{
				String remaining = text.toLowerCase();
				retry = false;
				int found = 0;
				for(int i = 0; i < Emoji.codes.length; i++){
					int index;
					if((index = remaining.indexOf(Emoji.codes[i].code)) >= 0){
						if(++found > 4){
							int cut = text.toLowerCase().indexOf(Emoji.codes[i].code);
							text = text.substring(0, cut) + text.substring(cut + Emoji.codes[i].code.length(), text.length());
							retry = true;
							break;
						}

						remaining = remaining.substring(0, index) + remaining.substring(index + Emoji.codes[i].code.length(), remaining.length());
						i = -1;
					}
				}
				continue;
			} catch(Exception e){
			}
			break;
		}

		int minWidth = this.icons.size() * 20;
		this.createdAt = Util.now();
		this.lines = TextStyle.splitLines(TextStyle.style5, text, this.width - 10);
		int textWidth;
		// Text wraps at 70 and the initial 80 width shrinks to the widest line plus 10; height is
		// one line more than the line count, so 2 lines give 24, and both are then clamped to at
		// least 40 by 20.
		if((textWidth = TextStyle.maxUnits(TextStyle.style5, this.lines)) + 10 < this.width){
			this.width = (short)(textWidth + 10);
		}

		if(this.width < minWidth){
			this.width = (short)minWidth;
		}

		this.height = (short)(this.lines.length * this.lineHeight + this.lineHeight);
		if(this.lines.length * this.lineHeight + this.lineHeight > 20){
			this.height = (short)(this.lines.length * this.lineHeight + this.lineHeight);
		}

		if(this.icons.size() > 0){
			this.height += 16;
		}

		if(this.width < 40){
			this.width = 40;
		}

		if(this.height < 20){
			this.height = 20;
		}
	}

	/**
	 * Sets the top-left corner so the box is centered on centerX with its bottom 7 above bottomY;
	 * returns true once more than 10000 has passed on Util.now() since construction.
	 */
	public final boolean placeAndCheckExpired(int centerX, int bottomY){
		this.x = (short)(centerX - this.width / 2);
		this.y = (short)(bottomY - this.height - 7);
		return Util.now() - this.createdAt > 10000L;
	}

	public final void draw(Graphics g){
		g.setColor(-7056866);
		this.drawFrameDefault(g, this.x, this.y, this.width, this.height, -12, 380, -12);
		IconPainter.drawIcon(g, 381, 0, this.x + this.width / 2 + 3, this.y + this.height + 7, 33);
		g.restore();

		for(int i = 0; i < this.lines.length; ++i){
			TextStyle.drawWidth(TextStyle.style5, g, this.lines[i], this.x + this.width / 2, this.y + this.lineHeight + i * this.lineHeight, 2, -1, 0);
		}

	}
}
