package game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioRecorder;

import java.io.ByteArrayOutputStream;

/**
 * Records a voice clip from the microphone as 16-bit little-endian mono PCM
 * ({@link PcmPlayer#SAMPLE_RATE} Hz), the format that {@link PcmPlayer} plays.
 * It stays quiet when there is no audio device. The setting {@code sg188.microphone} (a PCM file) records
 * from the stand-in device {@code device.FileMicrophone} instead of the machine's microphone.
 */
public final class VoiceRecorder {

    private static VoiceRecorder instance;

    private volatile boolean recording;
    private Thread thread;
    private ByteArrayOutputStream clip;

    private VoiceRecorder() {
    }

    /**
     * Lazily creates the single recorder; synchronized so two threads asking at once still get the
     * same instance.
     */
    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    /** Starts recording, unless it already does or there is no audio. */
    public synchronized void startRecording() {
        // Gdx.audio is null without an audio backend, as in a headless run, so no recording thread
        // is started there.
        if (recording || Gdx.audio == null) {
            return;
        }
        recording = true;
        // A fresh clip on each start, so a finished clip never gets the bytes of the next
        // recording.
        clip = new ByteArrayOutputStream();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "VoiceRecorder");
        thread.setDaemon(true);
        thread.start();
    }

    private void record() {
        AudioRecorder recorder = null;
        try {
            String file = System.getProperty("sg188.microphone");
            recorder = file != null ? new device.FileMicrophone(file) : Gdx.audio.newAudioRecorder(PcmPlayer.SAMPLE_RATE, true);
            // One read covers a tenth of a second, SAMPLE_RATE / 10 samples. At 8000 Hz that is
            // 800 samples, or 1600 bytes per pass.
            short[] buffer = new short[PcmPlayer.SAMPLE_RATE / 10];
            while (recording) {
                recorder.read(buffer, 0, buffer.length);
                // Takes the lock so finishRecording's toByteArray never sees only part of a
                // buffer.
                synchronized (this) {
                    for (short sample : buffer) {
                        // The low byte comes first, which gives the little-endian order that
                        // PcmPlayer and the VOICE_CLIP reader expect.
                        clip.write(sample & 0xFF);
                        clip.write((sample >> 8) & 0xFF);
                    }
                }
            }
        } catch (Throwable noAudio) {
            // no microphone on this machine: the clip stays empty
        } finally {
            if (recorder != null) {
                recorder.dispose();
            }
            // Reset even after a failure, so a later startRecording is not refused. The thread
            // field stays set until finishRecording clears it.
            recording = false;
        }
    }

    /**
     * Stops the recording, sends the clip on the chat window's channel ({@link Wire#VOICE_CLIP}) and returns
     * it (16-bit little-endian PCM), or null when nothing was being recorded.
     */
    public byte[] finishRecording() {
        Thread running;
        synchronized (this) {
            if (thread == null) {
                return null;
            }
            running = thread;
            thread = null;
            // Clearing the flag ends the loop after the read in progress. A read that blocks
            // longer than the join's second still leaves its samples out of the returned clip.
            recording = false;
        }
        // Joins outside the lock, because record() needs the same lock to write each buffer.
        try {
            running.join(1000L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        byte[] data;
        synchronized (this) {
            data = clip.toByteArray();
        }
        // An empty clip, for example with no microphone, is returned but never sent.
        if (data.length > 0) {
            try {
                Packet packet = new Packet(Wire.VOICE_CLIP);
                packet.writeByte(GameScreen.getInstance().chatChannel);
                packet.writeBytes(data);
                packet.enqueue();
            } catch (Exception e) {
                Util.logError(e);
            }
        }
        return data;
    }
}
