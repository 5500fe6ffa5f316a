/*
 * Orders DepthItem objects by ascending depth, and backs DepthItem.DEPTH_ORDER.
 */
package game.ui;

import java.util.Comparator;

final class DepthComparator implements Comparator {
  @Override
  public final int compare(Object a, Object b) {
    DepthItem s1 = (DepthItem)a;
    DepthItem s2 = (DepthItem)b;
    return s1.depth - s2.depth;
  }
}
