/*
 * Builds a settings panel whose radio options depend on the game's baseScale. It also has a notify
 * checkbox and, on screens at least 1120 by 840, a confirm checkbox. A radio pick is held pending
 * in selectedIndex while the persisted value (settings int 2) stays in force until the player
 * answers a dialog, which returns to handleHit as region 2002 or 2003. The confirm checkbox works
 * the same way: postEventFrom undoes the click and asks for confirmation, then region 2004 or 2005
 * applies or discards it. Accepted changes are written to Settings and flushed with
 * FileStore.save.
 */
package game.ui;

import com.tgame.model.Caption;

/** Option selection panel; the available options depend on the game mode. */
public final class DifficultyPanel extends PagedScreen {

    /**
     * Radio buttons in creation order. The array index is the value stored in settings int 2, and
     * it does not follow top-to-bottom screen order: under scale 2, index 2 sits on top at y 75.
     */
    private RadioButton[] buttons;
    private SelectionGroup selector;
    private CheckBox notifyCheck;
    private CheckBox confirmCheck;

    /**
     * Pending choice. It differs from selector.count only while the confirm dialog is open, and it
     * is written to settings when region 2002 is hit.
     */
    private int selectedIndex;

    public DifficultyPanel(GameContext ctx) {
        this.layer = ctx;

        // Vertical shift added to every row below the optional confirm checkbox, which takes the
        // slot at y 68.
        int extra = 0;
        if (GameApp.getInstance().config.width >= 1120 && GameApp.getInstance().config.height >= 840) {
            extra = 12;
            // Clicking this checkbox posts event 102. The checkbox exists only on large screens,
            // so event 102 and regions 2004/2005 can only arise there.
            confirmCheck = addCheckBox(25, 68, Caption.sn[0], 102);
            CheckBox check = this.confirmCheck;
            Settings settings = Settings.getInstance();
            boolean confirm = settings.getBool(15);
            check.checked = confirm;
        }

        // Scale 3 has four options instead of at most three, so the panel is 14 pixels taller (224
        // versus 210, plus extra).
        if (Game2.getInstance().baseScale == 3) {
            setSize(230, 224 + extra);
        } else {
            setSize(230, 210 + extra);
        }

        // Group changes arrive in postEventFrom as event 100, and count holds the index of the
        // chosen button.
        this.selector = new SelectionGroup(100);
        this.selectedIndex = Settings.getInstance().getInt(2);
        SelectionGroup group = this.selector;
        int index = this.selectedIndex;
        group.count = index;
        RadioButton button;
        // Button count per scale is 1 for scale 1, 3 for scales 2 and 4 to 6, and 4 for scale 3.
        // The stored index must be below that count, or it is reset below.
        switch (Game2.getInstance().baseScale) {
            case 1:
                this.buttons = new RadioButton[1];
                button = this.addMenuItem(25, 75 + extra, Caption.hu, this, this.selector);
                this.buttons[0] = button;
                break;
            case 2:
                this.buttons = new RadioButton[3];
                button = this.addMenuItem(25, 110 + extra, Caption.hv, this, this.selector);
                this.buttons[0] = button;
                button = this.addMenuItem(25, 145 + extra, Caption.hu, this, this.selector);
                this.buttons[1] = button;
                button = this.addMenuItem(25, 75 + extra, Caption.hw, this, this.selector);
                this.buttons[2] = button;
                break;
            case 3:
                this.buttons = new RadioButton[4];
                button = this.addMenuItem(25, 105 + extra, Caption.hw, this, this.selector);
                this.buttons[0] = button;
                button = this.addMenuItem(25, 135 + extra, Caption.hv, this, this.selector);
                this.buttons[1] = button;
                button = this.addMenuItem(25, 165 + extra, Caption.hu, this, this.selector);
                this.buttons[2] = button;
                button = this.addMenuItem(25, 75 + extra, Caption.hx, this, this.selector);
                this.buttons[3] = button;
                break;
            case 4:
            case 5:
            case 6:
                this.buttons = new RadioButton[3];
                button = this.addMenuItem(25, 75 + extra, Caption.hw, this, this.selector);
                this.buttons[0] = button;
                button = this.addMenuItem(25, 110 + extra, Caption.hv, this, this.selector);
                this.buttons[1] = button;
                button = this.addMenuItem(25, 145 + extra, Caption.hu, this, this.selector);
                this.buttons[2] = button;
        }

        // Out-of-range stored values are reset to 0 and persisted. For example, index 3 saved
        // under scale 3 and then loaded under scale 2 gives 3 >= 3 buttons. A stored 0 also enters
        // this branch, which just rewrites 0 and marks the first button.
        if (this.selector.count <= 0 || this.selector.count >= this.buttons.length) {
            SelectionGroup resetGroup = this.selector;
            int first = 0;
            resetGroup.count = first;
            this.selectedIndex = 0;
            Settings.getInstance().setInt(2, this.selectedIndex);

            for (int i = 0; i < this.buttons.length; ++i) {
                RadioButton item = this.buttons[i];
                boolean cleared = false;
                item.selected = cleared;
            }

            // count was just set to 0, so this marks buttons[0].
            button = this.buttons[this.selector.count];
            boolean marked = true;
            button.selected = marked;
        }

        this.backButton = this.createBackButton();
        // Placed 30 pixels above the bottom edge, so it follows the height chosen above. Event 101
        // persists it as flag 8.
        this.notifyCheck = this.addCheckBox(25, this.height - 30, Caption.hy, 101);
        CheckBox check = this.notifyCheck;
        boolean notify = Settings.getInstance().getBool(8);
        check.checked = notify;
    }

