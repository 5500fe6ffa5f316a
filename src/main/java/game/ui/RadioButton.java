/*
 * A selectable option that joins a SelectionGroup when it is constructed. On a hit it clears every
 * option in the group, selects itself, stores its position in group.count and dispatches the hit
 * kind to its parent with the group as payload. group.count therefore serves as both the preset
 * and the current selection index.
 */
package game.ui;

import java.util.Vector;

public final class RadioButton extends Component2 {
	private String caption2;
	private short stripWidth = 10;
	private SelectionGroup group;
	public boolean highlighted2;
	public boolean selected;

	public RadioButton(int x, int y, String caption, WidgetContainer parent, SelectionGroup group) {
		caption2 = caption;
		this.parent = parent;
		this.group = group;
		// the option added at the group's preset index starts out selected
		if (group.options.size() == group.count)
			selected = true;
		group.options.addElement(this);
		setPosition(x, y);
		// The width is the caption width plus 18 for the indicator; setCaption recomputes it the
		// same way.
		setSize(18 + TextStyle.measureUnits(TextStyle.style0, caption), 16);
	}

	@Override
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final void setCaption(String text) {
		caption2 = text;
		setSize(18 + TextStyle.measureUnits(TextStyle.style0, text), 16);
	}

	@Override
	public final void startThreads() {
	}

	@Override
	public final void paint(Graphics g) {
		if (hidden)
			return;
		short icon = stripWidth;
		// The indicator icon gets alpha 30 only when the option is enabled and has hit area 0.
		if (disabled || !hasHitArea(0))
			;
		else
			g.setAlpha(30);
		IconPainter.drawIcon(g, icon, 0, 0, 0, 20);
		g.restore();
		// An enabled, visible option that is highlighted or has hit area 0 draws its caption one
		// pixel right and down; a disabled one uses another text colour.
		if (RadioButton.this.disabled || RadioButton.this.hidden ? false : RadioButton.this.highlighted2 ? true : RadioButton.this.hasHitArea(0))
			TextStyle.drawTextAligned(TextStyle.style0, g, caption2, 21, 8, 0, -1, -16777216);
		else if (disabled)
			TextStyle.drawTextAligned(TextStyle.style0, g, caption2, 20, 7, 0, -3089954, -16777216);
		else
			TextStyle.drawTextAligned(TextStyle.style0, g, caption2, 20, 7, 0, -1, -16777216);
		if (selected)
			IconPainter.drawIcon(g, 11, 0, 4, 4, 20);
	}

	@Override
	public final void handleHit(MapObject event, int param1, int param2) {
		if (disabled || hidden)
			;
		else {
			for (int i = 0; i < group.options.size(); i++) {
				RadioButton option;
				(option = (RadioButton) group.options.elementAt(i)).selected = false;
				if (option.equals(this))
					group.count = i;
			}
			selected = true;
			parent.dispatchEventFrom(event.kind, group, this);
			AudioManager.getInstance().playClick();
		}

	}

	@Override
	public final Vector createHitAreas() {
		Vector vector = new Vector();
		if (disabled || hidden)
			;
		else
			vector.addElement(new MapObject(group.index, 0, 0, width, height, null, this));
		return vector;
	}
}
