package game.ui;

import com.tgame.model.Caption;

public final class InfoScreen extends PagedScreen
{

    private Component firstField;

    private Component secondField;

    private int offsetY;

    private ItemList selection;

    private int[] ids;

    @Override
    public final void postEvent(int i, Object obj)
    {
    }

    @Override
    public final void postEventFrom(int i, Object obj, Widget widget)
    {
    }

    @Override
    public final void handleHit(MapObject event, int i, int i1)
    {

        switch (event.kind)
        {

            case 1002:
                try
                {
                    Packet p = Packet.ofCodeMinus123((byte) 145);
                    p.writeShort(ids[selection.model.size]);
                    p.writeString(firstField.getText());
                    p.writeString(secondField.getText());
                    p.enqueue();
                }
                catch (Exception err)
                {
                }
                break;
        }
    }

    @Override
    public final void paint(Graphics g)
    {
        drawWindowFull(g, x, y, width, height, Caption.aW, (byte) 2, true);
        TextStyle.drawTextSimple(TextStyle.style0, g, Caption.dv, 15, offsetY + 10, 0, -1);
        TextStyle.drawTextSimple(TextStyle.style0, g, Caption.aX, 15, offsetY + 35 + 20, 0, -1);

        if (selection.model.size == 0)
        {
            TextStyle.drawTextSimple(TextStyle.style0, g, Caption.dw, 15, offsetY + 35, 0, -1);
        }
        else
            TextStyle.drawTextSimple(TextStyle.style0, g, Caption.rr[2], 15, offsetY + 35, 0, -1);

    }

    @Override
    public final void startThreads()
    {

    }
}
