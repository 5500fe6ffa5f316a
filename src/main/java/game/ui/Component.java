package game.ui;

import com.badlogic.gdx.Input;

import java.util.Vector;

/**
 * Single-line text field, the base of {@link TextField} (multi-line) and
 * {@link TextInput}.
 * <p>
 * The field is focused while {@code visible} is set (see
 * {@link WidgetContainer#bringToFront}); typed characters and key codes reach
 * it through its {@code renderState} and are applied every tick. A tap opens
 * the platform text input or the {@link VietKeyboard}. {@code inputType} 1
 * hides the text behind '*', 2 accepts digits only and clamps to
 * {@code minValue..maxValue}. As in the other widgets {@code disabled == true}
 * greys the field out and {@code hidden == true} hides it.
 */
public class Component extends Component2 {

    /** Hint shown while the field is empty. */
    public String label;

    /** The edited text. */
    public String text = "";

    /** Event sent to the parent when Enter is pressed. */
    public int eventId;

    /** Row layout of the text; one row for a single-line field. */
    public Slider slider;

    /** The longest text; the fields that need a limit set one, the others take any length. */
    public int maxLength = Integer.MAX_VALUE;

    /** 0 text, 1 password, 2 numeric. */
    public int inputType;

    /** Caret: line (always 0 in a single-line field) and column. */
    public int cursorLine;
    public int cursorCol;

    /** The chat input: Enter sends the text as a chat line. */
    public boolean chatMode;

    /** Set while the on-screen keyboard edits this field. */
    public boolean editing;

    /** The next key typed into a full field starts a new text. */
    public boolean clearWhenFull;

    /** The field records the name of the next key pressed instead of text. */
    public boolean captureKeys;

    /** Bounds of a numeric field. */
    public int minValue = Integer.MIN_VALUE;
    public int maxValue = Integer.MAX_VALUE;

    /** Number of text rows the platform input may use. */
    public int maxLines = 1;

    /** Key code not handled by the last key pass. */
    protected int lastKey = Integer.MIN_VALUE;

    /** First visible character of a single-line field scrolled to the caret. */
    private int scrollCol;

    public Component(int x, int y, int w, String text, WidgetContainer parent, int eventId, int inputType) {
        this.label = text == null ? "" : text;
        this.parent = parent;
        this.eventId = eventId;
        this.inputType = inputType;
        // Numeric fields take at most 9 characters, so any digit string fits an int (999999999 <
        // 2147483647).
        if (inputType == 2) {
            maxLength = 9;
        }
        setPosition(x, y);
        setSize(w, 20);
        // One row, as high as the field.
        slider = new Slider((byte) 1, 0, 0, w, 20, 20, 1);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        // Too long a text is cut to maxLength, not rejected. The caret goes to the end.
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        this.text = text;
        cursorLine = 0;
        cursorCol = text.length();
    }

    /** Sets the hint shown while the field is empty. */
    public final void setHint(String hint) {
        label = hint == null ? "" : hint;
    }

    /** Number of characters before the caret line; 0 in a single-line field. */
    public int totalCharCount() {
        return 0;
    }

    /** Inserts {@code s} at the caret. */
    public final void insertText(String s) {
        // Inserts at the caret without replacing anything, and leaves the caret after the inserted
        // text: caret 3 plus "ab" gives caret 5.
        insertText(s, cursorCol, cursorCol + s.length());
    }

    /**
     * Replaces the characters of the caret line from column {@code start} to
     * the caret with {@code s}, then puts the caret at column {@code caret}.
     */
    public void insertText(String s, int start, int caret) {
        // Columns are relative to the caret line; base counts the characters before it (0 in a
        // single-line field).
        int base = totalCharCount();
        int from = clamp(base + start, 0, text.length());
        // Both ends are clamped so substring cannot throw, and the end never lies before the
        // start.
        int to = clamp(base + cursorCol, from, text.length());
        String next = text.substring(0, from) + s + text.substring(to);
        // The whole edit is dropped when it would exceed maxLength or put a non-digit into a
        // numeric field; nothing partial is inserted.
        if (next.length() > maxLength || inputType == 2 && !isDigits(s)) {
            return;
        }
        text = next;
        cursorCol = clamp(caret, 0, text.length() - base);
    }

