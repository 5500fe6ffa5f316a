/*
 * Drives the login form as a player would: taps go through HeadlessGame.tap, keys go through the
 * libGDX input processor, and game state is read on the render thread. The one-time setup starts
 * the game and waits up to 30 seconds for the login screen. It then picks the game's own keyboard
 * with setting 9 and closes a first-run DifficultyPanel if one is on top, so later taps reach the
 * form. Further tests cover the emoji key of a chat-mode field, the emptying of the text run cache
 * on resume, and Escape closing the top page.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text entry on the login form, tapped and typed through the program's input processor. With
 * the game's keyboard chosen (setting 9 = 0) a tap on a field opens the Vietnamese keyboard.
 */
public class TextEntryTest {

    /**
     * Indexes into the on-screen keyboard's layout. Each key's button sends event 1000 + index,
     * which is what tapKey searches for.
     */
    private static final int KEY_A = 21, KEY_ACUTE = 5, KEY_BACKSPACE = 39, KEY_EMOJI = 41, KEY_DONE = 45;

    @BeforeClass
    public static void startGame() throws Exception {
        HeadlessGame.newHome();
        HeadlessGame.start();
        // Setup fails here, once, if the login screen never appears.
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
        HeadlessGame.onRenderThread(() -> {
            // Set on the render thread together with the rest of the setup, before any field is
            // tapped.
            Settings.getInstance().setInt(9, 0);
            if (login().top instanceof DifficultyPanel) {
                ((DifficultyPanel) login().top).goBack(); // the first-run options are closed
            }
            return null;
        });
    }

    private static LoginScreen login() {
        return (LoginScreen) Game2.getInstance().host;
    }

    /** Taps key {@code index} of the open keyboard: the button that sends event 1000 + index. */
    private static void tapKey(int index) throws Exception {
        HeadlessGame.tap(HeadlessGame.onRenderThread(() -> {
            // Scans the children of the open keyboard screen for the button with that id. If none
            // matches, an AssertionError names the missing key.
            for (Object child : TextureUtil.screen.children) {
                if (child instanceof Button && ((Button) child).id == 1000 + index) {
                    return (Button) child;
                }
            }
            throw new AssertionError("no key " + index);
        }));
    }

    @Test
    public void theVietnameseKeyboardTypesTonedLettersIntoTheLoginForm() throws Exception {
        HeadlessGame.tap(login().userField);
        // The tap on the user field must have opened the keyboard screen and made it the top page
        // of the login screen.
        assertTrue(HeadlessGame.onRenderThread(() -> TextureUtil.screen != null && login().top == TextureUtil.screen));
        tapKey(KEY_A);
        // Key A followed by the acute key gives the toned a. The typed n and h follow, and
        // backspace then removes the h, leaving the expected two characters.
        tapKey(KEY_ACUTE);
        // the computer's keyboard types into the same field
        HeadlessGame.onRenderThread(() -> {
            Gdx.input.getInputProcessor().keyTyped('n');
            Gdx.input.getInputProcessor().keyTyped('h');
            return null;
        });
        // Gives the characters typed through the input processor time to reach the field before
        // the keyboard's own backspace key is tapped.
        Thread.sleep(100);
        tapKey(KEY_BACKSPACE);
        tapKey(KEY_DONE);
        // Done closes the keyboard, so TextureUtil.screen is null again.
        assertNull(HeadlessGame.onRenderThread(() -> TextureUtil.screen));
        assertEquals("\u00e1n", HeadlessGame.onRenderThread(() -> login().userField.getText()));
        // After Done the user field must be back among the form's children.
        assertTrue(HeadlessGame.onRenderThread(() -> login().form.children.contains(login().userField)));
    }

    @Test
    public void theEmojiKeyOfAChatFieldInsertsAnEmojiCode() throws Exception {
        Component chat = HeadlessGame.onRenderThread(() -> {
            ScreenHelp page = new ScreenHelp(login());
            login().push(page);
            // A plain text field on a help page, put into chat mode. This test expects a field in
            // that mode to get an emoji key on the keyboard.
            Component field = page.addSimpleTextField(20, 20, 150, "", page, 0);
            field.chatMode = true;
            return field;
        });
        HeadlessGame.tap(chat);
        tapKey(KEY_EMOJI);
        IconGridPanel emoji = HeadlessGame.onRenderThread(() -> (IconGridPanel) TextureUtil.screen.focusWidget);
        assertNotNull(emoji);
        // Five units in from the panel's corner falls on its first cell, which holds
        // Emoji.codes[0].
        HeadlessGame.tapAt(emoji.getX() + 5, emoji.getY() + 5); // the first emoticon
        // The insert may land a frame later, so the text is polled for up to two seconds.
        assertTrue(HeadlessGame.waitFor(2, () -> chat.getText().equals(Emoji.codes[0].code)));
        HeadlessGame.onRenderThread(() -> {
            // Closes the keyboard first and then the help page, leaving the login form on top.
            TextureUtil.screen.goBack();
            login().pop(login().top);
            return null;
        });
    }

    @Test
    public void aRestoredWindowMakesItsTextAgain() throws Exception {
        HeadlessGame.onRenderThread(() -> {
            // A fake entry under key "0#old". Resume must empty the run cache, which the poll
            // below checks.
            TextStyle.runCache.put("0#old", new TextCacheEntry((byte) 0, "0#old", 10));
            GameApp.getInstance().resume(); // the window comes back from the task bar
            return null;
        });
        assertTrue(HeadlessGame.waitFor(2, () -> TextStyle.runCache.get("0#old") == null));
    }

    @Test
    public void escapeClosesTheTopWindow() throws Exception {
        boolean closed = HeadlessGame.onRenderThread(() -> {
            ScreenHelp system = new ScreenHelp(login());
            login().push(system);
            // Escape is sent as a key-down, and the page list is checked in the same render-thread
            // call, right after the key.
            Gdx.input.getInputProcessor().keyDown(Input.Keys.ESCAPE);
            return !login().pages.contains(system);
        });
        assertTrue(closed);
        assertFalse(HeadlessGame.onRenderThread(() -> login().top instanceof ScreenHelp));
    }
}
