package game.ui;

public final class Config {

	public int count;
	public boolean musicOn, soundOn, fullscreen, vibrate, hasTutorial;
	public static int launches;

	public Config() {
	}

	public static boolean isSupporter() {
		return Settings.getInstance().get(18) > 1;
	}
}
