/*
 * Item definition whose semicolon-separated parameter string is parsed on demand into an int array
 * of upgrade costs.
 */
package game.ui;

public final class ItemDef2 {
   public short itemCode;
   public String name;
   public byte itemId;
   public byte quality;
   public String rawParams;

   public ItemDef2(int code) {
      this.itemCode = (short)code;
   }

   /**
    * Splits rawParams on ";" and parses each part, so "5;10;15" gives [5, 10, 15]. An empty string
    * gives an empty array, and a non-numeric part throws NumberFormatException.
    */
   public final int[] getUpgradeCosts() {
      if (this.rawParams.length() == 0) {
         return new int[0];
      } else {
         String[] parts;
         int count;
         int limit;
         count = (
                  parts = this.rawParams.split(";")
               )
               .length;
         // At most 17 values are kept; item codes 207 and 208 keep 18.
         if (itemCode != 207 && itemCode != 208) {
            limit = 17;
         } else {
            limit = 18;
         }

         // For itemId 8 every part is kept, with no cap.
         if (itemId == 8) {
            limit = count;
         }

         if (count > limit) {
            count = limit;
         }

         int[] values;
         // count is reset here and reused as the loop index over the capped array.
         for (
            values = new int[count], count = 0;
            count < values.length;
            ++count
         ) {
            values[count] = Integer.parseInt(parts[count]);
         }

         return values;
      }
   }
}
