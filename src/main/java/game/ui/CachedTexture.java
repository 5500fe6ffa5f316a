/*
 * Holds a libGDX Pixmap, the CPU-side pixels, together with a GPU Texture that is built from it
 * only when needed. The static factories make a blank image, decode one from bytes, copy a region,
 * or build a flipped or rotated copy; each logs the error and returns null on failure. getTexture
 * uploads the texture, stamps lastUsed and registers the object in BaseScreen.staleObjects.
 * unloadTexture drops only the GPU copy. toTexture keeps the texture but frees the pixels. dispose
 * frees the pixels and queues the texture on BaseScreen.texturesToDispose.
 */
package game.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public final class CachedTexture
{
    /**
     * Set to the current time in milliseconds each time getTexture hands out a texture.
     */
    public long    lastUsed;
    public Pixmap  pixmap;
    /**
     * width and height are copied from the pixmap by updateSize and stay set after the pixmap is
     * freed.
     */
    public int     width;
    public int     height;
    public Texture texture;

    /**
     * Makes a blank RGBA8888 pixmap of the given size; any exception is logged and yields null.
     */
    public static CachedTexture create(final int width, final int height) {
        try {
            final CachedTexture texture = new CachedTexture();
            texture.pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            texture.updateSize();
            return texture;
        }
        catch (Exception ex) {
            Util.logError(ex);
            return null;
        }
    }

    /**
     * Pixmap(byte[], int, int) decodes an encoded image such as PNG from data[offset,
     * offset+length), so its size comes from the image itself.
     */
    public static CachedTexture fromBytes(final byte[] data, final int offset, final int length) {
        try {
            final CachedTexture texture = new CachedTexture();
            texture.pixmap = new Pixmap(data, offset, length);
            texture.updateSize();
            return texture;
        }
        catch (Exception ex) {
            Util.logError(ex);
            return null;
        }
    }

    /**
     * Must run after pixmap is assigned, because it reads the size from the pixmap.
     */
    private void updateSize() {
        this.width = this.pixmap.getWidth();
        this.height = this.pixmap.getHeight();
    }

    public static CachedTexture blit(final CachedTexture source, final int x, final int y, final int width, final int height, final int transform) {
        try {
            final CachedTexture cachedTexture = new CachedTexture();
            cachedTexture.pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
            cachedTexture.updateSize();
            // Copies the source region starting at (x, y) to the origin of the new pixmap.
            // Blending.None writes the alpha values as they are instead of mixing them with the
            // blank target.
            TextureUtil.drawPixmapRegionSafe(cachedTexture.pixmap, source.pixmap, 0, 0, x, y, width, height, Pixmap.Blending.None);
            return cachedTexture;
        }
        catch (Exception ex) {
            Util.logError(ex);
            return null;
        }
    }

    public final Texture getTexture() {
        try {
            // When integer setting 18 is above 1, no texture is handed out and the texture field
            // is left as it is.
            if (Settings.getInstance().getInt(18) > 1) {
                return null;
            }
            // The upload happens once, so the object goes into staleObjects only when its texture
            // is first created.
            if (this.texture == null) {
                this.texture = new Texture(this.pixmap);
                BaseScreen.staleObjects.add(this);
            }
            this.lastUsed = System.currentTimeMillis();
            return this.texture;
        }
        catch (Exception ex) {
            return null;
        }
    }

    public final boolean unloadTexture() {
        // With no pixmap left (after toTexture), the texture could not be rebuilt, so it is kept
        // and false is returned.
        if (this.pixmap == null) return false;
        try {
            this.texture.dispose();
        }
        catch (Exception ex) {}
        // Once this is null, the next getTexture uploads the pixmap again. An exception from
        // dispose, such as a NullPointerException when no texture exists, is ignored.
        this.texture = null;
        return true;
    }

    public final void toTexture() {
        try {
            // The shared IconPainter.EMPTY instance is never converted or freed by toTexture or
            // dispose.
            if (this.equals(IconPainter.EMPTY)) {
                return;
            }
            if (this.pixmap != null) {
                if (this.texture == null) {
                    this.texture = new Texture(this.pixmap);
                }
                // After this the object is texture-only, so it can no longer serve as a pixel
                // source for blit or rotated.
                this.pixmap.dispose();
                this.pixmap = null;
            }
        }
        catch (Exception ex) {
            Util.logError(ex);
        }
    }

    public final void dispose() {
        try {
            if (this.equals(IconPainter.EMPTY)) {
                return;
            }
            if (this.pixmap != null) {
                this.pixmap.dispose();
                this.pixmap = null;
            }
            if (this.texture != null) {
                // The texture is not disposed here; it is handed to the queue, which takes over
                // disposal.
                BaseScreen.texturesToDispose.addElement(this.texture);
                this.texture = null;
            }
        }
        catch (Exception ex) {}
    }

    // Builds a copy of the source, flipped or rotated according to the transform code.
    public static CachedTexture rotated(final CachedTexture source, final int x, final int y, final int width, final int height, final int transform) {
        // destX and destY walk the output in row-major order; destX resets at the end of each row.
        int destX = 0;
        int destY = 0;
        CachedTexture result = null;
        if (transform == 0) {
            // Code 0 copies the top-left width by height block unchanged.
            final CachedTexture copy = create(width, height);
            TextureUtil.drawPixmapRegionSafe(copy.pixmap, source.pixmap, 0, 0, 0, 0, width, height, Pixmap.Blending.None);
            result = copy;
        }
        else if (transform == -360) {
            // Horizontal mirror: output (dx, row) takes source (width-1-dx, row). With width 4,
            // output column 0 takes source column 3.
            result = create(width, height);
            for (int row = 0; row < height; ++row) {
                for (int col = width - 1; col >= 0; --col) {
                    TextureUtil.drawPixelSafe(result, destX, destY, source.pixmap.getPixel(col, row));
                    ++destX;
                }
                destX = 0;
                ++destY;
            }
        }
        else if (transform == -180) {
            // Vertical flip: output row r takes source row height-1-r.
            result = create(width, height);
            for (int row = 0; row < height; ++row) {
                for (int col = 0; col < width; ++col) {
                    TextureUtil.drawPixelSafe(result, destX, destY, source.pixmap.getPixel(col, height - 1 - row));
                    ++destX;
                }
                destX = 0;
                ++destY;
            }
        }
        else if (transform == 180) {
            // Flips both axes, which turns the image half a turn.
            result = create(width, height);
            for (int row = 0; row < height; ++row) {
                for (int col = 0; col < width; ++col) {
                    TextureUtil.drawPixelSafe(result, destX, destY, source.pixmap.getPixel(width - 1 - col, height - 1 - row));
                    ++destX;
                }
                destX = 0;
                ++destY;
            }
        }
        else if (transform == 270) {
            // Output is height wide and width tall, and source (x, y) lands at (y, width-1-x). For
            // a 3x2 source, source column 2 becomes output row 0, which is a quarter turn
            // counterclockwise.
            result = create(height, width);
            for (int row = 0; row < width; ++row) {
                for (int col = 0; col < height; ++col) {
                    TextureUtil.drawPixelSafe(result, destX, destY, source.pixmap.getPixel(width - 1 - row, col));
                    ++destX;
                }
                destX = 0;
                ++destY;
            }
        }
        else if (transform == -270) {
            // Source (x, y) lands at (height-1-y, width-1-x), a mirror across the anti-diagonal.
            result = create(height, width);
            for (int row = 0; row < width; ++row) {
                for (int col = 0; col < height; ++col) {
                    TextureUtil.drawPixelSafe(result, destX, destY, source.pixmap.getPixel(width - 1 - row, height - 1 - col));
                    ++destX;
                }
                destX = 0;
                ++destY;
            }
        }
        else if (transform == 90) {
            // Source (x, y) lands at (height-1-y, x), a quarter turn clockwise; the top-left
            // source pixel ends up top-right.
            result = create(height, width);
            for (int row = 0; row < width; ++row) {
                for (int col = 0; col < height; ++col) {
                    TextureUtil.drawPixelSafe(result, destX, destY, source.pixmap.getPixel(row, height - 1 - col));
                    ++destX;
                }
                destX = 0;
                ++destY;
            }
        }
        else if (transform == -270) {
            result = create(height, width);
            for (int row = 0; row < width; ++row) {
                for (int col = 0; col < height; ++col) {
                    TextureUtil.drawPixelSafe(result, destX, destY, source.pixmap.getPixel(row, height - 1 - col));
                    ++destX;
                }
                destX = 0;
                ++destY;
            }
        }
        else if (transform == -90) {
            // Plain transpose: output (c, r) takes source (r, c).
            result = create(height, width);
            for (int row = 0; row < width; ++row) {
                for (int col = 0; col < height; ++col) {
                    TextureUtil.drawPixelSafe(result, destX, destY, source.pixmap.getPixel(row, col));
                    ++destX;
                }
                destX = 0;
                ++destY;
            }
        }
        // Any code not matched above returns null.
        return result;
    }
}
