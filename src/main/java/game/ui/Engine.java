/*
 * Draws the game's window chrome (framed windows, labels and item slots) and places popup widgets
 * inside the screen, and it also runs the tile-loading pipeline through static queues that
 * background threads drain. Requests sit on loadQueue and are first looked up in the local file
 * cache. Misses move to retryQueue, and downloadTile fetches those, saves them and then either
 * decodes or applies them. The class initializer starts the worker threads. When `running` has
 * been cleared, processQueues starts them again; when Config reports stopped, the caller's thread
 * drains both queues itself.
 */
package game.ui;

import java.util.Vector;

public class Engine extends GridCell {
  public short width;
  public short height;
  /**
   * drawWindow draws its inner frame only when this is at least 2.
   */
  public int level = 0;
  private int style;
  protected String caption;
  protected boolean highlighted;
  private int scrollX = 0;
  private int scrollY = 0;
  private int spacing = 10;
  /**
   * QueueWorker waits on this lock, and processQueues notifies it to start a drain of loadQueue.
   */
  public static Object workLock = new Object();
  /**
   * QueueWorker notifies this after each drain, so anything waiting on it learns that loadQueue
   * was emptied.
   */
  public static Object doneLock = new Object();
  public static Vector pending = new Vector();
  /**
   * Holds TileRequests to be served from the file cache, always taken from the front (index 0).
   */
  public static Vector loadQueue = new Vector();
  /**
   * Holds cache misses added by loadFromCache; downloadTile consumes them.
   */
  public static Vector retryQueue = new Vector();
  /**
   * startThreads sets this, and QueueWorker or Ticker clears it when the stop flag ends its loop;
   * processQueues checks it to relaunch the threads.
   */
  public static boolean running;
  public static boolean soundStarted;

  /**
   * Services pending tile requests, either on the calling thread or by waking QueueWorker.
   */
  public static void processQueues() {
    if (Config.isStopped()) {
      // Once stopped, the worker loops have exited, so the caller drains the queues itself. Cache
      // loads run first, so any misses they push onto retryQueue are downloaded in the same call.
      while (loadQueue.size() > 0) {
        loadFromCache((TileRequest)loadQueue.remove(0));
      }
      while (retryQueue.size() > 0) {
        downloadTile((TileRequest)retryQueue.remove(0));
      }
    } else if (!running) {
      startThreads();
    }
    // notify wakes one thread only if it is already waiting. A notify sent when no thread waits
    // has no effect, and the worker's one-hour timed wait then limits how long a request can sit.
    synchronized (workLock) {
      workLock.notify();
    }
  }

  /**
   * Each call launches a new Ticker, QueueWorker and event-pump thread. `running` is set before
   * they start so that processQueues will not launch another set.
   */
  private static void startThreads() {
    running = true;
    new Thread(new Ticker()).start();
    new Thread(new QueueWorker()).start();
    new Thread(new EventPumpThread()).start();
  }

  public void setSize(int w, int h) {
    this.width = (short)w;
    this.height = (short)h;
  }

  /**
   * Moves the origin to the absolute point (x, y), not relative to the current one. For example,
   * with the origin at (10,20), placeAt(g,5,5) translates by (-10,-20) and then (5,5), which
   * leaves the origin at (5,5). The draw methods use this to restore a saved origin.
   */
  public void placeAt(Graphics g, int x, int y) {
    g.translate(-g.translateX, -g.translateY);
    g.translate(x, y);
  }

  /**
   * Draws the window with a centred caption (style 2 is passed whatever `style` is). At level 2 or
   * higher it adds an inner frame starting 6 px in and 33 px down, measured from the origin that
   * is current at the call, and 39 px shorter than the window.
   */
  public final void drawWindow(Graphics g, int x, int y, int w, int h, String caption, byte style) {
    drawWindowFull(g, x, y, w, h, caption, (byte)2, false);
    if (this.level < 2) {
      return;
    }
    int savedX = g.translateX;
    int savedY = g.translateY;
    drawFrameDefault(g, 6, 33, w - 12, h - 27 - 12, -11, 55, 56);
    placeAt(g, savedX, savedY);
  }

