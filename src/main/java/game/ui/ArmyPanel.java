/*
 * Lets the player pick a level and a normal or fierce mode, moves matching wearable items from the
 * inventory into a 16-cell grid, shows the next level, chance and cost for their combined value,
 * and sends the chosen items to the server in one packet. buildGrids fills slots8 and takes each
 * item out of the Player inventory at its sortKey, and clearDragWidget and returnToInventory put
 * items back at that same index. startThreads recomputes itemCount, totalValue and levelIndex on
 * each tab-0 call, and paint and submit read those values. Hit regions 1001 and 1002 map to the
 * result cell and the item grid.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ArmyPanel extends ItemGridMenu{ 
	/**
	 * Result item shown in the one-cell grid; before it is cleared it is written back to
	 * inventory[selected.sortKey].
	 */
	public Item selected;

	/**
	 * Index 0 is the one-cell result grid and index 1 is the 4x4 grid drawn over slots8; their hit
	 * regions get ids 1001 and 1002.
	 */
	private GridSlider[] grids2;

	private Button submitButton, refreshButton;
	/**
	 * Sum of levelThresholds[item.level] over the filled cells, held as a long sum of up to 16
	 * thresholds.
	 */
	private long totalValue = 0;
	/**
	 * Highest threshold index that the total exceeds, or -1 when it exceeds none; stays 0 while
	 * the total is zero.
	 */
	private int levelIndex = 0;
	private int itemCount = 0;
	
	private RadioButton[] modeButtons = new RadioButton[2];
	/**
	 * count 0 is the normal mode and any other value the fierce mode, as read by buildGrids, paint
	 * and submit.
	 */
	private SelectionGroup mode8;
	public ItemList list;
	/**
	 * The 16 item cells; an item placed here is removed from the inventory until it is returned by
	 * sortKey.
	 */
	public Item[] slots8 = new Item[16];
	
	// frames left to blink the max-level notice
	private int cooldown = 0;
	public Projectile effect;

	/**
	 * Builds both grids, the submit button (event 0), the refresh button (event 2002), the level
	 * list restored from setting 7 and the two mode buttons.
	 */
	public ArmyPanel(GameContext h){
		super(h, new String[] { Caption.armyTabTitles[0]});
		grids2 = new GridSlider[2];
		grids2[0] = new GridSlider((byte) 1, 193, getHeaderHeight() + 20, 30, 30, 30, 1, 1);
		grids2[1] = new GridSlider((byte) 1, 14, getHeaderHeight() + 20, 128, 128, 32, 4, 4);

		submitButton = addButton(width - 70, height - 33, Caption.submitLabel, this, 0, -8);
		addToSection(submitButton, 0);
		
		refreshButton = addButton(109, height - 33, Caption.refreshLabel, this, 2002, -8);
		addToSection(refreshButton, 0);
		
		StringTable levels = new StringTable(2000, Caption.levelNames);
		int items = levels.strings.length;
		// On screens 240 pixels high or less the list shows three fewer rows.
		if (Game2.getInstance().screenHeight <= 240) {
			items -= 3;
		}
		list = addListBox(14, height - 32, 90, items, levels, this, 1);
		list.setSelectedIndex(Settings.getInstance().getValue(7));
		addToSection(list, 0);
		
		mode8 = new SelectionGroup(0, 1);
		modeButtons[0] = addMenuItem(149, getHeaderHeight() + 58, Caption.normalModeLabel, this, mode8);
		modeButtons[1] = addMenuItem(149, getHeaderHeight() + 78, Caption.fierceModeLabel, this, mode8);
		addToSection(modeButtons[0], 0);
		addToSection(modeButtons[1], 0);
		
		// The quit flag is consumed once here and triggers an immediate grid fill.
		if (OptionsScreen.quitRequested) {
			OptionsScreen.quitRequested = false;
			buildGrids();
		}
	}

	@Override
	public final void refreshSlots() {
		// Compacts wearable items to the front of slots, with the remaining entries left null; for
		// example, wearables at inventory 2 and 5 land in slots 0 and 1.
		slots = new Item[Player.getInstance().inventory.length];
		int pos = 0;
		for (int i = 0; i < Player.getInstance().inventory.length; i++) {
			if (Player.getInstance().inventory[i] != null) {
				if (Player.getInstance().inventory[i].isWearable()) {
					slots[pos] = Player.getInstance().inventory[i];
					pos++;
				}

			}
		}
	}

	/**
	 * Returns the result item, then adds each wearable item whose bundle flag matches the mode and
	 * whose type level is at most list.model.size, stopping after 16 additions, and ends with
	 * startThreads so the totals are fresh.
	 */
	private void buildGrids() {
		// return the result item to the inventory
		if(selected != null) returnToInventory(selected.sortKey);
		selected = null;
		
		int level = list.model.size;
		int slotNumber = 0;
		boolean isFierce = mode8.count != 0;
	

		for (int i = 0; i < Player.getInstance().inventory.length && slotNumber < slots8.length; i++) {
			if (Player.getInstance().inventory[i] != null) {
				if(Player.getInstance().inventory[i].isBundle == isFierce && 
						Player.getInstance().inventory[i].isWearable() && Player.getInstance().inventory[i].getType().level <= level) {
					addSlot(Player.getInstance().inventory[i]);
					slotNumber++;
				}
			}
		}
		startThreads();
	}
	/** Puts the result item back into its inventory slot. */
	private void returnToInventory(int slot) {
		Player.getInstance().inventory[slot] = selected;
	}

	/**
	 * Puts the item in the first empty cell and clears its inventory entry at sortKey; when no
	 * cell is empty the item stays in the inventory.
	 */
	private void addSlot(Item item){
		try {
			for(int t=0;t<slots8.length;t++) {
				if(slots8[t] == null) {
					slots8[t] = item;
					Player.getInstance().inventory[item.sortKey] = null;
					break;
				}
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	@Override
	public final void setSelectedIndex(int index) {
		super.setSelectedIndex(index);
		// Switching to tab 1 returns the result item to its inventory slot.
		if(index == 1) {
			if(selected != null) returnToInventory(selected.sortKey);
			selected = null;
		}
	}

	
	@Override
	public final void startThreads() {
		try {
			super.startThreads();
			// Totals are recomputed only on tab 0; other tabs refresh the inherited slot list
			// instead.
			if (getSelectedIndex() == 0) {
				itemCount = 0;
				levelIndex = 0;
				totalValue = 0;
				for(int i=0;i<slots8.length;i++) {
					if(slots8[i] != null) {
						itemCount++;
						totalValue += Game2.getInstance().levelThresholds[slots8[i].level];
					}
				}
				
				// highest level whose threshold the total value exceeds
				if(totalValue > 0){
					// Example with thresholds {10, 20, 40} and a total of 25: the loop starts at
					// 2, 25 <= 40 moves it to 1, then 25 <= 20 fails, so levelIndex is 1 and paint
					// shows level 3 with a chance of 25*100/40 = 62%. A total that is not above
					// thresholds[0] ends at -1.
					levelIndex = Game2.getInstance().levelThresholds.length-1;
					while(levelIndex >= 0 && totalValue <= Game2.getInstance().levelThresholds[levelIndex]) levelIndex--;
				}
							
				for (int i = 0; i < grids2.length; i++) {
					grids2[i].startThreads();
				}
			} else {
				refreshSlots();
			}
			
			
			// The effect advances once per tick and is dropped once it expires, which stops paint
			// from drawing it.
			if(effect != null) {
				effect.updateAndPrune();
				if(effect.isExpired()) effect = null;
			}
			

			// Counts down the blink that submit starts at 50.
			if(cooldown > 0) cooldown--;
		} catch (Exception e) {
			Util.logError(e);
		}

	}

	@Override
	public final void paint(final Graphics g) {
		try {
			// When getLastIndex() is 0 or less the window is drawn directly instead of through the
			// inherited paint.
			if (getLastIndex() <= 0) {
				drawWindowFull(g, x, y, width, height, Caption.armyTitle, (byte) 2, hasFooter);
			} else {
				super.paint(g);
			}

			if (getSelectedIndex() == 0) {

				// text
				TextStyle.drawText(TextStyle.style0, g, Caption.slotsHint, 14, getHeaderHeight() + 9, 0, -10831436, -16777216);

				drawItemSlotLabel(g, grids2[0].x, grids2[0].y, selected, grids2[0].pressedIndex >= 0, Caption.resultLabel);
				// The icon's x steps through 158, 157 and 156 as tick/3 cycles modulo 3.
				IconPainter.drawIcon(g, 95, 0,158 - (Game2.getInstance().tick / 3) % 3, getHeaderHeight() + 25, 20);
				// Figures appear only with at least two items, the same minimum that submit
				// requires.
				if(totalValue > 0 && itemCount > 1){
					if(levelIndex + 1 >= Game2.getInstance().levelThresholds.length) {
						// After a max-level submit the text blinks: while cooldown counts down it
						// is drawn when cooldown mod 10 is 6 to 9, and it shows steadily once
						// cooldown reaches 0.
						if(cooldown == 0 || cooldown % 10 > 5) 
							TextStyle.drawText(TextStyle.style0, g, Caption.maxLevelText, 149, getHeaderHeight() + 108, 0, -30976, -16777216);
					}else{
						TextStyle.drawText(TextStyle.style0, g, Caption.nextLevelLabel + " " + (levelIndex + 2), 149, getHeaderHeight() + 108, 0, -30976, -16777216);
						// Integer percentage of the next threshold that the total reaches,
						// truncated toward zero.
						TextStyle.drawText(TextStyle.style0, g, Caption.chanceLabel + " " + (totalValue*100/Game2.getInstance().levelThresholds[levelIndex + 1]) + "%", 149, getHeaderHeight() + 124, 0, -30976, -16777216);
						TextStyle.drawText(TextStyle.style0, g, (mode8.count == 0 ? Caption.normalCostLabel : Caption.fierceCostLabel) + " " + Util.formatNumber(Game2.getInstance().levelCosts[levelIndex + 1]), 149, getHeaderHeight() + 140, 0, -30976, -16777216);
					}
				}

				paintWith(g, grids2[1]);
				// items
				for (int y = 0; y < grids2[1].count; y++) {
					for (int x = 0; x < grids2[1].rows; x++) {
						if(x % 2 == 0)
							drawItemSlotNoBorderLabel(g, x * grids2[1].step, y * grids2[1].step, slots8[y * grids2[1].rows + x], y
								* grids2[1].count + x == grids2[1].pressedIndex, "");
						else if(x % 2 == 1)
							drawItemSlotNoBorderLabel(g, x * grids2[1].step, y * grids2[1].step, slots8[y * grids2[1].rows + x], y
								* grids2[1].count + x == grids2[1].pressedIndex, "");
						else 
							drawItemSlotNoBorder(g, x * grids2[1].step, y * grids2[1].step, slots8[y * grids2[1].columns + x], y
								* grids2[1].count + x == grids2[1].pressedIndex);
					}
				}
				
				prepareGraphics(g);
				
				if(effect != null) {
					effect.drawAt(g,  grids2[0].x + grids2[0].step/2, grids2[0].y + grids2[0].step/2);
				}
			}

		} catch (Exception e) {
			Util.logError(e);
		}
	}

	@Override
	public final Vector createHitAreas() {
		final Vector v = super.createHitAreas();
		if (getSelectedIndex() == 0) {
			

			for (int i = 0; i < grids2.length; i++) {
				v.addElement(grids2[i].newRegion(1001 + i, this));
			}
		
		}
		return v;
	}

	@Override
	public final void postEventFrom(final int eventId, final Object source, final Widget sender) {
		switch (eventId) {
		case 2000: {
			// Event 2000 comes from the level list's string table; the value is saved to setting
			// 7, which the constructor reads back as the selected index.
			Settings.getInstance().setInt(7, list.model.size);
		}
			break;
		}
	}

	@Override
	public final void handleHit(final MapObject e, final int evtx, final int evty) {
		// On the last tab a kind-0 hit first sends every slotted item back to the inventory.
		if (getSelectedIndex() == getLastIndex() && e.kind == 0) {
			// put the slot items back into the inventory
			clearDragWidget();
		}

		super.handleHit(e, evtx, evty);

		if (getSelectedIndex() == 0) {

			switch (e.kind) {
			case 0: {
				submit(true);
				break;
			}

			case 1001: {
				selectButton(e.anchor, e.anchor.pressedIndex);
				focusWidget = addCellItem(e,  this, this.selected);
				// An empty result cell switches to tab 1 and shows a notice.
				if(this.selected == null) {
					setSelectedIndex(1);
					Game2.getInstance().host.showMessage(Caption.resultEmptyText, -1);
				}
				break;
			}
			
			case 1002: {
				selectButton(e.anchor, e.anchor.pressedIndex);
				// pressedIndex is -1 when no cell is pressed, and then no item is offered.
				if (e.anchor.pressedIndex >= 0)
					focusWidget = addCellItem(e, this, slots8[e.anchor.pressedIndex]);
				break;
			}
			
			case 2001: {
				// Event 2001 is the confirm dialog's answer, so this time submit skips the
				// mixed-item check.
				submit(false);
				break;
			}
			case 2002: {
				buildGrids();
				break;
			}
			}
		}
	}
	/**
	 * Clears the pressed cell of both grids so that only the given grid shows s.
	 */
	private void selectButton(Slider grid, int s){
		for (int i = 0; i < grids2.length; i++) {
			grids2[i].pressedIndex = -1;
		}
		grid.pressedIndex = s;
	}
	@Override
	public final void clearDragWidget() {
		super.clearDragWidget();
		// Each item goes back to inventory[sortKey] and its cell is emptied.
		for(int t=0; t<slots8.length; t++){
			if(slots8[t] != null){
				Player.getInstance().inventory[slots8[t].sortKey] = slots8[t];
				slots8[t] = null;
			}
		}	
	}
	
	private void submit(boolean block){
		try{
			// At least two items are needed; with one or none a message is shown and nothing is
			// sent.
			if(itemCount < 2) {
				Game2.getInstance().host.showMessage(Caption.notEnoughItemsText, -65536);
				return;
			}
			
			// When the total is already past the last threshold, the max-level blink starts
			// instead of a send.
			if(levelIndex + 1 >= Game2.getInstance().levelThresholds.length) {
				cooldown = 50;
				return;
			}
			
			// dialog is set when any slotted item's bundle flag differs from the mode, for example
			// a bundle item in normal mode.
			boolean dialog = false;
			if(mode8.count == 0){
				for(int i=0;i<slots8.length;i++) {
					if(slots8[i] != null && slots8[i].isBundle) {
						dialog = true;
						break;
					}
				}
			}else{
				for(int i=0;i<slots8.length;i++) {
					if(slots8[i] != null && !slots8[i].isBundle) {
						dialog = true;
						break;
					}
				}
			}
			
			if(block && dialog){
				Game2.getInstance().host.showConfirm(Caption.mixedItemsConfirm, 2001, this);
			}else{ 
				// Packet 108 carries the mode flag, the item count as a byte (at most 16) and then
				// each item's sortKey as a short, in cell order.
				Packet o = new Packet((byte) 108);
				o.writeBoolean(mode8.count != 0);
				
				int num = 0;
				for(int t=0;t<slots8.length;t++) if(slots8[t] != null) num++;
				
				o.writeByte(num);
				
				for(int i=0;i<slots8.length;i++) {
					if(slots8[i] != null)
						o.writeShort(slots8[i].sortKey);
				}
				
				o.enqueue();
			}
		}catch(Exception e){
			Util.logError(e);
		}
	}
}
