package game.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Networking packet class
 */
public final class Packet implements Cloneable {

    /**
     * Opcode; used by client and server
     */
    public byte opcode;
    /**
     * Handles reading if this is an inbound packet
     */
    public PacketReader reader = null;
    /**
     * Handles writing if this is an outbound packet
     */
    private PacketWriter writer = null;

    /**
     * Creates a sub-opcode packet of type -125
     *
     * @param op1 The sub-opcode
     * @return The formed packet
     */
    public static final Packet ofCodeMinus125(byte op1) {
        // Each factory's body is exactly one sub-opcode byte after the opcode.
        final Packet returnPacket = new Packet((byte) -125);
        // note that these use 1 byte
        returnPacket.writeByte(op1);
        return returnPacket;
    }

    /**
     * Creates a sub-opcode packet of type -124
     *
     * @param op1 Unused; the sub-opcode written is always -128
     * @return The formed packet
     */
    public static final Packet ofCodeMinus124(byte op1) {
        // op1 is ignored, so every packet of type -124 carries the same sub-opcode byte.
        final Packet returnPacket = new Packet((byte) -124);
        returnPacket.writeByte(-128);
        return returnPacket;
    }

    /**
     * Creates a sub-opcode packet of type -123
     *
     * @param op1 The sub-opcode
     * @return The formed packet
     */
    public static final Packet ofCodeMinus123(byte op1) {
        final Packet returnPacket = new Packet((byte) -123);
        returnPacket.writeByte(op1);
        return returnPacket;
    }

    /**
     * Creates a sub-opcode packet of type -122
     *
     * @param op1 The sub-opcode
     * @return The formed packet
     */
    public static final Packet ofCodeMinus122(byte op1) {
        final Packet returnPacket = new Packet((byte) -122);
        returnPacket.writeByte(op1);
        return returnPacket;
    }

    /**
     * Creates a sub-opcode packet of type -112
     *
     * @param op1 The sub-opcode
     * @return The formed packet
     */
    public static final Packet ofCodeMinus112(byte op1) {
        final Packet returnPacket = new Packet((byte) -112);
        returnPacket.writeByte(op1);
        return returnPacket;
    }

    /**
     * Creates a sub-opcode packet of type -111
     *
     * @param op1 The sub-opcode
     * @return The formed packet
     */
    public static final Packet ofCodeMinus111(byte op1) {
        final Packet returnPacket = new Packet((byte) -111);
        returnPacket.writeByte(op1);
        return returnPacket;
    }

    /**
     * Creates an empty outbound packet
     *
     * @param opcode Packet opcode
     */
    public Packet(final byte opcode) {
        this.opcode = opcode;
        // Outbound packets get only a writer. reader stays null, so the read methods on this
        // packet throw NullPointerException.
        writer = new PacketWriter();
    }

    /**
     * Creates an inbound packet from raw data
     *
     * @param opcode Opcode read
     * @param data   Received buffer
     */
    public Packet(final byte opcode, final byte[] data) {
        this.opcode = opcode;
        // Inbound packets get only a reader. writer stays null, so encode returns null for them.
        reader = new PacketReader(data);
    }

