/*
 * Holds one queued TipBanner message: text, style, color and a tick lifetime that TipBanner
 * recomputes from its line count.
 */
package game.ui;

final class TipEntry {
    public String text;
    public TextStyle font;
    public int lifetime;
    public int color;
    final TipBanner outer;

    public TipEntry(TipBanner outer, String text, TextStyle font, int color) {
        this.outer = outer;
        this.font = font;
        this.text = text;
        this.color = color;
        lifetime = 50;
    }
}
