package game.ui;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.tgame.model.Caption;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * Static helpers: logging, time, number/time formatting, text templates, geometry tests,
 * random numbers, string splitting and the access to bundled and downloaded assets.
 */
public final class Util {

    private static final Random RANDOM = new Random();

    /** A span longer than this (ten years in ms) is taken as an absolute time, not a duration. */
    private static final long TIMESTAMP_THRESHOLD = 10L * 365L * 24L * 3600L * 1000L;

    private Util() {
    }

    /*============= LOGGING =============*/

    /** Writes an exception with its stack trace to the error log. */
    public static void logError(Throwable error) {
        if (error == null) {
            return;
        }
        System.err.println("[sg188] " + error);
        error.printStackTrace();
    }

    /** Writes a line to the log. */
    public static void logMessage(String message) {
        System.out.println("[sg188] " + message);
    }

    /*============= TIME =============*/

    /** Wall-clock time in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Wall-clock time in whole seconds. */
    public static int nowSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** The game's frame counter. */
    public static long currentTick() {
        return Game2.getInstance().tick;
    }

    /** Sleeps, ignoring interruptions. */
    public static void sleep(long millis) {
        try {
            // A negative span sleeps 0 instead of making Thread.sleep throw
            // IllegalArgumentException.
            Thread.sleep(Math.max(0L, millis));
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so callers can still see it; the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** Seconds since midnight, local time. */
    private static int secondOfDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    /** True when the local time of day lies between the two second-of-day marks (inclusive). */
    public static boolean inRange(int startSecond, int endSecond) {
        int s = secondOfDay();
        // No wrap past midnight: when start is after end the result is always false.
        return s >= startSecond && s <= endSecond;
    }

    /** Seconds from now until the given second of the day (0 when it has passed today). */
    public static int secondsUntil(int secondOfDay) {
        // Counts forward within today only; a mark that has passed gives 0, not the time until
        // tomorrow.
        return Math.max(0, secondOfDay - secondOfDay());
    }

    /** Index of today in a Monday-first week (0 = Monday ... 6 = Sunday): the day's shop tab. */
    public static int currentCategory() {
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday): Monday 2 -> (2 + 5) % 7 = 0, Sunday 1 -> 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /*============= FORMATTING =============*/

    /** Fills the {@code %s} placeholders of a template with the values, in order. */
    public static String format(String template, Object... values) {
        if (template == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(template.length() + 16);
        int from = 0;
        int next = 0;
        int at;
        // Stops at the last value: extra placeholders stay as a literal %s, extra values are
        // dropped, and a null value prints as "null".
        while ((at = template.indexOf("%s", from)) >= 0 && next < values.length) {
            out.append(template, from, at).append(values[next++]);
            // Skips the two placeholder characters so they are not copied.
            from = at + 2;
        }
        out.append(template, from, template.length());
        return out.toString();
    }

    /** A line with a count: fills its {@code %s} placeholder, or appends the count when it has none. */
    public static String appendCount(String line, String count) {
        if (line == null) {
            return count;
        }
        // e.g. "Gold: %s" with "5" gives "Gold: 5", and "Gold" gives "Gold 5".
        return line.contains("%s") ? format(line, count) : line + " " + count;
    }

    /** A number with thousand separators, e.g. 1.234.567. */
    public static String formatNumber(long value) {
        String digits = Long.toString(Math.abs(value));
        StringBuilder out = new StringBuilder(digits.length() + 8);
        // lead is the digits before the first dot: 1234567 has 7 digits, lead 1, dots before
        // indexes 1 and 4 -> 1.234.567; 123456 has lead 0 -> 123.456.
        int lead = digits.length() % 3;
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (i - lead) % 3 == 0) {
                out.append('.');
            }
            out.append(digits.charAt(i));
        }
        // The sign is added after grouping, so it never counts as a digit.
        return value < 0 ? "-" + out : out.toString();
    }

    /** A duration given in seconds, as {@code [Nd ][h:]mm:ss}. */
    public static String formatTime(int seconds) {
        // Multiplied as a long, so large second counts do not overflow int.
        return formatDuration(seconds * 1000L);
    }

    /**
     * A time value in milliseconds: a span is shown as {@code [Nd ][h:]mm:ss}, an absolute time
     * (anything past 1980) as {@code HH:mm dd/MM/yyyy}.
     */
    public static String formatDuration(long millis) {
        // Shown in the default time zone.
        if (millis >= TIMESTAMP_THRESHOLD) {
            return new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date(millis));
        }
        // A negative span shows as 0:00.
        long total = Math.max(0L, millis / 1000L);
        long days = total / 86400L;
        long hours = total % 86400L / 3600L;
        long minutes = total % 3600L / 60L;
        long secs = total % 60L;
        StringBuilder out = new StringBuilder();
        if (days > 0) {
            out.append(days).append("d ");
        }
        // Hours appear once there is a day or an hour, and minutes then get two digits: 3725 s ->
        // 1:02:05, 90061 s -> 1d 1:01:01, 65 s -> 1:05.
        if (days > 0 || hours > 0) {
            out.append(hours).append(':');
            if (minutes < 10) {
                out.append('0');
            }
        }
        out.append(minutes).append(':');
        if (secs < 10) {
            out.append('0');
        }
        return out.append(secs).toString();
    }

