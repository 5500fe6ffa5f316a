package game.ui;

import com.tgame.model.Caption;

import java.io.IOException;

/**
 * The login and lobby answers of the server, as {@link NetClient#dispatch(Packet)} routes them
 * (README, "Wire opcodes"). Each runs on the render thread and hands the packet to the reader the
 * game has for it.
 */
final class LoginReplies {

    private LoginReplies() {
    }

    /** Answer to a login or to a new character: the lobby list, read by {@link LobbyScreen#loadSlots}. */
    static void onLobby(Packet packet) throws IOException {
        Game2 game = Game2.getInstance();
        // Only a login from the login form saves the account. A reconnect from LobbyScreen2 is
        // answered here too but saves nothing.
        if (game.host instanceof LoginScreen) {
            ((LoginScreen) game.host).loginAccepted();
        }
        // The waiting caption is taken down before the lobby replaces the screen.
        if (game.host != null) {
            game.host.popIfCaption();
        }
        LobbyScreen lobby = new LobbyScreen();
        // The slots are read before the lobby is shown, so its first frame already has them.
        lobby.loadSlots(packet);
        game.showScreen(lobby);
    }

    /** Answer to a character pick: the character, read by {@link Player#loadFull}; the world opens. */
    static void onEnterWorld(Packet packet) throws IOException {
        Game2 game = Game2.getInstance();
        if (game.host != null) {
            game.host.popIfCaption();
        }
        // This is cleared before the character is read, which ends the reconnect to the same
        // character that onConnectionLost marked.
        Game2.connectState = 0;
        Player.getInstance().loadFull(packet);
        // a protection code kept by RecordPanel (aupro<id>) unlocks the character's items again
        RecordPanel.clearRecord();
    }

    /**
     * {@link Wire#MAP}: short map id, byte kind, String title, short width, short height, short x,
     * short y (where the player stands), byte n, n x {byte m, m x {short x, short y}} (the walls).
     */
    static void onMap(Packet packet) {
        short id = packet.readShort();
        byte kind = packet.readByte();
        String title = packet.readString();
        short width = packet.readShort();
        short height = packet.readShort();
        short x = packet.readShort();
        short y = packet.readShort();
        // Each wall is a byte count of points, followed by that many x/y short pairs.
        Path[] walls = new Path[packet.readByte()];
        for (int i = 0; i < walls.length; i++) {
            walls[i] = new Path();
            walls[i].points = new GridCell[packet.readByte()];
            for (int j = 0; j < walls[i].points.length; j++) {
                // Java evaluates arguments left to right, so the first short read is x and the
                // second is y, as on the wire.
                walls[i].points[j] = GridCell.create(packet.readShort(), packet.readShort());
            }
        }
        // The map is entered first. Only then is the player stopped and placed where the server
        // says.
        GameScreen.getInstance().enterMap(id, kind, title, width, height, walls);
        Player me = Player.getInstance();
        me.stop();
        me.setPosition(x, y);
        // The drawn position is set as well, so the player appears at (x, y) at once instead of
        // moving there from the old map's spot.
        me.drawX = x;
        me.drawY = y;
    }

    /** {@link Wire#DIALOG}: a server dialog with an OK button over the current screen. */
    static void onDialog(Packet packet) {
        String text = packet.readString();
        Game2.getInstance().host.openDialog(text);
    }

    /** {@link Wire#MESSAGE}: a message line on the current screen. */
    static void onMessage(Packet packet) {
        String text = packet.readString();
        // Arguments are evaluated left to right, so the text is read before the int, matching the
        // wire order.
        Game2.getInstance().host.showMessage(text, packet.readInt());
    }

    /** {@link Wire#ASK_PLAYER_INFO}: the server asks for the player's name and age ({@link LoginDialog}, -123/-106). */
    static void onAskPlayerInfo(Packet packet) {
        GameContext host = Game2.getInstance().host;
        LoginDialog form = new LoginDialog(host);
        // This centres the form on the context: a 400 px form on an 800 px context gets x = (800 -
        // 400) / 2 = 200.
        form.setPosition((host.width - form.width) / 2, (host.height - form.height) / 2);
        host.push(form);
    }

    /** Answer to -123/-106: boolean accepted (the form closes), String text for a dialog. */
    static void onPlayerInfo(Packet packet) {
        GameContext host = Game2.getInstance().host;
        if (packet.readBoolean()) {
            // Only an accepted answer closes the form; the dialog text shows either way.
            host.clearKind(2); // LoginDialog's layer
        }
        host.openDialog(packet.readString());
    }

    /**
     * A login found no connection (Packet.sendWhenReady waited in vain): the retry dialog, 10007
     * try again ({@link LoginScreen#login()}, {@link LobbyScreen2#connect()}), 10008 give up.
     */
    static void onConnectFailed() {
        GameContext host = Game2.getInstance().host;
        // Only the two contexts that start a login on a fresh connection show the retry dialog;
        // elsewhere the failure is dropped.
        if (host instanceof LoginScreen || host instanceof LobbyScreen2) {
            host.showDialog(Caption.connectFailed, 10007, 10008, null);
        }
    }

    /**
     * The connection dropped without being closed on purpose: in the lobby or the world the
     * lost-connection panel ({@link MessagePanel}: log in again, or quit). Lost in the world, the
     * next lobby enters the same character again ({@link Game2#connectState}).
     */
    static void onConnectionLost() {
        Game2 game = Game2.getInstance();
        // A loss on the login form or in LobbyScreen2 shows no panel here.
        if (game.host instanceof LobbyScreen || game.host instanceof GameScreen) {
            // Only a loss in the world sets connectState to 1; a loss in the lobby leaves it
            // unchanged.
            if (game.host instanceof GameScreen) {
                Game2.connectState = 1;
            }
            MessagePanel panel = new MessagePanel();
            panel.show(Caption.connectionLost, game.host);
            game.host.push(panel);
        }
    }
}
