// Stand-in for a microphone, which this machine may not have: a recording device that plays a PCM file into the
// program (setting sg188.microphone), so that voice recording (game.ui.VoiceRecorder) runs without the hardware.
package device;

import com.badlogic.gdx.audio.AudioRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A libGDX recording device that hears a 16-bit little-endian mono PCM file at 8000 Hz, in real time, over and over. */
public final class FileMicrophone implements AudioRecorder {

    private final short[] sound;
    private int next;

    public FileMicrophone(String file) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(file));
        sound = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sound);
    }

    /** Fills the buffer with the next samples of the file, taking as long as a microphone would. */
    @Override
    public void read(short[] samples, int offset, int numSamples) {
        for (int i = 0; i < numSamples; i++) {
            samples[offset + i] = sound.length == 0 ? 0 : sound[next++ % sound.length];
        }
        try {
            Thread.sleep(numSamples / 8);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void dispose() {
    }
}
