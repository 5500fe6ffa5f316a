/*
 * A GridCell with movement stats and jump state. Both constructors take the cost from the current
 * map id. restartJump stores the current y as baseY, clears velocity and accumulator, records its
 * two arguments as the peak values and moves jumpPhase forward one. isRising, isFalling and
 * isLanding test jumpPhase against 1, 2 and 3.
 */
package game.ui;

public final class Unit extends GridCell {
  public byte step = 1;
  public int cost;
  public short attack;
  public short range;
  public int baseY;
  public int velocity;
  public int accumulator;
  public int jumpPhase;
  public int peakY;
  public int peakRange;
  public boolean forced;
  public boolean singleJump;
  int landTicks;
  private final int size = 8;

  public Unit(int x, int y, int sx, int sy) {
    this.x = (short)x;
    this.y = (short)y;
    this.attack = (short)sx;
    this.range = (short)sy;
    // The player's level is cut to a byte.
    this.step = (byte)Player.getInstance().level;
    this.cost = GameScreen.getInstance().mapId;
  }

  public Unit(int x, int y, int movement) {
    this.x = (short)x;
    this.y = (short)y;
    
    // A single movement value sets attack, range and step alike.
    this.attack = (short)movement;
    this.range = (short)movement;
    this.step = (byte)movement;
    this.cost = GameScreen.getInstance().mapId;
  }
  
  public final void restartJump(int x, int y) {
    this.baseY = this.y;
    this.accumulator = 0;
    this.velocity = 0;

    this.velocity = 0;
    jumpPhase += 1;
    // The arguments named x and y go into peakY and peakRange, not into the position.
    peakY = x;
    peakRange = y;
  }  

  public final boolean isRising() {
    // Starting from 0, the first restartJump makes the unit rising, the second falling and the
    // third landing; a fourth gives phase 4, where all three checks are false.
    return jumpPhase == 1 ? true : false;
  }

  public final boolean isLanding() {
    return jumpPhase == 3 ? true : false;
  }
  
  public final boolean isFalling() {
    return jumpPhase == 2 ? true : false;
  }
}
