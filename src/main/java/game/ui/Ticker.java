/*
 * Every 5 seconds, measures how long the sleep really lasted and raises NetClient.sendBlockDepth
 * if it ended early: by 150 below 4 s, otherwise by (5000 - delta) / 20. When stopped, it clears
 * Engine.running.
 */
package game.ui;

final class Ticker implements Runnable {
    Ticker() {
    }

    @Override
    public final void run() {
        while (!Config.isStopped()) {
            try {
                long tickStart = System.currentTimeMillis();
                Util.sleep(5000L);
                long delta = System.currentTimeMillis() - tickStart;
                if (delta < 4000L) {
                    NetClient.sendBlockDepth = NetClient.sendBlockDepth + 150;
                    continue;
                }
                if (delta >= 5000L) continue;
                // Example: a sleep that ended after 4600 ms adds (5000 - 4600) / 20 = 20.
                NetClient.sendBlockDepth = (int)((long)NetClient.sendBlockDepth + (5000L - delta) / 20L);
            }
            catch (Exception e) {
                Util.logError(e);
            }
        }
        Engine.running = false;
    }
}
