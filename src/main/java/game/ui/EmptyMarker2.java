package game.ui;

/**
 * Carries no state, so instances differ only by identity.
 */
public final class EmptyMarker2
{
	// no fields
}
