package game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Background music and sound effects (libGDX Music/Sound). Both come from downloaded assets
 * ({@link Util#readAsset}): music track n is "music/n", sound effect n is "sound/n", skill
 * sounds are "sound/skill_&lt;type&gt;_&lt;sex&gt;". Setting 1 switches the music, setting 0 the
 * sound effects. Everything stays quiet, without errors, when there is no audio (no
 * {@code Gdx.audio}, no device) or the asset is missing.
 */
public final class AudioManager {

    /** Sound effect played by buttons and lists. */
    public static final int SFX_CLICK = 0;
    /** Footstep sound effect. */
    public static final int SFX_STEP = 3;
    /** Attack sound effect. */
    public static final int SFX_ATTACK = 25;

    /** Music volume. */
    private static final float MUSIC_VOLUME = 0.6F;

    /**
     * Created on first use by getInstance and then shared.
     */
    private static AudioManager instance;

    /** Set while the application is in the background: nothing is played. */
    public boolean muted;
    /** Set by {@link #pauseAll()}: the sound effects are held until the application resumes. */
    public boolean secondaryPaused;

    /** The music track of the current scene, -1 for none. */
    private int state = -1;
    private Music music;
    private FileHandle musicFile;
    /** Loaded sounds by asset name; a missing asset maps to {@link #MISSING}. */
    private final Hashtable sounds = new Hashtable();
    /**
     * Cached for an asset that failed to load, so a missing sound is not read from the assets
     * again on every play.
     */
    private static final Object MISSING = new Object();

    private AudioManager() {
    }

    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    private static boolean audioAvailable() {
        return Gdx.audio != null;
    }

    private static boolean musicEnabled() {
        return Settings.getInstance().getBool(1);
    }

    private static boolean soundEnabled() {
        return Settings.getInstance().getBool(0);
    }

    /** Writes an asset to a temporary file of the store, which libGDX can open; null when missing. */
    private static FileHandle assetFile(String asset, String tempName) {
        byte[] data = Util.readAsset(asset);
        if (data == null) {
            return null;
        }
        // libGDX opens audio through a file handle, so the bytes are first written to the store as
        // tempName + ".mp3". The path built below must match that name.
        FileStore.saveFile(tempName, data, "mp3");
        return new FileHandle(new File(FileStore.basePath + tempName + ".mp3"));
    }

    /*============= MUSIC =============*/

    /** Sets the scene's music track (-1: none); the music changes when the track does. */
    public synchronized void setState(int track) {
        // Same track: the music already playing keeps running instead of restarting.
        if (track == state) {
            return;
        }
        state = track;
        // The old track is freed before the new one loads. Track -1 only stops the music.
        disposeMusic();
        if (track >= 0) {
            playBgm();
        }
    }

    /** Plays (or resumes) the current scene's music when music is switched on. */
    public synchronized void playBgm() {
        if (muted || state < 0 || !audioAvailable() || !musicEnabled()) {
            return;
        }
        try {
            // A track is loaded once and kept; later calls only resume it.
            if (music == null) {
                musicFile = assetFile("music/" + state, "bgm" + state);
                if (musicFile == null) {
                    return;
                }
                music = Gdx.audio.newMusic(musicFile);
                music.setLooping(true);
                music.setVolume(MUSIC_VOLUME);
            }
            music.play();
        } catch (Throwable noAudio) {
            // Any device or decoder failure leaves music null, so the next call tries to load it
            // again.
            disposeMusic();
        }
    }

    /** Switches the music on or off and saves the choice (setting 1). */
    public void setMusicEnabled(boolean enabled) {
        Settings.getInstance().setFlag(1, enabled);
        if (enabled) {
            playBgm();
        } else {
            disposeMusic();
        }
    }

    /** Stops and frees the music. */
    public synchronized void disposeMusic() {
        try {
            if (music != null) {
                music.stop();
                music.dispose();
            }
        } catch (Throwable ignored) {
            // the audio device went away
        }
        // Cleared even when stop or dispose threw, so the next playBgm loads a fresh player.
        music = null;
        if (musicFile != null) {
            musicFile.delete();
            musicFile = null;
        }
    }

    /*============= SOUND EFFECTS =============*/

    private synchronized Sound sound(String asset) {
        Object cached = sounds.get(asset);
        if (cached == MISSING) {
            return null;
        }
        if (cached != null) {
            return (Sound) cached;
        }
        Sound sound = null;
        try {
            FileHandle file = assetFile(asset, "sfx");
            if (file != null) {
                sound = Gdx.audio.newSound(file);
                // Every effect goes through the same temporary name "sfx", so the file is removed
                // as soon as the sound is made from it.
                file.delete();
            }
        } catch (Throwable noAudio) {
            sound = null;
        }
        // A failed load is remembered as MISSING and is not retried until disposeSounds clears the
        // cache.
        sounds.put(asset, sound != null ? (Object) sound : MISSING);
        return sound;
    }

    private void play(String asset, float volume) {
        // Effects asked for while muted, paused or switched off are dropped, not queued for later.
        if (muted || secondaryPaused || !audioAvailable() || !soundEnabled()) {
            return;
        }
        Sound sound = sound(asset);
        if (sound != null) {
            try {
                sound.play(volume);
            } catch (Throwable noAudio) {
                // the audio device went away
            }
        }
    }

    public void playClick() {
        play("sound/" + SFX_CLICK, 1.0F);
    }

    /** The footstep sound. */
    public void playSfx3(float volume) {
        play("sound/" + SFX_STEP, volume);
    }

    /** The attack sound. */
    public void playSfx25(float volume) {
        play("sound/" + SFX_ATTACK, volume);
    }

    public void stopSfx25() {
        // Only stops a sound that is already loaded; it never loads one.
        Object cached = sounds.get("sound/" + SFX_ATTACK);
        if (cached instanceof Sound) {
            try {
                ((Sound) cached).stop();
            } catch (Throwable ignored) {
                // the audio device went away
            }
        }
    }

    /** The sound of a skill, by the caster's sex; other players' skills sound softer. */
    public void playSkill(int sex, int type, boolean local) {
        play("sound/skill_" + type + "_" + sex, local ? 1.0F : 0.5F);
    }

    /** Switches the sound effects on or off and saves the choice (setting 0). */
    public void setSoundEnabled(boolean enabled) {
        Settings.getInstance().setFlag(0, enabled);
        // Switching on plays nothing at once; the next effect requested is heard.
        if (!enabled) {
            stopSounds();
        }
    }

    private synchronized void stopSounds() {
        for (Enumeration e = sounds.elements(); e.hasMoreElements(); ) {
            Object s = e.nextElement();
            if (s instanceof Sound) {
                try {
                    ((Sound) s).stop();
                } catch (Throwable ignored) {
                    // the audio device went away
                }
            }
        }
    }

    /** Pauses the music and all sound effects (the application goes to the background). */
    public synchronized void pauseAll() {
        // Set first so that play() starts no new effect while the loaded ones are paused.
        secondaryPaused = true;
        try {
            if (music != null) {
                music.pause();
            }
        } catch (Throwable ignored) {
            // the audio device went away
        }
        for (Enumeration e = sounds.elements(); e.hasMoreElements(); ) {
            Object s = e.nextElement();
            if (s instanceof Sound) {
                try {
                    ((Sound) s).pause();
                } catch (Throwable ignored) {
                    // the audio device went away
                }
            }
        }
    }

    /** Frees all loaded sound effects. */
    public synchronized void disposeSounds() {
        for (Enumeration e = sounds.elements(); e.hasMoreElements(); ) {
            Object s = e.nextElement();
            if (s instanceof Sound) {
                try {
                    ((Sound) s).dispose();
                } catch (Throwable ignored) {
                    // the audio device went away
                }
            }
        }
        // Also drops the MISSING markers, so missing assets are looked up again on their next
        // play.
        sounds.clear();
    }
}
