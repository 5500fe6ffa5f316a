package game.ui;

import static game.ui.ItemsTest.accept;
import static game.ui.ItemsTest.button;
import static game.ui.ItemsTest.until;
import static game.ui.ItemsTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The smith's windows that ActionMenu2.openLevelMenu opens, against the stand-in server: Smith Ba's
 * menu, "Smith's work", a window; items put in from the bag tab, the request sent and the answer shown.
 */
public class SmithTest {

    @BeforeClass
    public static void enterWorld() throws Exception {
        SocialTest.startAndEnter();
        // talk() reaches Smith Ba through findBuff(5), so the tests wait until it exists.
        assertTrue(HeadlessGame.waitFor(20, () -> GameScreen.findBuff(5) != null));
    }

    @Before
    public void nothingOpen() throws Exception {
        HeadlessGame.onRenderThread(() -> {
            // A window left open by an earlier test would catch the taps, so every test starts
            // with the world cleared.
            GameScreen.getInstance().clearAll();
            return null;
        });
        Thread.sleep(200);
    }

    /** Talks to Smith Ba, picks "Smith's work" and then row {@code row} of the level menu (-1: none). */
    private static void smith(int row) throws Exception {
        // Row 0 of the smith's menu is "Smith's work".
        talk(0);
        if (row >= 0) {
            pick(row);
        }
    }

    /** Talks to Smith Ba and picks row {@code row} of the smith's menu. */
    private static void talk(int row) throws Exception {
        HeadlessGame.onRenderThread(() -> {
            GameScreen.sendItemUse(GameScreen.findBuff(5));
            return null;
        });
        // Row 0 of the first menu after the talk leads on to the smith's menu.
        pick(0);
        pick(row);
    }

    /** Taps row {@code row} of the menu on top. */
    private static void pick(int row) throws Exception {
        assertTrue(until(() -> HeadlessGame.page(ActionMenu2.class) != null));
        ActionMenu2 menu = HeadlessGame.page(ActionMenu2.class);
        Slider list = (Slider) field(menu, "scrollList");
        Thread.sleep(100);
        // The y position is the list top + row × step + half a step, minus the scroll offset pos.
        // For example, row 3 with step 40 and pos 0 is 140 px down.
        HeadlessGame.tapAt(menu.x + list.x + 30, menu.y + list.y + row * list.step + list.step / 2 - list.pos);
        // Waits until the menu on top is no longer this one, so the next pick never taps a stale
        // menu.
        assertTrue(until(() -> HeadlessGame.page(ActionMenu2.class) != menu));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees one class only, so superclasses are searched. The last
        // NoSuchFieldException is rethrown once no superclass is left.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    private static int count(int id) {
        int n = 0;
        for (Item item : Player.getInstance().inventory) {
            // Stack sizes are summed over every slot holding `id`; empty slots add 0.
            n += item != null && item.itemId == id ? item.getCount() : 0;
        }
        return n;
    }

    /** Puts the first item {@code id} of the bag tab into the window, as a player does: bag tab, item, "Put in". */
    private static void putIn(ItemGridMenu window, int id) throws Exception {
        DialogPanel panel = tapItem(window, id);
        Thread.sleep(150);
        for (Button b : panel.menu.buttons) {
            if (ItemActions.PUT_IN_LABEL.equals(b.label)) {
                HeadlessGame.tapAt(window.x + panel.menu.x + b.x + b.width / 2, window.y + panel.menu.y + b.y + b.height / 2);
            }
        }
        // After "Put in" the window returns to tab 0, which marks the put-in as done.
        assertTrue(until(() -> window.getSelectedIndex() == 0));
    }

    /** Taps the first item {@code id} of the bag tab of the window; its popup opens whole. */
    private static DialogPanel tapItem(ItemGridMenu window, int id) throws Exception {
        HeadlessGame.onRenderThread(() -> {
            // The last tab is the bag tab.
            window.setSelectedIndex(window.getLastIndex());
            return null;
        });
        Thread.sleep(200);
        int i = 0;
        // The item must be in the bag tab.
        while (window.slots[i] == null || window.slots[i].itemId != id) {
            i++;
        }
        GridSlider grid = window.grids[0];
        HeadlessGame.tapAt(window.x + grid.x + i % grid.rows * grid.step + grid.step / 2,
                window.y + grid.y + i / grid.rows * grid.step + grid.step / 2 - grid.pos);
        assertTrue(until(() -> window.focusWidget instanceof DialogPanel));
        DialogPanel panel = (DialogPanel) window.focusWidget;
        // While the popup's closed flag is false, a tap at (80, 33) inside it is needed before its
        // menu is read.
        if (!(Boolean) field(panel, "closed")) {
            Thread.sleep(150);
            HeadlessGame.tapAt(window.x + ((Component2) panel).x + 80, window.y + ((Component2) panel).y + 33);
        }
        return panel;
    }