    @Override
    public final void postEvent(int event, Object param) {}

    @Override
    public final void postEventFrom(int event, Object param, Widget source) {
        switch (event) {
            case 100:
                // Reacts only to a real change. selectedIndex takes the new choice, but the
                // visible selection and selector.count go back to the stored value until the
                // dialog is answered: region 2002 applies the choice and 2003 discards it.
                if (this.selector.count != this.selectedIndex) {
                    int previous = this.selectedIndex;
                    this.selectedIndex = this.selector.count;

                    for (int i = 0; i < this.buttons.length; ++i) {
                        RadioButton item = this.buttons[i];
                        boolean cleared = false;
                        item.selected = cleared;
                    }

                    // Marks the still-persisted choice rather than the new one, so the display
                    // does not move before confirmation.
                    RadioButton current = this.buttons[Settings.getInstance().getInt(2)];
                    boolean marked = true;
                    current.selected = marked;
                    // keep the old choice until the dialog is confirmed
                    SelectionGroup group = this.selector;
                    int restored = previous;
                    group.count = restored;
                    Game2 game;
                    (game = Game2.getInstance()).host.showDialog(Caption.hz, 2002, 2003, this);
                    return;
                }
                break;
            case 101: {
                // The notify checkbox is saved at once, with no dialog and no FileStore.save.
                Settings settings = Settings.getInstance();
                boolean notify = this.notifyCheck.checked;
                settings.setFlag(8, notify);
                return;
            }
            case 102: {
                // Reverts the click by reloading flag 15, so the checkbox shows the stored state
                // while the dialog is open. The dialog text then depends on whether that stored
                // state is on (sn[1]) or off (sn[2]).
                CheckBox check = this.confirmCheck;
                Settings settings = Settings.getInstance();
                boolean confirm = settings.getBool(15);
                check.checked = confirm;
                Game2 game;
                if (this.confirmCheck.checked) {
                    (game = Game2.getInstance()).host.showDialog(Caption.sn[1], 2004, 2005, this);
                    return;
                }
                (game = Game2.getInstance()).host.showDialog(Caption.sn[2], 2004, 2005, this);
                break;
            }
            default:
                break;
        }

    }

