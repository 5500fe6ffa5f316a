/*
 * Item instance with a numeric type tested by the isKindN helpers. copy and clone produce new
 * instances that share the same attrs array.
 */
package game.ui;

public final class ItemInstance {
   public int itemId;
   public int type;
   public int count;
   public ItemAttr[] attrs;

   public ItemInstance() {
      this.count = 0;
   }

   /**
    * Copies the fields one by one. attrs is assigned by reference, so changing an element through
    * the copy changes the original too.
    */
   public final ItemInstance copy() {
      ItemInstance result = new ItemInstance();
      result.itemId = itemId;
      result.type = type;
      result.count = count;
      result.attrs = attrs;
      return result;
   }

   public final boolean isKind3() {
      return type == 3;
   }

   public final boolean isKind4() {
      return type == 4;
   }

   public final boolean isKind2() {
      return type == 2;
   }

   public final boolean isKind1() {
      return type == 1;
   }

   /**
    * Returns the result of copy without calling Object.clone, so no CloneNotSupportedException can
    * arise.
    */
   @Override
   public final Object clone() {
      return copy();
   }
}