    /** Taps cell {@code cell} of the grid in field {@code name} of the window. */
    private static void tapCell(WidgetContainer window, String name, int cell) throws Exception {
        // The field is an array of sliders, and the tap lands at the centre of the first step of
        // cell `cell`.
        Slider grid = (Slider) ((Object[]) field(window, name))[cell];
        HeadlessGame.tapAt(window.x + grid.x + grid.step / 2, window.y + grid.y + grid.step / 2);
        Thread.sleep(150);
    }

    @Test
    public void levelMenuOpensWithFiveSkillPoints_andRefusesFewer() throws Exception {
        HeadlessGame.onRenderThread(() -> {
            GameScreen.sendItemUse(GameScreen.findBuff(5));
            return null;
        });
        pick(0);
        // The server sets the skill points to 6. With 4, fewer than five, row 0 opens no menu.
        assertTrue(until(() -> Player.getInstance().skillPoints == 6));
        Player.getInstance().skillPoints = 4;
        pick(0);
        Thread.sleep(300);
        assertNull(HeadlessGame.page(ActionMenu2.class));
        smith(-1);
        assertEquals(9, ((String[]) field(HeadlessGame.page(ActionMenu2.class), "entries")).length);
    }

    @Test
    public void fusedForTheCostOfTheNextLevel() throws Exception {
        smith(2);
        ArmyPanel fuse = window(ArmyPanel.class);
        assertTrue(until(() -> count(155) == 2));
        int gold = Player.getInstance().gold;
        putIn(fuse, 155);
        putIn(fuse, 155);
        // +1 and +2 are worth 20 + 40: past +2 (40), short of +3 (80): +3 for 240 gold, 75 %
        HeadlessGame.tap(button(fuse, 0));
        accept(2001);
        assertTrue(until(() -> fuse.selected != null && fuse.slots8[0] == null));
        assertEquals(155, fuse.selected.itemId);
        assertEquals(0, count(155));
        assertEquals(gold - 240, Player.getInstance().gold);
    }

    @Test
    public void levelTransferredWithAStone() throws Exception {
        smith(5);
        FusionPanel transfer = window(FusionPanel.class);
        assertTrue(until(() -> count(156) == 2));
        // The chosen cell decides which slot "Put in" fills: item 5 is the source, item 0 the
        // target, and item 156 the stone.
        tapCell(transfer, "slotButtons", 0);
        putIn(transfer, 5);
        tapCell(transfer, "slotButtons", 1);
        putIn(transfer, 0);
        tapCell(transfer, "slotButtons", 2);
        putIn(transfer, 156);
        HeadlessGame.tap(button(transfer, 0));
        accept(2001);
        // The target takes the level (3), the source drops to 0, and one of the two stones is
        // spent.
        assertTrue(until(() -> transfer.slots3[2] == null && transfer.slots3[1].level == 3));
        assertEquals(0, transfer.slots3[0].level);
        assertEquals(1, count(156));
    }

    @Test
    public void itemsMergedIntoTheFirst() throws Exception {
        smith(7);
        BoardView unlock = window(BoardView.class);
        assertTrue(until(() -> count(600) > 0));
        putIn(unlock, 600);
        putIn(unlock, 601);
        assertTrue(until(() -> unlock.selectedItem != null && unlock.selectedItem.level == 1));
        HeadlessGame.tap(button(unlock, 0));
        accept(2001);
        assertTrue(until(() -> unlock.boardSlots[1] == null && unlock.boardSlots[0] != null
                && unlock.boardSlots[0].level == 1));
        assertEquals("1,8,-1;601,0,0,1,3,-1", unlock.boardSlots[0].attributeString);
        // two more foxes onto the kept one (+1, "Fee: 12 gold"): refused, and told so
        putIn(unlock, 600);
        putIn(unlock, 600);
        assertTrue(until(() -> unlock.selectedItem != null && unlock.selectedItem.level == 2));
        HeadlessGame.tap(button(unlock, 0));
        accept(2001);
        assertTrue(until(() -> GameScreen.getInstance().top instanceof Dialog
                && "Only spirits at +0 merge.".equals(((Dialog) GameScreen.getInstance().top).message)));
    }

