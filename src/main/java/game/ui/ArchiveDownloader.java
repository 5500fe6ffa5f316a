/*
 * Downloads one archive on a background thread, stores it, and tells the loader it finished. The
 * URL is the base URL, the path prefix, the archive's version plus one, and the file path; for
 * example, version 3 gives the segment "4/". A successful save may reload client, character or
 * font data, then records the size and marks the request loaded.
 */
package game.ui;

final class ArchiveDownloader implements Runnable {

	final TileRequest fileInfo;
	final ErrorState loader;

	ArchiveDownloader(ErrorState loader, TileRequest fileInfo) {
		this.loader = loader;
		this.fileInfo = fileInfo;
	}

	@Override
	public final void run() {
		try {
			byte[] data = null;
			// up to three attempts, one second apart
			if ((data = FileStore.readArchive(Game2.getInstance().baseUrl
					+ Game2.getInstance().pathPrefix 
					+ (Game2.versionOf(fileInfo.path) + 1) + "/"
					+ fileInfo.path)) == null) {
				Util.sleep(1000);
				if ((data = FileStore.readArchive(Game2.getInstance().baseUrl
						+ Game2.getInstance().pathPrefix 
						+ (Game2.versionOf(fileInfo.path) + 1) + "/"
						+ fileInfo.path)) == null) {
					Util.sleep(1000);
					if ((data = FileStore.readArchive(Game2.getInstance().baseUrl
							+ Game2.getInstance().pathPrefix 
							+ (Game2.versionOf(fileInfo.path) + 1) + "/"
							+ fileInfo.path)) == null) {
						// After three null reads nothing is saved and fileInfo.loaded stays false.
						loader.reportFailure();
						return;
					}
				}
			}
			FileStore.saveArchive(data, false);
			// Checked in this order, so a path containing both "Client" and "font" only reloads
			// the client data.
			if (fileInfo.path.contains("Client")) {
				IconPainter.loadClient();
			} else if (fileInfo.path.contains("Char")) {
				IconPainter.loadChar();
			} else if (fileInfo.path.contains("font")) {
				TextStyle.refreshVisibility();
			}
			// The marker key uses the request id, and the stored value is the archive's byte
			// length.
			FileStore.writeMarker("arr_check_" + fileInfo.id, data.length);
			fileInfo.loaded = true;
			ErrorState.onArchiveLoaded(loader);
		} catch (Exception ex) {
			loader.reportFailure();
			loader.queue.clear();
			ErrorState.failed = true;
		}
	}
}
