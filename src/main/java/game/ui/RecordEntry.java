/*
 * Score record holding a timestamp, a name, a score, a rank and an owning Item.
 */
package game.ui;

public final class RecordEntry {
    public long timestamp;
    public String name;
    public int score;
    public int rank;
    public Item owner;
}
