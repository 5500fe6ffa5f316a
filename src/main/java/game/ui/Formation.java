/*
 * Holds a Vector of Engine items that layout places at a start offset chosen by mode. advance,
 * called once per tick, then moves only the item at index. step grows by speed every tick, so that
 * item accelerates; when it reaches or passes its goal it snaps there, step drops back to 0 and
 * the next item starts. moving turns false after the last item, or after 100 ticks, when every
 * item is put on the formation's own position.
 */
package game.ui;

import java.util.Vector;

/**
 * 아이템들을 시작 위치에서 기준 위치까지 하나씩 미끄러뜨려 정렬한다. mode 에 따라 시작 위치와 이동 방향이 정해진다.
 */
public final class Formation extends GridCell {
  public boolean moving;
  public Vector items;
  public int speed;
  private int step;
  private int mode;
  private int index;
  private int offset;
  private int gap = 5;
  private int ticks;

  /**
   * count becomes the start offset, width the per-tick increase of step, type the mode, and size
   * the number of items.
   */
  public Formation(int positionX, int positionY, int count, int width, byte type, int size) {
    items = new Vector();
    for (int i = 0; i < size; ++i) {
      Engine item = new Engine();
      items.addElement(item);
    }
    setPosition(positionX, positionY);
    this.offset = count;
    this.mode = type;
    this.speed = width;
    layout();
  }
  
  public Formation(int positionX, int positionY, int count, int width, byte type, int size, int itemSize) {
    items = new Vector();
    for (int i = 0; i < size; ++i) {
      Engine item = new Engine();
      // The square item size must be set before layout, because the column and row spacing read
      // each item's height or width.
      item.setSize(itemSize, itemSize);
      items.addElement(item);
    }
    setPosition(positionX, positionY);
    this.offset = count;
    this.mode = type;
    this.speed = width;
    layout();
  }

  private void layout() {
    step = 0;
    index = 0;
    moving = true;
    ticks = 0;
    for (int i = 0; i < items.size(); ++i) {
      Engine item = (Engine)items.elementAt(i);
      
      // Modes 0 and 1 stack items in a column spaced by height plus gap, modes 2 to 5 start every
      // item at one point, and modes 7 and 8 lay them out in a row. Any other mode leaves
      // positions unchanged.
      switch (mode) {
      case 0:
        item.setPosition(x - offset, y + i * (item.height + gap));
        break;
      case 1:
        item.setPosition(x + offset, y + i * (item.height + gap));
        break;
      case 2:
      case 4: 
        item.setPosition(x - offset, y);
        break;
      case 3:
      case 5:
        item.setPosition(x + offset, y);
        break;
      case 8:
        item.setPosition(x + i * (item.width + gap), y + offset);
        break;
      case 7:
        item.setPosition(x + i * (item.width + gap), y - offset);
        break;
      }
    }
  }
  
  public final int getItemX(int i) {
    return ((Engine)items.elementAt(i)).x;
  }
  
  public final int getItemY(int i) {
    return ((Engine)items.elementAt(i)).y;
  }
  
  /**
   * 현재 아이템을 한 틱 옮긴다. 100틱이 지나면 모든 아이템을 제자리에 놓고 멈춘다.
   */
  public final void advance() {
    if (moving) {
      // Example: with speed 16 and offset 100, the item moves 16, 32, 48 and then 64, passing its
      // goal on the fourth tick.
      step += speed;
      ++ticks;
      // On timeout every item goes to (x, y) itself, not to its per-mode goal.
      if (ticks > 100) {
        for (int i = 0; i < items.size(); ++i) {
          Engine item = (Engine)items.elementAt(i);
          item.x = x;
          item.y = y;
        }
        step = 0;
        this.index = items.size();
        moving = false;
        return;
      }
      
      switch (mode) {        
      case 0:
        slideRight();
        break;
      case 1:
        slideLeft();
        break;
      case 2:
      case 5:
        stackLeft();
        break;
      case 3:
      case 4:        
        stackRight();
        break;
      case 8:
        slideUp();
        break;
      case 7:
        slideDown();
        break;
      }
    }
  }
  
  /**
   * Each slide method fetches items.elementAt(index) without a size check, so advance needs at
   * least one item while moving.
   */
  private void slideRight() {
    Engine item = (Engine)items.elementAt(this.index);
    item.x += step;
    if (item.x >= x) {
      item.x = x;
      // step is reset so the next item starts slowly again.
      step = 0;
      ++index;
      if (index >= items.size()) this.moving = false;
    }
  }
 
  private void slideLeft() {
    Engine item = (Engine)items.elementAt(index);
    item.x -= step;
    if (item.x <= x) {
      item.x = x;
      step = 0;
      ++index;
      if (index >= items.size()) this.moving = false;
    }
  }
  
  private void stackLeft() {
    Engine item = (Engine)items.elementAt(index);
    int goal = x;
    if (index > 0) {
      Engine prev = (Engine)items.elementAt(index - 1);
      // The goals run leftward from x: with width 20 and gap 5 they are x, x-25 and x-50.
      goal = prev.x - prev.width - gap;
    }
    item.x += step;
    if (item.x >= goal) {
      item.x = (short)goal;
      step = 0;
      ++index;
      if (index >= items.size()) this.moving = false;
    }
  }
  
  private void stackRight() {
    Engine item = (Engine)items.elementAt(index);
    int goal = x;
    if (index > 0) {
      Engine prev = (Engine)items.elementAt(index - 1);
      // The goals run rightward from x: with width 20 and gap 5 they are x, x+25 and x+50.
      goal = prev.x + prev.width + gap;
    }
    item.x -= step;
    if (item.x <= goal) {
      item.x = (short)goal;
      step = 0;
      ++index;
      if (index >= items.size()) this.moving = false;
    }
  }
  
  private void slideDown() {
    Engine item = (Engine)items.elementAt(index);
    item.y += step;
    if (item.y >= y) {
      item.y = y;
      step = 0;
      ++index;
      if (index >= items.size()) this.moving = false;
    }
  }
  
  private void slideUp() {
    Engine item = (Engine)items.elementAt(index);
    item.y -= step;
    if (item.y <= y) {
      item.y = y;
      step = 0;
      ++index;
      if (index >= items.size()) this.moving = false;
    }
  }
}
