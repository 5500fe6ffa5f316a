package game.ui;

public final class Unit extends GridCell {
  public byte team = 1;
  public int cost;
  public short attack;
  public short range;
  public int lastY;
  public int steps;
  public int progress;
  public int state;
  public int targetX;
  public int targetY;
  public boolean selected;
  public boolean alive;
  int index;
  private final int size = 8;

  public Unit(short x, short y, short sx, short sy) {
    this.x = x;
    this.y = y;
    this.attack = sx;
    this.range = sy;
    this.team = (byte)Player.getInstance().level;
    this.cost = GameScreen.getInstance().mapId;
  }

  public Unit(short x, short y, int movement) {
    this.x = x;
    this.y = y;
    
    this.attack = (short)movement;
    this.range = (short)movement;
    this.team = (byte)movement;
    this.cost = GameScreen.getInstance().mapId;
  }
  
  public final void moveTo(int x, int y) {
    this.lastY = this.y;
    this.progress = 0;
    this.steps = 0;

    this.steps = 0;
    state += 1;
    targetX = x;
    targetY = y;
  }  

  public final boolean isIdle() {
    return state == 1 ? true : false;
  }

  public final boolean isAttacking() {
    return state == 3 ? true : false;
  }
  
  public final boolean isMoving() {
    return state == 2 ? true : false;
  }
}