    @Override
    public final void paint(Graphics g) {
        // Two heading lines are drawn at y 47 and 60, aligned with the first button's x. Each
        // button's caption is then drawn 18 pixels right of and 21 pixels below that button.
        this.drawWindow(g, this.x, this.y, this.width, this.height, Caption.hA, (byte) 2);
        TextStyle style = TextStyle.style0;
        String text = Caption.hB;
        int left = this.buttons[0].x;
        TextStyle.drawTextAligned(style, g, text, left, 47, 0, -2560, -16777216);
        style = TextStyle.style0;
        text = Caption.hC;
        left = this.buttons[0].x;
        TextStyle.drawTextAligned(style, g, text, left, 60, 0, -2560, -16777216);
        // Caption indexes must match the button order the constructor built for the same scale.
        // For example, scale 3 labels buttons[3], the top one at y 75, with rl[1].
        switch (Game2.getInstance().baseScale) {
            case 1:
                style = TextStyle.style0;
                text = Caption.rl[0];
                left = this.buttons[0].x;
                TextStyle.drawTextAligned(style, g, text, left + 18, this.buttons[0].y + 21, 0, -6488, -10275328);
                break;
            case 2:
                style = TextStyle.style0;
                text = Caption.rl[2];
                left = this.buttons[0].x;
                TextStyle.drawTextAligned(style, g, text, left + 18, this.buttons[0].y + 21, 0, -6488, -10275328);
                style = TextStyle.style0;
                text = Caption.rl[3];
                left = this.buttons[1].x;
                TextStyle.drawTextAligned(style, g, text, left + 18, this.buttons[1].y + 21, 0, -6488, -10275328);
                style = TextStyle.style0;
                text = Caption.rl[1];
                left = this.buttons[2].x;
                TextStyle.drawTextAligned(style, g, text, left + 18, this.buttons[2].y + 21, 0, -6488, -10275328);
                break;
            case 3:
                style = TextStyle.style0;
                text = Caption.rl[3];
                left = this.buttons[0].x;
                TextStyle.drawTextAligned(style, g, text, left + 18, this.buttons[0].y + 21, 0, -6488, -10275328);
                style = TextStyle.style0;
                text = Caption.rl[4];
                left = this.buttons[1].x;
                TextStyle.drawTextAligned(style, g, text, left + 18, this.buttons[1].y + 21, 0, -6488, -10275328);
                style = TextStyle.style0;
                text = Caption.rl[5];
                left = this.buttons[2].x;
                TextStyle.drawTextAligned(style, g, text, left + 18, this.buttons[2].y + 21, 0, -6488, -10275328);
                style = TextStyle.style0;
                text = Caption.rl[1];
                left = this.buttons[3].x;
                TextStyle.drawTextAligned(style, g, text, left + 18, this.buttons[3].y + 21, 0, -6488, -10275328);
                break;
            case 4:
            case 5:
            case 6:
                style = TextStyle.style0;
                text = Caption.rl[5];
                left = this.buttons[0].x;
                TextStyle.drawTextAligned(style, g, text, left + 18, this.buttons[0].y + 21, 0, -6488, -10275328);
                style = TextStyle.style0;
                text = Caption.rl[6];
                left = this.buttons[1].x;
                TextStyle.drawTextAligned(style, g, text, left + 18, this.buttons[1].y + 21, 0, -6488, -10275328);
                style = TextStyle.style0;
                text = Caption.rl[7];
                left = this.buttons[2].x;
                TextStyle.drawTextAligned(style, g, text, left + 18, this.buttons[2].y + 21, 0, -6488, -10275328);
        }

    }

    @Override
    public final void handleHit(MapObject region, int x, int y) {
        try {
            switch (region.kind) {
                // 2002 accepts the pending choice: it persists selectedIndex, marks that button
                // and flushes settings to storage. selector.count is not changed here.
                case 2002:
                    for (int i = 0; i < this.buttons.length; ++i) {
                        RadioButton item = this.buttons[i];
                        boolean cleared = false;
                        item.selected = cleared;
                    }

                    Settings.getInstance().setInt(2, this.selectedIndex);
                    RadioButton current = this.buttons[Settings.getInstance().getInt(2)];
                    boolean marked = true;
                    current.selected = marked;
                    FileStore.save();
                    break;
                case 2003:
                    // 2003 discards the pending choice. selector.count still holds the previous
                    // value restored in postEventFrom.
                    this.selectedIndex = this.selector.count;
                    break;
                case 2004:
                    // 2004 accepts the toggle. It flips the checkbox from its stored state,
                    // persists it as flag 15, flushes, and reapplies the viewport at the
                    // configured screen size.
                    CheckBox check = this.confirmCheck;
                    boolean toggled = !this.confirmCheck.checked;
                    check.checked = toggled;
                    Settings.getInstance().setFlag(15, this.confirmCheck.checked);
                    FileStore.save();
                    GameApp.getInstance().getBaseScreen().setViewport(GameApp.getInstance().config.getWidth(), GameApp.getInstance().config.getHeight());
                    break;
                case 2005:
                    CheckBox restoredCheck = this.confirmCheck;
                    // 2005 keeps the checkbox as stored.
                    boolean stored = Settings.getInstance().getBool(15);
                    restoredCheck.checked = stored;
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // Any exception in these steps is logged, and the remaining steps of that case are
            // skipped.
            Util.logError(e);
        }

    }

    @Override
    public final void startThreads() {}

}
