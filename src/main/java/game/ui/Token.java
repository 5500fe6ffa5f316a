/*
 * Holds a text fragment with an int kind and a position, all set by the constructor.
 */
package game.ui;

public final class Token {
  public String text;
  public int kind;
  public int position;

  public Token(String text, int kind, int position) {
    this.text = text;
    this.kind = kind;
    this.position = position;
  }
}
