/*
 * Plain holder for x, y and z short coordinates plus a byte facing value.
 */
package game.ui;

public final class SpawnPoint {
  public short x;
  public short y;
  public short z;
  public byte facing;
}
