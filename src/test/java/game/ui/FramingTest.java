/*
 * Builds frames with Packet.encode, checks each frame's header bytes against one of the three
 * layouts, then decodes it with NetClient.readFrame and Session.readFrame and compares opcode and
 * body. Body size and content pick the layout: a short string, 300 random bytes, 5000 zero bytes
 * and 40000 random bytes.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import org.junit.Test;

import server.Session;

/**
 * The frames of {@link Packet#encode}: raw {@code [op][len16]}, zlib {@code [0xB0][op][len16]} and long zlib
 * {@code [0x80][op][len32]}, read back by the client's reader and by the stand-in's.
 */
public class FramingTest {

    private static byte[] frame(byte op, byte[] body) throws Exception {
        Packet packet = new Packet(op);
        packet.writeBytes(body);
        return packet.encode(null);
    }

    /** Reads the frame with both readers and checks that the body comes back. */
    private static void roundTrip(byte[] frame, byte op, byte[] body) throws Exception {
        // Each reader gets its own stream over the same bytes, so one read cannot consume the
        // other's input.
        Packet client = NetClient.readFrame(new DataInputStream(new ByteArrayInputStream(frame)));
        Packet stand = Session.readFrame(new DataInputStream(new ByteArrayInputStream(frame)));
        assertEquals(op, client.opcode);
        assertEquals(op, stand.opcode);
        assertArrayEquals(body, client.readBytes());
        assertArrayEquals(body, stand.readBytes());
    }

    @Test
    public void shortBodyIsRaw() throws Exception {
        byte[] body = "login".getBytes("UTF-8");
        byte[] frame = frame((byte) -123, body);
        assertEquals((byte) -123, frame[0]);
        // The big-endian 16-bit length is the body length plus 4, so "login" (5 bytes) gives 9.
        assertEquals(4 + body.length, (frame[1] & 0xFF) << 8 | frame[2] & 0xFF);
        roundTrip(frame, (byte) -123, body);
    }

    @Test
    public void longBodyThatDoesNotShrinkStaysRaw() throws Exception {
        byte[] body = new byte[300];
        new Random(1).nextBytes(body);
        byte[] frame = frame((byte) 62, body);
        // Random bytes barely compress, so the frame keeps the raw opcode as its first byte.
        assertEquals(62, frame[0]);
        roundTrip(frame, (byte) 62, body);
    }

    @Test
    public void longBodyIsCompressed() throws Exception {
        byte[] body = new byte[5000];
        // Zeros compress well, so this body takes the zlib layout.
        byte[] frame = frame((byte) 62, body);
        assertEquals((byte) 0xB0, frame[0]);
        assertEquals(62, frame[1]);
        // The length counts every byte after the four header bytes.
        assertEquals(frame.length - 4, (frame[2] & 0xFF) << 8 | frame[3] & 0xFF);
        roundTrip(frame, (byte) 62, body);
    }

    @Test
    public void veryLongBodyHasALongLength() throws Exception {
        byte[] body = new byte[40000];
        new Random(2).nextBytes(body);
        byte[] frame = frame((byte) 62, body);
        assertEquals((byte) 0x80, frame[0]);
        assertEquals(62, frame[1]);
        // The 32-bit big-endian length counts every byte after the six header bytes.
        assertEquals(frame.length - 6, (frame[2] & 0xFF) << 24 | (frame[3] & 0xFF) << 16 | (frame[4] & 0xFF) << 8 | frame[5] & 0xFF);
        roundTrip(frame, (byte) 62, body);
    }
}
