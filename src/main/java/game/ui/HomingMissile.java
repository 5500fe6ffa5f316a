/*
 * Moves a projectile toward a target Element and draws it with an optional trail. The constructor
 * takes the movement mode from the sprite type: modes 1 and 2 first steer toward a waypoint held
 * in decoy, turning at most 15 degrees a step with the integer trig tables, and other modes move
 * straight at the target's centre. Each animate call runs moveStep, which moves the missile and
 * appends its position to trail, then advances the spin angle and head frame. onEnter calls
 * checkCollision before drawing; it swaps the waypoint for the target, adds a damage Projectile on
 * a hit and ends the missile on a hit or beyond 800 units.
 */
package game.ui;

import java.util.Vector;

public final class HomingMissile extends Element
{

    public short typeIndex;
    private byte frameIndex;
    /**
     * Spin angle in degrees, raised by 20 each animate and wrapped to 0 at 360; drawing uses it in
     * place of the aim angle when spinWithHeading or spinWithTrail is set.
     */
    private int angle;
    private Element target;
    /**
     * Waypoint for modes 1 and 2; only its position and bounds are read.
     */
    private Element decoy;
    /**
     * Flight direction in degrees for modes 1 and 2, turned each step by turnToward.
     */
    private int heading;
    private int tickCount;
    /**
     * Past positions as int[]{x, y}, one added per moveStep; trail sprites are drawn at these
     * points.
     */
    private Vector trail;
    private int damage;
    /**
     * 1 places the hit Projectile at the target's centre, any other value at its x and y.
     */
    private int targetMode;
    /**
     * Movement mode: the sprite kind, except that kind 4 becomes a random pick of 0, 1 or 2.
     */
    private int mode;
    private boolean done;
    /**
     * True while flying to decoy instead of target; checkCollision clears it on arrival.
     */
    private boolean usingDecoy;
    public final SpriteInfo getType()
    {
        return (SpriteInfo)Game2.getInstance().spriteInfos[typeIndex];
    }
    public static byte cycleOffsets[] = {
      0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1,
      0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1,
      0, 1, 2, 1
    };
    public static int distanceTable[] = {
      0, 15, 37, 52, 75, 105, 127, 142, 165, 195, 
      217, 232, 255, 285, 307, 322, 345, 370
    };
    public static int flightTable[] = {
      0, 0, 0, 7, 6, 6, 6, 2, 2, 3, 
      3, 4, 5, 5, 5, 1
    };
    // sin(degrees) * 1000 for 0..90 degrees
    public static int sinTable[] = {
      0, 17, 34, 52, 69, 87, 104, 121, 139, 156, 
      173, 190, 207, 224, 241, 258, 275, 292, 309, 325, 
      342, 358, 374, 390, 406, 422, 438, 453, 469, 484, 
      499, 515, 529, 544, 559, 573, 587, 601, 615, 629, 
      642, 656, 669, 681, 694, 707, 719, 731, 743, 754, 
      766, 777, 788, 798, 809, 819, 829, 838, 848, 857, 
      866, 874, 882, 891, 898, 906, 913, 920, 927, 933, 
      939, 945, 951, 956, 961, 965, 970, 974, 978, 981, 
      984, 987, 990, 992, 994, 996, 997, 998, 999, 999, 
      1000
    };
    // cos(degrees) * 1000 for 0..90 degrees
    public static int cosTable[] = {
      1000, 999, 999, 998, 997, 996, 994, 992, 990, 987, 
      984, 981, 978, 974, 970, 965, 961, 956, 951, 945, 
      939, 933, 927, 920, 913, 906, 898, 891, 882, 874, 
      866, 857, 848, 838, 829, 819, 809, 798, 788, 777, 
      766, 754, 743, 731, 719, 707, 694, 681, 669, 656, 
      642, 629, 615, 601, 587, 573, 559, 544, 529, 515, 
      500, 484, 469, 453, 438, 422, 406, 390, 374, 358, 
      342, 325, 309, 292, 275, 258, 241, 224, 207, 190, 
      173, 156, 139, 121, 104, 87, 69, 52, 34, 17, 
      0
    };
    // tan(degrees) * 1000 for 0..90 degrees
    public static int arctanTable[] = {
      0, 17, 34, 52, 69, 87, 105, 122, 140, 158, 
      176, 194, 212, 230, 249, 267, 286, 305, 324, 344, 
      363, 383, 404, 424, 445, 466, 487, 509, 531, 554, 
      577, 600, 624, 649, 674, 700, 726, 753, 781, 809, 
      839, 869, 900, 932, 965, 999, 1035, 1072, 1110, 1150, 
      1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600, 1664, 
      1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 
      2747, 2904, 3077, 3270, 3487, 3732, 4010, 4331, 4704, 5144, 
      5671, 6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289, 
      0x7fffffff
    };

