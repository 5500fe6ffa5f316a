/*
 * Comma-separated integer arguments whose first value indexes the game's item definitions; that
 * definition's name is used as a format template for the remaining values. args[1] is the value,
 * args[2] an optional extra read as -1 when missing, and args[3] an optional level. The two
 * static-friendly mappings convert between paired small and large ids.
 */
package game.ui;

import com.tgame.model.Caption;

public final class ScriptArg {
   public int[] args;

   /**
    * Every part must parse as an int, otherwise the constructor throws NumberFormatException.
    */
   public ScriptArg(String text) {
      String[] parts = Util.split(text, ",");
      args = new int[parts.length];

      for (int i = 0; i < parts.length; ++i) {
         args[i] = Integer.parseInt(parts[i]);
      }
   }

   public final ItemDef2 getItemDef() {
      return Game2.getInstance().itemDefs[args[0]];
   }

   /**
    * itemId 54 formats args[1] as a time. itemCode 98 shows args[1] / 100 as a float, so 250
    * becomes "2.5". Other definitions show args[1] as it is.
    */
   public final String getDescription(int level) {
      if (this.getItemDef().itemId == 54) {
         return Util.format(Game2.getInstance().itemDefs[args[0]].name, Util.formatTime(args[1]));
      } else if (this.getItemDef().itemId == 52) {
         String text = Util.format(Game2.getInstance().itemDefs[args[0]].name, args[1] + "");

         // Fills "@" with the name of the first list entry whose level matches and whose price
         // equals this definition's quality. The method returns null when no entry matches.
         for (int idx = 0; idx < Game2.getInstance().itemDefList.length; ++idx) {
            if (Game2.getInstance().itemDefList[idx].level == level
               && Game2.getInstance().itemDefList[idx].price == getItemDef().quality) {
               return text.replaceAll("@", Game2.getInstance().itemDefList[idx].name);
            }
         }

         return null;
      } else if (getItemDef().itemCode == 98) {
         return Util.format(Game2.getInstance().itemDefs[args[0]].name, (float)args[1] / 100.0F + "");
      } else {
         return Util.format(Game2.getInstance().itemDefs[args[0]].name, args[1] + "");
      }
   }

   /**
    * Code 340 with a positive value shows a unit type name. Otherwise value 5 with extra 10
    * formats "(5-10)", equal or single non-negative values format one number, and both negative
    * give "".
    */
   public final String getParamText() {
      if (args[0] == 340 && args[1] > 0) {
         return Caption.pR + " " + Game2.getInstance().unitTypes[args[1]].name;
      } else {
         return args[1] >= 0 && getExtra() >= 0 && args[1] != getExtra()
            ? Util.format(
               Game2.getInstance().itemDefs[args[0]].name,
               "(" + Util.formatNumber(args[1]) + "-" + Util.formatNumber(getExtra()) + ")"
            )
            : (
               args[1] >= 0
                  ? Util.format(Game2.getInstance().itemDefs[args[0]].name, Util.formatNumber(args[1]))
                  : (
                     getExtra() >= 0
                        ? Util.format(
                           Game2.getInstance().itemDefs[args[0]].name, Util.formatNumber(getExtra())
                        )
                        : ""
                  )
            );
      }
   }

   public final String getFormattedText() {
      String name = Game2.getInstance().itemDefs[args[0]].name;
      int value = args[1];
      String text = Util.format(name, value + "");
      text = text.replaceAll("@", getExtra() + "");
      return text;
   }

   /**
    * amount plus the optional args[3] is divided by 10 and added to args[1], capped at the extra.
    * With args "12,4,6,5" and amount 25, the total is 30 and 4 + 3 = 7 is capped to 6. Without a
    * third arg the cap is -1.
    */
   public final String getLimitedText(int amount) {
      int total = amount;
      if (args.length > 3) {
         total = amount + args[3];
      }

      int limited;
      if ((limited = args[1] + total / 10) > getExtra()) {
         limited = getExtra();
      }

      String name = Game2.getInstance().itemDefs[args[0]].name;
      String text = Util.format(name, limited + "");
      text = text.replaceAll("@", getExtra() + "");
      return text;
   }

   public final int getType() {
      return args[0];
   }

   public final int getValue() {
      return args[1];
   }

   public final int setValue(int value) {
      return args[1] = value;
   }

   public final int addValue(int amount) {
      return args[1] += amount;
   }

   public final int setExtra(int value) {
      return args[2] = value;
   }

   /**
    * Fewer than three arguments reads as -1, the value the text methods treat as absent.
    */
   public final int getExtra() {
      return args.length < 3 ? -1 : args[2];
   }

   public final String joinArgs() {
      String result = "";

      for (int i = 0; i < args.length; ++i) {
         result += args[i];
         if (i < args.length - 1) {
            result += ",";
         }
      }

      return result;
   }

   /**
    * Returns false when args[3] is missing; the exception is swallowed.
    */
   public final boolean meetsRequirement(Item target) {
      try {
         return args[3] >= target.getBonusSlotCount();
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Inverse of toLargeId, so for example 406 maps to 199 and 199 back to 406. Unlisted ids give
    * -1.
    */
   public static int toSmallId(int id) {
      switch (id) {
         case 406:
            return 199;
         case 407:
            return 200;
         case 408:
            return 201;
         case 409:
            return 202;
         case 410:
            return 203;
         case 411:
            return 204;
         case 412:
            return 205;
         case 413:
            return 206;
         case 826:
            return 344;
         case 827:
            return 345;
         default:
            return -1;
      }
   }

   public final int toLargeId() {
      switch (args[0]) {
         case 199:
            return 406;
         case 200:
            return 407;
         case 201:
            return 408;
         case 202:
            return 409;
         case 203:
            return 410;
         case 204:
            return 411;
         case 205:
            return 412;
         case 206:
            return 413;
         case 344:
            return 826;
         case 345:
            return 827;
         default:
            return -1;
      }
   }

   /**
    * Without a fourth argument the level is 0.
    */
   public final int getLevel() {
      try {
         return args[3];
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * For example ofCode(406) parses "199,0,-1,0". An unmapped id gives args[0] = -1.
    */
   public static ScriptArg ofCode(int id) {
      return new ScriptArg(toSmallId(id) + ",0,-1,0");
   }

   public final boolean isSpecialMark() {
      return args[0] == 159 || args[0] == 163 || args[0] == 164 || args[0] == 165;
   }

   public final boolean isMarkItem() {
      return args[0] == 361;
   }
}
