/*
 * Declares an empty final class with no fields or methods.
 */
package game.ui;

public final class Placeholder {
}
