/*
 * Renders and measures text for seven font slots, pairing each public style handle with the
 * FontState at the same array position. The static block builds both arrays, then
 * refreshVisibility gives a handle its slot number only when that slot's font is loaded and -1
 * otherwise, so state() yields null for an unloaded style. Measuring methods turn pixel widths
 * into layout units by dividing by the game scale and rounding up, and wrapWords breaks text into
 * lines while carrying emoji codes across breaks. Every draw method first returns early when
 * shouldSkipDraw says so. Three caches (per-font widths, static run widths, per-style layouts) are
 * each emptied once they pass 500 entries, and reset empties the last two.
 */
package game.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.Hashtable;
import java.util.Vector;

public final class TextStyle {
	/**
	 * Slot number into styles while that slot's font is loaded, otherwise -1; only
	 * refreshVisibility changes it.
	 */
	public byte index;
	/**
	 * Named aliases of entries in instances, assigned in the static block; TITLE_FONT is slot 4.
	 */
	public static TextStyle style5;
	public static TextStyle style6;
	public static TextStyle style0;
	public static TextStyle style1;
	public static TextStyle style2;
	public static TextStyle style3;
	public static TextStyle TITLE_FONT;
	/**
	 * Font state per slot, indexed in step with instances.
	 */
	public static FontState[] styles;
	public static TextStyle[] instances;
	public static String alphabet = " 0123456789+-*='\"\\/_?.,\u02cb\u02ca~\u02c0:;|<>[]{}!@#$%^&*()a\u00e1\u00e0\u1ea3\u00e3\u1ea1\u00e2\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u0103\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7bcd\u0111e\u00e9\u00e8\u1ebb\u1ebd\u1eb9\u00ea\u1ebf\u1ec1\u1ec3\u1ec5\u1ec7fghi\u00ed\u00ec\u1ec9\u0129\u1ecbjklmno\u00f3\u00f2\u1ecf\u00f5\u1ecd\u00f4\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u01a1\u1edb\u1edd\u1edf\u1ee1\u1ee3pqrstu\u00fa\u00f9\u1ee7\u0169\u1ee5\u01b0\u1ee9\u1eeb\u1eed\u1eef\u1ef1vxy\u00fd\u1ef3\u1ef7\u1ef9\u1ef5zwA\u00c1\u00c0\u1ea2\u00c3\u1ea0\u00c2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u0102\u1eae\u1eb0\u1eb2\u1eb4\u1eb6BCD\u0110E\u00c9\u00c8\u1eba\u1ebc\u1eb8\u00ca\u1ebe\u1ec0\u1ec2\u1ec4\u1ec6FGHI\u00cd\u00cc\u1ec8\u0128\u1ecaJKLMNO\u00d3\u00d2\u1ece\u00d5\u1ecc\u00d4\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u01a0\u1eda\u1edc\u1ede\u1ee0\u1ee2PQRSTU\u00da\u00d9\u1ee6\u0168\u1ee4\u01af\u1ee8\u1eea\u1eec\u1eee\u1ef0VXY\u00dd\u1ef2\u1ef6\u1ef8\u1ef4ZW";
	/**
	 * Per-style layouts keyed by font identity, scale, color and text, filled by layoutFor.
	 */
	public Hashtable layoutCache = new Hashtable();
	/**
	 * Run widths keyed by slot index, '#' and the text, so a width from an earlier frame can
	 * centre the next draw.
	 */
	public static Hashtable runCache = new Hashtable();
	
	static {
		// Both arrays must be fully filled before refreshVisibility runs, since it reads every
		// slot of each.
		TextStyle.styles = new FontState[7];
		TextStyle.instances = new TextStyle[7];
		for (int i = 0; i < TextStyle.instances.length; ++i) {
			TextStyle.instances[i] = new TextStyle((byte)(-1));
			switch (i) {
				case 0: {
					TextStyle.style0 = TextStyle.instances[i];
					break;
				}
				case 1: {
					TextStyle.style1 = TextStyle.instances[i];
					break;
				}
				case 2: {
					TextStyle.style2 = TextStyle.instances[i];
					break;
				}
				case 3: {
					TextStyle.style3 = TextStyle.instances[i];
					break;
				}
				case 4: {
					TextStyle.TITLE_FONT = TextStyle.instances[i];
					break;
				}
				case 5: {
					TextStyle.style5 = TextStyle.instances[i];
					break;
				}
				case 6: {
					TextStyle.style6 = TextStyle.instances[i];
					break;
				}
			}
			TextStyle.styles[i] = new FontState(i);
		}
		// Every handle starts at -1 and only gets its slot here once that font reports loaded.
		refreshVisibility();
	}
	
