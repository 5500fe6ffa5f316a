/*
 * Plays a short sound clip chosen by track type. Construction starts playback at once. isExpired
 * reports when 5000 ms have passed since the given start time, and in that case it stops and
 * disposes the sound.
 */
package game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

public final class MusicTrack {

	private Sound sound;
	public final Projectile2[] sprites;
	private long duration;
	private final long startTime;
	private final short id;

	private int trackNo;

	public MusicTrack(short track, long start, Projectile2[] tiles, int type) {
		id = track;
		startTime = start;
		sprites = tiles;
		duration = 5000;

		trackNo = type;

		playMusic();
	}

	/**
	 * Runs only when setting 0 is on and an audio backend exists. Type 7 selects a different
	 * resource number. The resource is decoded, written out as an mp3 file, and loaded as a Sound
	 * from that file.
	 */
	public final void playMusic() {
		try {
			if (Settings.getInstance().getBool(0) && Gdx.audio != null) {
				int n = 26;
				if (trackNo == 7) {
					n = 28;
				}
				FileHandle s = Util.openResource("music/" + n);
				byte[] data = Util.decodeBytes(s.readBytes());
				FileStore.saveFile("music" + n, data, "mp3");
				sound = Gdx.audio.newSound(Util.getLocalFile(FileStore.basePath
						+ "music" + n + ".mp3"));
				FileStore.delete("music");
				sound.play();
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	public final short getId() {
		return id;
	}

	/**
	 * Each call where the time has elapsed calls stopSound again.
	 */
	public final boolean isExpired() {
		boolean expired = System.currentTimeMillis() - startTime >= duration;
		if (expired) {
			stopSound();
		}
		return expired;
	}

	public final void stopSound() {
		if (sound != null) {
			sound.stop();
			sound.dispose();
		}
	}
}
