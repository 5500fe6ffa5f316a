/*
 * Resolves a display color for a trimmed text. It builds a lowercased key from Caption.lE, a space
 * and the text, then looks that key up in Game2's colorNames table. The first matching entry's
 * value is parsed as an integer. If the parse fails or no entry matches, the existing color stays.
 */
package game.ui;

import com.tgame.model.Caption;

public final class ColorTag {

    public String text;

    public int index = -1;

    public int color = 0xFF00FFFF;

    public final void resolveColor() {
        this.text = this.text.trim();
        String colorKey = (Caption.lE + " " + this.text).toLowerCase();
        for (int i = 0; i < Game2.getInstance().colorNames.length; i++) {
            if (Game2.getInstance().colorNames[i].key
                    .toLowerCase().equals(colorKey)) {
                try {
                    this.color = Integer.parseInt(Game2.getInstance().colorNames[i].value);
                    break;
                } catch (Exception ex) {
                    break;
                }
            }
        }

    }
}