	private TextStyle(byte i) {
		this.index = -1;
	}
	private FontState state() {
		// Returns null for an unloaded style, so callers that dereference the result need a loaded
		// font.
		return (this.index < 0 || this.index >= styles.length) ? null : styles[this.index];
	}
	/**
	 * Re-run after fonts load or unload; any exception stops the loop and leaves the remaining
	 * handles unchanged.
	 */
	public static void refreshVisibility() {
		try {
			for (byte i = 0; i < TextStyle.styles.length; ++i) {
				if (TextStyle.styles[i].isLoaded()) {
					TextStyle.instances[i].index = i;
				}
				else {
					TextStyle.instances[i].index = -1;
				}
			}
		}
		catch (Exception ex) {}
	}
	/** Drops the cached text widths and layouts (after the fonts changed). */
	public static void reset() {
		TextStyle.runCache.clear();
		for (int i = 0; i < TextStyle.instances.length; ++i) {
			TextStyle.instances[i].layoutCache.clear();
		}
	}
	/**
	 * Font size in layout units, using integer division that rounds down.
	 */
	public static int unitWidth(TextStyle style) {
		return style.state().size/Game2.getInstance().scale;
	}
	/**
	 * Pixel width comes from the slot's widthCache when present, otherwise from
	 * Graphics.measureString, then is converted to units rounded up.
	 */
	public static int unitCount(TextStyle s, String text) {
		final FontState state = s.state();
		final String text2 = text;
		final FontState t = state;
		int n;
		if (t.widthCache.get(text2) != null) {
			n = (int)t.widthCache.get(text2);
		}
		else {
			int n2;
			int n3 = n2 = Graphics.measureString(t.fontId, text2);
			if (text2.length() > 1) {
				// Trailing letter spacing is dropped for multi-character text, so a single
				// character keeps its full measured width.
				n2 -= t.letterSpacing;
			}
			// Bounds the cache by emptying it entirely rather than evicting single entries.
			if (t.widthCache.size() > 500) {
				t.widthCache.clear();
			}
			// Zero or negative widths are not cached, so they are measured again next time.
			if (n3 > 0) {
				t.widthCache.put(text2, n2);
			}
			n = n2;
		}
		int w = n;
		// Ceiling division; for example w = 25 and scale = 2 gives 12 + 1 = 13 units.
		return w/Game2.getInstance().scale +((w%Game2.getInstance().scale != 0) ? 1 : 0);
	}
	public static int measureUnits(TextStyle s, String text) {
		FontState t;
		// Same rounding-up conversion as unitCount, but the width comes from
		// FontState.stringWidth.
		int w = (t = s.state()).stringWidth(text);
		return w/Game2.getInstance().scale +((w%Game2.getInstance().scale != 0) ? 1 : 0);
	}
	public static int measureUnitsUncached(TextStyle style, String text) {
		int w = style.state().stringWidth(text);
		return w/Game2.getInstance().scale +((w%Game2.getInstance().scale != 0) ? 1 : 0);
	}
	/**
	 * Widest entry in units; an empty array gives 0.
	 */
	public static int maxUnits(TextStyle style, String[] arr) {
		int max = 0;
		for (int i = 0; i < arr.length; ++i) {
			int thisUnits = measureUnitsUncached(style, arr[i]);
			if (thisUnits > max) {
				max = thisUnits;
			}
		}
		return max;
	}
	/**
	 * Returns a Vector of line strings no wider than maxUnits units, splitting on spaces, real
	 * newlines and literal backslash-n pairs, and counting emoji codes at their icon width.
	 */
	public static Vector wrapWords(TextStyle s, String str, int maxUnits) {
		final FontState state = s.state();
		final String str2 = str;
		final int n = maxUnits;
		final FontState font = state;
		// Real newlines become their own space-separated tokens, so split later sees each one as a
		// separate word.
		str = str2.replaceAll("\\n", " \n ");
		String string = "";
		// Turn literal "\n" sequences into standalone line-break tokens
		for (int j = 0; j < str.length(); ++j) {
			if (str.charAt(j) == '\\' && j+1 < str.length() && str.charAt(j+1) == 'n') {
				string = string+ " \n ";
				++j;
			}
			else {
				string = string+ str.charAt(j);
			}
		}
		// From here maxUnits holds pixels, matching stringWidth.
		maxUnits = n*Game2.getInstance().scale;
		final Vector v = new Vector();
		final String[] split;
		final int length = (split = Util.split(string, " ")).length;
		final Vector vector = new Vector();
		for (int i = 0; i < length; ++i) {
			final String text;
			// A word that fits is kept whole; one that does not fit is cut into pieces that each
			// stay under the limit.
			if (font.stringWidth(text = split[i]) < maxUnits) {
				vector.addElement(text);
			}
			else {
				// Break words that are wider than a line into pieces
				String string2 = "";
				for (int k = 0; k < text.length(); ++k) {
					string2 = string2+ text.charAt(k);
					// When adding a character reaches the limit, that character starts the next
					// piece; a lone character that is too wide becomes a piece by itself.
					if (font.stringWidth(string2) >= maxUnits) {
						if (string2.length() > 1) {
							vector.addElement(string2.substring(0, string2.length()-1));
							string2 = text.charAt(k)+"";
						}
						else {
							vector.addElement(string2);
							string2 = "";
						}
					}
				}
				if (string2.length() > 0) {
					vector.addElement(string2);
				}
			}
		}
		// Tokens are rejoined with single spaces into string2, so the character offsets below
		// index into one string.
		String[] array = new String[vector.size()];
		String string2 = "";
		for (int i = 0; i < vector.size(); ++i) {
			array[i] = vector.get(i)+"";
			string2 = string2+ vector.get(i);
			if (i < vector.size()-1) {
				string2 = string2+ " ";
			}
		}
		// n2 is the current line's pixel width, n3 the offset where that line starts in string2,
		// n4 the scan offset, j marks a line begun by a newline, and c is an emoji code still open
		// for the next line.
		int n2 = 0;
		int n3 = 0;
		int n4 = 0;
		int j = 0;
		Emoji c = null;
		for (int i = 0; i < array.length; ++i) {
			// A line is emitted before this token when the token is a newline or would push the
			// width past the limit.
			if (array[i].equals("\n") || n2+font.stringWidth(array[i]) > maxUnits) {
				if (j != 0) {
					// A line begun by a newline is trimmed on both sides; other lines go through
					// Util.trimLine.
					v.addElement(string2.substring(n3, n4).trim());
					j = 0;
				}
				else {
					v.addElement(Util.trimLine(string2.substring(n3, n4)));
				}
				n3 = n4;
				n2 = 0;
				// Carry an open emoji code over to the next line
				if (c != null) {
					if (array[i].equals("\n")) {
						// For a newline token the newline character is kept, the character after
						// it is dropped and the code is inserted next, so the token then starts
						// with the newline followed by the code, which is why the next check uses
						// startsWith.
						string2 = string2.substring(0, n4)+string2.substring(n4, n4+1)+c.code+string2.substring(n4+2, string2.length());
					}
					else {
						string2 = string2.substring(0, n4)+c.code+string2.substring(n4, string2.length());
					}
					array = Util.split(string2, " ");
					c = null;
				}
				// The token after a newline break is trimmed when its line is emitted.
				if (array[i].startsWith("\n")) {
					j = 1;
				}
			}
			int i2 = 0;
			while (i2 < array[i].length()) {
				final Emoji match;
				// Emoji are measured at their width times scale plus letter spacing, and the scan
				// jumps past the whole code.
				if ((match = FontState.matchEmoji(string2.substring(n4))) != null) {
					n2 += match.width*Game2.getInstance().scale+font.letterSpacing;
					final Emoji emoji = match;
					i2 += emoji.code.length()-1;
					n4 += emoji.code.length()-1;
					// A zero-width emoji is kept open so it is repeated at the start of the next
					// line.
					if (match.width <= 0) {
						c = match;
					}
					++n4;
					++i2;
					continue;
				}
				final int[] codeMatch;
				// Only the text up to the first newline is checked for an emoji code; a match is
				// kept open for the next line.
				if ((codeMatch = FontState.matchEmojiCode(string2.substring(n4).split("\n")[0])) != null) {
					c = Emoji.codes[codeMatch[0]];
				}
				// The rest of the token is measured in one go with a trailing space, and the scan
				// jumps to the token's end.
				final int n6 = n4+array[i].length()-i2;
				n2 += font.stringWidth(string2.substring(n4, n6)+" ");
				n4 = n6;
				break;
			}
			// Adds the separator between tokens, and n4 steps over the joining space.
			n2 += font.spaceWidth+font.letterSpacing;
			++n4;
			// The last token flushes whatever remains from the current line start.
			if (i == array.length-1) {
				v.addElement(Util.trimLine(string2.substring(n3, string2.length())));
			}
		}
		return v;
	}
	public static Vector wrap(TextStyle style, String text, int units) {
		// Delegates wrapping to the slot's FontState and returns its Vector directly.
		return style.state().wrap(text, units);
	}
	public static String[] splitLines(TextStyle style, String text, int units) {
		Vector t;
		// Same wrapping as wrap, copied into a String array sized to the line count.
		final String[] array = new String[(t = style.state().wrap(text, units)).size()];
		t.copyInto(array);
		return array;
	}
	public static void drawText(TextStyle style, Graphics g, String text, int x, int y, int h, int hcentering, int color) {
		if (shouldSkipDraw()) {
			return;
		}
		final FontState state = style.state();
		final BitmapFont font = Graphics.getFont(style.index);
		state.drawText(font, hcentering, color, g, text, x, y, h);
	}
	public static void drawPixmapText(TextStyle style, Pixmap dst, String text, int x, int y, int h, int hcentering, int color) {
		if (shouldSkipDraw()) {
			return;
		}
		style.state().drawToPixmap(hcentering, color, dst, text, x, y, h, true);
	}
	public static void drawTextSimple(TextStyle style, Graphics g, String text, int x, int y, int hcentering, int color) {
		if (shouldSkipDraw()) {
			return;
		}
		final FontState state = style.state();
		final BitmapFont font = Graphics.getFont(style.index);
		state.drawText(font, color, 0, g, text, x, y, hcentering);
	}
	public static void drawTextAligned(TextStyle style, Graphics g, String text, int x, int y, int h, int hcentering, int color) {
		if (shouldSkipDraw()) {
			return;
		}
		final FontState state = style.state();
		final BitmapFont font = Graphics.getFont(style.index);
		state.drawText(font, hcentering, color, g, text, x, y, h);
	}
	
