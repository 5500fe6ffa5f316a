package game.ui;

/**
 * Set on a {@link Player} ({@code trade}) while the server moves it in free flight: the player then
 * walks straight lines at a fixed speed, ignoring obstacles, and casts with the second row of
 * skill animations. The movement code only tests whether one is present.
 */
public final class TradeSession {
}
