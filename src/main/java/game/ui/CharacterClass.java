package game.ui;

/**
 * One row of the character class table ({@link Game2#classes}): the class name shown in lists and
 * the picture of the class.
 */
public final class CharacterClass {
    /**
     * Plain data holder with no defaults: both fields start null.
     */
    public String label;
    public CachedTexture image;
}
