package game.ui;

import java.util.Vector;

/**
 * The on-screen joystick: a round pad and a knob ({@link ElasticDrag}) that
 * follows the finger within 33 px of the pad centre. With the floating
 * joystick setting the pad is pulled along behind the knob instead.
 * {@code offsetX/offsetY} place the pad inside the marker; {@code camera} is
 * the pad region, kept at the pad position.
 */
public class MarkerActor extends Button {

    /** Pad position inside the marker. */
    public short offsetX;
    public short offsetY;

    /** The pad region; moved with the pad. */
    public Slider camera;

    /** The knob; its x/y are the finger position inside the marker, the centre when released. */
    public ElasticDrag knob;

    public MarkerActor(int x, int y, int size, WidgetContainer owner, int id) {
        super(x, y, size, size, "", owner, id, 0);
        camera = new Slider((byte) 0, 0, 0, size, size, 1, 1);
        // The knob starts at the pad centre, size / 2 on each axis.
        knob = new ElasticDrag((byte) 0, size / 2, size / 2, size, size, 1, 1, this);
        // Called once here so a new joystick starts released: pad at home, knob centred.
        onTap();
    }

    /** True while the knob is held away from the pad centre. */
    public final boolean isActive() {
        // The knob counts as held while the hit map has a held slot (activeSlot 0 or above).
        return hitMap != null && hitMap.activeSlot >= 0;
    }

    /** Direction of the knob in degrees, or -1 while it is released. */
    public final int getAngle() {
        return isActive() ? knob.angle : -1;
    }

    /** Releases the knob: the pad returns home and the knob to its centre. */
    @Override
    public void onTap() {
        offsetX = 0;
        offsetY = 0;
        camera.setPosition(offsetX, offsetY);
        knob.restorePos();
        selected = false;
    }

    @Override
    public Vector createHitAreas() {
        Vector areas = new Vector();
        if (!disabled && !hidden) {
            // No hit area exists while disabled or hidden, so the knob cannot be dragged then. The
            // knob is the area's drag target.
            areas.addElement(new MapObject(id, 0, 0, width, height, knob, this));
        }
        return areas;
    }

    @Override
    public void handleHit(MapObject area, int x, int y) {
        // Any hit releases the knob.
        onTap();
    }

    @Override
    public void paint(Graphics g) {
        if (hidden) {
            return;
        }
        int r = width / 2;
        // A held pad draws at alpha 70, an idle one at 40. reset() then restores normal drawing
        // for the knob.
        g.setAlpha(isActive() ? 70 : 40);
        g.setColor(0xFF202020);
        g.fillRect(offsetX, offsetY, width, height);
        g.setColor(0xFFD3A029);
        g.drawRect(offsetX, offsetY, width - 1, height - 1);
        g.reset();
        // A released knob is drawn at the pad centre, not at its last position.
        int kx = isActive() ? knob.x : offsetX + r;
        int ky = isActive() ? knob.y : offsetY + r;
        g.setColor(0xFFD3A029);
        // The knob is a square of side 2 * (r / 3) centred on it: size 120 gives r = 60 and a 40
        // px square.
        g.fillRect(kx - r / 3, ky - r / 3, 2 * (r / 3), 2 * (r / 3));
    }
}
