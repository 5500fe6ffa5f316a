package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tgame.model.Caption;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the smith's merging, dismantling and attribute windows, with the stand-in's game data
 * (stubs/server/data/gamedata.txt) read by the program's own loader: what BoardView and ForgeWindow show before
 * asking, and the checks they and ViewPanelM make before a request.
 */
public class SmithRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        HeadlessGame.newHome();
        HeadlessGame.start();
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
        GameData.parse(new String(Files.readAllBytes(Paths.get("stubs/server/data/gamedata.txt")), StandardCharsets.UTF_8));
        Player.getInstance().inventory = new Item[36];
    }

    private static Item item(int id, int level, String attrs) {
        Item item = new Item(id);
        item.level = (byte) level;
        item.attributeString = attrs;
        return item;
    }

    /**
     * Runs the work on the render thread and passes its value back to the test thread.
     */
    private static <T> T run(Callable<T> work) throws Exception {
        return HeadlessGame.onRenderThread(work);
    }

    /** The message {@code window} shows for a tap on its button 0 (confirmations are closed), or "". */
    private static String tapZero(WidgetContainer window) throws Exception {
        return run(() -> {
            TipBanner tips = TipBanner.startThreads();
            // Emptying the tips first means any entry found afterwards can only come from this
            // tap.
            tips.entries.clear();
            window.handleHit(new MapObject(0, 0, 0, 0, 0, null, window), 0, 0);
            Object top = Game2.getInstance().host.top;
            if (top instanceof Dialog) {
                // The dialog is popped so it does not stay on top over later taps.
                Game2.getInstance().host.pop((Dialog) top);
                return ((Dialog) top).message;
            }
            // Tips are read only when no dialog opened; if neither appeared, the result is "".
            return tips.entries.isEmpty() ? "" : ((TipEntry) tips.entries.lastElement()).text;
        });
    }

    @Test
    public void mergeCountsTheOthersAndAddsUpTheirAttributes() throws Exception {
        BoardView board = run(() -> new BoardView(GameScreen.getInstance()));
        board.boardSlots[0] = item(600, 0, "1,5,-1");
        run(() -> {
            board.setHeld(board.boardSlots[0]);
            return null;
        });
        // alone, nothing is merged: refused before asking
        assertEquals(0, board.selectedItem.level);
        // With only the held item on the board, its level stays 0 and the tap is refused with
        // Caption.mT.
        assertEquals(Caption.mT, tapZero(board));
        board.boardSlots[1] = item(601, 0, "1,3,-1");
        board.boardSlots[2] = item(601, 0, "1,2,-1;200,4,-1");
        run(() -> {
            board.setHeld(board.boardSlots[0]);
            return null;
        });
        // For example, the two others raise the level to 2. Attribute 1 adds up 5 + 3 + 2 = 10,
        // attribute 200 carries its 4, and each merged item is appended as "601,0,0".
        assertEquals(2, board.selectedItem.level);
        assertEquals("1,10,-1;200,4,-1;601,0,0;601,0,0", board.selectedItem.attributeString);
        assertEquals(Caption.mW, tapZero(board));
    }

    @Test
    public void dismantlingShowsTheItemAndWhatWasMergedIntoIt() throws Exception {
        ForgeWindow forge = run(() -> new ForgeWindow(GameScreen.getInstance()));
        // Parts of the form "id,0,0" record merged items; "1,8,-1" and "199,40,-1,0" are not of
        // that form.
        forge.inputs[0] = item(601, 2, "1,8,-1;600,0,0;199,40,-1,0;601,0,0");
        run(() -> {
            forge.startThreads();
            return null;
        });
        // The slots show the item itself (601) and then the items merged into it (600 and 601), so
        // slot 3 stays empty.
        assertEquals(601, forge.slots5[0].itemId);
        assertEquals(600, forge.slots5[1].itemId);
        assertEquals(601, forge.slots5[2].itemId);
        assertNull(forge.slots5[3]);
        // Here the item is at level 2; at level 0 with no merged parts, the tap gives Caption.na
        // instead.
        assertEquals(Caption.nb, tapZero(forge));
        forge.inputs[0] = item(601, 0, "1,8,-1");
        assertEquals(Caption.na, tapZero(forge));
    }

    @Test
    public void attributeFillsOnlyBelowItsMaximum() throws Exception {
        ViewPanelM fill = run(() -> new ViewPanelM(GameScreen.getInstance()));
        fill.resultSlots[0] = item(160, 0, "");
        // Materials with no item to fill are refused first.
        assertEquals(Caption.missingItemsMessage, tapZero(fill));
        fill.sourceSlots[0] = item(610, 0, "1,20,20;200,3,10");
        // The first attribute already stands at its maximum, 20 of 20.
        assertEquals(Caption.limitReachedMessage, tapZero(fill));
        // the labels count 10 materials a step, with the progress kept, up to the maximum
        assertEquals("Attack +8", new ScriptArg("1,5,20,5").getLimitedText(25));
        assertEquals("Attack +20", new ScriptArg("1,15,20").getLimitedText(90));
    }
}
