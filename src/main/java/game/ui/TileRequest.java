package game.ui;

import java.util.Hashtable;

public final class TileRequest {

	public int size, crc;
	public String path;
	public boolean valid;
	public String fileName;
	public Hashtable cache;
	public short version;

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
