package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Widget rules the windows rest on, through the input processor, on pages shown over the login context. */
public class WidgetRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        HeadlessGame.newHome();
        HeadlessGame.start();
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
    }

    /** A page of the test's own: it hosts the program's widgets, a list region if given, and records the events it gets. */
    static final class Page extends PagedScreen {
        /**
         * Both hit kinds and posted ids land here, in arrival order.
         */
        final Vector<Integer> events = new Vector<>();
        Slider list;

        Page(Slider list) {
            this.list = list;
            // Hosted by the login context, so the page is drawn and tapped over it.
            layer = Game2.getInstance().host;
            setSize(200, 150);
        }

        @Override public void paint(Graphics g) { }
        @Override public void startThreads() { if (list != null) list.startThreads(); }
        @Override public void handleHit(MapObject hit, int x, int y) { events.add(hit.kind); }
        @Override public void postEventFrom(int id, Object data, Widget from) { events.add(id); }
        @Override public void postEvent(int id, Object data) { events.add(id); }
        /**
         * The list's tap region has kind 77; a page without a list has no regions at all.
         */
        @Override public Vector createHitAreas() { return list == null ? new Vector() : new Vector(Arrays.asList(list.newRegion(77, this))); }
    }

    /** Shows a page alone and centred over the login context; waits until its tap regions are built. */
    private static <T extends WidgetContainer> T show(Callable<T> make) throws Exception {
        T page = HeadlessGame.onRenderThread(() -> {
            LoginScreen login = (LoginScreen) Game2.getInstance().host;
            // Clears the login's other panels so taps can only reach this page.
            login.clearAll();
            T made = make.call();
            login.addPanel(made);
            return made;
        });
        // The tap regions are built on a later frame; a tap made before then would hit nothing.
        assertTrue(HeadlessGame.waitFor(5, () -> page.hitMap != null));
        return page;
    }

    /** Presses at (x, y), drags to (x, y + dy) and releases there, in logical units; then lets the list settle. */
    private static void drag(int x, int y, int dy) throws Exception {
        // The input processor takes screen pixels, so logical units are multiplied by baseScale.
        int s = Game2.getInstance().baseScale;
        HeadlessGame.onRenderThread(() -> {
            InputProcessor in = Gdx.input.getInputProcessor();
            in.touchDown(x * s, y * s, 0, 0);
            in.touchDragged(x * s, (y + dy) * s, 0);
            return in.touchUp(x * s, (y + dy) * s, 0, 0);
        });
        Thread.sleep(1000);
    }

    private static void type(String keys) throws Exception {
        HeadlessGame.onRenderThread(() -> {
            // Typed on the render thread, like the input processor's own events.
            keys.chars().forEach(c -> Gdx.input.getInputProcessor().keyTyped((char) c));
            return null;
        });
    }

    private static int count(WidgetContainer page, Class<?> type) throws Exception {
        return HeadlessGame.onRenderThread(() -> (int) page.children.stream().filter(type::isInstance).count());
    }

    @Test
    public void aButtonIsHitWhereItIsDrawnAndNotBesideIt() throws Exception {
        Page page = show(() -> {
            Page p = new Page(null);
            p.addButton(30, 40, "", p, 1234, -8); // a framed button without a caption: its frame is all it draws
            return p;
        });
        Button button = (Button) page.children.get(0);
        // The quad comes back in scaled pixels; dividing by scale gives logical units for tapAt.
        float[] drawn = DrawingRulesTest.drawing(g -> {
            g.drawBatch();
            button.paintTranslated(g);
            return DrawingRulesTest.firstQuad(g);
        });
        int s = Game2.getInstance().scale;
        int left = (int) drawn[0] / s, top = (int) drawn[1] / s, right = (int) drawn[2] / s, bottom = (int) drawn[3] / s;
        // Taps just past the right, left and bottom edges must hit nothing.
        HeadlessGame.tapAt(right + 1, (top + bottom) / 2);
        HeadlessGame.tapAt(left - 2, (top + bottom) / 2);
        HeadlessGame.tapAt((left + right) / 2, bottom + 1);
        assertEquals(Arrays.asList(), page.events);
        HeadlessGame.tapAt((left + right) / 2, (top + bottom) / 2);
        // Only the tap inside the drawn frame sends the button's id.
        assertEquals(Arrays.asList(1234), page.events);
    }

    @Test
    public void tappingATabSelectsIt() throws Exception {
        ScreenHelp options = show(() -> new ScreenHelp(Game2.getInstance().host));
        // ScreenHelp's tab bar sits at (4, header) in the page; its tabs are 60 wide, inside a border of 2
        int y = options.y + options.getHeaderHeight() + 2 + 10;
        // The first tab shows three check boxes.
        assertEquals(3, count(options, CheckBox.class));
        // The tab row starts at 4 + 2 = 6, so the second tab's centre is 6 + 60 + 30 = 96.
        HeadlessGame.tapAt(options.x + 6 + 60 + 30, y);
        assertEquals("the second tab shows the screen sizes", 0, count(options, CheckBox.class));
        assertEquals(4, count(options, RadioButton.class));
        HeadlessGame.tapAt(options.x + 6 + 30, y);
        assertEquals(3, count(options, CheckBox.class));
    }

    @Test
    public void aListScrollsAndSelectsOnlyWithinItsItems() throws Exception {
        // 10 rows of 20 in a view 60 high: the list scrolls by 140 at most
        Page page = show(() -> new Page(new Slider((byte) 1, 10, 30, 100, 60, 20, 10)));
        Slider list = page.list;
        int x = page.x + 60, y = page.y + 30;
        // Dragged 400 up, far past the most the list can scroll.
        drag(x, y + 10, -400);
        int[] end = HeadlessGame.onRenderThread(() -> new int[] {list.index, list.pos});
        assertTrue("index " + end[0], end[0] >= 0 && end[0] < 10);
        // 10 rows × 20 − a 60-high view = 140.
        assertEquals("scrolled to the last row and no further", 140, end[1]);
        // At pos 140, view row 59 is content row (140 + 59) / 20 = 9.
        HeadlessGame.tapAt(x, y + 59);
        assertEquals(9, list.pressedIndex);
        // Dragging back down must stop at the top, at index 0 and pos 0.
        drag(x, y + 10, 400);
        assertEquals(0, (int) HeadlessGame.onRenderThread(() -> list.index));
        assertEquals(0, list.pos);

        // two rows in the same view: a press below the last one selects nothing
        Page shortPage = show(() -> new Page(new Slider((byte) 1, 10, 30, 100, 60, 20, 2)));
        // Rows are 20 high: y + 30 lies in row 1, and y + 50 would be row 2, which this list
        // lacks.
        HeadlessGame.tapAt(x, y + 30);
        assertEquals(1, shortPage.list.pressedIndex);
        HeadlessGame.tapAt(x, y + 50);
        assertEquals(-1, shortPage.list.pressedIndex);
    }

    @Test
    public void aTextFieldTakesTypedCharactersAndDeletesWithBackspace() throws Exception {
        Page page = show(() -> {
            Page p = new Page(null);
            p.addTextField(10, 30, 120, "", p, 500, 0);
            p.addEditField(10, 60, 120, "", p, 2);
            return p;
        });
        Component field = (Component) page.children.get(0);
        TextField multiLine = (TextField) page.children.get(1);
        HeadlessGame.tap(field);
        // '\b' acts as backspace: "ab", back, "c" gives "ac".
        type("ab\bc");
        assertTrue(HeadlessGame.waitFor(3, () -> "ac".equals(field.getText())));
        HeadlessGame.tap(multiLine);
        type("xy\b");
        assertTrue(HeadlessGame.waitFor(3, () -> "x".equals(multiLine.getText())));
        // The second backspace finds an empty field, and it must stay empty.
        type("\b\b");
        assertTrue(HeadlessGame.waitFor(3, () -> "".equals(multiLine.getText())));
        assertEquals("typing goes to the tapped field only", "ac", field.getText());
    }
}
