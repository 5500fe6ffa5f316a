package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The world, against the stand-in server (stubs/server/data/world.txt), after
 * logging in and entering the world as the lobby does. Taps go through the program's input processor.
 */
public class WorldTest {

    private static server.GameServer standIn;

    @BeforeClass
    public static void enterWorld() throws Exception {
        standIn = new server.GameServer(new File("stubs/server/data"));
        standIn.start(0, 0);
        HeadlessGame.newHome();
        HeadlessGame.start();
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
        // The connection is made on the render thread, like every other call into the game's
        // singletons here.
        HeadlessGame.onRenderThread(() -> NetClient.getInstance().connect("127.0.0.1", standIn.port()));
        assertTrue(StandIn.login("demo", "demo123"));
        // the lobby's own pick of the first place (it also starts the background download of the assets)
        java.lang.reflect.Method open = LobbyScreen.class.getDeclaredMethod("openSlot", int.class);
        open.setAccessible(true);
        open.invoke(Game2.getInstance().host, 0);
        // The tests below rely on these counts: findMob(1), findMob(2) and players.elementAt(0).
        assertTrue(HeadlessGame.waitFor(20, () -> Game2.getInstance().host instanceof GameScreen
                && GameScreen.getInstance().mobs.size() == 2 && GameScreen.getInstance().players.size() == 1));
    }

    /** Each job starts with the player standing at the start, nothing open and nothing selected. */
    @Before
    public void standAtTheStart() throws Exception {
        HeadlessGame.onRenderThread(() -> {
            Player me = Player.getInstance();
            me.stop();
            me.setPosition(400, 599);
            world().clearAll();
            world().target = null;
            return null;
        });
        Thread.sleep(300);
    }

    private static GameScreen world() {
        return GameScreen.getInstance();
    }

    /**
     * Taps an element of the world where it is drawn, press and release in one frame: the answer of the
     * loopback server must not come before the finger is up (the window it opens would take the release).
     */
    static void tapOn(Element e) throws Exception {
        HeadlessGame.onRenderThread(() -> {
            int scale = Game2.getInstance().baseScale;
            // World to screen: subtract the view origin, then multiply by baseScale. A centre at
            // 450 with viewLeft 100 and scale 2 gives 700.
            int x = (e.getCenterX() - Game2.getInstance().viewLeft) * scale;
            int y = (e.getCenterY() - Game2.getInstance().viewTop) * scale;
            // Press and release happen in the same render-thread call, so no server answer can be
            // handled between them.
            Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
            return Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
        });
        // Leaves 300 ms for the server's answer to arrive before the caller checks.
        Thread.sleep(300);
    }

    /** Taps an element twice: the first tap selects it, the second acts on it. */
    static void tapTwice(Element e) throws Exception {
        // With no target, the first tap selects e and does not act on an earlier selection.
        HeadlessGame.onRenderThread(() -> world().target = null);
        tapOn(e);
        // The second tap acts only because e is already the target.
        assertTrue(HeadlessGame.waitFor(5, () -> world().target == e));
        tapOn(e);
    }

