/*
 * Runnable that resets text styling, resumes the target game with its stored flag, then flushes
 * and unlocks icon painting.
 */
package game.ui;

final class KeyReleaseTask implements Runnable
{
	final boolean unPause;

	final Game2 target;

	KeyReleaseTask(Game2 game2, boolean unPause)
	{
		target = game2;
		this.unPause = unPause;
	}

	public final void run()
	{
		TextStyle.reset();
		target.resume(unPause);
		IconPainter.flush();
		IconPainter.setLocked(false);
	}
}
