/*
 * Builds FortressView, ShopItem, TimeRecord and ItemFilterWindow objects directly on the render
 * thread, without a server, and checks their rules through their fields. The wheel tests share two
 * helpers: wheel serialises a state packet with chosen points and spins used, and spins taps the
 * spin button, runs three frames and reports whether the angle moved. Only the open and closed
 * window checks depend on the local clock.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;


/** The rules of the rankings and events: the wheel's levels and angles, event time windows and order, the category filter. */
public class EventRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        HeadlessGame.newHome();
        HeadlessGame.start();
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
    }

    /** The wheel window's state (FortressView.loadState) with these points and spins used, no conditions. */
    private static FortressView wheel(int points, int spinsUsed) throws Exception {
        // The bytes must follow the field order FortressView reads from the packet; only spinsUsed
        // (a byte) and points (an int) vary, the rest are zeros, -1 longs and one true flag.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // online time, stage, six costs, two offer ends, troops, two repairs, trainings, wall level
        out.write(new byte[4 + 1 + 24]);
        out.writeLong(-1L);
        out.writeLong(-1L);
        out.write(new byte[4 + 2 + 4 + 1]);
        out.writeBoolean(true);
        for (int i = 0; i < 5; i++) {
            out.writeLong(-1L);
        }
        out.writeByte(spinsUsed);
        out.writeByte(0);
        out.writeLong(-1L);
        out.writeShort(0);
        for (int i = 0; i < 8; i++) {
            out.writeLong(-1L);
        }
        out.writeInt(points);
        out.write(new byte[40]);
        return HeadlessGame.onRenderThread(() -> new FortressView(GameScreen.getInstance(), new Packet((byte) 110, bytes.toByteArray())));
    }

    /** Taps the wheel's spin button and runs a few frames of the window; true when the wheel turned. */
    private static boolean spins(FortressView wheel) throws Exception {
        return HeadlessGame.onRenderThread(() -> {
            wheel.handleHit(new MapObject(1205, 0, 0, 1, 1, null, wheel), 0, 0);
            for (int i = 0; i < 3; i++) {
                wheel.startThreads();
            }
            return wheel.angle != 0;
        });
    }

    @Test
    public void wheelSpinsOnlyWhilePointsReachAnUnusedLevel() throws Exception {
        // Worked: 79 points stay below the first level and 80 reach it; with one spin used, 80 no
        // longer reach an unused level while 500 do; with two used, 500 are not enough; 3280 still
        // spin after four.
        assertFalse(spins(wheel(79, 0)));
        assertTrue(spins(wheel(80, 0)));
        assertFalse(spins(wheel(80, 1)));
        assertTrue(spins(wheel(500, 1)));
        assertFalse(spins(wheel(500, 2)));
        assertTrue(spins(wheel(3280, 4)));
    }

    @Test
    public void wheelStopsInsideTheAnsweredSector() throws Exception {
        // Sector i's stop range in degrees, 60 wide and falling as i grows: sector 0 is 301..360,
        // sector 5 is 0..60.
        int[][] sectors = {{301, 360}, {241, 300}, {181, 240}, {121, 180}, {61, 120}, {0, 60}};
        for (int run = 0; run < 4; run++) {
            for (int sector = 0; sector < sectors.length; sector++) {
                FortressView wheel = wheel(3280, 0);
                assertTrue(spins(wheel));
                int answered = sector;
                int[] stop = HeadlessGame.onRenderThread(() -> {
                    // Sets the answered sector and a non-zero reward directly; the loop then runs
                    // up to 5000 frames until the reward reads 0, which the assertions below take
                    // as the wheel having stopped.
                    wheel.activeRange = answered;
                    wheel.pendingReward = 100;
                    for (int i = 0; i < 5000 && wheel.pendingReward != 0; i++) {
                        wheel.startThreads();
                    }
                    return new int[] {wheel.angle, wheel.rangeStart, wheel.pendingReward};
                });
                assertEquals("the prize shows when the wheel stops", 0, stop[2]);
                // The lower bound is shifted by rangeStart, so a stop counts as inside sector 2
                // when rangeStart + 181 <= angle <= 240.
                assertTrue("sector " + sector + ": " + stop[0], stop[0] >= sectors[sector][0] + stop[1] && stop[0] <= sectors[sector][1]);
            }
        }
    }

    @Test
    public void eventsOpenInsideTheirTimeWindowAndSortByStart() throws Exception {
        Calendar c = Calendar.getInstance();
        // Seconds since local midnight, 0..86399.
        int now = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        // Near midnight now - 600 would go below 0, so the open, later and over checks run only
        // between 600 and 86000 seconds.
        if (now > 600 && now < 86000) {
            assertTrue(new ShopItem(0, "open", now - 300, now + 300, -1, 0).isAvailable());
            assertFalse(new ShopItem(0, "later", now + 300, now + 600, -1, 0).isAvailable());
            assertFalse(new ShopItem(0, "over", now - 600, now - 300, -1, 0).isAvailable());
        }
        List<ShopItem> day = new ArrayList<ShopItem>();
        for (int start : new int[] {72000, 24600, 64800, 32400}) {
            day.add(new ShopItem(0, "", start, start + 600, -1, 0));
        }
        // order holds each item's start here, so the sorted list reads the starts in ascending
        // order.
        Collections.sort(day, ShopItem.comparator);
        int[] order = new int[4];
        for (int i = 0; i < 4; i++) {
            order[i] = day.get(i).order;
        }
        assertEquals("[24600, 32400, 64800, 72000]", Arrays.toString(order));
        // the schedule shows a window as its times of day
        assertEquals("06:50 - 18:00", Util.formatTimeOfDay(24600) + " - " + Util.formatTimeOfDay(64800));
        // an event's window as the rankings show it: start and end, the end alone, or nothing
        TimeRecord event = new TimeRecord();
        // Times are epoch milliseconds one hour apart; -1 in either field removes that part of the
        // text, as the next two checks show.
        event.startTime = 1700000000000L;
        event.endTime = 1700003600000L;
        assertEquals(com.tgame.model.Caption.mB + Util.formatDuration(event.startTime) + " - " + com.tgame.model.Caption.mC
                + Util.formatDuration(event.endTime), event.formatRange());
        event.startTime = -1L;
        assertEquals(com.tgame.model.Caption.mC + Util.formatDuration(event.endTime), event.formatRange());
        event.endTime = -1L;
        assertEquals("", event.formatRange());
    }

    @Test
    public void rankingFilterKeepsTheChosenCategory() throws Exception {
        String[] shown = HeadlessGame.onRenderThread(() -> {
            ItemFilterWindow window = new ItemFilterWindow(GameScreen.getInstance());
            // Category 0 appears only in the unfiltered list; choices 1 and 2 keep the 6s and the
            // 7s, as the assertions below expect.
            int[] categories = {6, 7, 0, 6, 7, 6};
            window.allEntries = new RosterEntry[categories.length];
            for (int i = 0; i < categories.length; i++) {
                window.allEntries[i] = new RosterEntry();
                window.allEntries[i].category = categories[i];
            }
            String[] lists = new String[3];
            for (int choice = 0; choice < 3; choice++) {
                // Every ItemList child gets the choice, since the window is not searched for a
                // particular one.
                for (Object child : window.children) {
                    if (child instanceof ItemList) {
                        ((ItemList) child).setSelectedIndex(choice);
                    }
                }
                // refreshList rebuilds visibleEntries from allEntries with the current choice,
                // read back right after.
                window.refreshList();
                List<Integer> kept = new ArrayList<Integer>();
                for (RosterEntry e : window.visibleEntries) {
                    kept.add(e.category);
                }
                lists[choice] = kept.toString();
            }
            return lists;
        });
        assertEquals("[6, 7, 0, 6, 7, 6]", shown[0]);
        assertEquals("[6, 6, 6]", shown[1]);
        assertEquals("[7, 7]", shown[2]);
    }
}
