/*
 * Runs the world-screen windows and actions against a game server started by
 * SocialTest.startAndEnter, which the class enters once. Before each test the hero is stopped and
 * put back at (400, 599), and the world's pages, its monster info panel and its target are
 * cleared. Tests open menus by double-tapping a player or a buff and choose rows with pick and
 * tapRow, which find a Slider by reflection and tap the middle of a row. The server's replies are
 * confirmed through answered, which waits for a Dialog with the exact text and closes it with its
 * button -7.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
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
 * The world's windows and actions that the program opens from the HUD,
 * the player menu, the target frame, the elder's menu and the chat window, against the stand-in server.
 */
public class WorldActionsTest {

    private static server.GameServer standIn;

    @BeforeClass
    public static void enterWorld() throws Exception {
        standIn = SocialTest.startAndEnter();
        // The map must hold two monsters and one other player. The tests below rely on this,
        // taking players.elementAt(0) as that player.
        assertTrue(HeadlessGame.waitFor(20, () -> world().mobs.size() == 2 && world().players.size() == 1));
    }

    @Before
    public void standAtTheStart() throws Exception {
        HeadlessGame.onRenderThread(() -> {
            // Stopping first keeps a walk in progress from moving the hero off the start point set
            // next.
            Player.getInstance().stop();
            Player.getInstance().setPosition(400, 599);
            world().clearAll();
            // monsterInfo is a shared static. Removing it from the world keeps the later check
            // that it was added meaningful.
            world().removeChild(WorldReplies.monsterInfo);
            world().target = null;
            return null;
        });
        // Gives the render loop time to apply the reset before the test starts tapping.
        Thread.sleep(300);
    }

    private static GameScreen world() {
        return GameScreen.getInstance();
    }

    /** Taps row {@code row} of the list {@code field} of the page on top. */
    private static void tapRow(Object page, String field, int row) throws Exception {
        // getDeclaredField finds only fields declared on the page's own class, not inherited ones,
        // and setAccessible lets a private one be read.
        Field f = page.getClass().getDeclaredField(field);
        f.setAccessible(true);
        Slider list = (Slider) f.get(page);
        GridCell p = (GridCell) page;
        // Taps 30 units into the list, at the vertical middle of the row. For step 20 and row 1
        // that is 20 + 10 = 30 below list.y.
        HeadlessGame.tapAt(p.x + list.x + 30, p.y + list.y + row * list.step + list.step / 2);
    }

