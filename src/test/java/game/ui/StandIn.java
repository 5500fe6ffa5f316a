package game.ui;

import java.io.File;

import server.GameServer;

/** Starts the stand-in game server (stubs/server) on free loopback ports and points the program at it. */
final class StandIn {

    private StandIn() {
    }

    /** A new home folder, the stand-in started, sg188.serverlist set to its list; then the program may start. */
    static GameServer start() throws Exception {
        HeadlessGame.newHome();
        GameServer server = new GameServer(new File("stubs/server/data"));
        server.start(0, 0);
        // Set here so the list is in place before the program starts.
        System.setProperty("sg188.serverlist", server.httpUrl() + "serverlist.txt");
        return server;
    }

    /** Logs in with the login context's form (its OK button) and waits for the answer; true when the lobby opened. */
    static boolean login(String user, String password) throws Exception {
        HeadlessGame.onRenderThread(() -> {
            LoginPanel form = ((LoginScreen) Game2.getInstance().host).form;
            form.accountField.setText(user);
            form.passwordField.setText(password);
            form.handleHit(new MapObject(1002, 0, 0, 0, 0, null, form), 0, 0);
            return null;
        });
        // Stops on the lobby or on a dialog on top, such as a refusal. The wait's result is
        // ignored and the host is checked again.
        HeadlessGame.waitFor(20, () -> Game2.getInstance().host instanceof LobbyScreen
                || Game2.getInstance().host.top instanceof Dialog);
        // False after a dialog or a 20 s timeout.
        return HeadlessGame.onRenderThread(() -> Game2.getInstance().host instanceof LobbyScreen);
    }
}
