package game.ui;

import java.util.Vector;

import sg188.ItemResetScreen;

/**
 * The packets of the item windows, as {@link NetClient#dispatch(Packet)} routes them (README, "Wire
 * opcodes"): the bags and purse, the menus and windows the server opens, and the answers to the requests of
 * the bag, the storage, the forge, the shop, the market and the trade. Each runs on the render thread and
 * hands the payload to the reader the game has for it ({@link Player#loadBag}, {@link Item#load}) and to the
 * fields of the open window.
 */
final class ItemReplies {

    /** Unasked: a menu of the game's own actions (ActionMenu2 action ids): String heading, byte n, n x {String, short id}. */
    static final byte ITEM_MENU = 94;
    /** Unasked: opens an item window: byte window ({@code WINDOW_*}), a trade adds String partner. */
    static final byte ITEM_WINDOW = 97;
    /** Unasked: the purse and the bags ({@link #readBags}). */
    static final byte BAGS = 85;

    /**
     * onWindow tests only 0, 1, 2, 4 and 5. Every other value, WINDOW_TRADE included, takes the
     * default branch and reads a partner name.
     */
    static final int WINDOW_BAG = 0, WINDOW_STORAGE = 1, WINDOW_MARKET = 2, WINDOW_TRADE = 3;
    /** The item bag (ItemBagScreen) and the quest hand-in (InventoryWindow; the quest comes with it). */
    static final int WINDOW_ITEM_BAG = 4, WINDOW_HAND_IN = 5;

    /* Requests whose answers come back under their own opcode. */
    static final byte BAG_COUNT = -56, MOVE = 118, ENHANCE = 107, REMOVE_GEMS = -47, RESET = 105, BUY = 121,
            BROWSE = 101, MY_LISTINGS = 100, LIST = 99, BUY_LISTING = 98, CANCEL_LISTING = -19,
            OFFER = 82, CONFIRM = 81, CANCEL = 83, TRADE_REQUEST = 32;
    /* The gift of the item mall, the storage's money and "Take all" (the last three under -123). */
    static final byte GIFT = -33, STORE_MONEY = -46, TAKE_MONEY = -45, TAKE_ALL = -82;
    /* The item bag's -123/-53 and the hand-in's 10: byte status, then the bag. */
    static final byte OPEN_ITEMS = -53, HAND_IN = 10;

    /** Unasked: the character's skill points (int), which the smith's menu asks for (ActionMenu2.openLevelMenu). */
    static final byte SKILL_POINTS = 123;
    /* The smith's other windows: answers byte status (0 refused, 1 failed, 2 done), [short slot,] the bags. */
    static final byte FUSE = 108, TRANSFER = 104, UNLOCK = -50, DISMANTLE = -51, DISMANTLE_PREVIEW = -52;
    static final byte FILL = 106, EXCHANGE = -20;
    /** Sub-opcodes of -123: refine (ViewPanelL), sell (ItemSellPanel), recycle (ItemBoxPanel). */
    static final byte REFINE = -17, SELL = -48, RECYCLE = -86, REROLL = -38, REROLL_DETAILS = -39;

    private ItemReplies() {
    }

    private static void open(BaseScreen2 window) {
        window.layer.push(window);
    }

    /** {@link #ITEM_MENU}: pushes the menu; a pick runs ActionMenu2's own action of that id. */
    static void onMenu(Packet packet) {
        GameScreen world = GameScreen.getInstance();
        String heading = packet.readString();
        String[] options = new String[packet.readByte()];
        int[] ids = new int[options.length];
        for (int i = 0; i < options.length; i++) {
            options[i] = packet.readString();
            ids[i] = packet.readShort();
        }
        world.push(new ActionMenu2(world, heading, options, ids));
    }

