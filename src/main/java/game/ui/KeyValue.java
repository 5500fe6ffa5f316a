/*
 * Pairs a key string and a value string with an int line.
 */
package game.ui;

public final class KeyValue {
  public String key;
  public String value;
  public int line;
}
