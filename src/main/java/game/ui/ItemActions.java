package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

import sg188.ItemResetScreen;

/**
 * What the item popup ({@link ItemMenu}) offers for an item, by the window it was tapped in, and what each
 * action does. Items tapped in a window's bag tab go into the window: into the forge slots (TradeWindow2,
 * TradeWindow, ItemResetScreen, FusionPanel, ArmyPanel), the storage (InventoryWindow2, through
 * AmountWindow), a market listing (RecruitWindow) or a trade offer (TradeWindow3); each window then sends its
 * own request. Elsewhere an item is used, worn or opened ({@link GameScreen#sendItemUse(Item)}; a stack asks
 * how many first, QuantityDialog2).
 */
final class ItemActions {

    /**
     * Stored as Integer in the {label, action} pairs. Any other code, 0 included, does nothing in
     * run.
     */
    static final int USE = 1, EQUIP = 2, OPEN = 3, TRADE = 4, PUT_IN = 5, STORE = 6, TAKE = 7, SELL = 8, ATTACH = 9;

    static final String PUT_IN_LABEL = "Put in", STORE_LABEL = "Store", TAKE_LABEL = "Take", SELL_LABEL = "Sell";

    /** The item mall's rows (TradeScreen) also send an item as a gift (ItemPurchaseDialog, request -33). */
    static final int GIFT = 10;
    /** Into the item bag (ItemBagScreen) or the quest hand-in (InventoryWindow), which send them (-123/-53, 10). */
    static final int PUT_IN_WINDOW = 11;
    static final String GIFT_LABEL = "Gift", GIFT_PROMPT = "Send %s as a gift to:";

    private ItemActions() {
    }

    /** The actions for {@code item} tapped in {@code window}: {label, Integer action} pairs. */
    static Vector forItem(WidgetContainer window, Item item) {
        Vector actions = new Vector();
        // The bag tab is the last tab of a SelectableListScreen. Any other window never counts as
        // its bag tab.
        boolean bagTab = window instanceof SelectableListScreen
                && ((SelectableListScreen) window).getSelectedIndex() == ((SelectableListScreen) window).getLastIndex();
        if (window instanceof InventoryWindow2) {
            add(actions, bagTab ? STORE_LABEL : TAKE_LABEL, bagTab ? STORE : TAKE);
        } else if (window.getClass() == ItemGridMenu.class) {
            if (item.isWearable()) {
                add(actions, Caption.T, EQUIP);
            } else {
                add(actions, item.isBundle ? Caption.U : Caption.am, item.isBundle ? OPEN : USE);
            }
        } else if (window instanceof TradeScreen) {
            add(actions, GIFT_LABEL, GIFT);
        } else if (!bagTab) {
            return actions;
        } else if (window instanceof RecruitWindow) {
            add(actions, SELL_LABEL, SELL);
        } else if (window instanceof ItemBagScreen || window instanceof InventoryWindow) {
            add(actions, PUT_IN_LABEL, PUT_IN_WINDOW);
        } else if (window instanceof MailScreen) {
            add(actions, PUT_IN_LABEL, ATTACH);
        } else if (window instanceof TradeWindow3) {
            add(actions, Caption.aC, TRADE);
        } else if (window instanceof TradeWindow2 || window instanceof TradeWindow || window instanceof ItemResetScreen
                || window instanceof FusionPanel || window instanceof ArmyPanel || window instanceof BoardView
                || window instanceof ForgeWindow || window instanceof ViewPanelL || window instanceof ViewPanelM
                || window instanceof ItemSellPanel || window instanceof ItemBoxPanel || window instanceof ItemGridScreen
                || window instanceof FusionWindow) {
            add(actions, PUT_IN_LABEL, PUT_IN);
        }
        return actions;
    }

    private static void add(Vector actions, String label, int action) {
        actions.addElement(new Object[] {label, Integer.valueOf(action)});
    }

    /** Runs {@code action} on {@code item} for {@code window}. */
    static void run(WidgetContainer window, Item item, int action) {
        // Every window reaching here must be a BaseScreen2.
        GameContext context = ((BaseScreen2) window).layer;
        switch (action) {
            case USE:
                // Only a stack asks for a count. A single item goes straight to the request.
                if (item.getCount() > 1) {
                    context.push(new QuantityDialog2(context, item));
                    return;
                }
                // fall through: one item is used at once
            case EQUIP:
            case OPEN:
                GameScreen.sendItemUse(item);
                return;
            case STORE:
                context.push(new AmountWindow(context, item));
                return;
            case TAKE: {
                // one request moves both ways: a storage slot travels as -1 - slot
                Item stored = item.copy();
                // -1 - slot maps slot 0 to -1 and slot 3 to -4, so every storage slot is negative.
                // The copy leaves the item itself untouched.
                stored.sortKey = -1 - item.sortKey;
                context.push(new AmountWindow(context, stored));
                return;
            }
            case SELL: {
                RecruitWindow market = (RecruitWindow) window;
                // Only one listing at a time: the previous item goes back to the bag first.
                putBack(market.pendingItem);
                // putBack picks the list by rank. Zeroing it means every held item is returned
                // through getItems(0).
                item.rank = 0;
                market.pendingItem = take(item);
                market.setSelectedIndex(0);
                market.tabs.select(1);
                market.refreshEntries();
                return;
            }
            case TRADE: {
                TradeWindow3 trade = (TradeWindow3) window;
                // Only in phase 0. When the offer is full, the item stays in the bag and the
                // selection does not change.
                if (trade.phase == 0 && place(trade.offerItems, item)) {
                    trade.setSelectedIndex(0);
                }
                return;
            }
            case ATTACH: {
                // the mail's item slot (MailScreen gives it back to the bag when the window closes)
                MailScreen mail = (MailScreen) window;
                putBack(mail.attachedItem);
                item.rank = 0;
                mail.attachedItem = take(item);
                // Switches to the tab just before the bag tab.
                mail.setSelectedIndex(mail.getLastIndex() - 1);
                return;
            }
            case GIFT: {
                ItemPurchaseDialog gift = new ItemPurchaseDialog(context, Util.format(GIFT_PROMPT, item.getType().name), 0, 300);
                gift.itemId = item.itemId;
                context.push(gift);
                return;
            }
            case PUT_IN_WINDOW:
                // forItem offers this action only for these two windows. A full list leaves the
                // item in the bag, yet the first tab is still selected.
                place(window instanceof ItemBagScreen ? ((ItemBagScreen) window).slots4 : ((InventoryWindow) window).items, item);
                ((SelectableListScreen) window).setSelectedIndex(0);
                return;
            case PUT_IN:
                putIn(window, item);
                ((SelectableListScreen) window).setSelectedIndex(0);
                return;
            default:
        }
    }