    /** {@link #ITEM_WINDOW}: opens the bag, the storage, the market or a trade. */
    static void onWindow(Packet packet) {
        GameScreen world = GameScreen.getInstance();
        switch (packet.readByte()) {
            case WINDOW_BAG:
                open(new ItemGridMenu(world, null));
                return;
            case WINDOW_STORAGE: {
                InventoryWindow2 storage = new InventoryWindow2(world);
                // Called before open. Here onStorage reads the four money ints but no bags,
                // because the opcode is ITEM_WINDOW.
                onStorage(packet, storage);
                open(storage);
                return;
            }
            case WINDOW_MARKET:
                open(new RecruitWindow(world));
                return;
            case WINDOW_ITEM_BAG:
                open(new ItemBagScreen(world));
                return;
            case WINDOW_HAND_IN: {
                // int quest, String name, byte n, n x {byte kind, short item, short amount, short held}
                Zone quest = new Zone(packet.readInt());
                quest.name = packet.readString();
                for (int n = packet.readByte(); n > 0; n--) {
                    // The constructor takes kind, item and amount; the fourth short, the amount
                    // held, goes to count.
                    Requirement step = new Requirement(packet.readByte(), packet.readShort(), packet.readShort());
                    step.count = packet.readShort();
                    quest.requirements.addElement(step);
                }
                // The quest is made current before the InventoryWindow is created.
                world.setCurrentZone(quest);
                open(new InventoryWindow(world));
                return;
            }
            default:
                open(new TradeWindow3(world, packet.readString()));
        }
    }

    /**
     * The purse and the bags: int gold, int silver, int bronze, int copper, int bound gold, byte n, n x {byte
     * bag (0 the bag, 1 the storage), short size, the {@link Player#loadBag} payload}.
     */
    static void readBags(Packet packet) {
        Player me = Player.getInstance();
        // The order follows the wire: gold, then silver, bronze and copper into guardStat,
        // speedStat and luckStat, then bound gold.
        me.gold = packet.readInt();
        me.guardStat = packet.readInt();
        me.speedStat = packet.readInt();
        me.luckStat = packet.readInt();
        me.boundGold = packet.readInt();
        for (int n = packet.readByte(); n > 0; n--) {
            byte which = packet.readByte();
            short size = packet.readShort();
            Item[] items = me.getItems(which);
            // The bag array is kept while its size is unchanged and replaced only on a new size.
            // which 0 replaces inventory; any other value replaces items.
            if (items == null || items.length != size) {
                items = new Item[size];
                if (which == 0) {
                    me.inventory = items;
                } else {
                    me.items = items;
                }
            }
            Player.loadBag(packet, items);
        }
    }

    /**
     * Answers to 30 (GameScreen.OP_ACTION) that are the items': ACT_OPEN of a smith window (no payload), of
     * a shop category or a page of the item mall (String title, byte tab, short n, n x {@link #readShopItem}:
     * ItemPanel and TradeScreen read them from GameScreen.overlays); ACT_SLOT, ACT_INVENTORY and
     * ACT_USE_ITEM bring the bags. False for the other kinds and values.
     */
    static boolean onAction(Packet packet, int kind, int value) {
        if (kind == GameScreen.ACT_SLOT || kind == GameScreen.ACT_INVENTORY || kind == GameScreen.ACT_USE_ITEM) {
            readBags(packet);
            return true;
        }
        GameScreen world = GameScreen.getInstance();
        // The ids smithWindow knows open a window with no payload, before the shop branch is
        // tried.
        BaseScreen2 smith = kind == GameScreen.ACT_OPEN ? smithWindow(world, value) : null;
        if (smith != null) {
            open(smith);
            return true;
        }
        // the item mall's pages (TradeScreen asks 6, 7, 39, 40)
        int mallPage = value == 6 ? 0 : value == 7 ? 1 : value == 39 ? 2 : value == 40 ? 3 : -1;
        // && binds tighter than ||. The refused cases are other kinds, negative values, values
        // over 38 that are not mall pages, and 31. So 39 passes and 41 does not, and nothing after
        // the header is read when false is returned.
        if (kind != GameScreen.ACT_OPEN || value < 0 || value > 38 && mallPage < 0 || value == 31) {
            return false;
        }
        String title = packet.readString();
        byte tab = packet.readByte();
        Vector goods = new Vector();
        for (int n = packet.readShort(); n > 0; n--) {
            goods.addElement(readShopItem(packet));
        }
        // Set before any window is built or reloaded, since ItemPanel and TradeScreen read the
        // goods from overlays.
        world.overlays = goods;
        if (mallPage >= 0) {
            TradeScreen mall = EventReplies.top(TradeScreen.class);
            if (mall == null) {
                open(new TradeScreen(world));
            } else {
                // An open mall only reloads the tab with empty arrays instead of stacking a second
                // TradeScreen.
                mall.loadTab(mallPage, new Item[0][], new boolean[0]);
            }
            return true;
        }
        ItemPanel shop = EventReplies.top(ItemPanel.class);
        // The same category on top reloads in place; another category opens a new window.
        if (shop != null && shop.category == value) {
            shop.loadTab(tab);
        } else {
            open(new ItemPanel(world, (byte) value, title, tab));
        }
        return true;
    }

