package game.ui;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The icon and sprite atlas, drawn by id.
 * <p>The art archives ("Client" for the interface icons, "Char" for character and effect frames)
 * are not part of this program, so every id is served by a blank placeholder of {@link #ICON_SIZE}
 * logical units, a plain dim square (so that windows and buttons stay readable), made once per id
 * and kept until the atlas is reloaded.</p>
 * <p>Transform codes are those of {@link CachedTexture#rotated}; anchors are the J2ME ones of {@link Graphics}.</p>
 */
public final class IconPainter {

    /** Side of a placeholder icon in logical units. */
    public static final int ICON_SIZE = 20;
    /** Ids from here on are frames of the "Char" archive, the ids below are icons of the "Client" archive. */
    private static final int FIRST_CHAR_FRAME = 2000;

    /** The blank texture handed out when nothing can be loaded; it is never disposed. */
    public static final CachedTexture EMPTY = blank(1, 1);

    /**
     * Integer id to CachedTexture. getIcon, drop and flush all lock this table, so they never
     * interleave.
     */
    private static final Hashtable icons = new Hashtable();
    /**
     * Read by every draw method. While it is set, the icons are still built and sized but never
     * drawn.
     */
    private static boolean locked;

    private IconPainter() {
    }

    private static CachedTexture blank(int w, int h) {
        CachedTexture tex = CachedTexture.create(w, h);
        if (tex != null) {
            // With blending off, the fill writes its color straight into the pixels rather than
            // compositing over them. This makes the transparent fill really clear the pixmap.
            tex.pixmap.setBlending(Pixmap.Blending.None);
            tex.pixmap.setColor(0, 0, 0, 0);
            tex.pixmap.fill();
        }
        // Null when CachedTexture.create gives null.
        return tex;
    }

    /** The icon with this id, in device pixels (art is authored per scale, see TextureUtil.loadTexture). */
    public static CachedTexture getIcon(int id) {
        synchronized (icons) {
            CachedTexture tex = (CachedTexture) icons.get(id);
            // An entry whose pixmap and texture are both gone is treated as missing and built
            // again under the same id.
            if (tex == null || (tex.pixmap == null && tex.texture == null)) {
                // The size is in device pixels. For example, a unit of 2 gives 40 x 40.
                tex = blank(ICON_SIZE * Graphics.unit(), ICON_SIZE * Graphics.unit());
                if (tex == null) {
                    // Nothing is cached on failure, so the next call tries again.
                    return EMPTY;
                }
                // Blending is still off from blank, so this dim color replaces the clear pixels
                // instead of blending with them.
                tex.pixmap.setColor(0.10f, 0.12f, 0.16f, 0.85f);
                tex.pixmap.fill();
                icons.put(id, tex);
            }
            return tex;
        }
    }

    /** Width of a texture in logical units. */
    public static int widthOf(CachedTexture tex) {
        // Integer division truncates. For example, 41 px at a unit of 2 is 20 units.
        return tex == null ? 0 : tex.width / Graphics.unit();
    }

    /** Height of a texture in logical units. */
    public static int heightOf(CachedTexture tex) {
        return tex == null ? 0 : tex.height / Graphics.unit();
    }

    private static boolean quarterTurn(Graphics g, int transform) {
        // Only without g.rotating does a quarter turn swap the reported width and height.
        return !g.rotating && (transform == 90 || transform == -90 || transform == 270 || transform == -270);
    }

    /**
     * Draws an icon at its own size.
     * @return the drawn size in logical units {width, height}, swapped by quarter turns
     */
    public static short[] drawIcon(Graphics g, int id, int transform, int x, int y, int anchor) {
        CachedTexture tex = getIcon(id);
        boolean turned = quarterTurn(g, transform);
        // Sizes above 32767 units would wrap in the short cast.
        short w = (short) widthOf(tex);
        short h = (short) heightOf(tex);
        // The size is computed and returned even while locked, so layout does not change during
        // suspension.
        if (!locked) {
            g.drawTexture(tex, 0, 0, tex.width, tex.height, transform, x, y, anchor);
        }
        return turned ? new short[]{h, w} : new short[]{w, h};
    }

    /** Draws an icon scaled to {@code percent} of its size. */
    public static void drawIcon(Graphics g, int id, int transform, int x, int y, int percent, int anchor) {
        CachedTexture tex = getIcon(id);
        if (locked || percent <= 0) {
            return;
        }
        // Multiplying before dividing keeps precision in device pixels. For example, 40 px at 50
        // percent gives 20.
        int w = tex.width * percent / 100;
        int h = tex.height * percent / 100;
        // After a quarter turn, the destination box takes the swapped sides.
        if (quarterTurn(g, transform)) {
            g.drawTexture(tex, 0, 0, tex.width, tex.height, transform, x, y, h, w, anchor);
        } else {
            g.drawTexture(tex, 0, 0, tex.width, tex.height, transform, x, y, w, h, anchor);
        }
    }

    /** Draws an icon stretched to {@code width} x {@code height} logical units. */
    public static void drawIcon(Graphics g, int id, int transform, int x, int y, int width, int height, int anchor) {
        CachedTexture tex = getIcon(id);
        if (!locked) {
            // Unlike drawIconRegion, the target size here is in logical units and is converted to
            // device pixels.
            g.drawTexture(tex, 0, 0, tex.width, tex.height, transform, x, y,
                    width * Graphics.unit(), height * Graphics.unit(), anchor);
        }
    }

    /**
     * Draws the part (sx, sy, sw, sh) of an icon, in logical units (sw or sh 0 = the whole icon),
     * into a box of dwPx x dhPx device pixels.
     */
    public static void drawIconRegion(Graphics g, int id, int transform, int x, int y, int dwPx, int dhPx,
                                      int sx, int sy, int sw, int sh, int anchor) {
        CachedTexture tex = getIcon(id);
        if (locked) {
            return;
        }
        int s = Graphics.unit();
        if (sw <= 0 || sh <= 0) {
            g.drawTexture(tex, 0, 0, tex.width, tex.height, transform, x, y, dwPx, dhPx, anchor);
        } else {
            // The source rectangle is converted to device pixels. For example, sx 5 at a unit of 2
            // starts at pixel 10.
            g.drawTexture(tex, sx * s, sy * s, sw * s, sh * s, transform, x, y, dwPx, dhPx, anchor);
        }
    }

    /** Draws an icon mirrored and turned by {@code angle} degrees (with {@code g.rotating} set). */
    public static short[] drawRotatedFlipped(Graphics g, int id, int angle, int x, int y, int anchor) {
        boolean mirror = g.mirror;
        // Toggled rather than set, so a graphics that is already mirrored draws unmirrored. The
        // finally block restores it even if drawing throws.
        g.mirror = !mirror;
        try {
            return drawIcon(g, id, g.rotating ? angle + 180 : angle, x, y, anchor);
        } finally {
            g.mirror = mirror;
        }
    }

    /** Draws an icon at {@code fade / range} of the current opacity (a fading sprite). */
    public static void drawTileBlended(Graphics g, int id, int transform, int x, int y, int range, int fade, int anchor) {
        float alpha = g.alpha;
        // The ratio is clamped to 0..1, and a range of 0 or less draws at full opacity. For
        // example, fade 3 of range 4 gives 0.75 of the current alpha.
        g.alpha = alpha * Math.max(0f, Math.min(1f, range <= 0 ? 1f : (float) fade / range));
        drawIcon(g, id, transform, x, y, anchor);
        g.alpha = alpha;
    }

    /**
     * Draws a frame of width x height logical units: the corner icon in the four corners
     * (mirrored and flipped as needed) and the edge icon stretched between them.
     */
    public static void drawFrame(Graphics g, int cornerId, int edgeId, int x, int y, int width, int height) {
        int cw = widthOf(getIcon(cornerId));
        int ch = heightOf(getIcon(cornerId));
        // The edge is never thicker than the frame is tall.
        int eh = Math.min(heightOf(getIcon(edgeId)), height);
        // Edges are drawn only where there is room between two corners. Anchors: 20 top-left, 24
        // top-right, 36 bottom-left, 40 bottom-right.
        if (width > cw * 2) {
            drawIcon(g, edgeId, 0, x + cw, y, width - cw * 2, eh, 20);
            // A frame no taller than one corner gets no bottom edge and no bottom corners.
            if (height > ch) {
                drawIcon(g, edgeId, -180, x + cw, y + height, width - cw * 2, eh, 36);
            }
        }
        if (height > ch * 2) {
            drawIcon(g, edgeId, 270, x, y + ch, eh, height - ch * 2, 20);
            drawIcon(g, edgeId, 90, x + width, y + ch, eh, height - ch * 2, 24);
        }
        // Corners are drawn after the edges so that they cover the edge ends.
        drawIcon(g, cornerId, 0, x, y, 20);
        drawIcon(g, cornerId, -360, x + width, y, 24);
        if (height > ch) {
            drawIcon(g, cornerId, -180, x, y + height, 36);
            drawIcon(g, cornerId, 180, x + width, y + height, 40);
        }
    }

    /** The "Client" archive was replaced: drop the interface icons so they are read again. */
    public static void loadClient() {
        drop(false);
    }

    /** The "Char" archive was replaced: drop the character and effect frames so they are read again. */
    public static void loadChar() {
        drop(true);
    }

    private static void drop(boolean charFrames) {
        synchronized (icons) {
            for (Enumeration e = icons.keys(); e.hasMoreElements(); ) {
                Integer id = (Integer) e.nextElement();
                // Ids from 2000 up are "Char" frames. loadChar drops those, and loadClient drops
                // all the others.
                if ((id >= FIRST_CHAR_FRAME) == charFrames) {
                    ((CachedTexture) icons.remove(id)).dispose();
                }
            }
        }
    }

    /** Releases the GPU copies of all icons (after the GL context was lost); they are uploaded again when drawn. */
    public static void flush() {
        synchronized (icons) {
            // The entries stay in the table, so each id keeps its own placeholder after the
            // reload.
            for (Enumeration e = icons.elements(); e.hasMoreElements(); ) {
                ((CachedTexture) e.nextElement()).unloadTexture();
            }
        }
    }

    /** While locked (the app is being suspended) no icon is drawn. */
    public static void setLocked(boolean value) {
        locked = value;
    }
}
