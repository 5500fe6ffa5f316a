package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the world rests on: route finding, walls, free spots, the auto-play target, the chat log. */
public class WorldRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        HeadlessGame.newHome();
        HeadlessGame.start();
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
    }

    /** A wall from the corners given clockwise on screen (y grows downwards). */
    private static Path wall(int... xy) {
        Path p = new Path();
        // One slot more than corners, so the last point repeats the first and the wall closes: 8
        // numbers give 4 corners and 5 points.
        p.points = new GridCell[xy.length / 2 + 1];
        for (int i = 0; i < xy.length / 2; i++) {
            p.points[i] = GridCell.create(xy[2 * i], xy[2 * i + 1]);
        }
        p.points[p.points.length - 1] = p.points[0];
        return p;
    }

    /**
     * Corners go top-left, top-right, bottom-right, bottom-left, which is clockwise on screen as
     * isInsidePolygon requires.
     */
    private static Path box(int left, int top, int right, int bottom) {
        return wall(left, top, right, top, right, bottom, left, bottom);
    }

    private static String route(Path... walls) throws Exception {
        // The default way runs from 100,500 to 400,400, one row and one column apart.
        return route(100, 500, 400, 400, walls);
    }

    private static String route(int x1, int y1, int x2, int y2, Path... walls) throws Exception {
        // findRoute reads the world's collision map, so the map is swapped and the route searched
        // in the same render-thread call.
        return HeadlessGame.onRenderThread(() -> {
            GameScreen.getInstance().collisionMap = new CollisionMap(walls);
            Vector v = Bootstrap.findRoute(GridCell.create(x1, y1), GridCell.create(x2, y2), false);
            // A null vector means no route; the tests compare it with assertNull.
            if (v == null) {
                return null;
            }
            StringBuilder s = new StringBuilder();
            for (Object o : v) {
                // Each corner is written as "x,y", separated by spaces, for example "100,500
                // 400,500".
                s.append(((GridCell) o).x).append(',').append(((GridCell) o).y).append(' ');
            }
            return s.toString().trim();
        });
    }

    @Test
    public void findRoute() throws Exception {
        // direct: a straight line along a row with nothing in the way
        assertEquals("100,500 400,500", route(100, 500, 400, 500));
        // one corner: a slanted way turns once, first along the row of the start
        assertEquals("100,500 400,500 400,400", route());
        // ... or along its column when the row is walled
        assertEquals("100,500 100,400 400,400", route(box(200, 450, 300, 550)));
        // detour: both corners walled, the way climbs over the wall (10, 30, 60... px above the higher end)
        assertEquals("100,500 100,340 400,340 400,400", route(box(200, 350, 300, 550)));
        // blocked: the climb itself meets a ceiling over the start
        assertNull(route(box(200, 350, 300, 550), box(50, 355, 150, 365)));
    }

    @Test
    public void isInsidePolygon() {
        GridCell[] clockwise = box(0, 0, 100, 100).points;
        assertTrue(Path.isInsidePolygon(50, 50, clockwise));
        assertTrue("the edge counts as inside", Path.isInsidePolygon(100, 50, clockwise));
        assertFalse(Path.isInsidePolygon(150, 50, clockwise));
        assertFalse(Path.isInsidePolygon(50, -1, clockwise));
        // the corners must go clockwise on screen: the same square the other way round holds nothing
        assertFalse(Path.isInsidePolygon(50, 50, wall(0, 0, 0, 100, 100, 100, 100, 0).points));
    }

    @Test
    public void findFreeSpot() {
        CollisionMap map = new CollisionMap(new Path[] {box(0, 0, 100, 100)});
        GridCell free = map.findFreeSpot(150, 50);
        // A point already outside every wall comes back unchanged.
        assertEquals(150, free.x);
        // the nearest free point, trying right, down, left, up, then the diagonals at each distance
        free = map.findFreeSpot(50, 50);
        // 50,50 is 50 px from every side and right is tried first; 100 is the edge and counts as
        // inside, so the answer is 101.
        assertEquals(101, free.x);
        assertEquals(50, free.y);
        free = map.findFreeSpot(30, 60);
        // From 30,60 the left is free at distance 31 (x -1). Down would need 41, right 71 and up
        // 61.
        assertEquals(-1, free.x);
        assertEquals(60, free.y);
        free = map.findFreeSpot(60, 80);
        assertEquals(60, free.x);
        // From 60,80 the way down is free at distance 21 (y 101). Right would need 41, left 61 and
        // up 81.
        assertEquals(101, free.y);
    }

    private static Mob mob(int type, int x, int y) {
        Mob m = new Mob();
        // The tests use typeId to tell the kinds apart; far is type 2.
        m.typeId = (short) type;
        m.setPosition2(x, y);
        m.setSize(20, 20);
        // hp above 0 keeps the mob choosable; autoTargetChoice sets it to 0 to show a dying one is
        // passed over.
        m.hp = 10;
        m.typeB = 2;
        return m;
    }

    private static Element autoTarget(Mob... mobs) throws Exception {
        return HeadlessGame.onRenderThread(() -> {
            GameScreen world = GameScreen.getInstance();
            // A thin wall at x 250..260, from y 250 to 350, stands between the player at 200,300
            // and the mob at 270,300.
            world.collisionMap = new CollisionMap(new Path[] {box(250, 250, 260, 350)});
            world.mobs.clear();
            for (Mob m : mobs) {
                world.mobs.addElement(m);
            }
            Player me = Player.getInstance();
            me.setPosition(200, 300);
            me.hp = me.maxHp = 100;
            me.state = 0;
            world.anchorX = 200;
            world.anchorY = 300;
            // Any earlier target and movement are cleared, so updateTargeting chooses afresh.
            world.target = null;
            world.input.moved = false;
            world.autoTicks = 1000;
            OptionsScreen options = OptionsScreen.getInstance();
            // Setting 12 is saved here and restored in the finally block, so later tests see the
            // value they had.
            byte range = options.settings[12];
            options.settings[12] = 1; // hunts within 100 px of the anchor
            options.active = true;
            try {
                Player.updateTargeting();
            } finally {
                options.active = false;
                options.settings[12] = range;
            }
            return world.target;
        });
    }

    @Test
    public void autoTargetChoice() throws Exception {
        Mob near = mob(1, 170, 300);
        // near is 30 px from the anchor and far 80 px, both within the 100 px range; hidden is 70
        // px away but behind the wall.
        Mob far = mob(2, 120, 300);
        Mob hidden = mob(1, 270, 300);
        // the nearest monster that can be reached: one behind a wall is passed over
        assertSame(near, autoTarget(far, hidden, near));
        // the preferred kind of monster goes first, even when farther
        GameScreen.getInstance().activeSlot = 2;
        try {
            // far's type 2 is the same number as activeSlot.
            assertSame(far, autoTarget(near, far));
        } finally {
            // Reset to -1 so later choices have no preferred kind.
            GameScreen.getInstance().activeSlot = -1;
        }
        // a dying monster is not chosen
        near.hp = 0;
        assertSame(far, autoTarget(near, far));
    }

    @Test
    public void chatLogKeepsTheLast100Lines() {
        MessageLog log = new MessageLog();
        for (int i = 0; i < 150; i++) {
            log.add(new ChatMessage(1, "Lan", "", "line " + i));
        }
        assertEquals(100, log.entries.size());
        assertEquals("line 50", ((ChatMessage) log.entries.firstElement()).text);
        assertEquals("line 149", ((ChatMessage) log.entries.lastElement()).text);
    }
}
