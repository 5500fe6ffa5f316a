/*
 * Holds one queued ListBanner message: text, style, color and a tick lifetime that prepareCurrent
 * overwrites.
 */
package game.ui;

final class ListEntry {
    public String text;
    public TextStyle font;
    public int lifetime;
    public int color;
    final ListBanner outer;

    public ListEntry(ListBanner outer, String text, TextStyle font, int color) {
        this.outer = outer;
        this.font = font;
        this.text = text;
        this.color = color;
        lifetime = 50;
    }
}
