package game.ui;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * The item tables that come with the game data ({@link GameData}, packet {@link Wire#GAME_DATA}) besides the
 * {@code item} records: the item kinds that carry attributes ({@link Game2#itemTypes}), the attribute
 * definitions ({@link Game2#itemDefs}) and the number tables of the forge, the reset and the combining
 * windows. Records, fields split by {@code |}:
 * <pre>
 * itemtype|index|item tier that has attributes|name
 * attr|id|name (a format with %s)|kind (8: a gem socket)|quality|cost of level 1;cost of level 2;...
 * table|name of an int[] table of Game2|value|value|...
 * strings|name of a String[][] table of Game2|a;b;c|d;e|...
 * </pre>
 * The {@code table} names are {@link Game2}'s own: levelThresholds, levelCosts, coinValues, itemValues,
 * weaponUpgradeCost, weaponUpgradeTarget, primaryUpgradeCost, ... (TradeWindow2, TradeWindow, ArmyPanel,
 * ItemResetScreen read them).
 */
public final class ItemData {

    /** The record names read here. */
    public static final String RECORDS = "|itemtype|attr|table|strings|";

    private ItemData() {
    }

    /** Reads the item records of the game data text into {@link Game2}. */
    public static void parse(String text) {
        Game2 game = Game2.getInstance();
        Vector types = new Vector();
        Vector attrs = new Vector();
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            // A short line throws ArrayIndexOutOfBoundsException and is only logged. The limit -1
            // keeps trailing empty fields, so "itemtype|3|5|" still has an (empty) name.
            String[] f = lines[i].trim().split("\\|", -1);
            try {
                if (f[0].equals("itemtype")) {
                    ItemType t = new ItemType();
                    t.id = Integer.parseInt(f[2]);
                    t.name = f[3];
                    // Types sit at the index given in field 1. Indexes never given stay null in
                    // game.groups, and a negative index throws, so the line is skipped.
                    put(types, Integer.parseInt(f[1]), t);
                } else if (f[0].equals("attr")) {
                    ItemDef2 d = new ItemDef2(Integer.parseInt(f[1]));
                    d.name = f[2];
                    d.itemId = Byte.parseByte(f[3]);
                    d.quality = Byte.parseByte(f[4]);
                    d.rawParams = f[5];
                    put(attrs, d.itemCode, d);
                } else if (f[0].equals("table")) {
                    // A bare "table" line gives a size of -1, which throws
                    // NegativeArraySizeException and is logged.
                    int[] values = new int[f.length - 2];
                    for (int j = 0; j < values.length; j++) {
                        values[j] = Integer.parseInt(f[j + 2]);
                    }
                    set(game, f[1], values);
                } else if (f[0].equals("strings")) {
                    String[][] rows = new String[f.length - 2][];
                    for (int j = 0; j < rows.length; j++) {
                        // split(";") drops trailing empty strings, but an empty field still gives
                        // a one-element row.
                        rows[j] = f[j + 2].split(";");
                    }
                    set(game, f[1], rows);
                }
            } catch (RuntimeException | ReflectiveOperationException e) {
                Util.logMessage("game data: bad item line " + (i + 1) + ": " + lines[i]);
            }
        }
        game.groups = (ItemType[]) types.toArray(new ItemType[types.size()]);
        for (int i = 0; i < attrs.size(); i++) {
            // the windows look definitions up by name through the whole table (BoardView, ForgeWindow)
            if (attrs.get(i) == null) {
                // Each gap gets an empty definition carrying the gap's index, so no element of
                // itemDefs is null.
                ItemDef2 none = new ItemDef2(i);
                none.name = none.rawParams = "";
                attrs.set(i, none);
            }
        }
        game.itemDefs = (ItemDef2[]) attrs.toArray(new ItemDef2[attrs.size()]);
    }

    private static void set(Game2 game, String name, Object value) throws ReflectiveOperationException {
        // getField sees only public fields, so a table name must name a public field of Game2.
        Field field = Game2.class.getField(name);
        field.set(game, value);
    }

    /** Sets element {@code index}, growing the list with empty places. */
    private static void put(Vector list, int index, Object value) {
        if (list.size() <= index) {
            list.setSize(index + 1);
        }
        list.setElementAt(value, index);
    }
}
