package game.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Metrics and drawing of one text style (see {@link TextStyle}): widths in device pixels,
 * wrapping, and the emoji and colour codes of {@link Emoji} inside the text.
 */
public final class FontState {

    /** First characters of all codes, to skip the lookup quickly. */
    private static final String FIRST_CHARS = firstChars();

    /** Line height in device pixels. */
    public int size;
    /** Plain text widths, filled by {@link TextStyle#unitCount}. */
    public Hashtable widthCache = new Hashtable();
    /** Font id of the style for {@link Graphics#getFont(int)} and {@link Graphics#measureString}. */
    public int fontId;
    /** Extra space between letters, in device pixels. */
    public int letterSpacing;
    /** Width of a space, in device pixels. */
    public int spaceWidth;

    public FontState(int fontId) {
        this.fontId = fontId;
        refresh();
    }

    /** Takes the metrics again, after the scale changed. */
    public void refresh() {
        try {
            // A font that cannot be measured leaves zero metrics instead of failing the
            // constructor.
            size = Graphics.lineHeight(fontId);
            spaceWidth = Graphics.measureString(fontId, " ");
        } catch (Exception ex) {
            size = 0;
            spaceWidth = 0;
        }
        letterSpacing = 0;
        // Cached widths belong to the old scale and would be wrong after it.
        widthCache.clear();
    }

    /** True when the font of this style can be measured and drawn. */
    public boolean isLoaded() {
        return Graphics.measureString(fontId, "A") > 0;
    }

    /** Width of a text in device pixels; emoji codes count as their icon, colour codes not at all. */
    public int stringWidth(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        int start = 0;
        // Codes are matched in the lower-cased copy; the measured pieces come from the original
        // text.
        String lower = text.toLowerCase();
        for (int i = 0; i < text.length(); ) {
            Emoji emoji = matchAt(lower, i);
            if (emoji == null) {
                i++;
                continue;
            }
            width += Graphics.measureString(fontId, text.substring(start, i));
            if (emoji.iconId > 0) {
                // An icon takes its width plus 2 units of spacing: a 16-unit emoticon at a unit of
                // 2 adds 36 pixels.
                width += (emoji.width + 2) * Graphics.unit();
            }
            i += emoji.code.length();
            start = i;
        }
        return width + Graphics.measureString(fontId, text.substring(start));
    }

    /** Splits a text into lines of at most {@code units} logical units. */
    public Vector wrap(String text, int units) {
        // fontId is also the index of this style in TextStyle.instances.
        return TextStyle.wrapWords(TextStyle.instances[fontId], text, units);
    }

    /**
     * Draws a text with its emoji and colour codes.
     * @param color        ARGB colour of the text
     * @param outlineColor ARGB colour of a one-pixel outline, 0 for none
     * @param y            vertical centre of the line
     * @param align        0 left, 1 right, 2 centred on x
     */
    public void drawText(BitmapFont font, int color, int outlineColor, Graphics g, String text, int x, int y, int align) {
        drawMeasured(TextStyle.instances[fontId], font, color, outlineColor, g, text, x, y, align);
    }

