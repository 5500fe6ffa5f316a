/*
 * Plays a list of DialogBox entries as a full-screen conversation whose lines appear a few
 * characters at a time. startThreads drives the progress: it waits on the two panel scrollers,
 * starts the first entry, advances entryIndex, segmentIndex and charIndex, enables the end buttons
 * and places the tracker. paint reads the same three indices. Taps either reveal the current
 * entry, move on, or start the closing scrollers, after which startThreads calls goBack. The
 * buttons and clearDragWidget queue packets chosen by mode.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class TypewriterDialog extends BaseScreen2 {
    /**
     * At -1 the decline and skip buttons are enabled at the end, and at -2 the accept button. At
     * -10 clearDragWidget sends a packet, and a value of 0 or above indexes the current zone's
     * requirements.
     */
    private int mode;
    private Button closeButton;
    private Button leftButton;
    private Button rightButton;
    private Vector entries;
    /**
     * Two frame strips: index 0 is 50 high at the top and index 1 is 100 high at the bottom, each
     * paired with the scroller in the same slot.
     */
    private Engine[] panels = new Engine[2];
    private TapListener[] scrollers = new TapListener[2];
    /**
     * Stays -1 until startThreads sees at most one active scroller. segmentIndex is the wrapped
     * line being typed, and charIndex is how many of its characters are shown; charIndex never
     * exceeds that line's length.
     */
    private int entryIndex = -1;
    private int segmentIndex;
    private int charIndex;
    private boolean finished;

    public TypewriterDialog(GameContext layer, Vector entries, int mode) {
        this.layer = layer;
        this.entries = entries;
        hasFooter = false;
        this.mode = mode;
        setSize(Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
        panels[0] = new Engine();
        panels[0].setSize(width, 50);
        // Panel 0 starts at y -30, partly above the screen, and its scroller gets 0. Panel 1
        // starts at y = height, below the screen, and its scroller gets height - 100, where the
        // panel lies fully on screen.
        panels[0].setPosition(0, -(panels[0]).height + 20);
        scrollers[0] = new TapListener(panels[0], (byte) 1, 0);
        panels[1] = new Engine();
        panels[1].setSize(width, 100);
        panels[1].setPosition(0, height);
        scrollers[1] = new TapListener(panels[1], (byte) 1, height - (panels[1]).height);
        // Hit ids are 202 for accept, 201 for decline and 200 for skip; startThreads disables or
        // enables all three on each call.
        closeButton = addButton(width / 2 - 33, height - 28, Caption.acceptLabel, this, 202, 15);
        leftButton = addButton(width / 2 - 30 - 25, height - 28, Caption.declineLabel, this,
                201, 15);
        rightButton = addButton(width / 2 + 30 - 25, height - 28, Caption.skipLabel,
                this, 200, 15);
        closeButton.setSize(66, closeButton.height);
        leftButton.setSize(50, leftButton.height);
        rightButton.setSize(50, leftButton.height);
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < (panels).length; i++) {
            TextureUtil.drawScaledTileAt(g, -6, 0, (panels[i]).x, (panels[i]).y,
                    (panels[i]).width, (panels[i]).height);
        }
        if (entryIndex >= 0 && entries != null && (entries).size() > 0
                && entryIndex < (entries).size()) {
            DialogBox dialogBox = (DialogBox) (entries.elementAt(entryIndex));
            int top = height - 60;
            // Lines start at height - 60 and step 12 pixels. Lines before segmentIndex are drawn
            // whole, the current one is cut at charIndex, and later ones are not drawn. Style 2
            // centres the text with no portrait, style 0 puts a portrait at the left with text
            // from x + 60, and style 1 mirrors both at the right edge.
            if (dialogBox.style == 2) {
                int centerX;
                centerX = width / 2;
                int line;
                for (line = 0; line < (dialogBox.wrappedLines).size(); line++) {
                    String s = (dialogBox.wrappedLines).elementAt(line).toString();
                    if (line == segmentIndex) {
                        TextStyle.drawWidth(TextStyle.style0, g, s.substring(0,
                                charIndex), centerX, top + 12 * line, 2, -1, 0);
                    } else if (line < segmentIndex) {
                        TextStyle.drawWidth(TextStyle.style0, g, s, centerX,
                                top + 12 * line, 2, -1, 0);
                    }
                }
                return;
            }
            if (dialogBox.style == 0) {
                // A non-null choices value is drawn as a player sprite; otherwise each of the
                // owner's cells is drawn as an icon moved by its offsets.
                if (dialogBox.choices != null) {
                    Player.getInstance().drawSprite(g, x + 30, height - 20,
                            dialogBox.choices, 0, 0, false);
                } else if (dialogBox.owner != null) {
                    for (int part = 0; part < (dialogBox.owner.cells).length; part++) {
                        IconPainter.drawIcon(g, (dialogBox.owner.cells[part]).spriteId,
                                Util.variant((dialogBox.owner.cells[part]).frame), x + 30
                                        - (dialogBox.owner.cells[part]).offsetX, height - 20
                                        + (dialogBox.owner.cells[part]).offsetY, 33);
                    }
                }
                int leftX = x + 60;
                int line;
                for (line = 0; line < (dialogBox.wrappedLines).size(); line++) {
                    String s = (dialogBox.wrappedLines).elementAt(line).toString();
                    if (line == segmentIndex) {
                        TextStyle.drawWidth(TextStyle.style0, g, s.substring(0,
                                charIndex), leftX, top + 12 * line, 0, -1, 0);
                    } else if (line < segmentIndex) {
                        TextStyle.drawWidth(TextStyle.style0, g, s, leftX, top + 12
                                * line, 0, -1, 0);
                    }
                }
                return;
            }
            if (dialogBox.style == 1) {
                if (dialogBox.choices != null) {
                    Player.getInstance().drawSprite(g, width - 30, height - 20,
                            dialogBox.choices, 0, 0, true);
                } else if (dialogBox.owner != null) {
                    for (int part = 0; part < (dialogBox.owner.cells).length; part++) {
                        IconPainter.drawIcon(g, (dialogBox.owner.cells[part]).spriteId,
                                Util.mirroredVariant((dialogBox.owner.cells[part]).frame), width
                                        - 30 + (dialogBox.owner.cells[part]).offsetX, height - 20
                                        + (dialogBox.owner.cells[part]).offsetY, 33);
                    }
                }
                int rightX = width - 60;
                int line;
                for (line = 0; line < (dialogBox.wrappedLines).size(); line++) {
                    String s = (dialogBox.wrappedLines).elementAt(line).toString();
                    if (line == segmentIndex) {
                        TextStyle.drawWidth(TextStyle.style0, g, s.substring(0,
                                charIndex), rightX, top + 12 * line, 1, -1, 0);
                    } else if (line < segmentIndex) {
                        TextStyle.drawWidth(TextStyle.style0, g, s, rightX, top + 12
                                * line, 1, -1, 0);
                    }
                }
            }
        }
    }

    public final Vector createHitAreas() {
        super.createHitAreas();
        Vector areas = new Vector();

        // One full-screen area with id 1000 sends taps on the dialog to the advance branch of
        // handleHit.
        MapObject area = new MapObject(1000, 0, 0, width, height, null,
                this);
        areas.addElement(area);
        return areas;
    }

    /**
     * Closing waits until entryIndex has passed the last entry and both scrollers have stopped.
     * Typing begins once at most one scroller is still active.
     */
    public final void startThreads() {
        int activeScrollers = 0;
        for (int animIndex = 0; animIndex < (panels).length; animIndex++) {
            scrollers[animIndex].isDone();
            if (scrollers[animIndex].isActive()) {
                ++activeScrollers;
            }
        }
        if (entryIndex >= (entries).size() && activeScrollers == 0) {
            goBack();
        } else if (activeScrollers <= 1 && entryIndex < 0) {
            entryIndex = 0;
        }
        if (entryIndex >= 0 && entryIndex < (entries).size()) {
            DialogBox currentBox = (DialogBox) (entries.elementAt(entryIndex));
            if (segmentIndex < (currentBox.wrappedLines).size()) {
                // Each call reveals 10 more characters. If that reaches or passes the line's end,
                // the line is treated as complete: charIndex resets, segmentIndex moves on, and
                // finished is set when segmentIndex equals the line count.
                charIndex += 10;
                String segment = (currentBox.wrappedLines).elementAt(segmentIndex).toString();
                if (charIndex < segment.length()) {
                    finished = false;
                    // The scan looks up to 10 characters past charIndex, so a code that starts
                    // just before the cut is still found whole.
                    int end = charIndex + 10 > segment.length() ? segment.length() : charIndex + 10;
                    String visible = segment.substring(0, end);
                    int[] lastCode = null;
                    // moves charIndex past any emoji code so that none is shown cut in half
                    while (true) {
                        // Each pass replaces the text before the end of the last found code with
                        // spaces, which keeps positions unchanged, and takes the first code in
                        // Emoji.codes order that still occurs. When no code remains, charIndex
                        // jumps to the end of the last code if that lies past it. For example,
                        // with charIndex 4 and a 5-character code at index 2, charIndex becomes 7.
                        int start = lastCode == null ? 0 : lastCode[0] + lastCode[1];
                        String lower = visible.toLowerCase();
                        String masked = "";
                        int pad = 0;
                        while (pad < start) {
                            masked = masked + " ";
                            pad++;
                        }
                        masked = masked
                                + lower.substring(start, lower.length());
                        int[] found = null;
                        for (int code = 0; code < Emoji.codes.length; code++) {
                            if (masked
                                    .indexOf(Emoji.codes[code].code) != -1) {
                                found = new int[]{
                                        masked
                                                .indexOf(Emoji.codes[code].code),
                                        Emoji.codes[code].code.length()};
                                break;
                            }
                        }
                        if (found == null) {
                            if ((lastCode != null) && (lastCode[0] + lastCode[1] > charIndex)) {
                                charIndex = (lastCode[0] + lastCode[1]);
                            }
                            break;
                        }
                        lastCode = found;
                    }
                } else {
                    charIndex = 0;
                    segmentIndex += 1;
                    finished = (segmentIndex == (currentBox.wrappedLines).size());
                }
            }
        }
        boolean isScrolling = activeScrollers > 0;
        TypewriterDialog tw = this;
        Button close = tw.closeButton;
        Button left = tw.leftButton;
        // All buttons are disabled on every call and open only on the last entry, with every line
        // shown and no scroller active: mode -1 enables decline and skip, and mode -2 enables
        // accept.
        tw.rightButton.disabled = true;
        left.disabled = true;
        close.disabled = true;
        if (!isScrolling && tw.entryIndex == (tw.entries).size() - 1) {
            DialogBox currentEntry = (DialogBox) (tw.entries.elementAt(tw.entryIndex));
            if (tw.segmentIndex == (currentEntry.wrappedLines).size()) {
                if (tw.mode == -1) {
                    Button leftV = tw.leftButton;
                    tw.rightButton.disabled = false;
                    leftV.disabled = false;
                } else if (tw.mode == -2) {
                    tw.closeButton.disabled = false;
                }
            }
        }
        Game2.getInstance().tracker.active = false;
        if (this.layer instanceof MapScreen) {
            // The tracker is cleared on each call. On a kind 0 map screen it points near the
            // bottom right once one of the first five entries is fully shown.
            if (((MapScreen) layer).kind == 0
                    && entryIndex < 5 && (finished)) {
                Game2.getInstance().tracker
                        .trackState(width - 100, height - 30);
                Game2.getInstance().tracker.active = true;
            }
            return;
        }
        // On a game screen where this dialog is the top page and selectedIndex is at most 12 or
        // exactly 14, the tracker points at whichever of accept or decline is enabled.
        if (layer instanceof GameScreen
                && layer.pages.lastElement().equals(this)
                && (GameScreen.getInstance().selectedIndex <= 12 || GameScreen
                .getInstance().selectedIndex == 14)) {
            if (!closeButton.disabled) {
                Game2.getInstance().tracker
                        .trackState(width / 2, height - 15);
                Game2.getInstance().tracker.active = true;
            }
            if (!leftButton.disabled) {
                Game2.getInstance().tracker
                        .trackState(width / 2 - 30, height - 15);
                Game2.getInstance().tracker.active = true;
            }
        }
    }

    public final void handleHit(MapObject hitArea, int x,
                                int y) {
        switch (hitArea.kind) {
            default:
                return;
            // Skip moves past every entry and starts closing scrollers built with each panel's
            // off-screen y; startThreads calls goBack once both have stopped.
            case 200:
                entryIndex = (entries).size();
                segmentIndex = 0;
                charIndex = 0;
                if (entryIndex < (entries).size()) {
                    return;
                }
                scrollers[0] = new TapListener(panels[0], (byte) 1,
                        -(panels[0]).height);
                scrollers[1] = new TapListener(panels[1], (byte) 1, height);
                return;
            case 1000:
                if (entryIndex < 0 || entryIndex >= (entries).size()) {
                    return;
                }
                // A tap while the entry is still typing reveals all its lines at once. An entry is
                // still typing while segmentIndex is before its last line, or on that line with
                // charIndex below length - 1. For an entry of 3 lines at segmentIndex 1, the tap
                // sets segmentIndex to 3, and the next tap advances.
                boolean finishSegment = true;
                DialogBox currentEntry = (DialogBox) (entries.elementAt(entryIndex));
                if (segmentIndex < (currentEntry.wrappedLines).size() - 1) {
                    finished = true;
                    finishSegment = false;
                } else if (segmentIndex == (currentEntry.wrappedLines).size() - 1) {
                    String text = (currentEntry.wrappedLines).elementAt(segmentIndex).toString();
                    if (charIndex < text.length() - 1) {
                        finished = true;
                        finishSegment = false;
                    }
                }
                if (!finishSegment) {
                    charIndex = 0;
                    segmentIndex = (currentEntry.wrappedLines).size();
                    return;
                }
                // On the last entry in modes -1 and -2, taps stop here, so the dialog waits for
                // the enabled buttons.
                if (entryIndex >= (entries).size() - 1
                        && (mode == -1 || mode == -2)) {
                    return;
                }
                entryIndex += 1;
                segmentIndex = 0;
                charIndex = 0;
                if (entryIndex < (entries).size()) {
                    return;
                }
                scrollers[0] = new TapListener(panels[0], (byte) 1, -(panels[0]).height);
                scrollers[1] = new TapListener(panels[1], (byte) 1, height);
                return;
            case 201:
                // Decline and accept both close the dialog and then queue a packet with no
                // payload, code 11 or 10 respectively.
                goBack();
                Packet packet = new Packet((byte) 11);
                packet.enqueue();
                return;
            case 202:
                goBack();
                packet = new Packet((byte) 10);
                packet.enqueue();
                return;
        }
    }

    public final void postEventFrom(int event, Object param, Widget source) {
    }

    public final void postEvent(int event, Object param) {
    }

    public final void clearDragWidget() {
        super.clearDragWidget();
        Zone zone = GameScreen.getInstance().getCurrentZone();
        Requirement entry;
        // A packet is sent only when mode indexes an existing requirement of the current zone
        // whose kind is 5; negative modes skip this check.
        if ((zone != null)
                && (this.mode >= 0)
                && (this.mode < (zone.requirements).size())
                && ((entry = (Requirement) (zone.requirements).elementAt(this.mode)).kind == 5)) {
            new Packet((byte) 12).enqueue();
        }
        try {
            // Any exception from building or queuing this packet is ignored.
            if (this.mode == -10) {
                Packet.ofCodeMinus123((byte) -51).enqueue();
            }
        } catch (Exception e) {
        }
    }
}
