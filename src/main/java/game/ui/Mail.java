package game.ui;

public final class Mail
{
	public long expReward;
	public int atkBonus, defBonus, speedBonus, rank;
	public String summary = "";
	public Item extra;
	public int code, hpBonus;
	public boolean locked;
	public String title = "", author = "";
	
	
	public final void readFrom( Packet packet )
	{
		code = packet.readShort();
		locked = packet.readBoolean();
		title = packet.reader.readString();
		author = packet.reader.readString();
		summary = packet.reader.readString();
		hpBonus = packet.readInt();
		atkBonus = packet.readInt();
		defBonus = packet.readInt();
		speedBonus = packet.readInt();
		expReward = packet.readLong();
		rank = packet.readInt();
		Item item = new Item();
		item.load( packet );
		if ( item.itemId >= 0 )
			extra = item;
	}
	
	
	private long maxBonus()
	{
		if ( hpBonus > 0 )
			return hpBonus;
		if ( atkBonus > 0 )
			return atkBonus;
		if ( defBonus > 0 )
			return defBonus;
		if ( speedBonus > 0 )
			return speedBonus;
		if ( expReward > 0 )
			return expReward;
		return 0;
	}
	
	
	public final boolean hasBonus()
	{
		return ( extra != null || maxBonus() > 0 );
	}
	
}
