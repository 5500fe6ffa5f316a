/*
 * Centred list panel whose rows are the strings of a StringTable, with model.size holding the
 * selected row. A tap on the list region selects a row and swaps the screen's children to that
 * row's section items. setModel has to run before painting, hit handling or section calls, because
 * it builds the slider and the per-row arrays.
 */
package game.ui;

import java.util.Vector;

public abstract class SelectableListScreen extends PagedScreen {
	private Slider listView;
	private Vector[] itemLists;
	public int padding;
	public boolean[] hasBadge;
	public boolean[] hidden;
	public StringTable model;

	/**
	 * The panel is 20 pixels smaller than the screen each way, which leaves a 10-pixel margin.
	 */
	public SelectableListScreen(GameContext layer) {
		padding = 10;
		this.layer = layer;
		layoutCentered(Game2.getInstance().screenWidth - 20,
				Game2.getInstance().screenHeight - 20);
	}

	/**
	 * The visible rows are capped: 8 strings, a maximum of 5 and a row height of 40 give a
	 * 200-pixel viewport, while the slider still counts all 8 rows. Each row gets an empty section
	 * vector for addToSection.
	 */
	public final void setModel(StringTable model, int itemWidth, int itemHeight, int maxVisibleItems) {
		int count = model.strings.length > maxVisibleItems ? maxVisibleItems
				: model.strings.length;
		this.model = model;
		listView = new Slider((byte) 0, 20, 3, itemHeight * count, 25,
				itemHeight, model.strings.length);
		itemLists = new Vector[model.strings.length];
		hasBadge = new boolean[model.strings.length];
		hidden = new boolean[model.strings.length];
		for (int i = 0; i < itemLists.length; i++)
			itemLists[i] = new Vector();
	}

	public final int getLastIndex() {
		return model.strings.length - 1;
	}

	public final void addToSection(Component2 item, int sectionIndex) {
		itemLists[sectionIndex].addElement(item);
	}

	@Override
	public void startThreads() {
		listView.startThreads();
	}

	/**
	 * The tile fills the row height minus padding, and the label is centred in it. With y 80,
	 * height 40 and padding 10 the text sits at 95, or at 96 and one pixel further right when
	 * active.
	 */
	private void drawRow(Graphics g, int y, int height, int frameIndex, String label, boolean isActive) {
		TextureUtil.drawScaledTileAt(g, frameIndex, 0, y, 3, height - padding,
				19);
		if (isActive)
			TextStyle.drawFontText(Graphics.getFont(23.0F), g, label, y
					+ (height - padding) / 2 + 1, 12, 2, -2560, 0);
		else
			TextStyle.drawFontText(Graphics.getFont(23.0F), g, label, y
					+ (height - padding) / 2, 11, 2, -2560, 0);
	}

	@Override
	public void paint(Graphics g) {
		drawWindowFull(g, x, y, width, height, "", (byte) 20, hasFooter);
		paintWith(g, listView);
		for (int i = 0; i < model.strings.length; i++)
			if (!hidden[i]) {
				// The selected row uses frame 78 and the others 76, and a badge icon sits padding
				// + 4 pixels above the row's bottom edge.
				if (i == model.size)
					drawRow(g, i * listView.step, listView.step, 78,
							model.strings[i], i == listView.hitIndex);
				else
					drawRow(g, i * listView.step, listView.step, 76,
							model.strings[i], i == listView.hitIndex);
				if (hasBadge[i])
					IconPainter
							.drawIcon(g, 713, 0, (i + 1) * listView.step
									- padding - 4, 2, 0);
			}
		prepareGraphics(g);
	}

	@Override
	public Vector createHitAreas() {
		Vector keyBindings;
		(keyBindings = new Vector()).addElement(listView.newRegion(-9997, this));
		super.addItems(keyBindings);
		return keyBindings;
	}

	@Override
	public void handleHit(MapObject event, int cellX, int cellY) {
		try {
			switch (event.kind) {
			case -9997:
				// Negative indices and taps on the row already selected are ignored, and any
				// exception while handling a hit is swallowed.
				if (event.anchor.pressedIndex < 0
						|| model.size == event.anchor.pressedIndex)
					return;
				if (this instanceof ClanWindow)
					GameScreen.getInstance().modeB = (byte) event.anchor.pressedIndex;
				setSelectedIndex(event.anchor.pressedIndex);
				break;

			default:
				super.handleHit(event, cellX, cellY);
				return;
			}
		} catch (Exception e) {

		}
	}

	public final int getSelectedIndex() {
		return model.size;
	}

	/**
	 * Every section's items are taken out of children before the new section's items go in, so the
	 * index has to be a valid row.
	 */
	public void setSelectedIndex(int newModelSize) {
		model.size = newModelSize;
		for (int i = 0; i < itemLists.length; i++)
			for (int j = 0; j < itemLists[i].size(); j++)
				children.removeElement(itemLists[i].elementAt(j));
		for (int k = 0; k < itemLists[model.size].size(); k++)
			children.addElement(itemLists[model.size].elementAt(k));
	}

	/**
	 * Section 0 is returned whatever index is passed.
	 */
	public final Vector getFirstPageItems(int pageIndex) {
		return itemLists[0];
	}
}
