package game.ui;

public final class PlayerRecord {

	public byte type, infoIndex;
	public String name;
	public short hp, mp, spd, atk;
	public short def;
	public byte rarity;
	public boolean locked, equipped;
	public int price, count;

	public final int getBaseLevel() {
		return Game2.getInstance().itemInfos[infoIndex].level;
	}
}
