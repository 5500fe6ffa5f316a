package game.ui;

/**
 * One step of a quest ({@link Zone}): what it asks for ({@code kind}; kind 5 is a talk that the
 * dialogue screen confirms), the id of the item, monster or person it names, how many are needed
 * and how many the player has; its position is the place to reach, for steps that have one.
 */
public final class Requirement extends GridCell {
    public byte kind;
    public int id;
    public int amount;
    public int count;

    public Requirement(int kind, int id, int amount) {
        // Narrowed to a byte, so kinds outside -128..127 wrap.
        this.kind = (byte) kind;
        this.id = id;
        this.amount = amount;
    }

    public final int getId() {
        return id;
    }

    public final boolean isMet() {
        // An amount of 0 or less counts as met from the start.
        return count >= amount;
    }
}
