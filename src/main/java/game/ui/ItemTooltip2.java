/*
 * Builds a small tooltip for a Buff from the effect name, two fixed labels for most types, and
 * descriptions of the buff and each stacked buff. The constructor wraps every line to the panel
 * width and stores each piece in a MenuItem with a style id. paint uses that id to choose the font
 * and any value: id 2 appends value / 1000 and id 3 appends the remaining seconds. tick removes
 * the tooltip from its parent once five seconds pass with no hit on it.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ItemTooltip2 extends ItemGroup
{
	private Slider lineLayout;
	private Buff item;
	private MenuItem[] lines;
	private long lastActivity;

	public ItemTooltip2(int x, int y, WidgetContainer parent, Buff item)
	{
		this.parent = parent;
		this.item = item;
		setPosition(x, y);
		lastActivity = Util.now();
		Vector rawLines;
		(rawLines = new Vector()).addElement("c#yellow" + item.getEffect().name);
		if (item.type != 37 && item.type != 67)
		{
			rawLines.addElement("c#white" + Caption.qZ[0]);
			rawLines.addElement("c#white" + Caption.qZ[1]);
		}
		rawLines.addElement("c#white" + item.describe());
		for (int i = 0; i < item.stacked.size(); i++)
		{
			rawLines.addElement("c#white" + ((Buff) item.stacked.get(i)).describe());
		}
		setSize(150, 62);
		Vector wrapped = new Vector();
		// Indexes refer to rawLines before wrapping: index 0 gets style1 and id 0, and for other
		// types index 1 gets id 2 and index 2 gets id 3. Every piece wrapped from one raw line
		// shares that line's id.
		for (int i = 0; i < rawLines.size(); i++)
		{
			String text = String.valueOf(rawLines.elementAt(i));
			if (i == 0)
			{
				Vector wrappedParts = TextStyle.wrapWords(TextStyle.style1, text, width - 10);
				for (int j = 0; j < wrappedParts.size(); j++)
				{
					wrapped.add(new MenuItem(0, (String) wrappedParts.elementAt(j)));
				}
			}
			else
			{
				int style = 1;
				if (item.type != 37 && item.type != 67)
				{
					if (i == 1)
					{
						style = 2;
					}
					else if (i == 2)
					{
						style = 3;
					}
				}
				Vector wrappedParts = TextStyle.wrapWords(TextStyle.style0, text, width - 10);
				for (int j = 0; j < wrappedParts.size(); j++)
				{
					wrapped.add(new MenuItem(style, (String) wrappedParts.elementAt(j)));
				}
			}
		}
		lines = new MenuItem[wrapped.size()];
		for (int i = 0; i < wrapped.size(); i++)
		{
			lines[i] = (MenuItem) wrapped.elementAt(i);
		}
		// With fewer than four wrapped lines the panel shrinks from 62 to 49 high; the layout is
		// built after this, so it uses the final height.
		if (lines.length < 4)
		{
			setSize(150, 49);
		}
		lineLayout = new Slider((byte) 1, 0, 5, width, height - 10, 13, lines.length);
	}

	@Override
	public final void paint(Graphics g)
	{
		drawBorder(g, 0, 0, width, height, 314, -11657441, -9490898);
		IconPainter.drawIcon(g, 366, 0, 3, 0, 36);
		paintWith(g, lineLayout);
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].id == 0)
			{
				TextStyle.drawWidth(TextStyle.style1, g, lines[i].label, 6,
					5 + i * lineLayout.step, 0, -1, 0xff000000);
			}
			else
			{
				Buff item;
				// Id 2 shows value / 1000. Id 3 shows (value minus the time since item.time) /
				// 1000, so a value of 30000 with 12000 ms elapsed shows 18.
				if (lines[i].id == 2)
				{
					TextStyle.drawWidth(TextStyle.style0, g, lines[i].label +
						" " + Util.formatNumber((item = this.item).value / 1000), 6, 5 + i *
						lineLayout.step, 0, -1, 0xff000000);
				}
				else if (lines[i].id == 3)
				{
					// remaining time
					TextStyle.drawWidth(TextStyle.style0, g, lines[i].label + " " +
						Util.formatNumber(((item = this.item).value -
							(int) (Util.now() - item.time)) / 1000), 6, 5 + i * lineLayout.step, 0,
						0xffffffff, 0xff000000);
				}
				else
				{
					TextStyle.drawWidth(TextStyle.style0, g, lines[i].label, 6,
						5 + i * lineLayout.step, 0, 0xffffffff,
						0xff000000);
				}
			}
		}
		prepareGraphics(g);
	}

	@Override
	public final void tick()
	{
		lineLayout.startThreads();
		// handleHit resets lastActivity, so the tooltip stays while it is touched and closes 5000
		// ms after the last touch.
		if (Util.now() - lastActivity >= 5000L)
		{
			parent.removeChild(this);
		}
	}

	@Override
	public final Vector createHitAreas()
	{
		// The single region 1001 over the line layout is what lets touches reach handleHit and
		// keep the tooltip alive.
		Vector hits;
		(hits = new Vector()).addElement(new MapObject(1001, lineLayout.x, lineLayout.y,
			lineLayout.x + lineLayout.width, lineLayout.y + lineLayout.height, lineLayout, this));
		return hits;
	}

	@Override
	public final void handleHit(MapObject region, int x, int y)
	{
		lastActivity = Util.now();
	}
}
