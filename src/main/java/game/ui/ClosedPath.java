/*
 * A Path that also carries a public flag saying whether it is closed.
 */
package game.ui;

public final class ClosedPath extends Path {
 public boolean closed;
}
