// Stand-in for the game's web server, which is not part of this project: server list and asset archives.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The HTTP side on loopback:
 * <ul>
 * <li>{@code /serverlist.txt}: {@code data/serverlist.txt}, the list ServerListLoader parses; lines written
 * for the default port 19188 get the port the stand-in really listens on.</li>
 * <li>{@code /img<N>/<archive>} and {@code /imgios<N>/<archive>} (the client's versioned asset paths):
 * folder {@code data/assets/<archive>} packed as the client's asset package (entries
 * {@code [UTF path][int32 length][bytes]}, as FileStore.saveArchive unpacks them).</li>
 * </ul>
 */
final class HttpFiles implements HttpHandler {

    private final GameServer server;
    private final HttpServer http;

    HttpFiles(GameServer server, InetSocketAddress address) throws IOException {
        this.server = server;
        this.http = HttpServer.create(address, 0);
        this.http.createContext("/", this);
        this.http.start();
    }

    int port() {
        return http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }

    /** The asset archives: the folders under {@code data/assets}, by name. */
    File[] archives() {
        File[] dirs = new File(server.dataDir, "assets").listFiles(File::isDirectory);
        if (dirs == null) {
            return new File[0];
        }
        Arrays.sort(dirs);
        return dirs;
    }

    /** A folder packed as an asset package. */
    static byte[] pack(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        File[] files = dir.listFiles(File::isFile);
        Arrays.sort(files);
        for (File file : files) {
            byte[] body = Files.readAllBytes(file.toPath());
            out.writeUTF(file.getName());
            out.writeInt(body.length);
            out.write(body);
        }
        out.flush();
        return bytes.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        try {
            if (path.equals("/serverlist.txt")) {
                String text = new String(Files.readAllBytes(new File(server.dataDir, "serverlist.txt").toPath()),
                        StandardCharsets.UTF_8);
                // the client splits the lines on CRLF
                body = text.replace(":" + GameServer.DEFAULT_PORT + ":", ":" + server.port() + ":")
                        .replaceAll("\r?\n", "\r\n").getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("/img(ios)?[0-9]+/[A-Za-z0-9_.]+")) {
                File dir = new File(new File(server.dataDir, "assets"), path.substring(path.lastIndexOf('/') + 1));
                if (dir.isDirectory()) {
                    body = pack(dir);
                }
            }
        } catch (IOException e) {
            GameServer.log("http " + path + ": " + e);
        }
        GameServer.log("http " + path + (body == null ? " 404" : " 200"));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