    /** Same as drawText; returns the width of the text in logical units. */
    public int drawMeasured(TextStyle style, BitmapFont font, int color, int outlineColor, Graphics g, String text,
                            int x, int y, int align) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        if (font == null) {
            drawFallback(color, outlineColor, g, text, x, y, align);
            // Pixels rounded up to whole units: 31 pixels at a unit of 2 give 16.
            return (stringWidth(text) + Graphics.unit() - 1) / Graphics.unit();
        }
        TextLayout layout = style.layoutFor(text, color, font);
        float left = g.toPixelX(x);
        if (align == 1) {
            left -= layout.width;
        } else if (align == 2) {
            left -= layout.width / 2f;
        }
        float centreY = g.toPixelY(y);
        // The outline offset is half a unit but at least one pixel: unit 1 gives 1, unit 4 gives
        // 2.
        int off = Graphics.unit() / 2 > 0 ? Graphics.unit() / 2 : 1;
        for (int i = 0; i < layout.runs.size(); i++) {
            TextRun run = (TextRun) layout.runs.get(i);
            if (run.text == null) {
                // an emoji: its icon, centred on the line
                int iconX = Math.round(left) / Graphics.unit() + 1 - g.translateX;
                IconPainter.drawIcon(g, run.x, 0, iconX, y, Graphics.VCENTER | Graphics.LEFT);
            } else {
                if (outlineColor != 0) {
                    // The four shifted copies are drawn first so that the text lies on top of its
                    // outline.
                    g.drawGlyphs(font, run.text, left - off, centreY, outlineColor);
                    g.drawGlyphs(font, run.text, left + off, centreY, outlineColor);
                    g.drawGlyphs(font, run.text, left, centreY - off, outlineColor);
                    g.drawGlyphs(font, run.text, left, centreY + off, outlineColor);
                }
                g.drawGlyphs(font, run.text, left, centreY, run.colorArgb);
            }
            left += run.width;
        }
        return ((int) layout.width + Graphics.unit() - 1) / Graphics.unit();
    }

    /** Draws a text in the plain font of this style's size (the style's own font is not loaded). */
    public void drawFallback(int color, int outlineColor, Graphics g, String text, int x, int y, int align) {
        // Line height in units times 1.6: size 20 at a unit of 2 asks for font size 16.
        BitmapFont font = Graphics.getFont(size * 1.6f / Graphics.unit());
        if (font == null) {
            return;
        }
        if (outlineColor != 0) {
            // The fallback outline is a single copy one step to the right, not the four-way
            // outline of drawMeasured.
            g.drawString(fontId, font, text, x + 1, y, align, outlineColor, 0f);
        }
        g.drawString(fontId, font, text, x, y, align, color, 0f);
    }

    /** Draws character {@code index} of a text (laid out as by drawFallback) again in the highlight colour. */
    public void drawFallbackHighlight(int color, int highlightColor, int outlineColor, int index, Graphics g, String text,
                                      int x, int y, int align) {
        // An index outside the text draws nothing.
        if (index < 0 || index >= text.length()) {
            return;
        }
        BitmapFont font = Graphics.getFont(size * 1.6f / Graphics.unit());
        if (font == null) {
            return;
        }
        float width = Graphics.layoutText(fontId, font, text).width;
        float left = g.toPixelX(x) - (align == 1 ? width : align == 2 ? width / 2f : 0f);
        left += Graphics.layoutText(fontId, font, text.substring(0, index)).width;
        g.drawGlyphs(font, text.substring(index, index + 1), left, g.toPixelY(y), highlightColor);
    }

    /**
     * Renders a text into a pixmap (no GL needed), with a one-pixel outline when {@code outlineColor} is not 0.
     * @param y     vertical centre of the line, in pixels of the pixmap
     * @param align 0 left, 1 right, 2 centred on x
     * @param bold  bold face
     */
    public void drawToPixmap(int color, int outlineColor, Pixmap dst, String text, int x, int y, int align, boolean bold) {
        if (dst == null || text == null) {
            return;
        }
        java.awt.Font face = new java.awt.Font(java.awt.Font.SANS_SERIF, bold ? java.awt.Font.BOLD : java.awt.Font.PLAIN,
                Math.max(6, Math.round(size * 0.8f)));
        BufferedImage image = new BufferedImage(dst.getWidth(), dst.getHeight(), BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(face);
        java.awt.FontMetrics fm = g2.getFontMetrics();
        int w = fm.stringWidth(text);
        int left = align == 1 ? x - w : align == 2 ? x - w / 2 : x;
        // The baseline is placed so that the middle of ascent and descent sits on y.
        int base = y + (fm.getAscent() - fm.getDescent()) / 2;
        if (outlineColor != 0) {
            // An alpha of 0 is read as opaque: 0x00FF0000 draws as 0xFFFF0000. Only an
            // outlineColor of exactly 0 means no outline.
            g2.setColor(new java.awt.Color(outlineColor | ((outlineColor >>> 24) == 0 ? 0xFF000000 : 0), true));
            g2.drawString(text, left - 1, base);
            g2.drawString(text, left + 1, base);
            g2.drawString(text, left, base - 1);
            g2.drawString(text, left, base + 1);
        }
        g2.setColor(new java.awt.Color(color | ((color >>> 24) == 0 ? 0xFF000000 : 0), true));
        g2.drawString(text, left, base);
        g2.dispose();
        Pixmap.Blending blending = dst.getBlending();
        // SourceOver blends the anti-aliased edges over the pixmap; the caller's blending mode is
        // restored afterwards.
        dst.setBlending(Pixmap.Blending.SourceOver);
        int[] argb = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        for (int i = 0; i < argb.length; i++) {
            // Fully transparent pixels are skipped, keeping the pixmap's own pixels there.
            if ((argb[i] >>> 24) != 0) {
                // AWT ARGB becomes Pixmap RGBA8888 by moving alpha to the low byte: 0x80FF0000
                // becomes 0xFF000080.
                dst.drawPixel(i % image.getWidth(), i / image.getWidth(), (argb[i] << 8) | (argb[i] >>> 24));
            }
        }
        dst.setBlending(blending);
    }

    /** The emoji or colour code that a text starts with (longest match, any case), or null. */
    public static Emoji matchEmoji(String text) {
        return text == null ? null : matchAt(text.toLowerCase(), 0);
    }

    /** The longest code of {@link Emoji#byCode} at position {@code at} of a lower-case text, or null. */
    private static Emoji matchAt(String lower, int at) {
        // FIRST_CHARS lets most characters skip the up to seven lookups below.
        if (at >= lower.length() || FIRST_CHARS.indexOf(lower.charAt(at)) < 0) {
            return null;
        }
        // Longest first, starting at 8 characters, the length of the longest codes such as
        // "c#yellow"; a longer code could never match.
        for (int len = Math.min(8, lower.length() - at); len >= 2; len--) {
            Emoji emoji = (Emoji) Emoji.byCode.get(lower.substring(at, at + len));
            if (emoji != null) {
                return emoji;
            }
        }
        return null;
    }

    private static String firstChars() {
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < Emoji.codes.length; i++) {
            if (chars.indexOf(Emoji.codes[i].code.substring(0, 1)) < 0) {
                chars.append(Emoji.codes[i].code.charAt(0));
            }
        }
        return chars.toString();
    }

    /**
     * The last colour code in the first word of a text (the word being laid out), so that a wrapped
     * line can carry it on.
     * @return {index in Emoji.codes, position in the word}, or null
     */
    public static int[] matchEmojiCode(String text) {
        if (text == null) {
            return null;
        }
        // Only the text up to the first space is searched.
        String lower = text.split(" ")[0].toLowerCase();
        int[] found = null;
        for (int i = 0; i < Emoji.codes.length; i++) {
            // Entries with an icon are skipped, so only colour codes count.
            if (Emoji.codes[i].iconId > 0) {
                continue;
            }
            int at = lower.lastIndexOf(Emoji.codes[i].code);
            // The code that starts furthest right wins, since it is the one in force at the end of
            // the word.
            if (at >= 0 && (found == null || at > found[1])) {
                found = new int[]{i, at};
            }
        }
        return found;
    }
}
