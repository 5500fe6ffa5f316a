package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;


import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Chat and keys in the world, against the stand-in server: a chat channel picked from the chat window's
 * list, Enter with typed characters still queued, the key bindings, the window size. Keys and taps go
 * through the program's input processor.
 */
public class ChatKeysTest {

    @BeforeClass
    public static void enterWorld() throws Exception {
        SocialTest.startAndEnter();
        // Waits for the map's two monsters, so findMob(1) returns the scarecrow in the key test.
        assertTrue(HeadlessGame.waitFor(20, () -> GameScreen.getInstance().mobs.size() == 2));
    }

    private static GameScreen world() {
        return GameScreen.getInstance();
    }

    /** Opens the chat window from the HUD, or returns the open one. */
    private static GameDialog openChat() throws Exception {
        if (HeadlessGame.page(GameDialog.class) == null) {
            HeadlessGame.tap(world().chatButton);
            assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(GameDialog.class) != null));
        }
        return HeadlessGame.page(GameDialog.class);
    }

    /** True once Lan's answer to {@code text} came on {@code channel} (-1: any). */
    private static boolean lanAnswered(int channel, String text) {
        for (ChatMessage m : ChatLog.lines()) {
            if ((channel < 0 || m.type == channel) && m.text.equals("Lan heard: " + text)) {
                return true;
            }
        }
        return false;
    }

    private static String tabText(GameDialog chat, int tab) throws Exception {
        // The tab's rows are private, so they are read through reflection.
        java.lang.reflect.Field f = Settings2.class.getDeclaredField("rows");
        f.setAccessible(true);
        // The rows are read on the render thread, which is where they change.
        return HeadlessGame.onRenderThread(() -> f.get(chat.tabs[tab]).toString());
    }

    @Test
    public void aChannelPickedFromTheListIsUsedAndEachTabSendsOnTheChannelItShows() throws Exception {
        GameDialog chat = openChat();
        ItemListView picker = chat.modeButton;
        HeadlessGame.tap(picker);
        assertTrue(HeadlessGame.waitFor(5, () -> picker.expanded));
        // row 7 of the list that opens above the button: the world channel
        int[] at = HeadlessGame.onRenderThread(() -> new int[] {picker.getX() + 10,
                picker.getY() + picker.dropList.y + 7 * picker.dropList.step + picker.dropList.step / 2});
        // Taps the middle of row 7: the list's top, plus 7 rows, plus half a row.
        HeadlessGame.tapAt(at[0], at[1]);
        // Waits for both the list to close and the channel to change.
        assertTrue(HeadlessGame.waitFor(5, () -> !picker.expanded && world().chatChannel == 7));
        HeadlessGame.onRenderThread(() -> chat.inputField.text = "on world");
        HeadlessGame.onRenderThread(() -> {
            world().sendChat(chat.inputField);
            return null;
        });
        assertTrue(HeadlessGame.waitFor(5, () -> lanAnswered(7, "on world")));
        assertTrue(HeadlessGame.waitFor(5, () -> tabText(chat, 0).contains("Lan heard: on world")));
        // the third tab sends on its channel and shows it; "All" still sends on the picked one
        HeadlessGame.onRenderThread(() -> {
            // The third tab (index 2) sends on channel 4, as the assertion below shows.
            chat.list.select(2);
            chat.reloadList();
            chat.inputField.text = "on a tab";
            world().sendChat(chat.inputField);
            return null;
        });
        assertTrue(HeadlessGame.waitFor(5, () -> lanAnswered(4, "on a tab") && tabText(chat, 2).contains("Lan heard: on a tab")));
        // Sending from a tab leaves the channel picked from the list unchanged.
        assertEquals(7, world().chatChannel);
        HeadlessGame.onRenderThread(() -> {
            chat.goBack();
            return null;
        });
    }

    @Test
    public void enterSendsTheWholeTypedLineAndTheNextLineCanBeTyped() throws Exception {
        GameDialog chat = openChat();
        // typed fast: the characters are still queued in the field when Enter comes
        HeadlessGame.onRenderThread(() -> {
            // Brings the field to the front so the typed keys reach it.
            chat.bringToFront(chat.inputField);
            for (char c : "hello Lan, private".toCharArray()) {
                // The characters are typed in the same render task as Enter, so they are still
                // queued when it arrives.
                Gdx.input.getInputProcessor().keyTyped(c);
            }
            return Gdx.input.getInputProcessor().keyDown(Input.Keys.ENTER);
        });
        assertTrue(HeadlessGame.waitFor(5, () -> lanAnswered(-1, "hello Lan, private")));
        // the game keyboard closes after a line: the field stays in the window for the next one
        HeadlessGame.onRenderThread(() -> {
            Settings.getInstance().setInt(9, 0);
            return null;
        });
        for (int line = 0; line < 2; line++) {
            HeadlessGame.tap(chat.inputField);
            assertTrue(HeadlessGame.waitFor(5, () -> TextureUtil.screen != null));
            HeadlessGame.onRenderThread(() -> {
                TextureUtil.screen.goBack();
                return null;
            });
            // x 25 and not hidden mean the field is back in the window after the keyboard closed.
            assertTrue(HeadlessGame.waitFor(5, () -> TextureUtil.screen == null && chat.inputField.x == 25 && !chat.inputField.hidden));
        }
        HeadlessGame.onRenderThread(() -> {
            chat.goBack();
            return null;
        });
    }

    @Test
    public void reboundKeysUseASkillAndMoveTheCharacter() throws Exception {
        Mob scarecrow = WorldReplies.findMob(1);
        int before = scarecrow.hp;
        HeadlessGame.onRenderThread(() -> {
            world().target = scarecrow;
            // skill 1 on Z, move left on A (as the key page's capture does)
            GameInputHandler.mapKeys(new short[] {Input.Keys.Z, 51, 33, 46, 48, 19, 20, Input.Keys.A, 22, 34});
            return Gdx.input.getInputProcessor().keyDown(Input.Keys.Z);
        });
        // Releases Z so the skill is used once.
        HeadlessGame.onRenderThread(() -> Gdx.input.getInputProcessor().keyUp(Input.Keys.Z));
        assertTrue(HeadlessGame.waitFor(5, () -> scarecrow.hp < before));
        int x = HeadlessGame.onRenderThread(() -> Player.getInstance().x);
        HeadlessGame.onRenderThread(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.A));
        // The character has to move more than 20 pixels left to count as moving.
        assertTrue(HeadlessGame.waitFor(5, () -> Player.getInstance().x < x - 20));
        HeadlessGame.onRenderThread(() -> Gdx.input.getInputProcessor().keyUp(Input.Keys.A));
        // the key bound before does nothing now
        HeadlessGame.onRenderThread(() -> {
            // Stops first, so a move left over from A cannot pass for LEFT.
            Player.getInstance().stop();
            return Gdx.input.getInputProcessor().keyDown(Input.Keys.LEFT);
        });
        // Gives LEFT time to start a move. If it is still unbound, the player is not moving
        // afterwards.
        Thread.sleep(500);
        assertFalse(HeadlessGame.onRenderThread(() -> Player.getInstance().isMoving()));
        HeadlessGame.onRenderThread(() -> Gdx.input.getInputProcessor().keyUp(Input.Keys.LEFT));
    }

    @Test
    public void theWindowSizePickedIsAppliedAndTheDrawingFillsIt() throws Exception {
        int[] window = {800, 480};
        // The graphics report the window array, and setWindowedMode writes to it, so the later
        // resize sees the size that was picked.
        MockGraphics desktop = new MockGraphics() {
            @Override
            public int getWidth() {
                return window[0];
            }

            @Override
            public int getHeight() {
                return window[1];
            }

            @Override
            public boolean setWindowedMode(int width, int height) {
                window[0] = width;
                window[1] = height;
                return true;
            }
        };
        HeadlessGame.onRenderThread(() -> {
            Gdx.graphics = desktop;
            // the options' window size list (setting 19): 960x640
            OptionsScreen options = OptionsScreen.getInstance();
            java.lang.reflect.Field f = OptionsScreen.class.getDeclaredField("extraSliders");
            f.setAccessible(true);
            ItemList sizes = ((ItemList[]) f.get(options))[0];
            // Picks row 1 of the size list, which is 960x640.
            sizes.model.size = 1;
            options.postEventFrom(600, sizes.model, sizes);
            // libGDX reports the new size
            GameApp.getInstance().resize(window[0], window[1]);
            return null;
        });
        assertEquals(960, window[0]);
        assertEquals(1, Settings.getInstance().getValue(19));
        assertEquals(960, FileStore.getScreenSize()[0]);
        // The drawing width is the window width divided by baseScale.
        assertEquals(960 / Game2.getInstance().baseScale, Game2.getInstance().screenWidth);
        assertEquals(640 / Game2.getInstance().baseScale, world().height);
    }
}
