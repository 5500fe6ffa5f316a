// Stand-in for the game's server, which is not part of this project: one client connection.
package server;

import game.ui.Packet;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * One client connection: a thread reads its frames and hands each request to the {@link Dispatch}
 * table; {@link #send(Packet)} writes an answer with the client's own encoder ({@link Packet#encode}).
 * Frames, both ways: {@code [op][len16][body]}, {@code [0xB0][op][len16][zlib]}, {@code [0x80][op][len32][zlib]}.
 */
public final class Session {

    public final GameServer server;
    private final Socket socket;
    private final OutputStream out;

    /** The account logged in on this connection, or null. */
    public Store.Account account;
    /** The character in the world, or null. */
    public Store.Hero hero;

    Session(GameServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    void start() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "stand-in-session");
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends a packet built with {@code new Packet(op)} or a {@code Packet.ofCodeMinusN} sub-opcode packet. */
    public void send(Packet packet) throws IOException {
        byte[] frame = packet.encode(null);
        if (frame == null) {
            throw new IOException("packet " + packet.opcode + " could not be encoded");
        }
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    /** False once the connection has ended. */
    public boolean isOpen() {
        return !socket.isClosed();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing
        }
    }

    private void readLoop() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                Packet request = readFrame(in);
                if (request == null) {
                    break;
                }
                server.dispatch.handle(this, request);
            }
        } catch (IOException | DataFormatException | RuntimeException e) {
            if (!socket.isClosed()) {
                GameServer.log("connection ended: " + e);
            }
        } finally {
            close();
            server.ended(this);
        }
    }

    /** Reads one frame; null at the end of the stream. */
    public static Packet readFrame(DataInputStream in) throws IOException, DataFormatException {
        int first = in.read();
        if (first < 0) {
            return null;
        }
        byte op;
        byte[] body;
        boolean compressed = first == 0xB0 || first == 0x80;
        if (first == 0xB0) {
            op = in.readByte();
            body = new byte[in.readUnsignedShort()];
        } else if (first == 0x80) {
            op = in.readByte();
            int length = in.readInt();
            if (length < 0) {
                throw new IOException("bad frame length " + length);
            }
            body = new byte[length];
        } else {
            op = (byte) first;
            body = new byte[in.readUnsignedShort()];
        }
        in.readFully(body);
        return new Packet(op, compressed ? inflate(body) : body);
    }

    private static byte[] inflate(byte[] data) throws DataFormatException, EOFException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream result = new ByteArrayOutputStream(data.length * 4);
            byte[] chunk = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new EOFException("truncated zlib frame");
                }
                result.write(chunk, 0, n);
            }
            return result.toByteArray();
        } finally {
            inflater.end();
        }
    }
}
