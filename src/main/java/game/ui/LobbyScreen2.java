package game.ui;

import com.tgame.model.Caption;

/**
 * The reconnect context: after the connection dropped it logs in again with the credentials of
 * the last login ({@link LoginTask}); the server then answers as after a normal login.
 */
public final class LobbyScreen2 extends BaseScreen3 {

    /** Logs in again on a fresh connection. */
    public void connect() {
        // The caption goes up before the thread starts, so it shows while the login waits for a
        // connection.
        pushCaption();
        // The login runs off the render thread, so drawing goes on while it connects.
        new Thread(new LoginTask(this)).start();
    }

    /** The login packet for the last account that logged in (the last login form's). */
    public static Packet buildLoginRequest() {
        return LoginPanel.getInstance().buildLoginPacket();
    }

    @Override
    public void paint(Graphics g) {
        TextStyle.drawTextSimple(TextStyle.style0, g, Caption.loadingPrefix, this.width / 2, this.height / 2, 2, -1);
    }
}
