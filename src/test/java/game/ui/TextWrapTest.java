/*
 * Checks TextStyle.splitLines and wrapWords at widths given in style0 units, with no game started
 * for this class. No line may measure wider than the width, and joining the lines must give back
 * the text. Explicit breaks start new lines, a word that is too long is cut, a colour tag is
 * repeated at the head of later lines, and an emoji code is measured as its icon.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Wrapping: {@link TextStyle#wrapWords} and {@link TextStyle#splitLines} at a width in units. */
public class TextWrapTest {

    /**
     * A long sentence with accented letters and many spaces, so wrapping has to break at spaces
     * for every width tried.
     */
    private static final String CHAT = "Xin ch\u00e0o c\u00e1c b\u1ea1n, h\u00f4m nay ch\u00fang ta c\u00f9ng \u0111i "
            + "\u0111\u00e1nh qu\u00e1i v\u1eadt \u1edf r\u1eebng ph\u00eda b\u1eafc nh\u00e9";

    private static String[] wrap(String text, int width) {
        return TextStyle.splitLines(TextStyle.style0, text, width);
    }

    /** Wrapped lines keep the space they were broken at, so that a field can rebuild its text from them. */
    @Test
    public void everyLineFitsTheWidthAndNoCharacterIsLost() {
        // Widths 60, 95, 130, 165 and 200. The text must wrap at each of them.
        for (int width = 60; width <= 200; width += 35) {
            String[] lines = wrap(CHAT, width);
            assertTrue(lines.length > 1);
            for (String line : lines) {
                assertTrue(line + " is wider than " + width, TextStyle.measureUnits(TextStyle.style0, line) <= width);
            }
            // A plain join with no separator. It only gives back the text because each line keeps
            // the space it was broken at.
            assertEquals(CHAT, String.join("", lines));
        }
    }

    @Test
    public void aShortTextStaysOnOneLine() {
        assertArrayEquals(new String[] {"Xin ch\u00e0o"}, wrap("Xin ch\u00e0o", 200));
    }

    @Test
    public void lineBreaksInTheTextStartNewLines() {
        // Both a real newline and the two-character sequence backslash-n must start a new line.
        String[] lines = wrap("m\u1ed9t\nhai ba\\nb\u1ed1n", 200);
        assertEquals(3, lines.length);
        // Trimmed, because a line may keep the space or break it was cut at.
        assertEquals("m\u1ed9t", lines[0].trim());
        assertEquals("hai ba", lines[1].trim());
        assertEquals("b\u1ed1n", lines[2].trim());
    }

    @Test
    public void aWordWiderThanTheLineIsCut() {
        // Forty a's with no space to break at, at width 40. The word must be cut mid-word with no
        // letter lost, which the trimmed join checks.
        String word = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
        String[] lines = wrap(word, 40);
        assertTrue(lines.length > 1);
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            assertTrue(TextStyle.measureUnits(TextStyle.style0, line) <= 40);
            joined.append(line.trim());
        }
        assertEquals(word, joined.toString());
    }

    @Test
    public void aColourGoesOnOnTheNextLine() {
        String[] lines = wrap("c#yellow " + CHAT, 100);
        assertTrue(lines.length > 2);
        for (int i = 1; i < lines.length; i++) {
            // Every line after the first starts with the tag again, so each line can be drawn
            // alone in yellow.
            assertTrue(lines[i], lines[i].startsWith("c#yellow"));
        }
        // a colour that comes later is carried on only from there
        lines = wrap(CHAT + " c#red \u0111\u1ecf", 100);
        // Here the tag comes only at the end, so the second line, which still holds text from
        // before the tag, must not begin with one.
        assertTrue(lines[1], !lines[1].startsWith("c#"));
    }

    @Test
    public void anEmojiCodeCountsAsItsIcon() {
        // Eight emoji codes. Measured as icons they do not fit in 60 units and must wrap, and each
        // wrapped line is trimmed before it is measured.
        Vector lines = TextStyle.wrapWords(TextStyle.style0, ":) :) :) :) :) :) :) :)", 60);
        assertTrue(lines.size() > 1);
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(TextStyle.measureUnits(TextStyle.style0, ((String) lines.get(i)).trim()) <= 60);
        }
    }
}
