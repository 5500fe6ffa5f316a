/*
 * Checks the social windows' rules inside a running headless client that SocialTest's startup has
 * logged into the world. Each test sets up state on the render thread. It then drives windows
 * through taps, posted events or direct field writes, and reads back lists, gold, message lines
 * and saved flags. The lists helper rewrites the world's friend and enemy vectors and switches off
 * both per-character online filters, so sort and filter results depend only on the seeded entries.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tgame.model.Caption;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the social windows: mail validation, the roster's sort order, the online filters, the friends window's delete. */
public class SocialRulesTest {

    /**
     * Starts the server and the client and enters the world once for the class. The returned
     * server is not kept, because these tests use only the program's own connection.
     */
    @BeforeClass
    public static void enterWorld() throws Exception {
        SocialTest.startAndEnter();
    }

    @Before
    public void nothingOpen() throws Exception {
        // Closes every window left by the previous test, so each open() waits for a newly created
        // page.
        SocialTest.run(() -> GameScreen.getInstance().clearAll());
    }

    /** True while the screen shows (or is about to show) the message line {@code text}. */
    private static boolean shown(String text) throws Exception {
        // Reads the banner on the render thread, so it sees the same state as the draw loop. A
        // match counts both the line shown now and any line still queued in entries, so a check
        // passes even before the line is displayed.
        return HeadlessGame.onRenderThread(() -> {
            TipBanner banner = TipBanner.startThreads();
            boolean found = banner.current != null && banner.current.text.equals(text);
            for (Object e : banner.entries) {
                found |= ((TipEntry) e).text.equals(text);
            }
            return found;
        });
    }

    /**
     * Reads a private field by reflection. getDeclaredField looks only at the runtime class's own
     * fields, so a field declared in a superclass raises NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * SortableEntry and EnemyEntry give their label; anything else is cast to PlayerRecord and
     * gives its name. The trim drops the final space, and an empty vector yields "".
     */
    private static String names(Vector list) {
        StringBuilder s = new StringBuilder();
        for (Object o : list) {
            s.append(o instanceof SortableEntry ? ((SortableEntry) o).label : o instanceof EnemyEntry
                    ? ((EnemyEntry) o).label : ((PlayerRecord) o).name).append(' ');
        }
        return s.toString().trim();
    }

    /** Friends {@code name:state:online} and enemies {@code name:online}, and both filters off. */
    private static void lists(String friends, String enemies) throws Exception {
        // Each token carries its fields separated by colons. Online is true only for a token
        // ending in "on", so "binh:1:on" is online and "anh:1:off" is not. The priority goes
        // through Byte.parseByte, so it must fit -128..127.
        SocialTest.run(() -> {
            SocialTest.world().friends.clear();
            for (String f : friends.split(" ")) {
                SortableEntry e = new SortableEntry();
                e.label = f.split(":")[0];
                e.priority = Byte.parseByte(f.split(":")[1]);
                e.pinned = f.endsWith("on");
                SocialTest.world().friends.addElement(e);
            }
            SocialTest.world().enemies.clear();
            for (String f : enemies.split(" ")) {
                EnemyEntry e = new EnemyEntry();
                e.label = f.split(":")[0];
                e.online = f.endsWith("on");
                SocialTest.world().enemies.addElement(e);
            }
            // Filters are keyed by the current character's id. Switching them off here stops a
            // filter stored by another test from hiding offline entries.
            FileStore.setFlag("friend" + Player.getInstance().id, false);
            FileStore.setFlag("enermy" + Player.getInstance().id, false);
        });
    }