    public HomingMissile(int type, int startX, int startY, Element entity, int damageAmount, int hitMode)
    {
        tickCount = 0;
        usingDecoy = false;
        frameIndex = -1;
        angle = 0;
        trail = new Vector();
        typeIndex = (short)type;
        target = entity;
        damage = damageAmount;
        targetMode = hitMode;
        mode = ((SpriteInfo)getType()).kind;
        // Kind 7 discards the given start and derives it from the target's position plus random
        // offsets from Util.randomInt.
        if(mode == 7)
        {
            startX = entity.x - (60 - Util.randomInt(120));
            startY = (entity.y - 200) - Util.randomInt(200);
        } else
        if(((SpriteInfo)getType()).kind == 4)
            mode = Util.randomElement(new int[] {
                0, 1, 2
            });
        setPosition(startX, startY);
        int dx = entity.x - startX;
        int dy = entity.y - startY;
        // modes 1 and 2 first fly to a waypoint above or below the start, then to the target
        if(mode == 1 || mode == 2)
        {
            // Mode 1 puts the waypoint at the target's x with y 100 less than the start, or 100
            // more when initialAngle falls in [90, 270), which also swaps the initial heading;
            // mode 2 uses the opposite sides.
            int initialAngle = angleOf(-dx, dy);
            usingDecoy = true;
            // The initial heading is one of two mirrored forms of the start-to-target angle,
            // picked by comparing dx with dy.
            if(dx > dy)
                heading = angleOf(dx, -dy);
            else
                heading = angleOf(-dx, dy);
            decoy = new Player();
            if(mode == 1)
            {
                ((Element)decoy).setPosition(entity.x, startY - 100);
                if(initialAngle >= 90 && initialAngle < 270)
                {
                    if(dx > dy)
                        heading = angleOf(-dx, dy);
                    else
                        heading = angleOf(dx, -dy);
                    ((Element)decoy).setPosition(entity.x, startY + 100);
                } else
                {
                    return;
                }
            } else
            if(mode == 2)
            {
                ((Element)decoy).setPosition(entity.x, startY + 100);
                if(initialAngle >= 90 && initialAngle < 270)
                {
                    if(dx > dy)
                        heading = angleOf(-dx, dy);
                    else
                        heading = angleOf(dx, -dy);
                    ((Element)decoy).setPosition(entity.x, startY - 100);
                    return;
                }
            }
        }
    }

    @Override
    public final int getMinX()
    {
        return x - width / 2;
    }

    @Override
    public final int getMaxX()
    {
        return x + width / 2;
    }

    @Override
    public final int getMinY()
    {
        return y - height / 2;
    }

    @Override
    public final int getMaxY()
    {
        return y + height / 2;
    }

    @Override
    public final String getName()
    {
        return null;
    }

    @Override
    public final String getLabel()
    {
        return null;
    }

    @Override
    public final String getTag()
    {
        return null;
    }

    @Override
    public final int getKind()
    {
        return 2;
    }

    /**
     * Hit test of a 20 by 20 box around the missile against the current goal's bounds. Reaching
     * the waypoint does no damage. Once done is true it stays true and is returned at once.
     */
    public final boolean checkCollision()
    {
        if(done)
            return done;
        Element entity = target;
        if(usingDecoy)
            entity = decoy;
        if(entity == null)
        {
            done = true;
            return done;
        }
        if(Util.intersects(x - 10, y - 10, x + 10, y + 10, entity.getMinX(), entity.getMinY(), entity.getMaxX(), entity.getMaxY()))
        {
            if(damage > 0 && !usingDecoy)
            {
                // The Projectile goes at the entity's x and y, or at its centre when targetMode is
                // 1, and joins the screen's projectiles list.
                Projectile explosion = new Projectile(damage, entity.x, entity.y);
                if(targetMode == 1)
                    explosion = new Projectile(damage, entity.getCenterX(), entity.getCenterY());
                GameScreen.getInstance().projectiles.add(explosion);
            }
            done = true;
        } else
        if(Util.distance(x, y, entity.getMinX(), entity.getMinY()) > 800)
            done = true;
        // reaching the waypoint switches over to the real target
        if(done && usingDecoy)
        {
            usingDecoy = false;
            done = false;
        }
        return done;
    }

    @Override
    public final void onLeave(Graphics g)
    {
    }

    /**
     * Moves first, so the trail gains a point before drawing; the head frame wraps over frames and
     * stays -1 if the type has none.
     */
    public final void animate()
    {
        moveStep();
        angle += 20;
        if(angle >= 360)
            angle = 0;
        if(((SpriteInfo)getType()).frames == null)
        {
            return;
        } else
        {
            int i = ((SpriteInfo)getType()).frames.length;
            frameIndex++;
            if(frameIndex >= i)
                frameIndex = 0;
            return;
        }
    }

