/*
 * Builds an ItemGridMenu on the given context, passing null as its second argument.
 */
package game.ui;

public final class BannerHost extends ItemGridMenu {

    public BannerHost(GameContext context) {
        super(context, null);
    }
}
