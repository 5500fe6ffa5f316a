/*
 * Abstract base for positioned game objects. It holds two type codes, a sub-state, a priority and
 * a child list, and answers questions about bounds, centre and open space. The typeB values 4, 5
 * and 6 form one set: isBlocking reports them, and resetState leaves objects with those values
 * untouched.
 */
package game.ui;

import java.util.Comparator;
import java.util.Vector;

public abstract class Element
        extends Engine {
    public int priority;
    public int state;
    public byte typeA;
    public byte typeB;
    public byte subState;
    public byte subType;
    public boolean selected;
    public Vector children;

    public Element() {
        // Every new element starts with priority 10.
        this.priority = 10;
        this.children = new Vector();
    }

    public boolean isPassive() {
        return this.typeA == 2;
    }

    public final boolean isBlocking() {
        return this.typeB == 4 || this.typeB == 5 || this.typeB == 6;
    }

    public void attackOrder(final Element element) {
        if (element == null) {
            return;
        }
        // An object left of the target gets typeA 2, which isPassive reports; an equal or greater
        // x gives 3.
        if (this.x < element.x) {
            this.typeA = 2;
        } else {
            this.typeA = 3;
        }
    }

    public void resetState() {
        if (this.typeB != 4) {
            if (this.typeB != 5) {
                if (this.typeB != 6) {
                    this.subState = 0;
                    this.typeB = 1;
                }
            }
        }
    }

    public void onReset() {
    }

    public abstract int getMinX();

    public abstract int getMaxX();

    public abstract int getMinY();

    public abstract int getMaxY();

    /**
     * The integer midpoint rounds down for positive spans: min 10 and max 15 give 12.
     */
    public final int getCenterX() {
        return this.getMinX() + (this.getMaxX() - this.getMinX()) / 2;
    }

    public final int getCenterY() {
        return this.getMinY() + (this.getMaxY() - this.getMinY()) / 2;
    }

    public abstract void onEnter(final Graphics graphics);

    public abstract void onLeave(final Graphics graphics);

    public final boolean isBlockedAt(int x, int y) {
        // A player that is trading, is not local, or has options open while a target is set gets
        // true at once.
        if (this instanceof Player) {
            Player player = (Player) this;
            if (player.trade != null || !player.isLocal()) return true;
            OptionsScreen options = OptionsScreen.getInstance();
            if (options.active && GameScreen.getInstance().target != null) {
                return true;
            }
        }
        // Outside an inset of 10 on the left, right and bottom and 30 on top the result is false.
        // With mapWidth 800, x must lie in 10..790. The corners x<125,y<70 and
        // x>mapWidth-100,y<100 also give false. Elsewhere the result is true exactly when the
        // collision map reports the point not blocked.
        if (x >= 10 && y >= 30 && x <= GameScreen.getInstance().mapWidth - 10 && y <= GameScreen.getInstance().mapHeight - 10) {
            if (x < 125 && y < 70 || x > GameScreen.getInstance().mapWidth - 100 && y < 100) {
                return false;
            }
            return !GameScreen.getInstance().collisionMap.isBlocked(x, y);
        }
        return false;
    }

    public abstract int getKind();

    public abstract String getName();

    public abstract String getLabel();

    public abstract String getTag();

    public static final Comparator DISTANCE_ORDER = new EntityDistanceComparator();

}
