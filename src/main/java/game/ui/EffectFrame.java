package game.ui;

public final class EffectFrame
{

    public short frameId;
    public byte rotation;
    /**
     * Offset of the frame's icon from the effect; negated when mirrored.
     */
    public short offsetX;
    public short offsetY;
    /** Drawing order of a body part in this frame (lower first). */
    public byte layer;

    public EffectFrame()
    {
    }
}
