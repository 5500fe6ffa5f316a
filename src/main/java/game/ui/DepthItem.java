/*
 * A plain record with a depth field, sorted through the shared DEPTH_ORDER comparator.
 */
package game.ui;

import java.util.Comparator;

public final class DepthItem {
  public int id;
  public String label;
  public int depth;
  public int cost;
  public int count;
  public int priority;
  
  public static Comparator DEPTH_ORDER = new DepthComparator();
}
