/*
 * Runnable that reads an asset name from its request packet, loads that asset and, when present,
 * plays it as 16-bit PCM on a new PcmPlaybackTask thread, logging any error.
 */
package game.ui;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class MapLoader implements Runnable {
	final Packet request;
	final GameScreen owner;

	MapLoader(GameScreen screen, Packet packet) {
		owner = screen;
		request = packet;
	}

	@Override
	public final void run() {
		try {
			Packet packet = request;
			String name = packet.reader.readString();
			byte[] data = Util.readAsset(name);
			if (data != null) {
				// little-endian 16-bit samples
				short[] pcmData = new short[data.length / 2];
				ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmData);
				PcmPlayer player = new PcmPlayer(pcmData);
				new Thread(new PcmPlaybackTask(player)).start();
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}
}