    /** The windows of the smith's menu (ActionMenu2.openLevelMenu, actions 11, 207, 201) by the window id they ask for. */
    static BaseScreen2 smithWindow(GameContext context, int value) {
        switch (value) {
            case 81: return new TradeWindow2(context);
            case 82: return new ViewPanelL(context);
            case 83: return new ArmyPanel(context);
            case 84: return new ViewPanelM(context);
            case 85: return new FusionWindow(context);
            case 86: return new ItemResetScreen(context);
            case 87: return new FusionPanel(context);
            case 90: return new TradeWindow(context);
            case 94: return new BoardView(context);
            case 95: return new ForgeWindow(context);
            case 49: return new ItemBoxPanel(context);
            case 50: return new ItemSellPanel(context);
            default: return null;
        }
    }

    /**
     * A shop entry: short entry id, short item id, boolean bundle, byte currency (0 gold .. 4 points), int price,
     * int count (the mall's Special tab: the price now), int base value (the price it had: the tab's discount).
     */
    static Item readShopItem(Packet packet) {
        Item item = new Item();
        // The entry id is kept in tierLevel.
        item.tierLevel = packet.readShort();
        item.itemId = packet.readShort();
        item.isBundle = packet.readBoolean();
        byte currency = packet.readByte();
        int price = packet.readInt();
        if (currency == 0) {
            item.goldAmount = price;
        } else if (currency == 1) {
            item.silverAmount = price;
        } else if (currency == 2) {
            item.bronzeAmount = price;
        } else if (currency == 3) {
            item.copperAmount = price;
        } else {
            item.pointAmount = price;
        }
        item.setCount(packet.readInt());
        item.baseValue = packet.readInt();
        return item;
    }

    /** Market rows: byte n, n x {long id, String seller, int price, int end (seconds), {@link Item#load} payload}. */
    static RecordEntry[] readListings(Packet packet) {
        RecordEntry[] rows = new RecordEntry[packet.readByte()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new RecordEntry();
            // Fields as stored: the id goes in timestamp, the seller in name, the price in score,
            // the end seconds in rank and the item in owner.
            rows[i].timestamp = packet.readLong();
            rows[i].name = packet.readString();
            rows[i].score = packet.readInt();
            rows[i].rank = packet.readInt();
            rows[i].owner = new Item();
            rows[i].owner.load(packet);
        }
        return rows;
    }

