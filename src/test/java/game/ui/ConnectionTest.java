package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.GameServer;

/**
 * Jobs: a login that cannot connect offers to try again; a connection lost in the world shows the
 * lost-connection panel, and logging in again returns to the same character; the server asks for the
 * player's info (LoginDialog). The tests run in order, each going on from where the last one stopped.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectionTest {

    /**
     * One server for the whole class: b stops it to lose the connection, c starts it again on the
     * same level, and stopServer stops it at the end.
     */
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

    private static WidgetContainer top() throws Exception {
        return HeadlessGame.onRenderThread(() -> Game2.getInstance().host.top);
    }

    @Test
    public void a_loginThatCannotConnectOffersTryAgain() throws Exception {
        // serverGroups is read right after, so the wait covers the server list as well as the
        // login screen.
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen
                && Game2.getInstance().serverGroups != null));
        ItemInfo2[] servers = Game2.getInstance().serverGroups[0].items;
        // the server list's pick fills the form, then the login on Offline finds no server
        HeadlessGame.onRenderThread(() -> {
            // Event 1005 with the first server entry stands for a pick from the server list; the
            // form's server field then reads "Offline".
            Game2.getInstance().host.postEventFrom(1005, servers[0], null);
            return null;
        });
        assertEquals("Offline", ((LoginScreen) Game2.getInstance().host).form.serverField.getText());
        // The login fails because no server answers for "Offline", which leaves the retry dialog
        // on top.
        assertFalse(StandIn.login("demo", "demo123"));
        Dialog retry = (Dialog) top();
        List<Integer> buttons = new ArrayList<>();
        for (Object child : retry.children) {
            buttons.add(((Button) child).id);
        }
        // Exactly two buttons, in this order; 10007 is the one pressed below as "try again".
        assertEquals(List.of(10007, 10008), buttons);

        // pointed at Local, "try again" gets in
        HeadlessGame.onRenderThread(() -> {
            ((LoginScreen) Game2.getInstance().host).form.serverField.setText("Local");
            // The field is changed before the retry, so the retry uses the server field as it now
            // stands.
            retry.handleHit(new MapObject(10007, 0, 0, 0, 0, null, retry), 0, 0);
            return null;
        });
        assertTrue(HeadlessGame.waitFor(20, () -> Game2.getInstance().host instanceof LobbyScreen));
        // The retry lands on the second entry of the list, the one the field now names.
        assertEquals(servers[1], Game2.getInstance().currentServer);
    }

    @Test
    public void b_connectionLostInTheWorldShowsThePanel() throws Exception {
        java.lang.reflect.Method open = LobbyScreen.class.getDeclaredMethod("openSlot", int.class);
        open.setAccessible(true);
        HeadlessGame.onRenderThread(() -> open.invoke(Game2.getInstance().host, 0));
        assertTrue(HeadlessGame.waitFor(20, () -> Game2.getInstance().host instanceof GameScreen));
        // Stopping the server while in the world is what brings up the lost-connection panel.
        server.stop();
        assertTrue(HeadlessGame.waitFor(10, () -> Game2.getInstance().host.top instanceof MessagePanel));
    }

    @Test
    public void c_loggingInAgainReturnsToTheSameCharacter() throws Exception {
        // The server must be back before the panel is confirmed, or the next login finds nothing.
        server.start(Game2.getInstance().currentServer.level, 0);
        // "log in again" (as auto-play confirms it): the login form holds the last account
        HeadlessGame.onRenderThread(() -> {
            ((MessagePanel) Game2.getInstance().host.top).confirm();
            return null;
        });
        assertEquals("demo", HeadlessGame.onRenderThread(() -> ((LoginScreen) Game2.getInstance().host).userField.getText()));
        HeadlessGame.onRenderThread(() -> {
            // Clearing the mobs makes the size check below count only the monsters sent after this
            // login.
            GameScreen.getInstance().mobs.clear();
            LoginPanel form = ((LoginScreen) Game2.getInstance().host).form;
            // A hit of kind 1002 on the form presses its login button.
            form.handleHit(new MapObject(1002, 0, 0, 0, 0, null, form), 0, 0);
            return null;
        });
        // in the world again, with its map and monsters (nothing more of the world is on its way)
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof GameScreen
                && GameScreen.getInstance().mobs.size() == 2));
        assertEquals("Kiemkhach", Player.getInstance().name);
    }

    @Test
    public void d_theServerAsksANewAccountForThePlayerInfo() throws Exception {
        HeadlessGame.onRenderThread(() -> {
            Game2.getInstance().restart();
            return null;
        });
        assertTrue(StandIn.login("new", "new123"));
        // Account "new" has no player name yet, so the server asks for it with a LoginDialog.
        assertTrue(HeadlessGame.waitFor(10, () -> Game2.getInstance().host.top instanceof LoginDialog));
        LoginDialog form = (LoginDialog) top();
        HeadlessGame.onRenderThread(() -> {
            ((Component) form.children.get(0)).setText("Binh");
            form.handleHit(new MapObject(100, 0, 0, 0, 0, null, form), 0, 0);
            return null;
        });
        assertTrue(HeadlessGame.waitFor(10, () -> Game2.getInstance().host.top instanceof Dialog));
        assertEquals("Thank you, Binh.", ((Dialog) top()).message);
        // Once answered, the dialog is gone from the pages.
        assertFalse(Game2.getInstance().host.pages.contains(form));
        // The name is read back from the server's store, not from the screen.
        assertEquals("Binh", server.store.login("new", "new123").playerName);
    }
}