    @Override
    public final void onEnter(Graphics g)
    {
// A finished missile breaks out of this block and draws nothing; a suspended game or setting 11
// also skips drawing.
label0:
        {
            if(checkCollision())
                break label0;
            if(Util.isSuspended())
                return;
            if(Settings.getInstance().isEnabled(11))
                return;
            short keyHold = 0;
            // Kind 6 tints by offset, cases 1 to 5, and resets g at the end.
            if(((SpriteInfo)getType()).kind == 6)
                switch(((SpriteInfo)getType()).offset)
                {
                case 1: // '\001'
                    g.setTint(-2303742);
                    break;

                case 2: // '\002'
                    g.setTint(-16663468);
                    break;

                case 3: // '\003'
                    g.setTint(-16744706);
                    break;

                case 4: // '\004'
                    g.setTint(-2031616);
                    break;

                case 5: // '\005'
                    g.setTint(-9942667);
                    break;
                }
            if(((SpriteInfo)getType()).frameSets != null && ((SpriteInfo)getType()).frameSets.length > 0)
            {
                int hold = 0;
                // repeat counts down by stepSize over skipped points. Example: spacing 10, offset
                // 0, stepSize 5 skips the two newest points, draws at the third, resets to 10 and
                // so draws every third point, one frame set each, until frameSets runs out.
                int repeat = ((SpriteInfo)getType()).spacing + ((SpriteInfo)getType()).offset;
                // walk the trail from newest to oldest, drawing one trail sprite every few points
                for(int i = trail.size() - 1; i >= 0; i--)
                {
                    if(repeat > 0)
                    {
                        repeat -= ((SpriteInfo)getType()).stepSize;
                        continue;
                    }
                    if(hold >= ((SpriteInfo)getType()).frameSets.length)
                        break;
                    int fx[] = (int[])trail.elementAt(i);
                    // Each trail sprite aims from its own point toward the target's centre unless
                    // spinWithTrail makes it use the spin angle.
                    int fa = angleOf(target.getCenterX() - fx[0], target.getCenterY() - fx[1]);
                    if(((SpriteInfo)getType()).spinWithTrail)
                        fa = angle;
                    g.rotating = true;
                    // The row's first entry is the fallback when frameIndex is outside that row,
                    // including -1 before the first animate.
                    keyHold = ((SpriteInfo)getType()).frameSets[hold][0];
                    try
                    {
                        keyHold = ((SpriteInfo)getType()).frameSets[hold][frameIndex];
                    }
                    catch(Exception e) { }
                    // Mode 3 draws angles from 91 to 269 flipped, passing the angle as a negative
                    // turn.
                    if(mode == 3 && fa >= 91 && fa <= 269)
                        IconPainter.drawRotatedFlipped(g, keyHold, -(360 - fa), fx[0], fx[1], 3);
                    else
                        IconPainter.drawIcon(g, keyHold, fa, fx[0], fx[1], 3);
                    g.rotating = false;
                    hold++;
                    if(repeat <= 0)
                        repeat = ((SpriteInfo)getType()).spacing;
                }

            }
            if(((SpriteInfo)getType()).frames != null && ((SpriteInfo)getType()).frames.length > 0)
            {
                // The head aims at the target's centre even while flying to the waypoint; setSize
                // keeps the bounds equal to the drawn size.
                keyHold = ((SpriteInfo)getType()).frames[frameIndex];
                int dx = target.getCenterX() - x;
                int dy = target.getCenterY() - y;
                g.rotating = true;
                int a = angleOf(dx, dy);
                if(((SpriteInfo)getType()).spinWithHeading)
                    a = angle;
                short dim[];
                if(mode == 3 && a >= 91 && a <= 269)
                    dim = IconPainter.drawRotatedFlipped(g, keyHold, -(360 - a), x, y, 3);
                else
                    dim = IconPainter.drawIcon(g, keyHold, a, x, y, 3);
                g.rotating = false;
                setSize(dim[0], dim[1]);
            }
            if(((SpriteInfo)getType()).kind == 6)
                g.reset();
        }
    }

