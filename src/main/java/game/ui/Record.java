package game.ui;

public final class Record {

	public String name;
	public int wins, losses;
	public int hits;
}
