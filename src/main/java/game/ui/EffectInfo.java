package game.ui;

public final class EffectInfo
{

    public byte kind;
    public EffectFrame frames[];

    public EffectInfo()
    {
    }
}
