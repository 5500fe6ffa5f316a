package game.ui;

import com.badlogic.gdx.Input;

import java.util.Vector;

/**
 * A push button: a framed label, an icon, or both.
 * <p>
 * The {@code variant} is the style code given to the constructor: a negative
 * code or 7/15 draws a framed caption button, any other positive code is the id
 * of the icon drawn in the middle (52 close, 6 back, 57/58 and 286/287 arrows,
 * item icons...). -19..-22 are the arrow keys of the key binding page.
 * As in the other widgets, {@code disabled == true} greys the button out and
 * {@code hidden == true} hides it.
 */
public class Button extends Component2 {

    /** Caption drawn in the middle; empty for icon buttons. */
    public String label;

    /** Event id sent to the owner when the button is tapped. */
    public int id;

    /** Style code, see the class comment. */
    public int variant;

    /** Transform applied to the icon (0 none, -360 mirrored, 180 turned). */
    public int iconOffset;

    /** Drawn pressed in (set by the owner while its tap region is held). */
    public boolean selected;

    public Button(int x, int y, int w, int h, String label, WidgetContainer owner, int id, int variant) {
        this.label = label == null ? "" : label;
        this.parent = owner;
        this.id = id;
        this.variant = variant;
        // An arrow-key style with no label shows the name of key code -variant, e.g. -19 gives the
        // name of key 19.
        if (this.label.length() == 0 && variant <= -19 && variant >= -22) {
            this.label = Input.Keys.toString(-variant);
        }
        setPosition(x, y);
        // Only a width or height of 0 or less is taken from the style's default size; the other
        // keeps the value given.
        if (w <= 0 || h <= 0) {
            int[] size = defaultSize();
            if (w <= 0) {
                w = size[0];
            }
            if (h <= 0) {
                h = size[1];
            }
        }
        setSize(w, h);
    }

    private int[] defaultSize() {
        switch (variant) {
            case -8:
                return new int[] {60, 22};
            case 7:
                return new int[] {74, 22};
            case 15:
                return new int[] {48, 20};
            case 52:
                return new int[] {14, 14};
            case 6:
                return new int[] {21, 21};
            default:
                if (isFramed()) {
                    // Framed styles without a fixed size fit the label plus 16 of padding, at
                    // least 40 wide.
                    return new int[] {Math.max(40, TextStyle.measureUnits(TextStyle.style0, label) + 16), 20};
                }
                return new int[] {20, 20};
        }
    }

    /** True for the caption styles, which draw a frame behind the label. */
    public final boolean isFramed() {
        // Variant 9 is framed as well and gets the green fill in paint.
        return variant < 0 || variant == 7 || variant == 15 || variant == 9;
    }

    /** Changes the style code (and so the look) of the button. */
    public final void setAnchor(int variant) {
        this.variant = variant;
    }

    @Override
    public void startThreads() {
    }

    @Override
    public void paint(Graphics g) {
        if (hidden) {
            return;
        }
        // Drawn pressed while the owner marks it selected or while its own tap region 0 is held.
        boolean down = selected || hasHitArea(0);
        // A disabled button never shifts, so it does not look pressed.
        int shift = down && !disabled ? 1 : 0;
        if (isFramed()) {
            int fill;
            if (disabled) {
                fill = 0xFF5A5A5A;
            } else if (variant == 9) {
                fill = down ? 0xFF2E7D32 : 0xFF388E3C;
            } else {
                fill = down ? 0xFF8C5A1E : 0xFF6E4618;
            }
            g.setColor(fill);
            g.fillRect(0, 0, width, height);
            g.setColor(disabled ? 0xFF8A8A8A : 0xFFD3A029);
            g.drawRect(0, 0, width - 1, height - 1);
        } else if (variant > 0) {
            if (disabled) {
                // Alpha 30 greys the icon; reset right after so later drawing is not faded.
                g.setAlpha(30);
            }
            IconPainter.drawIcon(g, variant, iconOffset, width / 2 + shift, height / 2 + shift, 3);
            if (disabled) {
                g.reset();
            }
        }
        if (caption != null) {
            // the windows that change a button's text set it as caption (RosterScreen, RingBoardScreen)
            label = caption;
        }
        if (label.length() > 0) {
            TextStyle.drawText(TextStyle.style0, g, label, width / 2 + shift, height / 2 + shift, 2,
                    disabled ? -3089954 : -1, -16777216);
        }
    }

    @Override
    public Vector createHitAreas() {
        Vector areas = new Vector();
        // A disabled or hidden button registers no tap area. handleHit checks again for areas made
        // before its state changed.
        if (!disabled && !hidden) {
            areas.addElement(new MapObject(id, 0, 0, width, height, null, this));
        }
        return areas;
    }

    @Override
    public void handleHit(MapObject area, int x, int y) {
        if (disabled || hidden) {
            return;
        }
        // The click sounds before the owner handles the event.
        AudioManager.getInstance().playClick();
        if (parent != null) {
            parent.dispatchEventFrom(area.kind, null, this);
        }
    }
}
