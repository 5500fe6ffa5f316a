package game.ui;

/**
 * The chat history of the session: every line shown in the chat window goes through here.
 * Channel 7 is the system channel (game notices such as stat changes).
 */
public final class ChatLog {
    public static final int SYSTEM = 7;

    /** The lines, oldest first; {@link MessageLog} keeps the last 100. */
    public static final MessageLog log = new MessageLog();
    /** Counts the lines ever added, so that readers notice new lines once the log is full. */
    public static int version;

    private ChatLog() {
    }

    /** Adds a line from {@code channelName} (the sender shown) on {@code channel}. */
    public static void add(int channel, String channelName, String text) {
        // A null sender becomes an empty string; the third field is always empty for lines added
        // this way.
        add(new ChatMessage(channel, channelName == null ? "" : channelName, "", text));
    }

    public static void add(ChatMessage line) {
        // The add and the counter bump happen under the same lock that lines() takes.
        synchronized (log) {
            log.add(line);
            version++;
        }
    }

    /** A copy of the lines, safe to walk while others add. */
    public static ChatMessage[] lines() {
        synchronized (log) {
            // The array is sized and filled under one lock, so no add can land between the two.
            ChatMessage[] copy = new ChatMessage[log.entries.size()];
            log.entries.copyInto(copy);
            return copy;
        }
    }
}
