package game.ui;

import java.util.Hashtable;

public final class TileRequest {

	public int size, crc;
	public String path;
	public boolean valid;
	public String name;
	public Hashtable cache;
	public short version;
	/** Number of the archive, for its "arr_check_" record. */
	public int id;
	/** Key of the texture in {@link #cache}. */
	public Object key;
	/** Set once the file is downloaded and stored. */
	public boolean loaded;

	/**
	 * Every check is a substring match on path, so any path containing the name matches. path must
	 * not be null.
	 */
	public final boolean isDataFile() {
		return path.contains("arr_data_game");
	}

	public final boolean isDll() {
		return path.contains("jasr.dll");
	}

	public final boolean isLauncher() {
		return path.contains("LangLa.exe");
	}

	public final boolean isCoreJar() {
		return path.contains("core.jar");
	}

	public final boolean isGdxJar() {
		return path.contains("gdx.jar");
	}
}
