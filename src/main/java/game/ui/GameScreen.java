package game.ui;

/**
 * The in-game world context: the map, the player's surroundings and the HUD pages
 * all live on it. One instance, reached through {@link #getInstance()}.
 */
public class GameScreen extends GameContext {
    private static GameScreen instance;

    public static GameScreen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void postEventFrom(int eventId, Object data, Widget source) {
    }

    @Override
    public void postEvent(int eventId, Object data) {
    }

    @Override
    public void startThreads() {
    }

    @Override
    public void paint(Graphics g) {
    }

    @Override
    public void tick() {
    }

    @Override
    public void handleHit(MapObject hit, int x, int y) {
    }
}
