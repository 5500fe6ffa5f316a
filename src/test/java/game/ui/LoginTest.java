package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/** Job: a wrong password is refused, a right one reaches the lobby; the account is offered again and can be deleted. */
public class LoginTest {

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
    public void wrongPasswordIsRefusedRightOneReachesLobby() throws Exception {
        // Up to 30 for the client to reach the login screen with a server chosen.
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen
                && Game2.getInstance().currentServer != null));
        assertFalse(StandIn.login("demo", "wrong"));
        Dialog refusal = HeadlessGame.onRenderThread(() -> (Dialog) Game2.getInstance().host.top);
        assertEquals("Wrong account name or password.", refusal.message);
        // A refused login stores nothing under "arr_acc".
        assertEquals(null, FileStore.load("arr_acc"));

        assertTrue(StandIn.login("demo", "demo123"));

        // the next login context offers the account; the saved-account list deletes it
        LoginScreen next = HeadlessGame.onRenderThread(() -> (LoginScreen) LoginScreen.openScreen());
        assertEquals("demo", next.userField.getText());
        assertEquals("demo123", next.passwordField.getText());
        // A second account is added, so one row remains after the first delete.
        next.accounts.add(new String[] {"friend", "friend123"});
        java.util.List<Integer> kinds = HeadlessGame.onRenderThread(() -> {
            AccountPicker picker = new AccountPicker(next.accounts, next, 0);
            // Kind 3000 is row 0's delete: "demo" goes and "friend" moves up to row 0.
            picker.handleHit(new MapObject(3000, 0, 0, 0, 0, null, picker), 0, 0);
            java.util.List<Integer> left = new java.util.ArrayList<>();
            for (Object hit : picker.createHitAreas()) {
                left.add(((MapObject) hit).kind);
            }
            // A second delete of row 0 removes "friend" as well, so a new login screen offers no
            // account.
            picker.handleHit(new MapObject(3000, 0, 0, 0, 0, null, picker), 0, 0);
            return left;
        });
        // the deleted account's row goes with it: no delete button is left past the last account
        assertTrue(kinds.contains(3000) && !kinds.contains(3001));
        assertEquals(0, HeadlessGame.onRenderThread(() -> ((LoginScreen) LoginScreen.openScreen()).accounts.size()).intValue());
    }
}
