package game.ui;

import com.badlogic.gdx.graphics.Pixmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The local store: named records (small binary files {@code <name>.bin}) and downloaded asset
 * files in one folder, HTTP fetches, and the factory methods that turn bytes and pixmaps into
 * {@link CachedTexture}s.
 * <p>
 * The folder is the system property {@code sg188.home}, by default {@code ~/.sg188}.
 */
public final class FileStore {

    /** The store folder, ending with a separator. */
    public static final String basePath = resolveBasePath();

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;

    /** The key bindings used until the player saves others (arr_keys). */
    private static final short[] DEFAULT_KEYS = {45, 51, 33, 46, 48, 19, 20, 21, 22, 34};

    private FileStore() {
    }

    private static String resolveBasePath() {
        String home = System.getProperty("sg188.home");
        if (home == null || home.trim().length() == 0) {
            home = System.getProperty("user.home") + File.separator + ".sg188";
        }
        // A path given with forward slashes also counts as ending in a separator.
        return home.endsWith(File.separator) || home.endsWith("/") ? home : home + File.separator;
    }

    private static File recordFile(String name) {
        return new File(basePath + name + ".bin");
    }

    /** Writes the bytes to the file through a temporary file, so that a crash never leaves half a file. */
    private static void writeFile(File file, byte[] data) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) {
            // The result of mkdirs is not checked; writing the temporary file throws when the
            // folder is still missing.
            dir.mkdirs();
        }
        // The temporary file sits next to the target, so the move stays within one folder and one
        // file system.
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /*============= RECORDS =============*/

    /** Stores a record. */
    public static synchronized void save(String name, byte[] data) {
        try {
            // A null array is stored as an empty record, which load returns as an empty array, not
            // null.
            writeFile(recordFile(name), data == null ? new byte[0] : data);
        } catch (IOException e) {
            Util.logError(e);
        }
    }

    /** The bytes of a record, or null when there is none. */
    public static synchronized byte[] load(String name) {
        File file = recordFile(name);
        // A folder with the record's name counts as no record.
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            Util.logError(e);
            return null;
        }
    }

    /** A record holding text (UTF-8), or null when there is none. */
    public static String read(String name) {
        byte[] data = load(name);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** A record opened for reading, or null when there is none. */
    public static PacketReader openReader(String name) {
        byte[] data = load(name);
        return data == null ? null : new PacketReader(data);
    }

    /** A yes/no record; false when it was never set. */
    public static boolean getFlag(String name) {
        byte[] data = load(name);
        // Only a first byte of exactly 1 reads as true; an empty record is false.
        return data != null && data.length > 0 && data[0] == 1;
    }

    public static void setFlag(String name, boolean value) {
        save(name, new byte[] {(byte) (value ? 1 : 0)});
    }

    /** Stores a number as a 4-byte record. */
    public static void writeMarker(String name, int value) {
        // Big-endian: 258 is stored as 00 00 01 02.
        save(name, new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    /** Deletes every file of the store whose name starts with the prefix. */
    public static synchronized void delete(String prefix) {
        // Only files directly in the store folder are looked at; an empty prefix matches all of
        // them, assets included.
        File[] files = new File(basePath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith(prefix) && !file.delete()) {
                Util.logMessage("could not delete " + file);
            }
        }
    }

    /** Writes a plain file {@code <name>.<extension>} into the store folder. */
    public static void saveFile(String name, byte[] data, String extension) {
        try {
            writeFile(new File(basePath + name + "." + extension), data);
        } catch (IOException e) {
            Util.logError(e);
        }
    }

    /** Records are written at once; this only makes sure that the store folder exists. */
    public static void save() {
        new File(basePath).mkdirs();
    }

    /** The saved desktop window size (arr_sc: width, height), by default the launcher's 800 x 480. */
    public static short[] getScreenSize() {
        short[] size = readShorts("arr_sc", 2);
        // A record shorter than 4 bytes also gives 800 x 480.
        return size != null ? size : new short[] {800, 480};
    }

    /** The ten key bindings (arr_keys, or the defaults), which are also applied to the input handler. */
    public static short[] loadKeyCodes() {
        short[] codes = readShorts("arr_keys", DEFAULT_KEYS.length);
        if (codes == null) {
            // A copy, so that mapKeys and the caller work on their own array and the defaults stay
            // as they are.
            codes = DEFAULT_KEYS.clone();
        }
        GameInputHandler.mapKeys(codes);
        return codes;
    }

    private static short[] readShorts(String name, int count) {
        byte[] data = load(name);
        if (data == null || data.length < count * 2) {
            return null;
        }
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            // Big-endian signed shorts; the low byte is masked so its sign does not spill into the
            // high bits: 0x01 0x2C gives 300.
            values[i] = (short) ((data[2 * i] << 8) | (data[2 * i + 1] & 0xFF));
        }
        return values;
    }

    /*============= HTTP =============*/

    private static byte[] fetch(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setInstanceFollowRedirects(true);
            // getResponseCode sends the request; redirects are followed before the status is
            // checked, and any status outside 2xx is an error.
            int status = http.getResponseCode();
            if (status / 100 != 2) {
                http.disconnect();
                throw new IOException("HTTP " + status + " for " + url);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) >= 0) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Fetches a text (UTF-8), trying up to {@code attempts} times; null when every try failed. */
    public static String download(String url, int attempts) {
        // A count of zero or less still makes one attempt.
        for (int i = 0; i < Math.max(1, attempts); i++) {
            try {
                return new String(fetch(url), StandardCharsets.UTF_8);
            } catch (IOException | RuntimeException e) {
                Util.logMessage("download failed (" + (i + 1) + "/" + attempts + "): " + url + ": " + e);
            }
        }
        return null;
    }

    /** Fetches a file; null when it failed. */
    public static byte[] readArchive(String url) {
        try {
            return fetch(url);
        } catch (IOException | RuntimeException e) {
            Util.logMessage("download failed: " + url + ": " + e);
            return null;
        }
    }

    /**
     * Unpacks a downloaded asset package into the store folder, where {@link Util#openResource}
     * finds the files. A package is a series of entries {@code [UTF path][int32 length][bytes]}
     * up to its end. Unless {@code overwrite} is set, a file that is already there with the same
     * length is kept.
     */
    public static synchronized void saveArchive(byte[] data, boolean overwrite) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // On a byte array stream available() is exactly what is left, so the loop ends at the
        // package end; a cut-off header throws EOFException.
        while (in.available() > 0) {
            String path = in.readUTF();
            int length = in.readInt();
            // The length is checked before the array is allocated, so a bad length cannot ask for
            // a huge buffer.
            if (length < 0 || length > in.available()) {
                throw new EOFException("broken asset package entry " + path);
            }
            byte[] body = new byte[length];
            in.readFully(body);
            File target = new File(basePath + path);
            String root = new File(basePath).getCanonicalPath();
            // The trailing separator keeps a sibling folder whose name starts with the store's
            // name from passing the prefix test.
            if (!root.endsWith(File.separator)) {
                root = root + File.separator;
            }
            // Canonical paths resolve ".." and links, so an entry that points outside the folder
            // stops the unpacking.
            if (!target.getCanonicalPath().startsWith(root)) {
                throw new IOException("asset path leaves the store folder: " + path);
            }
            // Only the length is compared: a changed file of the same length is kept unless
            // overwrite is set. Entries written before a failure stay written.
            if (overwrite || !target.isFile() || target.length() != length) {
                writeFile(target, body);
            }
        }
    }

    /*============= TEXTURES =============*/

    /** A blank texture of the given size. */
    public static CachedTexture newTexture(int width, int height) {
        return CachedTexture.create(width, height);
    }

    /** A texture from PNG (or JPEG/BMP) bytes. */
    public static CachedTexture decodeTexture(byte[] data) {
        return CachedTexture.fromBytes(data, 0, data.length);
    }

    /** A texture holding the pixmap. */
    public static CachedTexture createTexture(Pixmap pixmap) {
        CachedTexture texture = new CachedTexture();
        texture.pixmap = pixmap;
        texture.width = pixmap.getWidth();
        texture.height = pixmap.getHeight();
        return texture;
    }

    /** The texture stored in a record, or null when there is none. */
    public static CachedTexture loadCached(String name) {
        byte[] data = load(name);
        // An empty record counts as none.
        return data == null || data.length == 0 ? null : decodeTexture(data);
    }

    /** Frees a texture (null is ignored). */
    public static void release(CachedTexture texture) {
        if (texture != null) {
            texture.dispose();
        }
    }
}