    /** Deletes the character before ({@code backward}) or after the caret. */
    protected void deleteChar(boolean backward) {
        int at = totalCharCount() + cursorCol;
        if (backward) {
            if (at <= 0) {
                return;
            }
            text = text.substring(0, at - 1) + text.substring(at);
            cursorCol--;
        } else if (at < text.length()) {
            text = text.substring(0, at) + text.substring(at + 1);
        }
    }

    /** Refits the row layout to the text; a single-line field has one row. */
    protected void updateScrollbar() {
        slider.configure(slider.direction, height, 1);
    }

    /** Applies the characters and keys queued in {@code renderState}. */
    public void handleKeyInput() {
        KeyInput keys = keyInput;
        int ch = keys.nextChar();
        // A queued character wins over a key code; at most one of the two is applied per tick.
        if (ch != Integer.MIN_VALUE) {
            if (captureKeys) {
                // In capture mode printable ASCII is recorded in upper case and space by its key
                // name. Other characters are consumed without effect.
                if (ch > 32 && ch < 127) {
                    setText(String.valueOf(Character.toUpperCase((char) ch)));
                } else if (ch == 32) {
                    setText(Input.Keys.toString(Input.Keys.SPACE));
                }
            } else if (ch == '\b') {
                deleteChar(true);
            } else if (ch == 127) {
                deleteChar(false);
            } else if (ch == '\r' || ch == '\n') {
                submit();
            } else if (ch >= 32) {
                // With clearWhenFull, a full field starts over with this character instead of
                // ignoring it.
                if (text.length() >= maxLength && clearWhenFull) {
                    setText("");
                }
                insertText(String.valueOf((char) ch));
            }
            // Consumed even when nothing changed, so it is not applied again next tick.
            keys.consume();
            return;
        }
        int key = keys.keyCode;
        if (key == Integer.MIN_VALUE) {
            return;
        }
        lastKey = Integer.MIN_VALUE;
        if (captureKeys) {
            // Codes -1..-4 are the arrow keys, recorded by their libGDX names; other codes are
            // consumed without effect.
            int gdxKey = key == -1 ? Input.Keys.UP : key == -2 ? Input.Keys.DOWN
                    : key == -3 ? Input.Keys.LEFT : key == -4 ? Input.Keys.RIGHT : -1;
            if (gdxKey >= 0) {
                setText(Input.Keys.toString(gdxKey));
            }
        } else if (key == 10) {
            submit();
        } else if (key == 8 || key == -8) {
            deleteChar(true);
        } else if (keys.pressed[4]) {
            if (cursorCol > 0) {
                cursorCol--;
            }
        } else if (keys.pressed[6]) {
            if (totalCharCount() + cursorCol < text.length()) {
                cursorCol++;
            }
        } else {
            // An unhandled key is not consumed. It stays in lastKey until the next key pass resets
            // it.
            lastKey = key;
            return;
        }
        keys.consume();
    }

    private void submit() {
        if (parent != null) {
            parent.dispatchEventFrom(eventId, null, this);
        }
    }

