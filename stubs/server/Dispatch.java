// Stand-in for the game's server, which is not part of this project: the opcode table.
package server;

import game.ui.Packet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes each request to the handler an {@link Area} registered for its opcode, or for its opcode and
 * sub-opcode in the groups that carry one (-125, -124, -123, -122, -112, -111, as game.ui.Packet writes
 * them).
 */
public final class Dispatch {

    /** Handles one request of a session; the packet is positioned after the (sub-)opcode. */
    public interface Handler {
        void handle(Session session, Packet request) throws IOException;
    }

    private static final byte[] SUB_GROUPS = {-125, -124, -123, -122, -112, -111};

    private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
    private final java.util.Set<Integer> reported = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());

    /** Registers the handler of a plain opcode. */
    public void on(int opcode, Handler handler) {
        put(key(opcode, 0, false), handler);
    }

    /** Registers the handler of a sub-opcode of a group. */
    public void on(int opcode, int subOpcode, Handler handler) {
        put(key(opcode, subOpcode, true), handler);
    }

    private void put(int key, Handler handler) {
        if (handlers.put(key, handler) != null) {
            throw new IllegalStateException("two handlers for key " + Integer.toHexString(key));
        }
    }

    private static int key(int opcode, int subOpcode, boolean grouped) {
        return grouped ? 0x10000 | (opcode & 0xFF) << 8 | subOpcode & 0xFF : opcode & 0xFF;
    }

    static boolean isGroup(byte opcode) {
        for (int i = 0; i < SUB_GROUPS.length; i++) {
            if (SUB_GROUPS[i] == opcode) {
                return true;
            }
        }
        return false;
    }

    /** Runs the handler of the request; unknown requests are dropped (and logged the first time). */
    void handle(Session session, Packet request) throws IOException {
        boolean grouped = isGroup(request.opcode);
        int sub = grouped ? request.readByte() : 0;
        int key = key(request.opcode, sub, grouped);
        Handler handler = handlers.get(key);
        if (handler == null) {
            if (reported.add(key)) {
                GameServer.log("no handler for " + request.opcode + (grouped ? "/" + sub : "") + " (reported once)");
            }
            return;
        }
        handler.handle(session, request);
    }
}
