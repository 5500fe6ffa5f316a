/*
 * Plain record of an item id with kind, grade, rank and level bytes.
 */
package game.ui;

public final class ItemAttr {
   public short itemId;
   public byte kind;
   public byte grade;
   public byte rank;
   public byte level;

   public ItemAttr(short itemId) {
      this.itemId = itemId;
   }
}
