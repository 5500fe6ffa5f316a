// Stand-in for the game's server, which is not part of this project: a small loopback server that
// speaks the client's framing and answers the requests of the client with the payloads its readers
// read (README, "Wire opcodes"). It has no game rules of its own.
package server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * The core of the stand-in: the TCP listener (one {@link Session} per connection), the opcode table
 * ({@link Dispatch}) that the areas listed in {@link Areas} fill, the in-memory {@link Store} seeded from
 * {@code data/accounts.txt} and the HTTP side ({@link HttpFiles}: server list and asset archives).
 * <p>
 * Start: {@code mvn -B -q compile exec:java -Dexec.mainClass=server.GameServer} (README). Settings (system
 * properties): {@code sg188.server.port} (default 19188), {@code sg188.server.http} (default 19189),
 * {@code sg188.server.data} (default {@code stubs/server/data}); port 0 takes a free port.
 */
public final class GameServer {

    public static final int DEFAULT_PORT = 19188;
    public static final int DEFAULT_HTTP_PORT = 19189;

    /** The data folder: accounts, server list, game data, maps, asset folders. */
    public final File dataDir;
    public final Store store;
    public final Dispatch dispatch = new Dispatch();

    private final Vector sessions = new Vector();
    private ServerSocket listener;
    private HttpFiles http;
    private volatile boolean running;

    public GameServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.store = Store.load(new File(dataDir, "accounts.txt"));
        Area[] areas = Areas.all();
        for (int i = 0; i < areas.length; i++) {
            areas[i].register(this, dispatch);
        }
    }

    /**
     * Opens the game port and the HTTP port on 127.0.0.1 and starts accepting. Port 0 takes a free port;
     * for the game port one below 32768, as the client keeps a server's port in a short.
     */
    public synchronized void start(int port, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        if (port != 0) {
            listener.bind(new InetSocketAddress(loopback, port));
        } else {
            java.util.Random random = new java.util.Random();
            for (int attempt = 0; !listener.isBound(); attempt++) {
                try {
                    listener.bind(new InetSocketAddress(loopback, 20000 + random.nextInt(12000)));
                } catch (IOException e) {
                    if (attempt >= 50) {
                        throw e;
                    }
                    listener.close();
                    listener = new ServerSocket();
                    listener.setReuseAddress(true);
                }
            }
        }
        http = new HttpFiles(this, new InetSocketAddress(loopback, httpPort));
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stand-in-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on 127.0.0.1:" + port() + ", http on " + httpUrl());
    }

    public int port() {
        return listener.getLocalPort();
    }

    public int httpPort() {
        return http.port();
    }

    /** Base address of the HTTP side, ending with a slash. */
    public String httpUrl() {
        return "http://127.0.0.1:" + httpPort() + "/";
    }

    /** The asset archives the HTTP side serves (folders under {@code data/assets}). */
    File[] archives() {
        return http.archives();
    }

    /** Closes the ports and every connection. */
    public synchronized void stop() {
        running = false;
        try {
            if (listener != null) {
                listener.close();
            }
        } catch (IOException ignored) {
            // closing
        }
        if (http != null) {
            http.stop();
        }
        Object[] open = sessions.toArray();
        for (int i = 0; i < open.length; i++) {
            ((Session) open[i]).close();
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = listener.accept();
                Session session = new Session(this, socket);
                sessions.addElement(session);
                session.start();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    void ended(Session session) {
        sessions.removeElement(session);
    }

    static void log(String message) {
        System.out.println("[stand-in server] " + message);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("sg188.server.port", DEFAULT_PORT);
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        int httpPort = Integer.getInteger("sg188.server.http", DEFAULT_HTTP_PORT);
        if (args.length > 1) {
            httpPort = Integer.parseInt(args[1]);
        }
        File data = new File(System.getProperty("sg188.server.data", "stubs/server/data"));
        GameServer server = new GameServer(data);
        server.start(port, httpPort);
        log("client settings: -Dsg188.serverlist=" + server.httpUrl() + "serverlist.txt");
        Thread.currentThread().join();
    }
}
