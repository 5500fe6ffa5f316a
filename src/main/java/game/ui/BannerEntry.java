/*
 * Holds one queued ScrollBanner message: its text, style, color and a display lifetime in ticks
 * that ScrollBanner recomputes.
 */
package game.ui;

final class BannerEntry {
    public String text;
    public TextStyle font;
    public int lifetime;
    public int color;
    final ScrollBanner outer;

    public BannerEntry(ScrollBanner outer, String text, TextStyle font, int color) {
        this.outer = outer;
        this.font = font;
        this.text = text;
        this.color = color;
        lifetime = 50;
    }
}
