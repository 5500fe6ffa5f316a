package game.ui;

/** The clan a player belongs to, as shown above the player: its tag and the player's rank in it (5 leader, 4 and 3 officers). */
public final class Guild {
    public String tag;
    public int rank;

    /**
     * Rank is stored as given, with no range check, and the tag may be null.
     */
    public Guild(String tag, int rank) {
        this.tag = tag;
        this.rank = rank;
    }
}
