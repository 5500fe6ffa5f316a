/*
 * Fetches every file in the game's file list from the base URL plus a path prefix with "img"
 * replaced by "imgios", in a folder numbered one above the file's version, and stores each
 * non-null result. It then marks the archive complete, stops the game and sets load stage 1,
 * reloads captions and the current map's clock, and clears loading; any other failure shows the
 * error screen.
 */
package game.ui;

import com.tgame.model.Caption;

final class AssetSaveTask implements Runnable {
	@Override
	public final void run() {
		try {
			for (int i = 0; i < Game2.getInstance().files.size(); i++) {
				String file = (String) Game2.getInstance().files.get(i);
				byte[] _file;
				if ((_file = FileStore.readArchive(Game2.getInstance().baseUrl
						+ Game2.getInstance().pathPrefix.replaceAll("img", "imgios")
						+ (Game2.versionOf(file) + 1) + "/" + file)) != null)
					FileStore.saveArchive(_file, true);
			}
			
			Engine.soundStarted = false;
			FileStore.setFlag("arr_full", true);
			Game2.getInstance().setRunning(false);
			Game2.loadStage = 1;
			Caption.reload();
			GameScreen _screen = GameScreen.getInstance();
			// A failed clock load is swallowed so that the loading flag below is still cleared and
			// the error screen is not shown.
			try {
				_screen.clock.load(_screen.mapId);
			} catch (Exception exception1) {
				
			}
			Game2.getInstance().loading = false;
		} catch (Exception exception2) {
			Game2.getInstance().showScreen(new ErrorState());
		}
	}
}
