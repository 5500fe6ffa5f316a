/*
 * Shows a 180 by 112 dialog with one text field, drawn at `zOrder` 2 without a footer. Button 1001
 * submits the field through `GameScreen.sendAliasRequest`, and button 1002 returns to the previous
 * screen. Hit testing uses one region covering the whole dialog, tied to `toolbar`.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class InputScreen extends PagedScreen
{
    public InputScreen(GameContext context, RosterScreen listener)
    {
        zOrder = 2;
        this.layer = context;
        hasFooter = false;

        this.listener = listener;

        setSize(180, 112);
        nameField = addSimpleTextField(10, 40, 100, "", this, 0);

        // Both buttons sit 35 pixels above the bottom edge, and the second is placed 86 pixels in
        // from the right.
        addButton(26, height - 35, Caption.HG, this, 1001, -8);
        addButton(width - 86, height - 35, Caption.iB, this, 1002, -8);
    }

    private Component nameField;
    public RosterScreen listener;

    @Override
    public final void postEventFrom(int i, Object obj, Widget widget)
    {
    }

    @Override
    public final void postEvent(int i, Object obj)
    {
    }

    @Override
    public final void paint(Graphics g)
    {
        drawFrameDefault(g, 0, 0, width, height, 80, 55, 56);
        TextStyle.drawTextAligned(TextStyle.style0, g, Caption.bd, 10, 25, 0, -1, -16777216);
    }

    @Override
    public final void startThreads()
    {
    }

    @Override
    public final Vector createHitAreas()
    {
        // The superclass is still called, but its returned list is discarded in favour of the
        // single full-size region.
        super.createHitAreas();
        Vector areas = new Vector();
        areas.addElement(new MapObject(0, 0, 0, width, height, toolbar, this));
        return areas;
    }

    @Override
    public final void handleHit(MapObject event, int i, int i1)
    {
        switch (event.kind)
        {
            case 1001:
                try
                {
                    // A blank or whitespace-only entry sends nothing and leaves the dialog open. A
                    // non-blank entry is sent untrimmed.
                    if (nameField.getText().trim().length() == 0)
                        return;

                    // The return value of `clearDragWidget` is not used here.
                    GameScreen.clearDragWidget();
                    GameScreen.sendAliasRequest(nameField.getText());
                }
                catch (Exception e)
                {
                    // Errors while sending are logged, and the dialog stays where it is.
                    Util.logError(e);
                    return;
                }
                break;

            case 1002:
                goBack();
                break;

            default:
                break;
        }
    }
}
