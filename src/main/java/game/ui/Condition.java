/*
 * Plain data record pairing a quest id and title with an amount, a required item and a keep flag.
 */
package game.ui;

public final class Condition {
   public int questId;
   public String title;
   public int amount;
   public Item requirement;
   public boolean keepMode;
}
