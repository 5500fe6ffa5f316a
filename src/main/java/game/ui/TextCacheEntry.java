/*
 * Records one measured text run: its font index, lookup key and width, narrowed to a short.
 */
package game.ui;

public final class TextCacheEntry {
	public byte fontIndex;
	public String key;
	public short width;
	
	public TextCacheEntry(final byte fontIndex, final String key, final int width) {
		this.fontIndex = fontIndex;
		this.key = key;
		this.width = (short)width;
	}
}
