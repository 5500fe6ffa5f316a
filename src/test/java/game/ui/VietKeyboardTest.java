package game.ui;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Vietnamese on-screen keyboard puts the tone marks on the word before the caret. Keys are
 * tapped as a player taps them (the key's event reaches {@link VietKeyboard#handleHit}) and applied by the
 * keyboard's per-frame update.
 */
public class VietKeyboardTest {

    /** The letter layout, key by key (VietKeyboard:212-218). */
    private static final String LETTERS = "\u0103\u00e2\u00ea\u00f4\u02cb\u02ca~\u02c0.\u0111"
            + "qwertyuiop\u01b0" + "asdfghjkl\u01a1" + " zxcvbnm  " + "@ ,. ";
    /**
     * Indices into LETTERS: 0 to 9 is the row of marks, 4 to 8 being the tones. A blank in LETTERS
     * marks a key that types no letter.
     */
    private static final int GRAVE = 4, ACUTE = 5, TILDE = 6, HOOK = 7, DOT = 8;
    /**
     * 31 and 39 are the blanks after "zxcvbnm"; 42 and 44 are the space and the period of the last
     * row.
     */
    private static final int SHIFT = 31, BACKSPACE = 39, SPACE = 42, PERIOD = 44;

    private Component field;
    private VietKeyboard keyboard;

    @BeforeClass
    public static void natives() {
        // Needed before any keyboard is built.
        GdxNativesLoader.load(); // the keyboard draws into a pixmap
        // No game is started in this class, so the screen is given a size here.
        Game2.getInstance().screenWidth = 400;
        Game2.getInstance().screenHeight = 240;
    }

    @Before
    public void openKeyboard() {
        PlainScreen context = new PlainScreen();
        field = context.addSimpleTextField(10, 10, 120, "", context, 0);
        context.bringToFront(field); // the tap that opens the keyboard focuses the field
        keyboard = new VietKeyboard(context, field, false, true);
    }

    private void key(int index) {
        // A hit of kind 1000 + index is what a tap on that key delivers; startThreads then runs
        // the update that applies it.
        keyboard.handleHit(new MapObject(1000 + index, 0, 0, 0, 0, null, keyboard), 0, 0);
        keyboard.startThreads();
    }

    private void type(String letters) {
        for (int i = 0; i < letters.length(); i++) {
            // indexOf finds the first match, so ' ' resolves to 31 (SHIFT) and '.' to 8 (DOT).
            // Spaces and periods must go through key() instead.
            key(LETTERS.indexOf(letters.charAt(i)));
        }
    }

    private String typed(String letters, int tone) {
        type(letters);
        key(tone);
        return field.getText();
    }

    @Test
    public void aSingleVowelTakesTheMark() {
        assertEquals("\u00e1", typed("a", ACUTE));
        // A fresh field and keyboard for each case; the text would otherwise run on.
        openKeyboard();
        assertEquals("b\u00e0", typed("ba", GRAVE));
        openKeyboard();
        assertEquals("\u0111\u00e3", typed("\u0111a", TILDE));
    }

    @Test
    public void whichVowelOfSeveralTakesTheMark() {
        // two vowels ending the word: the first one
        assertEquals("h\u00f3a", typed("hoa", ACUTE));
        openKeyboard();
        // two vowels and a final consonant: the second one
        assertEquals("ho\u00e1n", typed("hoan", ACUTE));
        openKeyboard();
        // three vowels: the middle one, or the last after a y
        assertEquals("ng\u01b0\u1eddi", typed("ng\u01b0\u01a1i", GRAVE));
        openKeyboard();
        assertEquals("tu\u1ed5i", typed("tu\u00f4i", HOOK));
        openKeyboard();
        assertEquals("nguy\u1ec5n", typed("nguy\u00ean", TILDE));
    }

    @Test
    public void aNewToneReplacesTheMark() {
        type("ha");
        key(ACUTE);
        // A second tone replaces the first rather than stacking on it.
        key(GRAVE);
        assertEquals("h\u00e0", field.getText());
        key(DOT);
        assertEquals("h\u1ea1", field.getText());
    }

    @Test
    public void theMarkMovesOffAVowelWhenTheWordGoesOn() {
        // h\u00f3a + n: the mark leaves the o and goes to the a
        assertEquals("h\u00f3a", typed("hoa", ACUTE));
        type("n");
        assertEquals("ho\u00e1n", field.getText());
    }

    @Test
    public void onlyTheWordBeforeTheCaretIsToned() {
        type("ba");
        key(SPACE);
        type("ca");
        key(ACUTE);
        assertEquals("ba c\u00e1", field.getText());
        // Only the word before the caret is toned, even though a later word exists.
        field.cursorCol = 2; // caret after "ba"
        key(GRAVE);
        assertEquals("b\u00e0 c\u00e1", field.getText());
    }

    @Test
    public void theDotKeyTonesAndThePeriodKeyTypesAPeriod() {
        assertEquals("b\u1ea1n", typed("ban", DOT));
        openKeyboard();
        type("ban");
        key(PERIOD);
        assertEquals("ban.", field.getText());
    }

    @Test
    public void shiftedLettersTakeCapitalMarks() {
        key(SHIFT);
        type("a");
        key(ACUTE);
        assertEquals("\u00c1", field.getText());
    }

    @Test
    public void backspaceWorksInAFullField() {
        // With maxLength 3 the "d" is refused; backspace must still act on the full field.
        field.maxLength = 3;
        type("abc");
        type("d");
        assertEquals("abc", field.getText());
        key(BACKSPACE);
        // The deletion shows only after the field's tick.
        field.tick();
        assertEquals("ab", field.getText());
    }
}
