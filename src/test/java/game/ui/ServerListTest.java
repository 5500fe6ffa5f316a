package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tgame.model.Caption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/** Job: the server list comes from the stand-in, the servers are marked online or offline, a pick is remembered. */
public class ServerListTest {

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
    public void listIsLoadedPingedAndThePickRemembered() throws Exception {
        // Waits until the login screen is showing and the list has also been loaded.
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen
                && Game2.getInstance().serverGroups != null));
        ItemInfo2[] servers = Game2.getInstance().serverGroups[0].items;
        assertEquals(2, servers.length);
        ItemInfo2 offline = servers[0];
        ItemInfo2 local = servers[1];
        assertEquals(server.port(), local.level);
        // the last server of the list is the one in use
        assertEquals(local, Game2.getInstance().currentServer);

        ServerSelectPanel panel = HeadlessGame.onRenderThread(() -> {
            ServerSelectPanel p = new ServerSelectPanel(Game2.getInstance().currentServer, Game2.getInstance().host, 0);
            p.serverList.select(1);
            return p;
        });
        // Runs the ping synchronously on the test thread, so the suffixes are already set when the
        // asserts read them.
        new PingTask(panel).run();
        assertEquals(Caption.serverOnline, local.suffix);
        assertEquals(Caption.serverOffline, offline.suffix);

        HeadlessGame.onRenderThread(() -> {
            Game2.getInstance().host.postEventFrom(1005, offline, panel);
            return null;
        });
        // The stored text is the offline entry's host and port.
        assertEquals("127.0.0.1:19187", FileStore.read("arr_server"));
        assertEquals(offline, Game2.getInstance().currentServer);
    }
}
