package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/** Job: in the lobby a character is created with a name, then picked, and the world opens with it. */
public class CreateSelectTest {

    private static GameServer server;

    @BeforeClass
    public static void startGame() throws Exception {
        server = StandIn.start();
        HeadlessGame.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void createdCharacterEntersTheWorld() throws Exception {
        // Logging in needs both the login screen and a current server.
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen
                && Game2.getInstance().currentServer != null));
        assertTrue(StandIn.login("test", "test"));
        LobbyScreen lobby = HeadlessGame.onRenderThread(() -> (LobbyScreen) Game2.getInstance().host);

        // "Create" opens the class and name form; with a name the second press sends it
        HeadlessGame.onRenderThread(() -> {
            // The first 2007 opens the class and name form; the second, once the name is set,
            // sends it.
            lobby.postEventFrom(2007, null, null);
            for (Object child : lobby.children) {
                // The name field has no id to find it by; it is the one whose maxLength is 12.
                if (child instanceof Component && ((Component) child).maxLength == 12) {
                    ((Component) child).setText("Tester");
                }
            }
            lobby.postEventFrom(2007, null, null);
            return null;
        });
        // After the creation a new LobbyScreen replaces this one, so identity tells the old lobby
        // from the new.
        assertTrue(HeadlessGame.waitFor(20, () -> Game2.getInstance().host instanceof LobbyScreen
                && Game2.getInstance().host != lobby));
        assertEquals("Tester", server.store.login("test", "test").heroes.get(0).name);

        // a tap on the middle place of the carousel picks the first character
        HeadlessGame.onRenderThread(() -> {
            // With three places, pressedIndex 1 is the middle one, which holds the first
            // character.
            Slider places = new Slider((byte) 0, 0, 0, 348, 80, 116, 3);
            places.pressedIndex = 1;
            // A hit of kind 3000 carrying the slider acts as a tap on the carousel.
            Game2.getInstance().host.handleHit(new MapObject(3000, 0, 0, 0, 0, places, null), 0, 0);
            return null;
        });
        assertTrue(HeadlessGame.waitFor(20, () -> Game2.getInstance().host instanceof GameScreen));
        assertEquals("Tester", Player.getInstance().name);
        assertEquals(1, GameScreen.getInstance().mapId);
    }
}
