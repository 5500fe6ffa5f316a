package game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;

/**
 * Plays a voice clip of 16-bit mono samples ({@link #SAMPLE_RATE} Hz) through an audio device.
 * It stays quiet when there is no audio, and holds while the application is in the background.
 */
public final class PcmPlayer implements Suspendable {

    /** Sample rate of voice clips, also used by {@link VoiceRecorder}. */
    public static final int SAMPLE_RATE = 8000;

    private final short[] samples;
    /**
     * Volatile because suspend and restore are called from another thread than the one in play().
     */
    private volatile boolean suspended;

    public PcmPlayer(short[] samples) {
        this.samples = samples;
    }

    /** Plays the whole clip; returns when it is done. */
    public void play() {
        if (Gdx.audio == null || samples == null || samples.length == 0) {
            return;
        }
        AudioDevice device = null;
        boolean registered = false;
        try {
            // Registering lets the world screen suspend and restore the clip with the application.
            // getInstance() may throw before that screen exists.
            GameScreen.getInstance().buffer.add(this);
            registered = true;
        } catch (RuntimeException e) {
            // no world screen yet: the clip cannot be paused with the application
        }
        try {
            device = Gdx.audio.newAudioDevice(SAMPLE_RATE, true);
            // Writes 800 samples (0.1 s at 8000 Hz) at a time, so a suspend takes hold within one
            // chunk.
            int chunk = SAMPLE_RATE / 10;
            int position = 0;
            while (position < samples.length) {
                // While suspended, position is kept and the loop polls every 50 ms, so playback
                // resumes where it stopped.
                if (suspended) {
                    Util.sleep(50L);
                    continue;
                }
                int count = Math.min(chunk, samples.length - position);
                device.writeSamples(samples, position, count);
                position += count;
            }
        } catch (Throwable noAudio) {
            // no audio device on this machine: stay quiet
        } finally {
            if (device != null) {
                device.dispose();
            }
            // Only removes what was added above.
            if (registered) {
                GameScreen.getInstance().buffer.remove(this);
            }
        }
    }

    @Override
    public void suspend() {
        suspended = true;
    }

    @Override
    public void restore() {
        suspended = false;
    }
}
