/*
 * Shows the player's perks in a scrolling list of 14-pixel rows, one row per perk with its name
 * and level. Tapping a row stores its index, switches to page 1 and rebuilds the lines as a header
 * row followed by the perk's description wrapped to the list width. Button 1000 returns from the
 * description to the list, or leaves the panel when the list is already shown. Every change of
 * page calls refresh and then rebuild, because the slider's row count is taken from the lines
 * array.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * The player's perks ({@link Player#perks}: {@link SkillLevel} copies at the player's level).
 * Page 0 lists them; tapping one shows its description (page 1). {@link Player#loadPerks}
 * refreshes the panel while it is open ({@link #getInstance()} is null otherwise).
 */
public final class PerkPanel extends PagedScreen {
    private static PerkPanel instance;

    /** 0: the list, 1: one perk's description. */
    public int page;
    private int selected;
    private String[] lines = new String[0];
    private Slider list;

    public PerkPanel(GameContext context) {
        this.zOrder = 2;
        this.layer = context;
        this.setSize(260, 170);
        this.addCenterButton(Caption.cK, 1000);
        instance = this;
        refresh();
        rebuild();
    }

    public static PerkPanel getInstance() {
        return instance;
    }

    /** Reads the perks from the player again. */
    public final void refresh() {
        Vector perks = Player.getInstance().perks;
        // If the stored index is past the end of the current perks, for example after the list
        // shrank, the panel falls back to page 0.
        if (page == 1 && selected < perks.size()) {
            SkillLevel perk = (SkillLevel) perks.elementAt(selected);
            String[] text = TextStyle.splitLines(TextStyle.style0, perk.description == null ? "" : perk.description, width - 35);
            // One extra slot for the header, so on page 1 row 0 is the title that paint draws in
            // the highlight colour.
            lines = new String[text.length + 1];
            lines[0] = perk.name + " (Lv " + perk.level + ")";
            System.arraycopy(text, 0, lines, 1, text.length);
            return;
        }
        page = 0;
        lines = new String[perks.size()];
        for (int i = 0; i < perks.size(); i++) {
            SkillLevel perk = (SkillLevel) perks.elementAt(i);
            lines[i] = perk.name + " (Lv " + perk.level + ")";
        }
    }

    /** Lays the lines out again. */
    public final void rebuild() {
        // Uses lines.length, so this must follow refresh; the 14-pixel row height matches the row
        // spacing in paint.
        list = new Slider((byte) 1, 15, 14, width - 35, 112, 14, lines.length);
    }

    @Override
    public final void postEventFrom(int eventId, Object data, Widget source) {
    }

    @Override
    public final void postEvent(int eventId, Object data) {
    }

    @Override
    public final void paint(Graphics g) {
        drawFrameDefault(g, 0, 0, width, height, 80, 55, 56);
        paintWith(g, list);
        for (int i = 0; i < lines.length; i++) {
            if (list.isIndexVisible(i)) {
                TextStyle.drawTextSimple(TextStyle.style0, g, lines[i], 0, 5 + i * 14, 0, page == 1 && i == 0 ? -2560 : -1);
            }
        }
        prepareGraphics(g);
    }

    @Override
    public final void startThreads() {
        list.startThreads();
    }

    @Override
    public final void handleHit(MapObject event, int x, int y) {
        super.handleHit(event, x, y);
        switch (event.kind) {
            case 1010:
                // A press that hit no row, or a row beyond the current lines, is ignored and the
                // page stays unchanged.
                if (page == 0 && list.pressedIndex >= 0 && list.pressedIndex < lines.length) {
                    selected = list.pressedIndex;
                    page = 1;
                    refresh();
                    rebuild();
                }
                break;
            case 1000:
                if (page == 1) {
                    page = 0;
                    refresh();
                    rebuild();
                } else {
                    goBack();
                }
                break;
        }
    }

    @Override
    public final Vector createHitAreas() {
        Vector areas = super.createHitAreas();
        areas.addElement(list.newRegion(1010, this));
        return areas;
    }

    @Override
    public final void clearDragWidget() {
        super.clearDragWidget();
        // Undoes the constructor's registration when the panel is dismissed.
        instance = null;
    }
}
