/*
 * A polyline of GridCell points with an offset and a size. copy builds a plain Path with a new
 * GridCell for each point, copying only x and y, and clone returns that copy. The intersection
 * queries test a segment against each pair of consecutive points with Util.intersect.
 * containsPoint applies a cross-product sign test to the same point list.
 */
package game.ui;

import java.util.Vector;

public class Path {
  public GridCell[] points;
  public short offsetX;
  public short offsetY;
  public short width;
  public short height;
  
  public final Path copy() {
    Path c = new Path();
    c.offsetX = offsetX;
    c.offsetY = offsetY;
    c.width = width;
    c.height = height;
    c.points = new GridCell[points.length];
    for (int o = 0; o < points.length; ++o) {
      c.points[o] = new GridCell();
      c.points[o].setPosition(points[o].x, points[o].y);
    }
    return c;
  }
  
  public final Vector findIntersections(GridCell start, GridCell end) {
    Vector result = new Vector();
    // Only consecutive pairs are tested, so there is no edge from the last point back to the
    // first, and fewer than two points give an empty result.
    for (int i = 0; i < points.length - 1; ++i) {
      GridCell hit = Util.intersect(start, end, points[i], points[i+1]);
      if (hit != null) result.add(hit);
    }
    return result;
  }
  
  public final GridCell findFirstIntersection(GridCell start, GridCell end) {
    for (int i = 0; i < points.length - 1; ++i) {
      GridCell hit = Util.intersect(start, end, points[i], points[i+1]);
      // Returns the hit on the earliest edge in point order, not the one nearest to start.
      if (hit != null) return hit;
    }
    return null;
  }
  
  public final boolean containsPoint(int x, int y) {
    return isInsidePolygon(x, y, points);
  }
  
  // 모든 변에 대해 외적이 0 이하이면 안쪽으로 본다
  static boolean isInsidePolygon(int x0, int y0, GridCell[] p) {
    for (int i = 0; i < p.length - 1; i++) {
      try {
        int[] n1 = { p[i].x, p[i].y };
        int[] n2 = { p[i + 1].x, p[i + 1].y };
        int[] v1 = { n2[0] - n1[0], n2[1] - n1[1] };
        int[] v2 = { n2[0] - x0, n2[1] - y0 };
        // Example: for the edge (0,0)→(10,0), the point (5,5) gives z = -50 and passes, while
        // (5,-5) gives z = 50 and fails. A point on an edge (z = 0) counts as inside, and an array
        // with fewer than two points returns true.
        int z = v1[0] * v2[1] - v1[1] * v2[0];
        if (z > 0) return false;
      }
      catch (Exception e) {
        // A null point throws inside the try block and is reported as outside.
        return false;
      }
    }
    return true;
  }
  
  @Override
  public Object clone() {
    return copy();
  }
}