    /** Answers to the item requests, under the request's opcode. */
    static void onAnswer(Packet packet) {
        switch (packet.opcode) {
            case BAG_COUNT:
            case MOVE:
            case BAGS:
                readBags(packet);
                return;
            case ENHANCE:
                onEnhanced(packet.readByte(), packet);
                return;
            case REMOVE_GEMS: {
                byte status = packet.readByte();
                readBags(packet);
                TradeWindow window = EventReplies.top(TradeWindow.class);
                if (window != null) {
                    // readBags ran first, so takeAgain finds the item in the new bag.
                    window.inputs[0] = takeAgain(window.inputs[0]);
                    window.resultSet = status > 0;
                }
                return;
            }
            case RESET: {
                byte status = packet.readByte();
                readBags(packet);
                ItemResetScreen window = EventReplies.top(ItemResetScreen.class);
                if (window != null) {
                    window.slots7[0] = takeAgain(window.slots7[0]);
                    window.loaded = status > 0;
                }
                return;
            }
            case BUY: {
                byte status = packet.readByte();
                readBags(packet);
                Command form = EventReplies.top(Command.class);
                // The form closes only on success; on refusal it stays open.
                if (status > 0 && form != null) {
                    form.goBack();
                }
                return;
            }
            case BROWSE: {
                short page = packet.readShort();
                GameScreen.getInstance().effectsB = readListings(packet);
                RecruitWindow market = EventReplies.top(RecruitWindow.class);
                if (market != null) {
                    market.amount = page;
                    market.buildFirstList();
                }
                return;
            }
            case MY_LISTINGS: {
                GameScreen.getInstance().buildings = readListings(packet);
                RecruitWindow market = EventReplies.top(RecruitWindow.class);
                if (market != null) {
                    market.buildSecondList();
                }
                return;
            }
            case LIST:
            case BUY_LISTING:
            case CANCEL_LISTING: {
                byte status = packet.readByte();
                readBags(packet);
                RecruitWindow market = EventReplies.top(RecruitWindow.class);
                if (market != null) {
                    // A successful listing has left the bag, so the window drops it. After any
                    // other answer the window takes the item again from the new bag.
                    market.pendingItem = packet.opcode == LIST && status > 0 ? null : takeAgain(market.pendingItem);
                    market.buildGrids();
                    RecruitWindow.requestRefresh();
                }
                return;
            }
            case OFFER:
                onPartnerOffer(packet);
                return;
            case CONFIRM:
            case CANCEL: {
                readBags(packet);
                TradeWindow3 trade = EventReplies.top(TradeWindow3.class);
                if (trade != null) {
                    // the bag came back as the server keeps it: nothing goes back from the window
                    java.util.Arrays.fill(trade.offerItems, null);
                    trade.pendingGold = 0;
                    trade.goBack();
                }
                return;
            }
            case TRADE_REQUEST:
                open(new TradeWindow3(GameScreen.getInstance(), packet.readString()));
                return;
            case GIFT: {
                byte status = packet.readByte();
                readBags(packet);
                ItemPurchaseDialog gift = EventReplies.top(ItemPurchaseDialog.class);
                if (status > 0 && gift != null) {
                    gift.goBack();
                }
                return;
            }
            default:
        }
    }

    /** -123/-46, -45, -82 and the storage window: int x 4, the money kept in the storage by kind (as UpgradePanel's), then the bags. */
    static void onStorage(Packet packet, InventoryWindow2 storage) {
        // All four ints are read before the window lookup, so the packet stays aligned even when
        // no storage window is open.
        int[] kept = {packet.readInt(), packet.readInt(), packet.readInt(), packet.readInt()};
        // A null storage means an answer packet, so the top storage window gets the values.
        storage = storage != null ? storage : EventReplies.top(InventoryWindow2.class);
        if (storage != null) {
            storage.expAmount = kept[0];
            storage.goldAmount = kept[1];
            storage.healAmount = kept[2];
            storage.manaAmount = kept[3];
            storage.showSlots = true;
        }
        // ITEM_WINDOW carries no bags after the money.
        if (packet.opcode != ITEM_WINDOW) {
            readBags(packet);
        }
    }

    /** -123/-53 (the item bag's items opened) and 10 (the hand-in): what was put in came back in the bag. */
    static void onPutIn(Packet packet) {
        byte status = packet.readByte();
        readBags(packet);
        ItemGridMenu window = packet.opcode == HAND_IN ? EventReplies.top(InventoryWindow.class)
                : EventReplies.top(ItemBagScreen.class);
        if (window != null) {
            // Held items are dropped whatever the status, since the bag came back whole. The
            // window closes only on success.
            java.util.Arrays.fill(window instanceof InventoryWindow ? ((InventoryWindow) window).items : ((ItemBagScreen) window).slots4, null);
            if (status > 0) {
                window.goBack();
            }
        }
    }

