/*
 * Shows wrapped text in a panel with a close button and, unless compact, a second button. Hits
 * with kind 2001 remove the dialog. Kind 3001 also removes it, then treats the parent as a
 * ClanWindow and checks its rank, gold and level against a SkillLevel chosen by the parent's third
 * slot, before asking the host for a message or a confirm with code 2003.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class TextDialog extends ItemGroup
{
	private Button[] buttons;
	private Slider[] buttonLayouts;
	private Slider lineLayout;
	public String[] lines;

	public TextDialog(int x, int y, int width, WidgetContainer parent, String text, boolean compact)
	{
		buttons = new Button[2];
		this.parent = parent;
		setPosition(x, y);
		lines = TextStyle.splitLines(TextStyle.style0, text, width - 20);
		int lineCount;
		// At most ten lines set the height: eight lines give 8 * 13 + 28 = 132, and fifteen are
		// capped at ten for 158, while lineLayout still counts all the lines. Compact uses + 10 in
		// place of + 28.
		int height = (lineCount = lines.length > 10 ? 10 : lines.length) * 13 + 28;
		if (compact)
		{
			height = lineCount * 13 + 10;
		}
		setSize(width, height);
		buttons[0] = new Button(width - 17, 3, 0, 0, "", parent, 2001, 52);
		// This uses this.height, the size just set, so the button sits 26 pixels above the bottom;
		// in compact mode it is hidden, which also keeps it out of createHitAreas.
		buttons[1] = new Button(width - 55, this.height - 26, 0, 0, Caption.li, parent, 3001, 7);
		buttons[1].setSize(50, 20);
		buttons[1].setHidden(compact);
		buttonLayouts = createItems(buttons);
		lineLayout = new Slider((byte) 1, 0, 5, width, lineCount * 13, 13, lines.length);
	}

	@Override
	public final void paint(Graphics g)
	{
		drawFrameDefault(g, 0, 0, width, height, -11, 55, 56);
		Graphics g2 = g;
		int startX = g.translateX;
		Graphics g3 = g;
		int startY = g.translateY;
		paintWith(g, lineLayout);
		for (int i = 0; i < lines.length; i++)
		{
			TextStyle.drawWidth(TextStyle.style0, g, lines[i], 8, i * lineLayout.step + 5, 0, -1, 0xff000000);
		}
		prepareGraphics(g);
		paintItems(g, buttons, startX, startY);
		placeAt(g, startX, startY);
	}

	@Override
	public final void tick()
	{
		lineLayout.startThreads();
		syncItems(buttons, buttonLayouts);
	}

	@Override
	public final Vector createHitAreas()
	{
		Vector hits = new Vector();
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i] != null && !buttons[i].hidden && !buttons[i].disabled)
			{
				hits.addElement(buttonLayouts[i].newRegion(buttons[i].id, this));
			}
		}
		// handleHit returns at once for region 2000 over the text; the full-panel 1011 region is
		// added last.
		hits.add(lineLayout.newRegion(2000, this));
		hits.addElement(new MapObject(1011, 0, 0, width, height, lineLayout, this));
		return hits;
	}

	@Override
	public final void handleHit(MapObject region, int x, int y)
	{
		switch (region.kind)
		{
			case 2000:
				return;
			case 2001:
				parent.removeChild(this);
				return;
			case 3001:
			{
				parent.removeChild(this);
				ClanWindow clan = (ClanWindow) parent;
				try
				{
					// Only rank 5 goes on. The level's sortOrder is compared with gold and shown
					// in the confirm text, and its level is compared with level8; any exception is
					// swallowed.
					if (clan.rank != 5)
					{
						return;
					}
					SkillLevel skillLevel;
					if (clan.gold < (skillLevel =
						Game2.getInstance().skillLevels[clan.slots[2].pressedIndex]).sortOrder)
					{
						Game2 game;
						(game = Game2.getInstance()).host.showMessage(Caption.lj, 0xffff0000);
					}
					else if (clan.level8 >= skillLevel.level)
					{
						Game2 game;
						(game = Game2.getInstance()).host.showConfirm(Util.format(Caption.lk, String.valueOf(skillLevel.sortOrder)), 2003, clan);
					}
					else
					{
						Game2 game;
						(game = Game2.getInstance()).host.showMessage(Caption.ll, 0xffff0000);
					}
				}
				catch (Exception ex)
				{
				}
			}
			default:
				break;
		}
	}
}
