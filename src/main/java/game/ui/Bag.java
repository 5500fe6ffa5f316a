/*
 * Keeps an ordered Vector of PlayerRecord entries with full, locked and rank flags, and answers
 * membership questions about that list. Each lookup compares a record's name field with the given
 * string. The first element counts as the leader when it is checked against the current Player
 * instance's name.
 */
package game.ui;

import java.util.Vector;

public final class Bag {

    public Vector members = new Vector();

    public boolean full;
    public boolean locked;

    public int rank;

    /**
     * Returns false for an empty list. Otherwise only the element at index 0 is compared, so
     * insertion order decides who is first.
     */
    public final boolean isOwnerFirst() {
        PlayerRecord leader;
        return this.members.size() > 0
                && (leader = (PlayerRecord)this.members.firstElement()).name.equals(Player.getInstance().name);
    }

    public final boolean containsMember(String playerId) {
        if (this.members.size() > 0) {
            for (int i = 0; i < this.members.size(); i++) {
                PlayerRecord member = (PlayerRecord)this.members.elementAt(i);
                if (member.name.equals(playerId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives the same answer as containsMember, including false for an empty list.
     */
    public final boolean hasMember(String playerId) {
        for (int i = 0; i < this.members.size(); i++) {
            PlayerRecord member;
            if ((member = (PlayerRecord)this.members.elementAt(i))
                    .name.equals(playerId)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isEmpty() {
        return this.members.size() == 0;
    }

    /**
     * A rank of 6 or more counts as high; for example, rank 5 gives false.
     */
    public final boolean isHighRank() {
        return this.rank >= 6;
    }

}
