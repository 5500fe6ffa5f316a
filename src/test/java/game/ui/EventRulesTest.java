package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import sg188.RankingScreen;

/** The rules of the rankings and events: the wheel's levels and angles, event time windows and order, the filters. */
public class EventRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        HeadlessGame.newHome();
        HeadlessGame.start();
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().screen instanceof LoginScreen));
        HeadlessGame.onRenderThread(() -> Game2.getInstance().unitTypes = new UnitType[] {new UnitType(0), new UnitType(1)});
    }

    /** A packet as the reader gets it from the wire. */
    private static Packet received(Packet written) throws Exception {
        return NetClient.readFrame(new DataInputStream(new ByteArrayInputStream(written.encode(null))));
    }

    /** The wheel window's state (FortressView.loadState) with these points and spins used, no conditions. */
    private static FortressView wheel(int points, int spinsUsed) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeByte(0);
        for (int i = 0; i < 6; i++) {
            out.writeInt(0);
        }
        out.writeLong(-1L);
        out.writeLong(-1L);
        out.writeInt(0);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeByte(0);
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
        for (int i = 0; i < 5; i++) {
            out.writeLong(-1L);
        }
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
        assertFalse(spins(wheel(79, 0)));
        assertTrue(spins(wheel(80, 0)));
        assertFalse(spins(wheel(80, 1)));
        assertTrue(spins(wheel(500, 1)));
        assertFalse(spins(wheel(500, 2)));
        assertTrue(spins(wheel(3280, 4)));
    }

    @Test
    public void wheelStopsInsideTheAnsweredSector() throws Exception {
        int[][] sectors = {{301, 360}, {241, 300}, {181, 240}, {121, 180}, {61, 120}, {0, 60}};
        for (int run = 0; run < 4; run++) {
            for (int sector = 0; sector < sectors.length; sector++) {
                FortressView wheel = wheel(3280, 0);
                assertTrue(spins(wheel));
                int answered = sector;
                int[] stop = HeadlessGame.onRenderThread(() -> {
                    wheel.activeRange = answered;
                    wheel.pendingReward = 100;
                    for (int i = 0; i < 5000 && wheel.pendingReward != 0; i++) {
                        wheel.startThreads();
                    }
                    return new int[] {wheel.angle, wheel.rangeStart, wheel.pendingReward};
                });
                assertEquals("the prize shows when the wheel stops", 0, stop[2]);
                assertTrue("sector " + sector + ": " + stop[0], stop[0] >= sectors[sector][0] + stop[1] && stop[0] <= sectors[sector][1]);
            }
        }
    }

    @Test
    public void eventsOpenInsideTheirTimeWindowAndSortByStart() throws Exception {
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        if (now > 600 && now < 86000) {
            assertTrue(new ShopItem(0, "open", now - 300, now + 300, -1, 0).isAvailable());
            assertFalse(new ShopItem(0, "later", now + 300, now + 600, -1, 0).isAvailable());
            assertFalse(new ShopItem(0, "over", now - 600, now - 300, -1, 0).isAvailable());
        }
        List<ShopItem> day = new ArrayList<ShopItem>();
        for (int start : new int[] {72000, 24600, 64800, 32400}) {
            day.add(new ShopItem(0, "", start, start + 600, -1, 0));
        }
        Collections.sort(day, ShopItem.comparator);
        assertEquals(24600, day.get(0).startTime);
        assertEquals(32400, day.get(1).startTime);
        assertEquals(72000, day.get(3).startTime);
        // an event's window as the rankings show it: start and end, the end alone, or nothing
        TimeRecord event = new TimeRecord();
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
        int[] categories = {6, 7, 0, 6, 7, 6};
        int[] kept = HeadlessGame.onRenderThread(() -> {
            ItemFilterWindow window = new ItemFilterWindow(GameScreen.getInstance());
            window.allEntries = new RosterEntry[categories.length];
            for (int i = 0; i < categories.length; i++) {
                window.allEntries[i] = new RosterEntry();
                window.allEntries[i].category = categories[i];
            }
            ItemList filter = null;
            for (Object child : window.children) {
                filter = child instanceof ItemList ? (ItemList) child : filter;
            }
            int[] counts = new int[6];
            for (int choice = 0; choice < 3; choice++) {
                filter.setSelectedIndex(choice);
                window.refreshList();
                counts[choice] = window.visibleEntries.length;
                for (RosterEntry e : window.visibleEntries) {
                    counts[3 + choice] += choice == 0 || e.category == 5 + choice ? 1 : 0;
                }
            }
            return counts;
        });
        assertEquals(6, kept[0]);
        assertEquals(3, kept[1]);
        assertEquals(2, kept[2]);
        assertEquals("only the chosen category", kept[1], kept[4]);
        assertEquals(kept[2], kept[5]);
    }

    @Test
    public void rankingRewardsAreGroupedByTheirLabel() throws Exception {
        Packet answer = Packet.ofCodeMinus123((byte) -55);
        answer.writeString("Weekly level ranking");
        answer.writeString("Rewards at the end of the week.");
        answer.writeLong(-1L);
        answer.writeLong(-1L);
        String[] labels = {"Top 1", "Top 2-3", "Top 1", "Top 4-10", "Top 2-3"};
        answer.writeByte(labels.length);
        for (int i = 0; i < labels.length; i++) {
            answer.writeString(labels[i]);
            answer.writeShort(1);
            answer.writeBoolean(false);
            answer.writeLong(-1L);
            answer.writeInt(10 + i);
            answer.writeShort(0);
        }
        Packet packet = received(answer);
        packet.readByte();
        TimeRecord data = HeadlessGame.onRenderThread(() -> {
            RankingScreen screen = new RankingScreen(GameScreen.getInstance());
            screen.readData(packet);
            java.lang.reflect.Field f = RankingScreen.class.getDeclaredField("data");
            f.setAccessible(true);
            return (TimeRecord) f.get(screen);
        });
        assertEquals("[Top 1, Top 2-3, Top 4-10]", data.entries.toString());
        int[][] counts = {{10, 12}, {11, 14}, {13}};
        for (int group = 0; group < counts.length; group++) {
            Vector items = (Vector) data.extras.get(group);
            assertEquals(counts[group].length, items.size());
            for (int i = 0; i < items.size(); i++) {
                assertEquals(counts[group][i], ((Item) items.get(i)).getCount());
            }
        }
    }
}
