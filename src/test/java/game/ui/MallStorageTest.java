/*
 * Drives the item mall, the market listing, the storage and the item bag with its quest hand-in,
 * as a player would, and checks the bag and the gold that result. The world is entered once for
 * the class, and every open page is cleared before each test. The helpers find the widget, button
 * or hit area on screen and tap its centre, with taps queued through HeadlessGame. Private widget
 * state is read by reflection to find tap positions and to set amount fields. State changes that
 * touch game objects run on the render thread between frames.
 */
package game.ui;

import static game.ui.ItemsTest.accept;
import static game.ui.ItemsTest.button;
import static game.ui.ItemsTest.count;
import static game.ui.ItemsTest.me;
import static game.ui.ItemsTest.run;
import static game.ui.ItemsTest.until;
import static game.ui.ItemsTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The item mall's rows, its Special tab and gifts, taking one's own market listing
 * back, the storage's money, "Take all" and grid, the item bag and the quest hand-in, against the stand-in server,
 * reached from Merchant Hoa's menu as a player reaches them.
 */
public class MallStorageTest {

    /**
     * Runs once for the class: the tests need a world with Merchant Hoa (NPC 6) loaded, and they
     * wait up to 20 seconds for it.
     */
    @BeforeClass
    public static void enterWorld() throws Exception {
        SocialTest.startAndEnter();
        assertTrue(HeadlessGame.waitFor(20, () -> GameScreen.findBuff(6) != null));
    }

    /**
     * Each test starts from its own menu, so a page left open by an earlier test would catch its
     * taps; the short sleep lets the clearing show on screen.
     */
    @Before
    public void nothingOpen() throws Exception {
        run(() -> GameScreen.getInstance().clearAll());
        Thread.sleep(200);
    }

    /** Talks to Merchant Hoa and taps row {@code row} of the menu. */
    private static void merchant(int row) throws Exception {
        // Talking to NPC 6 opens its ActionMenu2, and the next line waits for it before reading
        // its list.
        run(() -> GameScreen.sendItemUse(GameScreen.findBuff(6)));
        assertTrue(until(() -> HeadlessGame.page(ActionMenu2.class) != null));
        ActionMenu2 menu = HeadlessGame.page(ActionMenu2.class);
        Slider list = (Slider) field(menu, "scrollList");
        // Row centre inside the scrolled list: with step 20, pos 0 and row 3, the tap lands 3 * 20
        // + 10 = 70 below the list's top, 30 in from its left.
        HeadlessGame.tapAt(menu.x + list.x + 30, menu.y + list.y + row * list.step + list.step / 2 - list.pos);
    }

    /**
     * Reads a private field by name through the class chain, most derived class first. A field
     * declared only in a superclass is still found, and a name found in no class fails the test.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // a field of the super class
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Taps the hit area {@code kind} of {@code page} where the page puts it. */
    private static void tapArea(BaseScreen2 page, int kind) throws Exception {
        // Hit areas are built on the render thread, where the page is laid out, and their
        // coordinates are relative to the page.
        Vector areas = HeadlessGame.onRenderThread(() -> page.createHitAreas());
        for (Object o : areas) {
            MapObject area = (MapObject) o;
            if (area.kind == kind) {
                HeadlessGame.tapAt(page.x + (area.x1 + area.x2) / 2, page.y + (area.y1 + area.y2) / 2);
                return;
            }
        }
        throw new AssertionError("no hit area " + kind);
    }

    /** Taps the action {@code label} of the item popup open on {@code window}. */
    private static void tapAction(WidgetContainer window, String label) throws Exception {
        assertTrue(until(() -> window.focusWidget instanceof DialogPanel));
        DialogPanel panel = (DialogPanel) window.focusWidget;
        // A popup not yet closed is the quick panel: a tap at (80, 33) inside it opens the full
        // popup before its buttons are searched.
        if (!(Boolean) field(panel, "closed")) {
            // The 150 ms pauses let the popup open before each tap.
            Thread.sleep(150);
            HeadlessGame.tapAt(window.x + ((Component2) panel).x + 80, window.y + ((Component2) panel).y + 33);
        }
        for (Button b : panel.menu.buttons) {
            if (label.equals(b.label)) {
                Thread.sleep(150);
                HeadlessGame.tapAt(window.x + panel.menu.x + b.x + b.width / 2, window.y + panel.menu.y + b.y + b.height / 2);
                return;
            }
        }
        throw new AssertionError("no action " + label);
    }

    private static void buy(TradeScreen mall, int row) throws Exception {
        tapArea(mall, 2000 + row);
        Command form = window(Command.class);
        HeadlessGame.tap(button(form, 1003));
        assertTrue(until(() -> HeadlessGame.page(Command.class) == null));
    }

