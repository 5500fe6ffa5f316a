/*
 * Shows a small popup in front of an `ItemMenu` for one item, with a close button, the item's
 * level stars and up to three short action buttons. When no suitable action exists, or once
 * `closed` is set, it paints, ticks and routes hits through the menu itself. The constructor picks
 * the action, sizes and clamps the popup, and builds the button row. If the same item was opened
 * again within one second, it fires that action at once. On each tick `startThreads` also points
 * the shared `StateTracker` at this panel when `GameScreen`'s `selectedIndex` and `hoverIndex`
 * match one of several item cases.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class DialogPanel extends ItemGroup
{
    public ItemMenu menu;
    private int x;
    private int y;
    /**
     * The starting popup size is 157 by 50. Only the width can grow, to fit the item's name.
     */
    private int width2 = 157, height2 = 50;
    private boolean closed;

    /**
     * Slot 0 is the close button (kind 100). Slot 1 is the chosen menu action, slot 2 is the `pA`
     * button (kind 101), and slot 3 is an optional second menu action.
     */
    private Button[] buttons = new Button[5];
    private Slider[] buttonActions = new Slider[3];
    /**
     * These two fields are static, so they are shared by all popups. They hold the item and time
     * of the previous opening, which lets the constructor spot a quick repeat.
     */
    private static Item lastServer;
    private static long lastOpenedMillis;

    /**
     * Also static; it is reset by each construction and gates painting for the first 100 ms.
     */
    private static long openedAt;

    /**
     * This is set when the constructor fired the action itself; the next paint then removes the
     * panel without drawing.
     */
    private boolean connecting;

    public DialogPanel(int x, int y, ItemMenu menu)
    {
        this.menu = menu;
        this.menu.tooltip = this;
        setSize(menu.width, menu.height);
        parent = menu.parent;
        this.x = x;
        this.y = y;

        ItemMenu menu1 = menu;
        Button button1 = null;
        // Takes the first menu button labelled `am` or `U`, or labelled `T` when the menu has more
        // than two buttons. If none matches, `button2` stays null and the popup defers to the
        // menu.
        for (int i = 0; i < menu1.buttons.length; i++)
        {
            if (menu1.buttons[i].label.equals(Caption.am)
                    || (menu1.buttons[i].label.equals(Caption.T) && menu1.buttons.length > 2)
                    || menu1.buttons[i].label.equals(Caption.U))
            {
                button1 = menu1.buttons[i];
                break;
            }
        }
        Button button2 = button1;

        openedAt = Util.now();
        if (button2 != null)
        {
            // Fix dialog if width is not enough
            Item item1 = menu.item;
            // The width must leave 32 pixels beside the text "name (+level)". A name measuring 140
            // units raises `width2` from 157 to 172.
            int width3 = TextStyle.measureUnits(TextStyle.style2, item1.getType().name + " (+" + item1.level + ")");
            if (width2 < width3 + 32)
            {
                width2 = width3 + 32;
            }

            // Moves left in 32-pixel steps until the right edge fits the parent. With x 300, width
            // 157 and parent width 400, x goes 300 to 268 to 236, where 393 fits.
            while (this.x + width2 > parent.width)
            {
                this.x -= 32;
            }
            // Keeps an 8-pixel margin below the popup at the bottom of the screen.
            if (this.y + height2 + 8 > Game2.getInstance().screenHeight)
            {
                this.y = Game2.getInstance().screenHeight - height2 - 8;
            }

            buttons[0] = new Button(width2 - 17, 3, 0, 0, "", parent, 100, 52);
            // Copies the chosen menu button's label and id, so a hit on it reaches the menu
            // through the default branch of `handleHit`.
            buttons[1] = new Button(8, 23, 50, 0, button2.label, parent, button2.id, 15);
            // Kind 101 switches the popup to the full menu instead of acting.
            buttons[2] = new Button(58, 23, 50, 0, Caption.pA, parent, 101, 15);
            Button button3 = menu.findCaptionButton();
            if (button3 != null)
            {
                buttons[3] = new Button(108, 23, 50, 0, button3.label, parent, button3.id, 15);
            }
            // Starts at 1, so the close button keeps the size it was built with.
            for (int i2 = 1; i2 < buttons.length; i2++)
            {
                if (buttons[i2] != null)
                {
                    buttons[i2].setSize(45, 20);
                }
            }
            buttonActions = createItems(buttons);

            // A second opening of the same item within 1000 ms fires the main action. The
            // constructor passes slot 1's region to `handleHit`, which removes the panel and
            // forwards the hit to the menu, unless the id is 100, 101 or 1011.
            if (item1.equals(lastServer) && openedAt - lastOpenedMillis < 1 * 1000)
            {
                connecting = true;
                parent.focusWidget = null;
                handleHit(buttonActions[2].newRegion(buttons[1].id, this), 0, 0);
            }
            else
            {
                // Otherwise this opening is recorded, so a repeat can be detected next time.
                lastServer = item1;
                lastOpenedMillis = openedAt;
            }
        }
        else
        {
            // With no matching action, every call is delegated to the menu.
            closed = true;
        }
    }

    @Override
    public final void paint(Graphics g)
    {
        if (connecting)
        {
            // A popup that already fired its action detaches and clears focus instead of drawing.
            close();
            parent.focusWidget = null;
            return;
        }
        if (Util.now() - openedAt < 100)
        {
            return;
        }
        // The current translation is captured before any drawing and handed to `paintItems` to
        // place the buttons.
        int originX = g.translateX;
        int originY = g.translateY;
        if (closed)
        {
            menu.paint(g);
            return;
        }
        drawFrame(g, 0, 0, width2, height2, -11, 55, 56, 1, 1);
        menu.drawLevelStars(g, 8, 10);
        paintItems(g, buttons, originX, originY);
    }

    @Override
    public final void startThreads()
    {
        if (closed)
        {
            // A closed popup follows the menu's position and lets the menu run its own tick. An
            // open one keeps its clamped `x` and `y` and syncs buttons with their actions.
            setPosition(menu.x, menu.y);

            menu.startThreads();
        }
        else
        {
            setPosition(x, y);
            syncItems(buttons, buttonActions);
        }

        // Point the tracker at this panel when the current step matches
        DialogPanel panel = this;
        int index = GameScreen.clearDragWidget().selectedIndex;
        Game2.getInstance();
        // Tracking only runs when `selectedIndex` is 12 or less and this panel holds its parent's
        // focus.
        if (index <= 12 && panel.parent.focusWidget.equals(panel))
        {
            Requirement marker1 = GameScreen.getInstance().getCurrentEntry();
            // This is the bottom-right corner of the panel, using the inherited `GridCell`
            // position rather than the private clamped `x`/`y`, offset by the parent's origin.
            int i2 = panel.parent.x + ((GridCell) panel).x + panel.width;
            int i3 = panel.parent.y + ((GridCell) panel).y + panel.height;

            // Each case requires a particular `hoverIndex`, usually together with a specific item
            // id. On a match, `sendClick` aims the tracker and the method returns.
            switch (GameScreen.clearDragWidget().selectedIndex)
            {
                case 0:
                {
                    ItemMenu menu;
                    if (GameScreen.clearDragWidget().hoverIndex == 0 && (menu = panel.menu).item.itemId == 28)
                    {
                        panel.sendClick(i2, i3);
                        return;
                    }
                    break;
                }
                case 1:
                {
                    ItemMenu menu;
                    if (GameScreen.clearDragWidget().hoverIndex == 1 && (menu = panel.menu).item.itemId == 378)
                    {
                        panel.sendClick(i2, i3);
                        return;
                    }
                    break;
                }
                case 2:
                {
                    ItemMenu menu;
                    if (GameScreen.clearDragWidget().hoverIndex == 1 && (menu = panel.menu).item.itemId == 194)
                    {
                        panel.sendClick(i2, i3);
                        return;
                    }
                    break;
                }
                case 3:
                {
                    if (GameScreen.clearDragWidget().hoverIndex == 1)
                    {
                        panel.sendClick(i2, i3);
                        return;
                    }
                    else
                    {
                        ItemMenu menu;
                        if (GameScreen.clearDragWidget().hoverIndex == 4 && (menu = panel.menu).item.itemId == 379)
                        {
                            panel.sendClick(i2, i3);
                            return;
                        }
                    }
                    break;
                }
                case 6:
                {
                    ItemMenu menu;
                    // Case 6 also requires that a current entry exists and that the player stands
                    // exactly on its `x`/`y`.
                    if (GameScreen.clearDragWidget().hoverIndex >= 0 && (menu = panel.menu).item.itemId == 380
                            && marker1 != null
                            && Player.getInstance().x == marker1.x && Player.getInstance().y == marker1.y)
                    {
                        panel.sendClick(i2, i3);
                        return;
                    }
                    break;
                }
                case 8:
                {
                    // Case 8 matches whatever item `findActiveSlot` returns, rather than a fixed
                    // id.
                    Item item1 = Player.getInstance().findActiveSlot();
                    ItemMenu menu;
                    if (GameScreen.clearDragWidget().hoverIndex == 9 && item1 != null
                            && (menu = panel.menu).item.itemId == item1.itemId)
                    {
                        panel.sendClick(i2, i3);
                        return;
                    }
                    break;
                }
                case 9:
                {
                    TradeWindow2 trade;
                    // Case 9 aims at the panel's top-left corner, not its bottom-right.
                    int i5 = panel.parent.x + ((GridCell) panel).x;
                    int i6 = panel.parent.y + ((GridCell) panel).y;
                    if (GameScreen.clearDragWidget().hoverIndex == 10 && panel.parent instanceof TradeWindow2)
                    {
                        ItemMenu menu;
                        ItemMenu menu1;
                        // A click is sent only when the trade window's selected index differs from
                        // its last index, or the item category is 1 or 21. The tracker is
                        // activated either way.
                        if ((trade = (TradeWindow2) panel.parent).getSelectedIndex() != ((TradeWindow2) panel.parent)
                                .getLastIndex() || (menu = panel.menu).item.getType().category == 1
                                || (menu1 = panel.menu).item.getType().category == 21)
                        {
                            panel.sendClick(i5, i6);
                        }

                        StateTracker tracker;
                        (tracker = Game2.getInstance().tracker).active = true;
                        return;
                    }
                    break;
                }
                case 10:
                {
                    if (GameScreen.clearDragWidget().hoverIndex == 5 && panel.parent instanceof InventoryWindow)
                    {
                        // Case 10 aims 70 left and 12 up from the bottom-right corner, but only
                        // inside an `InventoryWindow`.
                        Game2.getInstance().tracker.trackState(i2 - 70, i3 - 12);

                        StateTracker tracker;
                        (tracker = Game2.getInstance().tracker).active = true;
                        return;
                    }
                    break;
                }
                case 11:
                {
                    if (panel.parent instanceof ItemBagScreen)
                    {
                        ItemMenu menu;
                        if ((menu = panel.menu).item.itemId == 383 && marker1 != null
                                && Player.getInstance().x == marker1.x
                                && Player.getInstance().y == marker1.y)
                        {
                            // Case 11 aims 35 left and 12 up from the bottom-right corner. It
                            // falls through to break rather than returning.
                            Game2.getInstance().tracker.trackState(i2 - 35, i3 - 12);

                            StateTracker tracker;
                            (tracker = Game2.getInstance().tracker).active = true;
                        }
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    }

    private void sendClick(int x, int y)
    {
        StateTracker tracker;
        // When open, the target is offset 28 right and 35 down from the given point.
        if (!closed)
        {
            Game2.getInstance().tracker.trackState(x + 28, y + 35);
        }
        else
        {
            // When closed, the given coordinates are not used. The target is taken from the
            // panel's own bottom-right corner: 70 left for items of weight 2 or more, else 35
            // left, and 12 up in both cases.
            int i2 = parent.x + super.x + width;
            int i3 = parent.y + super.y + height;

            ItemMenu menu;
            if ((menu = this.menu).item.weight >= 2)
            {
                Game2.getInstance().tracker.trackState(i2 - 70, i3 - 12);
            }
            else
            {
                Game2.getInstance().tracker.trackState(i2 - 35, i3 - 12);
            }
        }

        (tracker = Game2.getInstance().tracker).active = true;
    }

    @Override
    public final Vector createHitAreas()
    {
        Vector vector = new Vector();
        if (closed)
        {
            return menu.createHitAreas();
        }

        // Adds one region for each slot that has both an action and a button.
        for (int i = 0; i < buttonActions.length; i++)
        {
            if (buttons[i] != null)
            {
                vector.addElement(buttonActions[i].newRegion(buttons[i].id, this));
            }
        }
        // The final region covers the whole popup with kind 1011, which `handleHit` ignores.
        vector.addElement(new MapObject(1011, 0, 0, width2, height2, null, this));
        return vector;
    }

    @Override
    public final void handleHit(MapObject event, int i, int i1)
    {
        if (closed)
        {
            menu.handleHit(event, i, i1);
            return;
        }

        switch (event.kind)
        {
            // Kind 100 is the close button: the panel is removed and the menu is not told.
            case 100:
                close();
                return;

            case 101:
                // Kind 101 hands control to the menu, which from then on paints and handles hits.
                closed = true;
                return;

            case 1011:
                return;

            default:
                // Every other kind is a menu action id. The popup removes itself first, then the
                // menu receives the same event.
                close();
                menu.handleHit(event, i, i1);
                return;
        }
    }

    private void close()
    {
        parent.removeChild(this);
    }
}
