/*
 * A scrolling list panel over a StringTable. Each entry owns a Vector of Component2 widgets, and
 * select makes only the chosen entry's widgets children of the owner container. The constructor
 * splits every string into display lines ahead of time and sizes a Slider to whole 33-pixel rows.
 * draw paints the frame, the slider and each visible, non-hidden entry, using x offsets from a
 * Formation. content.size serves as the selected index shared between select and draw.
 */
package game.ui;

import java.util.Vector;

public final class ListPanel2 extends Engine {
  public Slider scroll;
  public StringTable content;
  private Formation layout;
  private Vector[] groups;
  private WidgetContainer owner;
  private short iconId = 307;
  private int width3;
  private String[][] lines;
  public boolean[] marked;
  public boolean[] hidden;

  public ListPanel2(StringTable content, int width2, int left, int top, int selected, int maxOffset, int curSelect, WidgetContainer container) {
    WidgetContainer owner = container;
    short panelWidth = 87;
    int itemH = 33;
    
    setPosition(1, top);
    Game2.getInstance();
    setSize(panelWidth, maxOffset);
    this.width3 = width2;
    this.owner = owner;
    this.content = content;
    
    int height = 0;
    // Example: 10 entries with maxOffset 200 need 330 pixels, more than 180, so height becomes 180
    // / 33 * 33 = 165. With 3 entries it is 99.
    if (content.strings.length * itemH > maxOffset - 20) {
        height = (maxOffset - 20) / itemH * itemH;
    }
    else {
        height = (content.strings.length) * itemH;
    }
    Game2.getInstance();
    scroll = new Slider((byte)1, 10, 10, panelWidth - 18, height, itemH, content.strings.length);
    // With offset 0 and mode 0 every item already sits at its goal, so each advance call snaps one
    // item. moving stays true until advance has run once per entry, or 100 times.
    layout = new Formation(0, 0, 0, 16, (byte)0, content.strings.length);
    groups = new Vector[content.strings.length];
    lines = new String[content.strings.length][];
    marked = new boolean[content.strings.length];
    hidden = new boolean[content.strings.length];

    for (int i = 0; i < groups.length; ++i) {
      groups[i] = new Vector();
      
      // 세 단어 이상인 한 줄 문자열은 두 줄로 나눈다
      String[] tokens = content.strings[i].trim().split(" ");
      // Example: "Buy two red apples" becomes "Buy two" and "red apples", and "Open the door"
      // becomes "Open" and "the door". Consecutive spaces produce empty tokens, and these count
      // toward the word total.
      if (tokens.length >= 3 && !content.strings[i].contains("\n")) {    
        lines[i] = new String[2];
        
        if (tokens.length >= 4) {
          lines[i][0] = tokens[0] + " " + tokens[1];
          lines[i][1] = "";  
          for (int j = 2; j < tokens.length; ++j) {
            lines[i][1] += tokens[j] + " ";
          }
          lines[i][1] = lines[i][1].trim();
        }
        else { 
          lines[i][0] = tokens[0];
          lines[i][1] = "";  
          for (int j = 1; j < tokens.length; ++j) {
            lines[i][1] += tokens[j] + " ";
          }
          lines[i][1] = lines[i][1].trim();
        }
      }
      else {
        // Strings with a newline or with fewer than three words are wrapped by TextStyle to the
        // panel width minus 10.
        lines[i] = TextStyle.splitLines(TextStyle.style1, content.strings[i], panelWidth - 10);
      }
    }
  }

  /**
   * Moves the slider and the formation forward by one step each.
   */
  public final void startThreads() {
    scroll.startThreads();
    this.layout.advance();
  }

  public final MapObject getSelected() {
    return scroll.newRegionAt(content.id, x, y, owner);
  }

  public final int getRight() {
    return x + width;
  }

  public final void select(int index) {
    // A hidden entry leaves the selection and the owner's children unchanged.
    if (hidden[index]) return;
    
    content.size = index;
    // Every group's widgets are removed first, because the previous selection is not recorded. The
    // selected group is then added back, so only one group is ever shown.
    for (int group = 0; group < groups.length; ++group) {
      for (int item = 0; item < groups[group].size(); ++item) {
        owner.children.removeElement(groups[group].elementAt(item));
      }
    }
    for (int item = 0; item < groups[content.size].size(); ++item) {
      owner.children.addElement(groups[content.size].elementAt(item));
    }
  }
  