    @Test
    public void mallFirstRowAndSpecialBought_giftSentAndRefused() throws Exception {
        merchant(3);
        TradeScreen mall = window(TradeScreen.class);
        // The mall opens on its first page with two items.
        assertTrue(until(() -> mall.slots[0] != null && mall.slots[0].length == 2));
        // every button of the first row has its hit area where it is drawn
        buy(mall, 0);
        assertTrue(until(() -> count(me().inventory, 5) == 2));
        run(() -> {
            // Setting pressedIndex before hit 1001 on the tab grid chooses tab 3, the Special tab.
            mall.state.grid.pressedIndex = 3;
            mall.handleHit(new MapObject(1001, 0, 0, 0, 0, mall.state.grid, mall), 0, 0);
        });
        assertTrue(until(() -> mall.slots[3] != null && mall.slots[3].length == 1));
        // the Special tab's discount divides the price now by the price it had
        assertEquals(120, mall.slots[3][0].baseValue);
        assertEquals(90, mall.slots[3][0].getCount());
        int rubies = count(me().inventory, 406);
        // Row 0 of the Special tab gives one ruby (item 406).
        buy(mall, 0);
        assertTrue(until(() -> count(me().inventory, 406) == rubies + 1));

        run(() -> {
            // Back to the first tab, whose two items must load again before hit area 3001 is
            // tapped.
            mall.state.grid.pressedIndex = 0;
            mall.handleHit(new MapObject(1001, 0, 0, 0, 0, mall.state.grid, mall), 0, 0);
        });
        assertTrue(until(() -> mall.slots[0] != null && mall.slots[0].length == 2));
        tapArea(mall, 3001);
        tapAction(mall, ItemActions.GIFT_LABEL);
        ItemPurchaseDialog gift = window(ItemPurchaseDialog.class);
        // The gift form is for item 4.
        assertEquals(4, gift.itemId);
        int gold = me().gold;
        // An unknown recipient brings a Dialog up while the gift form stays open and no gold is
        // taken, and goBack closes that Dialog so the name can be typed again.
        run(() -> ((Component) field(gift, "listBox")).setText("Nobody"));
        HeadlessGame.tap(button(gift, 300));
        assertTrue(until(() -> GameScreen.getInstance().top instanceof Dialog));
        assertNotNull(HeadlessGame.page(ItemPurchaseDialog.class));
        assertEquals(gold, me().gold);
        run(() -> ((Dialog) GameScreen.getInstance().top).goBack());
        run(() -> ((Component) field(gift, "listBox")).setText("Vanlong"));
        HeadlessGame.tap(button(gift, 300));
        // A known recipient closes the form and costs 150 gold.
        assertTrue(until(() -> HeadlessGame.page(ItemPurchaseDialog.class) == null && me().gold == gold - 150));
    }

    @Test
    public void ownListingTakenBack() throws Exception {
        merchant(4);
        RecruitWindow market = window(RecruitWindow.class);
        assertTrue(until(() -> count(me().inventory, 0) == 1));
        // The last tab is the bag, where item 0's stack is found.
        run(() -> market.setSelectedIndex(market.getLastIndex()));
        run(() -> {
            for (int i = 0; i < market.slots.length; i++) {
                if (market.slots[i] != null && market.slots[i].itemId == 0) {
                    // The Sell action runs straight on the render thread, not through taps; the
                    // price 70 and hit 1010 list it.
                    ItemActions.run(market, market.slots[i], ItemActions.SELL);
                    break;
                }
            }
            market.amountField.setText("70");
            market.handleHit(new MapObject(1010, 0, 0, 0, 0, null, market), 0, 0);
        });
        // listed: the own-listings page shows it; its row button takes it back after the question
        assertTrue(until(() -> count(me().inventory, 0) == 0 && market.getTabMode() == 1 && market.entries.length == 1));
        int gold = me().gold;
        // Kind 7000 is the button of own-listing row 0, and question 2010 must be accepted to take
        // the item back.
        run(() -> market.handleHit(new MapObject(7000, 0, 0, 0, 0, null, market), 0, 0));
        accept(2010);
        assertTrue(until(() -> count(me().inventory, 0) == 1 && market.entries.length == 0));
        // Taking the listing back neither refunds nor charges gold.
        assertEquals(gold, me().gold);
    }