    /** 107: byte status (1 failed, 2 done, 3 done with the bonus; 0 refused), then the bags. */
    private static void onEnhanced(byte status, Packet packet) {
        readBags(packet);
        TradeWindow2 forge = EventReplies.top(TradeWindow2.class);
        if (forge == null) {
            return;
        }
        // the materials are spent (what is left came back in the bag); the item shows its new level
        java.util.Arrays.fill(forge.bag, null);
        forge.offers[2] = null;
        forge.offers[0] = takeAgain(forge.offers[0]);
        forge.statusCode = status;
        // The forge blinks for 70 on any status but 0, failures included.
        forge.blinkTimer = status > 0 ? 70 : 0;
    }

    /** 82 from the partner: int gold, byte n, n x {@link Item#load} payload; the partner is ready. */
    private static void onPartnerOffer(Packet packet) {
        TradeWindow3 trade = EventReplies.top(TradeWindow3.class);
        // The offer is read in full whether or not a trade window is open.
        int gold = packet.readInt();
        Item[] items = new Item[packet.readByte()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item();
            items[i].load(packet);
        }
        if (trade == null) {
            return;
        }
        trade.gold = gold;
        java.util.Arrays.fill(trade.partnerItems, null);
        // Items past partnerItems.length are dropped.
        System.arraycopy(items, 0, trade.partnerItems, 0, Math.min(items.length, trade.partnerItems.length));
        trade.readyCount = 1;
        trade.deadline = Util.now() + 6000L;
    }

    /** A window held {@code held} out of the bag; the bag came again: hold the new copy, out of the bag. */
    private static Item takeAgain(Item held) {
        if (held == null) {
            return null;
        }
        // rank names the bag (0 is the inventory) and sortKey the slot, which must lie within the
        // new bag array. Returns null when that slot is now empty.
        Item[] items = Player.getInstance().getItems(held.rank);
        Item fresh = items[held.sortKey];
        if (fresh == null) {
            return null;
        }
        // Copying rank lets a later call find the item again. Clearing the slot keeps it from
        // showing both in the bag and in the window.
        fresh.rank = held.rank;
        items[held.sortKey] = null;
        return fresh;
    }

    /* ---------------------------------------------------------------- the smith's other windows */

    /** {@link #SKILL_POINTS}: int points. */
    static void onSkillPoints(Packet packet) {
        Player.getInstance().skillPoints = packet.readInt();
    }

