package game.ui;

import java.util.Vector;

/**
 * One tab of the chat window ({@link GameDialog}): the chat lines of its channel, newest at the
 * bottom, in a list that scrolls by dragging. Tab 0 shows every channel enabled in {@link #channels};
 * tabs 1..4 show channel 6 (private), 4, 5 and 3. On the private tab {@link #entries} lists the
 * players one talks with and only the conversation with {@link #selectedKey} is shown.
 * A tapped line makes its sender {@link #current} and is passed on to the window as event
 * {@code eventId}.
 */
public final class Settings2 extends Component2 {

    /** Chat channel filter of the "all" tab, by channel: the channel, or -1 when hidden. */
    public static byte[] channels = {0, 1, 2, -1, -1, -1, -1, 7, 8};
    /** Name of the private conversation shown. */
    public static String selectedKey = "";
    /** Sender of the last tapped line: id = player id, label = name. */
    public static MenuItem current;
    /** Player id and name of the private-message target. */
    public static int targetId = -1;
    public static String targetName = "";

    /**
     * Indexed by tab. Entry 0 is unused because tab 0 filters through channels.
     */
    private static final int[] TAB_CHANNEL = {-1, GameScreen.PRIVATE_CHANNEL, 4, 5, 3};

    public final byte tab;
    /** The correspondents of the private tab ({@link MenuItem}: id, name). */
    public Vector entries = new Vector();
    /** Set while another tab of the window is shown. */
    public boolean hidden;

    private final int eventId;
    private final int rowHeight;
    private final Slider list;
    private final Vector rows = new Vector();
    private final Vector rowLines = new Vector();
    /**
     * A negative value means no build yet. select() sets -2 to force a rebuild that also marks the
     * shown lines as read.
     */
    private int seenVersion = -1;
    private int readCount;
    private int lineCount;
    private boolean follow = true;

    public Settings2(int x, int y, int w, int h, WidgetContainer parent, byte tab, int eventId, int rowHeight) {
        setPosition(x, y);
        setSize(w, h);
        this.parent = parent;
        this.tab = tab;
        this.eventId = eventId;
        this.rowHeight = rowHeight;
        this.list = new Slider((byte) 1, 0, 0, w - 6, h, rowHeight, 0);
    }

    private boolean shows(ChatMessage m) {
        if (tab == 0) {
            // Types outside the table are hidden rather than indexed.
            return m.type >= 0 && m.type < channels.length && channels[m.type] >= 0;
        }
        if (m.type != TAB_CHANNEL[tab]) {
            return false;
        }
        // The private tab shows every private line while no conversation is selected.
        return tab != 1 || selectedKey == null || selectedKey.length() == 0
                || selectedKey.equals(correspondent(m));
    }

    private static String correspondent(ChatMessage m) {
        String me = Player.getInstance().name;
        return m.sender != null && m.sender.equals(me) ? m.target : m.sender;
    }

