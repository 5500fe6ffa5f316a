/*
 * Keeps a shared static list of short-lived texts drawn over the map or fixed on the screen. show
 * caps the list and appends an entry, whose constructor turns kind and message into its final
 * text. tick ages every entry and drops it once its age passes 20. draw renders each entry by
 * kind, lifting it one unit per tick of age. The methods share only the static entries vector, and
 * clearAll empties it outright.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class FloatingText {
    /**
     * Insertion order is also age order, which the caps in show rely on to drop the oldest entries
     * first.
     */
    private static Vector entries = new Vector();
    /**
     * Chooses both the caption prefix in the constructor and the font, colour and anchor in draw.
     */
    public byte kind;
    public String text;
    public GridCell position;
    /**
     * A vertical lift set once from show's jittered y; draw subtracts it, together with age, from
     * position.y.
     */
    public int offset;
    public int age;

    public static void clearAll() {
        entries.clear();
    }

    /**
     * The y argument becomes the entry's offset after Util.randomInt(10) is subtracted, which
     * staggers texts shown at the same spot. Texts whose pos is more than 300 from the player, by
     * Util.distance, return before the list is touched.
     */
    public static void show(String message, GridCell pos, int y, int kind) {
        y -= Util.randomInt(10);
        if(Util.distance(pos.x, pos.y, Player.getInstance().x, Player.getInstance().y) > 300) {
            return;
        }
        
        Vector floats = new Vector();
        for(int index = 0; index < entries.size(); index++) {
            FloatingText entry;
            if((entry = (FloatingText) entries.elementAt(index)).kind == 0 || entry.kind == 3)
                floats.add(entry);
        }
        
        // Keep at most ten texts of kinds 0 and 3, dropping the oldest
        int excess;
        // With twelve such entries, excess is 2, and the first two collected, which sit earliest
        // in entries, are removed.
        if((excess = floats.size() - 10) > 0) {
            for(int k = 0; k < excess; k++) {
                FloatingText entry = (FloatingText) floats.elementAt(k);
                entries.remove(entry);
            }
        }

        // Only one entry is dropped per call, and entries is private with show as its only adder,
        // so the list never holds more than 81 texts.
        if(entries.size() > 80) {
            entries.remove(0);
        }

        entries.addElement(new FloatingText(message, pos, y, kind));
    }

    public static void tick() {
        for(int index = 0; index < entries.size(); index++) {
            FloatingText entry = (FloatingText) entries.elementAt(index);
            FloatingText copy = entry;
            // Age grows by one on each call, and draw subtracts it from y, so a text rises one
            // unit per tick until it is removed.
            entry.age++;
            if(copy.age > 20) {
                entries.removeElement(copy);
            }
        }
    }

    public static void draw(Graphics graphics) {
        for(int index = 0; index < entries.size(); index++) {
            FloatingText entry = (FloatingText) entries.elementAt(index);
            Graphics gfx = graphics;
            FloatingText floater = entry;

            switch(entry.kind) {
                case 0:
                case 2:
                    // The on-map y is position.y minus offset minus age, so position.y 200, offset
                    // 7 and age 4 draw at 189.
                    TextStyle.drawFontText(Graphics.getFont(24F), gfx, floater.text, floater.position.x, floater.position.y - floater.offset - floater.age, 2, -2560, 0);
                    break;

                case 1:
                    TextStyle.drawFontText(Graphics.largeFont(28F), gfx, floater.text, floater.position.x, floater.position.y - floater.offset - floater.age, 2, -1, 0);
                    break;

                case 3:
                    TextStyle.drawFontText(Graphics.getFont(24F), gfx, floater.text, floater.position.x, floater.position.y - floater.offset - floater.age, 2, -48128, 0);
                    break;

                case 4:
                    TextStyle.drawFontText(Graphics.largeFont(28F), gfx, floater.text, floater.position.x, floater.position.y - floater.offset - floater.age, 2, -65536, 0);
                    break;

                case 6:
                    TextStyle.drawFontText(Graphics.getFont(26F), gfx, floater.text, floater.position.x, floater.position.y - floater.offset - floater.age + 5, 2, -3407617, 0);
                    break;

                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                    // Screen-anchored texts: drawn without the current translation
                    Graphics gfxA = gfx;
                    int savedX = gfx.translateX;
                    Graphics gfxB = gfx;
                    int savedY = gfx.translateY;
                    // The saved translation is restored on both paths below, including the
                    // continue for kinds 7 and 8, so later entries draw in map space again.
                    translateBack(gfx, 0, 0);
                    int color = 0;

                    switch(floater.kind) {
                        case 7:
                        case 8:
                            // Anchored at half the screen width and 90 above the bottom, then
                            // rising with age; pos and offset are not used here.
                            TextStyle.drawFontText(Graphics.getFont(28F), gfx, floater.text, Game2.getInstance().screenWidth / 2, Game2.getInstance().screenHeight - 90 - floater.age, 2, -1, 0);
                            translateBack(gfx, savedX, savedY);
                            continue;

                        case 9:
                        case 10:
                            color = -2560;
                            break;

                        case 12:
                            color = -16711681;
                            break;
                    }

                    TextStyle.drawFontText(Graphics.largeFont(25F), gfx, floater.text, Game2.getInstance().screenWidth / 2, Game2.getInstance().screenHeight - 90 - floater.age, 2, color, 0);
                    translateBack(gfx, savedX, savedY);
                    break;

                case 11:
                    // The extra colour set here is undone by reset once the text is drawn.
                    gfx.setColor(-268370181);
                    TextStyle.drawFontText(Graphics.getFont(24F), gfx, floater.text, floater.position.x, floater.position.y - floater.offset - floater.age, 2, -65536, 0);
                    gfx.reset();
                    break;

                case 13:
                    TextStyle.drawFontText(Graphics.getFont(24F), gfx, floater.text, floater.position.x, floater.position.y - floater.offset - floater.age + 5, 2, -16742145, 0);
                    break;

                case 14:
                    TextStyle.drawFontText(Graphics.getFont(24F), gfx, floater.text, floater.position.x, floater.position.y - floater.offset - floater.age + 5, 2, -7812062, 0);
                    break;
            }
        }
    }

    /**
     * Kinds 2, 5 and 14 ignore message and use a fixed caption. Kinds 6 to 10 and 12 prefix
     * message with a caption, and every other kind keeps message as given.
     */
    private FloatingText(String message, GridCell pos, int offset, int kind) {
        switch(kind) {
            case 2:
            case 5:
                this.text = Caption.dY;
                break;

            case 6:
                this.text = Caption.dZ + message;
                break;

            case 7:
                this.text = Caption.ea + message;
                break;

            case 8:
                this.text = Caption.eb + message;
                break;

            case 9:
                this.text = Caption.ec + message;
                break;

            case 10:
                this.text = Caption.ed + message;
                break;

            case 12:
                this.text = Caption.mO + message;
                break;

            case 14:
                this.text = Caption.oI;
                break;

            default:
                this.text = message;
                break;
        }

        position = pos;
        this.offset = offset;
        this.kind = (byte) kind;
    }

    // Undoes the current translation, then translates to (x, y)
    private static void translateBack(Graphics graphics, int x, int y) {
        Graphics gfx = graphics;
        int negX = -graphics.translateX;
        Graphics gfxAlias = graphics;
        graphics.translate(negX, -graphics.translateY);
        graphics.translate(x, y);
    }
}