	/**
	 * Uses slot 5's state for the drawing logic but draws with the caller's font.
	 */
	public static void drawFontText(BitmapFont f, Graphics g, String text, int x, int y, int h, int hcentering, int color) {
		if (shouldSkipDraw()) {
			return;
		}
		style5.state().drawText(f, hcentering, color, g, text, x, y, h);
	}
	/**
	 * Wave with one raised character in mode 0.
	 */
	public static void drawSpaced(TextStyle style, Graphics g, String text, int x, int y, int h, int hcentering, int wobbleDelay, int vOffset) {
		if (shouldSkipDraw()) {
			return;
		}
		drawWavyText(style, g, text, x, y, h, hcentering, wobbleDelay, vOffset, 0, 1);
	}
	/**
	 * gap sets how many neighbouring characters are raised together.
	 */
	public static void drawCenteredSpaced(TextStyle style, Graphics g, String text, int x, int y, int h, int hcentering, int wobbleDelay, int vOffset, int gap) {
		if (shouldSkipDraw()) {
			return;
		}
		drawWavyText(style, g, text, x, y, h, hcentering, wobbleDelay, vOffset, 0, gap);
	}
	/**
	 * Draws each character on its own, raising those at the wave index and its neighbours by
	 * vOffset; text must be non-empty and wobbleDelay non-zero, since both are divisors in
	 * wobbleIndex.
	 */
	public static void drawWavyText(TextStyle style, Graphics g, String text, int x, int y, int h, int hcentering, int wobbleDelay, int vOffset, int wobbleMode, int wobbleAmplitude) {
		if (shouldSkipDraw()) {
			return;
		}
		final int rnd = wobbleIndex(text, wobbleDelay, wobbleMode);
		final BitmapFont font;
		// Without a bitmap font, the fallback draws the whole text and then highlights each raised
		// index.
		if ((font = Graphics.getFont(style.index)) == null) {
			style.state().drawFallback(hcentering, 0, g, text, x, y, h);
			for (int i = 0; i < wobbleAmplitude; ++i) {
				style.state().drawFallbackHighlight(hcentering, -1, 0, (wobbleMode == 0) ? (rnd-i) : (rnd+i), g, text, x, y, h);
			}
			return;
		}
		// Mode 0 raises rnd, rnd-1 and so on down; other modes raise rnd, rnd+1 and so on up.
		final int[] array = new int[wobbleAmplitude];
		for (int i = 0; i < array.length; ++i) {
			array[i] = ((wobbleMode == 0) ? (rnd-i) : (rnd+i));
		}
		final String str2 = style.index+"#"+text;
		final TextCacheEntry textSizeItem = (TextCacheEntry)TextStyle.runCache.get(str2);
		// When h is 2 the text is centred, using the cached run width when present and measuring
		// otherwise.
		if (h == 2) {
			if (textSizeItem == null) {
				x -= measureUnits(style, text)/2;
			}
			else {
				x -= textSizeItem.width/2;
			}
		}
		int thisUnits = 0;
		for (int n = 0; n < text.length(); ++n) {
			final String str3 = text.substring(n, n+1);
			boolean b = false;
			for (int j = 0; j < array.length; ++j) {
				if (n == array[j]) {
					g.drawString(style.index, font, str3, x+thisUnits, y+vOffset, 0, -1, 0.0f);
					b = true;
				}
			}
			if (!b) {
				g.drawString(style.index, font, str3, x+thisUnits, y, 0, hcentering, 0.0f);
			}
			// Advances by each character's own rounded-up width, so the total can exceed the width
			// of the whole string measured at once.
			thisUnits += measureUnits(style, str3);
		}
		TextCacheEntry instance;
		// An existing entry is stored again with its earlier width rather than the width just
		// summed.
		if ((instance = textSizeItem) == null) {
			instance = new TextCacheEntry(style.index, str2, thisUnits);
		}
		if (TextStyle.runCache.size() > 500) {
			TextStyle.runCache.clear();
		}
		TextStyle.runCache.put(instance.key, instance);
	}
	/**
	 * Always draws with slot 0's font.
	 */
	public static void drawPlain(Graphics g, String text, int x, int y, int h, int hcentering) {
		if (shouldSkipDraw()) {
			return;
		}
		g.drawString(0, Graphics.getFont(0), text, x, y, h, hcentering, 0.0f);
	}
	/**
	 * Returns the width reported by drawMeasured, or 0 when drawing is skipped.
	 */
	public static int drawWidth(TextStyle style, Graphics g, String text, int x, int y, int h, int hcentering, int color) {
		if (shouldSkipDraw()) {
			return 0;
		}
		final FontState state = style.state();
		final BitmapFont font = Graphics.getFont(style.index);
		return state.drawMeasured(style, font, hcentering, color, g, text, x, y, h);
	}
	public static int drawWidthDefault(TextStyle style, Graphics g, String text, int x, int y, int h, int hcentering, int color) {
		if (shouldSkipDraw()) {
			return 0;
		}
		final FontState state = style.state();
		// Uses font 75 whatever the style's slot.
		final BitmapFont font = Graphics.getFont(75);
		return state.drawMeasured(style, font, hcentering, color, g, text, x, y, h);
	}
	public static void drawBanner(TextStyle style, Graphics g, String text, int x, int y, int h, int hcentering, int color, int vOffset, int period) {
		if (shouldSkipDraw()) {
			return;
		}
		// Blinks: in the second half of each period -1 is passed where color would go; for example
		// with period 20, ticks whose remainder is 10 to 19 take that branch. period must be
		// non-zero.
		if (Util.abs(Game2.getInstance().tick%period) >= period/2) {
			style.state().drawText(Graphics.getFont(style.index), -1, 0, g, text, x, y, 2);
		}
		else {
			style.state().drawText(Graphics.getFont(style.index), color, 0, g, text, x, y, 2);
		}
	}
	// Index of the character currently raised by the wave animation
	private static int wobbleIndex(String text, int wobbleDelay, int wobbleMode) {
		// Mode 0 cycles through the characters; for example length 4, delay 3 and tick 30 give 10
		// % 4 = 2.
		int inc = ((Game2.getInstance().tick/wobbleDelay)%text.length());
		switch (wobbleMode) {
			case 1: {
				// Mode 1 ping-pongs over twice the length; for example length 4, delay 3 and tick
				// 18 give 6 % 8 = 6, which is at least 4, so the index is 4 - 1 - 6 % 4 = 1.
				inc = 0+((Game2.getInstance().tick/wobbleDelay)%(text.length()*2))%text.length();
				if ((Game2.getInstance().tick/wobbleDelay)%(text.length()*2) >= text.length()) {
					inc = text.length()-1-inc;
					break;
				}
				break;
			}
		}
		return inc;
	}
	/**
	 * Splits into words, puts the first half of them into element 0 and the rest into element 1;
	 * for example "a b c d e" gives "a b" and "c d e " with a trailing space. A single word leaves
	 * element 1 null; width is not read.
	 */
	public static String[] splitInTwo(String str, int width) {
		final Vector vector = new Vector();
		for (int i = 0; i < str.length(); ++i) {
			if (str.charAt(i) == ' ') {
				vector.addElement(str.substring(0, i).trim());
				// The rest keeps its leading space, which the ++i after resetting i to 0 steps
				// over.
				str = str.substring(i);
				i = 0;
			}
		}
		vector.addElement(str.trim());
		final String[] array = new String[2];
		int n = 0;
		int n2 = 0;
		// Each time the running word count reaches half the total, it moves to element 1; later
		// rollovers stay on element 1 and add a space.
		for (int j = 0; j < vector.size(); ++j) {
			if (array[n] == null) {
				array[n] = "";
			}
			array[n] = array[n]+vector.elementAt(j).toString()+" ";
			++n2;
			if (n2 == vector.size()/2) {
				array[n] = array[n].trim();
				n2 = 0;
				++n;
				if (n >= 2) {
					n = 1;
					array[1] = array[1]+" ";
				}
			}
		}
		return array;
	}
	/**
	 * Skips when setting 18 is above 1, while the event listener blocks, or on a GameScreen host
	 * while Graphics.skipTextDraw is set; any other host clears that flag, and an exception means
	 * draw.
	 */
	private static boolean shouldSkipDraw() {
		if (Settings.getInstance().getInt(18) > 1) {
			return true;
		}
		try {
			if (GameApp.getInstance().eventListener.isBlocking()) {
				return true;
			}
			if (Game2.getInstance().host instanceof GameScreen) {
				return Graphics.skipTextDraw;
			}
			Graphics.skipTextDraw = false;
		}
		catch (Exception ex) {}
		return false;
	}
	/**
	 * Splits text into plain runs and emoji runs, sums their widths and caches the result per
	 * font, scale, color and text.
	 */
	public final TextLayout layoutFor(String text, int color, BitmapFont bitmapFont) {
		// Font identity plus scaleX keeps layouts from different fonts or scales apart.
		String key = System.identityHashCode(bitmapFont)+"_"+bitmapFont.getScaleX()+"_"+color+"_"+text;
		TextLayout layout;
		if ((layout = (TextLayout)this.layoutCache.get(key)) == null) {
			(layout = new TextLayout()).key = key;
			layout.width = 0.0f;
			String lowerCase = text.toLowerCase();
			// Split the text into plain runs and emoji runs
			for (int i = 0; i < lowerCase.length()-1 && layout.runs.size() <= 10; ++i) {
				int j = 2;
				// Tries codes from 2 to 8 characters long, matched against the lowercased text;
				// the end is capped at the text length.
				while (j <= 8) {
					int end;
					if ((end = i+j) > text.length()) {
						end = text.length();
					}
					final Emoji emoji;
					if ((emoji = (Emoji)Emoji.byCode.get(lowerCase.substring(i, end))) == null) {
						++j;
						continue;
					}
					final String code = emoji.code;
					final String prefix;
					if ((prefix = text.substring(0, i)).length() > 0) {
						final TextRun textRun = new TextRun(this.index, bitmapFont, prefix, color);
						layout.width += textRun.width;
						layout.runs.add(textRun);
					}
					// An emoji with an icon becomes its own run; one without an icon only changes
					// the color of the text after it.
					if (emoji.iconId > 0) {
						final TextRun e2 = new TextRun(emoji.iconId, emoji.width);
						layout.width += e2.width;
						layout.runs.add(e2);
					}
					else {
						color = emoji.color;
					}
					// Consumed text is cut away and i is set to -1 so the scan restarts at the
					// start of the remainder.
					text = text.substring(i+code.length(), text.length());
					lowerCase = lowerCase.substring(i+emoji.code.length(), lowerCase.length());
					i = -1;
					break;
				}
			}
			if (text.length() > 0) {
				final TextRun textRun = new TextRun(this.index, bitmapFont, text.substring(0, text.length()), color);
				layout.width += textRun.width;
				layout.runs.add(textRun);
			}
			// Once more than 10 runs exist the outer loop stops, and the remaining text becomes a
			// single plain run.
			if (this.layoutCache.size() > 500) {
				this.layoutCache.clear();
			}
			this.layoutCache.put(key, layout);
		}
		return layout;
	}
}
