/*
 * Declares an empty package-private class with no members.
 */
package game.ui;

final class EmptyMarker
{
}
