/*
 * Two-tab fusion screen whose first tab holds three item slots kept in slots3. Tapping a slot
 * region (1001–1003) opens a prompt or an item cell widget. The button with id 0 runs
 * tryFuse(true), which validates the slots and asks for confirmation; the reply posts 2001 back
 * here, which runs tryFuse(false) and sends the fuse packet. startThreads, paint and
 * createHitAreas all branch on the selected tab, so slot regions exist only on tab 0.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class FusionPanel extends SlotPanel {
	/**
	 * Fusion inputs: indexes 0 and 1 are the fused items, and index 2 is the extra item whose
	 * itemId gates high levels; null means empty.
	 */
	public Item[] slots3;
	private GridSlider[] slotButtons;
	private Button fuseButton;
	public int selectedSlot;
	private int cooldown;
	public boolean fusing;
	/**
	 * Optional animation drawn over the second slot; startThreads advances it and drops it once
	 * expired.
	 */
	public Projectile task;

	public FusionPanel(GameContext game) {
		super(game, new String[] { Caption.ah, Caption.pZ });
		slots3 = new Item[3];
		slotButtons = new GridSlider[3];
		// Slots 0 and 1 sit side by side 80 px apart; slot 2 is centred below them at x 134, 45 px
		// lower.
		slotButtons[0] = new GridSlider((byte) 1, 94, getHeaderHeight() + 20, 30, 30, 30, 1, 1);
		slotButtons[1] = new GridSlider((byte) 1, 174, getHeaderHeight() + 20, 30, 30, 30, 1, 1);
		slotButtons[2] = new GridSlider((byte) 1, 134, getHeaderHeight() + 65, 30, 30, 30, 1, 1);
		fuseButton = addButton(width - 70, height - 33, Caption.ah, this, 0, -8);
		addToSection(fuseButton, 0);
	}

	@Override
	public void refreshSlots() {
		// Qualifying inventory items are packed from index 0 in inventory order; the array keeps
		// the inventory length, so the tail stays null.
		slots = new Item[Player.getInstance().inventory.length];
		int count = 0;
		for (int index = 0; index < Player.getInstance().inventory.length; ++index) {
			if (Player.getInstance().inventory[index] != null && Player.getInstance().inventory[index].isBasicOrTwentyFive()) {
				slots[count] = Player.getInstance().inventory[index];
				++count;
			}
		}
	}

	@Override
	public void startThreads() {
		try {
			super.startThreads();
			if (getSelectedIndex() == 0) {
				for (int i = 0; i < slotButtons.length; ++i) {
					slotButtons[i].startThreads();
				}
			} else {
				// Off tab 0 the candidate list is rebuilt on every call, so it follows inventory
				// changes.
				refreshSlots();
			}
			if (task != null) {
				task.updateAndPrune();
				if (task.isExpired()) {
					task = null;
				}
			}
			if (cooldown > 0) {
				--cooldown;
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	@Override
	public void paint(final Graphics g) {
		try {
			if (getLastIndex() > 0) {
				super.paint(g);
			} else {
				drawWindowFull(g, x, y, width, height, Caption.mD, (byte) 2, hasFooter);
			}
			if (getSelectedIndex() == 0) {
				TextStyle.drawTextAligned(TextStyle.style0, g, Caption.ai, 4 + (width - 8) / 2, getHeaderHeight() + 9, 2, -10831436, -16777216);
				drawItemSlotLabel(g, slotButtons[0].x, slotButtons[0].y, slots3[0], slotButtons[0].pressedIndex >= 0, Caption.pZ);
				drawItemSlotLabel(g, slotButtons[1].x, slotButtons[1].y, slots3[1], slotButtons[1].pressedIndex >= 0, Caption.pZ);
				drawItemSlotLabel(g, slotButtons[2].x, slotButtons[2].y, slots3[2], slotButtons[2].pressedIndex >= 0, Caption.av);
				// The frame cycles 142, 141, 140 and changes every three ticks: tick 4 gives 4/3 =
				// 1, 1 % 3 = 1, frame 141.
				IconPainter.drawIcon(g, 95, 0, 142 - Game2.getInstance().tick / 3 % 3, getHeaderHeight() + 25, 20);
				if (slots3[0] != null) {
					TextStyle.drawTextAligned(TextStyle.style0, g, "(+" + slots3[0].level + ")", 101, getHeaderHeight() + 60, 33, -1, -16777216);
				}
				if (slots3[1] != null) {
					TextStyle.drawTextAligned(TextStyle.style0, g, "(+" + slots3[1].level + ")", 181, getHeaderHeight() + 60, 33, -1, -16777216);
				}
				if (fusing) {
					TextStyle.drawWidth(TextStyle.style0, g, Caption.dx, 24, getHeaderHeight() + 108, 0, -2560, -16777216);
					TextStyle.drawWidth(TextStyle.style0, g, Caption.dy, 24, getHeaderHeight() + 124, 0, -2560, -16777216);
				} else {
					TextStyle.drawWidth(TextStyle.style0, g, Caption.dz, 24, getHeaderHeight() + 108, 0, -1, -16777216);
					TextStyle.drawWidth(TextStyle.style0, g, Caption.dB, 24, getHeaderHeight() + 124, 0, -1, -16777216);
				}
				if (this.task != null) {
					this.task.drawAt(g, slotButtons[1].x + slotButtons[1].step / 2, slotButtons[1].y + slotButtons[1].step / 2);
				}
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	@Override
	public Vector createHitAreas() {
		Vector v = super.createHitAreas();
		if (getSelectedIndex() == 0) {
			for (int i = 0; i < slotButtons.length; ++i) {
				v.addElement(slotButtons[i].newRegion(1001 + i, this));
			}
		}
		return v;
	}

	@Override
	public void handleHit(final MapObject me, final int dx, final int dy) {
		// On the last tab a hit of kind 0 first returns the slotted items to the player's arrays,
		// before the superclass handles it.
		if (getSelectedIndex() == getLastIndex() && me.kind == 0) {
			this.clearDragWidget();
		}
		super.handleHit(me, dx, dy);
		if (getSelectedIndex() == 0) {
			switch (me.kind) {
			case 0: {
				tryFuse(true);
				break;
			}
			case 2001: {
				tryFuse(false);
				break;
			}
			case 1001: {
				selectedSlot = 1;
				selectButton(me.anchor, me.anchor.pressedIndex);
				// An empty slot shows a prompt button 32 px to its right; a filled slot shows the
				// item's cell widget instead.
				if (slots3[0] == null) {
					focusWidget = addButton(Caption.dC, this, me.anchor.x + 32, me.anchor.y, 100);
					break;
				}
				focusWidget = addCellItem(me, this, slots3[0]);
				break;
			}
			case 1002: {
				selectedSlot = 2;
				selectButton(me.anchor, me.anchor.pressedIndex);
				if (slots3[1] == null) {
					focusWidget = addButton(Caption.dD, this, me.anchor.x + 32, me.anchor.y, 100);
					break;
				}
				focusWidget = addCellItem(me, this, slots3[1]);
				break;
			}
			case 1003: {
				selectedSlot = 3;
				selectButton(me.anchor, me.anchor.pressedIndex);
				if (slots3[2] == null) {
					focusWidget = addButton(Caption.dE, this, me.anchor.x + 32, me.anchor.y, 100);
					break;
				}
				focusWidget = addCellItem(me, this, slots3[2]);
				break;
			}
			}
		}
	}

	/**
	 * Clears the pressed state of all three sliders, then marks only the tapped one, so at most
	 * one slot looks selected.
	 */
	private void selectButton(final Slider b, final int idx) {
		for (int i = 0; i < slotButtons.length; ++i) {
			slotButtons[i].pressedIndex = -1;
		}
		b.pressedIndex = idx;
	}

	@Override
	public void setSelectedIndex(final int idx) {
		super.setSelectedIndex(idx);
		// Switching tabs mid-fusion discards the slot contents: entries are set to null, not
		// written back as clearDragWidget does.
		if (fusing) {
			fusing = false;
			for (int i = 0; i < slots3.length; ++i) {
				slots3[i] = null;
			}
		}
	}

	@Override
	public void clearDragWidget() {
		super.clearDragWidget();
		for (int i = 0; i < slots3.length; ++i) {
			if (slots3[i] != null) {
				// Each item goes back into the array for its rank, at index sortKey.
				Player.getInstance().getItems(slots3[i].rank)[slots3[i].sortKey] = slots3[i];
				slots3[i] = null;
			}
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a message. With confirm set,
	 * passing only opens a dialog that posts 2001, whose hit calls back with confirm false to send
	 * packet 104.
	 */
	private void tryFuse(final boolean confirm) {
		try {
			if (fusing) {
				Game2.getInstance().host.showMessage(Caption.dF, -2560);
				return;
			}
			if (this.slots3[0] == null || this.slots3[1] == null || this.slots3[2] == null) {
				Game2.getInstance().host.showMessage(Caption.dG, -65536);
				return;
			}
			if (this.slots3[0].getType().category != this.slots3[1].getType().category) {
				Game2.getInstance().host.showMessage(Caption.dH, -65536);
				return;
			}
			if (this.slots3[0].getType().tier > this.slots3[1].getType().tier) {
				Game2.getInstance().host.showMessage(Caption.dI, -65536);
				return;
			}
			// The stricter check comes first: level 15 with itemId 157 fails here, level 12 with
			// 157 passes the next check, and level 9 needs neither.
			if (this.slots3[0].level > 14 && this.slots3[2].itemId != 158) {
				Game2.getInstance().host.showMessage(Caption.dJ, -65536);
				return;
			}
			if (this.slots3[0].level > 10 && this.slots3[2].itemId != 158 && this.slots3[2].itemId != 157) {
				Game2.getInstance().host.showMessage(Caption.dK, -65536);
				return;
			}
			if (confirm) {
				Game2.getInstance().host.showConfirm(Caption.dL, 2001, this);
			} else {
				// The packet carries rank and sortKey for the first two slots but only sortKey for
				// the third.
				final Packet p = new Packet((byte) 104);
				p.writeByte(this.slots3[0].rank);
				p.writeShort(this.slots3[0].sortKey);
				p.writeByte(this.slots3[1].rank);
				p.writeShort(this.slots3[1].sortKey);
				p.writeShort(this.slots3[2].sortKey);
				p.enqueue();
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}
}
