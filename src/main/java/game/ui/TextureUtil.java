/*
 * Static helpers for the UI: file paths, resource streams, the Vietnamese vowel and tone tables
 * used by TextInputHandler, building and resizing textures, scaled drawing, opening text input,
 * loading and disposing textures. Every Pixmap write goes through the *Safe methods, which share
 * one lock unless singleThreaded is set. Textures returned by the build and load methods belong to
 * the caller. Loading and resizing can replace the input texture, so callers keep only the
 * returned one.
 */
package game.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public final class TextureUtil
{
	/**
	 * For example, name "map" gives basePath + "map.bin".
	 */
	public static String getBinPath(String name) {
		return FileStore.basePath + name + ".bin";
	}

	public static String getFilePath(String name, String extension) {
		return FileStore.basePath + name + "." + extension;
	}
	
	/**
	 * <p>Opens a resource (the first character of the name is dropped)
	 * as a {@link PacketReader}.</p>
	 * @param filename The filename to use.
	 * @return A new PacketReader matching the filename.
	 */
	public static PacketReader loadStream(String filename) {
		// Callers such as loadTexture pass "/" + name, so this drops the slash; an empty name
		// throws.
		filename = filename.substring(1);
		return new PacketReader(Util.openResource(filename).read());
	}

	// Vietnamese vowels, the combining tone marks that may follow them,
	// and the precomposed vowel for each vowel/mark pair.
	static final int[] TONE_MARKS = {0x0300, 0x0301, 0x0303, 0x0309, 0x0323};
	/**
	 * Row l of TONED_VOWELS belongs to BASE_VOWELS[l], and column m to TONE_MARKS[m], so all three
	 * arrays must stay in the same order: twelve vowels, five marks.
	 */
	static final char[] BASE_VOWELS = {
		'a', 'ă', 'â', 'e', 'ê',
		'i', 'y', 'o', 'ô', 
		'ơ', 'u', 'ư'};
	static final char[][] TONED_VOWELS = {
		{'à', 'á', 'ã', 'ả', 'ạ'}, // a
		{'ằ', 'ắ', 'ẵ', 'ẳ', 'ặ'}, // ă
		{'ầ', 'ấ', 'ẫ', 'ẩ', 'ậ'}, // â
		{'è', 'é', 'ẽ', 'ẻ', 'ẹ'}, // e
		{'ề', 'ế', 'ễ', 'ể', 'ệ'}, // ê
		{'ì', 'í', 'ĩ', 'ỉ', 'ị'}, // i
		{'ỳ', 'ý', 'ỹ', 'ỷ', 'ỵ'}, // y
		{'ò', 'ó', 'õ', 'ỏ', 'ọ'}, // o
		{'ồ', 'ố', 'ỗ', 'ổ', 'ộ'}, // ô
		{'ờ', 'ớ', 'ỡ', 'ở', 'ợ'}, // ơ
		{'ù', 'ú', 'ũ', 'ủ', 'ụ'}, // u
		{'ừ', 'ứ', 'ữ', 'ử', 'ự'}, // ư
	};

	/**
	 * Shared by every *Safe draw method, so blending is set and the draw made as one step.
	 */
	private static Object drawLock = new Object();
	/**
	 * When true, the *Safe methods skip the lock and do not set blending, so the pixmap's current
	 * blending mode applies.
	 */
	public static boolean singleThreaded;
	/**
	 * The keyboard screen most recently pushed by showTextInput or openKeyboard.
	 */
	public static VietKeyboard screen;

	/*============= BUILDING TEXTURES =============*/

	// Copies the texture and recolours every non-transparent pixel, keeping its alpha.
	private static CachedTexture tintPixmap(CachedTexture input, int color) {
		// The source is copied first, so the input is never changed, and pure white returns that
		// copy untouched. Each visible pixel takes the tint's RGB with its own alpha, so the
		// tint's alpha is ignored; fully transparent pixels are left as they were.
		CachedTexture output = CachedTexture.blit(input, 0, 0, input.width, input.height, 0);
		if (color == 0xFFFFFFFF) {
			return output;
		}
		Color mColor = new Color();
		Color pColor = new Color();
		Color.argb8888ToColor(mColor, color);
		int x, y;
		for (y = 0; y < output.height; y++) {
			for (x = 0; x < output.width; x++) {
				Color.rgba8888ToColor(pColor, output.pixmap.getPixel(x, y));
				if (pColor.a > 0) {
					mColor.a = pColor.a;
					drawPixelSafe(output, x, y, Color.rgba8888(mColor));
				}
			}
		}
		return output;
	}
	
	public static CachedTexture buildToned(CachedTexture icon, int bg, int color) {
		// While setting 18 is above 1, no texture is built and the shared EMPTY is returned.
		if (Settings.getInstance().getInt(18) > 1) {
			return IconPainter.EMPTY;
		}
		// A colour of 0 means no outline, so the result is the same size as the icon.
		if (color == 0) {
			CachedTexture tex = FileStore.newTexture(icon.width, icon.height);
			CachedTexture buffer = tintPixmap(icon, bg);
			drawPixmapSafe(tex.pixmap, buffer.pixmap, 0, 0, Pixmap.Blending.SourceOver);
			buffer.dispose();
			return tex;
		} else {
			// outline: the icon in the second colour at four one-pixel offsets, then the tinted icon on top
			CachedTexture tex = FileStore.newTexture(icon.width + 2, icon.height + 2);
			CachedTexture overlay = tintPixmap(icon, color);
			CachedTexture base = tintPixmap(icon, bg);
			drawPixmapSafe(tex.pixmap, overlay.pixmap, 1, 0, Pixmap.Blending.SourceOver);
			drawPixmapSafe(tex.pixmap, overlay.pixmap, 0, 1, Pixmap.Blending.SourceOver);
			drawPixmapSafe(tex.pixmap, overlay.pixmap, 1, 2, Pixmap.Blending.SourceOver);
			drawPixmapSafe(tex.pixmap, overlay.pixmap, 2, 1, Pixmap.Blending.SourceOver);
			drawPixmapSafe(tex.pixmap, base.pixmap, 1, 1, Pixmap.Blending.SourceOver);
			// The tinted copies are only temporary sources and are freed once composited.
			overlay.dispose();
			base.dispose();
			return tex;
		}
	}
	
	/**
	 * The input texture is always disposed in the finally block, even when null is returned on
	 * failure, so callers must not use it afterwards.
	 */
	public static CachedTexture resizeTexture(CachedTexture texture, int width, int height) {
		try {
			CachedTexture out = FileStore.newTexture(width, height);
			drawPixmapSourceSafe(out.pixmap, texture.pixmap, 0, 0, texture.width, texture.height, 0, 0,
					width, height, Pixmap.Blending.None);
			return out;
		} catch (Exception e) {
			return null;
		} finally {
			texture.dispose();
		}
	}

	/*============= DRAWING ROUTINES =============*/

	public static void drawScaledRegion(Graphics g, CachedTexture tex, int x, int y, int w, int h, 
			int ox, int oy, int sx, int sy, int sw, int sh, int sscale, int draw) {
		// Only the destination rectangle is multiplied by the game scale; the source region is
		// passed through in texture pixels.
		g.drawTexture(tex, Game2.getInstance().scale * x, Game2.getInstance().scale * y, Game2.getInstance().scale * w, 
				Game2.getInstance().scale * h, sx, sy, sw, sh, sscale, draw);
	}
	public static void drawRegion(Graphics g, CachedTexture tex, int x, int y, int w, int h, 
			int sx, int sy, int sw, int sh, int sscale, int draw) {
		drawScaledRegion(g, tex, x, y, w, h, 0, 0, sx, sy, sw, sh, sscale, draw);
	}
	public static void drawScaledTileAt(Graphics g, int iconId, int transform, int x, int y, int width, int height) {
		// The size is multiplied by the game scale but x and y are passed unscaled.
		IconPainter.drawIconRegion(g, iconId, transform, x, y, width * Game2.getInstance().scale,
				height * Game2.getInstance().scale, 0, 0, 0, 0, 20);
	}
	public static void drawScaledTile(Graphics g, int iconId, int transform, int x, int y, int width, int height) {
		IconPainter.drawIconRegion(g, iconId, transform, x, y, width * Game2.getInstance().scale,
				height * Game2.getInstance().scale, 0, 0, 0, 0, 20);
	}
	public static void drawTile(Graphics g, int x, int y, int w, int h, int id) {
		IconPainter.drawIcon(g, x, y, w, h, id, 20);
	}
	public static void drawTileAlpha(Graphics g, int x, int y, int w, int h, int id, byte alpha) {
		IconPainter.drawIcon(g, x, y, w, h, id, alpha);
	}
	public static void drawTileIfVisible(Graphics g, int iconId, int transform, int x, int y, int width,
			int size, int gap, int alpha) {
		// A zero width draws nothing.
		if (width == 0) return;
		drawScaledTileAt(g, iconId, 0, x, y, width, 20);
	}
	/** Draws a whole texture at {@code percent} of its size, top-left at (x, y). */
	public static void drawIcon(Graphics g, CachedTexture tex, int transform, int x, int y, int percent) {
		if (tex == null) return;
		// For example, a 40x20 texture at 50 percent becomes 20x10.
		int w = tex.width * percent / 100;
		int h = tex.height * percent / 100;
		// A quarter turn that Graphics does not rotate itself swaps width and height, so the 20x10
		// example is drawn into a 10x20 box.
		if (!g.rotating && (transform == 90 || transform == -90 || transform == 270 || transform == -270)) {
			g.drawTexture(tex, 0, 0, tex.width, tex.height, transform, x, y, h, w, 20);
		} else {
			g.drawTexture(tex, 0, 0, tex.width, tex.height, transform, x, y, w, h, 20);
		}
	}

	/*============= TEXT INPUT =============*/

	public static void showTextInput(Component field, String text, String title, int inputType, int maxLength,
			boolean multiline) {
		// Setting 9 chooses the input method: 1 uses the platform text input, 0 pushes the in-game
		// VietKeyboard, and any other value opens nothing.
		if (Settings.getInstance().getInt(9) == 1) {
			TextInputHandler listener = new TextInputHandler(field);
			String hint = "";
			// On desktop the window is hidden and a Swing dialog is scheduled on the event thread;
			// it reports back through the same TextInputHandler, so the libGDX prompt is skipped.
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				if (Platform.window != null) {
					Platform.window.setVisible(false);
					Platform.window.setEnabled(true);
				}
				SwingUtilities.invokeLater(new TextInputDialog(text, hint, title, listener));
				return;
			}
			Gdx.input.getTextInput(listener, title, text, hint);
		} else if (Settings.getInstance().getInt(9) == 0) {
			screen = new VietKeyboard(Game2.getInstance().host, field, false, true);
			Game2.getInstance().host.push(screen);
		}
	}

	public static void openKeyboard(Component field, String text, String title, int inputType, int maxLength) {
		// Always uses the in-game keyboard, whatever setting 9 says.
		screen = new VietKeyboard(Game2.getInstance().host, field, false, false);
		Game2.getInstance().host.push(screen);
	}

	/*============= LOADING =============*/

	public static CachedTexture loadTexture(String name, GameContext registry) {
		PacketReader reader = null;
		try {
			byte[] data = (reader = loadStream("/" + name)).readAll();
			// The bytes are decoded in place before being parsed as an image.
			Util.decodeBytes(data);
			CachedTexture tex = FileStore.decodeTexture(data);
			// The result is scaled by scale/4, with multiplication done first. For example, at
			// scale 3 a 64x32 texture becomes 48x24; resizeTexture frees the original.
			if (Game2.getInstance().scale != 4) {
				tex = resizeTexture(tex, tex.width * Game2.getInstance().scale / 4,
						tex.height * Game2.getInstance().scale / 4);
			}
			// Only the textures named "a", "d" and "e" are added to the shared stack registry.
			if (name.equals("a") || name.equals("d") || name.equals("e")) {
				GameContext.stackRegistry.add(tex);
			}
			return tex;
		} catch (Exception e) {
			// Any failure is only logged and falls through to the shared EMPTY texture; the reader
			// is closed in every case.
			Util.logMessage("not found: " + name);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				Util.logError(e);
			}
		}
		return IconPainter.EMPTY;
	}

	/*============= MEMORY UTILITIES =============*/

	public static void disposeAll(Vector vec) {
		try {
			CachedTexture tex;
			// Null entries are skipped, and a failure on one element is swallowed so the rest are
			// still disposed before the vector is cleared.
			for (int i = 0; i < vec.size(); i++) {
				try {
					tex = (CachedTexture) vec.get(i);
					if (tex != null) {
						tex.dispose();
					}
				} catch (Exception e) { }
			}
			vec.clear();
		} catch (Exception e) { }
	}
	public static void disposeAllMap(Hashtable map) {
		try {
			CachedTexture tex;
			// Values are disposed the same way as in disposeAll, then every entry is removed.
			for (Object key : map.keySet()) {
				try {
					tex = (CachedTexture) map.get(key);
					if (tex != null) {
						tex.dispose();
					}
				} catch (Exception e) { }
			}
			map.clear();
		} catch (Exception e) { }
	}
	public static void drawPixelSafe(CachedTexture tex, int x, int y, int color) {
		if (!singleThreaded) {
			synchronized (drawLock) {
				// Blending None makes the pixel replace what is there, which is how tintPixmap
				// writes each pixel's exact alpha.
				tex.pixmap.setBlending(Pixmap.Blending.None);
				tex.pixmap.drawPixel(x, y, color);
			}
		} else {
			tex.pixmap.drawPixel(x, y, color);
		}
	}
	public static void drawPixmapSafe(Pixmap base, Pixmap overlay, int x, int y, Pixmap.Blending type) {
		if (!singleThreaded) {
			synchronized (drawLock) {
				base.setBlending(type);
				base.drawPixmap(overlay, x, y, 0, 0, overlay.getWidth(), overlay.getHeight());
			}
		} else {
			base.drawPixmap(overlay, x, y, 0, 0, overlay.getWidth(), overlay.getHeight());
		}
	}
	public static void drawPixmapRegionSafe(Pixmap base, Pixmap overlay, 
			int x, int y, int sx, int sy, int w, int h, Pixmap.Blending type) {
		if (!singleThreaded) {
			synchronized (drawLock) {
				base.setBlending(type);
				base.drawPixmap(overlay, x, y, sx, sy, w, h);
			}
		} else {
			base.drawPixmap(overlay, x, y, sx, sy, w, h);
		}
	}
	public static void drawPixmapSourceSafe(Pixmap base, Pixmap overlay, 
			int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh, Pixmap.Blending type) {
		if (!singleThreaded) {
			synchronized (drawLock) {
				base.setBlending(type);
				// The overlay's region (0,0,sw,sh) is stretched into (dx,dy,dw,dh); resizeTexture
				// relies on this with Blending None.
				base.drawPixmap(overlay, 0, 0, sw, sh, dx, dy, dw, dh);
			}
		} else {
			base.drawPixmap(overlay, 0, 0, sw, sh, dx, dy, dw, dh);
		}
	}
	public static void tilePixmapSafe(Pixmap base, Pixmap overlay, int x, int y, int w, int h, Pixmap.Blending type) {
		if (!singleThreaded) {
			synchronized (drawLock) {
				base.setBlending(type);
				// A width of 0 tiles down column x over height h; otherwise tiles along row y over
				// width w. The last tile is pulled back to end exactly at the far edge and
				// overlaps the previous one. For example, h = 50 with a 20-pixel overlay draws at
				// 0, 20 and then 30.
				if (w == 0) {
					for (int i = y; i < h + y; i += overlay.getHeight()) {
						if (i + overlay.getHeight() >= h + y) {
							base.drawPixmap(overlay, x, h + y - overlay.getHeight());
							break;
						}
						base.drawPixmap(overlay, x, i);
					}
				} else {
					for (int i = x; i < w + x; i += overlay.getWidth()) {
						if (i + overlay.getWidth() >= w + x) {
							base.drawPixmap(overlay, w + x - overlay.getWidth(), y);
							break;
						}
						base.drawPixmap(overlay, i, y);
					}
				}
			}
		} else {
			// Same tiling as the locked branch, without setting blending.
			if (w == 0) {
				for (int i = y; i < h + y; i += overlay.getHeight()) {
					if (i + overlay.getHeight() >= h + y) {
						base.drawPixmap(overlay, x, h + y - overlay.getHeight());
						break;
					}
					base.drawPixmap(overlay, x, i);
				}
			} else {
				for (int i = x; i < w + x; i += overlay.getWidth()) {
					if (i + overlay.getWidth() >= w + x) {
						base.drawPixmap(overlay, w + x - overlay.getWidth(), y);
						break;
					}
					base.drawPixmap(overlay, i, y);
				}
			}
		}
	}
}