    @Test
    public void mergedItemDismantled() throws Exception {
        smith(8);
        ForgeWindow dismantle = window(ForgeWindow.class);
        assertTrue(until(() -> count(601) > 0));
        int foxes = count(600);
        // Only foxes whose attribute string is exactly "1,5,-1" are counted, so plain + 1 proves
        // that the fox which came out is unmerged.
        java.util.function.Supplier<Long> plainFoxes = () -> java.util.Arrays.stream(Player.getInstance().inventory)
                .filter(i -> i != null && i.itemId == 600 && "1,5,-1".equals(i.attributeString)).count();
        long plain = plainFoxes.get();
        putIn(dismantle, 601);
        // the server tells what comes out: the wolf itself and the fox merged into it, each with its own attack
        assertTrue(until(() -> dismantle.results != null && dismantle.results.length == 2));
        assertEquals(600, dismantle.results[1].itemId);
        assertEquals("1,3,-1", dismantle.results[0].attributeString);
        assertEquals("1,5,-1", dismantle.results[1].attributeString);
        HeadlessGame.tap(button(dismantle, 0));
        accept(2001);
        assertTrue(until(() -> dismantle.inputs[0].level == 0 && count(600) == foxes + 1));
        // the fox takes its attack back out of the wolf's 8
        assertEquals("1,3,-1", dismantle.inputs[0].attributeString);
        assertEquals(plain + 1, (long) plainFoxes.get());
    }

    @Test
    public void refineRefusedBeyondTheGoldHeld() throws Exception {
        smith(1);
        ViewPanelL refine = window(ViewPanelL.class);
        assertTrue(until(() -> count(353) >= 2));
        int gold = Player.getInstance().gold;
        putIn(refine, 353);
        putIn(refine, 353);
        // Kept to see that the server sends back a new object rather than leaving the old one.
        Item blade = refine.offerItems[0];
        // 150 refining stones (160 held) and a fee of 15,000,000 gold; both blades come back as the bag came
        HeadlessGame.tap(button(refine, 0));
        assertTrue(until(() -> GameScreen.getInstance().top instanceof Dialog));
        assertTrue(until(() -> refine.offerItems[0] != blade && refine.packItems[0] != null));
        assertNull(refine.offerItems[1]);
        assertEquals(0, refine.flashTimer);
        assertEquals(gold, Player.getInstance().gold);
        assertEquals(160, count(165));
    }

    @Test
    public void attributeFilledWithMaterials() throws Exception {
        smith(3);
        ViewPanelM fill = window(ViewPanelM.class);
        assertTrue(until(() -> count(160) == 25));
        putIn(fill, 610);
        putIn(fill, 160);
        // 25 essences: +2 to the first attribute (5 of 20), 5 kept as progress
        HeadlessGame.tap(button(fill, 0));
        // 25 essences give 2 steps of 10, so 5 + 2 = 7, and 5 is kept as progress: "1,7,20,5".
        assertTrue(until(() -> fill.sourceSlots[0] != null && fill.sourceSlots[0].attributeString.startsWith("1,7,20,5;")));
        assertNull(fill.resultSlots[0]);
        assertEquals(0, count(160));
    }

    @Test
    public void sellingAndRecyclingRefusedBeyondTheGoldHeld() throws Exception {
        talk(3);
        ItemSellPanel sell = window(ItemSellPanel.class);
        assertTrue(until(() -> count(610) == 2));
        putIn(sell, 610);
        Item talisman = sell.items[0];
        assertEquals("1,20,20;200,10,10", talisman.attributeString);
        HeadlessGame.tap(button(sell, 5002));
        // a fee of 1,000,000 gold
        assertTrue(until(() -> GameScreen.getInstance().top instanceof Dialog && sell.items[0] != talisman));
        // Called directly to close the sell window before the recycle flow.
        nothingOpen();
        talk(2);
        ItemBoxPanel recycle = window(ItemBoxPanel.class);
        putIn(recycle, 2);
        Item stones = recycle.items[0];
        HeadlessGame.tap(button(recycle, 5002));
        // 500,000 gold each
        assertTrue(until(() -> GameScreen.getInstance().top instanceof Dialog && recycle.items[0] != stones));
        assertEquals(0, count(2));
    }