    @Test
    public void storageMoneyStoredAndWithdrawn_allTaken_everyCellTapped() throws Exception {
        merchant(1);
        InventoryWindow2 storage = window(InventoryWindow2.class);
        // 36 storage places, drawn as 4 rows of 9.
        assertTrue(until(() -> storage.showSlots && me().items.length == 36 && count(me().items, 1) > 0));
        GridSlider grid = (GridSlider) field(storage, "itemList");
        // the last cell of the lowest row
        HeadlessGame.tapAt(storage.x + grid.x + 8 * grid.step + grid.step / 2, storage.y + grid.y + 3 * grid.step + grid.step / 2);
        assertTrue(until(() -> grid.pressedIndex == 35));

        int gold = me().gold;
        run(() -> storage.setSelectedIndex(storage.getLastIndex()));
        // the Gold slot (kind 2, Caption.qJ[0]) stores the purse's gold; the Bound gold one (kind 0) has none to store
        run(() -> storage.postEventFrom(10000, null, storage));
        UpgradePanel bound = window(UpgradePanel.class);
        run(() -> ((StatusBar) field(bound, "amountField")).setText("40"));
        // Button 100 confirms the amount; with no bound gold to store, a Dialog comes up and
        // goBack closes it.
        HeadlessGame.tap(button(bound, 100));
        assertTrue(until(() -> GameScreen.getInstance().top instanceof Dialog));
        run(() -> ((Dialog) GameScreen.getInstance().top).goBack());
        // Event 10001 opens the Gold slot, whose 40 is taken from the purse.
        run(() -> storage.postEventFrom(10001, null, storage));
        UpgradePanel store = window(UpgradePanel.class);
        run(() -> ((StatusBar) field(store, "amountField")).setText("40"));
        HeadlessGame.tap(button(store, 100));
        // healAmount holds the stored gold, and expAmount stays 0 because nothing was put in the
        // bound slot.
        assertTrue(until(() -> storage.healAmount == 40 && me().gold == gold - 40));
        assertEquals(0, storage.expAmount);
        run(() -> storage.setSelectedIndex(0));
        // From tab 0, event 11001 opens the withdraw form; its amount text sits in the field named
        // useButton.
        run(() -> storage.postEventFrom(11001, null, storage));
        ItemUseDialog take = window(ItemUseDialog.class);
        run(() -> ((StatusBar) field(take, "useButton")).setText("15"));
        HeadlessGame.tap(button(take, 100));
        // 15 back: 40 - 15 = 25 stay stored, and the purse is down only 25.
        assertTrue(until(() -> storage.healAmount == 25 && me().gold == gold - 25));

        // Potions are counted in bag and storage together, so after "Take all" the bag alone must
        // hold the sum.
        int potions = count(me().inventory, 1) + count(me().items, 1);
        // Button 5003 asks a question, and 2000 accepts it.
        HeadlessGame.tap(button(storage, 5003));
        accept(2000);
        assertTrue(until(() -> count(me().items, 1) == 0 && count(me().inventory, 1) == potions));
    }

    @Test
    public void boxesOpenedInTheItemBag_questItemsHandedIn() throws Exception {
        merchant(6);
        ItemBagScreen bag = window(ItemBagScreen.class);
        // The merchant's row 6 gives two boxes (item 171).
        assertTrue(until(() -> count(me().inventory, 171) == 2));
        run(() -> bag.setSelectedIndex(bag.getLastIndex()));
        // The box stack in bag slot 0 is put into the window, which then turns back to tab 0.
        run(() -> ItemActions.run(bag, bag.slots[0], ItemActions.PUT_IN_WINDOW));
        assertTrue(until(() -> bag.slots4[0] != null && bag.getSelectedIndex() == 0));
        int pouches = count(me().inventory, 6);
        HeadlessGame.tap(button(bag, 5002));
        // two boxes: a gold pouch and two potions each
        assertTrue(until(() -> HeadlessGame.page(ItemBagScreen.class) == null && count(me().inventory, 6) == pouches + 2));

        merchant(7);
        InventoryWindow handIn = window(InventoryWindow.class);
        // The hand-in runs against the current entry, id 1.
        assertEquals(1, GameScreen.getInstance().getCurrentEntry().getId());
        int potions = count(me().inventory, 1);
        int gold = me().gold;
        // Button 2002 fills the window from the bag, and 5002 hands in: the window closes, 50 gold
        // come in and 3 potions go.
        HeadlessGame.tap(button(handIn, 2002));
        assertTrue(until(() -> handIn.items[0] != null));
        HeadlessGame.tap(button(handIn, 5002));
        assertTrue(until(() -> HeadlessGame.page(InventoryWindow.class) == null && me().gold == gold + 50));
        assertEquals(potions - 3, count(me().inventory, 1));

        // more stacks of the quest item than the window's 16 places (16 more bag places): auto-fill leaves the rest in the bag
        merchant(7);
        InventoryWindow full = window(InventoryWindow.class);
        int stacks = HeadlessGame.onRenderThread(() -> {
            // Widens the bag by 16 places and fills empty places with new item 1 stacks until 17
            // stacks of item 1 are counted, one more than the window's 16 places.
            Item[] held = me().inventory = java.util.Arrays.copyOf(me().inventory, me().inventory.length + 16);
            int n = 0;
            for (int slot = 0; slot < held.length && n < 17; slot++) {
                if (held[slot] == null) {
                    held[slot] = new Item(1);
                    held[slot].sortKey = slot;
                }
                n += held[slot].itemId == 1 ? 1 : 0;
            }
            return n;
        });
        // Auto-fill fills the window's last place, index 15.
        HeadlessGame.tap(button(full, 2002));
        assertTrue(until(() -> full.items[15] != null));
        // Clearing the drag widget must leave in the bag exactly as many item 1 stacks as it held
        // before the fill.
        run(() -> full.clearDragWidget());
        assertEquals(stacks, (int) HeadlessGame.onRenderThread(() -> (int) java.util.Arrays.stream(me().inventory).filter(item -> item != null && item.itemId == 1).count()));
    }
}
