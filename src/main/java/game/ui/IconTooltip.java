/*
 * Shows a closable panel for an icon. The constructor finds the unit type whose cost field equals
 * the icon id, keeps its name, splits its description into lines, and sizes the panel to fit them.
 * paint draws the frame, the icon, the name and the lines. One hit area covers the whole panel, so
 * any tap on it reaches handleHit, which removes the panel from its parent.
 */
package game.ui;

import java.util.Vector;

/**
 * Tooltip for a reward icon: the icon, the name of the item type drawn with
 * that icon and its description. A tap closes it.
 */
public final class IconTooltip extends ItemGroup {

    private static final int LINE = 13;

    private final int iconId;
    private String name = "";
    private String[] lines = new String[0];

    public IconTooltip(int x, int y, int width, WidgetContainer parent, int iconId) {
        this.parent = parent;
        this.iconId = iconId;
        setPosition(x, y);
        UnitType type = findType(iconId);
        if (type != null) {
            name = type.name == null ? "" : type.name;
            if (type.description != null && type.description.length() > 0) {
                lines = TextStyle.splitLines(TextStyle.style0, type.description, width - 12);
            }
        }
        // The height is a 30-unit header plus 13 units per line, at least 36; three lines give 30
        // + 39 = 69.
        setSize(width, Math.max(36, 30 + lines.length * LINE));
    }

    /** The item type whose icon is {@code iconId}, or null. */
    private static UnitType findType(int iconId) {
        // Any exception is logged and treated as no match, leaving the name empty and no lines.
        try {
            UnitType[] types = Game2.getInstance().unitTypes;
            for (int i = 0; types != null && i < types.length; i++) {
                if (types[i] != null && types[i].cost == iconId) {
                    return types[i];
                }
            }
        } catch (Exception e) {
            Util.logError(e);
        }
        return null;
    }

    @Override
    public void paint(Graphics g) {
        drawFrame(g, 0, 0, width, height, -11, 55, 56, 1, 1);
        IconPainter.drawIcon(g, iconId, 0, 18, 18, 3);
        TextStyle.drawText(TextStyle.style2, g, name, 36, 15, 0, -2560, -16777216);
        for (int i = 0; i < lines.length; i++) {
            // Line i is drawn at the middle of its row: y = 30 + 13i + 6.
            TextStyle.drawText(TextStyle.style0, g, lines[i], 6, 30 + i * LINE + LINE / 2, 0, -1, -16777216);
        }
    }

    @Override
    public void startThreads() {
    }

    @Override
    public Vector createHitAreas() {
        Vector areas = new Vector();
        areas.addElement(new MapObject(TextListPanel.AREA, 0, 0, width, height, null, this));
        return areas;
    }

    @Override
    public void handleHit(MapObject hit, int x, int y) {
        parent.removeChild(this);
    }
}