    /** Answers of the smith's other windows (opcode, or -123's sub-opcode {@code op}): byte status, [108: short slot of the result,] the bags. */
    static void onSmith(Packet packet, int op) {
        byte status = packet.readByte();
        // The slot comes between the status and the bags, and only for FUSE.
        short slot = op == FUSE ? packet.readShort() : -1;
        readBags(packet);
        ArmyPanel fuse = EventReplies.top(ArmyPanel.class);
        if (op == FUSE && fuse != null) {
            // done or failed: the materials are spent and the kept item shows in the result slot
            for (int i = 0; i < fuse.slots8.length; i++) {
                // Success spends the materials; failure or refusal takes each one back from the
                // new bag.
                fuse.slots8[i] = status > 0 ? null : takeAgain(fuse.slots8[i]);
            }
            // The result is looked up at the sent slot of the inventory.
            fuse.selected = status > 0 ? takeAgain(Player.getInstance().inventory[slot]) : null;
        }
        FusionPanel transfer = EventReplies.top(FusionPanel.class);
        if (op == TRANSFER && transfer != null) {
            // the stone is spent; both items show their new levels
            transfer.slots3[2] = status > 0 ? null : takeAgain(transfer.slots3[2]);
            transfer.slots3[0] = takeAgain(transfer.slots3[0]);
            transfer.slots3[1] = takeAgain(transfer.slots3[1]);
        }
        BoardView unlock = EventReplies.top(BoardView.class);
        if (op == UNLOCK && unlock != null) {
            // the others are merged into the first sent (of the held item's kind): it stays alone on the board
            Item kept = null;
            // takeAgain runs on every slot even on success, clearing each one from the bag. kept
            // is the first item still found.
            for (int i = 0; i < unlock.boardSlots.length; i++) {
                Item again = takeAgain(unlock.boardSlots[i]);
                kept = kept != null ? kept : again;
                unlock.boardSlots[i] = status > 0 ? null : again;
            }
            // On success only the kept item stays, in slot 0. Otherwise the slots hold what came
            // back.
            unlock.boardSlots[0] = status > 0 ? kept : unlock.boardSlots[0];
        }
        ViewPanelL refine = EventReplies.top(ViewPanelL.class);
        if (op == REFINE && refine != null) {
            // done: the materials are spent and the refined item shows in the result slot too
            Item item = refine.offerItems[0] = takeAgain(refine.offerItems[0]);
            for (int i = 0; i < refine.packItems.length; i++) {
                refine.packItems[i] = status > 0 ? null : takeAgain(refine.packItems[i]);
            }
            refine.offerItems[1] = status > 0 ? item : null;
            // Integer division: a basePrice of 25 gives 25 / 10 * 100 + 150 = 350 of item 165.
            int stones = item == null ? 0 : item.getType().basePrice / 10 * 100 + 150;
            // The panel flashes for 70 only on a refusal when fewer than that count are held.
            refine.flashTimer = status == 0 && Player.getInstance().getItemCount(165) < stones ? 70 : 0;
        }
        ViewPanelM fill = EventReplies.top(ViewPanelM.class);
        if (op == FILL && fill != null) {
            // the materials are spent; the attribute labels show the item's new values
            fill.sourceSlots[0] = takeAgain(fill.sourceSlots[0]);
            for (int i = 0; i < fill.resultSlots.length; i++) {
                fill.resultSlots[i] = status > 0 ? null : takeAgain(fill.resultSlots[i]);
            }
        }
        ItemSellPanel sell = EventReplies.top(ItemSellPanel.class);
        ItemBoxPanel recycle = EventReplies.top(ItemBoxPanel.class);
        ItemGridScreen exchange = EventReplies.top(ItemGridScreen.class);
        // Picks the held array of the window the op belongs to. For any other op the empty array
        // makes the loop do nothing.
        Item[] given = op == SELL && sell != null ? sell.items : op == RECYCLE && recycle != null ? recycle.items
                : op == EXCHANGE && exchange != null ? exchange.slots : new Item[0];
        for (int i = 0; i < given.length; i++) {
            given[i] = status > 0 ? null : takeAgain(given[i]);
        }
        FusionWindow reroll = EventReplies.top(FusionWindow.class);
        if (op == REROLL && reroll != null) {
            // the rerolled item waits in the middle slot until it is accepted (the window's own buttons)
            reroll.inputSlots[2] = takeAgain(reroll.inputSlots[2]);
            // Order matters: this line reads inputSlots[0] before the next line replaces it. On
            // success slot 1 gets the item again from the bag and slot 0 keeps the old object;
            // otherwise slot 1 empties and slot 0 is taken again.
            reroll.inputSlots[1] = status > 0 ? takeAgain(reroll.inputSlots[0]) : null;
            reroll.inputSlots[0] = status > 0 ? reroll.inputSlots[0] : takeAgain(reroll.inputSlots[0]);
            reroll.pending = status > 0;
        }
        ForgeWindow dismantle = EventReplies.top(ForgeWindow.class);
        if (op == DISMANTLE && dismantle != null) {
            dismantle.inputs[0] = takeAgain(dismantle.inputs[0]);
        }
    }

    /** -123/-39: the item of the FusionWindow as the server keeps it ({@link Item#load} payload). */
    static void onRerollDetails(Packet packet) {
        Item item = new Item();
        item.load(packet);
        FusionWindow window = EventReplies.top(FusionWindow.class);
        if (window != null) {
            // A negative itemId marks no item, so the display is cleared.
            window.display = item.itemId < 0 ? null : item;
        }
    }

    /** -52: what dismantling the item of the ForgeWindow gives: byte n, n x {@link Item#load} payload. */
    static void onDismantlePreview(Packet packet) {
        Item[] results = new Item[packet.readByte()];
        for (int i = 0; i < results.length; i++) {
            results[i] = new Item();
            results[i].load(packet);
        }
        ForgeWindow window = EventReplies.top(ForgeWindow.class);
        if (window != null) {
            window.results = results;
        }
    }
}
