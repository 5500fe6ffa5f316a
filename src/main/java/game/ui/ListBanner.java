/*
 * Queues short text messages and shows them one at a time in a panel that slides open, scrolls
 * through the wrapped lines, then slides shut. addMessage either merges new text into a queued
 * entry with the same style and color or appends a new ListEntry. update, called once per tick,
 * loads the head entry through prepareCurrent, advances the slide and scroll counters, and drops
 * the head when its lifetime ends. draw only reads that state. The instance is a lazily created
 * singleton returned by startThreads.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ListBanner extends Engine {
    /**
     * Pending messages in arrival order; the entry at index 0 is the one on screen, and it stays
     * queued until its lifetime ends.
     */
    public Vector entries = new Vector();
    /**
     * Head entry being shown, or null between messages; set by prepareCurrent and cleared by
     * update.
     */
    public ListEntry current;
    private String[] lines;
    private boolean[] flags;
    private int elapsed;
    /**
     * Vertical pixel scroll through lines; it only grows until prepareCurrent resets it.
     */
    private int scrollOffset;
    /**
     * Open width of the sliding background, moved 40 pixels per tick between 0 and width; text is
     * drawn only once it equals width.
     */
    private int slideOffset;
    private static ListBanner instance;

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static ListBanner startThreads() {
        if (instance == null) {
            instance = new ListBanner();
        }
        return instance;
    }

    /**
     * Draws at the panel position, shifted 42 pixels up unless GameScreen.clearDragWidget().top is
     * a GameScreen, then restores the caller's translation.
     */
    public final void draw(Graphics g) {
        int savedX = g.translateX;
        int savedY = g.translateY;
        if (GameScreen.clearDragWidget().top instanceof GameScreen) {
            placeAt(g, x, y);
        } else {
            placeAt(g, x, y - 42);
        }
        if (slideOffset != 0) {
            TextureUtil.drawScaledTileAt(g, -3, -2, -2, 0, slideOffset, height + 4);
        }
        // Clip to the panel so lines scrolled above or below it are hidden.
        if (current != null && slideOffset == width) {
            g.setClip(0, 0, width, height);
            for (int line = 0; line < lines.length; ++line) {
                int lineY = line * (TextStyle.unitWidth(current.font) + 2) + TextStyle.unitWidth(current.font) / 2 - scrollOffset + 2;
                // Lines more than 20 pixels outside the panel are not drawn.
                if (-20 <= lineY && lineY <= 20 + height) {
                    TextStyle.drawWidth(current.font, g, lines[line], width / 2, lineY, 2, current.color, -16777216);
                }
            }
            // Reset the origin so the full-screen clip that follows covers the whole screen.
            placeAt(g, 0, 0);
            g.setClip(0, 0, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
        }
        placeAt(g, savedX, savedY);
    }

    /**
     * Lays out the head entry and resets elapsed and scrollOffset, so calling it again restarts
     * that message. The panel is the screen width minus 230, and text wraps 40 pixels narrower.
     * Requires a non-empty queue, because firstElement throws on an empty Vector.
     */
    private void prepareCurrent() {
        scrollOffset = 0;
        elapsed = 0;
        current = (ListEntry) entries.firstElement();
        width = (short) (Game2.getInstance().screenWidth - 230);
        Vector wrapped = TextStyle.wrapWords(current.font, current.text, width - 40);
        lines = new String[wrapped.size()];
        flags = new boolean[wrapped.size()];
        for (int line = 0; line < wrapped.size(); ++line) {
            lines[line] = (String) wrapped.elementAt(line);
            if (FontState.matchEmoji(lines[line]) != null) {
                flags[line] = true;
            }
        }
        // Lifetime is 150 ticks per line, e.g. 3 lines give 450; the 80-tick floor applies only
        // when wrapping yields no lines.
        current.lifetime = lines.length * 150;
        if (current.lifetime < 80) {
            current.lifetime = 80;
        }
        // The panel is one line tall plus 3 pixels, so longer text is read by scrolling one line
        // at a time.
        height = (short) TextStyle.unitWidth(current.font);
        height += 3;
        // Centered horizontally, 50 pixels from the top.
        setPosition((Game2.getInstance().screenWidth - width) / 2, 50);
    }

    /**
     * Runs once per tick; any exception is swallowed and the tick simply ends.
     */
    public final void update() {
        try {
            if (current == null && entries.size() > 0) {
                prepareCurrent();
            }
            // Slide the panel open before the text starts scrolling, and closed when empty
            if (current != null && entries.size() != 0) {
                // Returning while the panel opens keeps elapsed unchanged, so a message's lifetime
                // counts only once the panel is fully open.
                slideOffset += 40;
                if (slideOffset < width) {
                    return;
                }
                slideOffset = width;
            } else {
                // Reached only when the queue is empty, because a non-empty queue has just given
                // current a value.
                slideOffset -= 40;
                if (slideOffset <= 0) {
                    slideOffset = 0;
                }
            }
            if (current == null) {
                return;
            }
            ++elapsed;
            // Every lifetime/lines ticks the scroll is nudged by 1, and it then rises 1 per tick
            // to the next line boundary; e.g. lifetime 450 over 3 lines with unitWidth 12 starts
            // at tick 150 and reaches 14 at tick 163.
            if (elapsed % (current.lifetime / lines.length) == 0) {
                ++scrollOffset;
            } else if (scrollOffset % (TextStyle.unitWidth(current.font) + 2) != 0) {
                ++scrollOffset;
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
     * passes one of three checks, tried entry by entry. Count-prefixed messages are summed, text
     * already contained is dropped, and text sharing its first 8 characters adds only its
     * differing tail. If the changed entry is the head, prepareCurrent lays it out again and
     * restarts its timer.
     */
    public final void addMessage(String message, TextStyle style, int color) {
        if (entries.size() == 0) {
            // An empty queue means the panel is closed, so the opening slide restarts from 10.
            slideOffset = 10;
        }
        if (style == null) {
            style = TextStyle.style0;
        }
        for (int index = 0; index < entries.size(); ++index) {
            ListEntry entry;
            // Entries of 80 or more characters are never merged into, so later messages queue
            // separately.
            if ((entry = (ListEntry) entries.elementAt(index)).font.equals(style)
                    && entry.color == color
                    && entry.text != null
                    && entry.text.length() < 80
                    && entry.text.startsWith(Caption.countPrefix)
                    && message.startsWith(Caption.countPrefix)) {
                // Merge "<prefix> <count> <item>" messages, summing the counts for the same item
                int numberStart = Caption.countPrefix.length() + 1;
                // numberStart skips the prefix and one space, and the count is the text up to the
                // next space with dots removed; e.g. "<prefix> 1.200 Gold" gives 1200 and item
                // "Gold", and adding "<prefix> 5 Gold" yields "<prefix> " + formatNumber(1205) + "
                // Gold".
                int existingCount = 0;
                int addedCount = 0;
                // The appended space ensures the scan finds a space even when the text has no item
                // name.
                String existingText = entry.text + " ";
                String addedText = message + " ";
                int pos;
                for (pos = numberStart; pos < existingText.length(); ++pos) {
                    try {
                        existingCount = Integer.parseInt(replaceAll(existingText.substring(numberStart, pos), ".", "").trim());
                    } catch (Exception ignored) {
                    }
                    if (existingText.charAt(pos) == ' ') {
                        break;
                    }
                }
                // A missing or unparsable count is treated as 1.
                if (existingCount <= 0) {
                    existingCount = 1;
                }
                String existingItem = existingText.substring(pos).trim();
                for (pos = numberStart; pos < addedText.length(); ++pos) {
                    try {
                        addedCount = Integer.parseInt(replaceAll(addedText.substring(numberStart, pos), ".", "").trim());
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
                // past 80 characters and stop later merges into it.
                if (addedItem.equals(existingItem)) {
                    entry.text = Caption.countPrefix + " " + Util.formatNumber(existingCount + addedCount) + " " + addedItem;
                } else {
                    entry.text = entry.text + ", " + Util.formatNumber(addedCount) + " " + addedItem;
                }
                // Only the head is laid out again; later entries are laid out when they reach the
                // head.
                if (index == 0) {
                    prepareCurrent();
                }
                return;
            }
            if (entry.font.equals(style)
                    && entry.color == color
                    && entry.text != null
                    && entry.text.length() < 80) {
                // The message is already in the entry's text, so it is dropped; on the head this
                // still restarts the timer.
                if (entry.text.equals(message) || entry.text.indexOf(message) >= 0) {
                    if (index == 0) {
                        prepareCurrent();
                    }
                    return;
                }
                // Same first 8 characters: append only the differing tail
                if (entry.text.length() >= 8 && message.length() >= 8 && message.substring(0, 8).equals(entry.text.substring(0, 8))) {
                    int common;
                    // The scan starts at 7 because the first 8 characters are known to match; e.g.
                    // "Found 3 apples" and "Found 3 pears" first differ at 8, so the entry becomes
                    // "Found 3 apples, pears".
                    for (common = 7; common < message.length() && common < entry.text.length() && message.charAt(common) == entry.text.charAt(common); ++common) {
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
        // With more than 15 entries waiting, the head entry is dropped before appending.
        if (entries.size() > 15) {
            entries.removeElementAt(0);
        }
        entries.addElement(new ListEntry(this, message, style, color));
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
