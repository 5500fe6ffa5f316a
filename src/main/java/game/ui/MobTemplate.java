/*
 * Monster template holding size, kind, tier, name, description, hit and mana maxima, raw frame
 * bytes and animation grids, keyed by its id.
 */
package game.ui;

public final class MobTemplate {
   public short templateId;
   public short width;
   public short height;
   public short kind;
   public short tier;
   public String name;
   public String description;
   public int maxHp;
   public int maxMp;
   public byte[][] frames;
   public CellGrid[] animations;

   /**
    * The id is narrowed to a short.
    */
   public MobTemplate(int id) {
      this.templateId = (short)id;
   }
}