    /**
     * Converts this write packet into raw data
     *
     * @param string Unused
     * @return Data to send, with length and opcode prepended
     */
    public final byte[] encode(final String string) {
        try {
            // Without a writer there is nothing to encode. The finally block still runs release().
            if (writer == null)
                return null;

            writer.output.flush();
            final byte[] buffer = writer.buffer.toByteArray();

            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            // when writing raw, we'll use the original length.
            // when we're writing compressed, we'll use the new length
            final int originalLength = buffer.length;
            final byte[] returnValue;

            // Bodies of 99 bytes or fewer are never compressed and always take the 3-byte raw
            // header.
            if (buffer.length > 99) {
                // Best compression is worth the cost here because the result is kept only if it is
                // actually smaller.
                final Deflater compress = new Deflater();

                // reserve four bytes for the header; they are overwritten below
                output.write(buffer, 0, 4);

                compress.setLevel(Deflater.BEST_COMPRESSION);
                compress.setInput(buffer);
                compress.finish();

                final byte[] compressed = new byte[1024];
                final byte[] reallySmall;

                // Drains the deflater 1024 bytes at a time. This loop must run after finish() or
                // finished() never becomes true.
                while (!compress.finished()) {
                    final int compressedLength = compress.deflate(compressed);

                    output.write(compressed, 0, compressedLength);
                }
                // Frees the deflater's native memory. Without it, that memory is held until
                // garbage collection.
                compress.end();
                reallySmall = output.toByteArray();
                // The 2-byte length field can't hold this size, so the long form is used: 0x80,
                // opcode, then a 4-byte big-endian length. Example: 40,004 bytes here gives a
                // 40,006-byte result with length 40,000 in bytes 2 to 5.
                if (reallySmall.length > Short.MAX_VALUE) {
                    // Subtracts the 4 reserved header bytes, so the length counts only the deflate
                    // data.
                    final int tempLength = reallySmall.length - 4 /*offset*/;

                    output.reset();
                    output.write(new byte[]{(byte) 0x80, opcode});
                    output.write(reallySmall);
                    returnValue = output.toByteArray();
                    // Indices 2 to 5 are the 4 reserved bytes, now sitting after the 0x80 and
                    // opcode prefix.
                    returnValue[2] = (byte) ((tempLength >> 24) & 0xFF);
                    returnValue[3] = (byte) ((tempLength >> 16) & 0xFF);
                    returnValue[4] = (byte) ((tempLength >> 8) & 0xFF);
                    returnValue[5] = (byte) (tempLength & 0xFF);
                } else {
                    // Compression is kept only if data plus header beats the raw body. Example:
                    // 100 bytes compressing to 40 gives 44 < 100, so the header is B0, opcode, 00
                    // 28.
                    if (reallySmall.length < buffer.length) {
                        final byte[] daReturn = reallySmall;

                        final int tempLength = daReturn.length - 4 /*offset*/;

                        // The 4 reserved bytes are overwritten in place: marker 0xB0, opcode,
                        // 2-byte big-endian deflate length.
                        daReturn[0] = (byte) 0xB0;
                        daReturn[1] = opcode;
                        daReturn[2] = (byte) ((tempLength >> 8) & 0xFF);
                        daReturn[3] = (byte) (tempLength & 0xFF);

                        returnValue = daReturn;
                    } else {
                        output.reset();
                        // Falls back to raw when compression didn't help. The header is opcode,
                        // then the 2-byte big-endian uncompressed length.
                        output.write(new byte[]{(byte) opcode, (byte) (originalLength >> 8), (byte) originalLength});
                        output.write(buffer);
                        returnValue = output.toByteArray();
                    }
                }
            } else {
                // Raw form. Example: a 50-byte body becomes opcode, 0x00, 0x32, then the 50 bytes.
                output.write(new byte[]{(byte) opcode, (byte) (originalLength >> 8), (byte) originalLength});
                output.write(buffer);
                returnValue = output.toByteArray();
            }

            output.close();
            return returnValue;
        } catch (final Exception ex) {
            Util.logError(ex);
            return null;
        } finally {
            // Runs on every exit, including the null return and the logged-error path.
            release();
        }
    }

    /**
     * Frees memory by destroying reader/writer after the data is required
     */
    public final void release() {
        // Either stream may be null depending on which constructor built this packet.
        if (reader != null)
            reader.close();
        if (writer != null)
            writer.close();
    }

