/*
 * Plain container for a level's tiles, objects, size, spawn and goal coordinates, texts, limits
 * and scores. Only the id, cut to a short, is set at construction.
 */
package game.ui;

public final class LevelData {
  public byte[][] tiles;
  public CellGrid[] objects;
  public short levelId;
  public short width;
  public short height;
  public short spawnX;
  public short spawnY;
  public short goalX;
  public String title;
  public String description;
  public int[] timeLimits;
  public int[] scores;
  public short par;
  public byte difficulty;
  public byte unlockLevel;
  public byte music;
  
  public LevelData(int levelId) {
    this.levelId = (short)levelId;
  }
}
