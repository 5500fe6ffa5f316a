/*
 * Tests the server list parser by writing list text into a temporary file that the
 * sg188.serverlist property points at, running a ServerListLoader directly and then reading what
 * it left on the Game2 singleton: the groups, and the selected, current and default servers. The
 * lines are "id = title" group headers followed by "name=id:host:port:..." server rows. Before
 * each test, clear() empties those fields and deletes the stored "arr_server" record, so that
 * nothing one test picks or saves can leak into the next.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The branches of {@link ServerListLoader}'s parser, fed through the sg188.serverlist setting (a file: URL). */
public class ServerListParserTest {

    /**
     * The one file shared by every test; each call to load() overwrites it.
     */
    private static File list;

    @BeforeClass
    public static void pointAtFile() throws Exception {
        HeadlessGame.newHome();
        list = File.createTempFile("serverlist", ".txt");
        list.deleteOnExit();
        // The property is set only once for the class, before any test has run the loader.
        System.setProperty("sg188.serverlist", list.toURI().toString());
    }

    @Before
    public void clear() {
        Game2 game = Game2.getInstance();
        game.serverGroups = null;
        game.selectedServer = game.currentServer = game.defaultServer = null;
        // Removes the remembered last-used server; lastUsedServerIsChosenAgain writes it again on
        // purpose.
        FileStore.delete("arr_server");
    }

    private static Game2 load(String text) throws Exception {
        // Each "\n" becomes "\r\n", so the parser always reads lines ending in CRLF.
        Files.write(list.toPath(), text.replace("\n", "\r\n").getBytes(StandardCharsets.UTF_8));
        // run() is called on the test thread, so parsing is finished before the fields are read.
        new ServerListLoader(null).run();
        return Game2.getInstance();
    }

    @Test
    public void lastServerIsPickedAndHostAndPortAreRead() throws Exception {
        Game2 game = load("id = Group A\nOne=1:10.0.0.1:2000:5\nTwo=2:10.0.0.2:2001:7:new\n");
        assertEquals(1, game.serverGroups.length);
        assertEquals("Group A", game.serverGroups[0].title);
        ItemInfo2 two = game.serverGroups[0].items[1];
        assertEquals("10.0.0.2", two.label);
        assertEquals(2001, two.level);
        assertEquals("new", two.suffix);
        assertSame(two, game.selectedServer);
        assertSame(two, game.currentServer);
    }

    @Test
    public void serverWithId101IsTheDefaultAndNotListed() throws Exception {
        // Id 101 makes Spare the default server, and Fallback holds nothing else, so only Group A
        // is listed.
        Game2 game = load("id = Group A\nOne=1:10.0.0.1:2000:5\nid = Fallback\nSpare=101:10.0.0.9:2009:0\n");
        assertEquals("10.0.0.9", game.defaultServer.label);
        // a group that ends with the default server is not listed
        assertEquals(1, game.serverGroups.length);
        assertEquals("Group A", game.serverGroups[0].title);
    }

    @Test
    public void lockedServerIsSelected() throws Exception {
        // The sixth field "true" on One gets it selected, even though Two comes last.
        Game2 game = load("id = Group A\nOne=1:10.0.0.1:2000:5::true\nTwo=2:10.0.0.2:2001:7\n");
        assertSame(game.serverGroups[0].items[0], game.selectedServer);
    }

    @Test
    public void hiddenPrefixIsLeftOut() throws Exception {
        // The TEST: row is dropped, while for the HOT: row the part before the colon becomes
        // prefix and the rest becomes name.
        Game2 game = load("id = Group A\nTEST:Hidden=1:10.0.0.1:2000:5\nHOT:Shown=2:10.0.0.2:2001:7\n");
        assertEquals(1, game.serverGroups[0].items.length);
        assertEquals("Shown", game.serverGroups[0].items[0].name);
        assertEquals("HOT", game.serverGroups[0].items[0].prefix);
    }

    @Test
    public void lastUsedServerIsChosenAgain() throws Exception {
        // The saved "host:port" matches One, so One becomes current instead of the last row.
        FileStore.save("arr_server", Util.toBytes("10.0.0.1:2000"));
        Game2 game = load("id = Group A\nOne=1:10.0.0.1:2000:5\nTwo=2:10.0.0.2:2001:7\n");
        assertSame(game.serverGroups[0].items[0], game.currentServer);
    }

    @Test
    public void missingListFallsBackToNoServer() throws Exception {
        // An empty file gives no servers, so currentServer keeps the null that clear() set.
        Game2 game = load("");
        assertNull(game.currentServer);
    }
}
