/*
 * Queues short tip messages and shows each in a framed box near the bottom of the screen for a
 * fixed number of ticks, with all wrapped lines drawn at once and no scrolling. addMessage can
 * raise refresh flags on the current screen state, replace the message on screen in place, or
 * merge into a queued entry with the same style and color. update, once per tick, honors
 * clearRequested, loads the head through prepareCurrent and drops it when its lifetime ends. draw
 * reads current, lines, width and height. The instance is a lazily created singleton returned by
 * startThreads.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class TipBanner extends Engine {
    /**
     * Pending tips in arrival order; index 0 is the tip on screen until its lifetime ends.
     */
    public Vector entries = new Vector();
    /**
     * Head entry being shown, or null when the box is hidden.
     */
    public TipEntry current;
    private String[] lines;
    private int elapsed;
    private static TipBanner instance;
    /**
     * Set by callers to empty the queue; it takes effect at the start of the next update, which
     * also hides the current tip.
     */
    public boolean clearRequested = false;

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static TipBanner startThreads() {
        if (instance == null) {
            instance = new TipBanner();
        }
        return instance;
    }

    /**
     * Draws the framed box with its lines centered inside, 42 pixels lower when a PagedScreen is
     * on top. Exceptions are logged through Util.logError instead of propagating.
     */
    public final void draw(Graphics g) {
        try {
            int savedX = g.translateX;
            int savedY = g.translateY;
            if (GameScreen.clearDragWidget().top instanceof PagedScreen) {
                placeAt(g, x, y + 42);
            } else {
                placeAt(g, x, y);
            }
            if (current != null) {
                // The frame extends 10 pixels beyond the text on each side and 8 above and below.
                drawFrameDefault(g, -10, -8, width + 20, height + 16, -18, 55, 56);
                for (int line = 0; line < lines.length; ++line) {
                    // Lines are stacked unitWidth apart and centered in height; e.g. 3 lines with
                    // unitWidth 12 and height 36 land at 5, 17 and 29.
                    TextStyle.drawTextSimple(
                            current.font,
                            g,
                            lines[line],
                            width / 2,
                            -1
                                    + height / 2
                                    + TextStyle.unitWidth(current.font) / 2
                                    + line * TextStyle.unitWidth(current.font)
                                    - lines.length * TextStyle.unitWidth(current.font) / 2,
                            2,
                            current.color);
                }
            }
            placeAt(g, savedX, savedY);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Lays out the head entry and restarts its timer. The width is the measured text capped at the
     * screen width minus 200, and the box is as tall as all its lines. Requires a non-empty queue,
     * because firstElement throws on an empty Vector.
     */
    private void prepareCurrent() {
        elapsed = 0;
        current = (TipEntry) entries.firstElement();
        width = (short) TextStyle.measureUnits(current.font, current.text);
        if (width > Game2.getInstance().screenWidth - 200) {
            width = (short) (Game2.getInstance().screenWidth - 200);
        }
        lines = TextStyle.splitLines(current.font, current.text, width);
        // 50 ticks per line with an 80-tick floor, so a one-line tip lasts 80 ticks and three
        // lines last 150.
        current.lifetime = lines.length * 50;
        if (current.lifetime < 80) {
            current.lifetime = 80;
        }
        height = (short) (lines.length * TextStyle.unitWidth(current.font));
        // Centered horizontally, with the box bottom 68 pixels above the screen bottom.
        setPosition(
                Game2.getInstance().screenWidth / 2 - width / 2,
                Game2.getInstance().screenHeight - height - 68);
    }

    /**
     * Runs once per tick; any exception is swallowed and the tick ends.
     */
    public final void update() {
        try {
            if (clearRequested) {
                clearRequested = false;
                entries.clear();
                current = null;
                return;
            }
            if (current == null && entries.size() > 0) {
                prepareCurrent();
            }
            if (current == null) {
                return;
            }
            elapsed++;
            // Dropping the head lets the next update prepare the following tip.
            if (elapsed == current.lifetime) {
                current = null;
                entries.removeElementAt(0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles a new tip in three steps. A message containing Caption.refreshMarker marks the
     * screen state for refresh and redraw, whatever happens next. If both the new message and the
     * tip on screen contain Caption.replaceMarker, ignoring case, the new text replaces the shown
     * tip without queuing. Otherwise the tip is merged into the queue or appended like the other
     * banners.
     */
    public final void addMessage(String message, TextStyle style, int color) {
        if (message.contains(Caption.refreshMarker)) {
            // Both flags land on the ScreenState reached through GameScreen.clearDragWidget().
            ScreenState state = GameScreen.clearDragWidget().screenState;
            GameScreen.clearDragWidget().screenState.refreshPending = true;
            state.redrawPending = true;
        }
        if (style == null) {
            style = TextStyle.style0;
        }
        // Requires a tip on screen that also carries the marker; otherwise the message goes
        // through normal queuing.
        if (message.toLowerCase().contains(Caption.replaceMarker.toLowerCase())
                && current != null
                && current.text.toLowerCase().contains(Caption.replaceMarker.toLowerCase())) {
            // Replace the message currently shown in place and restart its timer
            current.text = message;
            // Restart the timer and redo the layout from prepareCurrent; the queue is untouched,
            // and the entry keeps its original style and color.
            elapsed = 0;
            width = (short) TextStyle.measureUnits(current.font, current.text);
            if (width > Game2.getInstance().screenWidth - 200) {
                width = (short) (Game2.getInstance().screenWidth - 200);
            }
            lines = TextStyle.splitLines(current.font, current.text, width);
            current.lifetime = lines.length * 50;
            if (current.lifetime < 80) {
                current.lifetime = 80;
            }
            height = (short) (lines.length * TextStyle.unitWidth(current.font));
            setPosition(
                    Game2.getInstance().screenWidth / 2 - width / 2,
                    Game2.getInstance().screenHeight - height - 68);
        } else {
            // Finds the first queued entry with the same style and color under 80 characters that
            // can absorb the message, or appends a new TipEntry.
            for (int index = 0; index < entries.size(); ++index) {
                TipEntry entry;
                if ((entry = (TipEntry) entries.elementAt(index)).font.equals(style)
                        && entry.color == color
                        && entry.text != null
                        && entry.text.length() < 80
                        && entry.text.startsWith(Caption.countPrefix)
                        && message.startsWith(Caption.countPrefix)) {
                    // Merge "<prefix> <count> <item>" messages, summing the counts for the same item
                    int numberStart = Caption.countPrefix.length() + 1;
                    // The count is the text between the prefix plus one space and the next space,
                    // with dots removed; e.g. "<prefix> 1.500 Coins" gives 1500, so adding
                    // "<prefix> 20 Coins" yields "<prefix> " + formatNumber(1520) + " Coins".
                    int existingCount = 0;
                    int addedCount = 0;
                    // The appended space ensures the scan finds a terminating space even without
                    // an item name.
                    String existingText = entry.text + " ";
                    String addedText = message + " ";
                    int pos;
                    for (pos = numberStart; pos < existingText.length(); ++pos) {
                        try {
                            existingCount =
                                    Integer.parseInt(
                                            replaceAll(
                                                            existingText.substring(numberStart, pos),
                                                            ".",
                                                            "")
                                                    .trim());
                        } catch (Exception ignored) {
                        }
                        if (existingText.charAt(pos) == ' ') {
                            break;
                        }
                    }
                    // A missing or unparsable count counts as 1.
                    if (existingCount <= 0) {
                        existingCount = 1;
                    }
                    String existingItem = existingText.substring(pos).trim();
                    for (pos = numberStart; pos < addedText.length(); ++pos) {
                        try {
                            addedCount =
                                    Integer.parseInt(
                                            replaceAll(
                                                            addedText.substring(numberStart, pos),
                                                            ".",
                                                            "")
                                                    .trim());
                        } catch (Exception ignored) {
                        }
                        if (addedText.charAt(pos) == ' ') {
                            break;
                        }
                    }
                    if (addedCount <= 0) {
                        addedCount = 1;
                    }
                    String addedItem = addedText.substring(pos).trim();
                    // A different item is appended as ", <count> <item>", which can push the entry
                    // past 80 characters and stop further merges.
                    if (addedItem.equals(existingItem)) {
                        entry.text = Caption.countPrefix + " " + Util.formatNumber(existingCount + addedCount) + " " + addedItem;
                    } else {
                        entry.text = entry.text + ", " + Util.formatNumber(addedCount) + " " + addedItem;
                    }
                    // Only the head is laid out again; later entries are laid out when they reach
                    // index 0.
                    if (index == 0) {
                        prepareCurrent();
                    }
                    return;
                }
                if (entry.font.equals(style)
                        && entry.color == color
                        && entry.text != null
                        && entry.text.length() < 80) {
                    // The message is already present, so it is dropped; on the head this restarts
                    // the display timer.
                    if (entry.text.equals(message) || entry.text.indexOf(message) >= 0) {
                        if (index == 0) {
                            prepareCurrent();
                        }
                        return;
                    }
                    // Same first 8 characters: append only the differing tail
                    if (entry.text.length() >= 8 && message.length() >= 8 && message.substring(0, 8).equals(entry.text.substring(0, 8))) {
                        int common;
                        // The scan starts at 7 because the first 8 characters already match; e.g.
                        // "Found 3 apples" and "Found 3 pears" give the tail "pears", producing
                        // "Found 3 apples, pears".
                        for (common = 7;
                                common < message.length()
                                        && common < entry.text.length()
                                        && message.charAt(common) == entry.text.charAt(common);
                                ++common) {
                        }
                        String suffix = message.substring(common, message.length());
                        entry.text = entry.text + ", " + suffix;
                        if (index == 0) {
                            prepareCurrent();
                        }
                        return;
                    }
                }
            }
            // With more than 15 entries waiting, the head is dropped before appending.
            if (entries.size() > 15) {
                entries.removeElementAt(0);
            }
            entries.addElement(new TipEntry(this, message, style, color));
        }
    }

    /**
     * Replaces every occurrence of target; used to strip dots from a count before parsing.
     */
    private static String replaceAll(String text, String target, String replacement) {
        StringBuffer buffer = new StringBuffer();
        int found;
        while ((found = text.indexOf(target)) != -1) {
            buffer.append(text.substring(0, found) + replacement);
            text = text.substring(found + target.length());
        }
        buffer.append(text);
        return buffer.toString();
    }
}
