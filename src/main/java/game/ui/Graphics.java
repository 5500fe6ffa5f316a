package game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The drawing context the whole game paints through, with J2ME Graphics semantics on top of the
 * screen's SpriteBatch, a ShapeRenderer and the y-down camera of {@link BaseScreen}.
 * <ul>
 * <li>Coordinates are logical units; they are multiplied by {@code Game2.getInstance().scale} to get
 * device pixels. Sizes that callers pass "in pixels" (the dw/dh of the texture calls) are not.</li>
 * <li>{@link #translate} is relative; the clip of {@link #setClip} is given in translated coordinates.</li>
 * <li>Colours are ARGB ints; an alpha byte of 0 means opaque (a plain J2ME RGB value).</li>
 * <li>Anchors: {@link #HCENTER}, {@link #VCENTER}, {@link #LEFT}, {@link #RIGHT}, {@link #TOP}, {@link #BOTTOM};
 * 0 means top-left.</li>
 * <li>Transforms: 0, -360 mirror, -180 flip, 180, 90 / 270 clockwise quarter turns, -90 / -270 turned and
 * flipped (the codes of {@link CachedTexture#rotated}); while {@link #rotating} is set the value is a free
 * clockwise angle in degrees instead.</li>
 * </ul>
 */
public class Graphics {

    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;

    /** Set by the text layer to skip text for a frame. */
    public static boolean skipTextDraw;

    /** Line height of the seven text styles in logical units. */
    private static final int[] STYLE_LINE_UNITS = {10, 10, 11, 10, 10, 8, 9};
    private static final boolean[] STYLE_BOLD = {false, true, true, true, false, false, false};
    private static final HashMap<String, FontSpec> fonts = new HashMap<>();
    /** Fonts by font id, so that the lookups of every text call stay cheap. */
    private static final FontSpec[] fontsById = new FontSpec[128];
    private static Graphics current;
    private static Thread glThread;

    /** The screen whose camera this context draws with. */
    public final BaseScreen screen;
    public ShapeRenderer shapes;
    /** Off-screen target used instead of the screen while drawing is switched off (setting 18). */
    public FrameBuffer renderTarget;

    /** True between {@link #prepareFrame()} and the end of the frame. */
    public boolean rendering;
    /** The transform argument of texture calls is a free angle. */
    public boolean rotating;
    /** Textures are mirrored horizontally on top of their transform. */
    public boolean mirror;
    /** Textures are drawn with additive blending. */
    public boolean blendEnabled;
    /** Opacity of everything drawn, 0..1. */
    public float alpha = 1f;
    /** Extra size factor of textures, around their anchor point. */
    public float scale = 1f;
    /** Current translation in logical units. */
    public int translateX;
    public int translateY;
    /** Size of the clip in logical units. */
    public int viewWidth;
    public int viewHeight;

    private final BatchRenderer batch;
    private final Texture white;
    private final Color tmpColor = new Color();
    private int clipX;
    private int clipY;
    private boolean clipPushed;
    private boolean clipEmpty;
    private int color = 0xFF000000;
    private int tint;
    private float strokeWidth = 1f;
    private float rotation;
    private boolean saved;
    private float savedAlpha;
    private float savedScale;
    private float savedRotation;
    private int savedTint;

    public Graphics(BaseScreen screen) {
        this.screen = screen;
        this.batch = new BatchRenderer();
        this.shapes = new ShapeRenderer();
        Pixmap pixel = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixel.setColor(Color.WHITE);
        pixel.fill();
        this.white = new Texture(pixel);
        pixel.dispose();
        // The last context made is the current one, and its thread is the one allowed to build
        // fonts.
        current = this;
        glThread = Thread.currentThread();
    }

    /**
     * Never below 1, and 1 before a Game2 exists.
     */
    static int unit() {
        Game2 game = Game2.getInstance();
        return game == null ? 1 : Math.max(1, game.scale);
    }

    public BatchRenderer getBatch() {
        return batch;
    }

    /** Off-screen target for the frames that are not shown (setting 18). */
    public void createRenderTarget() {
        // The frame buffer needs at least one pixel on each side.
        renderTarget = new FrameBuffer(Pixmap.Format.RGB565, Math.max(1, screen.width), Math.max(1, screen.height), false);
    }

    /** Resets the per-frame state: no translation, full-screen clip, no effects. */
    public void prepareFrame() {
        rendering = true;
        translateX = 0;
        translateY = 0;
        color = 0xFF000000;
        rotating = false;
        mirror = false;
        blendEnabled = false;
        // A save from the previous frame is dropped.
        saved = false;
        reset();
        // BaseScreen popped our scissor at the end of the previous frame
        clipPushed = false;
        clipEmpty = false;
        clipX = 0;
        clipY = 0;
        viewWidth = screen.getScaledWidth();
        viewHeight = screen.getScaledHeight();
    }

    /** Sends what is batched so far to the screen. */
    public void drawBatch() {
        if (batch.isDrawing()) {
            batch.flush();
        }
        if (shapes != null && shapes.isDrawing()) {
            shapes.flush();
            // The shape renderer left its own shader bound; the batch's is bound again for the
            // sprites that follow.
            batch.getShader().bind();
        }
    }

    private boolean canDraw() {
        return batch.isDrawing() && !clipEmpty && viewWidth > 0 && viewHeight > 0;
    }

    /* ============ translation and clip ============ */

    /** Moves the origin by (dx, dy) logical units. */
    public void translate(int dx, int dy) {
        translateX += dx;
        translateY += dy;
    }

    /** Sets the clip rectangle, given in translated coordinates. */
    public void setClip(int x, int y, int width, int height) {
        clipX = x + translateX;
        clipY = y + translateY;
        // Negative sizes count as an empty clip.
        viewWidth = Math.max(0, width);
        viewHeight = Math.max(0, height);
        applyClip(true);
    }

    /** Removes the clip: everything on the screen may be drawn again. */
    public void resetClip() {
        clipX = 0;
        clipY = 0;
        viewWidth = screen.getScaledWidth();
        viewHeight = screen.getScaledHeight();
        applyClip(false);
    }

    /** True when no scissor of this context is active. */
    public boolean isUnclipped() {
        return !clipPushed;
    }

    /** Left edge of the clip in translated coordinates (the callers' name for it). */
    public int getClipWidth() {
        return clipX - translateX;
    }

    /** Top edge of the clip in translated coordinates (the callers' name for it). */
    public int getClipHeight() {
        return clipY - translateY;
    }

    private void applyClip(boolean push) {
        clipEmpty = false;
        // Outside a frame only the stored clip changes; no scissor is pushed.
        if (!batch.isDrawing()) {
            return;
        }
        // Already batched draws must be flushed under the old scissor before it changes.
        drawBatch();
        // Only one scissor of this context is ever on the stack.
        if (clipPushed) {
            ScissorStack.popScissors();
            clipPushed = false;
        }
        if (!push) {
            return;
        }
        // An empty clip makes canDraw false, so every draw is skipped until the clip changes.
        if (viewWidth <= 0 || viewHeight <= 0) {
            clipEmpty = true;
            return;
        }
        int s = unit();
        Rectangle area = new Rectangle(clipX * s, clipY * s, viewWidth * s, viewHeight * s);
        Rectangle scissor = new Rectangle();
        if (screen.viewport != null && screen.viewport.getScreenWidth() > 0) {
            screen.viewport.calculateScissors(batch.getTransformMatrix(), area, scissor);
        } else {
            ScissorStack.calculateScissors(screen.camera, batch.getTransformMatrix(), area, scissor);
        }
        // pushScissors returns false when the area has no size after meeting the enclosing
        // scissor; that also counts as an empty clip.
        clipPushed = ScissorStack.pushScissors(scissor);
        clipEmpty = !clipPushed;
    }

    /* ============ colour and effects ============ */

    private static Color toColor(int argb, float alpha, Color out) {
        // Alpha 0 is treated as opaque, so plain J2ME RGB values such as 0xFF0000 draw solid.
        int a = argb >>> 24;
        if (a == 0) {
            a = 255;
        }
        return out.set(((argb >> 16) & 255) / 255f, ((argb >> 8) & 255) / 255f, (argb & 255) / 255f, a / 255f * alpha);
    }

    /** Colour of rectangles and lines. */
    public void setColor(int argb) {
        color = argb;
    }

    /** Opacity in percent, for everything drawn until it is reset. */
    public void setAlpha(int percent) {
        // Out-of-range percentages are clamped: 150 is opaque, -5 invisible.
        alpha = Math.max(0, Math.min(100, percent)) / 100f;
    }

    /** Tints textures with an ARGB colour; its alpha is the strength of the tint. */
    public void setTint(int argb) {
        tint = argb;
    }

    /** Width of lines in logical units. */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    /** Turns the following textures by {@code degrees} clockwise until {@link #restore()}. */
    public void rotate(float degrees) {
        // Only the first rotate before a restore saves, so restore returns to the state before any
        // turning.
        if (!saved) {
            save();
        }
        rotation = degrees;
    }

    /** Remembers opacity, tint, rotation and scale for {@link #restore()}. */
    public void save() {
        saved = true;
        savedAlpha = alpha;
        savedTint = tint;
        savedRotation = rotation;
        savedScale = scale;
    }

    /** Returns to the state of the last {@link #save()}, or to full opacity and no rotation. */
    public void restore() {
        if (saved) {
            alpha = savedAlpha;
            tint = savedTint;
            rotation = savedRotation;
            scale = savedScale;
            saved = false;
        } else {
            // Without a save, tint and scale are kept as they are.
            alpha = 1f;
            rotation = 0f;
        }
    }

    /** Clears the effects: full opacity, no tint, rotation, extra scale or thick lines. */
    public void reset() {
        alpha = 1f;
        scale = 1f;
        tint = 0;
        rotation = 0f;
        strokeWidth = 1f;
    }

    /* ============ shapes ============ */

    public void fillRect(int x, int y, int width, int height) {
        if (!canDraw() || width <= 0 || height <= 0) {
            return;
        }
        int s = unit();
        batch.setColor(toColor(color, alpha, tmpColor));
        batch.draw(white, (x + translateX) * s, (y + translateY) * s, width * s, height * s);
        // Later draws would otherwise keep this rectangle's colour.
        batch.setColor(Color.WHITE);
    }

    private boolean beginShapes() {
        if (!canDraw() || shapes == null || !shapes.isDrawing()) {
            return false;
        }
        // Sprites batched so far are drawn first, so lines stay on top of them.
        batch.flush();
        shapes.set(ShapeRenderer.ShapeType.Line);
        // The width is in device pixels and never below one.
        Gdx.gl.glLineWidth(Math.max(1f, strokeWidth * unit()));
        shapes.setColor(toColor(color, alpha, tmpColor));
        return true;
    }

    /** Outline of a rectangle covering width+1 x height+1 logical pixels, as in J2ME. */
    public void drawRect(int x, int y, int width, int height) {
        if (beginShapes()) {
            int s = unit();
            // Offsetting by half a logical pixel puts the line through the middle of the pixels it
            // covers, not along their edge.
            float half = s / 2f;
            shapes.rect((x + translateX) * s + half, (y + translateY) * s + half, width * s, height * s);
            shapes.flush();
            // the shape renderer bound its own shader program: give the sprite batch its own back
            batch.getShader().bind();
        }
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        if (beginShapes()) {
            int s = unit();
            float half = s / 2f;
            shapes.line((x1 + translateX) * s + half, (y1 + translateY) * s + half,
                    (x2 + translateX) * s + half, (y2 + translateY) * s + half);
            shapes.flush();
            // the shape renderer bound its own shader program: give the sprite batch its own back
            batch.getShader().bind();
        }
    }

    /* ============ textures ============ */

    /** Draws a whole texture at its own size, top-left at (x, y). */
    public void drawTexture(CachedTexture tex, int x, int y) {
        if (tex != null) {
            drawTexture(tex, 0, 0, tex.width, tex.height, 0, x, y, 0);
        }
    }

    /** Draws the source rectangle (in texture pixels) of a texture at its own size. */
    public void drawTexture(CachedTexture tex, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        // A quarter turn swaps the on-screen box: a 10x20 source fills a 20x10 box.
        if (!rotating && (transform == 90 || transform == -90 || transform == 270 || transform == -270)) {
            drawTexture(tex, sx, sy, sw, sh, transform, x, y, sh, sw, anchor);
        } else {
            drawTexture(tex, sx, sy, sw, sh, transform, x, y, sw, sh, anchor);
        }
    }

    /**
     * Draws the source rectangle (sx, sy, sw, sh, in texture pixels) of a texture into a box of
     * widthPx x heightPx device pixels (the size on screen, after the transform) anchored at the
     * logical point (x, y).
     */
    public void drawTexture(CachedTexture tex, int sx, int sy, int sw, int sh, int transform, int x, int y,
                            int widthPx, int heightPx, int anchor) {
        if (tex == null || !canDraw() || sw <= 0 || sh <= 0) {
            return;
        }
        Texture texture = tex.getTexture();
        if (texture == null) {
            return;
        }
        int s = unit();
        float boxW = widthPx * scale;
        float boxH = heightPx * scale;
        float left = (x + translateX) * s;
        float top = (y + translateY) * s;
        // Centre wins over RIGHT and VCENTER over BOTTOM; LEFT and TOP need no shift.
        if ((anchor & HCENTER) != 0) {
            left -= boxW / 2f;
        } else if ((anchor & RIGHT) != 0) {
            left -= boxW;
        }
        if ((anchor & VCENTER) != 0) {
            top -= boxH / 2f;
        } else if ((anchor & BOTTOM) != 0) {
            top -= boxH;
        }
        float degrees = 0f;
        boolean flipX = false;
        boolean flipY = false;
        boolean quarter = false;
        if (rotating) {
            degrees = transform;
        } else {
            switch (transform) {
                case -360: flipX = true; break;
                case -180: flipY = true; break;
                case 180: degrees = 180f; break;
                case 90: degrees = 90f; quarter = true; break;
                case 270: degrees = 270f; quarter = true; break;
                // -270 is the 90-degree turn mirrored horizontally; -90 below is the same turn
                // flipped vertically.
                case -270: degrees = 90f; flipX = true; quarter = true; break;
                case -90: degrees = 90f; flipY = true; quarter = true; break;
                default: break;
            }
        }
        degrees += rotation;
        // The mirror setting combines with the transform's own flip, so a mirrored -360 draws
        // unflipped.
        flipX ^= mirror;
        // the quad is drawn unturned around the centre of the box, then turned into it
        float quadW = quarter ? boxH : boxW;
        float quadH = quarter ? boxW : boxH;
        float cx = left + boxW / 2f;
        float cy = top + boxH / 2f;
        // A tint of 0 means none: the texture is only faded by the opacity.
        Color c = tint == 0 ? tmpColor.set(1f, 1f, 1f, alpha) : tinted(tint, alpha);
        batch.setColor(c);
        if (blendEnabled) {
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        }
        // the camera is y-down: texture rows are flipped back unless a flip was asked for
        batch.draw(texture, cx - quadW / 2f, cy - quadH / 2f, quadW / 2f, quadH / 2f, quadW, quadH, 1f, 1f,
                degrees, sx, sy, sw, sh, flipX, !flipY);
        if (blendEnabled) {
            // Puts back normal alpha blending so that later draws are not additive.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        // Leaves the batch colour white so that later draws are not tinted or faded.
        batch.setColor(Color.WHITE);
    }

    private Color tinted(int argb, float opacity) {
        // An alpha byte of 0 means a full-strength tint. 0x80FF0000 gives strength 128/255 ≈ 0.5
        // and a colour of about (1, 0.5, 0.5): the texture is pulled halfway towards red.
        float strength = (argb >>> 24) == 0 ? 1f : (argb >>> 24) / 255f;
        float r = ((argb >> 16) & 255) / 255f;
        float g = ((argb >> 8) & 255) / 255f;
        float b = (argb & 255) / 255f;
        return tmpColor.set(1f - strength + strength * r, 1f - strength + strength * g, 1f - strength + strength * b, opacity);
    }

    /* ============ text ============ */

    /**
     * Draws one run of text without emoji codes.
     * @param styleIdx  text style whose font is used when {@code font} is null
     * @param y         vertical centre of the line
     * @param align     0 left, 1 right, 2 centred on x
     * @param size      font scale to use for this call, 0 for the font's own size
     */
    public void drawString(int styleIdx, BitmapFont font, String text, int x, int y, int align, int color, float size) {
        if (text == null || !canDraw()) {
            return;
        }
        if (font == null && (font = getFont(styleIdx)) == null) {
            return;
        }
        float fontScale = font.getScaleX();
        if (size > 0f) {
            // Fonts are shared through the cache, so the scale is put back afterwards.
            font.getData().setScale(size);
        }
        int s = unit();
        float px = (x + translateX) * s;
        if (align == 1 || align == 2) {
            // The width is in device pixels because fonts are built at device size.
            float w = new GlyphLayout(font, text).width;
            px -= align == 1 ? w : w / 2f;
        }
        drawGlyphs(font, text, px, (y + translateY) * s, color);
        if (size > 0f) {
            font.getData().setScale(fontScale);
        }
    }

    /** Draws text with its left edge at device x {@code px} and its line centred on device y {@code centreY}. */
    void drawGlyphs(BitmapFont font, String text, float px, float centreY, int argb) {
        if (!canDraw() || font == null) {
            return;
        }
        font.setColor(toColor(argb, alpha, tmpColor));
        // The absolute value keeps the shift upwards whatever sign the cap height has, so the
        // capitals centre on centreY.
        font.draw(batch, text, Math.round(px), Math.round(centreY - Math.abs(font.getCapHeight()) / 2f));
    }

    /** Device x of a logical x. */
    int toPixelX(int x) {
        return (x + translateX) * unit();
    }

    /** Device y of a logical y. */
    int toPixelY(int y) {
        return (y + translateY) * unit();
    }

    /** Layout of a string in a font; its width is in device pixels. */
    public static GlyphLayout layoutText(int styleIdx, BitmapFont font, String text) {
        if (font == null) {
            font = getFont(styleIdx);
        }
        if (font == null) {
            GlyphLayout layout = new GlyphLayout();
            layout.width = measureString(styleIdx, text);
            return layout;
        }
        return new GlyphLayout(font, text);
    }

    /** Width of a string in the font of a style (or font id, see {@link #getFont(int)}), in device pixels. */
    public static int measureString(int fontId, String text) {
        FontSpec spec = specFor(fontId);
        return spec == null ? 0 : spec.width(text);
    }

    /** Line height of a style (or font id) in device pixels. */
    static int lineHeight(int fontId) {
        if (fontId < 0) {
            return 0;
        }
        // Style ids use their table height; other ids are tenths of a logical unit: id 75 at scale
        // 2 is 75 * 2 / 10 = 15 device pixels.
        return fontId < STYLE_LINE_UNITS.length ? STYLE_LINE_UNITS[fontId] * unit() : fontId * unit() / 10;
    }

    /**
     * Synchronized because text is also measured off the render thread.
     */
    private static synchronized FontSpec specFor(int fontId) {
        if (fontId < 0) {
            return null;
        }
        if (fontId < fontsById.length && fontsById[fontId] != null) {
            return fontsById[fontId];
        }
        boolean bold = fontId < STYLE_BOLD.length && STYLE_BOLD[fontId];
        // The glyph size is 80% of the line height: a 10-unit style at scale 2 gives a 16 px font.
        FontSpec spec = spec(Math.round(lineHeight(fontId) * 0.8f), bold);
        // Ids of 128 and above are not kept in the array, but the font itself is still shared
        // through the size map.
        if (fontId < fontsById.length) {
            fontsById[fontId] = spec;
        }
        return spec;
    }

    private static synchronized FontSpec spec(int px, boolean bold) {
        // Fonts are at least 6 px; the key "16b" is for bold, so both weights of one size coexist.
        px = Math.max(6, px);
        String key = px + (bold ? "b" : "");
        FontSpec spec = fonts.get(key);
        if (spec == null) {
            spec = new FontSpec(px, bold);
            fonts.put(key, spec);
        }
        return spec;
    }

    /**
     * Font of a text style (ids 0..6; null while the style is not loaded, i.e. for a negative id),
     * or, for larger ids, a font whose line is id/10 logical units high (75 = 7.5 units).
     */
    public static BitmapFont getFont(int id) {
        FontSpec spec = specFor(id);
        return spec == null ? null : spec.font();
    }

    /** Regular font of {@code size} pixels at scale 2, scaled with the game. */
    public static BitmapFont getFont(float size) {
        // Sizes are given for scale 2: a size of 20 at scale 3 gives a 30 px font.
        return spec(Math.round(size * unit() / 2f), false).font();
    }

    /** Bold font of {@code size} pixels at scale 2, scaled with the game. */
    public static BitmapFont largeFont(float size) {
        return spec(Math.round(size * unit() / 2f), true).font();
    }

    /** Drops the fonts and text caches, after the scale changed. */
    public static void clearStatics() {
        // Fonts are disposed under the lock so that no lookup gets one that is being freed.
        synchronized (Graphics.class) {
            for (FontSpec spec : fonts.values()) {
                spec.dispose();
            }
            fonts.clear();
            Arrays.fill(fontsById, null);
        }
        skipTextDraw = false;
        for (int i = 0; i < TextStyle.styles.length; i++) {
            TextStyle.styles[i].refresh();
        }
        TextStyle.reset();
        TextStyle.refreshVisibility();
        IconPainter.loadClient();
        IconPainter.loadChar();
    }

    /** True while there is no drawing context yet. */
    public static boolean isLoading() {
        return current == null;
    }

    /** A font made from the system's sans-serif face, so that all Vietnamese letters are there. */
    private static final class FontSpec {
        final int px;
        final boolean bold;
        private java.awt.Font awtFont;
        private java.awt.FontMetrics metrics;
        private BitmapFont font;
        private boolean failed;

        FontSpec(int px, boolean bold) {
            this.px = px;
            this.bold = bold;
            try {
                awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, bold ? java.awt.Font.BOLD : java.awt.Font.PLAIN, px);
                java.awt.Graphics2D g2 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                metrics = g2.getFontMetrics(awtFont);
                g2.dispose();
            } catch (Throwable ex) {
                metrics = null;
            }
        }

        synchronized int width(String text) {
            if (text == null) {
                return 0;
            }
            if (metrics == null) {
                // Estimate without metrics: half the font size per character, so "ab" at 12 px is
                // 12 wide.
                return text.length() * px / 2;
            }
            int w = 0;
            for (int i = 0; i < text.length(); i++) {
                w += metrics.charWidth(text.charAt(i));
            }
            return w;
        }

        /** The BitmapFont, made on first use on the render thread (null elsewhere until then). */
        synchronized BitmapFont font() {
            // Texture creation needs the GL context, so the font is only built on the thread that
            // made the last Graphics; other threads get null until then. Before any Graphics
            // exists, every thread may build it.
            if (font == null && !failed && (glThread == null || glThread == Thread.currentThread())) {
                try {
                    font = metrics != null ? build() : null;
                } catch (Throwable ex) {
                    font = null;
                }
                if (font == null) {
                    try {
                        // Fallback when the page could not be built: the library's built-in font,
                        // scaled by px/15.
                        font = new BitmapFont(true);
                        font.getData().setScale(px / 15f);
                    } catch (Throwable ex) {
                        // Stops later calls from retrying a font that cannot be made.
                        failed = true;
                    }
                }
                if (font != null) {
                    font.setUseIntegerPositions(true);
                }
            }
            return font;
        }

        private BitmapFont build() {
            StringBuilder chars = new StringBuilder();
            for (char c = 32; c < 127; c++) {
                chars.append(c);
            }
            // The game's own alphabet is added after printable ASCII, each character only once.
            for (int i = 0; i < TextStyle.alphabet.length(); i++) {
                char c = TextStyle.alphabet.charAt(i);
                if (chars.indexOf(String.valueOf(c)) < 0) {
                    chars.append(c);
                }
            }
            int ascent = metrics.getAscent();
            // One pixel of margin above and below the glyph, matching the +1 of the drawString
            // offset and of base below.
            int cellH = ascent + metrics.getDescent() + 2;
            int pageW = px > 24 ? 1024 : 512;
            int n = chars.length();
            int[] gx = new int[n];
            int[] gy = new int[n];
            int[] gw = new int[n];
            int x = 0;
            int y = 0;
            for (int i = 0; i < n; i++) {
                // Each cell has a pixel of padding on either side; xoffset=-1 and xadvance = width
                // - 2 below cancel it, so a glyph 7 wide takes a 9-wide cell but advances 7.
                gw[i] = Math.max(1, metrics.charWidth(chars.charAt(i))) + 2;
                // A cell that would pass the page edge starts a new row; the page height is then
                // the last row's y plus one row.
                if (x + gw[i] > pageW) {
                    x = 0;
                    y += cellH;
                }
                gx[i] = x;
                gy[i] = y;
                x += gw[i];
            }
            int pageH = y + cellH;
            BufferedImage image = new BufferedImage(pageW, pageH, BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g2 = image.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(awtFont);
            g2.setColor(java.awt.Color.WHITE);
            for (int i = 0; i < n; i++) {
                g2.drawString(String.valueOf(chars.charAt(i)), gx[i] + 1, gy[i] + 1 + ascent);
            }
            int capHeight = (int) Math.round(awtFont.createGlyphVector(g2.getFontRenderContext(), "H").getVisualBounds().getHeight());
            g2.dispose();

            Pixmap page = new Pixmap(pageW, pageH, Pixmap.Format.RGBA8888);
            // Without blending, drawPixel writes each pixel as it is; blending onto the
            // transparent page would change the antialiased edges.
            page.setBlending(Pixmap.Blending.None);
            int[] argb = image.getRGB(0, 0, pageW, pageH, null, 0, pageW);
            for (int i = 0; i < argb.length; i++) {
                // Turns the ARGB pixels of the image into the RGBA order of the Pixmap by moving
                // the alpha byte from the top to the bottom: 0x80FFFFFF becomes 0xFFFFFF80.
                page.drawPixel(i % pageW, i / pageW, (argb[i] << 8) | (argb[i] >>> 24));
            }
            Texture texture = new Texture(page);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            page.dispose();

            StringBuilder fnt = new StringBuilder();
            fnt.append("info face=\"sans\" size=").append(px).append(" bold=").append(bold ? 1 : 0)
               .append(" italic=0 charset=\"\" unicode=1 stretchH=100 smooth=1 aa=1 padding=0,0,0,0 spacing=0,0\n");
            // The glyph's baseline sits at ascent + 1 in its cell because of the top margin.
            fnt.append("common lineHeight=").append(cellH).append(" base=").append(ascent + 1)
               .append(" scaleW=").append(pageW).append(" scaleH=").append(pageH).append(" pages=1 packed=0\n");
            fnt.append("page id=0 file=\"sans.png\"\n");
            fnt.append("chars count=").append(n).append('\n');
            for (int i = 0; i < n; i++) {
                fnt.append("char id=").append((int) chars.charAt(i)).append(" x=").append(gx[i]).append(" y=").append(gy[i])
                   .append(" width=").append(gw[i]).append(" height=").append(cellH).append(" xoffset=-1 yoffset=0 xadvance=")
                   .append(gw[i] - 2).append(" page=0 chnl=0\n");
            }
            final byte[] bytes = fnt.toString().getBytes(StandardCharsets.UTF_8);
            // BitmapFontData reads the description from this in-memory stream; no file is opened,
            // and the texture comes from the region passed to BitmapFont.
            FileHandle file = new FileHandle("sans.fnt") {
                @Override
                public InputStream read() {
                    return new ByteArrayInputStream(bytes);
                }
            };
            BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(file, true);
            BitmapFont result = new BitmapFont(data, new TextureRegion(texture), true);
            // Disposing the font then frees its page texture too.
            result.setOwnsTexture(true);
            // draw(y) is the top of the capitals and their baseline is capHeight below it
            data.capHeight = capHeight;
            // Worked number: an AWT ascent of 12 and a capital height of 9 give ascent = 9 - 13 =
            // -4, so text drawn at y has its capitals' top at y.
            data.ascent = capHeight - (ascent + 1);
            return result;
        }

        synchronized void dispose() {
            if (font != null) {
                font.dispose();
                font = null;
            }
        }
    }
}
