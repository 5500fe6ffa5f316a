/*
 * Plays a short animation at a point, one frame at a time, from the EffectInfo that typeIndex
 * selects in Game2.effectInfos. Each animate call advances frameIndex and a phase counter. When
 * the index passes the last frame it wraps to 0 and uses up one remaining play, and the effect is
 * expired once none are left. drawAt paints the current frame, tinted, mirrored or turned as set,
 * and stores the drawn size in width and height, which the bounds methods read. frameIndex starts
 * at -1, so nothing is drawn before the first animate.
 */
package game.ui;

public final class Effect extends Element
{

    public short typeIndex;
    private byte remaining;
    private byte frameIndex;
    private byte phase;
    public byte colorIndex;
    public boolean mirrored;
    /**
     * Returns null when the table is not loaded or typeIndex is at or past its end; each caller
     * here checks for null before use.
     */
    public final EffectInfo getInfo()
    {
        if(Game2.getInstance().effectInfos != null && typeIndex < Game2.getInstance().effectInfos.length)
            return (EffectInfo)Game2.getInstance().effectInfos[typeIndex];
        else
            return null;
    }

    public Effect(int sfxIndex, int x, int y)
    {
        remaining = -1;
        frameIndex = -1;
        phase = 0;
        remaining = 1;
        typeIndex = (short)sfxIndex;
        setPosition(x, y);
    }

    /**
     * count is the number of full runs. 0 makes the effect expired at once; a negative value,
     * including counts above 127 that wrap in the byte cast, is never decremented by animate, so
     * the effect never expires.
     */
    public Effect(int sfxIndex, int x, int y, int count)
    {
        remaining = -1;
        frameIndex = -1;
        phase = 0;
        remaining = (byte)count;
        typeIndex = (short)sfxIndex;
        setPosition(x, y);
    }

    @Override
    public final int getMinX()
    {
        // Bounds are centred on (x, y) and use the size stored by the last drawAt.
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

    public final boolean isExpired()
    {
        if(remaining == 0)
            return true;
        return false;
    }

    @Override
    public final int getKind()
    {
        EffectInfo info = getInfo();
        if(info == null)
            return 0;
        return info.kind;
    }

    @Override
    public final void onLeave(Graphics g)
    {
    }

    public final void animate()
    {
        // phase cycles 30, 60, 0 and is passed as the turn of the rotating frame in drawAt.
        phase += 30;
        if(phase >= 90)
            phase = 0;
        frameIndex++;
        // each full run through the frames uses up one repetition
        if((EffectInfo)getInfo() != null && frameIndex >= ((EffectInfo)getInfo()).frames.length)
        {
            frameIndex = 0;
            if(remaining > 0)
                remaining--;
            return;
        } else
        {
            return;
        }
    }

    @Override
    public final void onEnter(Graphics g)
    {
        drawAt(g, 0, 0);
    }

    public final void drawAt(Graphics g, int xOff, int yOff)
    {
        short dim[];
        try
        {
            // With setting 11 on, only effects sharing the health bar's typeIndex are drawn.
            if(Settings.getInstance().isEnabled(11) && typeIndex != GameScreen.getInstance().healthBar.typeIndex)
                return;
            if(isExpired() || (EffectInfo)getInfo() == null || frameIndex < 0 || frameIndex >= ((EffectInfo)getInfo()).frames.length)
                return;
            // Only colorIndex 1 to 5 set a tint; any other positive value draws untinted but still
            // resets g afterwards.
            if(colorIndex > 0)
                switch(colorIndex)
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
            // Frame id 5672 is drawn turned by phase with g.rotating set; other frames use their
            // own rotation, and mirrored ones also negate offsetX.
            if(((EffectInfo)getInfo()).frames[frameIndex].frameId == 5672)
            {
                g.rotating = true;
                dim = IconPainter.drawIcon(g, ((EffectInfo)getInfo()).frames[frameIndex].frameId, phase, xOff + x + ((EffectInfo)getInfo()).frames[frameIndex].offsetX, yOff + y + ((EffectInfo)getInfo()).frames[frameIndex].offsetY, 3);
                g.rotating = false;
            } else
            if(mirrored)
                dim = IconPainter.drawIcon(g, ((EffectInfo)getInfo()).frames[frameIndex].frameId, Util.mirroredVariant(((EffectInfo)getInfo()).frames[frameIndex].rotation), xOff + x - ((EffectInfo)getInfo()).frames[frameIndex].offsetX, yOff + y + ((EffectInfo)getInfo()).frames[frameIndex].offsetY, 3);
            else
                dim = IconPainter.drawIcon(g, ((EffectInfo)getInfo()).frames[frameIndex].frameId, Util.variant(((EffectInfo)getInfo()).frames[frameIndex].rotation), xOff + x + ((EffectInfo)getInfo()).frames[frameIndex].offsetX, yOff + y + ((EffectInfo)getInfo()).frames[frameIndex].offsetY, 3);
            // The effect's size follows the frame just drawn, so getMinX and the other bounds
            // match it.
            width = dim[0];
            height = dim[1];
            if(colorIndex > 0)
                g.reset();
        }
        catch(Exception o)
        {
            Util.logError(o);
        }
    }
}
