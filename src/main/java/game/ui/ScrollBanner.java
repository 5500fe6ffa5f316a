/*
 * Queues short text messages and shows them one at a time in a one-line panel near the top of the
 * screen, scrolling through the lines of longer text. addMessage merges a new message into a
 * queued entry with the same style and color where it can, or appends a BannerEntry. update,
 * called once per tick, honors clearRequested, loads the head through prepareCurrent, advances the
 * scroll and drops the head when its lifetime ends. draw renders the current lines from that
 * state. The instance is a lazily created singleton returned by startThreads.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ScrollBanner extends Engine {
    /**
     * Pending messages in arrival order; index 0 is the message on screen until its lifetime ends.
     */
    public Vector entries = new Vector();
    /**
     * Head entry being shown, or null when nothing is displayed.
     */
    public BannerEntry current;
    private String[] lines;
    private int elapsed;
    /**
     * Vertical pixel scroll through lines, reset by prepareCurrent.
     */
    private int scrollOffset;
    private static ScrollBanner instance;
    /**
     * Set by callers to empty the queue; it takes effect at the start of the next update, which
     * also hides the current message.
     */
    public boolean clearRequested = false;

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static ScrollBanner startThreads() {
        if (instance == null) {
            instance = new ScrollBanner();
        }
        return instance;
    }

    /**
     * Draws the current lines clipped to the panel, then restores the caller's translation;
     * nothing is drawn while current is null.
     */
    public final void draw(Graphics g) {
        int savedX = g.translateX;
        int savedY = g.translateY;
        placeAt(g, x, y);
        if (this.current != null) {
            g.setClip(0, 0, width, height);
            for (int line = 0; line < this.lines.length; ++line) {
                int lineY = line * (TextStyle.unitWidth(this.current.font) + 2) + TextStyle.unitWidth(this.current.font) / 2 - this.scrollOffset + 2;
                // Lines more than 20 pixels outside the panel are skipped.
                if (-20 <= lineY && lineY <= 20 + height) {
                    TextStyle.drawTextAligned(this.current.font, g, this.lines[line], width / 2, lineY, 2, this.current.color, -16777216);
                }
            }
            // Reset the origin so the following clip spans the whole screen.
            placeAt(g, 0, 0);
            g.setClip(0, 0, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
        }
        placeAt(g, savedX, savedY);
    }

    /**
     * Lays out the head entry and resets elapsed and scrollOffset, so calling it again restarts
     * that message. Requires a non-empty queue, because firstElement throws on an empty Vector.
     */
    private void prepareCurrent() {
        scrollOffset = 0;
        elapsed = 0;
        current = (BannerEntry) entries.firstElement();
        // Width is the measured text, capped at the screen width minus 140; e.g. on an 800-wide
        // screen a 900-unit text is capped at 660 and split into several lines.
        width = (short) TextStyle.measureUnits(current.font, current.text);
        if (width > Game2.getInstance().screenWidth - 140) {
            width = (short) (Game2.getInstance().screenWidth - 140);
        }
        lines = TextStyle.splitLines(current.font, current.text, width);
        // 50 ticks per line with an 80-tick floor, so a one-line message lasts 80 ticks and three
        // lines last 150.
        current.lifetime = lines.length * 50;
        if (current.lifetime < 80) {
            current.lifetime = 80;
        }
        // One line tall plus 3 pixels, so extra lines are reached by scrolling.
        height = (short) TextStyle.unitWidth(current.font);
        height += 3;
        // Centered horizontally, 41 pixels from the top.
        setPosition(Game2.getInstance().screenWidth / 2 - width / 2, 41);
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
                // Returning here leaves the panel empty for this tick; the next message is
                // prepared on a later tick.
                return;
            }
            if (current == null && entries.size() > 0) {
                prepareCurrent();
            }
            if (current == null) {
                return;
            }
            elapsed++;
            // Every lifetime/lines ticks the scroll is nudged by 1, then climbs 1 per tick to the
            // next line boundary; e.g. lifetime 100 over 2 lines with unitWidth 10 starts at tick
            // 50 and reaches 12 at tick 61.
            if (elapsed % (current.lifetime / lines.length) == 0) {
                scrollOffset++;
            } else if (scrollOffset % (TextStyle.unitWidth(current.font) + 2) != 0) {
                scrollOffset++;
            }
            // Clamp so the last line stops at the top; a one-line message never scrolls.
            if (scrollOffset >= (lines.length - 1) * (TextStyle.unitWidth(current.font) + 2)) {
                scrollOffset = (lines.length - 1) * (TextStyle.unitWidth(current.font) + 2);
            }
            // Dropping the head lets the next update prepare the following entry.
            if (elapsed == current.lifetime) {
                current = null;
                entries.removeElementAt(0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Queues a message or folds it into the first queued entry with the same style and color that
     * passes a merge check, tried entry by entry. Count-prefixed messages are summed, contained
     * text is dropped, and text sharing its first 8 characters adds only its differing tail. A
     * null style means TextStyle.style0, and a change to the head entry re-runs prepareCurrent,
     * restarting its timer.
     */
    public final void addMessage(String message, TextStyle style, int color) {
        if (style == null) {
            style = TextStyle.style0;
        }
        for (int index = 0; index < entries.size(); ++index) {
            BannerEntry entry;
            // Entries of 80 or more characters never take merges, so later messages queue
            // separately.
            if ((entry = (BannerEntry) entries.elementAt(index)).font.equals(style)
                    && entry.color == color
                    && entry.text != null
                    && entry.text.length() < 80
                    && entry.text.startsWith(Caption.countPrefix)
                    && message.startsWith(Caption.countPrefix)) {
                // Merge "<prefix> <count> <item>" messages, summing the counts for the same item
                int numberStart = Caption.countPrefix.length() + 1;
                // The count is the text between the prefix plus one space and the next space, with
                // dots removed; e.g. "<prefix> 2 Potion" plus "<prefix> 3 Potion" becomes
                // "<prefix> " + formatNumber(5) + " Potion".
                int existingCount = 0;
                int addedCount = 0;
                // The appended space ensures the scan finds a terminating space even without an
                // item name.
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
                // The message is already present, so it is dropped; on the head this restarts the
                // display timer.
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
                    // "Found 3 apples" and "Found 3 pears" give the tail "pears", producing "Found
                    // 3 apples, pears".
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
        entries.addElement(new BannerEntry(this, message, style, color));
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
