/*
 * Background task that loads texture sets b and c into GameApp, polls Game2.loaded with 500
 * sleeps, then reloads the data sets and sets windowed; exceptions are only logged.
 */
package game.ui;

final class ResourceLoader implements Runnable {
    @Override
    public final void run() {
        try {
            GameApp.dataSetB = TextureUtil.loadTexture("b", (GameContext) null);
            GameApp.dataSetC = TextureUtil.loadTexture("c", (GameContext) null);
            while (!Game2.loaded) {
                Util.sleep(500L);
            }
            GameApp.reloadDataSets();
            GameApp.windowed = true;
            return;
        } catch (Exception e) {
            Util.logError(e);
            return;
        }
    }
}
