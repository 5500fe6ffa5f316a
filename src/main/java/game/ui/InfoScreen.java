/*
 * Shows a top-up form listing card types received from the server, with two text fields, and sends
 * the entry when button 1002 is hit. The constructor reads the types from the packet into a list
 * box and keeps their ids in a parallel array. `handleHit` builds a packet with
 * `Packet.ofCodeMinus123((byte) 145)`. It writes an id from `ids` indexed by
 * `selection.model.size`, followed by both field texts.
 */
package game.ui;

import com.tgame.model.Caption;

public final class InfoScreen extends PagedScreen
{

    private Component firstField;

    private Component secondField;

    private int offsetY;

    private ItemList selection;

    private int[] ids;

    /** The top-up form: byte n, n x {short id, String name} card types the server takes. */
    public InfoScreen(GameContext context, Packet packet)
    {
        this.layer = context;
        setSize(250, 170);
        // The header height is the vertical origin for every control and label on the form.
        offsetY = getHeaderHeight();
        String[] names = new String[packet.readByte()];
        // `ids[i]` belongs to the i-th name in the list box, so the two arrays must stay the same
        // length and order.
        ids = new int[names.length];
        for (int i = 0; i < names.length; i++)
        {
            ids[i] = packet.readShort();
            names[i] = packet.readString();
        }
        // The list box sits 2 pixels below the header, with the fields 28 and 48 pixels below. The
        // labels drawn in `paint` line up with these offsets.
        selection = addListBox(100, offsetY + 2, 120, names.length, new StringTable(1001, names), this, 0);
        firstField = addSimpleTextField(100, offsetY + 28, 120, "", this, 0);
        secondField = addSimpleTextField(100, offsetY + 48, 120, "", this, 0);
        addCenterButton(Caption.HG, 1002);
    }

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
                    // `selection.model.size` must be a valid index into `ids`, or the write throws
                    // and the catch below discards the packet.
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

        // The second label depends on the list: caption `dw` when `model.size` is 0, else `rr[2]`.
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