    /**
     * Modes 1 and 2 steer heading, then move stepSize along it, with products shifted right by 10.
     * Example: heading 120, stepSize 10 gives cos -500 and sin 866, so x changes by -5 and y by 8.
     */
    private void moveStep()
    {
        tickCount++;
        Element element = target;
        if(usingDecoy)
            element = decoy;
        if(element != null)
            if(mode == 1 || mode == 2)
            {
                heading = turnToward(element.x - x, element.y - y, heading);
                int i = (((SpriteInfo)getType()).stepSize * lookupTrig(cosTable, heading, -1)) >> 10;
                int j = (((SpriteInfo)getType()).stepSize * lookupTrig(sinTable, heading, 1)) >> 10;
                x += i;
                y += j;
            } else
            {
                int distX = Util.abs(element.getCenterX() - x);
                int distY = Util.abs(element.getCenterY() - y);
                byte step = ((SpriteInfo)getType()).stepSize;
                int stepX = step;
                int stepY = step;
                // scale the shorter axis so the missile moves in a straight line
                try
                {
                    // Example: step 8, distX 30, distY 120 give stepX 30 / 15 = 2 and stepY 8.
                    // When the longer distance is under step the divisor is 0, the
                    // ArithmeticException is caught and both steps stay at step.
                    if(distY > distX)
                        stepX = distX / (distY / step);
                    else
                        stepY = distY / (distX / step);
                }
                catch(Exception e) { }
                // Each moving axis advances by at least 1; an axis already level with the centre
                // does not move.
                if(stepX <= 0)
                    stepX = 1;
                if(stepY <= 0)
                    stepY = 1;
                if(x > element.getCenterX())
                    x -= stepX;
                else
                if(x < element.getCenterX())
                    x += stepX;
                if(y > element.getCenterY())
                    y -= stepY;
                else
                if(y < element.getCenterY())
                    y += stepY;
            }
        trail.addElement(new int[] {
            x, y
        });
    }

    // angle of the vector (dx, dy) in degrees, 0..359
    public static int angleOf(int dx, int dy)
    {
        if(dx != 0)
        {
            // The slope is scaled by 1024 and matched in the table. Example: (10, 10) gives 1024,
            // first reached at index 46 (1035), so 46; (-10, 10) gives 180 - 46 = 134.
            int ratio = Math.abs((dy << 10) / dx);
            int a = arctanIndex(ratio);
            if(dy >= 0 && dx < 0)
                a = 180 - a;
            if(dy < 0 && dx < 0)
                a = 180 + a;
            if(dy < 0 && dx >= 0)
                a = 360 - a;
            return a;
        }
        // dx 0 is vertical: positive dy gives 90, zero or negative dy gives 270.
        return dy <= 0 ? 270 : 90;
    }

    /**
     * Returns the first degree whose entry reaches ratio; the final Integer.MAX_VALUE entry means
     * any non-negative ratio is matched by 90 at the latest.
     */
    private static int arctanIndex(int ratio)
    {
        for(int i = 0; i <= 90; i++)
            if(arctanTable[i] >= ratio)
                return i;

        return 0;
    }

    /**
     * Undoes one wrap only, so inputs must lie from -360 to 719.
     */
    private static int normalizeAngle(int a)
    {
        if(a >= 360)
            a -= 360;
        if(a < 0)
            a += 360;
        return a;
    }

    // reads a quarter-wave table for any angle; sign flips the second and fourth quadrants
    private int lookupTrig(int table[], int a, int sign)
    {
        // sign is the sign of the second-quadrant result and its negative applies in the fourth;
        // moveStep passes -1 for cosine and 1 for sine. The third quadrant is negative for both.
        a = normalizeAngle(a);
        if(a >= 0 && a < 90)
            return table[a];
        if(a >= 90 && a < 180)
            return sign * table[180 - a];
        if(a >= 180 && a < 270)
            return -table[a - 180];
        else
            return sign * -table[360 - a];
    }

    // turns the current heading toward (dx, dy) by at most 15 degrees, or snaps when close
    private int turnToward(int dx, int dy, int current)
    {
        int target = 0;
        if(dx != 0)
        {
            int ratio = Math.abs((dy << 10) / dx);
            target = arctanIndex(ratio);
            if(dy >= 0 && dx < 0)
                target = 180 - target;
            if(dy < 0 && dx < 0)
                target = 180 + target;
            if(dy < 0 && dx >= 0)
                target = 360 - target;
        } else
        {
            target = dy <= 0 ? 270 : 90;
        }
        // Snaps to the target angle when the turn is 90 degrees or more and the goal is within 64
        // units (squared distance 4096), or when the gap is under 15.
        if(Math.abs(target - current) >= 90 && dx * dx + dy * dy <= 4096)
            return target;
        if(Math.abs(target - current) < 15)
            return target;
        // Otherwise turns 15 degrees the shorter way. Example: current 350, target 10 gives -340,
        // below -180, so 350 + 15 = 365 normalises to 5.
        if(target - current >= 0 && target - current < 180 || target - current < -180)
            return normalizeAngle(current + 15);
        else
            return normalizeAngle(current - 15);
    }

}
