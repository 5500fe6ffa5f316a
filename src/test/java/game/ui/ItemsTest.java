package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The item windows against the stand-in server (stubs/server/data/items.txt), reached as a player
 * reaches them: tapping Merchant Hoa or Smith Ba and picking from their menus, then tapping the windows.
 */
public class ItemsTest {

    /**
     * Every test starts by talking to NPC 6, so the class waits until it is in the world. This
     * gets 20 where every later step uses the 5 of until.
     */
    @BeforeClass
    public static void enterWorld() throws Exception {
        SocialTest.startAndEnter();
        assertTrue(HeadlessGame.waitFor(20, () -> GameScreen.findBuff(6) != null));
    }

    @Before
    public void nothingOpen() throws Exception {
        // Closes whatever a previous test left open, so each test's first menu is the only page on
        // screen.
        run(() -> GameScreen.getInstance().clearAll());
        Thread.sleep(200);
    }

    /**
     * Like Runnable, but may throw checked exceptions, so reflective reads and waits can run
     * inside run.
     */
    interface Work {
        void run() throws Exception;
    }

    /** Runs {@code work} on the render thread, between two frames. */
    static void run(Work work) throws Exception {
        // onRenderThread hands back a value; nothing is wanted here, hence null.
        HeadlessGame.onRenderThread(() -> {
            work.run();
            return null;
        });
    }

