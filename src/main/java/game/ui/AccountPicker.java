/*
 * Lists stored entries, each a string array whose first element is its label, with a button beside
 * every row. Pressing a row's button drops that entry, rebuilds the rows and writes the rest back
 * out. Picking a row in the list, or deleting the last entry, arms closeTimer; tick counts it
 * down, then goes back and posts event 1014 with the chosen entry or null. rows and rowBars are
 * parallel arrays that buildRows keeps matched to entries, and createHitAreas moves each rowBars
 * slot to its row's current screen spot.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class AccountPicker extends PagedScreen
{
	public Button[] rows;
	private Slider[] rowBars;
	private int selectedIndex;
	private Slider listArea;
	private Vector entries;
	private int closeTimer;

	/**
	 * layoutCentered has to run before buildRows, because buildRows sizes the list and places the
	 * buttons from width and the header height.
	 */
	public AccountPicker(Vector vector, GameContext context, int flags)
	{
		this.layer = context;
		selectedIndex = 1014;
		highlighted = false;
		layoutCentered(200, 200);
		entries = vector;
		buildRows();
	}

	/** Lays out one delete button per saved account. */
	private void buildRows()
	{
		listArea = new Slider((byte) 1, 10, getHeaderHeight() + 5, width - 18, 156, 26, entries.size());
		rows = new Button[entries.size()];
		rowBars = new Slider[entries.size()];
		for (int i = 0; i < rows.length; i++)
		{
			// Button i sits at i * step + 4 in list coordinates and has id 3000 + i, which
			// handleHit turns back into entry i; rowBars[i] copies its bounds and is given
			// listArea.
			rows[i] = new Button(width - 52, i * listArea.step + 4, 0, 0, Caption.nH, this, 3000 + i, 15);
			rows[i].setSize(30, 18);
			rowBars[i] = new ProxySlider((byte) 1, rows[i].x, rows[i].y,
				rows[i].width, rows[i].height, rows[i].height, 1, listArea);
		}
	}

	@Override
	public final void startThreads()
	{
		super.startThreads();
	}

	@Override
	public final Vector createHitAreas()
	{
		Vector hits = super.createHitAreas();
		for (int i = 0; i < rows.length; i++)
		{
			// Rows are list-relative, so the list origin is added and listArea.pos subtracted:
			// with the list at y 40, a row at 82 and pos 60, y1 is 40 + 82 - 60 = 62.
			int x1 = listArea.x + rows[i].x;
			int y1 = listArea.y + rows[i].y - listArea.pos;
			// only rows that lie fully inside the visible list area are touchable
			if (Util.isInside(listArea.x, listArea.y, listArea.x + listArea.width, listArea.y + listArea.height, x1, y1) && Util.isInside(listArea.x, listArea.y, listArea.x + listArea.width, listArea.y + listArea.height, x1 + rows[i].width, y1 + rows[i].height))
			{
				// The rowBars slot is moved to the row's screen spot so its hit state, which tick
				// reads, follows the row.
				rowBars[i].x = (short) x1;
				rowBars[i].y = (short) y1;
				hits.addElement(new MapObject(3000 + i, rowBars[i].x,
					rowBars[i].y, rowBars[i].x + rowBars[i].width, rowBars[i].y + rowBars[i].height, rowBars[i], this));
			}
		}
		// Region 1002 covers the whole list; handleHit reads the pressedIndex of its anchor as the
		// picked row.
		hits.addElement(listArea.newRegion(1002, this));
		return hits;
	}

	@Override
	public final void paint(Graphics g)
	{
		drawWindowFull(g, x, y, width, height, Caption.nB, (byte) 2, highlighted);
		paintWith(g, listArea);
		Graphics g2 = g;
		int startX = g.translateX;
		Graphics g3 = g;
		int startY = g.translateY;
		for (int i = 0; i < listArea.count; i++)
		{
			if (!listArea.isIndexVisible(i))
			{
				continue;
			}
			try
			{
				// The catch swallows a failure on one entry, so the remaining rows still paint.
				String[] item = (String[]) entries.elementAt(i);
				drawFrame(g, 0, i * listArea.step + 1, listArea.width, 24, -13,
					84, 5, 1, 1);
				int textX = 8;
				int textY = i * listArea.step + 12;
				// The row under the pointer draws its label one pixel right and one pixel down.
				if (i == listArea.hitIndex)
				{
					textX++;
					textY++;
				}
				String[] lines;
				// Labels are wrapped to the list width less 60; if the first line is not the whole
				// label, it is cut there and an ellipsis is added.
				if ((lines = TextStyle.splitLines(TextStyle.style0,
					item[0], listArea.width - 60))[0].equals(item[0]))
				{
					TextStyle.drawTextSimple(TextStyle.style0, g, lines[0],
						textX, textY, 0, -1);
				}
				else
				{
					TextStyle.drawTextSimple(TextStyle.style0, g, lines[0] + "...",
						textX, textY, 0, -1);
				}
				// The origin moves to the button's spot for its paint and then goes back to the
				// origin saved before the loop.
				placeAt(g, startX + rows[i].x, startY + rows[i].y);
				rows[i].paint(g);
				placeAt(g, startX, startY);
			}
			catch (Exception ex)
			{
			}
		}
		prepareGraphics(g);
	}

	@Override
	public final void tick()
	{
		listArea.startThreads();
		// A timer set to 4 fires on the fourth tick (4, 3, 2, 1, then 0), which calls goBack and
		// posts 1014.
		if (closeTimer > 0)
		{
			closeTimer--;
			if (closeTimer == 0)
			{
				goBack();
				// selectedIndex is -1 only after the last entry was deleted, so null is posted in
				// place of an entry.
				if (selectedIndex == -1)
				{
					layer.postEventFrom(1014, null, this);
				}
				else
				{
					layer.postEventFrom(1014, entries.get(selectedIndex), this);
				}
			}
		}
		for (int i = 0; i < rows.length; i++)
		{
			rows[i].tick();
			rows[i].tick();
			// A button is selected exactly while its proxy bar reports a hit index.
			if (rowBars[i].hitIndex != -1)
			{
				rows[i].selected = true;
			}
			else
			{
				rows[i].selected = false;
			}
		}
	}

	@Override
	public final void handleHit(MapObject region, int x, int y)
	{
		// Once closing has begun, hits are ignored, so the pending result cannot change.
		if (closeTimer > 0)
		{
			return;
		}
		super.handleHit(region, x, y);
		if ((region.kind >= 3000) & (region.kind < 4000))
		{
			// Kind 3002, for example, removes entry 2; the rows are rebuilt at once so the arrays
			// match the shorter list.
			entries.remove(region.kind - 3000);
			buildRows();
			PacketWriter writer = null;
			// persist the remaining accounts
			try
			{
				writer = new PacketWriter();
				// The count goes first as a short, then both strings of each entry pass through
				// Util.encode, and the result is saved under arr_acc; errors are logged and the
				// writer is closed either way.
				writer.writeShort(this.entries.size());
				for (int i = 0; i < this.entries.size(); i++)
				{
					String[] item = (String[]) this.entries.elementAt(i);
					writer.writeString(Util.encode(item[0]));
					writer.writeString(Util.encode(item[1]));
				}
				writer.saveTo("arr_acc");
			}
			catch (Exception e)
			{
				Util.logError(e);
			}
			finally
			{
				if (writer != null)
				{
					writer.close();
				}
			}
			if (entries.size() == 0)
			{
				closeTimer = 4;
				selectedIndex = -1;
			}
			return;
		}
		switch (region.kind)
		{
			case 1002:
				// A negative pressedIndex means no row was hit, so nothing is scheduled.
				if (region.anchor.pressedIndex >= 0)
				{
					closeTimer = 4;
					selectedIndex = region.anchor.pressedIndex;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public final void postEventFrom(int eventCode, Object payload, Widget source)
	{
	}

	@Override
	public final void postEvent(int eventCode, Object data)
	{
	}
}
