/*
 * Shows a pop-up grid of 35 emoji icons, five per row, and reports the one picked to its parent. A
 * press in the grid's hit area starts a four-tick countdown. startThreads, run each tick, counts
 * it down. At zero it sends the pressed slot's emoji code to the parent under targetId and removes
 * the panel.
 */
package game.ui;

import java.util.Vector;

public final class IconGridPanel extends ItemGroup {
	
	private int cellSize;
	
	private GridSlider grid;
	
	private int slotCount;
	
	private int targetId;
	
	private int cooldown;

	public IconGridPanel(int x, int y, int target, WidgetContainer parent) {
		this.cellSize = 20;
		this.slotCount = 35;
		this.targetId = target;
		this.parent = parent;
		this.setPosition(x, y);
		this.setSize(100, 80);
		// ceilDiv(35, 5) gives 7, one row for each five icons.
		this.grid = new GridSlider((byte)1, 0, 0, this.width, this.height, this.cellSize, Util.ceilDiv(this.slotCount, 5), 5);
	}
	
	public final void paint(Graphics g) {
		this.drawFrame(g, -6, -6, this.width + 12, this.height + 12, -11, 84, 5, 1, 1);
		this.paintWith(g, this.grid);
		
		int x, y;
		x = y = 0;
		for (int i = 0; i < this.slotCount; i++) {
			if (this.grid.isPosVisible(y)) {
				if (i == this.grid.gridIndex) {
					IconPainter.drawIcon(g, Emoji.codes[i].iconId, 0, x + 2 + 1, y + 2 + 1, 0);
				} else {
					IconPainter.drawIcon(g, Emoji.codes[i].iconId, 0, x + 2, y + 2, 0);
				}
			}
			x += 20;
			// With width 100 the wrap fires once x reaches 100, so icons sit at x = 0, 20, 40, 60
			// and 80, five per row.
			if (x > this.width - 20) {
				x = 0;
				y += 20;
			}
		}
		this.prepareGraphics(g);
	}
	
	public final void startThreads() {
		this.grid.startThreads();
		// handleHit ignores presses while the count is above zero, so one press gives one dispatch
		// four ticks later.
		if (this.cooldown > 0 && --this.cooldown == 0) {
			this.parent.dispatchEventFrom(this.targetId, Emoji.codes[this.grid.pressedIndex].code, this);
			this.parent.removeChild(this);
		}
	}
	
	public final Vector createHitAreas() {
		Vector v=new Vector();
		v.addElement(new MapObject(-1002, this.grid.x, this.grid.y, this.grid.x + this.grid.width, this.grid.y + this.grid.height, this.grid, this));
		return v;
	}
	
	public final void handleHit(MapObject event, int x, int y) {
		if (this.cooldown > 0) {
			return;
		}
		// A negative or out-of-range index starts no countdown.
		if (this.grid.pressedIndex >= 0 && this.grid.pressedIndex < this.slotCount) {
			this.cooldown = 4;
		}
	}
}
