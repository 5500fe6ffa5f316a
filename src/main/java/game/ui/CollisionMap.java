/*
 * Answers blocking queries against an array of Path zones and finds nearby open points or
 * crossings. isBlocked is the primitive: a point is blocked when any zone's containsPoint accepts
 * it, and findFreeSpot probes around a start point with it. findNearestTarget instead casts a
 * vertical segment from the given point, gathers its crossings with the zones and with the Path
 * objects in GameScreen's buffList, and returns the crossing closest in y.
 */
package game.ui;

import java.util.Vector;

public final class CollisionMap {
    /**
     * A null array means no zones: isBlocked returns false for every point and findNearestTarget
     * checks only buffList.
     */
    public Path[] zones;

    public CollisionMap(Path[] paths) {
        zones = paths;
    }

    public final boolean isBlocked(int x, int y) {
        if(zones != null) {
            for(int index = 0; index < zones.length; index++) {
                if(zones[index].containsPoint(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Searches outward in eight directions for the nearest unblocked point
    public final GridCell findFreeSpot(int x, int y) {
        if(!isBlocked(x, y)) {
            return GridCell.create(x, y);
        }
        // Each ring first tries the four axis neighbours (+x, +y, -x, -y) and then the four
        // diagonals. For a blocked (5, 5), step 1 tries (6, 5), (5, 6), (4, 5) and (5, 4) before
        // (6, 6).
        for(int step = 1; step < 1000; step++) {
            if(!isBlocked(x + step, y)) {
                return GridCell.create(x + step, y);
            }
            if(!isBlocked(x, y + step)) {
                return GridCell.create(x, y + step);
            }
            if(!isBlocked(x - step, y)) {
                return GridCell.create(x - step, y);
            }
            if(!isBlocked(x, y - step)) {
                return GridCell.create(x, y - step);
            }
            if(!isBlocked(x + step, y + step)) {
                return GridCell.create(x + step, y + step);
            }
            if(!isBlocked(x - step, y + step)) {
                return GridCell.create(x - step, y + step);
            }
            if(!isBlocked(x + step, y - step)) {
                return GridCell.create(x + step, y - step);
            }
            if(!isBlocked(x - step, y - step)) {
                return GridCell.create(x - step, y - step);
            }
        }
        // After 999 rings with nothing free, the blocked start point itself is returned, so
        // callers always get a non-null cell.
        return GridCell.create(x, y);
    }

    public final GridCell findNearestTarget(int x, int y) {
        try {
            GridCell from;
            // The probe runs from (x, y) at the same x to y = mapHeight + 10.
            GridCell to = GridCell.create((from = GridCell.create(x, y)).x, GameScreen.getInstance().mapHeight + 10);
            Vector hits = new Vector();
            if(zones != null) {
                for(int index = 0; index < zones.length; index++) {
                    hits.addAll(zones[index].findIntersections(from, to));
                }
            }
            for(int index = 0; index < GameScreen.getInstance().buffList.size(); index++) {
                // Each buffList path is tested segment by segment, with consecutive points forming
                // one segment, so a path of n points gives n - 1 tests.
                for(int index2 = 0; index2 < ((Path) GameScreen.getInstance().buffList.get(index)).points.length - 1; index2++) {
                    GridCell hit;
                    if((hit = Util.intersect(from, to, ((Path) GameScreen.getInstance().buffList.get(index)).points[index2], ((Path) GameScreen.getInstance().buffList.get(index)).points[index2 + 1])) != null) {
                        hits.add(hit);
                    }
                }
            }
            if(hits.size() <= 0) {
                return null;
            }
            int best = 0;
            GridCell nearest = null;
            for(int index = 0; index < hits.size(); index++) {
                GridCell candidate = (GridCell) hits.get(index);
                // The first hit seeds best whatever its starting 0. Later hits replace it only
                // when strictly closer in y, so ties keep the earlier one.
                if(index == 0 || Util.abs(candidate.y - from.y) < best) {
                    nearest = candidate;
                    best = Util.abs(candidate.y - from.y);
                }
            }
            return nearest;
        } catch(Exception e) {
            return null;
        }
    }
}
