/*
 * An element tied to a rectangle. setBounds stores the rectangle and centres the element on it.
 * setContent pads the rectangle by 5, anchors the element at its horizontal centre and bottom
 * edge, and takes the text from Game2's effectA entry at index. onEnter snaps y to a tile, then
 * draws icon 29 and one or two lines of text on whichever side fits. The hit box is a fixed band
 * above y.
 */
package game.ui;

public final class Tooltip extends Element {
  public short slot;
  public short index;
  public short left;
  public short top;
  public short right;
  public short bottom;
  private String[] lines = null;
  public int duration = 0;
  public int style7 = 0;  

  public Tooltip(int width, int height) {
    setPosition(0, 0);
  }
  
  public final void setBounds(short slot, short index, short x1, short y1, short x2, short y2) {
    this.slot = slot;
    this.index = index;
    this.left = x1;
    this.top = y1;
    this.right = x2;
    this.bottom = y2;
    
    // Example: x1 10 and x2 30 give a centre of 20.
    int mx = x1 + (x2 - x1) / 2;
    int my = y1 + (y2 - y1) / 2;
    setPosition(mx, my);
  }
  
  public final void setContent(short slot, short index, short x1, short y1, short x2, short y2, short duration, short style) {
    this.slot = slot;
    this.index = index;
    this.left = (short)(x1 - 5);
    this.top = (short)(y1 - 5);
    this.right = (short)(x2 + 5);
    this.bottom = (short)(y2 + 5);

    int mx = x1 + (x2 - x1) / 2;
    // The anchor uses the unpadded bottom edge y2.
    setPosition(mx, y2);

    // 긴 이름은 두 줄로 나눈다
    String label = Game2.getInstance().effectA[index].name;
    // A label of 13 characters stays on one line, and one of 14 is split in two.
    if (label.length() <= 13) {
      lines = new String[1];
      lines[0] = label;
    }
    else {
      lines = TextStyle.splitInTwo(label, 2);
    }
    
    this.duration = duration;
    this.style7 = style;
  }
  
  @Override
  public final void onEnter(Graphics g) {
    int lx = x - 5;
    // The stored y is replaced by the tile's y, so later bounds use the snapped value.
    GridCell c = Player.tileAt(x, y);
    if (c != null) y = c.y;
    
    // Left of x 300 the text is placed 5 to the right and the icon gets -360; otherwise the text
    // is placed 5 to the left.
    if (x < 300) {
      lx = x + 5;
      IconPainter.drawIcon(g, 29, -360, x, y, 33);
    }
    else {
      IconPainter.drawIcon(g, 29, 0, x, y, 33);
    }

    // lines starts out null, so setContent must run before drawing; two lines sit 8 pixels apart
    // around the single-line position y-54.
    if (lines.length > 1) {
      TextStyle.drawWidthDefault(TextStyle.style5, g, lines[0], lx, y - 57, 2, 0xfffff600, 0xff555555);
      TextStyle.drawWidthDefault(TextStyle.style5, g, lines[1], lx, y - 49, 2, 0xfffff600, 0xff555555);
    }
    else {
      TextStyle.drawWidthDefault(TextStyle.style5, g, lines[0], lx, y - 54, 2, 0xfffff600, 0xff555555);
    }
  }
  
  @Override
  public final void onLeave(Graphics g) { 
    
  }

  @Override
  public final int getKind() {
    return 4;
  }
  
  @Override
  public final String getLabel() {
    return null;
  }
  
  @Override
  public final String getTag() {
    return null;
  }
  
  @Override
  public final String getName() {
    return null;
  }
  
  @Override
  public final int getMinX() {
    // The box is 56 wide around x and spans from 61 to 46 above y, covering the text band.
    return x - 28;
  }

  @Override
  public final int getMaxX() {
    return x + 28;
  }

  @Override
  public final int getMinY() {
    return y - 61;
  }
  
  @Override
  public final int getMaxY() {
    return y - 46;
  }
}
