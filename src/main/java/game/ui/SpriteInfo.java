/*
 * Per-type data that HomingMissile reads for movement, head frames, trail frame sets and trail
 * spacing.
 */
package game.ui;

public final class SpriteInfo
{

    public byte kind;
    public short frames[];
    public byte stepSize;
    public short frameSets[][];
    public byte spacing;
    public byte offset;

    public SpriteInfo()
    {
    }
    public boolean spinWithHeading;
    public boolean spinWithTrail;
}
