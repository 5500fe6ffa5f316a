/*
 * Reports the local player's movement to the server as compactly as possible. syncPosition keeps
 * the player's y at 30 or more and sends nothing while the player has an action, the screen is
 * ending or busy2 is set. Otherwise it compares the position with lastX and lastY, the last values
 * sent, stores the new position there and sends one message. That message is a full pair, an x
 * delta or a y delta, and the player's state picks one of two forms. Exceptions are logged, not
 * thrown.
 */
package game.ui;

public final class CameraSync
{

    public CameraSync()
    {
    }

    public static void syncPosition(boolean force)
    {
        try
        {
            if(Player.getInstance().y < 30)
                Player.getInstance().y = 30;
            if(Player.getInstance().action != null || GameScreen.getInstance().ending || GameScreen.busy2)
                return;
            // Example: last sent (100, 50) and player now at (103, 50) give dx 3 and dy 0, so only
            // the x-delta branch below runs.
            int dx = Player.getInstance().x - lastX;
            int dy = Player.getInstance().y - lastY;
            // send the full position when both axes changed or a delta does not fit in a byte
            if(dx != 0 && dy != 0 || dx > 127 || dx < -128 || dy > 127 || dy < -128)
            {
                lastX = (short)Player.getInstance().x;
                lastY = (short)Player.getInstance().y;
                // States 2 and 7 use the first message of each pair; every other state uses the
                // second.
                if(Player.getInstance().state == 2 || Player.getInstance().state == 7)
                {
                    NetClient.getInstance().sendShortPair(lastX, lastY);
                    return;
                } else
                {
                    NetClient.getInstance().sendSecondaryPair(lastX, lastY);
                    return;
                }
            }
            if(dx != 0)
            {
                lastX = (short)Player.getInstance().x;
                lastY = (short)Player.getInstance().y;
                if(Player.getInstance().state == 2 || Player.getInstance().state == 7)
                {
                    NetClient.getInstance().sendUpdate(dx);
                    return;
                } else
                {
                    NetClient.getInstance().sendAction(dx);
                    return;
                }
            }
            if(dy != 0)
            {
                lastX = (short)Player.getInstance().x;
                lastY = (short)Player.getInstance().y;
                if(Player.getInstance().state == 2 || Player.getInstance().state == 7)
                {
                    NetClient.getInstance().sendRequest(dy);
                    return;
                } else
                {
                    NetClient.getInstance().sendCancel(dy);
                    return;
                }
            }
        }
        catch(Exception o)
        {
            Util.logError(o);
        }
    }

    public static short lastX;
    public static short lastY;
    public static Packet audio = null;

}
