/*
 * Draws a bottom HUD panel that lists up to six members of the game screen's allianceInfo. tick
 * follows the member count: it resizes the panel to 16 pixels per member, with a minimum of 32,
 * and clears rendered. The next paint then rebuilds the shared static cachedImage with a frame and
 * level icons, resizes hudBottom to match, and clears the game's dirty flag. Names and hp are
 * drawn over the image only while hudBottom is expanded, and that also decides whether the tap
 * region exists; a tap pushes a RosterScreen.
 */
package game.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.tgame.model.Caption;

import java.util.Vector;

public final class Trader extends Component2
{
	public static CachedTexture cachedImage;
	private boolean rendered;
	public int itemCount;

	public Trader(int x, int y, int width, int height, WidgetContainer parent)
	{
		setPosition(x, y);
		// At scale 1 the width is fixed at 100; the height starts at 32 until tick resizes the
		// panel.
		if (Game2.getInstance().scale == 1)
		{
			width = 100;
		}
		setSize(width, 32);
		this.parent = parent;
		rendered = false;
	}

	@Override
	public final void paint(Graphics g)
	{
		try
		{
			// rebuild the cached background texture when the layout changed
			if (!rendered)
			{
				rendered = true;
				// The old texture is released before a new one sized by scale replaces it;
				// cachedImage is static, so every instance shares it.
				FileStore.release(cachedImage);
				CachedTexture image = CachedTexture.create(width * Game2.getInstance().scale,
					height * Game2.getInstance().scale);
				cachedImage = image;
				CachedTexture cached = image;
				Pixmap pixmap = image.pixmap;
				GameScreen.getInstance();
				GameScreen.drawPanelFrame(pixmap, this, 0, 0, 0, -1278446549);
				try
				{
					if (GameScreen.getInstance().allianceInfo != null &&
						GameScreen.getInstance().allianceInfo.members.size() != 0)
					{
						// At most six level icons are drawn, each 14 * scale square, matching the
						// cap in tick; failures are logged and the rest of the rebuild still runs.
						for (int i = 0; i < GameScreen.getInstance().allianceInfo.members.size() && i < 6; i++)
						{
							PlayerRecord entry = (PlayerRecord) GameScreen.getInstance().allianceInfo.members.get(i);
							CachedTexture icon = IconPainter.getIcon(entry.getBaseLevel());
							CachedTexture iconCached = icon;
							Pixmap iconPixmap = icon.pixmap;
							CachedTexture iconRef = icon;
							int iconWidth = icon.width;
							CachedTexture iconRef2 = icon;
							TextureUtil.drawPixmapSourceSafe(pixmap, iconPixmap, 0, 0, iconWidth, icon.height, 5 * Game2.getInstance().scale, 3 + i * 15 * Game2.getInstance().scale, 14 * Game2.getInstance().scale, 14 * Game2.getInstance().scale, Blending.SourceOver);
						}
					}
				}
				catch (Exception ex)
				{
					Util.logError(ex);
				}
				// hudBottom takes this panel's width and a height 14 larger, so three members (48)
				// make it 62. scrollState 2 closes it and 1 opens it; otherwise autoLayout chooses
				// between full scroll lengths and zero.
				ContainerPanel panel = GameScreen.getInstance().hudBottom;
				short width = this.width;
				short height = (short) (this.height + 14);
				short panelWidth = width;
				ContainerPanel self = panel;
				panel.width = panelWidth;
				self.height = height;
				self.hScroll.setLength(panelWidth);
				self.vScroll.setLength(height);
				self.contentWidth = panelWidth;
				self.contentHeight = height;
				if (self.scrollState == 2)
				{
					self.setOpen(false);
				}
				else if (self.scrollState == 1)
				{
					self.setOpen(true);
				}
				else if (self.autoLayout)
				{
					self.hScroll.setLength(panelWidth);
					self.vScroll.setLength(height);
				}
				else
				{
					self.hScroll.setLength(0);
					self.vScroll.setLength(0);
				}
				Game2 gs;
				(gs = Game2.getInstance()).dirty = false;
			}
			// The cached image is drawn every frame; the text pass below is skipped unless
			// hudBottom is expanded.
			g.drawTexture(cachedImage, 0, 0);
			if (!GameScreen.getInstance().hudBottom.isExpanded())
			{
				return;
			}
			try
			{
				if (GameScreen.getInstance().allianceInfo == null || GameScreen.getInstance().allianceInfo.members.size() == 0)
				{
					// With no members, only the label with a count of (0) is drawn.
					TextStyle.drawWidthDefault(TextStyle.style6, g, Caption.pz + " (0)", x + 4, 8, 0, -7812062, 0);
					return;
				}
				for (int i = 0; i < GameScreen.getInstance().allianceInfo.members.size() && i < 6; i++)
				{
					PlayerRecord entry = (PlayerRecord) GameScreen.getInstance().allianceInfo.members.get(i);
					// The first member's line gets the c#yellow prefix, and each line is 15 pixels
					// below the one before.
					if (i == 0)
					{
						TextStyle.drawWidthDefault(TextStyle.style5, g, "c#yellow" +
							entry.name + " (" + entry.hp + ")", 22, 9 + i * 15, 0, 0xffffffff,
							0xff633600);
					}
					else
					{
						TextStyle.drawWidthDefault(TextStyle.style5, g, entry.name + " (" +
							entry.hp + ")", 22, 9 + i * 15, 0, 0xffffffff, 0xff633600);
					}
				}
			}
			catch (Exception ex)
			{
				return;
			}
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public final void tick()
	{
		int count = 0;
		if (GameScreen.getInstance().allianceInfo != null)
		{
			count = GameScreen.getInstance().allianceInfo.members.size();
		}
		// For example, 8 members are capped at 6 for a height of 96, and 1 member gives 16, raised
		// to 32; only a change in count marks the image for rebuild.
		if (count > 6)
		{
			count = 6;
		}
		if (count != itemCount)
		{
			itemCount = count;
			int height = itemCount * 16;
			if (height < 32)
			{
				height = 32;
			}
			setSize(width, height);
			rendered = false;
		}
	}

	@Override
	public final Vector createHitAreas()
	{
		Vector hits = new Vector();
		// A collapsed panel returns no regions, so taps on it do nothing.
		if (!GameScreen.getInstance().hudBottom.isExpanded())
		{
			return hits;
		}
		hits.addElement(new MapObject(4000, 0, 0, width, height, null, this));
		return hits;
	}

	@Override
	public final void handleHit(MapObject region, int x, int y)
	{
		switch (region.kind)
		{
			case 4000:
				GameScreen.getInstance().push(new RosterScreen(GameScreen.getInstance()));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onTap()
	{
		super.onTap();
	}
}
