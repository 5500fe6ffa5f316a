/*
 * Mutable record for one item, with a copy method that clone also returns and a display name built
 * from name and suffix.
 */
package game.ui;

public final class ItemInfo2 {

    public String name;
    public String label;
    public short id;
    public String suffix = "";
    public String prefix = "";
    public short level;
    public short count;
    public boolean locked;

    /**
     * Copies every field except locked, which stays false in the copy.
     */
    public final ItemInfo2 copy() {
        ItemInfo2 result;
        (result = new ItemInfo2()).id = this.id;
        result.name = this.name;
        result.label = this.label;
        result.level = this.level;
        result.count = this.count;
        result.suffix = this.suffix;
        result.prefix = this.prefix;
        return result;
    }

    /**
     * Trims name and appends a non-empty suffix in parentheses, so " Sword " with suffix "2" gives
     * "Sword (2)". A null name throws.
     */
    public final String displayName() {
        String text = this.name.trim();
        if (this.suffix.length() > 0) {
            text = text + " (" + this.suffix + ")";
        }

        return text;
    }

    @Override
    public final Object clone() {
        return this.copy();
    }
}
