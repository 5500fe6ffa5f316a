/*
 * Quest record whose byte state drives the checks: 2 means active, 3 means done, and any other
 * value is neither.
 */
package game.ui;

public final class Quest {
  public short id;
  public String label;
  public short reward;
  public byte state;
  
  public Quest(int i) {
    id = (short)i;
  }
  
  public final boolean isActive() {
    return state == 2 ? true : false;
  }

  public final boolean isDone() {
    return state == 3 ? true : false;
  }
}
