/*
 * Singleton store for 25 bytes of settings, kept in the "arr_config" file. Every setter writes the
 * whole array back at once. Any bad index or failure resets to defaults, and a shorter stored
 * array keeps its prefix.
 */
package game.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public final class Settings {

	private static Settings instance;
	private byte[] data;
	private int dataLength = 25;

	public Settings() {
		data = FileStore.load("arr_config");
		// A stored array of the wrong length is replaced. Only a shorter one keeps its values,
		// since resetData copies a prefix only when data is shorter.
		if (data == null || data.length != dataLength)
			resetData();
	}

	private void resetData() {
		byte[] defaults = new byte[dataLength];
		defaults[0] = 1;
		defaults[1] = 1;
		// Index 2 defaults to 0 only for device type 2 with a variant other than 2.
		if (Game2.getInstance().deviceType == 2
				&& Game2.getInstance().deviceVariant != 2)
			defaults[2] = 0;
		else
			defaults[2] = 1;
		defaults[3] = 1;
		defaults[4] = 0;
		defaults[5] = 0;
		defaults[6] = 1;
		defaults[7] = 0;
		defaults[8] = 1;
		// Index 9 defaults to 2 on desktop and 1 elsewhere, including when Gdx.app is not yet set.
		defaults[9] = (byte) (Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Desktop ? 2
				: 1);
		defaults[10] = 0;
		defaults[11] = 0;
		defaults[12] = 0;
		defaults[13] = 0;
		defaults[14] = 1;
		defaults[15] = 0;
		defaults[16] = 0;
		defaults[17] = 0;
		defaults[18] = 0;
		defaults[19] = 0;
		defaults[20] = 1;
		defaults[21] = 0;
		defaults[22] = 0;
		defaults[23] = 1;
		defaults[24] = 1;
		// For example, an old 20-byte file keeps bytes 0 to 19 and takes defaults for 20 to 24.
		if (data != null && data.length < defaults.length) {
			for (int i = 0; i < data.length; i++) {
				defaults[i] = data[i];
			}
		}
		data = defaults;
		FileStore.save("arr_config", defaults);
	}

	private void saveData() {
		FileStore.save("arr_config",
				data);
	}

	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	public final boolean getBool(int index) {
		try {
			// Only the byte value 1 counts as true; 2 or any other nonzero value reads false.
			if (data[index] != 1) {
				return false;
			}
			return true;
		} catch (Exception e) {
			// An out-of-range index wipes to defaults, keeping nothing when the array has full
			// length, and returns false.
			resetData();
		}
		return false;
	}

	public final byte get(int index) {
		try {
			return data[index];
		} catch (Exception e) {
			resetData();
		}
		return 0;
	}

	public final void setFlag(int index, boolean flag) {
		try {
			if (flag) {
				data[index] = 1;
			} else {
				data[index] = 0;
			}
			saveData();
		} catch (Exception e) {
			resetData();
		}
	}

	public final void setInt(int index, int value) {
		try {
			if (data != null) {
				// The value is narrowed to a byte, so 300 is stored as 44 and 200 reads back as
				// -56.
				data[index] = (byte) value;
				saveData();
			}
		} catch (Exception e) {
			resetData();
		}
	}

	/** Same as {@link #isSet(int)}. */
	public final boolean getFlag(int index) {
		return getBool(index);
	}

	/** Same as {@link #isSet(int)}. */
	public final boolean isEnabled(int index) {
		return getBool(index);
	}

	/** Same as {@link #get(int)}. */
	public final int getValue(int index) {
		return get(index);
	}

	/** Same as {@link #get(int)}. */
	public final int getInt(int index) {
		return get(index);
	}

	public static byte getDifficulty() {
		try {
			// This reads the existing instance without creating one, and returns 0 before
			// getInstance has run.
			return instance == null ? 0 : instance.data[18];
		} catch (Exception e) {
		}
		return 0;
	}
}