  /**
   * Records caption, style and highlight in the fields, moves the origin to the absolute point (x,
   * y), then draws the background, four edges, four corners and the caption. At the end it resets
   * the clip and restores the caller's origin.
   */
  public final void drawWindowFull(Graphics g, int x, int y, int w, int h, String caption, byte style, boolean highlighted) {
    int savedX = g.translateX;
    int savedY = g.translateY;
    this.caption = caption;
    this.style = style;
    this.highlighted = highlighted;
    placeAt(g, x, y);
    // The background is inset 3 px on each side, and its size is multiplied by the game scale. For
    // example, w = 100 at scale 2 gives a width of 188.
    TextureUtil.drawRegion(g, IconPainter.getIcon(643), 20, 5, w - 6, h - 6, 0, 3, 3, (w - 6) * Game2.getInstance().scale, (h - 6) * Game2.getInstance().scale, 20);
    TextureUtil.drawRegion(g, IconPainter.getIcon(645), 0, 0, 5, 5, 0, 0, 5, 5 * Game2.getInstance().scale, (h - 10) * Game2.getInstance().scale, 20);
    TextureUtil.drawRegion(g, IconPainter.getIcon(645), 0, 0, 5, 5, 180, w, 5, 5 * Game2.getInstance().scale, (h - 10) * Game2.getInstance().scale, 24);
    // The top and bottom strips begin at x 20 and are w - 40 wide, which leaves room for the 20-px
    // corner icons drawn next.
    TextureUtil.drawRegion(g, IconPainter.getIcon(646), 0, 0, 5, 5, 0, 20, 0, (w - 40) * Game2.getInstance().scale, 5 * Game2.getInstance().scale, 20);
    TextureUtil.drawRegion(g, IconPainter.getIcon(646), 0, 0, 5, 5, 180, 20, h, (w - 40) * Game2.getInstance().scale, 5 * Game2.getInstance().scale, 36);
    IconPainter.drawIcon(g, 644, -180, 0, h - 20, 20);
    IconPainter.drawIcon(g, 644, 180, w - 20, h - 20, 20);
    IconPainter.drawIcon(g, 644, -360, w - 20, 0, 20);
    IconPainter.drawIcon(g, 644, 0, 0, 0, 20);
    // Style 2 centres the caption at w/2, style 0 left-aligns it at x 10, and any other style
    // draws no caption.
    if (style == 2) {
      TextStyle.drawText(TextStyle.style2, g, caption, w / 2, 15, 2, -2560, 0);
    } else if (style == 0) {
      TextStyle.drawText(TextStyle.style2, g, caption, 10, 15, 0, -2560, 0);
    }
    g.resetClip();
    placeAt(g, savedX, savedY);
  }

  /**
   * Unlike placeAt, this translates relative to the current origin. It fills the background inside
   * the given insets, lays 20-px edge strips rotated per side and kept 6 px clear of the corners,
   * adds the four rotated corner icons, and then restores the saved origin.
   */
  public final void drawFrame(Graphics g, int x, int y, int w, int h, int bgTex, int cornerIcon, int edgeTex, int edgeInsetX, int edgeInsetY) {
    int savedX = g.translateX;
    int savedY = g.translateY;
    g.translate(x, y);
    TextureUtil.drawScaledTileAt(g, bgTex, 0, edgeInsetX, edgeInsetY, w - edgeInsetX * 2, h - edgeInsetY * 2);
    TextureUtil.drawScaledTileAt(g, edgeTex, 0, 6, 0, w - 12, 20);
    TextureUtil.drawScaledTileAt(g, edgeTex, 180, 6, h - 20, w - 12, 20);
    TextureUtil.drawScaledTileAt(g, edgeTex, -90, 0, 6, 20, h - 12);
    TextureUtil.drawScaledTileAt(g, edgeTex, 90, w - 20, 6, 20, h - 12);
    IconPainter.drawIcon(g, cornerIcon, 0, 0, 0, 20);
    IconPainter.drawIcon(g, cornerIcon, -360, w, 0, 24);
    IconPainter.drawIcon(g, cornerIcon, -180, 0, h, 36);
    IconPainter.drawIcon(g, cornerIcon, 180, w, h, 40);
    placeAt(g, savedX, savedY);
  }