    /** Taps row {@code row} of the menu on top. */
    private static void pick(int row) throws Exception {
        ActionMenu2 menu = HeadlessGame.page(ActionMenu2.class);
        assertNotNull("a menu is open", menu);
        Field f = ActionMenu2.class.getDeclaredField("scrollList");
        f.setAccessible(true);
        Slider list = (Slider) f.get(menu);
        // The tap lands 30 px into the list, in the middle of the row. With step 40, row 3 is at
        // 140.
        HeadlessGame.tapAt(menu.x + list.x + 30, menu.y + list.y + row * list.step + list.step / 2);
        // The menu closes after a pick, so its absence shows that the tap hit a row.
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(ActionMenu2.class) == null));
    }

    private static Button button(WidgetContainer page, int id) {
        for (Object child : page.children) {
            if (child instanceof Button && ((Button) child).id == id) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + id);
    }

    private static void talkToElder() throws Exception {
        tapTwice(GameScreen.findBuff(1));
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(ActionMenu2.class) != null));
    }

    private static boolean heard(String start) {
        for (Object line : server.WorldAccess.heard(standIn)) {
            if (line.toString().startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void walksToATappedSpotRoundTheRock() throws Exception {
        // the rock stands at x 430..480 from y 470 down to the ground; the tap is behind it
        int[] at = HeadlessGame.onRenderThread(() -> new int[] {520 - Game2.getInstance().viewLeft, 520 - Game2.getInstance().viewTop});
        Player me = Player.getInstance();
        HeadlessGame.tapAt(at[0], at[1]);
        Vector seen = new Vector();
        // Every polled position is recorded, so the check below covers the walk, not only where it
        // ends.
        assertTrue(HeadlessGame.waitFor(30, () -> {
            seen.addElement(GridCell.create(me.x, me.y));
            return me.x == 520 && me.y == 520;
        }));
        for (Object o : seen) {
            GridCell p = (GridCell) o;
            // zones[1] is taken as the rock of the start map.
            assertTrue("never inside the rock: " + p.x + "," + p.y, !world().collisionMap.zones[1].containsPoint(p.x, p.y));
        }
    }

    @Test
    public void targetsAMonsterAndUsesASkillOnIt() throws Exception {
        Mob scarecrow = WorldReplies.findMob(1);
        int before = scarecrow.hp;
        tapTwice(scarecrow);
        assertTrue(HeadlessGame.waitFor(5, () -> scarecrow.hp == before - 25));
    }

    @Test
    public void dyingShowsTheRevivePanel() throws Exception {
        Player me = Player.getInstance();
        Mob golem = WorldReplies.findMob(2);
        HeadlessGame.onRenderThread(() -> world().target = golem);
        // At most 10 skills, 1.1 s apart; the loop stops as soon as the player is dead.
        for (int i = 0; i < 10 && !me.isDead(); i++) {
            HeadlessGame.tap(world().skillButton);
            Thread.sleep(1100);
        }
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(MainMenuPanel.class) != null));
        assertEquals("Stone Golem", GameScreen.killerName);
        // revive (48): the server gives the hp back and the panel goes
        HeadlessGame.tap(button(HeadlessGame.page(MainMenuPanel.class), 101));
        assertTrue(HeadlessGame.waitFor(5, () -> me.hp == me.maxHp && !me.isDead() && HeadlessGame.page(MainMenuPanel.class) == null));
        // and the start map is entered again (its monsters sent anew), before the next job walks
        assertTrue(HeadlessGame.waitFor(5, () -> WorldReplies.findMob(2) != golem));
    }

    @Test
    public void menuOfAnNpcOpensAndAPickIsSent_promptAnswered() throws Exception {
        talkToElder();
        pick(0);
        assertTrue(HeadlessGame.waitFor(5, () -> world().top instanceof TextInputPanel));
        TextInputPanel prompt = (TextInputPanel) world().top;
        // an empty answer is sent as typed and the stand-in refuses it
        HeadlessGame.tap(button(prompt, 190));
        assertTrue(HeadlessGame.waitFor(5, () -> world().top instanceof Dialog && ((Dialog) world().top).message.equals("An answer cannot be empty.")));
        HeadlessGame.tap(button(world().top, -7));
        talkToElder();
        pick(0);
        assertTrue(HeadlessGame.waitFor(5, () -> world().top instanceof TextInputPanel));
        TextInputPanel again = (TextInputPanel) world().top;
        // The text is set on the render thread, as a typed answer would be.
        HeadlessGame.onRenderThread(() -> again.contentPanel.text = "Kiem");
        HeadlessGame.tap(button(again, 190));
        assertTrue(HeadlessGame.waitFor(5, () -> world().top instanceof Dialog && ((Dialog) world().top).message.equals("Your answer: Kiem")));
        HeadlessGame.tap(button(world().top, -7));
    }

    @Test
    public void typewriterDialoguePlaysToItsEnd() throws Exception {
        talkToElder();
        pick(3);
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(TypewriterDialog.class) != null));
        // its panels slide in first; each tap then shows a line whole or goes to the next
        Thread.sleep(800);
        for (int i = 0; i < 20 && HeadlessGame.page(TypewriterDialog.class) != null; i++) {
            HeadlessGame.tapAt(200, 100);
        }
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(TypewriterDialog.class) == null));
        assertTrue(HeadlessGame.waitFor(5, () -> heard("-123/-51")));
    }

    @Test
    public void voiceClipReachesTheAudioDevice() throws Exception {
        AtomicInteger samples = new AtomicInteger();
        Audio audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] {Audio.class}, (p, m, a) ->
                m.getName().equals("newAudioDevice") ? Proxy.newProxyInstance(AudioDevice.class.getClassLoader(),
                        new Class<?>[] {AudioDevice.class}, (p2, m2, a2) -> {
                            // Only writeSamples(short[], offset, numSamples) is counted, adding
                            // its third argument, the number of samples.
                            if (m2.getName().equals("writeSamples") && a2[0] instanceof short[]) {
                                samples.addAndGet((Integer) a2[2]);
                            }
                            return null;
                        }) : null);
        Gdx.audio = audio;
        // the clip comes in an asset archive that is fetched in the background after entering the world
        assertTrue(HeadlessGame.waitFor(30, () -> Util.readAsset("greeting.pcm") != null));
        talkToElder();
        pick(4);
        // The test expects exactly 4000 samples to reach the device.
        assertTrue(HeadlessGame.waitFor(10, () -> samples.get() == 4000));
    }

    @Test
    public void actionOnAnotherPlayer() throws Exception {
        // The only other player, as enterWorld waited for.
        Player lan = (Player) world().players.elementAt(0);
        tapTwice(lan);
        pick(0);
        assertTrue(HeadlessGame.waitFor(5, () -> world().top instanceof Dialog && ((Dialog) world().top).message.startsWith("Lan: level")));
        HeadlessGame.tap(button(world().top, -7));
    }

    @Test
    public void chatLineSentAndAnotherArrivesInTheChatWindow() throws Exception {
        HeadlessGame.tap(world().chatButton);
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(GameDialog.class) != null));
        GameDialog chat = HeadlessGame.page(GameDialog.class);
        HeadlessGame.onRenderThread(() -> chat.inputField.text = "hello all");
        HeadlessGame.tap(button(chat, 5002));
        // rows is private in Settings2, so it is read by reflection.
        Field f = Settings2.class.getDeclaredField("rows");
        f.setAccessible(true);
        Vector rows = (Vector) f.get(chat.tabs[0]);
        assertTrue(HeadlessGame.waitFor(5, () -> rows.toString().contains("Lan: Lan heard: hello all")));
        assertTrue(rows.toString().contains("Kiemkhach: hello all"));
        // an empty line is not sent
        int lines = ChatLog.version;
        HeadlessGame.tap(button(chat, 5002));
        Thread.sleep(500);
        assertEquals(lines, ChatLog.version);
        HeadlessGame.onRenderThread(() -> {
            // Closes the chat, so the next test starts with no window open.
            chat.goBack();
            return null;
        });
    }
}
