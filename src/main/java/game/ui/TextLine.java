/*
 * Holds one line of text together with a byte type tag.
 */
package game.ui;

public final class TextLine {

    public byte type;
    public String text;


    public TextLine(int type) {
        this.type = (byte)type;
    }
}
