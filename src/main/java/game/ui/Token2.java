/*
 * Holds a byte type set at construction, plus flags, text and code.
 */
package game.ui;

public final class Token2 {

    public byte type;
    public byte flags;
    public String text;
    public short code;

    public Token2(int type) {
        this.type = (byte) type;
    }
}
