package server;

import java.util.ArrayList;
import java.util.List;

/** Lets the tests read what the stand-in's world area heard (requests that get no answer). */
public final class WorldAccess {

    private WorldAccess() {
    }

    public static List<String> heard(GameServer server) {
        List<String> heard = WorldArea.of(server).heard;
        // The list is copied under its own lock, so a test can go through it while the server
        // still adds to it.
        synchronized (heard) {
            return new ArrayList<String>(heard);
        }
    }
}
