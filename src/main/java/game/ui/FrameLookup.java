/*
 * Chooses a frame number from the first row of the frame table held by one of the game's shared
 * lookups. It starts from a base frame, a fallback and an override, then adds an offset that grows
 * with level. The index is clamped to the table length.
 */
package game.ui;

public final class FrameLookup {
   public short[][] frameTable = new short[3][];

   public static short resolve(int set, byte flag, byte base, byte fallback, int level, int override) {
      int frame;
      // A zero base uses the fallback. Flag 1 gives base - 1 and any other flag gives base + 4;
      // for example base 3 gives frame 2 with flag 1, else 7. A positive override replaces either
      // result.
      if (base == 0) {
         frame = fallback;
      } else if (flag == 1) {
         frame = base - 1;
      } else {
         frame = base + 4;
      }

      if (override > 0) {
         frame = override;
      }

      int index = frame;
      // Levels step the index up in tens: for example frame 2 at level 15 gives 2 + 30 = 32, and
      // levels below 8 add nothing.
      if (level >= 18) {
         index += 60;
      } else if (level >= 17) {
         index += 50;
      } else if (level >= 16) {
         index += 40;
      } else if (level >= 14) {
         index += 30;
      } else if (level >= 12) {
         index += 20;
      } else if (level >= 8) {
         index += 10;
      }

      // An index past the end reads the last entry instead.
      if (Game2.getInstance().frameLookups[set].frameTable[0].length <= index) {
         index = Game2.getInstance().frameLookups[set].frameTable[0].length - 1;
      }

      return Game2.getInstance().frameLookups[set].frameTable[0][index];
   }
}
