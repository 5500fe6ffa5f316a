package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Item detail popup: name and level, description, attributes, time left and the action
 * buttons that fit the item in the window it was tapped in ({@link ItemActions}:
 * Equip, Open or Use in the bag, Put in, Store, Take, Sell or Trade in the item
 * windows), with button ids {@code eventId + action}. It is usually shown
 * through a {@link DialogPanel} ({@code tooltip}), which offers the first
 * action directly.
 */
public final class ItemMenu extends ItemGroup {

    private static final int LINE = 13;
    private static final int CLOSE = 2001;

    /** The quick panel showing this menu, if any. */
    public DialogPanel tooltip;

    /** Close button first, then the actions. */
    public Button[] buttons;

    public Item item;

    private final int eventId;
    private final Slider[] buttonAreas;
    private final Slider textArea;
    private final String[] lines;

    public ItemMenu(int x, int y, int eventId, WidgetContainer parent, Item item) {
        this.parent = parent;
        this.item = item;
        this.eventId = eventId;
        setPosition(x, y);
        int w = 180;
        UnitType type = item.getType();
        Vector text = new Vector();
        if (type != null && type.description != null && type.description.length() > 0) {
            String[] desc = TextStyle.splitLines(TextStyle.style0, type.description, w - 16);
            for (int i = 0; i < desc.length; i++) {
                text.addElement(desc[i]);
            }
        }
        ScriptArg[] attributes = item.getComponents();
        for (int i = 0; attributes != null && i < attributes.length; i++) {
            try {
                text.addElement(attributes[i].getParamText());
            } catch (RuntimeException e) {
                // an attribute the game data does not name
            }
        }
        if (item.expiryTime > 0) {
            // the server sends when a timed item runs out (Item.computeBonusValue reads it so too)
            Item left = item.copy();
            left.expiryTime -= Util.now();
            text.addElement(left.getTimeLeftText());
        }
        lines = new String[text.size()];
        text.copyInto(lines);

        Vector actions = ItemActions.forItem(parent, item);
        // At most 8 lines show and the rest scroll in textArea. With 8 lines h = 30 + 8 * 13 + 28
        // = 162; with 2 lines it is 84.
        int visibleLines = Math.min(lines.length, 8);
        int h = 30 + visibleLines * LINE + 28;
        setSize(w, h);
        buttons = new Button[1 + actions.size()];
        buttons[0] = new Button(w - 17, 3, 0, 0, "", parent, CLOSE, 52);
        for (int i = 0; i < actions.size(); i++) {
            Object[] a = (Object[]) actions.elementAt(i);
            // Buttons step 50 px from x = 8, so three fit in w = 180 (the third ends at 153). The
            // id carries eventId so that handleHit can subtract it back to the action.
            buttons[1 + i] = new Button(8 + i * 50, h - 26, 45, 20, (String) a[0], parent,
                    eventId + ((Integer) a[1]).intValue(), 15);
        }
        buttonAreas = createItems(buttons);
        textArea = new Slider((byte) 1, 0, 26, w, visibleLines * LINE, LINE, lines.length);
    }

    /** The second action button (the one the quick panel adds after "More"), or null. */
    public Button findCaptionButton() {
        // Index 2 because index 0 is the close button.
        return buttons.length > 2 ? buttons[2] : null;
    }

    /** Draws the header: item name and upgrade level. */
    public void drawLevelStars(Graphics g, int x, int y) {
        UnitType type = item.getType();
        String name = type == null ? "" : type.name;
        if (item.level > 0) {
            name = name + " (+" + item.level + ")";
        }
        TextStyle.drawText(TextStyle.style2, g, name, x, y, 0, -2560, -16777216);
    }

    @Override
    public void paint(Graphics g) {
        int tx = g.translateX;
        int ty = g.translateY;
        drawFrame(g, 0, 0, width, height, -11, 55, 56, 1, 1);
        drawLevelStars(g, 8, 13);
        paintWith(g, textArea);
        for (int i = 0; i < lines.length; i++) {
            if (textArea.isIndexVisible(i)) {
                TextStyle.drawText(TextStyle.style0, g, lines[i], 8, i * LINE + LINE / 2, 0, -1, -16777216);
            }
        }
        prepareGraphics(g);
        paintItems(g, buttons, tx, ty);
        placeAt(g, tx, ty);
    }

    @Override
    public void startThreads() {
        textArea.startThreads();
        syncItems(buttons, buttonAreas);
    }

    @Override
    public Vector createHitAreas() {
        Vector areas = new Vector();
        for (int i = 0; i < buttons.length; i++) {
            areas.addElement(buttonAreas[i].newRegion(buttons[i].id, this));
        }
        areas.addElement(textArea.newRegion(TextListPanel.AREA, this));
        // The text and the whole panel are hit areas of kind AREA, added after the buttons, so
        // handleHit ignores a tap outside the buttons instead of closing.
        areas.addElement(new MapObject(TextListPanel.AREA, 0, 0, width, height, null, this));
        return areas;
    }

    @Override
    public void handleHit(MapObject hit, int x, int y) {
        if (hit.kind == TextListPanel.AREA) {
            return;
        }
        close();
        // Every other hit closes the menu first. Only kinds other than CLOSE and 100 then run an
        // action, recovered as the offset from eventId.
        if (hit.kind != CLOSE && hit.kind != 100) {
            ItemActions.run(parent, item, hit.kind - eventId);
        }
    }

    private void close() {
        // When the menu is shown through the quick panel, that panel is removed. The second call
        // also removes the menu itself in either case.
        parent.removeChild(tooltip != null ? (Component2) tooltip : this);
        parent.removeChild(this);
    }
}