    /**
     * The short wait every step uses; only the first entry into the world is given longer.
     */
    static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        return HeadlessGame.waitFor(5, condition);
    }

    /** Talks to NPC {@code npc} (5 the smith, 6 the merchant) and picks row {@code row} of its menu. */
    private static void menu(int npc, int row) throws Exception {
        run(() -> GameScreen.sendItemUse(GameScreen.findBuff(npc)));
        pick(row);
    }

    /** Taps row {@code row} of the menu on top. */
    private static void pick(int row) throws Exception {
        assertTrue(until(() -> HeadlessGame.page(ActionMenu2.class) != null));
        ActionMenu2 menu = HeadlessGame.page(ActionMenu2.class);
        // scrollList is private, so its geometry is read by reflection to aim the tap.
        Field f = ActionMenu2.class.getDeclaredField("scrollList");
        f.setAccessible(true);
        Slider list = (Slider) f.get(menu);
        // Aims 30 in from the list's left and at the middle of the row, less the scroll offset.
        // For example, with step 40, row 2 and pos 0, that is list.y + 100.
        HeadlessGame.tapAt(menu.x + list.x + 30, menu.y + list.y + row * list.step + list.step / 2 - list.pos);
        // Waits until the tapped menu is gone, so a following pick finds the next menu and not
        // this one again.
        assertTrue(until(() -> HeadlessGame.page(ActionMenu2.class) != menu));
    }

    static <T> T window(Class<T> type) throws Exception {
        assertTrue(type + " opens", until(() -> HeadlessGame.page(type) != null));
        return HeadlessGame.page(type);
    }

    static Player me() {
        return Player.getInstance();
    }

    /** The place of the first item {@code id} in {@code items}, or -1. */
    private static int find(Item[] items, int id) {
        for (int i = 0; i < items.length; i++) {
            // Empty cells are null and are skipped.
            if (items[i] != null && items[i].itemId == id) {
                return i;
            }
        }
        return -1;
    }

    static int count(Item[] items, int id) {
        int n = 0;
        for (Item item : items) {
            // Adds stack sizes, not cells: two stacks of 3 count 6, and no stack counts 0.
            n += item != null && item.itemId == id ? item.getCount() : 0;
        }
        return n;
    }

    /** Taps the cell of {@code grid} (rows of {@code grid.rows}) that shows item {@code id} of {@code shown}. */
    private static void tapItem(WidgetContainer window, GridSlider grid, Item[] shown, int id) throws Exception {
        int i = find(shown, id);
        assertTrue("item " + id + " shown", i >= 0);
        // i % grid.rows is the column and i / grid.rows the row, so grid.rows is the number of
        // cells per row. With rows 5, step 40 and i 7, the cell is column 2 and row 1, tapped at
        // +100, +60 - pos.
        HeadlessGame.tapAt(window.x + grid.x + i % grid.rows * grid.step + grid.step / 2,
                window.y + grid.y + i / grid.rows * grid.step + grid.step / 2 - grid.pos);
    }

    /** Taps the button {@code label} of the item popup open on {@code window}. */
    private static void tapAction(WidgetContainer window, String label) throws Exception {
        assertTrue(until(() -> window.focusWidget instanceof DialogPanel));
        DialogPanel panel = (DialogPanel) window.focusWidget;
        ItemMenu menu = panel.menu;
        // A popup that is not "closed" is the quick panel. Its "More" sits 80, 33 in from the
        // panel and opens the full button list.
        if (!(Boolean) field(panel, "closed")) {
            // the quick panel: "More" shows the whole popup
            Thread.sleep(150);
            HeadlessGame.tapAt(window.x + ((Component2) panel).x + 80, window.y + ((Component2) panel).y + 33);
        }
        for (Button b : menu.buttons) {
            if (label.equals(b.label)) {
                Thread.sleep(150);
                HeadlessGame.tapAt(window.x + menu.x + b.x + b.width / 2, window.y + menu.y + b.y + b.height / 2);
                return;
            }
        }
        // Fails the test when the popup has no button with that label.
        throw new AssertionError("no action " + label);
    }

    static Button button(WidgetContainer page, int id) {
        for (Object child : page.children) {
            // Only direct children are searched, and the first with the id wins.
            if (child instanceof Button && ((Button) child).id == id) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + id);
    }

    /** Accepts the question on top. */
    static void accept(int id) throws Exception {
        assertTrue(until(() -> GameScreen.getInstance().top instanceof Dialog));
        // The ids passed in are 2000, 2001 and 2010; each question is answered by the button with
        // its id.
        HeadlessGame.tap(button(GameScreen.getInstance().top, id));
    }

    private static void showTab(SelectableListScreen window, int tab) throws Exception {
        // A negative tab means the window's last tab, which is the bag in every window here.
        run(() -> window.setSelectedIndex(tab < 0 ? window.getLastIndex() : tab));
        Thread.sleep(200);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Only the runtime class's own fields are found, not inherited ones; MallStorageTest's
        // field also walks the super classes.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void bagOpensAndSorts() throws Exception {
        menu(6, 0);
        ItemGridMenu bag = window(ItemGridMenu.class);
        // The bag fills after the window opens; the steel stone's arrival shows it is loaded.
        assertTrue(until(() -> find(me().inventory, 3) >= 0));
        HeadlessGame.tap(bag.closeButton);
        // highest rank first: the steel stones (rank 2), then the iron stones and the bronze sword (rank 1)
        assertTrue(until(() -> me().inventory[0].itemId == 3 && me().inventory[1].itemId == 2));
        // an item of the bag opens its popup with what can be done with it
        tapItem(bag, bag.grids[0], bag.slots, 1);
        tapAction(bag, com.tgame.model.Caption.am);
        assertTrue(until(() -> HeadlessGame.page(QuantityDialog2.class) != null));
    }

    @Test
    public void itemStoredAndTakenBackWithAQuantity() throws Exception {
        menu(6, 1);
        InventoryWindow2 storage = window(InventoryWindow2.class);
        // Read before storing, so both the bag and storage counts can be checked against it.
        int bagStones = count(me().inventory, 2);
        showTab(storage, -1);
        tapItem(storage, storage.grids[0], storage.slots, 2);
        tapAction(storage, ItemActions.STORE_LABEL);
        AmountWindow amount = window(AmountWindow.class);
        run(() -> ((Component) field(amount, "amountField")).setText("5"));
        HeadlessGame.tap(button(amount, 1003));
        // 5 are stored: storage holds 5 and the bag is 5 short. Taking 2 back leaves 3 and 3
        // short.
        assertTrue(until(() -> count(me().items, 2) == 5 && count(me().inventory, 2) == bagStones - 5));
        showTab(storage, 0);
        // Stored items show in the storage's own grid "itemList", filled from me().items, not in
        // the bag grid.
        tapItem(storage, (GridSlider) field(storage, "itemList"), me().items, 2);
        tapAction(storage, ItemActions.TAKE_LABEL);
        AmountWindow back = window(AmountWindow.class);
        run(() -> ((Component) field(back, "amountField")).setText("2"));
        HeadlessGame.tap(button(back, 1003));
        assertTrue(until(() -> count(me().items, 2) == 3 && count(me().inventory, 2) == bagStones - 3));
    }

    /** Puts item {@code id} of the bag into the forge window's slot for it, as a player does: bag tab, item, "Put in". */
    private static void putIn(ItemGridMenu window, int id) throws Exception {
        showTab(window, -1);
        tapItem(window, window.grids[0], window.slots, id);
        tapAction(window, ItemActions.PUT_IN_LABEL);
        assertTrue(until(() -> window.getSelectedIndex() == 0));
    }

    @Test
    public void enhancedWithTheSuccessRateOfItsMaterials() throws Exception {
        menu(5, 0);
        pick(0);
        pick(0);
        TradeWindow2 forge = window(TradeWindow2.class);
        assertTrue(until(() -> find(me().inventory, 0) >= 0));
        int gold = me().gold;
        putIn(forge, 0);
        // +1 needs materials worth 50: an iron stone (10) makes 20 %, a steel stone (50) more makes 120 %
        putIn(forge, 2);
        // percent is a boxed Long. equals(20) would box an Integer and never match, hence 20L.
        assertTrue(until(() -> field(forge, "percent").equals(20L)));
        putIn(forge, 3);
        assertTrue(until(() -> field(forge, "percent").equals(120L)));
        HeadlessGame.tap(button(forge, 0));
        accept(2001);
        // Status 2 with the offer at level 1 means the +1 went through.
        assertTrue(until(() -> forge.statusCode == 2 && forge.offers[0] != null && forge.offers[0].level == 1));
        // The upgrade charged 50 gold.
        assertEquals(gold - 50, me().gold);
    }

    @Test
    public void gemRemoved() throws Exception {
        menu(5, 0);
        pick(0);
        pick(6);
        TradeWindow gems = window(TradeWindow.class);
        assertTrue(until(() -> find(me().inventory, 5) >= 0));
        int gold = me().gold;
        putIn(gems, 5);
        HeadlessGame.tap(button(gems, 0));
        // the ruby (gem level 0) is worth 30: all gems out cost 30 gold
        accept(2001);
        assertTrue(until(() -> gems.resultSet && find(me().inventory, 406) >= 0));
        assertTrue(gems.inputs[0].attributeString.indexOf("199,") < 0);
        assertEquals(gold - 30, me().gold);
    }

    @Test
    public void levelResetAndTheRefundShown() throws Exception {
        menu(5, 0);
        pick(1);
        sg188.ItemResetScreen reset = window(sg188.ItemResetScreen.class);
        assertTrue(until(() -> find(me().inventory, 5) >= 0));
        int steel = count(me().inventory, 3);
        int gold = me().gold;
        putIn(reset, 5);
        // a third of the +3 upgrades (50 + 100 + 150) comes back: 100, as two steel stones of 50
        assertTrue(until(() -> reset.results[0] != null));
        // the window works its results out again each frame: read them between frames
        Item[] results = HeadlessGame.onRenderThread(() -> reset.results.clone());
        assertEquals(3, results[0].itemId);
        assertEquals(3, results[1].itemId);
        assertNull(results[2]);
        HeadlessGame.tap(button(reset, 0));
        accept(2001);
        assertTrue(until(() -> reset.loaded && reset.slots7[0].level == 0));
        assertEquals(steel + 2, count(me().inventory, 3));
        assertEquals(gold - 100, me().gold);
    }

    @Test
    public void boughtForPriceTimesQuantity_andRefusedBeyondTheGold() throws Exception {
        menu(6, 2);
        pick(1);
        ItemPanel shop = window(ItemPanel.class);
        assertTrue(until(() -> find(me().inventory, 1) >= 0));
        int gold = me().gold;
        int potions = count(me().inventory, 1);
        // the potion's price button (the first of the page)
        run(() -> shop.handleHit(new MapObject(2000, 0, 0, 0, 0, null, shop), 0, 0));
        Command buy = window(Command.class);
        Component amount = (Component) field(buy, "amountField");
        run(() -> amount.setText("999"));
        // 999 x 20 is more than the gold held: refused here, nothing is sent
        assertTrue(until(() -> field(buy, "affordable").equals(false)));
        HeadlessGame.tap(button(buy, 1003));
        run(() -> amount.setText("3"));
        // 3 x 20 is 60; totalCost is a Long, hence 60L.
        assertTrue(until(() -> field(buy, "totalCost").equals(60L)));
        HeadlessGame.tap(button(buy, 1003));
        assertTrue(until(() -> count(me().inventory, 1) == potions + 3));
        assertEquals(gold - 60, me().gold);
        // the item mall opens on its first page
        menu(6, 3);
        TradeScreen mall = window(TradeScreen.class);
        assertEquals(2, mall.slots[0].length);
        run(() -> {
            // The tab bar reads pressedIndex when kind 1001 is handled, so it is set first: tab 1
            // is asked for.
            mall.state.grid.pressedIndex = 1;
            mall.handleHit(new MapObject(1001, 0, 0, 0, 0, mall.state.grid, mall), 0, 0);
        });
        assertTrue(until(() -> mall.slots[1] != null && mall.slots[1].length == 1));
    }

    @Test
    public void listedWithItsFeeAndBoughtBack() throws Exception {
        menu(6, 4);
        RecruitWindow market = window(RecruitWindow.class);
        // One listing by someone else is already there before anything is sold.
        assertTrue(until(() -> find(me().inventory, 0) >= 0 && market.entries.length == 1));
        int gold = me().gold;
        showTab(market, -1);
        java.util.Vector tabItems = new java.util.Vector();
        market.tabs.collectItems(tabItems);
        assertTrue("the market's own controls leave the bag tab", java.util.Collections.disjoint(tabItems, market.children));
        tapItem(market, market.grids[0], market.slots, 0);
        tapAction(market, ItemActions.SELL_LABEL);
        assertTrue(until(() -> market.pendingItem != null && market.getTabMode() == 1));
        // The second list of tabButtons holds the fees; index 2 is the third tier.
        ItemList fees = ((ItemList[]) field(market, "tabButtons"))[1];
        run(() -> {
            fees.setSelectedIndex(2);
            market.amountField.setText("200");
            market.handleHit(new MapObject(1010, 0, 0, 0, 0, null, market), 0, 0);
        });
        // the fee of the third tier (24 hours) is 30 gold
        assertTrue(until(() -> me().gold == gold - 30 && find(me().inventory, 0) < 0
                && market.entries.length == 1 && market.entries[0].owner.itemId == 0));
        run(() -> {
            market.tabs.select(0);
            // Back to the list of all listings; it then holds the other seller's entry and this
            // one.
            market.refreshEntries();
        });
        assertTrue(until(() -> market.entries.length == 2));
        // The order of the two entries is not fixed, so this one is found by seller name. 7000 +
        // index is that row's buy button.
        int mine = market.entries[0].name.equals(me().name) ? 0 : 1;
        run(() -> market.handleHit(new MapObject(7000 + mine, 0, 0, 0, 0, null, market), 0, 0));
        accept(2000);
        // bought back: the price went to the seller, who is the buyer
        assertTrue(until(() -> find(me().inventory, 0) >= 0 && market.entries.length == 1));
        // The 200 paid comes straight back to the same player, so only the 30 fee is gone.
        assertEquals(gold - 30, me().gold);
    }

    @Test
    public void tradeWithGoldMadeConfirmedAndCancelled() throws Exception {
        menu(6, 5);
        TradeWindow3 trade = window(TradeWindow3.class);
        assertTrue(until(() -> find(me().inventory, 1) >= 0));
        int gold = me().gold;
        showTab(trade, -1);
        tapItem(trade, trade.grids[0], trade.slots, 1);
        tapAction(trade, com.tgame.model.Caption.aC);
        assertTrue(until(() -> trade.offerItems[0] != null && trade.getSelectedIndex() == 0));
        // One more than the purse holds is refused: neither the gold nor the pending offer
        // changes.
        offerGold(trade, gold + 1);
        assertEquals(gold, me().gold);
        assertEquals(0, trade.pendingGold);
        offerGold(trade, 40);
        assertEquals(40, trade.pendingGold);
        // ready: Lan answers with 50 gold and 3 potions; the trade is confirmed once the countdown ends
        HeadlessGame.tap(button(trade, 1001));
        assertTrue(until(() -> trade.readyCount == 1 && trade.gold == 50));
        // Confirming only works once the countdown has run out, so the test sleeps past it first.
        Thread.sleep(5500);
        HeadlessGame.tap(button(trade, 1001));
        assertTrue(until(() -> HeadlessGame.page(TradeWindow3.class) == null));
        // 40 given and 50 received: gold + 10.
        assertEquals(gold - 40 + 50, me().gold);
        // Only Lan's 3 potions are left: the offered potion stack has left the bag.
        assertEquals(3, count(me().inventory, 1));

        menu(6, 5);
        TradeWindow3 again = window(TradeWindow3.class);
        showTab(again, -1);
        offerGold(again, 10);
        run(() -> again.goBack());
        // gold was read before the first trade, which left gold + 10. Cancelling gives the 10 just
        // offered back, so the purse is again gold + 10.
        assertTrue(until(() -> me().gold == gold + 10));
    }

    /** Offers {@code amount} gold from the trade window's bag tab (TransferDialog). */
    private static void offerGold(TradeWindow3 trade, int amount) throws Exception {
        showTab(trade, -1);
        // Kind 1002 opens the TransferDialog for gold.
        run(() -> trade.handleHit(new MapObject(1002, 0, 0, 0, 0, null, trade), 0, 0));
        TransferDialog dialog = window(TransferDialog.class);
        run(() -> ((StatusBar) field(dialog, "amountField")).setText(Integer.toString(amount)));
        HeadlessGame.tap(button(dialog, 1001));
        if (HeadlessGame.page(TransferDialog.class) != null) {
            // refused: the dialog stays until cancelled
            HeadlessGame.tap(button(dialog, 1002));
        }
        // Back to tab 0, where the offer is shown.
        showTab(trade, 0);
    }
}
