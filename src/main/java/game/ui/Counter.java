/*
 * Mutable holder for one int that callers read and change directly.
 */
package game.ui;

public final class Counter {
    public int value;
}
