/*
 * Runnable that calls refresh on its ErrorState owner when run.
 */
package game.ui;

final class RefreshTask implements Runnable
{
	final ErrorState owner;

	RefreshTask(ErrorState owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.refresh();
	}
}