  /**
   * Same as drawFrame with a fixed 3-px background inset on both axes.
   */
  public final void drawFrameDefault(Graphics g, int x, int y, int w, int h, int bgTex, int cornerIcon, int edgeTex) {
    drawFrame(g, x, y, w, h, bgTex, cornerIcon, edgeTex, 3, 3);
  }

  public final void drawBorder(Graphics g, int x, int y, int w, int h, int borderColor, int midColor, int fillColor) {
    int savedX = g.translateX;
    int savedY = g.translateY;
    g.translate(0, 0);
    TextureUtil.drawScaledTileAt(g, 314, 0, 2, 2, w - 3, h - 3);
    g.setColor(-11657441);
    // The outer rectangle is filled first, and the second one is inset by 1 px, so a one-pixel rim
    // of the first colour stays visible.
    g.fillRect(0, 0, w - 1, h - 1);
    g.setColor(-9490898);
    g.fillRect(1, 1, w - 3, h - 3);
    placeAt(g, savedX, savedY);
  }

  /**
   * Draws only the decoration icons that follow a label, not the text itself. Their position comes
   * from the measured width of the text. Example: x = 10 and a text measuring 40 give textEnd =
   * 55, so style 3 draws icon 25 at (55, y-6) and icon 44 at (65, y-1).
   */
  public static void drawLabel(Graphics g, int x, int y, String text, byte style) {
    // right edge of the text plus a small gap
    int textEnd = x + TextStyle.measureUnits(TextStyle.style0, text) + 5;
    switch (style) {
      case 0:
      case 1: {
        IconPainter.drawIcon(g, 35, 0, textEnd + 1, y - 7, 0);
        break;
      }
      case 2:
      case 3: {
        IconPainter.drawIcon(g, 25, 0, textEnd, y - 6, 0);
        break;
      }
      case 4:
      case 5: {
        IconPainter.drawIcon(g, 234, 0, textEnd - 3, y - 6, 0);
        break;
      }
      case 6: {
        IconPainter.drawIcon(g, 377, 0, textEnd - 3, y - 6, 0);
        break;
      }
      default:
        break;
    }
    // Styles 1, 3 and 5 add icon 44 ten pixels past textEnd, and style 3 draws it one pixel
    // higher.
    switch (style) {
      case 1:
      case 5: {
        IconPainter.drawIcon(g, 44, 0, textEnd + 10, y, 0);
        return;
      }
      case 3: {
        IconPainter.drawIcon(g, 44, 0, textEnd + 10, y - 1, 0);
        break;
      }
      default:
        break;
    }
  }

  /**
   * These wrappers all call drawItemSlotCore and differ only in the border flag, the placeholder
   * icon (-1 for none) and the placeholder text.
   */
  public static void drawItemSlot(Graphics g, int x, int y, Item item, boolean selected, int emptyIcon) {
    Engine.drawItemSlotCore(g, x, y, item, selected, true, emptyIcon, null);
  }

  public static void drawItemSlotLabel(Graphics g, int x, int y, Item item, boolean selected, String emptyText) {
    Engine.drawItemSlotCore(g, x, y, item, selected, true, -1, emptyText);
  }

  public static void drawItemSlotSimple(Graphics g, int x, int y, Item item, boolean selected) {
    Engine.drawItemSlotCore(g, x, y, item, selected, true, -1, null);
  }

  public static void drawItemSlotNoBorder(Graphics g, int x, int y, Item item, boolean selected) {
    Engine.drawItemSlotCore(g, x, y, item, selected, false, -1, null);
  }

  public static void drawItemSlotNoBorderLabel(Graphics g, int x, int y, Item item, boolean selected, String emptyText) {
    Engine.drawItemSlotCore(g, x, y, item, selected, false, -1, emptyText);
  }