    @Test
    public void mailIsRefusedWithoutRecipientOrGold_sentMailKeepsItsRecipient_replyIsRe() throws Exception {
        // Button 1 is the send button in every step below. Each refused attempt must leave gold
        // untouched, which the check after the unknown-name step confirms.
        MailDialog box = SocialTest.open(MailDialog.class, () -> SocialMenu.open(SocialMenu.MAIL));
        int gold = Player.getInstance().gold;
        SocialTest.run(() -> {
            box.replyTo(null);
            box.subjectField.setText("Hi");
        });
        HeadlessGame.tap(SocialTest.button(box, 1));
        assertTrue("no recipient", shown(Caption.mailRecipientMissing));
        SocialTest.run(() -> {
            box.recipientField.setText("Vanlong");
            // The amount is gold − 9. With the fee of 10 the letter would cost gold + 1, one more
            // than the character has. With 1000 gold, 991 is typed and the expected message
            // carries 990.
            box.messageArea.setText(String.valueOf(gold - 9));
        });
        HeadlessGame.tap(SocialTest.button(box, 1));
        assertTrue("the gold and the fee of 10", shown(Util.format(Caption.notEnoughGoldFormat, Util.formatNumber(gold - 10))));
        SocialTest.run(() -> {
            box.recipientField.setText("Nobody");
            box.messageArea.setText("0");
        });
        HeadlessGame.tap(SocialTest.button(box, 1));
        // The unknown-name reply comes from the server, so this waits up to 5 s instead of
        // checking at once.
        assertTrue("an unknown name", HeadlessGame.waitFor(5, () -> shown("No character is called Nobody.")));
        assertEquals(gold, Player.getInstance().gold);

        SocialTest.run(() -> box.recipientField.setText("Vanlong"));
        HeadlessGame.tap(SocialTest.button(box, 1));
        // Once the server accepts the letter, the recipient joins the window's receivers. The gold
        // check then shows that an amount of 0 costs only the fee.
        assertTrue(HeadlessGame.waitFor(5, () -> box.receivers.contains("Vanlong")));
        assertEquals("only the fee", gold - 10, Player.getInstance().gold);
        // A new MailScreen built afterwards must load the same recipient, which shows the list is
        // stored and not only held by the open window.
        MailScreen next = HeadlessGame.onRenderThread(() -> new MailScreen(SocialTest.world(), new String[] {Caption.Cc}));
        assertEquals("recipients are read back", "Vanlong", next.receivers.get(0));

        Mail mail = new Mail();
        mail.subject = "Hi";
        mail.sender = "Vanlong";
        // Replying prefixes the mail's subject with "Re: " and fills the recipient from its
        // sender.
        SocialTest.run(() -> box.replyTo(mail));
        assertEquals("Re: Hi", box.subjectField.getText());
        assertEquals("Vanlong", box.recipientField.getText());
    }

    @Test
    public void rosterSortsRequestsThenFriendsOnlineFirst_enemiesOnlineFirst() throws Exception {
        // Traced order for friends: cuc has priority 2 and comes first. The priority 1 entries
        // follow, with the online binh before the offline em and anh. dao, priority 0, comes last
        // although it is online. Enemies: the online bao, then chi and an. The roster and the
        // friends panel must both produce these orders.
        lists("anh:1:off binh:1:on cuc:2:off dao:0:on em:1:off", "an:off bao:on chi:off");
        RosterScreen roster = HeadlessGame.onRenderThread(() -> new RosterScreen(SocialTest.world()));
        assertEquals("cuc binh em anh dao", names(roster.friendList));
        assertEquals("bao chi an", names(roster.enemyList));
        FriendPanel panel = HeadlessGame.onRenderThread(() -> new FriendPanel(SocialTest.world(), 0));
        assertEquals("cuc binh em anh dao", names(panel.friends));
        assertEquals("bao chi an", names(panel.enemies));
    }

