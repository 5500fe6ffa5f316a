package game.ui;

public final class Config {

	public int count;
	public boolean musicOn, soundOn, fullscreen, vibrate, hasTutorial;
	public static int launches;

	public Config() {
	}

	/** Set when the application shuts down: the background workers end their loops. */
	public static volatile boolean stopped;

	/** True once the application is shutting down. */
	public static boolean isStopped() {
		return stopped;
	}

	/**
	 * True when settings byte 18 is 2 or more. The byte is signed, so stored values above 127 read
	 * as negative and fail.
	 */
	public static boolean isSupporter() {
		return Settings.getInstance().get(18) > 1;
	}
}
