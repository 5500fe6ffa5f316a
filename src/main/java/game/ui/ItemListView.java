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
    super(x, y, 20, rows, table, container, 1, true);
    this.texts = new String[table.labels.length];
    setPosition(x, y);
    this.limit = 100;
    this.extent = (rows * this.cellSize);
    for (int i = 0; i < this.texts.length; i++) {
      this.texts[i] = "";
      TextStyle.measureUnits(TextStyle.style0, table.labels[i]);
    }
  }

  @Override
  public final void paint(Graphics g) {
    short s = 0;
    if ((this.model.index < 0) || (this.model.index >= this.model.icons.length)) {
      this.model.index = 0;
    }
    s = this.model.icons[this.model.index];
    if (hasHitArea(0)) {
      g.setAlpha(30);
    }
    IconPainter.drawIcon(
        g,
        s,
        0,
        getAnchorX() - 1,
        2,
        24);
    g.restore();
    if (this.expanded) {
      TextureUtil.drawScaledTileAt(
          g,
          -16,
          0,
          this.slider.posX,
          this.slider.posY,
          this.slider.width,
          this.slider.height);
      paintWith(g, this.slider);
      int i = 0;
      try {
        for (i = 0; i < this.model.labels.length; i++) {
          if (this.slider.isIndexVisible(i)) {
            if (i == this.slider.pressedIndex) {
              TextureUtil.drawScaledTileAt(
                  g,
                  -7,
                  0,
                  0,
                  i * this.slider.step,
                  this.slider.width,
                  this.slider.step);
            }
            if (i == this.slider.hitIndex) {
              IconPainter.drawIcon(
                  g,
                  this.model.icons[i],
                  0,
                  11,
                  1 + i * this.slider.step + this.slider.step / 2,
                  3);
              TextStyle.drawTextAligned(
                  TextStyle.style0,
                  g,
                  this.model.labels[i],
                  26,
                  0 + i * this.slider.step + this.slider.step / 2,
                  0,
                  -1,
                  -11184811);
            } else {
              IconPainter.drawIcon(
                  g,
                  this.model.icons[i],
                  0,
                  10,
                  i * this.slider.step + this.slider.step / 2,
                  3);
              TextStyle.drawTextAligned(
                  TextStyle.style0,
                  g,
                  this.model.labels[i],
                  25,
                  -1 + i * this.slider.step + this.slider.step / 2,
                  0,
                  -1,
                  -11184811);
            }
            if (i == 8) {
              IconPainter.drawIcon(
                  g,
                  752 + Game2.getInstance().tick / 10 % 4,
                  0,
                  this.slider.width - 3,
                  2 + i * this.slider.step + this.slider.step / 2 - 3,
                  10);
            }
          }
        }
      } catch (Exception e) {
        Util.log(
            "loiiii: "
                + this.model.icons.length
                + ", "
                + this.model.labels.length
                + ", iii: "
                + i);
        Util.logError(e);
      }
      prepareGraphics(g);
    }
  }

  @Override
  public final void handleHit(MapObject hit, int x, int y) {
    if (this.cooldown > 0) {
      return;
    }
    try {
      switch (hit.kind) {
        case -1000:
          this.expanded = true;
          resize(this.limit, this.extent);
          if (this.slider == null) {
            if (this.anchorMode == 0) {
              this.slider = new Slider(
                  (byte) 1, 0, 21, this.width, this.height - this.cellSize, this.cellSize,
                      this.model.labels.length);
            } else if (this.anchorMode == 1) {
              this.slider = new Slider(
                  (byte) 1,
                  0,
                  21 - this.height,
                  this.width,
                  this.height - this.cellSize,
                  this.cellSize,
                  this.model.labels.length);
            }
          }
          if ((this.slider.index < 0)
              || (this.slider.index >= this.model.labels.length)
              || (this.slider.index
                  > this.model.index + (this.visibleRows / 2 + 1))
              || (this.slider.index
                  < this.model.index - (this.visibleRows / 2 + 1))) {
            this.slider.setIndex(this.model.index);
          }
          this.slider.pressedIndex = this.model.index;
          break;
        case -1001:
          clearDragWidget();
          break;
        case -1002:
          if (hit.anchor.index < 0) {
            return;
          }
          this.cooldown = 4;
          if (this.slider.pressedIndex == 7) {
            GameScreen.getInstance().showMessage(Caption.nX, -3407617);
            return;
          }
          if (this.slider.pressedIndex == 8) {
            GameScreen.getInstance().showMessage(Caption.mS, -7812062);
            return;
          }
          return;
        default:
          return;
      }
    } catch (Exception e) {}
  }

  public final void setIndex(byte index) {
    this.model.index = ((short) index);
  }

  public final byte getIndex() {
    if (this.model.index >= 8) {
      return 9;
    }
    if (this.model.index >= 7) {
      return 8;
    }
    return (byte) this.model.index;
  }
}
