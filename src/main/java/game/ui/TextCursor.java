/*
 * Pairs a text string, empty at first, with an int cursor that starts at 0.
 */
package game.ui;

public final class TextCursor {
  public String text = "";
  public int cursor;
}
