package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sg188.RankingScreen;

/**
 * Rankings, events and rewards, short forms. The program logs in to the stand-in server
 * (stubs/server/data), enters the world and talks to the NPCs of events.txt/world.txt; taps go through the
 * program's input processor, the windows open from the server's answers.
 */
public class EventsTest {

    /**
     * Ids the NPCs are looked up by with GameScreen.findBuff.
     */
    private static final int RANKING_OFFICER = 2, HERALD = 3, CLERK = 4;

    @BeforeClass
    public static void enterWorld() throws Exception {
        SocialTest.startAndEnter();
        // Tests start only once the NPCs, the clerk included, are in the world.
        assertTrue(HeadlessGame.waitFor(20, () -> GameScreen.findBuff(CLERK) != null));
    }

    /** Each job starts next to the NPCs, with nothing open. */
    @Before
    public void standByTheNpcs() throws Exception {
        HeadlessGame.onRenderThread(() -> {
            Player.getInstance().stop();
            Player.getInstance().setPosition(150, 599);
            GameScreen.getInstance().clearAll();
            // With no target, the first tap in pick selects the NPC rather than acting on it.
            GameScreen.getInstance().target = null;
            return null;
        });
        // Gives the render thread time to apply the reset before the first tap.
        Thread.sleep(300);
    }

