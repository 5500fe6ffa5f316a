package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The options are saved and are still set after a restart (a new screen reading the records
 * again), and reset restores the defaults. The options screen opens from the in-game menu; here it is
 * opened over the login context.
 */
public class OptionsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        HeadlessGame.newHome();
        HeadlessGame.start();
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
    }

    private interface Check {
        void run() throws Exception;
    }

    /** Runs the checks on the render thread; a failed check fails the test, not the render thread. */
    private static void onRenderThread(Check check) throws Exception {
        // The check's throwable is returned as a value, so it never escapes on the render thread.
        // It is rethrown here on the test thread. Assertion failures are Errors and keep their
        // type.
        Throwable failed = HeadlessGame.onRenderThread(() -> {
            try {
                check.run();
                return null;
            } catch (Throwable t) {
                return t;
            }
        });
        if (failed instanceof Error) {
            throw (Error) failed;
        }
        if (failed != null) {
            throw (Exception) failed;
        }
    }

    /**
     * Only direct children are searched, in child order, so get(0) is the first widget of that
     * type on the page.
     */
    private static Vector widgets(WidgetContainer page, Class<?> type) {
        Vector found = new Vector();
        for (int i = 0; i < page.children.size(); i++) {
            if (type.isInstance(page.children.get(i))) {
                found.add(page.children.get(i));
            }
        }
        return found;
    }

    private static void tap(Component2 widget) {
        // The hit carries the kind of the widget's own first hit area, so the widget handles it as
        // a tap on itself. Coordinates do not matter here.
        widget.handleHit(new MapObject(((MapObject) widget.createHitAreas().get(0)).kind, 0, 0, 0, 0, null, widget), 0, 0);
    }

    /** A new options screen, as after a restart. */
    private static OptionsScreen reopened() {
        // With the instance cleared, getInstance builds a new screen, which reads the saved
        // records again.
        OptionsScreen.setInstance(null);
        return OptionsScreen.getInstance();
    }

    @Test
    public void autoPlayOptionsAreSavedPerPlayer() throws Exception {
        onRenderThread(() -> {
            // The auto-play record is kept per player id, so id 42 is saved as "auto42", checked
            // below.
            Player.getInstance().id = 42;
            OptionsScreen options = reopened();
            assertEquals(0, options.getSoundVolume()); // no HP potion by default
            // option 0 and the first list: drink an HP potion below 30% of the HP
            CheckBox potion = (CheckBox) widgets(options, CheckBox.class).get(0);
            tap(potion);
            assertTrue(potion.checked);
            ItemList level = (ItemList) widgets(options, ItemList.class).get(0);
            level.setSelectedIndex(5);
            // The pick is posted by hand, so the screen saves it as it would a real list pick.
            options.postEventFrom(level.model.id, level.model, level); // as the list sends a pick

            options = reopened();
            assertTrue(((CheckBox) widgets(options, CheckBox.class).get(0)).checked);
            assertEquals(5, ((ItemList) widgets(options, ItemList.class).get(0)).model.size);
            assertEquals(30, options.getSoundVolume());
            assertTrue(FileStore.load("auto42") != null);
        });
    }

    @Test
    public void aKeyBindingIsCapturedSavedAndReset() throws Exception {
        onRenderThread(() -> {
            OptionsScreen options = reopened();
            // tap the first row of the key page: the capture field gets the keyboard
            options.handleHit(new MapObject(4000, 0, 0, 0, 0, null, options), 0, 0);
            // the on-screen keyboard's z key (its row " zxcvbnm" starts at key 31) types a lower-case letter
            TextureUtil.screen.handleHit(new MapObject(1032, 0, 0, 0, 0, null, TextureUtil.screen), 0, 0);
        });
        // Gives the typed key time to reach the capture field before the keyboard is closed.
        Thread.sleep(300);
        onRenderThread(() -> {
            TextureUtil.screen.goBack(); // the keyboard's close key
            assertEquals(Input.Keys.Z, FileStore.loadKeyCodes()[0]);
            assertEquals(15, keyFor(Input.Keys.Z));
            // A key bound to one skill is taken off its old key, so Q now maps to nothing
            // (MIN_VALUE) and Z maps to game key 15.
            assertEquals(Integer.MIN_VALUE, keyFor(Input.Keys.Q)); // the old key of skill 1 is free again

            // Reset must bring back Q for skill 1, both in the record and in the live mapping.
            reopened().handleHit(new MapObject(5000, 0, 0, 0, 0, null, null), 0, 0); // reset
            assertEquals(Input.Keys.Q, FileStore.loadKeyCodes()[0]);
            assertEquals(15, keyFor(Input.Keys.Q));
        });
    }

    /** The game key a key of the keyboard is mapped to, as the top page receives it. */
    private static int keyFor(int gdxKey) {
        WidgetContainer top = Game2.getInstance().host.top;
        // A new input handler sends the key down. The key the top page received is read, then
        // cleared, so that the next call starts empty.
        new GameInputHandler(GameApp.getInstance().getBaseScreen(), 0, 0).keyDown(gdxKey);
        int key = top.keyInput.keyCode;
        top.keyInput.reset();
        return key;
    }

    /** Shows the second tab of the system settings, as a tap on its title does. */
    private static ScreenHelp displayTab(ScreenHelp system) {
        // Only pressedIndex matters to the tab hit; every other value is zero.
        Slider tabs = new Slider((byte) 0, 0, 0, 0, 0, 0, 0);
        tabs.pressedIndex = 1;
        system.handleHit(new MapObject(2000, 0, 0, 0, 0, tabs, system), 0, 0);
        return system;
    }

    @Test
    public void systemSettingsAreSavedInTheConfigRecord() throws Exception {
        onRenderThread(() -> {
            GameContext context = Game2.getInstance().host;
            ScreenHelp system = new ScreenHelp(context);
            CheckBox first = (CheckBox) widgets(system, CheckBox.class).get(0);
            boolean was = first.checked;
            tap(first); // sound or music off
            Vector keyboards = widgets(system, RadioButton.class);
            tap((Component2) keyboards.get(0)); // the game's own (Vietnamese) keyboard
            // A new Settings reads the record again, so this proves that the tap saved the value
            // and did not only change memory.
            assertEquals(!was, new Settings().getFlag(1)); // read again from the record
            assertEquals(0, new Settings().get(9));
            assertEquals(!was, ((CheckBox) widgets(new ScreenHelp(context), CheckBox.class).get(0)).checked);

            // the window size is saved as arr_sc, which the launcher reads at the next start
            assertTrue(((RadioButton) widgets(displayTab(system), RadioButton.class).get(0)).selected); // 800x480
            tap((Component2) widgets(system, RadioButton.class).get(1)); // 960x640
            // DesktopLauncher.windowSize reads the saved arr_sc value, as the launcher does at its
            // next start.
            assertEquals(960, DesktopLauncher.windowSize()[0]);
            assertEquals(640, DesktopLauncher.windowSize()[1]);
            assertTrue(((RadioButton) widgets(displayTab(new ScreenHelp(context)), RadioButton.class).get(1)).selected);

            // the keyboard type dialog shows and writes the same setting
            OptionsDialog2 type = new OptionsDialog2(context);
            RadioButton second = (RadioButton) widgets(type, RadioButton.class).get(1);
            assertFalse(second.selected);
            tap(second);
            assertEquals(1, new Settings().get(9));
            assertTrue(((RadioButton) widgets(new OptionsDialog2(context), RadioButton.class).get(1)).selected);
        });
    }

    @Test
    public void theChatChannelFilterIsSavedAndReset() throws Exception {
        onRenderThread(() -> {
            ChannelOptionsPanel panel = new ChannelOptionsPanel(5001, Game2.getInstance().host);
            CheckBox world = (CheckBox) widgets(panel, CheckBox.class).get(0);
            assertTrue(world.checked);
            tap(world);
            assertEquals(-1, FileStore.load("chanels")[0]);
            // The live value is overwritten first, so only reading the "chanels" record again can
            // bring back -1.
            Settings2.channels[0] = 0;
            ChannelOptionsPanel.loadSettings(); // as after a restart
            assertEquals(-1, Settings2.channels[0]);
            panel.handleHit(new MapObject(2001, 0, 0, 0, 0, null, panel), 0, 0); // the default button
            assertEquals(0, Settings2.channels[0]);
            assertEquals(0, FileStore.load("chanels")[0]);
        });
    }
}
