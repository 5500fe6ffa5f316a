package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * The HUD buttons of the social windows, under the map name: the mailbox ({@link MailDialog}), the friends
 * ({@link FriendPanel}) and the clan, which the server opens ({@link SocialReplies#CLAN_WINDOW}: the
 * {@link ClanWindow}, or the clan list when the player has no clan). The party window opens from the party
 * widget ({@link Trader}).
 */
public final class SocialMenu extends Component2 {

    static final int MAIL = 0, FRIENDS = 1, CLAN = 2;

    private static final int BUTTON_W = 60, BUTTON_H = 20, GAP = 2;

    private final Button[] buttons = new Button[3];

    public SocialMenu(int x, int y, WidgetContainer parent) {
        this.parent = parent;
        setPosition(x, y);
        // The height covers three buttons with their gaps: 3 x (20 + 2) = 66 pixels.
        setSize(BUTTON_W, 3 * (BUTTON_H + GAP));
        String[] labels = {Caption.Cc, Caption.friendsTitle, Caption.clanTitle};
        for (int i = 0; i < buttons.length; i++) {
            // The event id is the button index, so it matches MAIL, FRIENDS and CLAN.
            buttons[i] = new Button(0, i * (BUTTON_H + GAP), BUTTON_W, BUTTON_H, labels[i], parent, i, -8);
        }
    }

    @Override
    public void paint(Graphics g) {
        int tx = g.translateX;
        int ty = g.translateY;
        for (int i = 0; i < buttons.length; i++) {
            // Each button paints at its own offset from the menu's translation.
            placeAt(g, tx + buttons[i].x, ty + buttons[i].y);
            buttons[i].paint(g);
        }
        // Puts back the menu's own translation so later drawing is not shifted by the last button.
        placeAt(g, tx, ty);
    }

    @Override
    public Vector createHitAreas() {
        Vector areas = new Vector();
        for (int i = 0; i < buttons.length; i++) {
            // The hit kind is the button index, which handleHit passes to open(); each area spans
            // y to y + BUTTON_H.
            areas.addElement(new MapObject(i, 0, buttons[i].y, BUTTON_W, buttons[i].y + BUTTON_H, null, this));
        }
        return areas;
    }

    @Override
    public void handleHit(MapObject hit, int x, int y) {
        open(hit.kind);
    }

    /** Opens the window of button {@code which}. */
    static void open(int which) {
        GameScreen world = GameScreen.getInstance();
        AudioManager.getInstance().playClick();
        switch (which) {
            case MAIL:
                world.push(new MailDialog(world));
                break;
            case FRIENDS:
                world.push(new FriendPanel(world, 0));
                break;
            // Any index other than MAIL and FRIENDS asks the server for the clan window; the
            // answer (CLAN_OPEN) opens it.
            default:
                GameScreen.sendSlotRemove(SocialReplies.CLAN_WINDOW);
        }
    }
}
