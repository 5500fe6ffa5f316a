/*
 * A toggle control that paints an icon and a label, flips its checked flag when hit and reports
 * the new value to its owning container. createHitAreas offers one rectangle tagged with itemId,
 * so the area that comes back to handleHit carries that id as its kind, and it is passed on as the
 * event code.
 */
package game.ui;

import java.util.Vector;

public final class CheckBox extends Component2 {
	
    public boolean selected;
    private String label;
	private int itemId;
	public boolean checked;
	private short iconId= 8;

	public CheckBox(int x, int y, String label, WidgetContainer owner, int itemId) {      
		this.label = label;
        parent = owner;
        this.itemId = itemId;
        setPosition(x, y);
        // Width leaves 20 units for the icon before the label; a label measuring 60 gives an 80 by
        // 16 box.
        setSize(20 + TextStyle.measureUnits(TextStyle.style0, label), 16);
    }
    
    @Override
    public final void setDisabled(boolean value) {
        disabled = value;
    }

    @Override
    public final void setHidden(boolean value) {
        hidden = value;
    }
      
    @Override
    public final void tick() {
    }

    @Override
    public final void paint(Graphics g) {
        if (hidden) {
            return;
        }
        
        short icon = iconId;
        
        // In the interactive state the icon is drawn at alpha 30 and the label moves one unit
        // right and down. The same test guards the reset, so alpha is cleared only when it was
        // set.
        if (isInteractive()) {
        	g.setAlpha(30);
        }
        
        IconPainter.drawIcon(g, icon, 0, 0, 0, 20);
        
        if (isInteractive()) {
            g.reset();
        }
        
        if (isInteractive()) {
           TextStyle.drawTextAligned(TextStyle.style0, g, label, 21, 8, 0, -1, -16777216);
        } else if (disabled) {
            TextStyle.drawTextAligned(TextStyle.style0, g, label, 20, 7, 0, -3089954, -16777216);
        } else {
            TextStyle.drawTextAligned(TextStyle.style0, g, label, 20, 7, 0, -1, -16777216);
        }
        
        if (checked) {
            IconPainter.drawIcon(g, 9, 0, 2, 3, 20);
        }
    }

    @Override
    public final void handleHit(MapObject area, int x, int y) {
        if (disabled || hidden) {
            return;
        }
        
        // The flag flips before dispatch, so listeners receive the new value.
        checked = !checked;
        parent.dispatchEventFrom(area.kind, Boolean.valueOf(checked), this);
        AudioManager.getInstance().playClick();
    }
    
    @Override
    public final Vector createHitAreas() {
        Vector<MapObject> list = new Vector<>();
        // A disabled or hidden box returns an empty list, so it offers nothing to hit.
        if (disabled || hidden) {
            return list;
        } else {
            list.addElement(new MapObject(itemId, 0, 0, width, height, null, this));
        }
        return list;
    }	
	
    /**
     * True when the box is enabled and visible and either selected is set or hasHitArea(0) reports
     * true.
     */
    private boolean isInteractive() {
        if (disabled || hidden) {
            return false;
        }
        
        if (selected) {
            return true;
        } else {   
            return hasHitArea(0) ? true : false;
        }
    }
    
}
