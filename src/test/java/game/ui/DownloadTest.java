package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/**
 * Job: the asset archives the server names are fetched from its HTTP side and unpacked into the record
 * folder, in the background (AssetSaveTask) and by the download screen (ErrorState, ArchiveDownloader).
 */
public class DownloadTest {

    private static GameServer server;

    @BeforeClass
    public static void startGame() throws Exception {
        server = StandIn.start();
        HeadlessGame.start();
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
        HeadlessGame.onRenderThread(() -> {
            Game2 game = Game2.getInstance();
            game.baseUrl = server.httpUrl();
            game.pathPrefix = "img";
            // Clearing before adding leaves "notice" as the only entry, whatever the game loaded
            // at start.
            game.files.clear();
            game.files.addElement("notice");
            return GameScreen.getInstance();
        });
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void backgroundDownloadUnpacksTheArchives() throws Exception {
        // run() is called directly, in the test thread, not handed to another thread.
        new AssetSaveTask().run();
        assertTrue(new File(FileStore.basePath, "notice.txt").isFile());
        assertTrue(FileStore.getFlag("arr_full"));
    }

    @Test
    public void downloadScreenFetchesEachArchiveAndGoesBack() throws Exception {
        GameContext login = Game2.getInstance().host;
        ErrorState loader = HeadlessGame.onRenderThread(() -> {
            ErrorState screen = new ErrorState();
            Game2.getInstance().showScreen(screen);
            return screen;
        });
        assertTrue(HeadlessGame.waitFor(20, () -> loader.queue.isEmpty() && Game2.getInstance().host == login));
        byte[] marker = FileStore.load("arr_check_0");
        // The first four bytes of the marker, read as one big-endian int.
        int length = (marker[0] & 0xFF) << 24 | (marker[1] & 0xFF) << 16 | (marker[2] & 0xFF) << 8 | marker[3] & 0xFF;
        // Worked: for a 100-byte notice.txt the expected value is 100 + 2 + 10 + 4 = 116.
        assertEquals(new File(FileStore.basePath, "notice.txt").length() + 2 + "notice.txt".length() + 4, length);
    }
}
