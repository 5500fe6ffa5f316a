package game.ui;

public abstract class PagedScreen extends BaseScreen2 {
	/**
	 * Paged screens use zOrder 1 instead of the 3 set by BaseScreen2.
	 */
	public PagedScreen() {
		zOrder = 1;
	}

	/** Kind of page; 0 unless a page says otherwise (Command is 5). */
	public int getKind() {
		return 0;
	}

	/** Hook for pages that refresh their controls when released; nothing by default. */
	public void dispose() {
	}
}