  public final void draw(Graphics g, int fillColor) {
    Game2.getInstance();
    // The translation is saved so it can be restored after drawing at the panel's origin.
    int prevOriginX = g.translateX;
    int prevOriginY = g.translateY;
    
    placeAt(g, owner.x + x, owner.y + y);
    drawFrameDefault(g, width + 1, 6, width3 - width - 8, height - 12, fillColor, 55, 56);
    if (!layout.moving && content.strings.length * scroll.step <= height - 20) 
        scroll.paintOffset(g, owner.x + x, owner.y + y, scroll.width + 6, scroll.height);
    else 
        scroll.paint(g, owner.x + x, owner.y + y, scroll.width + 6, scroll.height);
    
    for (int i = 0; i < content.strings.length; ++i) {
      if (scroll.isIndexVisible(i) && !hidden[i]) {
        if (i == content.size) 
            g.setColor(0xffd3a029);
        
        // The icon sits at the middle of the column and the middle of row i, at i * step + step /
        // 2.
        IconPainter.drawIcon(g, iconId, 0, layout.getItemX(i) + scroll.width / 2 + 1, i * scroll.step + scroll.step / 2, 3);
        g.reset();
        int y = i * scroll.step + scroll.step / 2 - 1;
        
        // Two lines drawn 10 pixels apart start 5 higher, which centres the pair on the row.
        if (lines[i].length >= 2) y -= 5;
        for (int j = 0; j < lines[i].length; ++j) {
            // The selected colour wins over hover, and a hovered row is drawn 1 pixel right and
            // down.
            if (i == content.size) {
                TextStyle.drawText(TextStyle.style2, g, lines[i][j], 
                        scroll.width / 2, y + j * 10, 2, 0xff05564d, 0x00000000);
            }
            else if (scroll.hitIndex == i) {
                TextStyle.drawText(TextStyle.style2, g, lines[i][j], 
                        scroll.width / 2 + 1, y + j * 10 + 1, 2, 0xff562505, 0x00000000);
            }
            else {
                TextStyle.drawText(TextStyle.style2, g, lines[i][j], 
                            scroll.width / 2, y + j * 10, 2, 0xff562505, 0x00000000);
            }
        }
        
        if (marked[i]) IconPainter.drawIcon(g, 713, 0, layout.getItemX(i) + width - 28, i * scroll.step + 3, 0);
      }
    }
    
    // Under the same moving or overflow condition, the clip is reset to the full screen from
    // origin 0,0 before the saved translation comes back.
    if (layout.moving || (content.strings.length * scroll.step > height - 20)) {
      placeAt(g, 0, 0);
      g.setClip(0, 0, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
    }
    placeAt(g, prevOriginX, prevOriginY);
  }

  public final void addItem(Component2 item, int index) {
    groups[index].addElement(item);
  }

  /**
   * Each element is cast to Component2, so any other type throws ClassCastException.
   */
  public final void addItems(Vector items, int index) {
    for (int i = 0; i < items.size(); ++i) {
      groups[index].addElement((Component2)items.elementAt(i));
    }
  }
  
  /**
   * The groups are kept, so a later select adds their widgets back.
   */
  public final void clearItems() {
    for (int i = 0; i < groups.length; ++i) {
      for (int j = 0; j < groups[i].size(); ++j) {
        owner.children.removeElement(groups[i].elementAt(j));
      }
    }
  }

  public final void setInactive(boolean inactive) {
    for (int i = 0; i < groups.length; ++i) {
      for (int j = 0; j < groups[i].size(); ++j) {
        Component2 item = (Component2)groups[i].elementAt(j);
        // Only the first matching instanceof branch applies; widgets of any other type are left as
        // they are.
        if (item instanceof Button) ((Button)item).setHidden(inactive);
        else if (item instanceof Component) item.setDisabled(inactive);
        else if (item instanceof RadioButton) item.setHidden(inactive);
      }
    }
  }
}
