package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * The asset download context, shown when the full asset set could not be saved: it fetches the
 * listed archives ({@link ArchiveDownloader}, one thread each) and goes back when all are in.
 */
public final class ErrorState extends BaseScreen3 {

    /** A download failed; the player may try again. */
    public static boolean failed;
    /** The lobby asks for the download of the full asset set. */
    public static boolean pending;
    /** The exit countdown was asked for. */
    public static boolean shown;
    /** The context to show when the downloads are done; null: the one before. */
    public static GameContext pendingScreen;
    public static GameContext defaultScreen;

    /** Archives still to fetch. */
    public final Vector queue = new Vector();
    /**
     * Fixed at construction while the queue shrinks, so progress is measured against the starting
     * count.
     */
    private int total;

    public ErrorState() {
        Vector files = Game2.getInstance().files;
        for (int i = 0; i < files.size(); i++) {
            TileRequest request = new TileRequest();
            request.path = (String) files.elementAt(i);
            request.id = i;
            this.queue.addElement(request);
        }
        this.total = this.queue.size();
        failed = false;
        new Thread(new RefreshTask(this)).start();
    }

    /** Starts a download thread for every archive not loaded yet. */
    public void refresh() {
        failed = false;
        for (int i = 0; i < this.queue.size(); i++) {
            TileRequest request = (TileRequest) this.queue.elementAt(i);
            if (!request.loaded) {
                new Thread(new ArchiveDownloader(this, request)).start();
            }
        }
    }

    /** A download failed: offers to try again. */
    public void reportFailure() {
        failed = true;
        // 2001 is the hit kind that handleHit answers with a new attempt.
        showDialog(Caption.serverOffline, 2001, 10003, this);
    }

    /** One archive is in; when none is left the previous context comes back. */
    public static synchronized void onArchiveLoaded(ErrorState loader) {
        // Synchronized on the class because several download threads report at once, so the
        // removal loop and the empty check do not interleave. The loop walks backwards so that
        // removing an entry does not skip the next one.
        for (int i = loader.queue.size() - 1; i >= 0; i--) {
            if (((TileRequest) loader.queue.elementAt(i)).loaded) {
                loader.queue.removeElementAt(i);
            }
        }
        if (loader.queue.isEmpty()) {
            pending = false;
            if (pendingScreen != null) {
                Game2.getInstance().showScreen(pendingScreen);
                pendingScreen = null;
            } else {
                Game2.getInstance().popScreen();
            }
        }
    }

    @Override
    public void handleHit(MapObject hit, int x, int y) {
        if (hit.kind == 2001) {
            new Thread(new RefreshTask(this)).start();
        }
    }

    @Override
    public void paint(Graphics g) {
        int done = this.total - this.queue.size();
        // With no archives this shows 100 instead of dividing by zero; 3 of 4 done shows 75.
        int percent = this.total == 0 ? 100 : done * 100 / this.total;
        TextStyle.drawTextSimple(TextStyle.style0, g, Caption.loadingPrefix + percent + "%", this.width / 2, this.height / 2, 2, -1);
    }
}
