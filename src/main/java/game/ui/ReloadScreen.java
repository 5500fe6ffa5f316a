/*
 * Screen whose every paint call runs Util.reload() instead of drawing anything.
 */
package game.ui;

public final class ReloadScreen extends BaseScreen3 {

	//~ Methods --------------------------------------------------------------------------------------------------------

	@Override
	public final void paint(Graphics g) {
        Util.reload();
    }

}