  /**
   * Draws a 28x28 slot in this order: background, placeholder when item is null, the item rendered
   * with the origin at the slot centre, the count, the bundle marker, and last the selection fill
   * so that it covers everything else.
   */
  private static void drawItemSlotCore(Graphics g, int x, int y, Item item, boolean selected, boolean border, int emptyIcon, String emptyText) {
    IconPainter.drawIcon(g, 53, 0, x, y, 0);
    if (emptyIcon >= 0 && item == null) {
      IconPainter.drawIcon(g, emptyIcon, 0, x + 14, y + 14, 3);
    }
    if (item == null && emptyText != null) {
      // Only the first two space-separated words are shown, on lines at y+10 and y+18. A single
      // word is centred at y+14.
      String[] parts = Util.split(emptyText, " ");
      if (parts.length >= 2) {
        TextStyle.drawText(TextStyle.style5, g, parts[0], x + 14, y + 10, 2, -1, -10275328);
        TextStyle.drawText(TextStyle.style5, g, parts[1], x + 14, y + 18, 2, -1, -10275328);
      } else {
        TextStyle.drawText(TextStyle.style5, g, parts[0], x + 14, y + 14, 2, -1, -10275328);
      }
    }
    int savedX = g.translateX;
    int savedY = g.translateY;
    if (item != null) {
      // translateX still equals savedX at this point, so the net move is (x+14, y+15) relative and
      // item.render draws around the slot centre.
      g.translate(-g.translateX + savedX + x + 14, -g.translateY + savedY + y + 15);
      item.render(g);
    }
    // Puts the origin back to the saved one whether or not an item was rendered.
    g.translate(-g.translateX + savedX, -g.translateY + savedY);
    if (item != null) {
      // A count of 1 or less shows no number.
      if (item.getCount() > 1) {
        // Large counts are shortened by unit: 1,200,000,000 shows as "1200M", and 2,500,000 shows
        // as "2500K".
        if (item.getCount() >= 1000000000) {
          TextStyle.drawWidthDefault(TextStyle.style5, g, String.valueOf(item.getCount() / 1000000) + "M", x + 26, y + 23, 1, -1, -10275328);
        } else if (item.getCount() >= 1000000) {
          TextStyle.drawWidthDefault(TextStyle.style5, g, String.valueOf(item.getCount() / 1000) + "K", x + 26, y + 23, 1, -1, -10275328);
        } else {
          TextStyle.drawWidthDefault(TextStyle.style5, g, String.valueOf(item.getCount()), x + 26, y + 23, 1, -1, -10275328);
        }
      }
      if (item.isBundle) {
        TextureUtil.drawScaledTileAt(g, 44, 0, x + 3, y + 3, 6, 7);
      }
    }
    if (selected) {
      g.setColor(-1);
      g.fillRect(x, y, 28, 28);
    }
  }

  /**
   * On a hit, the texture is stored in req.cache under req.key. On a miss, the request is queued
   * for download. If an exception is thrown, the request is dropped and not requeued.
   */
  public static void loadFromCache(TileRequest req) {
    CachedTexture tex = null;
    try {
      tex = FileStore.loadCached(req.name);
      if (tex != null) {
        req.cache.put(req.key, tex);
      } else {
        retryQueue.add(req);
      }
    }
    catch (Exception exception) {
      // ignored
    }
    finally {
      // Any texture that was loaded is added to the screen's deferred-removal list, even if the
      // put failed.
      if (tex != null) {
        GameScreen.getInstance().deferredRemoval.add(tex);
      }
    }
  }

