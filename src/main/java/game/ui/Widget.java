/*
 * Base for drawable, touchable UI elements that paint relative to their own position, keep a hit
 * map of rectangular areas filled from createHitAreas, and own a key input buffer that containers
 * feed and update. The painting helpers save the graphics offset, move to the widget's position,
 * draw, and restore it, so subclasses draw in local coordinates.
 */
package game.ui;

import java.util.Vector;

public abstract class Widget extends Engine
{

	public PointerTracker hitMap;

	public KeyInput keyInput = new KeyInput();

	/**
	 * Restores the caller's offset afterwards, so nested widgets paint without disturbing the
	 * parent's translation.
	 */
	public final void paintTranslated(Graphics g)
	{
		int oldX = g.translateX;
		int oldY = g.translateY;
		placeAt(g, getX(), getY());
		paint(g);
		placeAt(g, oldX, oldY);
	}

	public abstract void startThreads();

	public abstract Vector createHitAreas();

	public abstract void paint(Graphics g);

	public abstract void tick();

	public abstract void handleHit(MapObject bd, int mouseX, int mouseY);

	public void onTap()
	{
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	/**
	 * Copies the areas from createHitAreas into hitMap.slots, using an empty array on null. Areas
	 * of a Component2 are shifted by its parent's position: with the parent at (10, 20), an area
	 * with x1 5 and y1 0 becomes x1 15, y1 20. Errors are logged, and any slots set before the
	 * error stay.
	 */
	public final void buildHitAreas()
	{
		try
		{
			if (hitMap == null)
			{
				hitMap = new PointerTracker();
			}
			Vector v;
			if ((v = createHitAreas()) == null)
			{
				hitMap.slots = new MapObject[0];
			}
			else
			{
				hitMap.slots = new MapObject[v.size()];
				if (this instanceof Component2)
				{
					Component2 c = (Component2) this;
					for (int i = 0; i < v.size(); ++i)
					{
						hitMap.slots[i] = (MapObject) v.elementAt(i);
						MapObject mapObject = hitMap.slots[i];
						mapObject.x1 += c.parent.x;
						MapObject mapObject2 = hitMap.slots[i];
						mapObject2.x2 += c.parent.x;
						MapObject mapObject3 = hitMap.slots[i];
						mapObject3.y1 += c.parent.y;
						MapObject mapObject4 = hitMap.slots[i];
						mapObject4.y2 += c.parent.y;
					}
				}
				else
				{
					for (int i = 0; i < v.size(); ++i)
					{
						hitMap.slots[i] = (MapObject) v.elementAt(i);
					}
				}
			}
		}
		catch (Exception exc)
		{
			Util.logError(exc);
		}
	}

	public final boolean hasHitArea(int index)
	{
		if (hitMap != null)
		{
			if (hitMap.isHoldReady(0))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Cancels the current offset and then translates to (a, b), so the result is an absolute
	 * position rather than one relative to earlier translations.
	 */
	@Override
	public final void placeAt(Graphics g, int a, int b)
	{
		g.translate(-g.translateX, -g.translateY);
		g.translate(a, b);
	}

	/**
	 * Resets to the origin, clips to the whole screen, then translates to the widget's position.
	 */
	public void prepareGraphics(Graphics g)
	{
		placeAt(g, 0, 0);
		g.setClip(0, 0, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
		g.translate(getX(), getY());
	}

	public void paintWith(Graphics g, Slider skin)
	{
		skin.paint(g, getX(), getY(), skin.width, skin.height);
	}

	public final void paintWithSkin(Graphics g, Slider skin)
	{
		skin.paintOffset(g, getX(), getY(), skin.width, skin.height);
	}

	public final void paintHitAreas(Graphics g)
	{
		int oldX = g.translateX;
		int oldY = g.translateY;
		placeAt(g, x, y);
		g.setColor(-65536);
		if (hitMap != null)
		{
			for (int i = 0; i < hitMap.slots.length; ++i)
			{
				if (hitMap.slots[i] != null)
				{
					g.fillRect(hitMap.slots[i].x1, hitMap.slots[i].y1, hitMap.slots[i].x2 - hitMap.slots[i].x1, hitMap.slots[i].y2 - hitMap.slots[i].y1);
				}
			}
		}
		placeAt(g, oldX, oldY);
	}

	/**
	 * Sorts in place by ascending zOrder, swapping each later smaller entry into slot i: 3, 1, 2
	 * becomes 1, 3, 2 and then 1, 2, 3. An element that is not a WidgetContainer throws and
	 * silently stops the sort.
	 */
	public static void sortByZOrder(Vector objs)
	{
		try
		{
			for (int i = 0; i < objs.size() - 1; ++i)
			{
				WidgetContainer o1 = (WidgetContainer) objs.elementAt(i);
				for (int j = i + 1; j < objs.size(); ++j)
				{
					WidgetContainer o2;
					if ((o2 = (WidgetContainer) objs.elementAt(j)).zOrder < o1.zOrder)
					{
						final WidgetContainer o3 = o1;
						o1 = o2;
						objs.setElementAt(o1, i);
						objs.setElementAt(o3, j);
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
}
