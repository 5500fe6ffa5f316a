package game.ui;

public final class UnitType {
  public short id;
  public String name;
  public String description;
  public boolean unlocked;
  public byte rarity;
  public byte tier;
  public byte category;
  public short cost;
  public short level;
  public int price;
  public short maxHealth;
  public short speed;

  public UnitType(int id) {
    this.id = (short)id;
  }
}
