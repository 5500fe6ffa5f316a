/*
 * Background loop that drains Engine.loadQueue. It waits on workLock until processQueues notifies
 * it or an hour passes, loads each request from the cache, and then notifies doneLock. Once Config
 * reports stopped, it clears Engine.running so that processQueues will start new threads.
 */
package game.ui;

final class QueueWorker implements Runnable {
    QueueWorker() {
    }

    @Override
    public final void run() {
        while (!Config.isStopped()) {
            try {
                Object object = Engine.workLock;
                synchronized (object) {
                    try {
                        Engine.workLock.wait(3600000L);
                    }
                    catch (Exception e) {
                        Util.logError(e);
                    }
                }
                while (Engine.loadQueue.size() > 0) {
                    Engine.loadFromCache((TileRequest)Engine.loadQueue.remove(0));
                }
                Object object2 = Engine.doneLock;
                synchronized (object2) {
                    Engine.doneLock.notify();
                }
            }
            catch (Exception e) {
                Util.logError(e);
            }
        }
        Engine.running = false;
    }
}
