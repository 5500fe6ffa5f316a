/*
 * Runs mail, friends, party and clan end to end against a local game server with two characters.
 * One is the program itself, logged in as demo; the other is a second client speaking the wire
 * protocol over its own socket. The program is driven through taps, posted events and handleHit
 * calls on the render thread. The second client's reader thread collects every frame the server
 * pushes, and tests block on await until a wanted opcode arrives. startAndEnter and the static
 * helpers are shared with SocialRulesTest, and both run against the same server-side world within
 * a class, so gold, friends and clan membership carry over between tests.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mail, friends and the party, the clan, against the stand-in server, with two characters:
 * Kiemkhach in the program, Vanlong on a second connection of its own, as another player's client would be.
 */
public class SocialTest {

    /**
     * The server and the second client live for the whole class, and every test uses the same
     * pair.
     */
    private static server.GameServer standIn;
    private static Other vanlong;

    @BeforeClass
    public static void enterWorld() throws Exception {
        standIn = startAndEnter();
        // The second client is created only after the program has entered the world, and its
        // constructor logs in before returning.
        vanlong = new Other(standIn.port());
    }

    /** Starts the stand-in and the program, and enters the world with Kiemkhach. */
    static server.GameServer startAndEnter() throws Exception {
        // After start(0, 0), port() gives the port actually in use, so the connect call below must
        // come after start.
        server.GameServer standIn = new server.GameServer(new File("stubs/server/data"));
        standIn.start(0, 0);
        HeadlessGame.newHome();
        HeadlessGame.start();
        // The login screen must be up before the connection opens and the login packet is queued.
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
        HeadlessGame.onRenderThread(() -> NetClient.getInstance().connect("127.0.0.1", standIn.port()));
        login(null, "demo", "demo123");
        assertTrue(HeadlessGame.waitFor(20, () -> Game2.getInstance().host instanceof GameScreen));
        return standIn;
    }

    @Before
    public void nothingOpen() throws Exception {
        run(() -> GameScreen.getInstance().clearAll());
    }

    /** Logs in and enters the world with the first character, on {@code other} or else the program's connection. */
    private static void login(Other other, String user, String password) throws Exception {
        // The program's path waits for the lobby, which shows the login was accepted, before
        // selecting character 0. The second client cannot watch screens, so it sends both packets
        // at once. It takes the arrival of the mail and friend lists as proof that it entered the
        // world.
        Packet login = Packet.ofCodeMinus123((byte) -124);
        login.writeString(user);
        login.writeString(password);
        login.writeString("Local");
        Packet select = Packet.ofCodeMinus122((byte) -127);
        select.writeByte(0);
        if (other == null) {
            login.enqueue();
            assertTrue(HeadlessGame.waitFor(20, () -> Game2.getInstance().host instanceof LobbyScreen));
            select.enqueue();
        } else {
            other.send(login);
            other.send(select);
            other.await(SocialReplies.MAILS);
            other.await(SocialReplies.FRIENDS);
        }
    }

    /** The second character on a connection of its own: sends requests, keeps what the stand-in sends it. */
    private static final class Other {
        private final Socket socket;
        private final List<Packet> got = Collections.synchronizedList(new ArrayList<Packet>());

