package game.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reader utility for networking packets
 */
public final class PacketReader {

    /**
     * Stream to read data from
     */
    public DataInputStream input = null;

    /**
     * Creates a reader utility from the given input stream
     *
     * @param inputStream Input stream of data
     */
    public PacketReader(final DataInputStream inputStream) {
        input = inputStream;
    }

    /**
     * Creates a reader utility from the given input-stream of data.
     *
     * @param inputStream Input stream of data
     */
    public PacketReader(final InputStream inputStream) {
        this(new DataInputStream(inputStream));
    }

    /**
     * Creates a reader utility from the given byte buffer
     *
     * @param buffer Buffer of data
     */
    public PacketReader(final byte[] buffer) {
        this(new DataInputStream(new ByteArrayInputStream(buffer)));
    }

    /**
     * Reads the next unsigned byte
     *
     * @return Unsigned byte value
     */
    public final short readUnsignedByte() {
        try {
            // Widened to short so values 128 to 255 stay positive.
            return (short) input.readUnsignedByte();
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Utility method to read an array of bytes
     * The length of the array should be the first Int32 in the packet.
     *
     * @return Byte buffer read
     */
    public final byte[] readByteArray() {
        try {
            final int length = input.readInt();

            // A negative length would otherwise skip the loop and return an empty array silently.
            if (length < 0)
                throw new IOException("Invalid byte array length: " + length);

            // Caps the up-front allocation at 8192 bytes, so a large declared length only grows
            // memory as data actually arrives. A length of 0 returns an empty array.
            final byte[] chunk = new byte[Math.min(length, 8192)];
            final ByteArrayOutputStream result = new ByteArrayOutputStream(chunk.length);
            int remaining = length;

            while (remaining > 0) {
                // Example: length 20,000 is read as chunks of at most 8192, 8192 and 3616 bytes,
                // with the count depending on how much each read returns.
                final int read = input.read(chunk, 0, Math.min(chunk.length, remaining));

                // Ending the stream early is an error rather than a short result.
                if (read < 0)
                    throw new EOFException("Byte array shorter than declared length: " + length);
                result.write(chunk, 0, read);
                remaining -= read;
            }
            return result.toByteArray();
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Non-file related Buffer Read Utility
     *
     * @param buffer Buffer to read
     * @param offset Read offset
     * @param length Number of bytes to read
     * @return Byte array read
     * @throws java.io.IOException
     */
    public final byte[] readInto(final byte[] buffer, final int offset, final int length) throws IOException {
        // readFully throws EOFException if fewer than length bytes remain. The same buffer is
        // returned, filled starting at offset.
        input.readFully(buffer, offset, length);
        return buffer;
    }

    /**
     * Reads all data which is left in the packet
     *
     * @return Byte array read
     * @throws java.io.IOException
     */
    public final byte[] readRemaining() throws IOException {
        // Sized from available() at this moment, so data not yet buffered is not included.
        final byte[] result = new byte[input.available()];

        input.read(result);
        return result;
    }

    /**
     * Reads everything up to the end of the stream (unlike {@link #readRemaining()}, which only
     * takes what is available at once)
     *
     * @return Byte array read
     * @throws java.io.IOException
     */
    public final byte[] readAll() throws IOException {
        final ByteArrayOutputStream result = new ByteArrayOutputStream();
        final byte[] chunk = new byte[8192];
        int read;

        // Only -1 ends the loop. A 0-byte read just continues.
        while ((read = input.read(chunk)) >= 0)
            result.write(chunk, 0, read);
        return result.toByteArray();
    }

    /**
     * Reads a string from the packet buffer.
     *
     * This will read UTF strings which are above 255 bytes as well.
     *
     * @return The String that was read
     */
    public final String readString() {
        try {
            short b = (short) input.readUnsignedByte();

            // A leading 0 means the string is in DataInput's UTF format, which carries its own
            // 2-byte length. Any other value is a character count of 1 to 255.
            if (b == 0x00) {
                return input.readUTF();
            } else {
                String string = "";
                for (int i = 0; i < b; i++) {
                    // Each byte is an index into TextStyle.alphabet. An index past its end throws
                    // StringIndexOutOfBoundsException, which is rethrown.
                    string += TextStyle.alphabet.charAt((short) input.readUnsignedByte());
                }
                return string;
            }
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Closes the input stream, if it is not already closed
     */
    public final void close() {
        try {
            if (input != null)
                input.close();
        } catch (final Exception ex) {
        }
    }

    /**
     * Rethrows the given throwable without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Same rethrow trick as in Packet: the caller writes "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
