/*
 * Plain holder of size, frame count, base frame and a CollisionMap texture, read by Joint.
 */
package game.ui;

public final class Bone {

    public short width;

    public short height;

    public byte frameCount;

    public short baseFrame;

    public CollisionMap texture;

}
