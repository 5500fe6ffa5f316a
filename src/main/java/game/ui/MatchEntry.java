/*
 * Plain record pairing two names with an id and a score.
 */
package game.ui;

public final class MatchEntry {

    public int id;

    public String nameA;

    public String nameB;

    public int score;
}
