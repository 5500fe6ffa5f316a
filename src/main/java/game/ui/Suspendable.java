package game.ui;

/**
 * Something that runs on its own (a sound being played) and must pause while the application
 * is in the background: BaseScreen.pause() calls {@link #suspend()}, resume() {@link #restore()}.
 */
public interface Suspendable {

    /**
     * Called when the application goes to the background.
     */
    void suspend();

    /**
     * Called on resume, after a matching suspend().
     */
    void restore();
}