    @Test
    public void deleteInTheFriendsWindowRemovesTheTickedFriendAndEnemy() throws Exception {
        // Both requests go to the server, which puts the second character into both lists; the
        // wait needs exactly one entry in each.
        SocialTest.run(() -> {
            GameScreen.sendAliasRequest("Vanlong");
            GameScreen.sendIgnoreRequest("Vanlong");
        });
        assertTrue(HeadlessGame.waitFor(5, () -> SocialTest.world().friends.size() == 1 && SocialTest.world().enemies.size() == 1));
        FriendPanel panel = SocialTest.open(FriendPanel.class, () -> SocialMenu.open(SocialMenu.FRIENDS));
        // The first row's tick box sits 14 px in from the panel and 38 px below its header. Button
        // 1004 deletes the ticked entry.
        int rowX = panel.x + 14, rowY = panel.y + panel.getHeaderHeight() + 38;
        HeadlessGame.tapAt(rowX, rowY);
        HeadlessGame.tap(SocialTest.button(panel, 1004));
        assertTrue("friend removed", HeadlessGame.waitFor(5, () -> SocialTest.world().friends.isEmpty()));
        // The row tap and delete that follow remove the enemy, so this tap at x + 105 (6 + 66 +
        // 33), 12 px below the header, must bring the enemy list into the same rows.
        HeadlessGame.tapAt(panel.x + 6 + 66 + 33, panel.y + panel.getHeaderHeight() + 12);
        HeadlessGame.tapAt(rowX, rowY);
        HeadlessGame.tap(SocialTest.button(panel, 1004));
        assertTrue("enemy removed", HeadlessGame.waitFor(5, () -> SocialTest.world().enemies.isEmpty()));
    }

    @Test
    public void onlineFiltersKeepOnlinePlayersAndAreSavedPerCharacter() throws Exception {
        int id = Player.getInstance().id;
        lists("anh:1:on binh:1:off", "an:off bao:on");
        RosterScreen roster = HeadlessGame.onRenderThread(() -> new RosterScreen(SocialTest.world()));
        assertEquals("anh binh", names(roster.friendList));
        SocialTest.run(() -> {
            // Index 1 selects the friends tab and index 2 the enemies tab. Ticking that tab's
            // check box and posting event 100 applies the online filter and stores it.
            roster.setSelectedIndex(1);
            ((CheckBox) field(roster, "friendCheck")).checked = true;
            roster.postEventFrom(100, null, null);
            roster.setSelectedIndex(2);
            ((CheckBox) field(roster, "enemyCheck")).checked = true;
            roster.postEventFrom(100, null, null);
        });
        assertEquals("anh", names(roster.friendList));
        assertEquals("bao", names(roster.enemyList));
        assertTrue(FileStore.getFlag("friend" + id) && FileStore.getFlag("enermy" + id));
        // Flags are stored per character id, so the id one higher stays unset.
        assertFalse(FileStore.getFlag("friend" + (id + 1)));
        // A FriendPanel built afterwards reads the stored flags and starts filtered.
        FriendPanel panel = HeadlessGame.onRenderThread(() -> new FriendPanel(SocialTest.world(), 0));
        assertEquals("the next window starts filtered", "anh", names(panel.friends));
        assertEquals("bao", names(panel.enemies));

        // Queues a request carrying the clan name on the program's connection. The clan window
        // opens when the answer arrives, within 10 s, showing three members. Once the filter is
        // on, only the player's own character is expected to remain.
        Packet join = Packet.ofCodeMinus123((byte) -92);
        join.writeString("Thien Long");
        join.enqueue();
        assertTrue(HeadlessGame.waitFor(10, () -> HeadlessGame.page(ClanWindow.class) != null));
        ClanWindow clan = HeadlessGame.page(ClanWindow.class);
        assertEquals("Tuan Tieuyen Kiemkhach", names(clan.visibleMembers));
        SocialTest.run(() -> {
            ((CheckBox) field(clan, "filterBox")).checked = true;
            clan.postEventFrom(100, null, null);
        });
        assertEquals("Kiemkhach", names(clan.visibleMembers));
        assertTrue(FileStore.getFlag("clan" + id));
    }
}
