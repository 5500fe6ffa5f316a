package game.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writer utility for networking packets
 */
public final class PacketWriter {

    /**
     * Output buffer to generate packet data
     */
    public ByteArrayOutputStream buffer = null;

    /**
     * Output stream
     */
    DataOutputStream output = null;

    /**
     * Creates a buffer writer using the specified output stream
     *
     * @param outputStream Output stream to write data to
     */
    public PacketWriter(final DataOutputStream outputStream) {
        // buffer stays null here, so saveTo and Packet.encode need the no-arg constructor.
        output = outputStream;
    }

    /**
     * Creates an empty buffer writer
     */
    public PacketWriter() {
        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);
    }

    /**
     * Writes a boolean as 0 or 1, into the buffer
     *
     * @param val Boolean val
     */
    public final void writeBoolean(final boolean val) {
        try {
            output.writeBoolean(val);
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Writes the given byte into the buffer
     *
     * @param val Byte val
     */
    public final void writeByte(final int val) {
        try {
            output.writeByte(val);
        } catch (final Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Utility method that writes an array of bytes into the packet buffer.
     *
     * @param buffer Buffer to write
     * @throws java.io.IOException
     */
    public final void writeBytes(final byte[] buffer) throws IOException {
        // 4-byte big-endian length, then the raw bytes. This matches PacketReader.readByteArray.
        output.writeInt(buffer.length);
        output.write(buffer);
    }

    /**
     * Writes two bytes into the packet buffer
     *
     * @param val
     * @throws java.io.IOException
     */
    public final void writeShort(final int val) throws IOException {
        output.writeShort(val);
    }

    /**
     * Writes 4 bytes into the packet buffer
     *
     * @param val
     * @throws java.io.IOException
     */
    public final void writeInt(final int val) throws IOException {
        output.writeInt(val);
    }

    /**
     * Writes 8 bytes into the packet buffer
     *
     * @param val Value
     * @throws java.io.IOException
     */
    public final void writeLong(final long val) throws IOException {
        output.writeLong(val);
    }

    /**
     * Writes the given string to the packet: strings of 1 to 255 characters as
     * a length byte followed by alphabet indices, others as a 0 byte followed by UTF
     *
     * @param val Value
     * @throws java.io.IOException
     */
    public final void writeString(final String val) throws IOException {
        // The empty string takes the UTF branch, so it becomes 0x00 followed by a zero UTF length.
        // A 0 length byte therefore never means an empty alphabet string.
        if (val.length() > 0 && val.length() <= 255) {
            short b;

            // 1 to 255 fits in one byte. The reader reads it back unsigned.
            output.writeByte(val.length());
            for (int i = 0; i < val.length(); i++) {
                final int alphabetPosition = TextStyle.alphabet.indexOf(val.charAt(i));

                if (alphabetPosition < 0) {
                    // Characters missing from the alphabet become index 0 and read back as the
                    // alphabet's first character.
                    b = 0;
                } else {
                    b = (short) alphabetPosition;
                }
                output.writeByte(b);
            }
        } else {
            output.writeByte(0x00);
            // writeUTF throws UTFDataFormatException if the encoded form exceeds 65535 bytes.
            output.writeUTF(val);
        }
    }

    /**
     * Closes the output stream and output buffer
     */
    public final void close() {
        try {
            if (output != null)
                output.close();
            if (buffer != null)
                buffer.close();
        } catch (final Exception ex) {
            Util.logError(ex);
        }
    }

    /**
     * Saves the buffer of this stream under the given name, then closes and destroys the stream
     *
     * @param saveName name to save as
     */
    public final void saveTo(final String saveName) {
        try {
            // The buffer is saved before the streams are closed and cleared.
            FileStore.save(saveName, buffer.toByteArray());
            if (output != null) {
                output.close();
                // The fields are nulled, so a later close() does nothing and further writes throw
                // NullPointerException.
                output = null;
            }
            if (buffer != null) {
                buffer.close();
                buffer = null;
            }
        } catch (final Exception ex) {
            Util.logError(ex);
        }
    }

    /**
     * Rethrows the given throwable without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
