/*
 * Checks, on the headless backend where the fonts are real, how TextStyle.layoutFor cuts a line
 * into coloured text runs and emoji icon runs. It also checks how a title finds its colour in the
 * game's colour-name table, and that each piece of a long coloured chat line wrapped by splitLines
 * keeps its colour. The game is started once for the class because layout needs the loaded fonts.
 * Every layout is built on the render thread by layout, and run casts an entry of the raw runs
 * list to TextRun.
 */
package game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Colour tags and emoji runs: the runs that {@link TextStyle#layoutFor} cuts a line into, as the
 * program draws them (on the headless backend, where the fonts are real).
 */
public class TextColourTest {

    /**
     * ARGB ints with full alpha. WHITE is the base colour each layout starts from, so untagged
     * text must come back in it.
     */
    private static final int WHITE = 0xFFFFFFFF, YELLOW = 0xFFFFF600, RED = 0xFFFF0000;

    @BeforeClass
    public static void startGame() throws Exception {
        HeadlessGame.newHome();
        HeadlessGame.start();
    }

    /**
     * Runs on the render thread, where the fonts live. The font is looked up by style0's own
     * index, so the runs are measured with the font that draws them.
     */
    private static TextLayout layout(String text) throws Exception {
        return HeadlessGame.onRenderThread(() -> {
            BitmapFont font = Graphics.getFont(TextStyle.style0.index);
            return TextStyle.style0.layoutFor(text, WHITE, font);
        });
    }

    private static TextRun run(TextLayout layout, int i) {
        return (TextRun) layout.runs.get(i);
    }

    @Test
    public void aColourTagColoursTheTextAfterIt() throws Exception {
        // The tags leave no text of their own. "ab c#yellowcd C#RED ef" gives exactly three runs,
        // and the upper-case C#RED still matches red.
        TextLayout layout = layout("ab c#yellowcd C#RED ef");
        assertEquals(3, layout.runs.size());
        assertEquals("ab ", run(layout, 0).text);
        assertEquals(WHITE, run(layout, 0).colorArgb);
        assertEquals("cd ", run(layout, 1).text);
        assertEquals(YELLOW, run(layout, 1).colorArgb);
        assertEquals(" ef", run(layout, 2).text);
        assertEquals(RED, run(layout, 2).colorArgb);
    }

    @Test
    public void anEmojiCodeBecomesAnIconRun() throws Exception {
        // The middle run has null text, and its x holds the icon id of the emoji with code ":)".
        // The widths of all runs must add up to the layout's width, so the icon run carries a
        // width too.
        TextLayout layout = layout("hi :) there");
        assertEquals(3, layout.runs.size());
        assertNull(run(layout, 1).text);
        assertEquals(((Emoji) Emoji.byCode.get(":)")).iconId, run(layout, 1).x);
        float width = 0;
        for (int i = 0; i < layout.runs.size(); i++) {
            width += run(layout, i).width;
        }
        assertEquals(width, layout.width, 0.01f);
    }

    @Test
    public void aTitleTakesItsColourFromTheServerTable() {
        KeyValue entry = new KeyValue();
        // The table key is the Caption.lE prefix, a space and a lower-case name. The title below
        // has a capital letter and outer spaces and must still match it.
        entry.key = com.tgame.model.Caption.lE + " hi\u1ec7p s\u0129";
        entry.value = String.valueOf(RED);
        // Replaces the game's shared colour table. The value is the colour written as a decimal
        // string.
        Game2.getInstance().colorNames = new KeyValue[] {entry};
        ColorTag title = new ColorTag();
        title.text = " Hi\u1ec7p s\u0129 ";
        title.resolveColor();
        assertEquals(RED, title.color);
        title = new ColorTag();
        title.text = "other";
        title.resolveColor();
        // A title that is not in the table falls back to opaque cyan.
        assertEquals(0xFF00FFFF, title.color);
    }

    /** The job: a long coloured chat line wraps inside its box, and every line is drawn in its colour. */
    @Test
    public void aLongChatLineWrapsInsideItsBoxInItsColour() throws Exception {
        // Yellow is set once, at the start only. At 120 units the line must wrap into at least
        // three pieces.
        String chat = ColorCodes.colorYellow() + " Ai \u0111i \u0111\u00e1nh boss c\u00f9ng kh\u00f4ng, "
                + "t\u1eadp trung \u1edf c\u1ed5ng th\u00e0nh ph\u00eda nam l\u00fac t\u00e1m gi\u1edd t\u1ed1i nay nh\u00e9 :)";
        String[] lines = TextStyle.splitLines(TextStyle.style0, chat, 120);
        assertTrue(lines.length >= 3);
        for (String line : lines) {
            assertTrue(TextStyle.measureUnits(TextStyle.style0, line) <= 120);
            TextLayout layout = layout(line);
            for (int i = 0; i < layout.runs.size(); i++) {
                // Only runs with visible text are checked. Icon runs have null text, and runs of
                // spaces are not required to be yellow.
                if (run(layout, i).text != null && run(layout, i).text.trim().length() > 0) {
                    // The line is passed as the message, so a failure shows which piece lost its
                    // colour.
                    assertEquals(line, YELLOW, run(layout, i).colorArgb);
                }
            }
        }
    }
}
