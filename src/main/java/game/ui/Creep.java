/*
 * A map drop that glides from a start point to its target, covering a fixed fraction of the
 * distance each tick, and draws its item tile with a variable alpha. setRoute sets the target and
 * the stride. update is the per-tick step: it moves the drop, runs the removal countdown and the
 * fade-in, and animates the overlay for type 224. onEnter and onLeave draw it. Its bounds are a
 * box centred on x whose bottom edge is y.
 */
package game.ui;

public final class Creep extends Element {
  public Item owner;
  /** Id of the player the drop belongs to; -1 when anyone may pick it up. */
  public int ownerId = -1;
  /** The drop's id on the map (what a pick-up request names). */
  public int id;
  
  /**
   * 목표 좌표와 한 틱당 이동량.
   */
  public short targetX;
  public short targetY;
  public short stepX;
  public short stepY;
    
  /**
   * 켜져 있으면 목표에 도착했을 때 목록에서 제거되고, 이동 중에는 health 값이 올라간다.
   */
  public boolean healing;
  
  /**
   * drawTileAlpha 에 넘기는 투명도 값.
   */
  private byte health = 70;
  
  private int[] frames = {41, 42, 43};
  private int frameIndex = 0;
  public int removeTimer = 0;
  public int delay;
  
  public Creep() {
    setSize(25, 25);
    // This replaces the height given just above, so the box is 25 wide and 17 tall.
    height = 17;
  }

  /**
   * 현재 위치에서 목표 위치까지 약 6틱에 이동하도록 보폭을 정한다.
   */
  public final void setRoute(int targetX, int targetY, int currentX, int currentY) {
    this.targetX = (short)targetX;
    this.targetY = (short)targetY;   
    this.setPosition(currentX, currentY);
    int distanceX = Util.abs(targetX - currentX);
    int distanceY = Util.abs(targetY - currentY);
    
    // Example: from (0,0) to (60,13) gives stepX 10 and stepY 2, so x arrives in 6 ticks and y
    // snaps to 13 on the 7th tick.
    this.stepX = (short)(distanceX / 6);
    this.stepY = (short)(distanceY / 6);
    // A distance under 6 would give a step of 0 and the drop would never move, so it moves one
    // unit per tick instead.
    if (this.stepX <= 0) this.stepX = 1;
    if (this.stepY <= 0) this.stepY = 1;
  }

  @Override
  public final int getMinX() {
    return x - width / 2;
  }

  @Override
  public final int getMaxX() {
    return x + width / 2;
  }

  @Override
  public final int getMinY() {
    return y - height;
  }
  
  @Override
  public final int getMaxY() {
    return y;
  }  

  public final void update() {
    // The drop is removed only when the decremented timer equals 1, so a timer of 3 removes it on
    // the second update.
    if (removeTimer > 0) {
      --removeTimer;
      if (removeTimer == 1) GameScreen.getInstance().groundItems.remove(this);
    }
    
    if (x != targetX) {
      // When the remaining gap is smaller than the step, the axis snaps to the target instead of
      // overshooting it.
      if (Util.abs(x - targetX) < stepX) x = targetX;
       else if (x > targetX) x -= stepX;
       else x += stepX;
    }
    
    if (y != targetY) {
      if (Util.abs(y - targetY) < stepY) y = targetY;
       else if (y > targetY) y -= stepY;
       else y += stepY;
    }

    if (healing) {
      if (x == targetX && y == targetY) {
          GameScreen.getInstance().groundItems.remove(this);
      } else {
        health += 5;
        // Starting from 70, the alpha reaches the cap of 100 after 6 moving ticks.
        if (health > 100) health = 100;
      }
    }
    
    if (owner != null && owner.getType().id == 224) {
      if (Game2.getInstance().tick % 3 == 0) {
        ++frameIndex;
        if (frameIndex >= frames.length) frameIndex = 0;
      }
    }
  }

  @Override
  public final void onEnter(Graphics g) {
    // owner is read here without a null check, so it must be set before the drop is drawn.
    TextureUtil.drawTileAlpha(g, owner.getType().cost, 0, x, y, health, (byte)33);
    if (owner.getType().id == 224) {
      IconPainter.drawIcon(g, frames[frameIndex], 0, x, y, 33);
    }
  }
  
  @Override
  public final void onLeave(Graphics g) { 
    GameScreen gs = GameScreen.getInstance();
    // The name is drawn 8 pixels above the top edge and the health bar 20 above it, and only for
    // the screen's current target.
    if (gs.target != null && gs.target.equals(this)) {
          TextStyle.drawTextAligned(TextStyle.style0, g, owner.getType().name, x, y - height - 8, 
                                    2, 0xff01fee9, 0xff000000);
          
          gs.healthBar.setPosition(x, y - height - 20);
          gs.healthBar.drawAt(g, 0, 0);
    }
  }

  @Override
  public final int getKind() {
    return 3;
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
    return owner.getType().name;
  }
}
