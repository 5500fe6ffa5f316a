/*
 * Shows a string as a scrollable box of wrapped lines with a close button. The constructor sizes
 * the box from the line count, and paint draws the frame, the text, the button and the slider. A
 * hit on the button removes the box from its parent.
 */
package game.ui;

import java.util.Vector;

public final class TextBox extends ItemGroup
{
	private Button[] buttons = new Button[ 1 ];
	private Slider labelRows[];
	private Slider listBox;
	public String[] items;
	
	
	public TextBox( int x, int y, int width, WidgetContainer container, String string )
	{
		this.parent = container;
		setPosition( x, y );
		// Lines wrap 20 pixels short of the box width.
		items = TextStyle.splitLines( TextStyle.style0, string, width - 20 );
		int visibleRows = items.length;
		if ( visibleRows > 10 )
			visibleRows = 10;
		// Rows are 13 pixels high and at most 10 are visible. Three lines give 49, which is raised
		// to the 100 minimum, and 12 lines give 140.
		int height = visibleRows * 13 + 10;
		if ( height < 100 )
			height = 100;
		setSize( width, height );
		
		buttons[ 0 ] = new Button( width - 17, 3, 0, 0, "", container, 2001, 52 );
		labelRows = createItems( buttons );
		listBox = new Slider( ( byte ) 1, 0, 5, width, visibleRows * 13, 13, items.length );
	}
	
	
	@Override
	public final void paint( Graphics g )
	{
		drawFrameDefault( g, 0, 0, width, height, -11, 55, 56 );
		
		//set up coordinate system
		final int startX = g.translateX;
		final int startY = g.translateY;
		
		paintWith( g, listBox );
		for ( int i = 0; i < items.length; i++ )
		{
			TextStyle.drawTextAligned( TextStyle.style0, g, items[ i ],
					8, i * listBox.step + 5, 0, -1,
					0xff000000 );
		}
		prepareGraphics( g );
		
		//draw widgets normally
		paintItems( g, buttons, startX, startY );
		
		placeAt( g, startX, startY );
		listBox.paintWithOffset( g, -21, -5 );
	}
	
	
	@Override
	public final void startThreads()
	{
		listBox.startThreads();
		syncItems( buttons, labelRows );
	}
	
	
	@Override
	public final Vector createHitAreas()
	{
		final Vector v = new Vector();
		v.addElement( labelRows[ 0 ].newRegion( buttons[ 0 ].id, this ) );
		// Id 2000 marks slider hits, which handleHit accepts without doing anything.
		v.add( listBox.newRegion( 2000, this ) );
		return v;
	}
	
	
	@Override
	public final void handleHit( MapObject source, int type, int arg )
	{
		switch ( source.kind )
		{
			case 2000:
				break;
			case 2001:
				// Button id 2001 from the constructor closes the box.
				parent.removeChild( this );
				break;
		}
	}
}
