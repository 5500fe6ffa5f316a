package game.ui;

/**
 * The boot context: it holds the {@link LoadingScreen} while the resources load. The banners are
 * not drawn over it.
 */
public final class PlainScreen extends BaseScreen3 {
}