    /** A second of the day (0..86399) as {@code HH:mm}: the time windows of the event schedule. */
    public static String formatTimeOfDay(int secondOfDay) {
        // The % 24 wraps values past a day: 90000 -> 01:00.
        return String.format("%02d:%02d", secondOfDay / 3600 % 24, secondOfDay % 3600 / 60);
    }

    /** The local time of day of a timestamp, as {@code HH:mm}. */
    public static String formatClock(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    /** Shortens a text to at most {@code maxChars} characters, marking the cut with "..". */
    public static String truncate(Object text, int maxChars) {
        String s = String.valueOf(text);
        // Below 3 no cut is made; otherwise e.g. ("abcdef", 5) -> "abc..". A null text becomes
        // "null".
        if (s.length() <= maxChars || maxChars < 3) {
            return s;
        }
        return s.substring(0, maxChars - 2) + "..";
    }

    /** The text colour (ARGB) for a rank or quality level: white, green, blue, purple, orange, red. */
    public static int colorForLevel(int level) {
        switch (level) {
            case 1:
                return -1;
            case 2:
                return -16711936;
            case 3:
                return -16746753;
            case 4:
                return -3407617;
            case 5:
                return -26368;
            default:
                // Levels above 5 share one colour; 0 and negative levels get the same colour as
                // level 1.
                return level > 5 ? -65536 : -1;
        }
    }

    /** The name of a character class. */
    public static String classNameOf(int code) {
        String[] names = Caption.classNames;
        // An unknown code or a missing table gives an empty name.
        return names != null && code >= 0 && code < names.length ? names[code] : "";
    }

    /*============= TEXT =============*/

    /** Splits at every occurrence of the separator (taken literally, not as a pattern). */
    public static String[] split(String text, String separator) {
        if (text == null) {
            return new String[0];
        }
        Vector parts = new Vector();
        int from = 0;
        int at;
        // An empty separator never splits: the whole text comes back as one part.
        while (separator.length() > 0 && (at = text.indexOf(separator, from)) >= 0) {
            parts.addElement(text.substring(from, at));
            from = at + separator.length();
        }
        // The rest after the last separator is always added, so n separators give n + 1 parts,
        // empty ones included: "a,,b" -> [a, , b].
        parts.addElement(text.substring(from));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * The text without leading blanks. A wrapped line keeps its trailing space (TextStyle.wrapWords), so
     * that an edited multi-line field (TextField) can rebuild its text from its lines.
     */
    public static String trimLine(String text) {
        return text == null ? "" : text.replaceFirst("^\\s+", "");
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static byte[] toBytes(String text) {
        // UTF-8 whatever the platform default; null gives an empty array.
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Obfuscates a stored text (account names, passwords, mail receivers) so that it is not kept
     * readable on disk: letters and digits are rotated by a position-dependent amount; every other
     * character stays, so the result is still within {@link TextStyle#alphabet}.
     */
    public static String encode(String text) {
        return rotate(text, 1);
    }

    /** Reverses {@link #encodeString(String)}. */
    public static String decodeString(String text) {
        return rotate(text, -1);
    }

    /**
     * Only ASCII letters and digits change and the length stays the same, so positions line up for
     * the reverse.
     */
    private static String rotate(String text, int direction) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The shift cycles 3..9 with the position: index 0 moves by 3, index 6 by 9, index 7
            // by 3 again; "ab" -> "df".
            int shift = direction * (i % 7 + 3);
            char c = chars[i];
            if (c >= 'a' && c <= 'z') {
                // floorMod keeps the negative shifts of decoding inside the alphabet: 'a' shifted
                // by -3 gives 'x'.
                chars[i] = (char) ('a' + Math.floorMod(c - 'a' + shift, 26));
            } else if (c >= 'A' && c <= 'Z') {
                chars[i] = (char) ('A' + Math.floorMod(c - 'A' + shift, 26));
            } else if (c >= '0' && c <= '9') {
                // Digits wrap mod 10: '9' shifted by 3 gives '2'.
                chars[i] = (char) ('0' + Math.floorMod(c - '0' + shift, 10));
            }
        }
        return new String(chars);
    }

    /*============= NUMBERS AND GEOMETRY =============*/

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /** The absolute difference of two numbers. */
    public static int diff(int a, int b) {
        return a > b ? a - b : b - a;
    }

    /** Rounds the quotient up: the number of rows or pages needed for {@code count} items. */
    public static int ceilDiv(int count, int perRow) {
        if (perRow <= 0) {
            return 0;
        }
        // e.g. 10 items at 4 per row -> 3 rows; a perRow of 0 or less gives 0 instead of dividing
        // by zero.
        return (count + perRow - 1) / perRow;
    }

    /** Straight-line distance between two points, rounded down. */
    public static int distance(int x1, int y1, int x2, int y2) {
        // The squares are taken in long so they cannot overflow int.
        long dx = x2 - x1;
        long dy = y2 - y1;
        return (int) Math.sqrt((double) (dx * dx + dy * dy));
    }

    public static int distanceBetween(Element a, Element b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    /** True when the point lies in the rectangle spanned by (x1,y1) and (x2,y2), edges included. */
    public static boolean isInside(int x1, int y1, int x2, int y2, int px, int py) {
        return px >= x1 && px <= x2 && py >= y1 && py <= y2;
    }

    /** True when the rectangles (ax1,ay1)-(ax2,ay2) and (bx1,by1)-(bx2,by2) overlap. */
    public static boolean intersects(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        return ax1 <= bx2 && ax2 >= bx1 && ay1 <= by2 && ay2 >= by1;
    }

    /** The crossing point of segments a1-a2 and b1-b2, or null when they do not cross. */
    public static GridCell intersect(GridCell a1, GridCell a2, GridCell b1, GridCell b2) {
        long rx = a2.x - a1.x;
        long ry = a2.y - a1.y;
        long sx = b2.x - b1.x;
        long sy = b2.y - b1.y;
        // A zero denominator means the segments are parallel or collinear, which is reported as no
        // crossing.
        long denom = rx * sy - ry * sx;
        if (denom == 0) {
            return null;
        }
        long qpx = b1.x - a1.x;
        long qpy = b1.y - a1.y;
        // t and u are positions along a and b (0 = start, 1 = end); both must lie in [0, 1],
        // endpoints included.
        double t = (double) (qpx * sy - qpy * sx) / denom;
        double u = (double) (qpx * ry - qpy * rx) / denom;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        // Rounded to the nearest whole cell.
        return GridCell.create((int) Math.round(a1.x + t * rx), (int) Math.round(a1.y + t * ry));
    }

    /** The point of segment a-b nearest to p. */
    public static GridCell closestPointOnSegment(GridCell p, GridCell a, GridCell b) {
        long dx = b.x - a.x;
        long dy = b.y - a.y;
        long lengthSq = dx * dx + dy * dy;
        // A zero-length segment has only one point, so that point is the nearest.
        if (lengthSq == 0) {
            return GridCell.create(a.x, a.y);
        }
        // Projects p onto the line, then clamps so the result stays between a and b.
        double t = (double) ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSq;
        t = Math.max(0.0, Math.min(1.0, t));
        return GridCell.create((int) Math.round(a.x + t * dx), (int) Math.round(a.y + t * dy));
    }

    /*============= RANDOM =============*/

    /** A random number in [0, bound); 0 when bound is not positive. */
    public static int randomInt(int bound) {
        // Guards nextInt, which throws for a bound of 0 or less.
        return bound > 0 ? RANDOM.nextInt(bound) : 0;
    }

    /** A random number in [min, max], both ends included. */
    public static int randomRange(int min, int max) {
        if (max < min) {
            return min;
        }
        // e.g. (3, 5) gives one of 3, 4 or 5.
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static boolean randomBoolean() {
        return RANDOM.nextBoolean();
    }

    public static int randomElement(int[] values) {
        // values must not be empty, because nextInt(0) throws.
        return values[RANDOM.nextInt(values.length)];
    }

    /*============= DRAWING =============*/

    /**
     * A sprite transform as a rotation code of {@link CachedTexture#rotated}: 0, 90, 180, 270, or
     * the negative value for "rotated, then mirrored" (-360 = plain mirror). Frame data may also
     * hold the classic sprite transform numbers 1..7 (mirror-rot180, mirror, rot180,
     * mirror-rot270, rot90, rot270, mirror-rot90), which are converted.
     */
    public static int variant(int code) {
        switch (code) {
            case 1:
                return -180;
            case 2:
                return -360;
            case 3:
                return 180;
            case 4:
                return -90;
            case 5:
                return 90;
            case 6:
                return 270;
            case 7:
                return -270;
            default:
                // Any other code, including 0 and the rotation values, passes through unchanged.
                return code;
        }
    }

    /** {@link #transform(int)} of a sprite that is drawn facing the other way (mirrored). */
    public static int mirroredVariant(int code) {
        int t = variant(code);
        // 0 and -360 swap; any other value flips sign, turning a rotation into
        // rotation-then-mirror and back: 90 <-> -90.
        if (t == 0) {
            return -360;
        }
        if (t == -360) {
            return 0;
        }
        return -t;
    }

    /** True in the display mode without drawing (setting 18 above 1): sprites are skipped. */
    public static boolean isSuspended() {
        return Settings.getInstance().get(18) > 1;
    }

    /** Draws the line under a tab bar of the given size. */
    public static void fillBackground(Graphics g, int width, int height) {
        g.setColor(-11184811);
        // A one-pixel line on the bottom row, y = height - 1.
        g.fillRect(0, height - 1, width, 1);
    }

    /** Decodes PNG (or JPEG/BMP) bytes into a pixmap. */
    public static Pixmap toPixmap(byte[] data) {
        return new Pixmap(data, 0, data.length);
    }

    /*============= ASSETS =============*/

    /**
     * Undoes the obfuscation of bundled and downloaded asset files, in place, and returns the
     * same array. Our own files are stored plain, so there is nothing to undo.
     */
    public static byte[] decodeBytes(byte[] data) {
        return data;
    }

    /**
     * An asset: the downloaded copy in the {@link FileStore} folder when there is one, otherwise
     * the resource of that name in the jar.
     */
    public static FileHandle openResource(String name) {
        // basePath and name are joined as they are; a downloaded copy takes priority over the
        // bundled one.
        File local = new File(FileStore.basePath + name);
        if (local.isFile()) {
            return new FileHandle(local);
        }
        // Classpath names have no leading slash.
        String path = name.startsWith("/") ? name.substring(1) : name;
        // Gdx.files is null until the libGDX application has started.
        if (Gdx.files != null) {
            return Gdx.files.classpath(path);
        }
        // The empty body makes an anonymous subclass, because this FileHandle constructor is
        // protected.
        return new FileHandle(path, Files.FileType.Classpath) {
        };
    }

    /** The bytes of an asset (see {@link #openResource(String)}), decoded; null when it is missing. */
    public static byte[] readAsset(String name) {
        try {
            FileHandle handle = openResource(name);
            if (!handle.exists()) {
                return null;
            }
            return decodeBytes(handle.readBytes());
        } catch (Exception e) {
            return null;
        }
    }

    /** A file of the local file system, by absolute path. */
    public static FileHandle getLocalFile(String path) {
        return new FileHandle(new File(path));
    }

    /*============= NETWORK AND APP =============*/

    /** True when a TCP connection to the host and port opens within two seconds. */
    public static boolean isOnline(String host, int port) {
        Socket socket = new Socket();
        try {
            // Waits up to 2000 ms; a refused connection or unknown host gives false, and so does a
            // bad port (IllegalArgumentException).
            socket.connect(new InetSocketAddress(host, port), 2000);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            try {
                // The socket is closed on every path, so a probe never leaves one open.
                socket.close();
            } catch (IOException e) {
                // closing a probe socket
            }
        }
    }

    /** The local player's level. */
    public static int getPlayerLevel() {
        return Player.getInstance().getLevel();
    }

    /** Drops the connection and goes back to the login screen. */
    public static void reload() {
        Game2.getInstance().restart();
    }
}
