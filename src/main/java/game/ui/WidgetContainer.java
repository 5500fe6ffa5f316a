/*
 * A screen or panel that holds Component2 children in a vector whose order is their stacking
 * order, since bringToFront moves a child to the end and the pointer handlers test children from
 * the end first. Press, drag and release go from the topmost child down to the container's own hit
 * map, and pressTarget and pressData carry a captured drag between calls until a press or release
 * clears them. Key and character input go to the first visible Component child. updateAll, drawAll
 * and refreshHitAreas visit every child before the container itself.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public abstract class WidgetContainer extends Widget
{

	/**
	 * The input and update loops cast each element to Component2; an element of another type fails
	 * the cast and is skipped by the per-child catch.
	 */
	public Vector children = new Vector();

	/**
	 * Removed from children on the next press unless that press hits this same widget.
	 */
	public ItemGroup focusWidget;

	public TapListener transition;

	/**
	 * Set by onPointerDragged when a dragged area carries an anchor; while set, later drags go
	 * straight to this widget's hit map with pressData.
	 */
	public Widget pressTarget;

	public Slider pressData;

	/**
	 * An expanded ItemList recorded on release; the next press collapses it unless that press hits
	 * it again.
	 */
	public Widget dragWidget;

	/**
	 * The Component that took the last release; every press clears it.
	 */
	public Widget activeField;

	public byte zOrder;

	public static boolean paused = false;

	/**
	 * Builds a TapListener from the axis (0 for x, 1 for y) and the current coordinate before
	 * overwriting that coordinate, so the order of the two steps matters. Directions 0 and 2 move
	 * to +stateId, 1 and 3 to -stateId: with x at 40, slideTo(240, 1) records 40 and sets x to
	 * -240. Any other direction changes nothing, and values outside the short range wrap.
	 */
	public final void slideTo(int stateId, byte dirId)
	{
		switch (dirId)
		{
		case 0:
			transition = new TapListener(this, (byte) 0, x);
			x = (short) stateId;
			break;
		case 1:
			transition = new TapListener(this, (byte) 0, x);
			x = (short) -stateId;
			break;
		case 2:
			transition = new TapListener(this, (byte) 1, y);
			y = (short) stateId;
			break;
		case 3:
			transition = new TapListener(this, (byte) 1, y);
			y = (short) -stateId;
			break;
		}
	}

	/**
	 * Records the current y in a y-axis TapListener, then moves y to 1000.
	 */
	public final void resetY(int stateId)
	{
		transition = new TapListener(this, (byte) 1, y);
		y = 1000;
	}

	@Override
	public final void setSize(int w, int h)
	{
		super.setSize(w, h);
	}

	/**
	 * Queues the character on the first visible child that is a Component and returns true; false
	 * means no child took it.
	 */
	public final boolean typeChar(char ch)
	{
		try
		{
			for (int i = 0; i < children.size(); i++)
			{
				try
				{
					Component2 w;
					if ((w = (Component2) children.elementAt(i)).visible)
					{
						if (w instanceof Component)
						{
							w.keyInput.queueChar(ch);
							return true;
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return false;
	}

	/**
	 * Same routing as typeChar, passing the code to onKeyDown.
	 */
	public final boolean pressKey(int keyCode)
	{
		try
		{
			for (int i = 0; i < children.size(); i++)
			{
				try
				{
					Component2 w;
					if ((w = (Component2) children.elementAt(i)).visible)
					{
						if (w instanceof Component)
						{
							w.keyInput.onKeyDown(keyCode);
							return true;
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return false;
	}

	/**
	 * Same routing as typeChar, passing the code to onKeyUp.
	 */
	public final boolean sendKeyCommand(int cmdCode)
	{
		try
		{
			for (int i = 0; i < children.size(); i++)
			{
				try
				{
					Component2 w;
					if ((w = (Component2) children.elementAt(i)).visible)
					{
						if (w instanceof Component)
						{
							w.keyInput.onKeyUp(cmdCode);
							return true;
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return false;
	}

	/**
	 * Children are rebuilt before the container; a child that throws is skipped without stopping
	 * the rest.
	 */
	public final void refreshHitAreas()
	{
		try
		{
			for (int i = 0; i < children.size(); i++)
			{
				try
				{
					((Component2) children.elementAt(i)).buildHitAreas();
				}
				catch (Exception e)
				{
				}
			}
			buildHitAreas();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Drops a finished transition first, then runs startThreads on each child and last on the
	 * container.
	 */
	public final void updateAll()
	{
		try
		{
			if (transition != null)
			{
				if (transition.isDone())
				{
					transition = null;
				}
			}
			for (int i = 0; i < children.size(); i++)
			{
				try
				{
					((Component2) children.elementAt(i)).startThreads();
				}
				catch (Exception e)
				{
				}
			}
			startThreads();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * True only while a transition exists and reports itself active.
	 */
	protected final boolean isAnimating()
	{
		if (transition != null)
		{
			if (transition.isActive())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Ticks each child and updates its key input, then does the same for the container; a failing
	 * child is skipped.
	 */
	public final void drawAll()
	{
		try
		{
			for (int i = 0; i < children.size(); i++)
			{
				try
				{
					Component2 widget;
					(widget = (Component2) children.elementAt(i)).tick();
					widget.keyInput.update();
				}
				catch (Exception error)
				{
				}
			}
			tick();
			keyInput.update();
		}
		catch (Exception exc)
		{
		}
	}

	/**
	 * Gives each label of Caption.labels one color: 496 plus its index, except that index 7 gets
	 * 881 and index 8 gets 497, so index 3 gets 499.
	 */
	public static ItemListView createKeyboard(int x, int y, int visible, WidgetContainer screen, int font)
	{
		StringTable warehouse;
		(warehouse = new StringTable(font)).strings = Caption.labels;
		warehouse.colors = new short[warehouse.strings.length];
		for (int i = 0; i < warehouse.colors.length; ++i)
		{
			if (i == 7)
			{
				warehouse.colors[i] = 881;
			}
			else if (i == 8)
			{
				warehouse.colors[i] = 497;
			}
			else
			{
				warehouse.colors[i] = (short) (496 + i);
			}
		}
		return new ItemListView(x, y, 100, 20, visible, warehouse, screen, true);
	}

	/**
	 * Each add helper builds the widget from its arguments and adds it through addChild, so adding
	 * the same instance twice keeps one entry.
	 */
	public final Button addButton(int x, int y, String label, WidgetContainer owner, int button_id, int button_type)
	{
		Button button = new Button(x, y, 0, 0, label, owner, button_id, button_type);
		addChild(button);
		return button;
	}

	public final Component addTextField(int x, int y, int size, String id, WidgetContainer owner, int type, int mode)
	{
		Component field = new Component(x, y, size, id, owner, type, mode);
		addChild(field);
		return field;
	}

	/**
	 * Like addTextField with the type fixed at -11; addEditField passes the same type to a
	 * TextField.
	 */
	public final Component addSimpleTextField(int x, int y, int size, String id, WidgetContainer owner, int mode)
	{
		Component field = new Component(x, y, size, id, owner, -11, mode);
		addChild(field);
		return field;
	}

	public final TextField addEditField(int x, int y, int size, String id, WidgetContainer owner, int mode)
	{
		TextField t = new TextField(x, y, size, id, owner, -11, mode);
		addChild(t);
		return t;
	}

	public final CheckBox addCheckBox(int x, int y, String label, WidgetContainer owner, int bix)
	{
		CheckBox box = new CheckBox(x, y, label, owner, bix);
		addChild(box);
		return box;
	}

	public final RadioButton addMenuItem(int x, int y, String label, WidgetContainer owner, SelectionGroup tray)
	{
		RadioButton item = new RadioButton(x, y, label, owner, tray);
		addChild(item);
		return item;
	}

	public final ItemList addListBox(int x, int y, int width, int height, StringTable labels, WidgetContainer owner, int mode)
	{
		ItemList list = new ItemList(x, y, width, height, labels, owner, mode, true);
		addChild(list);
		return list;
	}

	/**
	 * dragWidget must be an ItemList here, or the cast throws.
	 */
	private void clearDragWidget()
	{
		if (dragWidget != null)
		{
			((ItemList) dragWidget).collapse();
			dragWidget = null;
		}
	}

	/**
	 * Hides every child, then hit-tests them from the top down in each child's local coordinates;
	 * the first child whose beginDrag returns 0 or more is brought to front, which makes it
	 * visible again. If no child is hit, the container's own map is tried. The finally block also
	 * runs after that early return: it removes focusWidget and collapses dragWidget unless the hit
	 * widget is the same one, then clears all press state.
	 */
	public final void onPointerPressed(int mouseX, int mouseY)
	{
		if (hitMap != null)
		{
			hitMap.primary = GridCell.create(mouseX, mouseY);
		}
		Component2 widget = null;
		try
		{
			for (int i = children.size() - 1; i >= 0; --i)
			{
				(widget = (Component2) children.elementAt(i)).visible = false;
			}
			for (int i = children.size() - 1; i >= 0; --i)
			{
				widget = (Component2) children.elementAt(i);
				if (widget.hitMap != null)
				{
					if (widget.hitMap.beginDrag(mouseX - widget.x, mouseY - widget.y) >= 0)
					{
						bringToFront(widget);
						return;
					}
				}
			}
			if (hitMap == null || hitMap.beginDrag(mouseX - x, mouseY - y) < 0)
			{
				// nothing was hit, so no widget is kept from the reset below
				widget = null;
			}
		}
		catch (Exception exc)
		{
			// errors while hit-testing are ignored; the press state is still reset
		}
		finally
		{
			if (focusWidget != null && (widget == null || !focusWidget.equals(widget)))
			{
				removeChild(focusWidget);
			}
			if (dragWidget != null && (widget == null || !dragWidget.equals(widget)))
			{
				clearDragWidget();
			}
			if (pressData != null)
			{
				pressData.reset();
			}
			// Cleared even when the hit widget was the drag widget, which then stays expanded but
			// is no longer tracked.
			dragWidget = null;
			activeField = null;
			pressTarget = null;
			pressData = null;
		}
	}

	/**
	 * Ends the drag on the topmost child with an active slot, in that child's local coordinates. A
	 * TextListPanel's area goes to the container's own handleHit, and no onTap follows. Otherwise
	 * the area goes to the child's handleHit unless its anchor consumes the move, and the child is
	 * kept as dragWidget if it is an expanded ItemList, or as activeField if it is a Component.
	 * The container's own map is used only when no child is active, and its onTap only when that
	 * map is inactive too.
	 */
	public final void onPointerReleased(int mouseX, int mouseY)
	{
		try
		{
			if (hitMap != null)
			{
				hitMap.secondary = GridCell.create(mouseX, mouseY);
			}
			// Key repeat stops on every release.
			keyInput.repeating = false;
			for (int i = children.size() - 1; i >= 0; --i)
			{
				Component2 widget;
				if ((widget = (Component2) children.elementAt(i)).hitMap != null)
				{
					if (widget.hitMap.activeSlot >= 0)
					{
						MapObject tb;
						tb = widget.hitMap.endDrag(mouseX - widget.x, mouseY - widget.y);
						if (widget instanceof TextListPanel)
						{
							handleHit(tb, mouseX - x, mouseY - y);
							return;
						}
						if (tb != null && (tb.anchor == null || !tb.anchor.consumeMove()))
						{
							widget.handleHit(tb, mouseX - widget.getX(), mouseY - widget.getY());
						}
						if (widget instanceof ItemList && ((ItemList) widget).expanded)
						{
							dragWidget = widget;
						}
						else if (widget instanceof Component)
						{
							activeField = widget;
						}
						widget.onTap();
						return;
					}
				}
			}
			if (hitMap != null && hitMap.activeSlot >= 0)
			{
				MapObject rb;
				if ((rb = hitMap.endDrag(mouseX - x, mouseY - y)) != null && (rb.anchor == null || !rb.anchor.consumeMove()))
				{
					handleHit(rb, mouseX - x, mouseY - y);
				}
				return;
			}
			onTap();
		}
		catch (Exception exc)
		{
			Util.logError(exc);
		}
		finally
		{
			// Runs on every path, so a captured drag never lasts past the release.
			if (pressData != null)
			{
				pressData.reset();
			}
			pressTarget = null;
			pressData = null;
		}
	}

	/**
	 * Once an anchor has been captured, drags skip hit-testing. Otherwise the topmost child with
	 * an active slot, or failing that the container, moves its drag, and if the returned area has
	 * an anchor, that widget and anchor are captured for later drags.
	 */
	public final void onPointerDragged(int mouseX, int mouseY)
	{
		try
		{
			if (pressTarget != null)
			{
				pressTarget.hitMap.forwardTo(pressData, mouseX - pressTarget.x, mouseY - pressTarget.y);
				return;
			}
			for (int i = children.size() - 1; i >= 0; --i)
			{
				Widget widget;
				if ((widget = (Widget) children.elementAt(i)).hitMap != null)
				{
					if (widget.hitMap.activeSlot >= 0)
					{
						MapObject drag;
						if ((drag = widget.hitMap.dragTo(mouseX - widget.x, mouseY - widget.y)) != null && drag.anchor != null)
						{
							pressTarget = widget;
							pressData = drag.anchor;
						}
						// Returns even when nothing was captured, so lower children and the
						// container are not tried.
						return;
					}
				}
			}
			if (hitMap != null)
			{
				if (hitMap.activeSlot >= 0)
				{
					MapObject qb;
					if ((qb = hitMap.dragTo(mouseX - x, mouseY - y)) != null && qb.anchor != null)
					{
						pressTarget = this;
						pressData = qb.anchor;
					}
				}
			}
		}
		catch (Exception exc)
		{
			Util.logError(exc);
		}
	}

	/**
	 * Null and an instance already present are ignored, so addChild never adds a second entry for
	 * one widget.
	 */
	public final void addChild(Component2 w)
	{
		if (w == null)
		{
			return;
		}
		if (!children.contains(w))
		{
			children.addElement(w);
		}
	}

	/**
	 * Clears focusWidget when it is the widget removed, so the next press does not try to remove
	 * it again.
	 */
	public final void removeChild(Component2 w)
	{
		if (w == null)
		{
			return;
		}
		children.removeElement(w);
		if (focusWidget != null)
		{
			if (w.equals(focusWidget))
			{
				focusWidget = null;
			}
		}
	}

	/**
	 * The end of children is where the pointer handlers look first. With a skin, the skin is told
	 * as well, and the widget returned by its startThreads is moved after this one, ending above
	 * it.
	 */
	public final void bringToFront(Component2 w)
	{
		if (w == null)
		{
			return;
		}
		children.removeElement(w);
		children.addElement(w);
		w.visible = true;
		if (w.skin != null)
		{
			w.skin.bringToFront(w);
			Component2 o = w.skin.startThreads();
			children.removeElement(o);
			children.addElement(o);
		}
	}

	/**
	 * Hides the first visible child, sorts children by position, then walks forward from that
	 * child, wrapping at the end, to the next Component, which is shown on top. If the walk comes
	 * back to the hidden child, nothing is shown. When no child is visible, the loop leaves
	 * current at the last child, and that child is brought to front.
	 */
	public final void focusNext()
	{
		Component2 current = null;
		for (int i = 0; i < children.size(); ++i)
		{
			if ((current = (Component2) children.elementAt(i)).visible)
			{
				current.visible = false;
				sortByPosition(children);
				int p = children.indexOf(current);
				do
				{
					if (++p >= children.size())
					{
						p = 0;
					}
					if (children.elementAt(p).equals(current))
					{
						bringToFront(current = null);
						return;
					}
				}
				while (!(children.elementAt(p) instanceof Component));
				current = (Component2) children.elementAt(p);
				break;
			}
		}
		bringToFront(current);
	}

	/**
	 * Sorts in place by ascending y, then by ascending x on equal y, with the same swapping as
	 * sortByZOrder: (5, 10), (0, 10), (9, 2) ends as (9, 2), (0, 10), (5, 10). Errors stop the
	 * sort silently.
	 */
	private static void sortByPosition(Vector objs)
	{
		try
		{
			for (int i = 0; i < objs.size() - 1; ++i)
			{
				Component2 o1 = (Component2) objs.elementAt(i);
				for (int j = i + 1; j < objs.size(); ++j)
				{
					Component2 o2;
					if ((o2 = (Component2) objs.elementAt(j)).y < o1.y)
					{
						final Component2 o3 = o1;
						o1 = o2;
						objs.setElementAt(o1, i);
						objs.setElementAt(o3, j);
					}
					else if (o2.y == o1.y)
					{
						if (o2.x < o1.x)
						{
							final Component2 o3 = o1;
							o1 = o2;
							objs.setElementAt(o1, i);
							objs.setElementAt(o3, j);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/** Per-frame update of the container itself; nothing by default. */
	@Override
	public void startThreads()
	{
	}

	public abstract void dispatchEventFrom(int p0, Object p1, Widget p2);

	public abstract void dispatchEvent(int p0, Object p1);

	public abstract void postEventFrom(int p0, Object p1, Widget p2);

	public abstract void postEvent(int p0, Object p1);
}