        Other(int port) throws Exception {
            socket = new Socket("127.0.0.1", port);
            // Reads frames until readFrame returns null or throws; either case ends the thread
            // quietly. The thread is a daemon, so a blocked read does not keep the JVM alive after
            // the tests.
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    for (Packet p = server.Session.readFrame(in); p != null; p = server.Session.readFrame(in)) {
                        got.add(p);
                    }
                } catch (Exception e) {
                    // the connection ended
                }
            });
            reader.setDaemon(true);
            reader.start();
            // Logging in only after the reader has started means no reply to the login can be
            // missed.
            login(this, "friend", "friend123");
        }

        void send(Packet p) throws Exception {
            // encode(null) yields the whole frame, which is written straight to the socket.
            socket.getOutputStream().write(p.encode(null));
        }

        /** The first packet {@code opcode} that came (waiting up to 10 s for it). */
        Packet await(int opcode) throws Exception {
            // Polls every 50 ms for up to 10 s, holding the lock by hand because iterating a
            // synchronized list needs it. The match is removed, so a later await for the same
            // opcode waits for the next one. Removing inside the loop is fine only because the
            // method returns at once. Both sides are compared as bytes, so a value above 127
            // matches its wrapped byte.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                synchronized (got) {
                    for (Packet p : got) {
                        if (p.opcode == (byte) opcode) {
                            got.remove(p);
                            return p;
                        }
                    }
                }
            }
            throw new AssertionError("no packet " + opcode);
        }
    }

    private static Player me() {
        return Player.getInstance();
    }

    static GameScreen world() {
        return GameScreen.getInstance();
    }

    /** Work for the render thread. */
    interface Work {
        void run() throws Exception;
    }

    /**
     * Runs the action on the render thread, then waits up to 10 s for a page of that type and
     * returns it. A no-op action just waits for a page opened by an earlier tap.
     */
    static <T> T open(Class<T> type, Work action) throws Exception {
        run(action);
        assertTrue(type + " opens", HeadlessGame.waitFor(10, () -> HeadlessGame.page(type) != null));
        return HeadlessGame.page(type);
    }

    /**
     * Takes the first direct child Button with that id; nested children are not searched.
     */
    static Button button(WidgetContainer page, int id) {
        for (Object child : page.children) {
            if (child instanceof Button && ((Button) child).id == id) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + id);
    }

    /** Types into the first text field of a form. */
    static void type(WidgetContainer form, String text) throws Exception {
        // Sets the text on the first Component child from the render thread. Returning null
        // satisfies the callable that onRenderThread expects.
        HeadlessGame.onRenderThread(() -> {
            for (Object child : form.children) {
                if (child instanceof Component) {
                    ((Component) child).setText(text);
                    return null;
                }
            }
            throw new AssertionError("no text field");
        });
    }

    /** Taps "Accept" on the confirmation on top. */
    private static void accept() throws Exception {
        // The confirmation must be the top layer within 5 s. Its accept button is the first child
        // whose id lies in 2000..3000 inclusive.
        assertTrue(HeadlessGame.waitFor(5, () -> Game2.getInstance().host.top instanceof Dialog));
        for (Object child : Game2.getInstance().host.top.children) {
            if (child instanceof Button && ((Button) child).id >= 2000 && ((Button) child).id <= 3000) {
                HeadlessGame.tap((Button) child);
                return;
            }
        }
        throw new AssertionError("no accept button");
    }

    static void run(Work work) throws Exception {
        // Wraps the work in a callable that returns null, so void steps can run through
        // onRenderThread and their exceptions reach the test.
        HeadlessGame.onRenderThread(() -> {
            work.run();
            return null;
        });
    }

    @Test
    public void mailWithGoldAndAnItemIsSentReadClaimedAndDeleted() throws Exception {
        MailDialog box = open(MailDialog.class, () -> SocialMenu.open(SocialMenu.MAIL));
        // Slot 0 is filled only after the bag arrives, and the item attached below is that slot.
        assertTrue("the bag comes with the window", HeadlessGame.waitFor(10, () -> me().inventory[0] != null));
        int gold = me().gold;
        run(() -> {
            box.replyTo(null);
            box.recipientField.setText("Vanlong");
            box.bodyField.setText("A sword for you");
            box.messageArea.setText("100");
            ItemActions.run(box, me().inventory[0], ItemActions.ATTACH);
        });
        HeadlessGame.tap(button(box, 1));
        // The second client reads the mail list: a short count, then each mail. With no subject
        // typed, the subject arrives as "(No subject)".
        Packet mails = vanlong.await(SocialReplies.MAILS);
        assertEquals(1, mails.readShort());
        Mail sent = new Mail();
        sent.load(mails);
        assertEquals("(No subject)", sent.subject);
        assertEquals(100, sent.power);
        assertEquals(0, sent.extra.itemId);
        // 100 gold plus the fee of 10 is taken, and the attached item leaves slot 0; with 1000
        // gold, 890 remains.
        assertTrue(HeadlessGame.waitFor(5, () -> me().gold == gold - 110 && me().inventory[0] == null));
        assertTrue(box.receivers.contains("Vanlong"));
        assertNotNull("recipients are kept", FileStore.load("arr_mail_receiver" + me().id));

        // The second client writes back a mail with fields in this order: recipient, subject,
        // body, 50 gold, then a short of 0.
        Packet back = new Packet((byte) 87);
        back.writeString("Kiemkhach");
        back.writeString("Thanks");
        back.writeString("Take this");
        back.writeInt(50);
        back.writeShort(0);
        vanlong.send(back);
        assertTrue(HeadlessGame.waitFor(5, () -> world().mails.size() == 1));
        run(() -> {
            box.setSelectedIndex(0);
        });
        // Tapping 150 px in and 40 px below the header opens the selected mail, which marks it
        // opened and adds a StatsDialog child to the window.
        HeadlessGame.tapAt(box.x + 150, box.y + box.getHeaderHeight() + 40);
        assertTrue("the mail opens", HeadlessGame.waitFor(5, () -> ((Mail) world().mails.get(0)).opened));
        StatsDialog letter = HeadlessGame.onRenderThread(() -> {
            for (Object child : box.children) {
                if (child instanceof StatsDialog) {
                    return (StatsDialog) child;
                }
            }
            return null;
        });
        run(() -> {
            // Hit 1003 on the letter claims its contents. Afterwards the mail has no details left
            // and gold is gold − 110 + 50 = gold − 60.
            letter.handleHit(new MapObject(1003, 0, 0, 0, 0, null, letter), 0, 0);
        });
        assertTrue("claimed", HeadlessGame.waitFor(5, () -> !((Mail) world().mails.get(0)).hasDetails()));
        assertEquals(gold - 60, me().gold);
        assertEquals(0, me().inventory[0].itemId);
        run(() -> {
            // Hit 1002 deletes the selected mail once the confirmation is accepted.
            box.handleHit(new MapObject(1002, 0, 0, 0, 0, null, box), 0, 0);
        });
        accept();
        assertTrue("deleted", HeadlessGame.waitFor(5, () -> world().mails.isEmpty()));
    }

    @Test
    public void friendAddedListedRemoved_partyInvitedLeadMovedMemberKicked() throws Exception {
        // Tapping the trade panel opens the roster, so open is given a no-op action.
        HeadlessGame.tap(world().tradePanel);
        RosterScreen roster = open(RosterScreen.class, () -> { });
        run(() -> {
            roster.setSelectedIndex(1);
        });
        // Index 1 is the friends tab. Button 1002 asks for a name and 1001 submits it; the second
        // client sees the request through a friend-list packet and answers with packet 79.
        HeadlessGame.tap(button(roster, 1002));
        InputScreen form = open(InputScreen.class, () -> { });
        type(form, "Vanlong");
        HeadlessGame.tap(button(form, 1001));
        vanlong.await(SocialReplies.FRIENDS);
        Packet yes = new Packet((byte) 79);
        yes.writeString("Kiemkhach");
        vanlong.send(yes);
        assertTrue("listed as an online friend", HeadlessGame.waitFor(5, () -> roster.friendList.size() == 1
                && ((SortableEntry) roster.friendList.get(0)).priority == 1 && ((SortableEntry) roster.friendList.get(0)).pinned));

        // The party is built twice. Round 0 ends with action 57 on row 1, which kicks the member.
        // Round 1 ends with action 56 on row 1, which hands over the lead; this is checked after
        // the loop by the second character now being first in the list.
        for (int round = 0; round < 2; round++) {
            run(() -> {
                roster.setSelectedIndex(1);
                // Event 2005 on friend row 0 sends a party invite. The second client receives it
                // with the inviter's name and joins through a by-name request.
                roster.postEventFrom(2005, new StringTable(0), null);
            });
            assertEquals("Kiemkhach", vanlong.await(SocialReplies.TEAM_INVITE).readString());
            Packet join = new Packet(GameScreen.OP_PLAYER_BY_NAME);
            join.writeByte(GameScreen.NAME_TEAM_REQUEST);
            join.writeString("Kiemkhach");
            vanlong.send(join);
            assertTrue("in the party", HeadlessGame.waitFor(5, () -> world().allianceInfo.members.size() == 2));
            int action = round == 0 ? 57 : 56;
            run(() -> {
                roster.setSelectedIndex(0);
                roster.postEventFrom(action, new StringTable(1), null);
            });
            if (round == 0) {
                assertTrue("kicked", HeadlessGame.waitFor(5, () -> world().allianceInfo.members.size() == 1));
            }
        }
        assertTrue("the lead moved", HeadlessGame.waitFor(5, () -> world().allianceInfo.members.size() == 2
                && ((PlayerRecord) world().allianceInfo.members.get(0)).name.equals("Vanlong")));

        run(() -> {
            roster.setSelectedIndex(1);
            // Event 2001 on friend row 0 removes the friend.
            roster.postEventFrom(2001, new StringTable(0), null);
        });
        assertTrue("removed", HeadlessGame.waitFor(5, () -> roster.friendList.isEmpty()));
    }

    @Test
    public void clanJoinedNoticeSetGoldDonatedRankChangedAndLeft() throws Exception {
        RankingPanel list = open(RankingPanel.class, () -> SocialMenu.open(SocialMenu.CLAN));
        int row = 0;
        // Searches for the clan by title; its join button id is 3000 plus its row.
        while (!list.entries[row].title.equals("Phuong Hoang")) {
            row++;
        }
        int join = 3000 + row;
        run(() -> {
            list.handleHit(new MapObject(join, 0, 0, 0, 0, null, list), 0, 0);
        });
        ClanWindow clan = open(ClanWindow.class, () -> { });
        // The first to join becomes leader with rank 5.
        assertEquals("the first member leads", 5, me().guild.rank);

        // Event 60 opens the notice form and hit 100 confirms it. notes is private, so it is read
        // by reflection.
        TextInputWindow notice = open(TextInputWindow.class, () -> clan.postEventFrom(60, null, null));
        type(notice, "Meet at dawn");
        run(() -> {
            notice.handleHit(new MapObject(100, 0, 0, 0, 0, null, notice), 0, 0);
        });
        java.lang.reflect.Field notes = ClanWindow.class.getDeclaredField("notes");
        notes.setAccessible(true);
        assertTrue(HeadlessGame.waitFor(5, () -> ((String[]) notes.get(clan)).length == 1
                && ((String[]) notes.get(clan))[0].equals("Meet at dawn")));

        int gold = me().gold;
        // Event 62 opens the donation form; the 300 moves from the character's gold to the clan's.
        QuantityDialog donation = open(QuantityDialog.class, () -> clan.postEventFrom(62, null, null));
        type(donation, "300");
        run(() -> {
            donation.handleHit(new MapObject(100, 0, 0, 0, 0, null, donation), 0, 0);
        });
        assertTrue(HeadlessGame.waitFor(5, () -> clan.gold == 300 && me().gold == gold - 300));

        // The second client joins the same clan by name, so the member list grows to 2. Event 57
        // on row 1 then raises that member to rank 3.
        Packet member = Packet.ofCodeMinus123((byte) -92);
        member.writeString("Phuong Hoang");
        vanlong.send(member);
        assertTrue(HeadlessGame.waitFor(5, () -> clan.memberList.size() == 2));
        run(() -> clan.postEventFrom(57, new StringTable(1), null));
        assertTrue("made an elder", HeadlessGame.waitFor(5, () -> ((PlayerRecord) clan.memberList.get(1)).rank == 3));

        // Event 65 on row 1 hands over the lead after a confirmation, leaving this character at
        // rank 0. Event 63 then leaves the clan after another confirmation, which closes the
        // window.
        run(() -> clan.postEventFrom(65, new StringTable(1), null));
        accept();
        assertTrue("the lead handed over", HeadlessGame.waitFor(5, () -> clan.rank == 0));
        run(() -> clan.postEventFrom(63, null, null));
        accept();
        assertTrue("left", HeadlessGame.waitFor(5, () -> me().guild == null && HeadlessGame.page(ClanWindow.class) == null));
    }
}