  /**
   * Fetches the tile over the network, saves it under req.name, then acts on the name prefix. If
   * the game is not ready or the fetch returns null, the request is dropped without being
   * requeued.
   */
  public static void downloadTile(TileRequest req) {
    CachedTexture tex = null;
    try {
      if (!Game2.isReady()) return;
      // The version segment is one higher than versionOf reports; for example, 4 gives ".../5/" +
      // path.
      byte[] data = FileStore.readArchive(Game2.getInstance().baseUrl + Game2.getInstance().pathPrefix + (Game2.versionOf(req.path) + 1) + "/" + req.path);
      if (data == null) return;
      FileStore.save(req.name, data);
      // Map-scale files only update the clock's scale for the current map, and no texture is
      // created for them.
      if (req.name.startsWith("mapscale_")) {
        GameScreen.getInstance().clock.updateScale(GameScreen.getInstance().mapId);
      } else if (req.name.startsWith("mapsmall_") && GameScreen.getInstance().top instanceof MapScreen) {
        ((MapScreen)GameScreen.getInstance().top).refresh();
      } else {
        tex = FileStore.createTexture(Util.toPixmap(data));
        req.cache.put(req.key, tex);
      }
    }
    catch (Exception exception) {
      // ignored
    }
    finally {
      if (tex != null) {
        GameScreen.getInstance().deferredRemoval.add(tex);
      }
    }
  }

  /**
   * Keeps the box on screen in the parent's coordinates. Right overflow first pulls it in to the
   * screen edge. If that pushes it left of offsetX, it flips to the left of the anchor at offsetX
   * - width - 3. Finally it is clamped to the left edge, -parent.x. Example: screen 240, parent.x
   * 0, width 100, box at 200 → 140 → flipped to 97.
   */
  public static TextBox addTextBox(String initialText, WidgetContainer parent, int offsetX, int offsetY, int charLimit) {
    TextBox box = new TextBox(offsetX, offsetY, charLimit, parent, initialText);
    if (box.x > Game2.getInstance().screenWidth - box.width - parent.x) {
      box.x = (short)(Game2.getInstance().screenWidth - box.width - parent.x);
    }
    if (box.x < offsetX) {
      box.x = (short)(offsetX - (box.width + 3));
    }
    if (box.x < -parent.x) {
      box.x = (short)(-parent.x);
    }
    // Only the bottom edge is clamped vertically.
    if (box.y > Game2.getInstance().screenHeight - box.height - parent.y) {
      box.y = (short)(Game2.getInstance().screenHeight - box.height - parent.y);
    }
    parent.addChild(box);
    return box;
  }

  /**
   * This one adds the dialog without any on-screen clamping.
   */
  public static TextListDialog addLabel(String initialText, String items, WidgetContainer parent, int offsetX, int offsetY) {
    TextListDialog btn = new TextListDialog(offsetX, offsetY, parent, initialText, items);
    parent.addChild(btn);
    return btn;
  }

  /**
   * Same placement as addTextBox, but the anchor is `width` wide. The box flips when it is pushed
   * left of x - width/2, and then lands at x - (btn.width + width + 3).
   */
  public static TextListPanel addButton(String text, WidgetContainer parent, int x, int y, int width) {
    TextListPanel btn = new TextListPanel(x, y, parent, text);
    if (btn.x > Game2.getInstance().screenWidth - btn.width - parent.x) {
      btn.x = (short)(Game2.getInstance().screenWidth - btn.width - parent.x);
    }
    if (btn.x < x - width / 2) {
      btn.x = (short)(x - (btn.width + width + 3));
    }
    if (btn.x < -parent.x) {
      btn.x = (short)(-parent.x);
    }
    if (btn.y > Game2.getInstance().screenHeight - btn.height - parent.y) {
      btn.y = (short)(Game2.getInstance().screenHeight - btn.height - parent.y);
    }
    parent.addChild(btn);
    return btn;
  }

  /**
   * Clamps to the screen edges without flipping to the other side of the anchor.
   */
  public static OptionMenu addSprite(WidgetContainer parent, int offsetX, int offsetY, StringTable imageId) {
    OptionMenu img = new OptionMenu(offsetX, offsetY, parent, imageId);
    if (img.x > Game2.getInstance().screenWidth - img.width - parent.x) {
      img.x = (short)(Game2.getInstance().screenWidth - img.width - parent.x);
    }
    if (img.x < -parent.x) {
      img.x = (short)(-parent.x);
    }
    if (img.y > Game2.getInstance().screenHeight - img.height - parent.y) {
      img.y = (short)(Game2.getInstance().screenHeight - img.height - parent.y);
    }
    parent.addChild(img);
    return img;
  }