    /**
     * Reads next byte as a boolean
     *
     * @return Value
     */
    public final boolean readBoolean() {
        try {
            return reader.input.readBoolean();
        } catch (final Throwable throwable) {
            // Rethrows read failures, such as EOFException on a short buffer, unchanged and
            // without a throws clause.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Reads next byte
     *
     * @return Value
     */
    public final byte readByte() {
        try {
            return reader.input.readByte();
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Utility method to read an array of bytes
     * The length of the array should be the first Int32 in the packet.
     *
     * @return Buffer read
     */
    public final byte[] readBytes() {
        return reader.readByteArray();
    }

    /**
     * Reads next short
     *
     * @return Value
     */
    public final short readShort() {
        try {
            return reader.input.readShort();
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Reads next unsigned short
     *
     * @return Value
     * @throws java.io.IOException
     */
    public final int readUnsignedShort() throws IOException {
        // Unlike the other reads, this one lets IOException propagate as a checked exception.
        return reader.input.readUnsignedShort();
    }

    /**
     * Reads next 8 bytes
     *
     * @return Value
     */
    public final long readLong() {
        try {
            return reader.input.readLong();
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Reads next 4 bytes
     *
     * @return Value
     */
    public final int readInt() {
        try {
            return reader.input.readInt();
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Reads next string, using `reader.readString()`
     *
     * @return Value
     */
    public final String readString() {
        return reader.readString();
    }

    /**
     * Writes the given byte as 0 or 1
     *
     * @param val Boolean val
     */
    public final void writeBoolean(final boolean val) {
        writer.writeBoolean(val);
    }

    /**
     * Writes the given byte
     *
     * @param val Byte val
     */
    public final void writeByte(final int val) {
        writer.writeByte(val);
    }

    /**
     * Writes an array of bytes, using `writer.writeBytes(buffer)`
     * The 4-byte length of the array is first.
     *
     * @param buffer Buffer to write
     * @throws java.io.IOException
     */
    public final void writeBytes(final byte[] buffer) throws IOException {
        writer.writeBytes(buffer);
    }

    /**
     * Writes two bytes into the packet buffer
     *
     * @param val Value
     * @throws java.io.IOException
     */
    public final void writeShort(final int val) throws IOException {
        writer.writeShort(val);
    }

    /**
     * Writes 4 bytes
     *
     * @param val Value
     * @throws java.io.IOException
     */
    public final void writeInt(final int val) throws IOException {
        writer.writeInt(val);
    }

    /**
     * Writes 8 bytes
     *
     * @param val Value
     * @throws java.io.IOException
     */
    public final void writeLong(final long val) throws IOException {
        writer.writeLong(val);
    }

    /**
     * Writes given string, using `writer.writeString(string)`
     *
     * @param val Value
     * @throws java.io.IOException
     */
    public final void writeString(final String val) throws IOException {
        writer.writeString(val);
    }

    /**
     * Closes the socket if it is connected, wipes the client queue, then sends this packet once reconnected.
     */
    public final void flushQueue() {
        // Keeps stopping the client and polls every 100 ms until it reports disconnected. There is
        // no attempt limit.
        while (NetClient.getInstance().isConnected()) {
            NetClient.getInstance().stop();
            Util.sleep(100L);
        }
        // Anything queued before this call is dropped, so this packet is sent ahead of it.
        NetClient.getInstance().outQueue.clear();

        sendWhenReady();
    }

    /**
     * Places the current packet in the outbound queue, and closes the reader/writer
     */
    public final void enqueue() {
        // When disconnected, the packet is neither queued nor released.
        if (!NetClient.getInstance().isConnected())
            return;
        NetClient.getInstance().queueMessage(this);
        release();
    }

    /**
     * Attempts to auto-reconnect a connection, then mark the packet ready to send
     */
    private void sendWhenReady() {
        try {
            // Reconnection is skipped while the client is stopping. The packet is still queued
            // below.
            if (!NetClient.getInstance().stopping)
                Game2.getInstance().reconnect();

            // Waits at most 20 × 500 ms = 10 s. It queues whether or not the connection came back.
            int attempts = 20;

            while (attempts > 0 && !NetClient.getInstance().isConnected()) {
                attempts--;
                Util.sleep(500L);
            }
        } catch (final Exception ex) {
            Util.logError(ex);
        }
        NetClient.getInstance().queueMessage(this);
        release();
    }

    /**
     * Clones this packet.
     *
     * @return A duplicate packet
     * @throws java.lang.CloneNotSupportedException
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the original's reader and writer, so releasing either one
        // closes both.
        final Packet clone = (Packet) super.clone();

        return clone;
    }

    /**
     * Rethrows the given throwable without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape undeclared. The return type allows
        // callers to write "throw sneakyThrow(t)" so the compiler sees the method end.
        throw (T) thrown;
    }
}
