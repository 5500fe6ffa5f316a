package game.ui;

/**
 * <p>Title: RenderThread</p>
 *
 * <p>Description: Keeps frames ticking without drawing while the screen is paused.</p>
 *
 */
final class RenderThread implements Runnable {

	/**
	 * The owning game screen.
	 */
	final BaseScreen owner;

	/**
	 * Creates a RenderThread.
	 *
	 * @param owner BaseScreen
	 */
	RenderThread(BaseScreen owner) {
		this.owner = owner;
	}

	/**
	 * Method run is the thread entry point.
	 */
	@Override
	public final void run() {
		try {
			// renderFrame(false) still runs updates, disposal and the frame sleep, but draws
			// nothing; the loop ends when resume clears paused.
			while (owner.paused) {
				owner.renderFrame(false);
			}
		} catch(Exception e) {
			Util.logError(e);
		}
	}
}