  /**
   * Returns null and adds nothing when item is null. The menu is wrapped in a DialogPanel at
   * (cx-32, cy+32), and only that outer panel is added to parent.
   */
  public static DialogPanel addItemIcon(WidgetContainer parent, int cx, int cy, int cellSize, Item item) {
    if (item == null) {
      return null;
    }
    ItemMenu inner = new ItemMenu(cx, cy, 1044, parent, item);
    if (inner.x > Game2.getInstance().screenWidth - inner.width - parent.x) {
      // On right overflow, the menu goes directly to the left of the cell, leaving a 3-px gap.
      inner.x = (short)(cx - cellSize - 3 - inner.width);
    } else if (inner.x < cx - cellSize / 2) {
      inner.x = (short)(cx - (inner.width + 3));
    }
    if (inner.x < -parent.x) {
      inner.x = (short)(-parent.x);
    }
    if (inner.y > Game2.getInstance().screenHeight - inner.height - parent.y) {
      inner.y = (short)(Game2.getInstance().screenHeight - inner.height - parent.y);
    }
    DialogPanel outer = new DialogPanel(cx - 32, cy + 32, inner);
    parent.addChild(outer);
    return outer;
  }

  /**
   * Turns the grid's pressed index into a cell position, shifted back by the scroll offset (a
   * negative index counts as 0). Example: orientation 0, 5 columns, pressedIndex 7, index 1, step
   * 30, menu.x 10 → col 1, row 1, cx 70, cy 30 + menu.y.
   */
  public static DialogPanel addCellItem(MapObject driver, WidgetContainer parent, Item item) {
    if (item == null) {
      return null;
    }
    GridSlider menu = (GridSlider)driver.anchor;
    // An index outside 0 to columns*rows - 1 returns null and shows no popup.
    if (menu.pressedIndex < 0 || menu.pressedIndex >= menu.columns * menu.rows) {
      return null;
    }
    menu.clampIndex();
    // For orientations other than 0, the layout is column-major: the index is divided by rows, and
    // the scroll offset is applied to the row.
    int col = menu.pressedIndex % menu.rows;
    int row = menu.pressedIndex / menu.rows - (menu.index >= 0 ? menu.index : 0);
    if (menu.orientation == 0) {
      col = menu.pressedIndex % menu.columns - (menu.index >= 0 ? menu.index : 0);
      row = menu.pressedIndex / menu.columns;
    }
    return Engine.addItemIcon(parent, col * menu.step + menu.step + menu.x, row * menu.step + menu.y, menu.step, item);
  }

  /**
   * Like addCellItem, except that only a negative pressedIndex is rejected; no upper bound is
   * checked.
   */
  public static DialogPanel addCellItemChecked(MapObject driver, WidgetContainer parent, Item item) {
    if (item == null) {
      return null;
    }
    GridSlider menu = (GridSlider)driver.anchor;
    int col = 0;
    int row = 0;
    if (menu.pressedIndex >= 0) {
      menu.clampIndex();
      col = menu.pressedIndex % menu.rows;
      row = menu.pressedIndex / menu.rows - (menu.index >= 0 ? menu.index : 0);
    } else {
      return null;
    }
    if (menu.orientation == 0) {
      col = menu.pressedIndex % menu.columns - (menu.index >= 0 ? menu.index : 0);
      row = menu.pressedIndex / menu.columns;
    }
    return Engine.addItemIcon(parent, col * menu.step + menu.step + menu.x, row * menu.step + menu.y, menu.step, item);
  }

  /**
   * Starts the asset-save thread at most once. `soundStarted` is set before the thread starts, so
   * later calls do nothing.
   */
  public static void startSoundWorker() {
    if (!soundStarted && Game2.canStartSound()) {
      if (soundStarted) return;
      soundStarted = true;
      new Thread(new AssetSaveTask()).start();
    }
  }

  static {
    // Initializing the class launches the worker threads, so the first use of Engine starts them.
    Engine.startThreads();
  }
}
