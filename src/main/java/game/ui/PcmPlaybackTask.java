package game.ui;

/** Plays a voice clip on its own thread. */
final class PcmPlaybackTask implements Runnable {

    final PcmPlayer player;

    PcmPlaybackTask(PcmPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.play();
    }
}
