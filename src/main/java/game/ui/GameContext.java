/*
 * Keeps a stack of full-screen pages, each tagged with a zOrder, and builds the dialogs and
 * banners pushed onto it. The pages vector is kept sorted by zOrder with top as its last entry, so
 * refreshTop runs after every change. The context pushes itself first, with zOrder 0, as the base
 * page. Pushing a page with a nonzero zOrder first removes every page of that zOrder. Negative
 * event ids pop or clear pages, and other ids are forwarded. A spinner page tracked in current is
 * removed before most banners are shown.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public abstract class GameContext
        extends WidgetContainer {
    /**
     * Shared by every instance and created when the class is initialised.
     */
    public static Vector stackRegistry;
    /**
     * Pages sorted ascending by zOrder; the last one is top and receives pointer releases, and
     * refreshTop throws NoSuchElementException if the vector becomes empty.
     */
    public Vector pages;
    public WidgetContainer top;
    /** The wait spinner page pushed by {@link #pushCaption()}, while it is up. */
    public WidgetContainer current;

    public GameContext() {
        this.pages = new Vector();
        // zOrder 0 marks the context as the base page; clearAll only clears zOrders 1 to 5, so it
        // survives.
        this.zOrder = 0;
        this.setPosition(0, 0);
        this.setSize(Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
        // Pushing itself means pages is not empty right after construction, so top is valid at
        // once.
        this.push(this);
    }

    public final WidgetContainer getTop() {
        return this.top;
    }

    public abstract void onShow();

    public abstract void onHide();

    public final void push(final WidgetContainer page) {
        // Every Button child is deselected and its hit map slot reset, and MarkerActor buttons get
        // onTap; this happens even when the push is then ignored as a duplicate.
        for (int i = 0; i < this.children.size(); ++i) {
            if (this.children.get(i) instanceof Button) {
                final Button button = (Button) this.children.get(i);
                button.selected = false;
                if (button.hitMap != null) {
                    button.hitMap.activeSlot = -1;
                }
                if (this.children.get(i) instanceof MarkerActor) {
                    ((MarkerActor) this.children.get(i)).onTap();
                }
            }
        }
        // A page already on the stack is neither added twice nor moved.
        if (this.pages.contains(page)) {
            return;
        }
        // A zOrder-5 page on top has its drag widget cleared, and all zOrder-5 pages are removed
        // before the new page goes on.
        if (this.top != null && this.top.zOrder == 5) {
            ((BaseScreen2) this.top).clearDragWidget();
            this.clearKind(5);
        }
        // Only one page per nonzero zOrder stays: pushing a zOrder-3 dialog first removes any
        // zOrder-3 page already there.
        if (page.zOrder != 0) {
            this.clearKind(page.zOrder);
        }
        this.pages.addElement(page);
        this.refreshTop();
    }

    public final void pop(final WidgetContainer widgetContainer) {
        this.pages.removeElement(widgetContainer);
        // Forgets current when it is the page being removed.
        if (widgetContainer == this.current) {
            this.current = null;
        }
        this.refreshTop();
    }

    public final void pushImageDialog(final CachedTexture image) {
        final Dialog dialog = new Dialog(Caption.imageDialogTitle, this, 0);
        dialog.icon = image;
        // Only the dialog's last default child is removed before the two buttons are added; event
        // ids 10004 and 10005 tell the buttons apart.
        dialog.children.removeElementAt(dialog.children.size() - 1);
        dialog.addLeftButton(Caption.confirmLabel, 10004);
        dialog.addRightButton(Caption.alternateLabel, 10005);
        // Text field at x 74, y 75, 50 wide, with input type 4.
        dialog.addItem(74, 75, 50, "", 0).inputType = 4;
        this.push(dialog);
    }

    public final void pushTextInput(final String title, final CachedTexture image, final byte kind) {
        final TextInputPanel panel = new TextInputPanel(Caption.imageDialogTitle, this, 0);
        panel.background = image;
        panel.title = title;
        panel.code = kind;
        // All default children are removed here, unlike pushImageDialog, which drops only the last
        // one.
        panel.children.clear();
        // The single button sends id 190. The field below is centred by placing it at half the
        // panel width minus 25 for its 50 width, so a 240-wide panel puts it at 95..145. The field
        // is also kept as contentPanel.
        panel.addCenterButton(Caption.confirmLabel, 190);
        (panel.contentPanel = panel.addItem(panel.width / 2 - 25, 75, 50, "", 0)).inputType = 4;
        this.push(panel);
    }

    public final void showConfirm(final String text, final int acceptId, final Widget listener) {
        final Dialog dialog = new Dialog(text, this, 0);
        // The listener is stored as buttonPanel; accept carries acceptId, while decline always
        // carries the fixed id 10003.
        dialog.buttonPanel = listener;
        dialog.children.removeElementAt(dialog.children.size() - 1);
        dialog.addLeftButton(Caption.acceptLabel, acceptId);
        dialog.addRightButton(Caption.declineLabel, 10003);
        this.push(dialog);
    }

    public final void showDialog(final String text, final int acceptId, final int declineId, final Widget listener) {
        final Dialog dialog = new Dialog(text, this, 0);
        dialog.buttonPanel = listener;
        // Clears every default child rather than only the last, and the caller chooses both button
        // ids.
        dialog.children.clear();
        dialog.addLeftButton(Caption.acceptLabel, acceptId);
        dialog.addRightButton(Caption.declineLabel, declineId);
        this.push(dialog);
    }

    public final void pushSubtitled(final String text, final String subtitle, final int acceptId,
                                    final int declineId, final Widget listener) {
        final Dialog dialog = new Dialog(text, this, 0);
        dialog.subtitle = subtitle;
        dialog.buttonPanel = listener;
        dialog.children.removeElementAt(dialog.children.size() - 1);
        dialog.addLeftButton(Caption.acceptLabel, acceptId);
        dialog.addRightButton(Caption.declineLabel, declineId);
        this.push(dialog);
    }

    public final Dialog openDialog(final String text) {
        final Dialog dialog = new Dialog(text, this, 0);
        this.push(dialog);
        return dialog;
    }

    public final void pushTimedDialog(final String text, final int duration) {
        // Mode 3 plus the timeout set this dialog apart; its single close button sends 10010.
        final Dialog dialog = new Dialog(text, this, 3);
        dialog.timeout = duration;
        dialog.children.clear();
        dialog.addCenterButton(Caption.closeLabel, 10010);
        this.push(dialog);
    }

    private void pushListPanel(final StringTable stringGrid) {
        this.push(new ListPanel(stringGrid, this, (byte) 0, true));
    }

    public final void clearAll() {
        this.clearKind(5);
        this.clearKind(4);
        this.clearKind(3);
        this.clearKind(2);
        this.clearKind(1);
    }

    /**
     * The scan runs from the end so that removeElementAt does not shift entries not yet visited.
     * Any exception restarts the whole pass, and the loop repeats until a pass completes without
     * one.
     */
    public final void clearKind(final int kind) {
        while (true) {
            try {
                for (int i = this.pages.size() - 1; i >= 0; --i) {
                    final WidgetContainer widgetContainer = (WidgetContainer) this.pages.elementAt(i);
                    if (widgetContainer.zOrder == kind) {
                        this.pages.removeElementAt(i);
                    }
                }
                this.refreshTop();
            } catch (Exception ex) {
                continue;
            }
            break;
        }
    }

    public final void refreshTop() {
        // Sorting by zOrder keeps top on a page of the highest zOrder present; lastElement throws
        // when pages is empty.
        sortByZOrder(this.pages);
        this.top = (WidgetContainer) this.pages.lastElement();
    }

    public final void forwardPointerReleased(final int x, final int y) {
        this.top.onPointerReleased(x, y);
    }

    @Override
    public final void dispatchEventFrom(final int eventId, final Object data, final Widget source) {
        // Exceptions are swallowed, such as a ClassCastException when data has the wrong type for
        // -7 or -8.
        try {
            // Negative ids are stack commands. -1 clears zOrders 5 down to 1. Ids -2 to -6 each
            // clear the single zOrder equal to 7 plus the id, so -4 clears 3. -7 pops data, -8
            // shows data as a list and -11 moves focus. Every other id goes to postEventFrom.
            switch (eventId) {
                case -1: {
                    this.clearAll();
                    break;
                }
                case -2: {
                    this.clearKind(5);
                    break;
                }
                case -3: {
                    this.clearKind(4);
                    break;
                }
                case -4: {
                    this.clearKind(3);
                    break;
                }
                case -5: {
                    this.clearKind(2);
                    break;
                }
                case -6: {
                    this.clearKind(1);
                    break;
                }
                case -7: {
                    this.pop((WidgetContainer) data);
                    break;
                }
                case -8: {
                    this.pushListPanel((StringTable) data);
                    break;
                }
                case -11: {
                    this.focusNext();
                    break;
                }
                default: {
                    this.postEventFrom(eventId, data, source);
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void dispatchEvent(final int eventId, final Object data) {
        this.postEvent(eventId, data);
    }

    @Override
    public Vector createHitAreas() {
        return null;
    }

    public final void showScrollMessage(final String text, final int color) {
        // A spinner page on top is popped before the banner is shown; showListMessage below skips
        // this step.
        this.popIfCaption();
        ScrollBanner.startThreads().addMessage(text, TextStyle.style2, -2560);
    }

    public final void showMessage(final String text, final int color) {
        this.popIfCaption();
        TipBanner.startThreads().addMessage(text, TextStyle.style0, color);
    }

    public static void showListMessage(final String text, final int color) {
        ListBanner.startThreads().addMessage(text, TextStyle.style0, -7812062);
    }

    public final void showToast(final String text, final int color) {
        this.popIfCaption();
        MessagePanel2.startThreads().addMessage(text, TextStyle.style0, -2560);
    }

    public final void popIfCaption() {
        if (this.top instanceof SpinnerScreen) {
            this.pop(this.top);
        }
    }

    public final void pushCaption() {
        // The spinner is kept in current so that pop can forget it once it is removed;
        // popIfCaption removes whichever SpinnerScreen is on top.
        this.push(this.current = new SpinnerScreen(this));
    }

    static {
        GameContext.stackRegistry = new Vector();
    }
}
