/*
 * A compact drop-down selector whose selected index is model.size. Collapsed, it draws the
 * selected entry's icon and the first two characters of its name over a filled bar. Hit kind -1000
 * opens a scrolling Slider list, -1001 closes it and -1002 handles a pick. getIndex turns the
 * selection into the byte value other code reads.
 */
package game.ui;

import com.tgame.model.Caption;

public final class ItemListView extends ItemList {

  public ItemListView(
      int x,
      int y,
      int w,
      int h,
      int rows,
      StringTable table,
      WidgetContainer container,
      boolean flag) {
    // The base class gets a fixed width of 20; contentWidth, set below, is the size used when the
    // list opens.
    super(x, y, 20, rows, table, container, 1, true);
    // Each entry gets an empty label, one per string in the table.
    this.itemLabels = new String[table.strings.length];
    setPosition(x, y);
    this.contentWidth = 100;
    this.contentHeight = (rows * this.rowHeight);
    for (int i = 0; i < this.itemLabels.length; i++) {
      this.itemLabels[i] = "";
      TextStyle.measureUnits(TextStyle.style0, table.strings[i]);
    }
  }

  @Override
  public final void paint(Graphics g) {
    short s = 0;
    // An out-of-range selection is reset to 0 before it indexes colors and strings. For example,
    // size 12 with 10 colors shows entry 0.
    if ((this.model.size < 0) || (this.model.size >= this.model.colors.length)) {
      this.model.size = 0;
    }
    s = this.model.colors[this.model.size];
    if (hasHitArea(0)) {
      g.setAlpha(30);
    }
    IconPainter.drawIcon(
        g,
        s,
        0,
        getDisplayWidth() - 1,
        2,
        24);
    // the icons are art that is not part of this program: the channel's name shows what is picked
    g.setColor(0xFF6E4618);
    g.fillRect(0, 2, getDisplayWidth(), 20);
    // The collapsed bar shows only the first two characters of the selected name, centered.
    TextStyle.drawText(TextStyle.style0, g, this.model.strings[this.model.size].substring(0, 2), getDisplayWidth() / 2, 12, 2, -1, -16777216);
    g.restore();
    if (this.expanded) {
      TextureUtil.drawScaledTileAt(
          g,
          -16,
          0,
          this.dropList.x,
          this.dropList.y,
          this.dropList.width,
          this.dropList.height);
      paintWith(g, this.dropList);
      int i = 0;
      try {
        for (i = 0; i < this.model.strings.length; i++) {
          if (this.dropList.isIndexVisible(i)) {
            // The pressed row gets a background tile; the row under hitIndex is drawn 1 px to the
            // right.
            if (i == this.dropList.pressedIndex) {
              TextureUtil.drawScaledTileAt(
                  g,
                  -7,
                  0,
                  0,
                  i * this.dropList.step,
                  this.dropList.width,
                  this.dropList.step);
            }
            if (i == this.dropList.hitIndex) {
              IconPainter.drawIcon(
                  g,
                  this.model.colors[i],
                  0,
                  11,
                  1 + i * this.dropList.step + this.dropList.step / 2,
                  3);
              TextStyle.drawTextAligned(
                  TextStyle.style0,
                  g,
                  this.model.strings[i],
                  26,
                  0 + i * this.dropList.step + this.dropList.step / 2,
                  0,
                  -1,
                  -11184811);
            } else {
              IconPainter.drawIcon(
                  g,
                  this.model.colors[i],
                  0,
                  10,
                  i * this.dropList.step + this.dropList.step / 2,
                  3);
              TextStyle.drawTextAligned(
                  TextStyle.style0,
                  g,
                  this.model.strings[i],
                  25,
                  -1 + i * this.dropList.step + this.dropList.step / 2,
                  0,
                  -1,
                  -11184811);
            }
            // Row 8 gets an animated icon that cycles through 4 frames, one every 10 ticks. For
            // example, tick 25 draws icon 752 + 2 = 754.
            if (i == 8) {
              IconPainter.drawIcon(
                  g,
                  752 + Game2.getInstance().tick / 10 % 4,
                  0,
                  this.dropList.width - 3,
                  2 + i * this.dropList.step + this.dropList.step / 2 - 3,
                  10);
            }
          }
        }
      } catch (Exception e) {
        // Logs both array lengths and the row reached, so a length mismatch between colors and
        // strings can be seen.
        Util.logMessage(
            "loiiii: "
                + this.model.colors.length
                + ", "
                + this.model.strings.length
                + ", iii: "
                + i);
        Util.logError(e);
      }
      prepareGraphics(g);
    }
  }

  @Override
  public final void handleHit(MapObject hit, int x, int y) {
    // After a pick, closeTimer is set to 4, and all hits are ignored until it drops back to 0.
    if (this.closeTimer > 0) {
      return;
    }
    try {
      switch (hit.kind) {
        case -1000:
          this.expanded = true;
          setSize(this.contentWidth, this.contentHeight);
          // The drop list is created once. Alignment 0 opens it below the bar at y 21; alignment 1
          // opens it above, at 21 minus the height.
          if (this.dropList == null) {
            if (this.alignment == 0) {
              this.dropList = new Slider(
                  (byte) 1, 0, 21, this.width, this.height - this.rowHeight, this.rowHeight,
                      this.model.strings.length);
            } else if (this.alignment == 1) {
              this.dropList = new Slider(
                  (byte) 1,
                  0,
                  21 - this.height,
                  this.width,
                  this.height - this.rowHeight,
                  this.rowHeight,
                  this.model.strings.length);
            }
          }
          // The scroll position is reset only when it is out of range or more than pageSize / 2 +
          // 1 rows from the selection. For example, with pageSize 6 and selection 10, any index
          // from 6 to 14 is kept.
          if ((this.dropList.index < 0)
              || (this.dropList.index >= this.model.strings.length)
              || (this.dropList.index
                  > this.model.size + (this.pageSize / 2 + 1))
              || (this.dropList.index
                  < this.model.size - (this.pageSize / 2 + 1))) {
            this.dropList.setIndex(this.model.size);
          }
          this.dropList.pressedIndex = this.model.size;
          break;
        case -1001:
          collapse();
          break;
        case -1002:
          // A negative pressedIndex means the hit landed outside any row.
          if (hit.anchor.pressedIndex < 0) {
            return;
          }
          this.closeTimer = 4;
          // Picking row 7 or 8 shows a message in its own color; no branch here writes model.size.
          if (this.dropList.pressedIndex == 7) {
            GameScreen.current().showMessage(Caption.nX, -3407617);
            return;
          }
          if (this.dropList.pressedIndex == 8) {
            GameScreen.current().showMessage(Caption.mS, -7812062);
            return;
          }
          return;
        default:
          return;
      }
    } catch (Exception e) {}
  }

  /**
   * Sets the selection with no range check; paint resets an out-of-range value to 0.
   */
  public final void addActionEx(byte index) {
    this.model.size = ((short) index);
  }

  /**
   * Indices 0 to 6 are returned unchanged, 7 becomes 8, and 8 or more becomes 9. For example, a
   * selection of 12 returns 9.
   */
  public final byte getIndex() {
    if (this.model.size >= 8) {
      return 9;
    }
    if (this.model.size >= 7) {
      return 8;
    }
    return (byte) this.model.size;
  }
}
