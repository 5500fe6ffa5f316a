package game.ui;

/**
 * One character place in the lobby ({@link LobbyScreen}): the character, drawn once its look
 * (equipment parts) is built.
 */
final class LobbySlot {

    final LobbyScreen owner;
    public Player player;
    /** {@link #prepare()} ran for the current character. */
    public boolean initialized;

    LobbySlot(LobbyScreen owner) {
        this.owner = owner;
    }

    /** Builds the character's look from what it wears. */
    public void prepare() {
        // Clearing first means a second prepare for the same character replaces its parts instead
        // of adding a second copy.
        this.player.parts.clear();
        this.player.parts.addAll(this.player.getMoveEffects());
    }

    /** True when there is a character to draw: one with a look, or a named one (its art may be missing). */
    public boolean hasPlayer() {
        // && binds tighter than ||, so a character without parts still counts when its name is
        // non-empty.
        return this.player != null && (!this.player.parts.isEmpty() || this.player.name != null && this.player.name.length() > 0);
    }

    /** Draws the empty place (the stand without a character). */
    public void paint(Graphics g) {
        IconPainter.drawIcon(g, 642, 0, this.player.x, this.player.y, 3);
    }

    /** Animates the character of place {@code index}. */
    public void update(int index) {
        // The character is not animated until prepare has run (initialized).
        if (this.initialized) {
            this.player.updateAnimation();
        }
    }
}
