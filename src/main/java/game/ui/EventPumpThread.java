/*
 * A background loop that sleeps on Engine.doneLock for up to an hour at a time. It then passes
 * every queued TileRequest in Engine.retryQueue to Engine.downloadTile, and clears Engine.running
 * once Config reports a stop.
 */
package game.ui;

// Waits on the engine lock and drains the queued requests until stopped
final class EventPumpThread implements Runnable {

        @Override
        public final void run() {
            while (!Config.isStopped()) {
                try {
                    synchronized (Engine.doneLock) {
                        try {
                            // A notify on doneLock wakes the loop early. Without one, the
                            // hour-long timeout still makes the queue drain periodically.
                            Engine.doneLock.wait(3600000L);
                        } catch (Exception e) {
                            Util.logError(e);
                        }
                    }
                    while (Engine.retryQueue.size() > 0) {
                        Engine.downloadTile((TileRequest) Engine.retryQueue.remove(0));
                    }
                } catch (Exception ex) {
                    Util.logError(ex);
                }
            }
            Engine.running = false;
        }
}