    /** The text as a number; 0 when it is empty or not a number. */
    public final int getValue() {
        try {
            // Surrounding spaces are ignored; an empty text or a lone "-" gives 0.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public final void setValue(int value) {
        setText(String.valueOf(value));
        cursorCol = text.length();
    }

    /** Called when the field is picked (e.g. from an account list); nothing by default. */
    public void onSelected() {
    }

    @Override
    public void tick() {
        // Only the focused field reads keys, so two fields never apply the same input.
        if (visible && !disabled && !hidden) {
            handleKeyInput();
        }
    }

    @Override
    public void startThreads() {
        slider.startThreads();
    }

    @Override
    public Vector createHitAreas() {
        Vector areas = new Vector();
        if (!disabled && !hidden) {
            areas.addElement(slider.newRegion(-1001, this));
        }
        return areas;
    }

    @Override
    public void handleHit(MapObject event, int x, int y) {
        if (disabled || hidden || event.kind != -1001) {
            return;
        }
        try {
            // put the caret before the character whose middle is right of the tap
            String shown = displayText();
            // Turns the tap into a position in the whole shown text: minus the 5 left margin, plus
            // the width of the characters scrolled off the left.
            int localX = x - 5 + TextStyle.measureUnits(TextStyle.style0, shown.substring(0, Math.min(scrollCol, shown.length())));
            // A tap right of every character puts the caret at the end.
            cursorCol = shown.length();
            for (int i = 0; i < shown.length(); i++) {
                int mid = TextStyle.measureUnits(TextStyle.style0, shown.substring(0, i))
                        + TextStyle.measureUnits(TextStyle.style0, shown.substring(i, i + 1)) / 2;
                if (localX < mid) {
                    cursorCol = i;
                    break;
                }
            }
            TextureUtil.showTextInput(this, text, label, maxLength, inputType, false);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /** The text as drawn: '*' for every character of a password. */
    protected String displayText() {
        if (inputType != 1) {
            return text;
        }
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            stars.append('*');
        }
        return stars.toString();
    }

    @Override
    public void paint(Graphics g) {
        if (hidden) {
            return;
        }
        g.setColor(disabled ? 0xFF3A3A3A : 0xFF101010);
        g.fillRect(0, 0, width, height);
        g.setColor(visible && !disabled ? 0xFFD0D0D0 : 0xFF8A6A3A);
        g.drawRect(0, 0, width - 1, height - 1);
        int inner = width - 10;
        String shown = displayText();
        // An empty field resets its scroll and shows the hint only while it is not focused.
        if (shown.length() == 0) {
            scrollCol = 0;
            if (!visible) {
                TextStyle.drawText(TextStyle.style0, g, label, 5, height / 2, 0, -4738643, 0);
            }
        } else {
            // keep the caret inside the box
            int caret = Math.min(cursorCol, shown.length());
            // The caret moved left of the first visible character, so scroll back to it.
            if (scrollCol > caret) {
                scrollCol = caret;
            }
            // Scroll right one character at a time until the text up to the caret fits the inner
            // width (width - 10).
            while (scrollCol < caret
                    && TextStyle.measureUnits(TextStyle.style0, shown.substring(scrollCol, caret)) > inner) {
                scrollCol++;
            }
            String part = shown.substring(Math.min(scrollCol, shown.length()));
            // Trailing characters are trimmed so the drawn part stays inside the box.
            while (part.length() > 0 && TextStyle.measureUnits(TextStyle.style0, part) > inner) {
                part = part.substring(0, part.length() - 1);
            }
            TextStyle.drawText(TextStyle.style0, g, part, 5, height / 2, 0, disabled ? -3089954 : -1, -16777216);
        }
        // The caret is shown for 500 ms, then hidden for 500 ms.
        if (visible && !disabled && System.currentTimeMillis() / 500 % 2 == 0) {
            int caret = Math.min(cursorCol, shown.length());
            // Measured from the first visible character; the min keeps substring valid when
            // scrollCol lies past the caret.
            int cx = 5 + TextStyle.measureUnits(TextStyle.style0, shown.substring(Math.min(scrollCol, caret), caret));
            g.setColor(0xFFFFFFFF);
            g.fillRect(cx, 3, 1, height - 6);
        }
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            // Accepts digits, and a '-' only as the first character of the checked string.
            if (!Character.isDigit(s.charAt(i)) && !(i == 0 && s.charAt(i) == '-')) {
                return false;
            }
        }
        return true;
    }
}
