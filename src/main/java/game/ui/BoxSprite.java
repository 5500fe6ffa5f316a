/*
 * A map element whose bounds are centred on its position. It reports kind 2, has no label, name or
 * tag, and does nothing on enter or leave.
 */
package game.ui;

public final class BoxSprite extends Element
{
	
	
	public BoxSprite( int x, int y )
	{
		setPosition( x, y );
	}
	
	
	@Override
	public final void onEnter( Graphics g )
	{
	}
	
	
	@Override
	public final void onLeave( Graphics g )
	{
	}
	
	
	@Override
	public final int getKind()
	{
		return 2;
	}
	
	
	@Override
	public final int getMinX()
	{
		// The box extends half the width each way from x, so x 100 with width 30 spans 85 to 115.
		// An odd width loses one unit to integer division.
		return x - width / 2;
	}
	
	
	@Override
	public final int getMaxX()
	{
		return x + width / 2;
	}
	
	
	@Override
	public final int getMinY()
	{
		return y - height / 2;
	}
	
	
	@Override
	public final int getMaxY()
	{
		return y + height / 2;
	}
	
	
	@Override
	public final String getLabel()
	{
		return null;
	}
	
	
	@Override
	public final String getName()
	{
		return null;
	}
	
	
	@Override
	public final String getTag()
	{
		return null;
	}
	
	
}
