/*
 * Runs an item upgrade screen inside a tabbed slot panel. Section 0 holds a target item, a preview
 * of that item one level higher, an optional bonus item and a 4×4 bag of materials. Each tick,
 * buildGrids turns the materials' summed value into a success percentage and looks up a gold cost
 * for the next level. It also decides whether the upgrade may be sent. sendTrade checks those
 * results and queues a request naming the target, bonus and material slots. Items placed in the
 * panel are removed from the player's inventory arrays and written back by clearDragWidget or
 * setSelectedIndex.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class TradeWindow2 extends SlotPanel
{
    /**
     * Index 0 is the target item, index 1 is a preview copy built by buildGrids, and index 2 is
     * the optional bonus item.
     */
    public Item[] offers = new Item[3];
    
    /**
     * Material slots drawn by the 4×4 grid; addToBag fills the first null entry, and buildGrids
     * sums their values.
     */
    public Item[] bag = new Item[16];
    
    /**
     * Four grids: the target, preview and bonus cells, plus the 4×4 material grid at index 3.
     * createHitAreas registers them with ids 1001 to 1004.
     */
    private GridSlider[] buttons7;
    
    private Button confirmButton7;
    
    private Button cancelButton;
    
    /**
     * Set by handleHit to 1 to 4 to record which of the four grids was last pressed.
     */
    public int mode7;

    /**
     * Sum of the material values, recomputed from zero on every buildGrids call.
     */
    private long offerValue = 0L;

    private long targetValue = 0L;

    /**
     * Whole-number success percentage, offerValue*100/targetValue, left at 0 when there is no
     * target value.
     */
    private long percent = 0L;

    /**
     * Gold needed for the next level, taken from the cost table of the target's type.
     */
    private int requiredValue = 0;

    /**
     * False when the player lacks gold or the target cannot be upgraded; sendTrade refuses while
     * false.
     */
    private boolean canAccept = false;

    private boolean active;

    /**
     * Counts down once per startThreads call; paint uses it to flash the cost or result messages.
     */
    public int blinkTimer = 0;

    /**
     * Read by paint: 1 shows the failure text, 2 the success text, 3 the success-with-bonus text.
     */
    public int statusCode = 0;

    /**
     * Effect drawn over the target cell; startThreads drops it once it reports itself expired.
     */
    public Projectile pointer;
    
    public ItemList itemList;

    /**
     * Inventory items of category 21, rebuilt by refreshSlots and consumed from the front by the
     * hint logic in startThreads.
     */
    private Vector pendingItems;
    
    public TradeWindow2(GameContext context)
    {
        super(context,new String[] {Caption.commandLabels[1], Caption.itemSlotLabel});                
        // All four grids share y offsets from the header height so they move with it. The material
        // grid is 128×128 with 32-pixel steps and 4×4 cells.
        buttons7 = new GridSlider[4];                   
        buttons7[0] = new GridSlider((byte)1, 162, getHeaderHeight()+20, 30, 30, 30, 1, 1);
        buttons7[1] = new GridSlider((byte)1, 242, getHeaderHeight()+20, 30, 30, 30, 1, 1);
        buttons7[2] = new GridSlider((byte)1, 202, getHeaderHeight()+65, 30, 30, 30, 1, 1);
        buttons7[3] = new GridSlider((byte)1, 14, getHeaderHeight()+20, 128, 128, 32, 4, 4);
        // The confirm button fires id 0 and the auto-fill button fires id 2002; handleHit
        // dispatches on those ids.
        confirmButton7 = addButton(width-70, height-33, Caption.commandLabels[1], this, 0, -8);
        addToSection(confirmButton7, 0);
        cancelButton = addButton(109, height-33, Caption.autoFillLabel, this, 2002, -8);
        addToSection(cancelButton, 0);
        StringTable table = new StringTable(2000, Caption.gradeNames);
        StringTable table2 = table;
        StringTable table3 = table;
        int count = table.strings.length;
        // On screens 240 pixels tall or less the list box shows 3 fewer rows, so it fits above the
        // buttons.
        if (Game2.getInstance().screenHeight <= 240)
        {
            count -= 3;
        }
        // Within the auto-fill branch of handleHit, the list's model size is the highest material
        // rank that auto-fill will take.
        itemList = addListBox(14, height-32, 90, count, table2, this, 1);        
        itemList.setSelectedIndex(Settings.getInstance().get(7));
        addToSection(itemList, 0);
    }
    
    @Override
    public final void refreshSlots()
    {
        // Rebuilt on every call, so an entry removed by the hint logic returns on the next refresh
        // while the item is still in the inventory.
        pendingItems = new Vector();
        // Sized to the whole inventory; tradable items are packed to the front and the remaining
        // entries stay null.
        slots = new Item[Player.getInstance().inventory.length];
        int index = 0;
        for (int i = 0; i < Player.getInstance().inventory.length; i++)
        {
            Item item;
            if ((item = Player.getInstance().inventory[i]) != null && item.isTradable()) 
            {
                slots[index] = item;
                index++;
            }
            // Checked separately from tradability, so a category 21 item goes into pendingItems
            // even if it is not copied into slots.
            if (item != null && item.getType().category == 21)
            {
                pendingItems.add(item);
            }
        }
    }
    
    @Override
    public final void startThreads()
    {
        try
        {
            // place the hint marker for the current screen step
            if (GameScreen.getInstance().selectedIndex == 9 && GameScreen.getInstance().hoverIndex == 10) 
            {
                if (offers[0] == null)
                {
                    Item sharp = null;
                    Player player = Player.getInstance();                            
                    // Scans from the last inventory slot down, so the category 1 item nearest the
                    // end is chosen.
                    for (int inventorySlot = Player.getInstance().inventory.length-1; inventorySlot >= 0; inventorySlot--)
                    {
                        if (player.inventory[inventorySlot] != null)
                        {                                    
                            Item selected;
                            if ((selected = player.inventory[inventorySlot]).getType().category == 1) 
                            {
                                sharp = selected;
                                break;
                            }
                        }
                    }                                
                    Item candidate;
                    // With no such item, or one still at level 0 or below, the marker points at a
                    // tab or a spot in the panel instead of a slot.
                    if ((candidate = sharp) == null || candidate.level <= 0) 
                    {
                        if (getSelectedIndex() != 1) 
                        {
                            Game2.getInstance().tracker.trackState(x+170, y+15);
                        } else if (focusWidget == null)
                        {
                            Game2.getInstance().tracker.trackState(x+270, y+50);
                        }
                    } else if (getSelectedIndex() != getLastIndex()) 
                    {
                        Game2.getInstance().tracker.trackState(x+245, y+15);
                    } else 
                    {
                        int[] position = null;
                        for (int mark = 0; mark < slots.length; mark++)
                        {
                            if (slots[mark] != null && slots[mark].getType().category == 1 && slots[mark].level == 0) 
                            {
                                // Slots are laid out 9 per row in 32-pixel cells; for example slot
                                // 11 gives (2*32, 1*32) = (64, 32).
                                position = new int[] {mark%9*32, mark/9*32};
                                break;
                            }                        
                        }
                        if (position != null && focusWidget == null) 
                        {
                            Game2.getInstance().tracker.trackState(x+position[0]+20, y+30+position[1]+15);
                        }
                    }
                } else 
                {                            
                    boolean finished;
                    // The material step is done once nothing is pending or the rate has reached
                    // 100 percent. The marker then moves to the tab or the confirm area.
                    if ((finished = pendingItems.size() == 0 || percent >= 100L) != false) 
                    {
                        if (getSelectedIndex() != 0) 
                        {
                            Game2.getInstance().tracker.trackState(x+85, y+15);
                        } else 
                        {
                            Game2.getInstance().tracker.trackState(x+255, y+height-15);
                        }
                    } else if (getSelectedIndex() != getLastIndex()) 
                    {
                        Game2.getInstance().tracker.trackState(x+245, y+15);
                    } else if (focusWidget == null) 
                    {
                        int[] position = null;
                        Item candidate;
                        if (pendingItems.size() != 0)
                        {
                            // Only the head of pendingItems is looked up. It is removed once
                            // found, so the next tick points at the next pending item.
                            candidate = (Item)pendingItems.elementAt(0);
                            for (int i = 0; i < slots.length; i++)
                            {
                                if (slots[i].equals(candidate)) 
                                {
                                    position = new int[] {i%9*32, i/9*32};
                                    pendingItems.removeElementAt(0);
                                    break;
                                }
                            }
                        }                                
                        buildGrids();
                        // If the head item is not in slots and the rate is still under 100, the
                        // marker falls back to a point near the header.
                        if (position == null && percent < 100L) 
                        {
                            Game2.getInstance().tracker.trackState(x+85, y+10);
                            StateTracker tracker;
                            (tracker = Game2.getInstance().tracker).active = true;
                        } else 
                        {
                            if (percent < 100L) 
                            {
                                Game2.getInstance().tracker.trackState(x+position[0]+15,
                                        y+25+position[1]+15);
                            } else 
                            {
                                Game2.getInstance().tracker.trackState(x+85, y+10);
                            }
                        }
                    }
                } 
                // Whichever branch placed the marker, the tracker is switched on afterwards.
                StateTracker tracker;
                (tracker = Game2.getInstance().tracker).active = true;            
            }
            super.startThreads();
            // Section 0 recomputes the upgrade values and ticks every grid; other sections rebuild
            // the slot list from the inventory instead.
            if (getSelectedIndex() == 0) 
            {
                buildGrids();
                for (int i = 0; i < buttons7.length; i++)
                {
                    buttons7[i].startThreads();
                }
            } else 
            {
                refreshSlots();
            }
            if (pointer != null) 
            {
                pointer.updateAndPrune();
                if (pointer.isExpired()) 
                {
                    pointer = null;
                }
            }
            // Stops at 0, and paint treats 0 as "no flash running".
            if (blinkTimer > 0) 
            {
                blinkTimer--;
            }
            return;
        } catch (Exception ex)
        {            
            Util.logError(ex);
        }
    }
    
    private void buildGrids()
    {
        // Every result is reset first, so an empty bag or a missing target never keeps stale
        // values from the previous tick.
        canAccept = true;
        requiredValue = 0;
        percent = 0L;
        targetValue = 0L;
        offerValue = 0L;
        for (int i = 0; i < bag.length; i++)
        {
            if (bag[i] != null) 
            {
                 offerValue += Game2.getInstance().itemValues[bag[i].itemId];
            }
        }
        int mark;
        if (offers[0] != null)
        {
            // The preview is a fresh copy one level higher, capped at 19. For example, level 18
            // becomes 19 and level 19 stays 19.
            offers[1] = offers[0].copy();
            offers[1].isBundle = true;
            if ((mark = offers[1].level+1) > 19) 
            {
                mark = 19;
            }
            offers[1].setLevel(mark);
            // The tables are indexed by the preview level, which is at most 19 after the cap. A
            // type matching none of the three branches keeps cost and target at 0.
            if (offers[0].isWeaponType() && offers[1].level <= 19) 
            {
                requiredValue = Game2.getInstance().weaponUpgradeCost[offers[1].level];
                targetValue = Game2.getInstance().weaponUpgradeTarget[offers[1].level];
            } else if (offers[0].isPrimaryType() && offers[1].level <= 19) 
            {
                requiredValue = Game2.getInstance().primaryUpgradeCost[offers[1].level];
                targetValue = Game2.getInstance().primaryUpgradeTarget[offers[1].level];
            } else if (offers[0].isSecondaryType() && offers[1].level <= 19) 
            {
                requiredValue = Game2.getInstance().secondaryUpgradeCost[offers[1].level];
                targetValue = Game2.getInstance().secondaryUpgradeTarget[offers[1].level];
            }
            long total;
            // Gold and bound gold are widened to long before adding, so the sum of two ints cannot
            // overflow. Both kinds of gold count toward the cost.
            if ((total = (long)Player.getInstance().gold+Player.getInstance().boundGold) < (long)requiredValue) 
            {
                canAccept = false;
            }
            if (targetValue > 0L) 
            {
                // Integer division truncates: a material value of 450 against a target of 1000
                // gives 45.
                percent = offerValue*100L/targetValue;
            }
            // A target that is not an upgrade candidate gets no preview and is refused, whatever
            // the gold and materials.
            if (!offers[0].isUpgradeCandidate()) 
            {
                offers[1] = null; 
                canAccept = false;
            }
        } else 
        {
            offers[1] = null;
        }
    }
    
    @Override
    public final void paint(Graphics graphics)
    {
        try
        {
            // With no later section the window frame is drawn directly; otherwise the parent panel
            // draws its tabs.
            if (getLastIndex() <= 0)         
            {
                drawWindowFull(graphics, x, y, width, height, Caption.panelTitle, (byte)2, hasFooter);
            } else 
            {
                super.paint(graphics);
            }
            if (getSelectedIndex() == 0) 
            {
                TextStyle.drawText(TextStyle.style0, graphics, Caption.materialsTitle, 14, getHeaderHeight()+9, 0, -10831436, -16777216);
                drawItemSlotLabel(graphics, buttons7[0].x, buttons7[0].y, offers[0], buttons7[0].pressedIndex >= 0, Caption.itemSlotLabel);
                drawItemSlotLabel(graphics, buttons7[1].x, buttons7[1].y, offers[1], buttons7[1].pressedIndex >= 0, Caption.resultSlotLabel);
                drawItemSlotLabel(graphics, buttons7[2].x, buttons7[2].y, offers[2], buttons7[2].pressedIndex >= 0, Caption.bonusSlotLabel);
                // The icon's x cycles through 210, 209 and 208 as the tick advances, which gives a
                // small animation.
                IconPainter.drawIcon(graphics, 95, 0, 210-Game2.getInstance().tick/3%3, getHeaderHeight()+25, 20);
                if (offers[0] != null) 
                {
                    TextStyle.drawText(TextStyle.style0, graphics, 
                        (new StringBuilder("(+")).append(offers[0].level).append(")").toString(), 169, getHeaderHeight()+60, 33, -1,
                        -16777216);
                    if (offers[1] != null) 
                    {
                        TextStyle.drawText(TextStyle.style0, graphics, 
                            (new StringBuilder("(+")).append(offers[1].level).append(")").toString(), 249, getHeaderHeight()+60, 33, -1,
                            -16777216);
                    }
                    if (!canAccept) 
                    {
                        // While flashing after a refused send, the message shows when the timer's
                        // last digit is 6 to 9. For example, it shows at 49 down to 46 and is
                        // hidden at 45 down to 40. Once the timer reaches 0 it stays shown.
                        if (blinkTimer == 0 || blinkTimer%10 > 5)
                        {
                            if (offers[0].isUpgradeCandidate()) 
                            {
                                TextStyle.drawText(TextStyle.style0, graphics, Caption.costPrefix+requiredValue+Caption.costSuffix, 149, getHeaderHeight()+108, 0, -65536, -16777216);
                            } else 
                            {
                                TextStyle.drawText(TextStyle.style0, graphics, Caption.notUpgradableText, 149, getHeaderHeight()+108, 0, -2560, -16777216);
                            }
                        }
                    } else if (blinkTimer > 0) 
                    {
                        // The result message is visible for 6 of every 14 ticks (remainders 8 to
                        // 13) until the timer runs out.
                        if (blinkTimer%14 > 7) 
                        {
                            if (statusCode == 1) 
                            {
                                TextStyle.drawText(TextStyle.style0, graphics, Caption.failureTitle, 149, getHeaderHeight()+108, 0, -2560, -16777216);
                                TextStyle.drawText(TextStyle.style0, graphics, Caption.failureDetail, 149, getHeaderHeight()+124, 0, -2560, -16777216);
                            } else 
                            if (statusCode == 2) 
                            {
                                TextStyle.drawText(TextStyle.style0, graphics, Caption.successTitle, 149, getHeaderHeight()+108, 0, -1, -16777216);
                                TextStyle.drawText(TextStyle.style0, graphics, Caption.successDetail, 149, getHeaderHeight()+124, 0, -1, -16777216);
                            } else if (statusCode == 3) 
                            {
                                TextStyle.drawText(TextStyle.style0, graphics, Caption.successTitle, 149, getHeaderHeight()+108, 0, -1, -16777216);
                                TextStyle.drawText(TextStyle.style0, graphics, Caption.successBonusDetail, 149, getHeaderHeight()+124, 0, -1, -16777216);
                            }
                        }
                    } else 
                    {
                        if (offers[0].isUpgradeCandidate()) 
                        {                                    
                            // A bonus item adds 3 points to the shown rate and raises its ceiling
                            // to 100. The shown value is then capped at 100. For example, 98 with
                            // a bonus shows 100.
                            long shownPercent = percent;
                            int shownMax = 99;
                            if (offers[2] != null) 
                            {
                                shownPercent += 3L;
                                shownMax = 100;
                            }
                            if (shownPercent > 100L) 
                            {
                                shownPercent = 100L;
                            }
                            // Above preview level 10 a full rate is shown as the ceiling: 99
                            // without a bonus item and 100 with one.
                            if (offers[1].level > 10 && shownPercent >= 100L) 
                            {
                                TextStyle.drawText(TextStyle.style0, graphics, (new StringBuilder(String.valueOf(Caption.successRateLabel))).append(" ").append(shownMax).append(" %").toString(), 149, getHeaderHeight()+108, 0, -30976, -16777216);
                            } else 
                            {
                                TextStyle.drawText(TextStyle.style0, graphics, (new StringBuilder(String.valueOf(Caption.successRateLabel))).append(" ").append(shownPercent).append(" %").toString(), 149, getHeaderHeight()+108, 0, -30976, -16777216);
                            }
                            // Bound gold is spent first. With a cost of 5000 and 2000 bound gold,
                            // the panel shows 3000 gold and 2000 bound; with 6000 bound it shows 0
                            // gold and 5000 bound.
                            if (requiredValue <= Player.getInstance().boundGold) 
                            {
                                TextStyle.drawText(TextStyle.style0, graphics, (new StringBuilder(String.valueOf(Caption.goldCostLabel))).append(" 0").toString(), 149, getHeaderHeight()+124, 0, -30976, -16777216);
                                TextStyle.drawText(TextStyle.style0, graphics, (new StringBuilder(String.valueOf(Caption.boundGoldCostLabel))).append(" ").append(Util.formatNumber(requiredValue)).toString(), 149, getHeaderHeight()+140, 0, -30976, -16777216);
                            } else
                            {
                                TextStyle.drawText(TextStyle.style0, graphics, (new StringBuilder(String.valueOf(Caption.goldCostLabel))).append(" ").append(Util.formatNumber(requiredValue-Player.getInstance().boundGold)).toString(), 149, getHeaderHeight()+124, 0, -30976, -16777216);
                                TextStyle.drawText(TextStyle.style0, graphics, (new StringBuilder(String.valueOf(Caption.boundGoldCostLabel))).append(" ").append(Util.formatNumber(Player.getInstance().boundGold)).toString(), 149, getHeaderHeight()+140, 0, -30976, -16777216);
                            }
                        } else
                        {
                            TextStyle.drawText(TextStyle.style0, graphics, Caption.notUpgradableText, 149, getHeaderHeight()+108, 0, -2560, -16777216);
                        }
                    }
                }
                paintWith(graphics, buttons7[3]);            
                // The outer loop walks grid rows by step and the inner loop walks cells across.
                // The bag is read in row-major order, so with 4 columns, row 1 cell 2 is bag[6].
                for (int i = 0; i < buttons7[3].count; i++)
                {
                    for (int j = 0; j < buttons7[3].rows; j++)
                    {
                        drawItemSlotNoBorderLabel(graphics, 
                        j*buttons7[3].step, 
                        i*buttons7[3].step, 
                        bag[i*buttons7[3].rows+j], 
                        i*buttons7[3].columns+j == buttons7[3].pressedIndex, "");
                    }
                }
                prepareGraphics(graphics);
                if (pointer != null)
                {
                    // The pointer effect is centred on the target cell.
                    pointer.drawAt(graphics, buttons7[0].x+buttons7[0].step/2, buttons7[0].y+buttons7[0].step/2);
                }
            }
            return;
        } catch (Exception ex)
        {            
            Util.logError(ex);
        }
    }
    
    @Override
    public final Vector createHitAreas()
    {
        Vector vector = super.createHitAreas();
        
        if (getSelectedIndex() == 0)
        {
            for (int i = 0; i < buttons7.length; i++)
            {
                // Ids 1001 to 1004 map to the target, preview, bonus and material grids, matching
                // the cases in handleHit.
                vector.addElement(buttons7[i].newRegion(1001+i, this));
            }
        }
        return vector;
    }
    
    @Override
    public final void handleHit(MapObject event, int x, int y)
    {
        // On the last section, id 0 first returns every placed item to the inventory before the
        // parent handles the hit.
        if (getSelectedIndex() == getLastIndex() && event.kind == 0) 
        {
            clearDragWidget();
        }
        super.handleHit(event, x, y);
        if (getSelectedIndex() == 0) 
        {
            switch (event.kind)
            {
                case 0:
                    // The confirm button sends with confirmation prompts. Id 2001, raised by those
                    // prompts, sends again and skips them.
                    sendTrade(true);
                    break;
                case 2001:
                    sendTrade(false);
                    break;
                case 1001:
                    mode7 = 1;
                    // Pressing one grid clears the pressed cell of all the others, so only one
                    // cell is highlighted at a time.
                    selectButton(event.anchor, event.anchor.pressedIndex);
                    if (offers[0] == null) 
                    {
                        // With no target yet, the panel jumps to section 2 so the player can pick
                        // an item.
                        setSelectedIndex(2);
                        Game2 game;
                        (game = Game2.getInstance()).host.showMessage(Caption.selectItemHint, -1);
                    } else
                    {
                        focusWidget = addCellItem(event, this, offers[0]);
                    }
                    break;
                case 1002:
                    mode7 = 2;
                    selectButton(event.anchor, event.anchor.pressedIndex);
                    focusWidget = addCellItem(event, this, offers[1]);
                    break;
                case 1003:
                    mode7 = 3;
                    selectButton(event.anchor, event.anchor.pressedIndex);
                    if (offers[2] == null) 
                    {
                        focusWidget = addButton(Caption.bonusSlotHint, this, event.anchor.x-124, event.anchor.y, 100);
                    } else
                    {
                        focusWidget = addCellItem(event, this, offers[2]);
                    }
                    break;
                case 1004:
                    mode7 = 4;
                    selectButton(event.anchor, event.anchor.pressedIndex);
                    // A pressed index of -1 means no material cell was hit, so no item widget
                    // opens.
                    if (event.anchor.pressedIndex >= 0)
                        focusWidget = addCellItem(event, this, bag[event.anchor.pressedIndex]);
                    break;
                case 2002:
				{
					int count = 0;
					ItemList list;
					int limit = (list = itemList).model.size;
					int added = 0;
					// Auto-fill stops after 16 additions or at the end of the inventory. An item
					// whose rank is above the list size is skipped.
					for (int slot = 0; slot < Player.getInstance().inventory.length && added < 16; slot++)
					{
						if (Player.getInstance().inventory[slot] != null && Player.getInstance().inventory[slot].isTypeTwentyOne() && Player.getInstance().inventory[slot].getType().rank <= limit)
						{
							this.addToBag(Player.getInstance().inventory[slot]);
							added++;
						}
					}
					// Runs a tick at once so the new bag contents are valued before the next
					// paint.
					this.startThreads();
					break;
				}
            }
        }
    }
    
    private void addToBag(Item item)
    {
        try
        {
            for (int i = 0; i < bag.length; i++)
            {
                // Takes the first free bag slot and clears the item's inventory entry by its sort
                // key. If all 16 slots are full, nothing moves.
                if (bag[i] == null) 
                {
                    bag[i] = item; 
                    Player.getInstance().inventory[item.sortKey] = null;
                    break;
                }
            }
            return;
        } catch (Exception ex)
        {            
            Util.logError(ex);
        }
    }
    
    private void selectButton(Slider button, int index)
    {
        for (int i = 0; i < buttons7.length; i++)
        {
            buttons7[i].pressedIndex = -1;
        }
        button.pressedIndex = index;
    }
    
    @Override
    public final void setSelectedIndex(int index)
    {
        super.setSelectedIndex(index);
        if (offers != null && offers[0] != null && !offers[0].isUpgradeCandidate()) 
        {
            // A target that cannot be upgraded is put back into the player's item array for its
            // rank, at its sort key.
            Player.getInstance().getItems(offers[0].rank)[offers[0].sortKey] = offers[0];
            offers[0] = null;
        }
    }
    
    @Override
    public final void clearDragWidget()
    {
        super.clearDragWidget();
        // Everything placed in the panel goes back: the target to its rank's array, and the bonus
        // and materials to the main inventory, each at its own sort key.
        active = false;
        if (offers[0] != null) 
        {
            Player.getInstance().getItems(offers[0].rank)[offers[0].sortKey] = offers[0];
            offers[0] = null;
        }
        if (offers[2] != null) 
        {
            Player.getInstance().inventory[offers[2].sortKey] = offers[2];
            offers[2] = null;
        }
        for (int i = 0; i < bag.length; i++)
        {
            if (bag[i] != null) 
            {
                Player.getInstance().inventory[bag[i].sortKey] = bag[i];
                bag[i] = null;
            }
        }
    }
    
    private void sendTrade(boolean confirm)
    {
        try
        {
            // The checks run in a fixed order: the accept flag (which starts the flash), then a
            // missing target, then a rate below 10 percent. Each check stops the send.
            if (!canAccept) 
            {
                blinkTimer = 50;
                return;
            }
            if (offers[0] == null) 
            {
                Game2 game;
                (game = Game2.getInstance()).host.showMessage(Caption.noItemMessage, -65536);
                return;
            }
            if (percent < 10L) 
            {
                Game2 game;
                (game = Game2.getInstance()).host.showMessage(Caption.lowRateMessage, -65536);
                return;
            }
            if (confirm) 
            {
                // A rate above 120 percent, or a cost that bound gold alone cannot pay, asks for
                // confirmation. Accepting re-enters with id 2001 and skips these checks.
                if (percent > 120L)
                {
                    Game2 game;
                    (game = Game2.getInstance()).host.showConfirm(Caption.excessRateWarning, 2001, this);
                    return;
                }
                if (requiredValue > Player.getInstance().boundGold) 
                {
                    Game2 game;
                    (game = Game2.getInstance()).host.showConfirm(Caption.boundGoldWarning, 2001, this);
                    return;
                }
            }
            // request: target item, optional bonus item, then the material slots
            Packet packet;
            (packet = new Packet((byte)107)).writeByte(offers[0].rank);
            packet.writeShort(offers[0].sortKey);
            if (offers[2] != null) 
            {
                packet.writeShort(offers[2].sortKey);
            } else
            {
                // A bonus of -1 tells the receiver that no bonus item is attached.
                packet.writeShort(-1);
            }
            // The materials are counted first, so the count byte comes before the sort keys. Empty
            // bag slots are left out, so the keys arrive packed.
            int count = 0; 
            for (int i = 0; i < bag.length; i++)
            {
                if (bag[i] != null) 
                {
                    count++;
                }
            }
            packet.writeByte(count); 
            for (int i = 0; i < bag.length; i++)
            {
                if (bag[i] != null)
                {
                    packet.writeShort(bag[i].sortKey);
                }
            }
            // The request is only queued here; the result comes back outside this method and is
            // shown through statusCode.
            packet.enqueue();
            return;
        } catch (Exception ex)
        {            
            Util.logError(ex);
        }
    }
}
