/*
 * Expands a list of item ids into copies of the game's shared item instances and appends them to a
 * caller's Vector. The count is set to 0 or to a given value.
 */
package game.ui;

import java.util.Vector;

public final class ItemGroup2 {
   public short[] itemIds;

   public final void addItemsTo(Vector target) {
      try {
         // Items are appended from the last id to the first. Any exception, such as an id outside
         // the instance table, ends the loop silently, and items already appended stay in the
         // target.
         for (int idx = itemIds.length - 1; idx >= 0; --idx) {
            ItemInstance item;
            (item = Game2.getInstance().itemInstances[itemIds[idx]].copy()).count = 0;
            target.addElement(item);
         }
      } catch (Exception e) {
      }
   }

   public final void addItemsWithCount(Vector target, int count) {
      try {
         for (int idx = itemIds.length - 1; idx >= 0; --idx) {
            ItemInstance item;
            (item = Game2.getInstance().itemInstances[itemIds[idx]].copy()).count = count;
            target.addElement(item);
         }
      } catch (Exception e) {
      }
   }
}