    /** Puts a bag item into the forge window's slot for it. */
    private static void putIn(WidgetContainer window, Item item) {
        // Zeroed first, for the same reason as in run: putBack returns held items through
        // getItems(rank).
        item.rank = 0;
        if (window instanceof TradeWindow2) {
            TradeWindow2 forge = (TradeWindow2) window;
            if (item.isTypeTwentyOne()) {
                place(forge.bag, item);
            } else {
                putBack(forge.offers[0]);
                forge.offers[0] = take(item);
            }
        } else if (window instanceof TradeWindow) {
            TradeWindow gems = (TradeWindow) window;
            putBack(gems.inputs[0]);
            gems.inputs[0] = take(item);
            gems.resultSet = false;
            gems.buildGrids();
        } else if (window instanceof ItemResetScreen) {
            ItemResetScreen reset = (ItemResetScreen) window;
            putBack(reset.slots7[0]);
            reset.slots7[0] = take(item);
            reset.loaded = false;
        } else if (window instanceof FusionPanel) {
            FusionPanel fusion = (FusionPanel) window;
            // selectedSlot 1..3 maps to slots 0..2, clamped at both ends. For example, 0 gives 0
            // and 5 gives 2.
            int slot = Math.max(0, Math.min(2, fusion.selectedSlot - 1));
            putBack(fusion.slots3[slot]);
            fusion.slots3[slot] = take(item);
        } else if (window instanceof ArmyPanel) {
            place(((ArmyPanel) window).slots8, item);
        } else if (window instanceof BoardView) {
            // the first item holds the others: its preview counts them
            BoardView board = (BoardView) window;
            place(board.boardSlots, item);
            // The first held item stays the holder once one is set.
            board.setHeld(board.heldItems[0] == null ? item : board.heldItems[0]);
        } else if (window instanceof ViewPanelL) {
            // the item first, then the materials
            ViewPanelL refine = (ViewPanelL) window;
            if (refine.offerItems[0] == null) {
                refine.offerItems[0] = take(item);
            } else {
                place(refine.packItems, item);
            }
        } else if (window instanceof ViewPanelM) {
            // the item, or a material (item 160)
            ViewPanelM fill = (ViewPanelM) window;
            if (item.itemId == 160) {
                place(fill.resultSlots, item);
            } else {
                putBack(fill.sourceSlots[0]);
                fill.sourceSlots[0] = take(item);
            }
        } else if (window instanceof ItemSellPanel) {
            place(((ItemSellPanel) window).items, item);
        } else if (window instanceof ItemBoxPanel) {
            place(((ItemBoxPanel) window).items, item);
        } else if (window instanceof ItemGridScreen) {
            place(((ItemGridScreen) window).slots, item);
        } else if (window instanceof FusionWindow) {
            // the item (its attributes fill the window's list) or the reroll stone (item 658)
            FusionWindow reroll = (FusionWindow) window;
            // Item 658 always goes to slot 2 and everything else to slot 0. Slot 1 is never filled
            // here.
            int slot = item.itemId == 658 ? 2 : 0;
            putBack(reroll.inputSlots[slot]);
            reroll.inputSlots[slot] = take(item);
            reroll.buildGrids();
        } else if (window instanceof ForgeWindow) {
            // the server tells what dismantling it gives (results)
            ForgeWindow forge = (ForgeWindow) window;
            putBack(forge.inputs[0]);
            forge.inputs[0] = take(item);
            // Cleared until the server answers the new request.
            forge.results = null;
            forge.forgeWindowRequest();
        }
    }

    /** Puts the item into the first free place of {@code slots}, out of the bag; false when full. */
    private static boolean place(Item[] slots, Item item) {
        // The first null slot wins. A full array leaves the item in the bag.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = take(item);
                return true;
            }
        }
        return false;
    }

    /** Takes the item out of the bag (the window gives it back when it closes). */
    private static Item take(Item item) {
        // sortKey must be a valid index into the bag.
        Player.getInstance().inventory[item.sortKey] = null;
        return item;
    }

    /** Gives an item a window held back to its place in the bag. */
    private static void putBack(Item item) {
        // Null is an empty slot, so there is nothing to return.
        if (item != null) {
            Player.getInstance().getItems(item.rank)[item.sortKey] = item;
        }
    }
}