    @Test
    public void markedItemExchanged() throws Exception {
        talk(4);
        ItemGridScreen exchange = window(ItemGridScreen.class);
        assertTrue(until(() -> count(620) == 1));
        int blades = count(353);
        putIn(exchange, 620);
        // a level 20 weapon with the forge's mark is worth 100: one Dragon blade (the window shows it: its bonus is above 0)
        assertTrue(exchange.slots[0].computeBonusValue() > 0);
        HeadlessGame.tap(button(exchange, 5002));
        assertTrue(until(() -> exchange.slots[0] == null && count(353) == blades + 1));
        assertEquals(0, count(620));
    }

    @Test
    public void answersAgreeWithWhatTheWindowsShow() throws Exception {
        smith(2);
        ArmyPanel fuse = window(ArmyPanel.class);
        assertTrue(until(() -> count(630) == 2));
        putIn(fuse, 630);
        putIn(fuse, 630);
        // two +0 rings, 10 + 10: "Next level 2", for sure; the ring comes back at that level
        assertTrue(until(() -> field(fuse, "itemCount").equals(2)));
        // The level the window shows is levelIndex + 2. It must equal the level the server sends
        // back.
        int shown = (Integer) field(fuse, "levelIndex") + 2;
        HeadlessGame.tap(button(fuse, 0));
        accept(2001);
        assertTrue(until(() -> fuse.selected != null && fuse.slots8[0] == null));
        assertEquals(2, fuse.selected.level);
        assertEquals(shown, fuse.selected.level);

        nothingOpen();
        smith(7);
        BoardView unlock = window(BoardView.class);
        putIn(unlock, 600);
        putIn(unlock, 600);
        // "Fee: 6 gold" (the level the merge gives x 6), taken by the merge
        assertTrue(until(() -> unlock.selectedItem != null && unlock.selectedItem.level == 1));
        // The fee is worked out before the tap: level 1 × 6 = 6 gold.
        int gold = Player.getInstance().gold - unlock.selectedItem.level * 6;
        HeadlessGame.tap(button(unlock, 0));
        accept(2001);
        assertTrue(until(() -> unlock.boardSlots[1] == null && unlock.boardSlots[0] != null));
        assertEquals(gold, Player.getInstance().gold);

        nothingOpen();
        smith(8);
        ForgeWindow dismantle = window(ForgeWindow.class);
        putIn(dismantle, 600);
        HeadlessGame.tap(button(dismantle, 0));
        assertTrue(until(() -> GameScreen.getInstance().top instanceof Dialog));
        assertEquals("Dismantle this item?", ((Dialog) GameScreen.getInstance().top).message);

        nothingOpen();
        talk(4);
        ItemGridScreen exchange = window(ItemGridScreen.class);
        putIn(exchange, 0);
        // no mark: refused, and told so
        HeadlessGame.tap(button(exchange, 5002));
        assertTrue(until(() -> GameScreen.getInstance().top instanceof Dialog));
        HeadlessGame.onRenderThread(() -> {
            ((Dialog) GameScreen.getInstance().top).goBack();
            return null;
        });
        // the 10-day helm's popup tells the time left
        String[] lines = (String[]) field(tapItem(exchange, 125).menu, "lines");
        // The popup's lines must include "1 " followed by Caption.qN[1].
        assertTrue(java.util.Arrays.asList(lines).contains("1 " + com.tgame.model.Caption.qN[1]));
        // the names ViewPanelL's refusal ("Not enough ...") and the exchange's worth look up by item id
        assertEquals("Refining stone", Game2.getInstance().itemDefs[165].name);
        assertEquals("Dragon blade", Game2.getInstance().itemDefs[353].name);
    }

    @Test
    public void attributeRerolledAndAccepted() throws Exception {
        smith(4);
        FusionWindow reroll = window(FusionWindow.class);
        assertTrue(until(() -> count(658) == 3));
        putIn(reroll, 125);
        assertTrue(until(() -> reroll.display != null && reroll.display.itemId == 125));
        putIn(reroll, 658);
        HeadlessGame.tap(button(reroll, 100));
        accept(2001);
        // the stone is spent; the helm with its new attack (1 to 20) waits to be accepted
        assertTrue(until(() -> reroll.pending && reroll.inputSlots[1] != null));
        // Three stones were put in and the reroll spends one.
        assertEquals(2, reroll.inputSlots[2].getCount());
        String rerolled = reroll.inputSlots[1].attributeString;
        // Button 101 accepts the pending result, which moves the rerolled attributes to slot 0.
        HeadlessGame.tap(button(reroll, 101));
        assertTrue(until(() -> !reroll.pending && reroll.inputSlots[0].attributeString.equals(rerolled)));
    }
}
