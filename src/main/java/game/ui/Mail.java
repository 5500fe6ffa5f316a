/*
 * Holds one mail entry decoded from a packet, with its stat bonuses and an optional attached item,
 * and tells whether it has anything to show.
 */
package game.ui;

public final class Mail
{
	public long experience;
	public int defense, agility, luck, expiresAt;
	public String summary = "";
	public Item extra;
	public int id, power;
	public boolean opened;
	public String subject = "", sender = "";
	
	
	/**
	 * Fields must be read in exactly this order because each read moves the packet forward.
	 */
	public final void load( Packet packet )
	{
		id = packet.readShort();
		opened = packet.readBoolean();
		subject = packet.reader.readString();
		sender = packet.reader.readString();
		summary = packet.reader.readString();
		power = packet.readInt();
		defense = packet.readInt();
		agility = packet.readInt();
		luck = packet.readInt();
		experience = packet.readLong();
		expiresAt = packet.readInt();
		Item item = new Item();
		item.load( packet );
		// A negative itemId means there is no attachment, so extra stays null.
		if ( item.itemId >= 0 )
			this.extra = item;
	}
	
	
	/**
	 * Returns the first positive bonus in field order, not the largest. For example, power 0,
	 * defense 5 and luck 9 give 5.
	 */
	private long maxBonus()
	{
		if ( power > 0 )
			return power;
		if ( defense > 0 )
			return defense;
		if ( agility > 0 )
			return agility;
		if ( luck > 0 )
			return luck;
		if ( experience > 0 )
			return experience;
		return 0;
	}
	
	
	public final boolean hasDetails()
	{
		return ( extra != null || maxBonus() > 0 );
	}
	
}
