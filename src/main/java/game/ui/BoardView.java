/*
 * Runs a screen tab where the player places up to 20 items on a board and picks one as the held
 * item, then sends the board to the server in one request. On each tick, startThreads keeps the
 * held item in step with the board. setHeld rebuilds selectedItem, a bundle copy whose attributes
 * merge the board items' components. Taps arrive in handleHit as hit-area kinds from
 * createHitAreas. The OK button first asks for confirmation, and the confirmation's id 2001 leads
 * to sendRequest(false), which writes the packet.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class BoardView extends SlotPanel {

	/**
	 * boardSlots holds the 20 board cells that slider 2 shows as a grid; heldItems[0] is the item
	 * that setHeld derives selectedItem from.
	 */
	public Item[] heldItems, boardSlots;
	public int mode;
	/**
	 * Slider 0 is the single result cell and slider 1 is a second single cell. Slider 2 is the
	 * board grid with 32-pixel steps, and its last two arguments set its count and rows.
	 */
	private GridSlider[] sliders;
	public Projectile effect;
	private Button okButton;
	public Item selectedItem;
	/**
	 * While locked, startThreads does no automatic held-item choice and paint shows a blinking
	 * message; setSelectedIndex clears the flag.
	 */
	public boolean locked;

	public BoardView(final GameContext gameContext) {
		super(gameContext, new String[] { Caption.qO[7], Caption.pZ });
		this.heldItems = new Item[1];
		this.boardSlots = new Item[20];
		this.sliders = new GridSlider[3];
		this.sliders[0] = new GridSlider((byte) 1, 202, this.getHeaderHeight() + 20, 30, 30, 30, 1, 1);
		this.sliders[1] = new GridSlider((byte) 1, 242, this.getHeaderHeight() + 20, 30, 30, 30, 1, 1);
		this.sliders[2] = new GridSlider((byte) 0, 14, this.getHeaderHeight() + 20, 128, 160, 32, 5, 4);
		this.okButton = this.addButton(this.width - 70, this.height - 33, Caption.ak, this, 0, -8);
		this.addToSection(this.okButton, 0);
	}

	@Override
	public final void refreshSlots() {
		// The array is sized to the whole inventory, so matching items are packed from index 0 and
		// the later entries stay null.
		this.slots = new Item[Player.getInstance().inventory.length];
		int n = 0;
		for (int i = 0; i < Player.getInstance().inventory.length; ++i) {
			if (Player.getInstance().inventory[i] != null && Player.getInstance().inventory[i].isUnlockable()) {
				this.slots[n++] = Player.getInstance().inventory[i];
			}
		}
	}

	@Override
	public final void setSelectedIndex(final int selectedIndex) {
		super.setSelectedIndex(selectedIndex);
		this.locked = false;
	}

	@Override
	public final void startThreads() {
		super.startThreads();
		// Tab 0 is the board, while the other tabs list the inventory through slots that are
		// rebuilt on every tick.
		if (this.getSelectedIndex() == 0) {
			if (!this.locked) {
				// With nothing held, the first occupied board cell becomes the held item.
				if (this.heldItems[0] == null) {
					for (int i = 0; i < this.boardSlots.length; ++i) {
						if (this.boardSlots[i] != null) {
							this.setHeld(this.boardSlots[i]);
							break;
						}
					}
				}
				else {
					// A held item that is no longer on the board is dropped, which also clears
					// selectedItem.
					boolean b = false;
					for (int k = 0; k < this.boardSlots.length; ++k) {
						if (this.boardSlots[k] != null && this.boardSlots[k].equals(this.heldItems[0])) {
							b = true;
							break;
						}
					}
					if (b) {
						boolean b2 = false;
						for (int l = 0; l < this.boardSlots.length; ++l) {
							if (this.boardSlots[l] != null) {
								b2 = true;
							}
						}
						if (!b2) {
							this.setHeld(null);
						}
					}
					else {
						this.setHeld(null);
					}
				}
			}
			for (int j = 0; j < this.sliders.length; ++j) {
				this.sliders[j].startThreads();
			}
		}
		else {
			this.refreshSlots();
		}
		// The effect is advanced each tick and released once it expires, so paint stops drawing
		// it.
		if (this.effect != null) {
			this.effect.updateAndPrune();
			if (this.effect.isExpired()) {
				this.effect = null;
			}
		}
	}

	@Override
	public final void paint(final Graphics g) {
		if (this.getLastIndex() <= 0) {
			this.drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.mD, (byte)2, this.hasFooter);
		}
		else {
			super.paint(g);
		}
		if (this.getSelectedIndex() == 0) {
			TextStyle.drawTextAligned(TextStyle.style0, g, Caption.mT, 14, this.getHeaderHeight() + 9, 0, -10831436, -16777216);
			if (this.locked) {
				// Blinks: the text is shown only while tick mod 20 is 13 to 19, which is 7 of
				// every 20 ticks.
				if (Game2.getInstance().tick % 20 > 12) {
					TextStyle.drawTextAligned(TextStyle.style0, g, Caption.mX, 149, this.getHeaderHeight() + 108, 0, -2560, -16777216);
				}
			}
			else if (this.selectedItem != null) {
				// The amount shown is six times selectedItem.level, so level 2 shows 12.
				TextStyle.drawTextAligned(TextStyle.style0, g, Util.format(Caption.mV, new StringBuilder().append(this.selectedItem.level * 6).toString()), 149, this.getHeaderHeight() + 108, 0, -30976, -16777216);
				TextStyle.drawTextAligned(TextStyle.style0, g, Caption.mY, 149, this.getHeaderHeight() + 124, 0, -10831436, -16777216);
				TextStyle.drawTextAligned(TextStyle.style0, g, Caption.mZ, 149, this.getHeaderHeight() + 140, 0, -10831436, -16777216);
			}
			this.drawItemSlotLabel(g, this.sliders[0].x, this.sliders[0].y, this.selectedItem, this.sliders[0].pressedIndex >= 0, Caption.TG);
			this.paintWith(g, this.sliders[2]);
			for (int i = 0; i < this.sliders[2].count; ++i) {
				for (int j = 0; j < this.sliders[2].rows; ++j) {
					// The cell at row i, column j reads boardSlots[i * rows + j]; with 4 rows,
					// cell (1,2) is index 6.
					this.drawItemSlotNoBorderLabel(g, j * this.sliders[2].step, i * this.sliders[2].step, this.boardSlots[i * this.sliders[2].rows + j], i * this.sliders[2].count + j == this.sliders[2].pressedIndex, "");
				}
			}
			this.prepareGraphics(g);
			if (this.effect != null) {
				// The effect is centred on the result cell by adding half a step to its corner.
				this.effect.drawAt(g, this.sliders[0].x + this.sliders[0].step / 2, this.sliders[0].y + this.sliders[0].step / 2);
			}
		}
	}

	@Override
	public final Vector createHitAreas() {
		final Vector hitAreas = super.createHitAreas();
		if (this.getSelectedIndex() == 0) {
			for (int i = 0; i < this.sliders.length; ++i) {
				// Region kinds are 1001 plus the slider index, so 1001 is the result cell and 1003
				// the board; slider 1 gets no region.
				if (i != 1) {
					hitAreas.addElement(this.sliders[i].newRegion(1001 + i, this));
				}
			}
		}
		return hitAreas;
	}

	@Override
	public final void handleHit(final MapObject mapObject, final int n, final int n2) {
		// A kind-0 hit on the last tab returns the board items to the player before the base class
		// handles the hit.
		if (this.getSelectedIndex() == this.getLastIndex() && mapObject.kind == 0) {
			this.clearDragWidget();
		}
		super.handleHit(mapObject, n, n2);
		if (this.getSelectedIndex() == 0) {
			switch (mapObject.kind) {
			case 0: {
				this.sendRequest(true);
				break;
			}
			case 1001: {
				// With no held item, the tap moves to tab 2 and shows a hint instead of opening
				// the result item.
				if (this.heldItems[0] == null) {
					this.setSelectedIndex(2);
					Game2.getInstance().host.showMessage(Caption.mU, -1);
				}
				else {
					this.mode = 1;
					this.selectButton((Slider)mapObject.anchor, ((Slider)mapObject.anchor).pressedIndex);
					this.focusWidget = this.addCellItem(mapObject, this, this.selectedItem);
				}
				break;
			}
			case 1002: {
				this.mode = 0;
				this.selectButton((Slider)mapObject.anchor, ((Slider)mapObject.anchor).pressedIndex);
				this.focusWidget = this.addCellItem(mapObject, this, this.heldItems[1]);
				break;
			}
			case 1003: {
				this.mode = 0;
				this.selectButton((Slider)mapObject.anchor, ((Slider)mapObject.anchor).pressedIndex);
				// pressedIndex is split by 5 and then mapped as row*4+column, so pressedIndex 7
				// gives 1 and 2, which is boardSlots[6].
				final int n3 = ((Slider)mapObject.anchor).pressedIndex / 5;
				final int n4 = ((Slider)mapObject.anchor).pressedIndex % 5;
				this.focusWidget = this.addCellItem(mapObject, this, this.boardSlots[n3 * 4 + n4]);
				break;
			}
			// 2001 is the id given to the confirmation dialog by sendRequest(true).
			case 2001: {
				this.sendRequest(false);
				break;
			}
			}
		}
	}

	private void selectButton(final Slider slider, final int pressedIndex) {
		// Every slider's highlight is cleared first, so only one cell across all three sliders
		// stays pressed.
		for (int i = 0; i < this.sliders.length; ++i) {
			this.sliders[i].pressedIndex = -1;
		}
		slider.pressedIndex = pressedIndex;
	}

	@Override
	public final void clearDragWidget() {
		super.clearDragWidget();
		for (int i = 0; i < this.boardSlots.length; ++i) {
			if (this.boardSlots[i] != null) {
				// Each item goes back into the player's table for its rank at its sortKey index.
				// The cell is then emptied so the item is not returned twice.
				Player.getInstance().getItems(this.boardSlots[i].rank)[this.boardSlots[i].sortKey] = this.boardSlots[i];
				this.boardSlots[i] = null;
			}
		}
	}

	private void sendRequest(final boolean b) {
		try {
			// A level of 0 or less means no other board item contributed, so nothing is sent and a
			// message is shown instead.
			if (this.selectedItem == null || this.selectedItem.level <= 0) {
				Game2.getInstance().host.showMessage(Caption.mT, -65536);
				return;
			}
			if (b) {
				// The first call only asks for confirmation; handleHit's 2001 case then calls
				// again with false to send.
				Game2.getInstance().host.showConfirm(Caption.mW, 2001, this);
				return;
			}
			final Packet packet = new Packet((byte) -50);
			final Vector<Item> vector = new Vector<Item>();
			// Items matching the selected one go first
			for (int i = 0; i < this.boardSlots.length; ++i) {
				if (this.boardSlots[i] != null) {
					if (this.boardSlots[i].itemId == this.selectedItem.itemId) {
						// Inserting at index 0 puts the matching items ahead of all others, in
						// reverse board order.
						vector.insertElementAt(this.boardSlots[i], 0);
					}
					else {
						vector.add(this.boardSlots[i]);
					}
				}
			}
			// The payload is a count byte, then for each item its rank as a byte and its sortKey
			// as a short.
			packet.writeByte(vector.size());
			for (int j = 0; j < vector.size(); ++j) {
				packet.writeByte(((Item)vector.get(j)).rank);
				packet.writeShort(((Item)vector.get(j)).sortKey);
			}
			packet.enqueue();
		}
		catch (Exception e) {
			Util.logError(e);
		}
	}

	public final void setHeld(final Item item) {
		this.heldItems[0] = item;
		if (this.heldItems[0] != null) {
			(this.selectedItem = this.heldItems[0].copy()).level = -1;
			for (int i = 0; i < this.boardSlots.length; ++i) {
				if (this.boardSlots[i] != null) {
					final Item item2 = this.selectedItem;
					++item2.level;
				}
			}
			if (this.selectedItem.level < 0) {
				this.selectedItem.level = 0;
			}
			final Vector<Object> vector = new Vector<Object>();
			final Vector<ScriptArg> vector2 = new Vector<ScriptArg>();
			for (int j = 0; j < this.boardSlots.length; ++j) {
				if (this.boardSlots[j] != null) {
					final ScriptArg[] components = this.boardSlots[j].getComponents();
					if (components != null) {
						// Each board item other than the held one also adds an item-def entry
						// "code,0,0". The def is found by a trimmed, case-insensitive name match,
						// and an item with no match adds nothing.
						if (!this.boardSlots[j].equals(this.heldItems[0])) {
							for (int k = 0; k < Game2.getInstance().itemDefs.length; ++k) {
								if (Game2.getInstance().itemDefs[k].name.trim().toLowerCase().equals(this.boardSlots[j].getType().name.trim().toLowerCase())) {
									vector2.add(new ScriptArg(Game2.getInstance().itemDefs[k].itemCode + ",0,0"));
									break;
								}
							}
						}
						// Components with the same key are merged by summing their values
						for (int l = 0; l < components.length; ++l) {
							boolean b = true;
							for (int n = 0; n < vector.size(); ++n) {
								if (((ScriptArg)vector.get(n)).args[0] == components[l].args[0]) {
									((ScriptArg)vector.get(n)).setValue(((ScriptArg)vector.get(n)).args[1] + components[l].args[1]);
									b = false;
									break;
								}
							}
							if (b) {
								vector.add(components[l]);
							}
						}
					}
				}
			}
			// The def entries go after the merged components. Level is then overwritten with the
			// number of def entries, which sendRequest requires to be positive.
			vector.addAll(vector2);
			this.selectedItem.attributeString = Item.serializeList(vector);
			this.selectedItem.level = (byte)vector2.size();
			this.selectedItem.isBundle = true;
		}
		else {
			// Clearing the held item also clears selectedItem, so paint shows no amount and
			// sendRequest refuses to send.
			this.selectedItem = null;
		}
	}
}
