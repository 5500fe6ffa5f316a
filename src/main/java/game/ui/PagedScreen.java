package game.ui;

public abstract class PagedScreen extends BaseScreen2 {
	public PagedScreen() {
		zOrder = 1;
	}
}
