package game.ui;

public final class EffectInfo
{

    public byte kind;
    public EffectFrame frames[];
    /** Id of the definition (for a body part: its index in Game2.partDefs). */
    public short id;
    /** Turn in degrees given to the whole part when it is drawn (0: none). */
    public int rotation;

    /** Body-part kinds: hair (cut off under a hat), a cap and a helmet that cut the hair, a part that follows the second frame counter. */
    public static final byte HAIR = 1, HAIR_MASK = 2, HAT_MASK = 3, ALT_FRAME = 4;

    public EffectInfo()
    {
    }

    /**
     * True only for HAIR parts.
     */
    public final boolean isClipped()
    {
        return kind == HAIR;
    }

    public final boolean isHairMask()
    {
        return kind == HAIR_MASK;
    }

    public final boolean isHatMask()
    {
        return kind == HAT_MASK;
    }

    public final boolean usesAltFrame()
    {
        return kind == ALT_FRAME;
    }

    /** Adds this part to a character's layers. */
    public final void addTo(java.util.Vector layers)
    {
        layers.addElement(this);
    }

    /** Adds this part turned by {@code rotation} degrees (the glow of highly upgraded weapons). */
    public final void addTo(java.util.Vector layers, int rotation)
    {
        EffectInfo turned = new EffectInfo();
        turned.kind = kind;
        turned.frames = frames;
        turned.id = id;
        turned.rotation = rotation;
        layers.addElement(turned);
    }
}
