package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tgame.model.Caption;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sg188.ItemResetScreen;

/**
 * The rules of the item windows, with the stand-in's game data (stubs/server/data/gamedata.txt) read by the
 * program's own loader: the forge's success rate, the gem refund, the reset refund, the fusion checks, the
 * combining thresholds, the market fees and the shop's affordability.
 */
public class ItemRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        HeadlessGame.newHome();
        HeadlessGame.start();
        // The game must reach the login screen before the data is parsed into it.
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
        // The path is resolved against the working directory, so the tests must run from the
        // project root.
        GameData.parse(new String(Files.readAllBytes(Paths.get("stubs/server/data/gamedata.txt")), StandardCharsets.UTF_8));
        // kinds of items these rules need besides the data's: a helmet (tier 0) and armour (tier 2) of one category
        type(10, 0, 5);
        type(11, 2, 5);
        // A level 30 kind, used as the level 30 sword in the forge test.
        type(12, 1, 0).level = 30;
    }

    @Before
    public void emptyBags() {
        // Each test starts with empty bags of 36 and 18 slots, 1000 gold and no bound gold.
        Player.getInstance().inventory = new Item[36];
        Player.getInstance().items = new Item[18];
        Player.getInstance().gold = 1000;
        Player.getInstance().boundGold = 0;
    }

    private static UnitType type(int id, int tier, int category) {
        UnitType[] types = Game2.getInstance().unitTypes;
        // Grows the table only when the id lies past its end; a type already at that id is
        // replaced.
        if (types.length <= id) {
            Game2.getInstance().unitTypes = types = Arrays.copyOf(types, id + 1);
        }
        types[id] = new UnitType(id);
        types[id].tier = (byte) tier;
        types[id].category = (byte) category;
        types[id].name = "item " + id;
        return types[id];
    }

    private static Item item(int id, int level, String attrs) {
        Item item = new Item(id);
        item.level = (byte) level;
        item.attributeString = attrs;
        return item;
    }

    private static <T> T run(Callable<T> work) throws Exception {
        return HeadlessGame.onRenderThread(work);
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Runs {@code work} on the render thread; the message it showed at the top of the screen, or "". */
    private static String said(Callable<Object> work) throws Exception {
        return run(() -> {
            // Cleared first so only a message shown by work is read. A dialog returned by work
            // wins over the tips.
            TipBanner tips = TipBanner.startThreads();
            tips.entries.clear();
            tips.current = null;
            Object top = work.call();
            return top instanceof Dialog ? ((Dialog) top).message
                    : tips.entries.isEmpty() ? "" : ((TipEntry) tips.entries.lastElement()).text;
        });
    }

    /** The success rate TradeWindow2 works out for what it holds (in %). */
    private static Object percent(TradeWindow2 forge) throws Exception {
        return run(() -> {
            forge.startThreads();
            return field(forge, TradeWindow2.class, "percent");
        });
    }

    @Test
    public void forgeSuccessRateIsTheMaterialsValueOverTheTarget() throws Exception {
        TradeWindow2 forge = run(() -> new TradeWindow2(GameScreen.getInstance()));
        // a +0 sword to +1: the target is 50; iron stones are worth 10, steel 50, star 200 (one a stack)
        forge.offers[0] = item(0, 0, "1,10,-1");
        forge.bag[0] = item(2, 0, "");
        // 10 / 50 = 20.
        assertEquals(20L, percent(forge));
        forge.bag[1] = item(3, 0, "");
        forge.bag[2] = item(4, 0, "");
        // (10 + 50 + 200) / 50 = 520; the rate is not capped at 100.
        assertEquals(520L, percent(forge));
        // a level 1 sword goes to +4 at most
        forge.offers[0] = item(0, 4, "1,19,-1");
        percent(forge);
        // At the top level there is no result item and the forge refuses.
        assertEquals(null, forge.offers[1]);
        assertEquals(false, field(forge, TradeWindow2.class, "canAccept"));
        // a +4 level 30 sword to +5: target 260, cost 300 gold; not enough gold and it cannot be started
        forge.offers[0] = item(12, 4, "1,19,-1");
        Player.getInstance().gold = 299;
        // 260 / 260 = 100, yet 299 gold is short of the 300 cost.
        assertEquals(100L, percent(forge));
        assertEquals(300, field(forge, TradeWindow2.class, "requiredValue"));
        assertEquals(false, field(forge, TradeWindow2.class, "canAccept"));
        assertEquals(5, forge.offers[1].level);
        // a helmet (primary) to +1: target 40
        forge.offers[0] = item(10, 0, "");
        // Only the iron stone is left: 10 / 40 = 25.
        forge.bag[1] = forge.bag[2] = null;
        assertEquals(25L, percent(forge));
    }

    /** The cost shown for taking gems out of an item with selector choice {@code choice} (0: all gems). */
    private static int gemCost(String attrs, int choice) throws Exception {
        TradeWindow window = run(() -> new TradeWindow(GameScreen.getInstance()));
        window.inputs[0] = item(5, 3, attrs);
        return run(() -> {
            window.buildGrids();
            window.selector.setSelectedIndex(choice);
            window.startThreads();
            return (Integer) field(window, TradeWindow.class, "totalValue");
        });
    }

    @Test
    public void gemRefundIsTheGemsValueTimes13ForOneKindCappedAt600() throws Exception {
        // a ruby of gem level 0 is worth 30, a sapphire of level 2 30 + 60 + 120 = 210
        String two = "1,27,-1;199,40,-1,0;200,40,-1,2";
        // Choice 0 gives the plain sum, 30 + 210 = 240. A single gem, picked in string order,
        // gives its value times 1.3: 30 gives 39, 210 gives 273.
        assertEquals(240, gemCost(two, 0));
        assertEquals(39, gemCost(two, 1));
        assertEquals(273, gemCost(two, 2));
        // level 4 gems: 930 each, at most 600
        assertEquals(600, gemCost("199,40,-1,4", 0));
        assertEquals(600, gemCost("199,40,-1,4", 1));
        // No gems, no cost.
        assertEquals(0, gemCost("1,27,-1", 0));
    }

    /** The refund items (ids) and the price of resetting {@code item}. */
    private static int[] reset(Item item) throws Exception {
        ItemResetScreen window = run(() -> new ItemResetScreen(GameScreen.getInstance()));
        window.slots7[0] = item;
        run(() -> { window.startThreads(); return null; });
        int n = 0;
        // Relies on a null after the last refund item.
        while (window.results[n] != null) {
            n++;
        }
        // Refund ids first, with the price in the last slot.
        int[] out = new int[n + 1];
        for (int i = 0; i < n; i++) {
            out[i] = window.results[i].itemId;
        }
        out[n] = (Integer) field(window, ItemResetScreen.class, "price");
        // The reset item always comes out at level 0.
        assertEquals(0, window.slots7[1].level);
        return out;
    }

    @Test
    public void resetRefundsAThirdSplitIntoTheLargestRefundItemsFirst() throws Exception {
        // +3 sword: (50 + 100 + 150) / 3 = 100 = two steel stones (50); price (50 + 100 + 150) / 3
        assertArrayEquals(new int[] {3, 3, 100}, reset(item(0, 3, "1,17,-1")));
        // +5 sword: 760 / 3 = 253 = star (200) + steel (50), the 3 left over is lost; price 800 / 3
        assertArrayEquals(new int[] {4, 3, 266}, reset(item(0, 5, "1,21,-1")));
        // +2 helmet (primary): (40 + 80) / 3 = 40 = four iron stones (10)
        assertArrayEquals(new int[] {2, 2, 2, 2, 40}, reset(item(10, 2, "")));
        // A +0 item refunds nothing and costs 0.
        assertArrayEquals(new int[] {0}, reset(item(0, 0, "1,10,-1")));
    }

    /** What FusionPanel answers to the transfer button with these three items. */
    private static String fuse(Item source, Item target, Item stone) throws Exception {
        FusionPanel panel = run(() -> new FusionPanel(GameScreen.getInstance()));
        panel.slots3[0] = source;
        panel.slots3[1] = target;
        panel.slots3[2] = stone;
        return said(() -> {
            panel.handleHit(new MapObject(0, 0, 0, 0, 0, null, panel), 0, 0);
            Object top = Game2.getInstance().host.top;
            // The dialog is popped so the next call starts on a bare context. It is still returned
            // so said reads its message.
            if (top instanceof Dialog) {
                Game2.getInstance().host.pop((Dialog) top);
            }
            return top;
        });
    }

    @Test
    public void fusionChecksItsItemsBeforeAsking() throws Exception {
        assertEquals(Caption.dG, fuse(item(0, 5, ""), null, item(157, 0, "")));
        assertEquals(Caption.dH, fuse(item(0, 5, ""), item(10, 0, ""), item(157, 0, "")));
        assertEquals(Caption.dI, fuse(item(11, 5, ""), item(10, 0, ""), item(157, 0, "")));
        assertEquals(Caption.dJ, fuse(item(10, 15, ""), item(11, 0, ""), item(157, 0, "")));
        assertEquals(Caption.dK, fuse(item(10, 11, ""), item(11, 0, ""), item(156, 0, "")));
        assertEquals(Caption.dL, fuse(item(10, 11, ""), item(11, 0, ""), item(157, 0, "")));
        assertEquals(Caption.dL, fuse(item(10, 15, ""), item(11, 0, ""), item(158, 0, "")));
        assertEquals(Caption.dL, fuse(item(10, 10, ""), item(10, 0, ""), item(1, 0, "")));
    }

    /** ArmyPanel with items of these levels: {level reached, chance in %} or {-1} at the top level. */
    private static long[] combine(int... levels) throws Exception {
        ArmyPanel panel = run(() -> new ArmyPanel(GameScreen.getInstance()));
        for (int i = 0; i < levels.length; i++) {
            panel.slots8[i] = item(0, levels[i], "");
        }
        return run(() -> {
            panel.startThreads();
            int index = (Integer) field(panel, ArmyPanel.class, "levelIndex");
            long total = (Long) field(panel, ArmyPanel.class, "totalValue");
            int[] thresholds = Game2.getInstance().levelThresholds;
            // Chance is total × 100 / next threshold in integer division; the level reached is
            // index + 2.
            return index + 1 >= thresholds.length ? new long[] {-1} : new long[] {index + 2, total * 100 / thresholds[index + 1]};
        });
    }

    @Test
    public void combiningReachesTheHighestThresholdItsItemsPass() throws Exception {
        // thresholds by item level: 10 20 40 80 160 320 640
        assertArrayEquals(new long[] {2, 100}, combine(0, 0));
        // 40 + 80 = 120 passes 80, giving level 5 at 120 / 160 = 75%.
        assertArrayEquals(new long[] {5, 75}, combine(2, 3));
        // 20 × 3 + 40 + 80 = 180 passes 160, giving level 6 at 180 / 320 = 56% after rounding
        // down.
        assertArrayEquals(new long[] {6, 56}, combine(1, 1, 1, 2, 3));
        // 640 + 640 passes the last threshold, which has no next one.
        assertArrayEquals(new long[] {-1}, combine(6, 6));
        // A single item is refused before any combining.
        ArmyPanel one = run(() -> new ArmyPanel(GameScreen.getInstance()));
        one.slots8[0] = item(0, 3, "");
        assertEquals(Caption.notEnoughItemsText, said(() -> {
            one.startThreads();
            one.handleHit(new MapObject(0, 0, 0, 0, 0, null, one), 0, 0);
            return null;
        }));
    }

    @Test
    public void marketFeeTiersAreRefusedBeyondTheGoldHeld() throws Exception {
        int[] fees = {10, 20, 30, 60, 100};
        for (int tier = 0; tier < fees.length; tier++) {
            // Tries one gold below each fee and exactly the fee; only the lower amount is refused.
            for (int gold = fees[tier] - 1; gold <= fees[tier]; gold++) {
                int t = tier;
                Player.getInstance().gold = gold;
                String said = said(() -> {
                    RecruitWindow market = new RecruitWindow(GameScreen.getInstance());
                    market.pendingItem = item(0, 0, "1,10,-1");
                    market.amountField.setText("200");
                    ((ItemList[]) field(market, RecruitWindow.class, "tabButtons"))[1].setSelectedIndex(t);
                    market.handleHit(new MapObject(1010, 0, 0, 0, 0, null, market), 0, 0);
                    return null;
                });
                assertEquals("tier " + tier + ", gold " + gold, gold < fees[tier], Caption.notEnoughGoldForFeeMessage.equals(said));
            }
        }
    }

    /** Whether Command finds {@code amount} of {@code item} affordable. */
    private static boolean affordable(Item item, int amount) throws Exception {
        Command form = run(() -> new Command(GameScreen.getInstance(), item, (byte) 8));
        return run(() -> {
            ((Component) field(form, Command.class, "amountField")).setText(Integer.toString(amount));
            form.startThreads();
            // Widened to long before multiplying, so a large amount cannot overflow int.
            assertEquals((long) amount * item.getPrimaryAmount(), field(form, Command.class, "totalCost"));
            return (Boolean) field(form, Command.class, "affordable");
        });
    }

    @Test
    public void shopAffordsPriceTimesQuantityInTheItemsCurrency() throws Exception {
        Item potion = new Item(1);
        potion.goldAmount = 20;
        Player.getInstance().gold = 59;
        // 3 × 20 = 60 is above 59; 2 × 20 = 40 fits.
        assertFalse(affordable(potion, 3));
        assertTrue(affordable(potion, 2));
        Player.getInstance().gold = 60;
        assertTrue(affordable(potion, 3));
        Item stone = new Item(2);
        stone.silverAmount = 30;
        // A silver price is checked against guardStat, not gold: 3 × 30 = 90.
        Player.getInstance().guardStat = 89;
        assertFalse(affordable(stone, 3));
        Player.getInstance().guardStat = 90;
        assertTrue(affordable(stone, 3));
    }
}
