package game.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The world map of the current map: its small picture ("mapsmall_" + map id) with the player's
 * place on it. The map's scale record ("mapscale_" + map id: the world width and height the
 * picture covers, two shorts) is read by {@link #load}/{@link #updateScale}; {@link #refresh}
 * picks up a picture that finished downloading. {@code kind} 0 is the plain world map (the
 * tutorial points at it), other kinds are maps opened by events.
 */
public final class MapScreen extends GameContext {
    public int kind;

    private short mapId = -1;
    private int worldWidth;
    private int worldHeight;
    private CachedTexture picture;

    public MapScreen(int kind) {
        this.kind = kind;
        this.zOrder = 2;
    }

    /** Reads the map's picture and scale for map {@code id}. */
    public final void load(int id) {
        // The id is stored first, because updateScale and refresh both work on it.
        mapId = (short) id;
        updateScale(id);
        refresh();
    }

    /** Reads the scale record of map {@code id} again (after it was downloaded). */
    public final void updateScale(int id) {
        // A scale record for another map, such as one whose download finished late, is ignored.
        if (id != mapId) {
            return;
        }
        // The game map's size is the fallback when the record is missing, too short or unreadable.
        worldWidth = GameScreen.getInstance().mapWidth;
        worldHeight = GameScreen.getInstance().mapHeight;
        byte[] data = FileStore.load("mapscale_" + id);
        // Two shorts need four bytes; a shorter record keeps the fallback.
        if (data != null && data.length >= 4) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                worldWidth = in.readShort();
                worldHeight = in.readShort();
            } catch (Exception e) {
                Util.logError(e);
            }
        }
    }

    /** Takes the map picture from the cache, once it is there. */
    public final void refresh() {
        CachedTexture loaded = FileStore.loadCached("mapsmall_" + mapId);
        // Until the picture is in the cache, the previous one (or none) stays, and paint draws
        // only the marker.
        if (loaded != null) {
            picture = loaded;
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void startThreads() {
    }

    @Override
    public void tick() {
    }

    @Override
    public void paint(Graphics g) {
        // 0xAA000000 dims the whole context behind the map.
        g.setColor(-1442840576);
        g.fillRect(0, 0, width, height);
        int left = 10;
        int top = 10;
        // This leaves a 10 px margin on every side.
        int w = width - 20;
        int h = height - 20;
        if (picture != null) {
            g.drawTexture(picture, 0, 0, picture.width, picture.height, 0, left, top, w, h, 0);
        }
        Player me = Player.getInstance();
        // This guards the divisions below; without a scale the marker is not drawn.
        if (worldWidth > 0 && worldHeight > 0) {
            // Multiplying before dividing keeps the int precision. With w = 300, worldWidth = 1200
            // and x = 600: px = 10 + 180000 / 1200 = 160.
            int px = left + me.x * w / worldWidth;
            int py = top + me.y * h / worldHeight;
            g.setColor(-65536);
            // A 5x5 square centred on (px, py).
            g.fillRect(px - 2, py - 2, 5, 5);
        }
        TextStyle.drawTextSimple(TextStyle.style0, g, GameScreen.getInstance().currentPanel().title, width / 2, 12, 2, -1);
    }

    @Override
    public java.util.Vector createHitAreas() {
        java.util.Vector areas = new java.util.Vector();
        areas.addElement(new MapObject(1, 0, 0, width, height, null, this));
        return areas;
    }

    /** A tap closes the map. */
    @Override
    public void handleHit(MapObject hit, int x, int y) {
        // Any tap closes the map, because the one hit area covers the whole context.
        GameScreen.getInstance().pop(this);
    }

    @Override
    public void postEventFrom(int eventId, Object data, Widget source) {
    }

    @Override
    public void postEvent(int eventId, Object data) {
    }
}