    /** Reads the chat log again when lines were added. */
    private void rebuild() {
        ChatMessage[] lines = ChatLog.lines();
        rows.clear();
        rowLines.clear();
        if (tab == 1) {
            entries.clear();
        }
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            ChatMessage m = lines[i];
            // Correspondents are collected before filtering, so the list holds everyone and not
            // only the selected conversation.
            if (tab == 1 && m.type == GameScreen.PRIVATE_CHANNEL) {
                addCorrespondent(m);
            }
            if (!shows(m)) {
                continue;
            }
            // Counts messages, not wrapped rows. Unread numbers are in messages.
            count++;
            String text = m.sender == null || m.sender.length() == 0 ? m.text : m.sender + ": " + m.text;
            String[] wrapped = TextStyle.splitLines(TextStyle.style0, text, width - 12);
            for (int j = 0; j < wrapped.length; j++) {
                rows.addElement(wrapped[j]);
                rowLines.addElement(m);
            }
        }
        // If the log shrank, or on the first build, every line present counts as read.
        if (count < lineCount || seenVersion < 0) {
            readCount = count;
        }
        lineCount = count;
        list.configure(1, rowHeight, rows.size());
        // While following, or while the world screen is busy, the view jumps to the newest line.
        if (follow || GameScreen.getInstance().busy) {
            reset();
        }
    }

    private void addCorrespondent(ChatMessage m) {
        String name = correspondent(m);
        if (name == null || name.length() == 0) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            if (name.equals(((MenuItem) entries.elementAt(i)).label)) {
                return;
            }
        }
        entries.addElement(new MenuItem(m.sender != null && m.sender.equals(name) ? m.senderId : targetId, name));
    }

    /** Shows the private conversation with {@code key}, who becomes the private-message target. */
    public final void select(String key) {
        selectedKey = key == null ? "" : key;
        targetName = selectedKey;
        for (int i = 0; i < entries.size(); i++) {
            MenuItem item = (MenuItem) entries.elementAt(i);
            // There is no break, so the last match wins. With no match, targetId keeps its old
            // value.
            if (item.label.equals(selectedKey)) {
                targetId = item.id;
            }
        }
        seenVersion = -2;
        follow = true;
    }

    /** Marks every line of the tab as read. */
    public final void clear() {
        readCount = lineCount;
    }

    /** Scrolls to the newest line. */
    public final void reset() {
        follow = true;
        int visible = list.height / rowHeight;
        // With 20 rows and 112 / 14 = 8 visible rows, the index is set to 13.
        list.setIndex(rows.size() - visible + 1);
    }

    /** Number of unread lines (the tab bar shows it), at most 99. */
    public final short getValue() {
        int unread = lineCount - readCount;
        // Clamped to 0..99 for the tab bar.
        return (short) (unread < 0 ? 0 : unread > 99 ? 99 : unread);
    }

    @Override
    public void startThreads() {
        // Rebuilds only when the chat log has changed since the last build.
        if (seenVersion != ChatLog.version) {
            rebuild();
            seenVersion = ChatLog.version;
        }
        if (!hidden) {
            // A visible tab counts every line as read on each frame.
            readCount = lineCount;
        }
        list.startThreads();
    }

    @Override
    public void tick() {
    }

    @Override
    public void paint(Graphics g) {
        if (hidden) {
            return;
        }
        // The translation is saved so placeAt can restore it. The scroll bar is then drawn
        // relative to the tab, 14 px to the left.
        int savedX = g.translateX;
        int savedY = g.translateY;
        g.setColor(1140850688);
        g.fillRect(0, 0, width, height);
        paintWith(g, list);
        for (int i = 0; i < rows.size(); i++) {
            if (!list.isIndexVisible(i)) {
                continue;
            }
            ChatMessage m = (ChatMessage) rowLines.elementAt(i);
            TextStyle.drawTextSimple(TextStyle.style0, g, (String) rows.elementAt(i), 4, i * rowHeight + 2, 0,
                    colorOf(m));
        }
        prepareGraphics(g);
        placeAt(g, savedX, savedY);
        list.paintWithOffset(g, -14, 0);
    }

    private static int colorOf(ChatMessage m) {
        switch (m.type) {
            case ChatLog.SYSTEM:
                return -2560;
            case GameScreen.PRIVATE_CHANNEL:
                return -26164;
            case 4:
                return -16711766;
            case 5:
                return -7812062;
            default:
                // Other channels: lines flagged as system get a colour of their own.
                return m.system ? -3355444 : -1;
        }
    }

    @Override
    public Vector createHitAreas() {
        Vector areas = new Vector();
        if (!hidden) {
            areas.addElement(list.newRegion(eventId, this));
        }
        return areas;
    }

    /** A tapped line: its sender becomes {@link #current} and the window is told. */
    @Override
    public void handleHit(MapObject region, int x, int y) {
        int index = list.pressedIndex;
        // Updated before the bounds check. With 20 rows and 8 visible, a tap on row 12 or later
        // resumes following.
        follow = index >= rows.size() - list.height / rowHeight;
        if (index < 0 || index >= rowLines.size()) {
            return;
        }
        ChatMessage m = (ChatMessage) rowLines.elementAt(index);
        // System lines, lines without a sender id and my own lines do not select a sender.
        if (m.type == ChatLog.SYSTEM || m.senderId < 0 || m.senderId == Player.getInstance().id) {
            return;
        }
        current = new MenuItem(m.senderId, m.sender);
        if (parent != null) {
            // The window gets the same region and handles the tap as eventId.
            parent.handleHit(region, x, y);
        }
    }
}