    private static void pick(int row) throws Exception {
        ActionMenu2 menu = HeadlessGame.page(ActionMenu2.class);
        assertNotNull("a menu is open", menu);
        tapRow(menu, "scrollList", row);
        // The menu closing shows that the pick was taken.
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(ActionMenu2.class) == null));
    }

    private static Component2 child(WidgetContainer page, Class<?> type, int id, int nth) {
        for (Object c : page.children) {
            // A Button must also match id, while other types match any id. nth is counted down
            // only for matching children, thanks to short-circuit evaluation, so nth 1 returns the
            // second match.
            if (type.isInstance(c) && (!(c instanceof Button) || ((Button) c).id == id) && nth-- == 0) {
                return (Component2) c;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + id);
    }

    /** Waits for the stand-in's dialog with {@code text} and closes it. */
    private static void answered(String text) throws Exception {
        // Waits up to five seconds for a Dialog on top with exactly this message, then taps its
        // button -7.
        assertTrue(text, HeadlessGame.waitFor(5, () -> world().top instanceof Dialog && ((Dialog) world().top).message.equals(text)));
        HeadlessGame.tap(child(world().top, Button.class, -7, 0));
    }

    @Test
    public void playerMenuOffersEveryPlayerActionAndSendsThem() throws Exception {
        Player lan = (Player) world().players.elementAt(0);
        WorldTest.tapTwice(lan);
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(ActionMenu2.class) != null));
        Field ids = ActionMenu2.class.getDeclaredField("actionIds");
        ids.setAccessible(true);
        // The eleven action ids in menu order. pick(7) is id 58, pick(0) is 51, pick(8) is 60 and
        // pick(6) below is 50.
        assertArrayEquals(new int[] {51, 59, 53, 55, 52, 54, 50, 58, 60, 61, 62}, (int[]) ids.get(HeadlessGame.page(ActionMenu2.class)));
        pick(7);
        answered("Lan wears no equipment.");
        // the details say the level the HUD shows (Lv 3, from the exp the stand-in sent)
        WorldTest.tapTwice(lan);
        pick(0);
        // The expected text is built from the player's level, which must then equal 3.
        answered("Lan: level " + lan.getLevel() + ", class 2.");
        assertEquals(3, lan.getLevel());
        WorldTest.tapTwice(lan);
        pick(8);
        answered("Lan is now your apprentice.");
    }

    /** Opens the roster from the Team panel, removes the first row of its Enemies tab and closes it. */
    private static void removeFirstEnemyInTheRoster() throws Exception {
        HeadlessGame.tap(world().tradePanel);
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(RosterScreen.class) != null));
        RosterScreen roster = HeadlessGame.page(RosterScreen.class);
        HeadlessGame.onRenderThread(() -> {
            // All in one render-thread call: select tab index 2, post event 2001 with a
            // StringTable built from 0, and close the roster.
            roster.setSelectedIndex(2);
            roster.postEventFrom(2001, new StringTable(0), null);
            roster.goBack();
            return null;
        });
    }

    @Test
    public void enemyAddedFromThePlayerMenuAndRemovedInTheRoster() throws Exception {
        WorldTest.tapTwice((Player) world().players.elementAt(0));
        // Row 6 adds the player to the enemies, each entry labelled with the player's name.
        pick(6);
        assertTrue("an enemy", HeadlessGame.waitFor(5, () -> world().enemies.size() == 1
                && ((EnemyEntry) world().enemies.get(0)).label.equals("Lan")));
        removeFirstEnemyInTheRoster();
        assertTrue("removed", HeadlessGame.waitFor(5, () -> world().enemies.isEmpty()));
    }

    @Test
    public void monsterInfoOpensFromTheTargetFrameWithTheServersStats() throws Exception {
        Mob golem = WorldReplies.findMob(2);
        HeadlessGame.onRenderThread(() -> world().target = golem);
        // The tap at (190, 20) lands on the target frame. The server's answer fills
        // monsterInfo.stats.
        HeadlessGame.tapAt(190, 20);
        // Polls until stats[1] is 25, so the panel checked is the one the answer filled, not just
        // any panel.
        assertTrue(HeadlessGame.waitFor(5, () -> WorldReplies.monsterInfo != null && WorldReplies.monsterInfo.stats[1] == 25));
        assertEquals(40, WorldReplies.monsterInfo.stats[0]);
        assertTrue(world().children.contains(WorldReplies.monsterInfo));
    }

    @Test
    public void autoPlayToggledFromTheHudHitsTheNearestMonster() throws Exception {
        Mob scarecrow = WorldReplies.findMob(1);
        int before = scarecrow.hp;
        // The auto button switches OptionsScreen on. The second tap at the end switches it off
        // again.
        HeadlessGame.tap(world().autoButton);
        assertTrue(OptionsScreen.getInstance().isActive());
        // auto-play starts once the world has run for a while (GameScreen.autoTicks)
        assertTrue(HeadlessGame.waitFor(40, () -> scarecrow.hp < before));
        assertEquals(scarecrow, world().target);
        HeadlessGame.tap(world().autoButton);
        assertTrue(!OptionsScreen.getInstance().isActive());
    }

    @Test
    public void backToTownPutsTheHeroAtTheStartPoint() throws Exception {
        Player me = Player.getInstance();
        HeadlessGame.onRenderThread(() -> {
            // The hero is moved to x 900 first, so x 400 afterwards can only come from the return
            // to town that MainMenuPanel.openRankings sets off.
            me.setPosition(900, 599);
            MainMenuPanel.openRankings();
            return null;
        });
        assertTrue(HeadlessGame.waitFor(5, () -> me.x == 400 && world().mobs.size() == 2));
    }

    @Test
    public void listInputAndChoiceOfTheServerAnswered_noticeCentred() throws Exception {
        // Buff 1 opens a menu. Row 5 leads to a list, row 6 to a name input, row 7 to a choice and
        // row 1 to a notice.
        WorldTest.tapTwice(GameScreen.findBuff(1));
        pick(5);
        assertTrue(HeadlessGame.waitFor(5, () -> world().top instanceof ListPanel));
        tapRow(world().top, "list", 1);
        answered("You take the River road.");

        WorldTest.tapTwice(GameScreen.findBuff(1));
        pick(6);
        assertTrue(HeadlessGame.waitFor(5, () -> world().top instanceof InputDialog));
        InputDialog input = (InputDialog) world().top;
        // Fills the input's first Component directly, then taps its button 10004 to send.
        HeadlessGame.onRenderThread(() -> ((Component) child(input, Component.class, 0, 0)).text = "Kiem");
        HeadlessGame.tap(child(input, Button.class, 10004, 0));
        answered("You signed as Kiem.");

        WorldTest.tapTwice(GameScreen.findBuff(1));
        pick(7);
        assertTrue(HeadlessGame.waitFor(5, () -> world().top instanceof ChoicePanel));
        ChoicePanel choice = (ChoicePanel) world().top;
        // nth 1 picks the second radio button, and button 1001 confirms the choice.
        HeadlessGame.tap(child(choice, RadioButton.class, 0, 1));
        HeadlessGame.tap(child(choice, Button.class, 1001, 0));
        answered("Oath 3: you declined.");

        WorldTest.tapTwice(GameScreen.findBuff(1));
        pick(1);
        assertTrue(HeadlessGame.waitFor(5, () -> world().top instanceof MessageDialog2));
        // The notice must be centred: x = screenWidth / 2 - width / 2, using integer division.
        assertEquals(Game2.getInstance().screenWidth / 2 - world().top.width / 2, world().top.x);
    }

    /** Plays the story on top to its end and taps its button {@code id} (202 Accept, 201 Decline). */
    private static void endStory(int id) throws Exception {
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(TypewriterDialog.class) != null));
        Button button = (Button) child(HeadlessGame.page(TypewriterDialog.class), Button.class, id, 0);
        // The buttons stay disabled while the story plays. Up to twenty taps at (200, 100), 300 ms
        // apart, advance it until the button is enabled.
        Thread.sleep(800);
        for (int i = 0; i < 20 && button.disabled; i++) {
            HeadlessGame.tapAt(200, 100);
            Thread.sleep(300);
        }
        HeadlessGame.tap(button);
    }

    @Test
    public void emptyRegisterNameRefused_questOffersAnswered_enemyPlayerFoughtByAuto() throws Exception {
        WorldTest.tapTwice(GameScreen.findBuff(1));
        pick(6);
        assertTrue(HeadlessGame.waitFor(5, () -> world().top instanceof InputDialog));
        // Sending with the name field left empty makes the server refuse with a prompt.
        HeadlessGame.tap(child(world().top, Button.class, 10004, 0));
        answered("Write your name to sign the register.");

        WorldTest.tapTwice(GameScreen.findBuff(1));
        pick(8);
        endStory(202);
        answered("You accepted the quest: Scarecrow hunt.");
        // Using buff 5 opens another menu, whose row 1 leads to a second story.
        ItemsTest.run(() -> GameScreen.sendItemUse(GameScreen.findBuff(5)));
        assertTrue(ItemsTest.until(() -> HeadlessGame.page(ActionMenu2.class) != null));
        pick(1);
        endStory(201);
        answered("You declined the quest: Golem iron.");

        // Lan as an enemy: auto-play strikes her first (20) till she falls; once she is no longer one, the Scarecrow
        Player lan = (Player) world().players.elementAt(0);
        Mob scarecrow = WorldReplies.findMob(1);
        WorldTest.tapTwice(lan);
        pick(6);
        assertTrue(HeadlessGame.waitFor(5, () -> world().enemies.size() == 1));
        HeadlessGame.tap(world().autoButton);
        // While the other player is an enemy, auto-play strikes only her, so the Scarecrow must
        // still be at 60 HP when she falls.
        assertTrue(HeadlessGame.waitFor(40, () -> lan.hp == 0 && lan.isDead()));
        assertEquals(60, scarecrow.hp);
        removeFirstEnemyInTheRoster();
        // Once she is removed from the enemies, auto-play turns to the Scarecrow.
        assertTrue(HeadlessGame.waitFor(20, () -> scarecrow.hp < 60));
        HeadlessGame.tap(world().autoButton);
        // back to town: the map's monsters and Lan stand again
        HeadlessGame.onRenderThread(() -> {
            // The return to town makes the map's state come back: the other player at 100 HP and
            // the Scarecrow at 60.
            MainMenuPanel.openRankings();
            return null;
        });
        assertTrue(HeadlessGame.waitFor(5, () -> world().players.size() == 1 && ((Player) world().players.elementAt(0)).hp == 100
                && WorldReplies.findMob(1).hp == 60));
    }

    @Test
    public void voiceHeldInTheChatWindowIsSentRelayedAndPlayed() throws Exception {
        AtomicInteger played = new AtomicInteger();
        // Replaces Gdx.audio with a proxy whose newAudioDevice returns a device proxy. That device
        // only adds up the samples passed to writeSamples with a short array, so playback is
        // measured without sound hardware. Every other call returns null.
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] {Audio.class}, (p, m, a) ->
                m.getName().equals("newAudioDevice") ? Proxy.newProxyInstance(AudioDevice.class.getClassLoader(),
                        new Class<?>[] {AudioDevice.class}, (p2, m2, a2) -> {
                            if (m2.getName().equals("writeSamples") && a2[0] instanceof short[]) {
                                // Argument 2 of writeSamples(short[], offset, count) is the sample
                                // count.
                                played.addAndGet((Integer) a2[2]);
                            }
                            return null;
                        }) : null);
        System.setProperty("sg188.microphone", new File("stubs/server/data/assets/voice/greeting.pcm").getPath());
        HeadlessGame.tap(world().chatButton);
        assertTrue(HeadlessGame.waitFor(5, () -> HeadlessGame.page(GameDialog.class) != null));
        GameDialog chat = HeadlessGame.page(GameDialog.class);
        Component2 voice = child(chat, Button.class, 5555, 0);
        // The button's centre in logical units, multiplied by baseScale to give the screen
        // coordinates the input processor takes.
        int[] at = HeadlessGame.onRenderThread(() -> new int[] {(voice.getX() + voice.width / 2) * Game2.getInstance().baseScale,
                (voice.getY() + voice.height / 2) * Game2.getInstance().baseScale});
        HeadlessGame.onRenderThread(() -> Gdx.input.getInputProcessor().touchDown(at[0], at[1], 0, 0));
        // Held for one second between touchDown and touchUp, as a press-and-hold on the voice
        // button.
        Thread.sleep(1000);
        HeadlessGame.onRenderThread(() -> Gdx.input.getInputProcessor().touchUp(at[0], at[1], 0, 0));
        Field f = Settings2.class.getDeclaredField("rows");
        f.setAccessible(true);
        // The first chat tab's rows, read by reflection from Settings2.
        Vector rows = (Vector) f.get(chat.tabs[0]);
        assertTrue(HeadlessGame.waitFor(5, () -> rows.toString().contains("Kiemkhach: " + com.tgame.model.Caption.voiceClipLabel)));
        // More than 4000 samples written shows the relayed clip was played.
        assertTrue("played", HeadlessGame.waitFor(5, () -> played.get() > 4000));
    }
}
