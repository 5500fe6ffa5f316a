package game.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * From the world, the HUD's Menu button opens the in-game menu, whose rows open the options screen, the
 * system settings and the keyboard type; the options screen closes again. Taps go through the input processor.
 */
public class OptionsMenuTest {

    private static server.GameServer standIn;

    @AfterClass
    public static void stop() {
        if (standIn != null) {
            standIn.stop();
        }
    }

    /** Taps row {@code row} of the open in-game menu where it is drawn. */
    private static void tapRow(int row) throws Exception {
        ActionMenu2 menu = HeadlessGame.page(ActionMenu2.class);
        assertNotNull(menu);
        // Hit areas are built on the render thread. The tap lands 20 px in from the row list's
        // left edge and 8 px below the top of row `row`, e.g. row 2 with a step of 30 is 68 px
        // below the list's top.
        int[] at = HeadlessGame.onRenderThread(() -> {
            Vector areas = menu.createHitAreas();
            MapObject rows = (MapObject) areas.lastElement(); // the list of rows
            return new int[] {menu.getX() + rows.x1 + 20, menu.getY() + rows.y1 + row * rows.anchor.step + 8};
        });
        HeadlessGame.tapAt(at[0], at[1]);
        Thread.sleep(300); // the menu runs the row a few frames after the tap
    }

    @Test
    public void theMenuButtonOfTheWorldOpensTheOptions() throws Exception {
        standIn = StandIn.start();
        HeadlessGame.start();
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
        assertTrue(StandIn.login("demo", "demo123"));
        // openSlot is private. It is called by reflection on the render thread, with slot 0, as a
        // tap on the lobby's first slot would.
        java.lang.reflect.Method open = LobbyScreen.class.getDeclaredMethod("openSlot", int.class);
        open.setAccessible(true);
        HeadlessGame.onRenderThread(() -> open.invoke(Game2.getInstance().host, 0));
        assertTrue(HeadlessGame.waitFor(20, () -> Game2.getInstance().host instanceof GameScreen));
        GameScreen world = GameScreen.getInstance();

        HeadlessGame.tap(world.menuButton);
        tapRow(0);
        OptionsScreen options = HeadlessGame.page(OptionsScreen.class);
        assertNotNull(options);
        assertNull(HeadlessGame.page(ActionMenu2.class)); // the menu closed when its row ran
        HeadlessGame.onRenderThread(() -> {
            options.goBack(); // its close button
            return null;
        });
        assertNull(HeadlessGame.page(OptionsScreen.class));

        HeadlessGame.tap(world.menuButton);
        tapRow(1);
        assertNotNull(HeadlessGame.page(ScreenHelp.class));
        HeadlessGame.onRenderThread(() -> {
            // Closes the system settings so that the next tap reaches the world's Menu button.
            world.clearAll();
            return null;
        });
        HeadlessGame.tap(world.menuButton);
        tapRow(2);
        assertNotNull(HeadlessGame.page(OptionsDialog2.class));
    }
}