    /** Talks to NPC {@code npc} (two taps where it is drawn) and taps row {@code row} of its menu. */
    private static void pick(int npc, int row) throws Exception {
        Mob2 who = GameScreen.findBuff(npc);
        // The first tap sets the target and the second opens the menu, so the target must start
        // empty.
        run(() -> GameScreen.getInstance().target = null);
        // Screen point = the NPC's centre minus the view's left and top.
        int[] at = HeadlessGame.onRenderThread(() -> new int[] {who.getCenterX() - Game2.getInstance().viewLeft,
                who.getCenterY() - Game2.getInstance().viewTop});
        HeadlessGame.tapAt(at[0], at[1]);
        assertTrue(HeadlessGame.waitFor(5, () -> GameScreen.getInstance().target == who));
        HeadlessGame.tapAt(at[0], at[1]);
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(ActionMenu2.class) != null));
        ActionMenu2 menu = HeadlessGame.page(ActionMenu2.class);
        Slider list = (Slider) field(menu, "scrollList");
        // 30 pixels into the list, in the middle of the row: with a step of 20, row 2 is tapped at
        // 50.
        HeadlessGame.tapAt(menu.x + list.x + 30, menu.y + list.y + row * list.step + list.step / 2);
    }

    /** Opens the window of row {@code row} of an NPC's menu and waits for it. */
    private static <T> T open(int npc, int row, Class<T> type) throws Exception {
        pick(npc, row);
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(type) != null));
        return HeadlessGame.page(type);
    }

    /**
     * Looks in the class and then its superclasses, so a parent's private field is found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    private static <T> T child(WidgetContainer page, Class<T> type, int index) {
        for (Object child : page.children) {
            // index counts only children of the given type, starting at 0.
            if (type.isInstance(child) && index-- == 0) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Button button(WidgetContainer page, int id) {
        for (Object child : page.children) {
            if (child instanceof Button && ((Button) child).id == id) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + id);
    }

    /** Waits for a server dialog with {@code text} and closes it. */
    private static void dialogSays(String text) throws Exception {
        assertTrue(HeadlessGame.waitFor(5, () -> GameScreen.getInstance().top instanceof Dialog
                && ((Dialog) GameScreen.getInstance().top).message.equals(text)));
        // Button -7 closes the dialog.
        HeadlessGame.tap(button(GameScreen.getInstance().top, -7));
    }

    /** A list whose row {@code row} is pressed, as a tab strip hands it to its window when a tab is tapped. */
    private static Slider pressed(int row) {
        Slider tabs = new Slider((byte) 0, 0, 0, 100, 10, 10, 10);
        // Only the pressed row says which tab was tapped.
        tabs.pressedIndex = row;
        return tabs;
    }

    /** Runs {@code work} on the render thread. */
    private static void run(Runnable work) throws Exception {
        HeadlessGame.onRenderThread(() -> {
            work.run();
            return null;
        });
    }

    @Test
    public void rankingsSwitchTabsAndFilter_rewardsGroupedByLabel() throws Exception {
        QuestBoard board = open(RANKING_OFFICER, 0, QuestBoard.class);
        // The first page holds four rows, with the player's character first.
        assertTrue(HeadlessGame.waitFor(5, () -> board.entries.length == 4 && board.entries[0].name.equals("Kiemkhach")));
        // the period list (Daily): the board of that period
        ItemList period = child(board, ItemList.class, 0);
        run(() -> {
            period.setSelectedIndex(1);
            // Event 1002 with the list's model stands for a change of the period list.
            board.dispatchEventFrom(1002, period.model, period);
        });
        assertTrue(HeadlessGame.waitFor(5, () -> board.entries.length == 2 && board.entries[0].name.equals("Bangvu")));
        // the second tab (Power) of the players' page
        TabBar tabs = (TabBar) field(board, "tabBar");
        // Kind 1001 carrying a pressed slider switches the window's tab.
        run(() -> board.handleHit(new MapObject(1001, 0, 0, 1, 1, pressed(1), board), 0, 0));
        assertTrue(HeadlessGame.waitFor(5, () -> tabs.tabs.size == 1 && board.entries.length == 2
                && board.entries[0].name.equals("Hoalong")));
        // the events page: the events and their reward lists
        run(() -> board.setSelectedIndex(3));
        assertTrue(HeadlessGame.waitFor(5, () -> field(board, "quests") != null));
        assertEquals(3, ((TimeRecord[]) field(board, "quests")).length);
        run(() -> board.goBack());

        // faction filter: only the rows of the chosen faction
        ItemFilterWindow factions = open(RANKING_OFFICER, 2, ItemFilterWindow.class);
        assertTrue(HeadlessGame.waitFor(5, () -> factions.visibleEntries.length == 4));
        ItemList faction = child(factions, ItemList.class, 0);
        run(() -> {
            faction.setSelectedIndex(2);
            factions.dispatchEventFrom(1002, faction.model, faction);
        });
        assertEquals(2, factions.visibleEntries.length);
        assertEquals("Hoalong", factions.visibleEntries[0].name);
        run(() -> factions.goBack());

        // the rewards of a ranking, grouped by their label (Top 1 comes twice, apart)
        RankingScreen rewards = open(RANKING_OFFICER, 1, RankingScreen.class);
        // The rewards' data and both rows have to have arrived.
        assertTrue(HeadlessGame.waitFor(5, () -> field(rewards, "data") != null && rewards.allEntries.length == 2));
        TimeRecord data = (TimeRecord) field(rewards, "data");
        assertEquals("[Top 1, Top 2-3, Top 4-10]", data.entries.toString());
        // Entry 0 ("Top 1") groups two rewards that arrive apart; entry 1 holds one.
        assertEquals(2, ((Vector) data.extras.get(0)).size());
        assertEquals(1, ((Vector) data.extras.get(1)).size());
        // the rankings' tab asks for its rows again; their answer leaves the rewards' list as it was
        Object rows = rewards.allEntries;
        run(() -> rewards.handleHit(new MapObject(1001, 0, 0, 1, 1, pressed(0), rewards), 0, 0));
        // A new array shows that the answer arrived.
        assertTrue(HeadlessGame.waitFor(5, () -> rewards.allEntries != rows));
        run(() -> rewards.handleHit(new MapObject(1001, 0, 0, 1, 1, pressed(1), rewards), 0, 0));
        // Back on tab 1, the rewards' list still offers its hit of kind 1030.
        assertTrue(HeadlessGame.onRenderThread(() -> rewards.createHitAreas().stream().anyMatch(hit -> ((MapObject) hit).kind == 1030)));
        run(() -> rewards.goBack());
    }

    @Test
    public void wheelSpinsToTheAnsweredSector_claimAndBuySent() throws Exception {
        FortressView wheel = open(HERALD, 1, FortressView.class);
        // a claim: the condition is no longer claimable in the state the server sends back
        assertTrue(wheel.slots[0][0][0].keepMode);
        Condition first = wheel.slots[0][0][0];
        // The condition rides on the hit as its extra value.
        run(() -> wheel.handleHit(new MapObject(2000, 0, 0, 1, 1, null, wheel, first), 0, 0));
        assertTrue(HeadlessGame.waitFor(5, () -> !wheel.slots[0][0][0].keepMode));
        // a buy: the offer shows as active
        run(() -> wheel.setSelectedIndex(4));
        HeadlessGame.tap(button(wheel, 1200));
        assertTrue(HeadlessGame.waitFor(5, () -> button(wheel, 1200).label.equals(com.tgame.model.Caption.activeButtonLabel)));
        // the wheel: 500 points reach two spins; the first lands in sector 2 (181-240 degrees) with 500 gold,
        // which reaches the purse
        int gold = Player.getInstance().gold;
        run(() -> wheel.setSelectedIndex(2));
        run(() -> wheel.handleHit(new MapObject(1001, 0, 0, 1, 1, pressed(3), wheel), 0, 0));
        HeadlessGame.tap(button(wheel, 1205));
        // Range 2 is the answer, and buildLevel 1 is the spin now used.
        assertTrue(HeadlessGame.waitFor(5, () -> wheel.activeRange == 2 && wheel.buildLevel == 1));
        assertTrue(HeadlessGame.waitFor(10, () -> wheel.pendingReward == 0));
        int[] stop = HeadlessGame.onRenderThread(() -> new int[] {wheel.angle, wheel.rangeStart});
        // Same sector rule as in EventRulesTest: 181 raised by rangeStart, up to 240.
        assertTrue("stopped at " + stop[0], stop[0] >= 181 + stop[1] && stop[0] <= 240);
        assertEquals(gold + 500, Player.getInstance().gold);
        run(() -> wheel.goBack());
    }

    @Test
    public void ringBoardRunsToItsEnd() throws Exception {
        RingBoardScreen ring = open(HERALD, 2, RingBoardScreen.class);
        assertEquals(-1, ring.resultType);
        // roll: a round starts for 2 tokens; small: the cursor runs, slows down and stops on the answered cell
        int tokens = Player.getInstance().getItemCount(176);
        HeadlessGame.tap(button(ring, 1001));
        assertTrue(HeadlessGame.waitFor(5, () -> GameScreen.getInstance().settings.state == 0));
        assertTrue(HeadlessGame.waitFor(5, () -> Player.getInstance().getItemCount(176) == tokens - 2));
        HeadlessGame.tap(button(ring, 1002));
        assertTrue(HeadlessGame.waitFor(20, () -> ring.resultType == 2 && ring.resultIndex == 0));
        // The answered cell is cursor position 9.
        assertEquals(9, (int) (Integer) field(ring, "cursor"));
        run(() -> ring.goBack());
    }

    @Test
    public void scheduleTournamentAndBidBoardShow() throws Exception {
        ItemShopScreen schedule = open(HERALD, 0, ItemShopScreen.class);
        assertEquals(18, ((String[][]) field(schedule, "labels"))[0].length);
        run(() -> schedule.goBack());
        ItemListScreen pairings = open(HERALD, 4, ItemListScreen.class);
        assertEquals(3, pairings.items.size());
        run(() -> pairings.goBack());
        ScoreBoardWindow bids = open(HERALD, 6, ScoreBoardWindow.class);
        assertEquals(2, ((Vector) field(bids, "entries")).size());
        run(() -> bids.goBack());
    }

    @Test
    public void shortForms() throws Exception {
        // the gift code form refuses an empty code and sends a filled one
        NameInputDialog gift = open(CLERK, 0, NameInputDialog.class);
        HeadlessGame.tap(button(gift, 1001));
        // An empty code sends nothing, so there is no answer to wait for; a fixed pause has to do.
        Thread.sleep(1000);
        assertFalse(GameScreen.getInstance().top instanceof Dialog);
        run(() -> child(gift, Component.class, 0).setText("tanthu"));
        HeadlessGame.tap(button(gift, 1001));
        // The reply shows the code upper-cased.
        dialogSays("Gift code TANTHU accepted.");
        run(() -> gift.goBack());
        // the top-up form: the stand-in takes no card
        InfoScreen topUp = open(CLERK, 1, InfoScreen.class);
        run(() -> {
            child(topUp, Component.class, 0).setText("12345678");
            child(topUp, Component.class, 1).setText("87654321");
        });
        HeadlessGame.tap(button(topUp, 1002));
        dialogSays("The card was not accepted.");
        run(() -> topUp.goBack());
        // the protection code form sends the code and caches it as aupro<id>; an empty one is refused as such
        RecordPanel protection = open(CLERK, 2, RecordPanel.class);
        HeadlessGame.tap(button(protection, 1003));
        assertTrue(HeadlessGame.waitFor(5, () -> GameScreen.getInstance().top instanceof Dialog));
        // Button 2013 confirms the dialog.
        HeadlessGame.tap(button(GameScreen.getInstance().top, 2013));
        dialogSays("Write a code first.");
        run(() -> child(protection, Component.class, 0).setText("2468"));
        HeadlessGame.tap(button(protection, 1003));
        assertTrue(HeadlessGame.waitFor(5, () -> GameScreen.getInstance().top instanceof Dialog));
        HeadlessGame.tap(button(GameScreen.getInstance().top, 2013));
        // The code is cached under "aupro" plus the player's id.
        assertTrue(HeadlessGame.waitFor(5, () -> "2468".equals(FileStore.read("aupro" + Player.getInstance().id))));
        assertNotNull(HeadlessGame.page(RecordPanel.class));
        // removed with its code (the form opened again), the entry unlock of the code RecordPanel
        // remembers is not refused
        RecordPanel done = HeadlessGame.page(RecordPanel.class);
        run(() -> done.goBack());
        RecordPanel set = open(CLERK, 2, RecordPanel.class);
        run(() -> child(set, Component.class, 0).setText("2468"));
        HeadlessGame.tap(button(set, 1002));
        assertTrue(HeadlessGame.waitFor(5, () -> GameScreen.getInstance().top instanceof Dialog));
        // Button 2012 confirms the removal.
        HeadlessGame.tap(button(GameScreen.getInstance().top, 2012));
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(RecordPanel.class) != set));
        // Clears the remembered code; the pause then shows that no dialog refuses anything.
        run(RecordPanel::clearRecord);
        Thread.sleep(1000);
        assertFalse(GameScreen.getInstance().top instanceof Dialog);
    }

    /** Bids and ring rolls beyond what is held, the unclaimed rewards, the battle ranking's rows. */
    @Test
    public void shortfallsRefused_unclaimedEmptied_battleRankingOwnRows() throws Exception {
        // a bid costs amount x rate: beyond the gold held it is refused; a placed one's Total is its cost, paid
        int gold = Player.getInstance().gold;
        ScoreBoardWindow bids = open(HERALD, 6, ScoreBoardWindow.class);
        HeadlessGame.tap(button(bids, 100));
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(OptionsPanel.class) != null));
        OptionsPanel bid = HeadlessGame.page(OptionsPanel.class);
        // At a rate of 100, gold / 100 + 1 is one unit past what is held: with 1234 gold, 13 units
        // cost 1300.
        run(() -> child(bid, Component.class, 0).setText("" + (Player.getInstance().gold / 100 + 1)));
        HeadlessGame.tap(button(bid, 100));
        dialogSays("Not enough gold.");
        run(() -> child(bid, Component.class, 0).setText("3"));
        HeadlessGame.tap(button(bid, 100));
        assertTrue(HeadlessGame.waitFor(5, () -> ((Vector) field(bids, "entries")).size() == 3));
        // 3 units × 100 = 300.
        assertEquals(300, ((Record) ((Vector) field(bids, "entries")).get(2)).total);
        assertTrue(HeadlessGame.waitFor(5, () -> Player.getInstance().gold == gold - 300));
        // withdrawn, it leaves the board and its gold comes back
        HeadlessGame.tap(button(bids, 102));
        assertTrue(HeadlessGame.waitFor(5, () -> ((Vector) field(bids, "entries")).size() == 2 && Player.getInstance().gold == gold));
        run(() -> bids.goBack());
        // a 10-token roll with 5 tokens
        RingBoardScreen ring = open(HERALD, 2, RingBoardScreen.class);
        run(() -> {
            // Count 1 selects the 10-token roll.
            ring.selection.count = 1;
            ring.handleHit(new MapObject(1001, 0, 0, 1, 1, null, ring), 0, 0);
        });
        dialogSays("Not enough tokens.");
        run(() -> ring.goBack());
        // the unclaimed rewards' button leaves the window showing none
        TextInfoWindow unclaimed = open(HERALD, 7, TextInfoWindow.class);
        assertEquals(3, unclaimed.count);
        HeadlessGame.tap(button(unclaimed, 1000));
        // The window is looked up again, since the answer may put a new one in its place.
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(TextInfoWindow.class).count == 0));
        TextInfoWindow emptied = HeadlessGame.page(TextInfoWindow.class);
        run(() -> emptied.goBack());
        // the battle ranking: its PK tab has its own rows (Hoalong a Mage), its Title column no class
        RosterWindow battle = open(RANKING_OFFICER, 3, RosterWindow.class);
        assertTrue(HeadlessGame.waitFor(5, () -> battle.entries.length == 4));
        // The Title column gives no class name.
        assertEquals("", Util.classNameOf(battle.entries[0].code));
        run(() -> battle.handleHit(new MapObject(1001, 0, 0, 1, 1, pressed(4), battle), 0, 0));
        assertTrue(HeadlessGame.waitFor(5, () -> battle.entries.length == 2 && battle.entries[1].name.equals("Hoalong")));
        assertEquals("Mage", Game2.getInstance().entries[battle.entries[1].typeIndex].label);
        run(() -> battle.goBack());
    }
}
