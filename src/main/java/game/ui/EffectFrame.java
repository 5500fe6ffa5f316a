package game.ui;

public final class EffectFrame
{

    public short frameId;
    public byte rotation;
    public short offsetX;
    public short offsetY;

    public EffectFrame()
    {
    }
}
