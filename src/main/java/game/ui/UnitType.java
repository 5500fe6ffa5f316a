package game.ui;

public final class UnitType {
  public short id;
  public String name;
  public String description;
  public boolean unlocked;
  public byte rank;
  public byte tier;
  public byte category;
  public short cost;
  public short level;
  public int basePrice;
  /** Sprite part drawn for the item on the character (a mount when used as a mount definition; below 0: an effect id). */
  public short partId;
  /** Sprite part laid over the body (weapon, hat, cape, ...). */
  public short overlayId;
  /** Sex the item is made for. */
  public byte gender;

  /**
   * Only id is set. The short cast makes ids above 32767 negative.
   */
  public UnitType(int id) {
    this.id = (short)id;
  }
}
