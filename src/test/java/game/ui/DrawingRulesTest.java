/*
 * Runs drawing calls on the game's Graphics inside a begun sprite batch on the render thread, then
 * reads where they land: the corners of the first quad in SpriteBatch's vertex array, and the top
 * of libGDX's ScissorStack. The tests cover relative translate against absolute Engine.placeAt,
 * texture anchors, the clip following the translation, and an ItemList handing back the clip it
 * narrowed. Each test calls drawBatch before the draw it measures, so the measured quad is the
 * first one in the array.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import java.lang.reflect.Field;
import java.util.function.Function;

import org.junit.BeforeClass;
import org.junit.Test;

/** Drawing rules the jobs rest on, seen where the game's own Graphics hands its work on: the sprite batch and the scissors. */
public class DrawingRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        HeadlessGame.newHome();
        HeadlessGame.start();
        assertTrue(HeadlessGame.waitFor(30, () -> Game2.getInstance().host instanceof LoginScreen));
    }

    /** Runs {@code work} between two frames on the game's Graphics, set up as at the start of a frame. */
    static <T> T drawing(Function<Graphics, T> work) throws Exception {
        return HeadlessGame.onRenderThread(() -> {
            Graphics g = GameApp.getInstance().getBaseScreen().g;
            // SpriteBatch must be begun before any draw; the finally block ends it even when work
            // throws, so a failed test does not leave the next drawing call beginning a batch that
            // is already drawing.
            g.getBatch().begin();
            g.prepareFrame();
            try {
                return work.apply(g);
            } finally {
                g.resetClip();
                g.getBatch().end();
            }
        });
    }

    /** Left, top, right, bottom (device pixels) of the first quad batched since the last {@code g.drawBatch()}. */
    static float[] firstQuad(Graphics g) {
        try {
            Field vertices = SpriteBatch.class.getDeclaredField("vertices");
            vertices.setAccessible(true);
            float[] v = (float[]) vertices.get(g.getBatch());
            // SpriteBatch keeps five floats per vertex (x, y, colour, u, v), so v[0..1] and
            // v[10..11] are the first and third corners, diagonally opposite each other.
            return new float[] {v[0], v[1], v[10], v[11]};
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Rectangle scissor() {
        // Copies the top rectangle, so the value kept does not follow later changes to the stack.
        return new Rectangle(ScissorStack.peekScissors());
    }

    @Test
    public void translationIsRelativeAndPlaceAtIsAbsolute() throws Exception {
        float[][] quads = drawing(g -> {
            g.translate(10, 20);
            g.translate(5, -4);
            g.drawBatch();
            g.fillRect(1, 2, 3, 4);
            float[] relative = firstQuad(g);
            new Engine().placeAt(g, 7, 8);
            g.drawBatch();
            g.fillRect(1, 2, 3, 4);
            return new float[][] {relative, firstQuad(g)};
        });
        // Worked: translate(10, 20) then (5, -4) add up to (15, 16), so fillRect(1, 2, 3, 4) spans
        // 16..19 by 18..22; placeAt(7, 8) replaces the offset, giving 8..11 by 10..14; each is
        // multiplied by the game scale.
        int s = Game2.getInstance().scale;
        assertArrayEquals(new float[] {16 * s, 18 * s, 19 * s, 22 * s}, quads[0], 0.01f);
        assertArrayEquals(new float[] {8 * s, 10 * s, 11 * s, 14 * s}, quads[1], 0.01f);
    }

    @Test
    public void anchorsPlaceATextureAroundItsPoint() throws Exception {
        // anchor, then where the top left corner of a 20 x 10 pixel texture goes, relative to the point
        int[][] cases = {{0, 0, 0}, {20, 0, 0}, {3, -10, -5}, {17, -10, 0}, {33, -10, -10}, {24, -20, 0},
                {40, -20, -10}, {10, -20, -5}, {6, 0, -5}, {36, 0, -10}};
        float[][] quads = drawing(g -> {
            CachedTexture tex = CachedTexture.create(20, 10);
            g.translate(30, 40);
            float[][] out = new float[cases.length][];
            for (int i = 0; i < cases.length; i++) {
                g.drawBatch();
                g.drawTexture(tex, 0, 0, 20, 10, 0, 5, 6, cases[i][0]);
                out[i] = firstQuad(g);
            }
            return out;
        });
        int s = Game2.getInstance().scale;
        for (int i = 0; i < cases.length; i++) {
            // The point is the translation (30, 40) plus (5, 6), scaled; the anchor's offset and
            // the 20 x 10 size are added unscaled, e.g. anchor 3 puts the corner at (-10, -5),
            // centring the texture on its point.
            float x = 35 * s + cases[i][1];
            float y = 46 * s + cases[i][2];
            assertArrayEquals("anchor " + cases[i][0], new float[] {x, y, x + 20, y + 10}, quads[i], 0.01f);
        }
    }

    @Test
    public void clipIsGivenAndReadBackInTranslatedCoordinates() throws Exception {
        Object[] seen = drawing(g -> {
            g.translate(10, 20);
            g.setClip(5, 6, 50, 40);
            Rectangle translated = scissor();
            // getClipWidth and getClipHeight read back 5 and 6, the clip's left and top in the
            // current translation, beside its size 50 x 40 in viewWidth and viewHeight.
            int[] readBack = {g.getClipWidth(), g.getClipHeight(), g.viewWidth, g.viewHeight};
            g.translate(3, 4);
            // After translate(3, 4) the same clip reads 5 - 3 = 2 and 6 - 4 = 2.
            int[] afterTranslate = {g.getClipWidth(), g.getClipHeight()};
            new Engine().placeAt(g, 0, 0);
            // With the offset back at (0, 0), the same clip is given as (10 + 5, 20 + 6), so equal
            // scissors show that setClip adds the translation.
            g.setClip(15, 26, 50, 40);
            return new Object[] {translated, scissor(), readBack, afterTranslate};
        });
        assertEquals("the clip moves with the translation", seen[1], seen[0]);
        assertArrayEquals(new int[] {5, 6, 50, 40}, (int[]) seen[2]);
        assertArrayEquals(new int[] {2, 2}, (int[]) seen[3]);
    }

    @Test
    public void aWidgetGivesBackTheClipAfterPaintingItsList() throws Exception {
        Rectangle[] seen = drawing(g -> {
            StringTable rows = new StringTable(1, new String[] {"a", "b", "c", "d"});
            ItemList list = new ItemList(20, 30, 100, 2, rows, Game2.getInstance().host, 0, false);
            list.handleHit(new MapObject(-1000, 0, 0, 0, 0, null, list), 0, 0);
            // A full-screen clip is the baseline both later readings are compared with.
            g.setClip(0, 0, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
            Rectangle before = scissor();
            // the open list clips its rows to the drop list (paintWith), then gives the clip back (prepareGraphics)
            list.paintTranslated(g);
            Rectangle after = scissor();
            list.paintWith(g, list.dropList);
            return new Rectangle[] {before, after, scissor()};
        });
        assertTrue("the rows are clipped", seen[2].height < seen[0].height);
        assertEquals(seen[0], seen[1]);
    }
}
