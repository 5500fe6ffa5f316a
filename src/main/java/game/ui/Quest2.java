/*
 * Counts progress against the ItemType at Game2's groups[index]. It is sold out once count reaches
 * that type's level; for example, level 5 and count 5 gives true.
 */
package game.ui;

public final class Quest2 {

    public int index;

    public int count;

    public boolean locked;

    public Quest2(int index) {
        this.index = index;
    }

    public final ItemType getItemType() {
        return Game2.getInstance().groups[this.index];
    }

    public final boolean isSoldOut() {
        return this.count >= this.getItemType().level;
    }
}
