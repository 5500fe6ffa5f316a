package game.ui;

public final class LevelTier {

    public int value = 0;

    public LevelTier(int value) {
        this.value = value;
    }

    /*
     * Returns the tier for the current value
     */
    public final int getTier() {
        // 20 or less gives tier 0, 21 to 25 gives tier 1, and 26 or more gives tier 2.
        if (value > 25) {
            return 2;
        }
        if (value > 20) {
            return 1;
        }
        return 0;
    }
}
