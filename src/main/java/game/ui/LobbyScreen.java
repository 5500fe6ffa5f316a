/*
 * Lobby screen with two modes: browsing, which shows the players loaded from the server in a
 * three-column carousel with an exit area, and creation (editMode), which shows class tabs, a
 * scrolling description panel, a preview player and a name field. loadSlots fills the static slots
 * array and slotList from a packet, then layoutSlots rebuilds the slider. setEditMode switches
 * modes, moves the shared back and ok buttons, and rebuilds the Formation rows. createHitAreas and
 * handleHit turn touches into slot opens, tab changes or mode switches, and postEventFrom handles
 * button ids 2005 to 2008. startThreads advances the animations and gates the controls, and paint
 * draws the active mode.
 */
package game.ui;

import com.tgame.model.Caption;

import java.io.IOException;
import java.util.Vector;

public final class LobbyScreen extends GameContext {
	private Panel[] sprites;
	private boolean editMode;
	private short fieldIndex = 22;
	private int scrollOffset;
	private int panelX;
	private int rowSpacing;
	private Button prevButton;
	private Button nextButton;
	private Button hintButton;
	private Component nameField;
	private int modeIndex;
	private int tabIndex;
	private int selectedIndex;
	private int slotCount;
	private Button backButton;
	private Button okButton;
	private StringTable slotData;
	private Formation slotRow;
	private Formation tabRow;
	/**
	 * Row 0 is drawn at each tab's left cell and row 1 at its right cell (40 px further), so the
	 * five tab positions carry tabs 0–4 on the left and 5–8 on the right.
	 */
	private byte[][] tabIconIds = new byte[][] { { 68, 69, 70, 71, 72 }, { 87, 88, 89, 90 } };
	private String[] tabCaptions = null;
	/**
	 * Static and replaced by loadSlots with at least three entries; entries past the loaded count
	 * stay null and paint as empty cells.
	 */
	private static LobbySlot[] slots = new LobbySlot[3];
	private float scale = 1.0f;
	private Slider slotPanel;
	/**
	 * Reset to 0 on every mode change or tab click; grows by 10 per edit-mode paint to reveal the
	 * panel frame.
	 */
	private int animStep;
	public static String statusText = "";
	private int carouselIndex;
	/**
	 * Holds only the loaded slots, in packet order; carouselIndex wraps over its size.
	 */
	private Vector slotList = new Vector();
	private LobbySlot previewSlot = null;
	private int layoutOffset = 0;
	private long lastRefreshMs;

	public LobbyScreen() {
		if (Game2.mobile) {
			layoutOffset = 15;
		}
		GameApp.getInstance().getBaseScreen().setViewport(GameApp.getInstance().config.getWidth(), GameApp.getInstance().config.getHeight());
		GameApp.getInstance().getBaseScreen().startWorker();
		ErrorState.pending = true;
		slotData = new StringTable(0);
		// Index 0 of entries is skipped, so with 4 entries the table gets the labels of entries 1
		// to 3.
		slotData.strings = new String[Game2.getInstance().entries.length - 1];
		for (int i = 0; i < slotData.strings.length; i++) {
			slotData.strings[i] = Game2.getInstance().entries[(i + 1)].label;
		}
		slotData.colors = new short[slotData.strings.length];
		sprites = new Panel[5];
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = new Panel(1, 3, 0, 0, i, sprites.length, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight / 2);
		}
		// setEditMode(false) creates slotPanel through layoutSlots, so it must run before the
		// arrow buttons are placed relative to it.
		try {
			updateSelectedSlot();
			setEditMode(false);
			// Ids 2005 and 2006 come back through postEventFrom and rotate carouselIndex.
			prevButton = addButton(slotPanel.x - 2, slotPanel.y - 27, "", this, 2005, 59);
			prevButton.iconOffset = -360;
			nextButton = addButton(slotPanel.x - 2 + slotPanel.width - 20, slotPanel.y - 27, "", this, 2006, 59);
		} catch (Exception ignored) {
		}
	}

	private void setTab(int tabIndex) {
		this.tabIndex = tabIndex;
		// Tabs 5 and up reuse the description array offset by 5, so tab 7 reads description 2; the
		// text is wrapped to 110, the slider width.
		this.tabCaptions = TextStyle.splitLines(TextStyle.style0, (Game2.mobile ? Caption.classDescriptionsMobile : Caption.classDescriptions)[(this.tabIndex - (this.tabIndex >= 5 ? 5 : 0))], 110);
		// One row more than the wrapped lines, because paint puts the class name in row 0 and line
		// i in row i + 1.
		slotPanel = new Slider((byte) 1, width - 119, 9, 110, 84, 14, tabCaptions.length + 1);
		// A fresh preview per tab starts uninitialized, so paint calls prepare on it once.
		previewSlot = new LobbySlot(this);
		previewSlot.player = new Player();
		previewSlot.player.vocation = ((byte) tabIndex);
		previewSlot.player.direction = (previewSlot.player.facing = 1);
		previewSlot.player.slot = 0;
	}

	public final void loadSlots(Packet packet) throws IOException {
		byte count = packet.reader.input.readByte();
		// at least three slots are always laid out
		byte size = (byte) (count < 3 ? 3 : count);
		slotList.clear();
		slots = new LobbySlot[size];
		try {
			// If a read throws, the loop stops and keeps the slots built so far.
			for (int i = 0; i < count; i++) {
				slots[i] = new LobbySlot(this);
				slots[i].player = new Player(packet.reader.input.readInt());
				slots[i].player.load(packet);
				slots[i].player.direction = (slots[i].player.facing = 1);
				slots[i].player.slot = 0;
				slots[i].initialized = false;
				slotList.add(slots[i]);
			}
		} catch (Exception ignored) {
		}
		// Selection returns to the first slot before the layout is rebuilt.
		slotCount = 0;
		layoutSlots();
	}

	private void refreshSelected() {
		if (slots[slotCount] != null) {
			selectedIndex = slots[slotCount].player.id;
			updateSelectedSlot();
		}
	}

	private void layoutSlots() {
		if (!editMode) {
			// One column per slot, 116 px apart, in an 80 px strip at the bottom; the next line
			// centres it, e.g. 348 wide on a 480 screen gives x = 66.
			slotPanel = new Slider((byte) 0, 0, Game2.getInstance().screenHeight - 80, 348, 80, 116, slots.length);
			slotPanel.setPosition((Game2.getInstance().screenWidth - slotPanel.width) / 2, slotPanel.y);
			refreshSelected();
			// Clearing initialized makes paint call prepare again for each slot.
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					slots[i].initialized = false;
				}
			}
		} else {
			setTab(Util.randomInt(9));
		}
	}

	private void setEditMode(boolean editing) {
		editMode = editing;
		animStep = 0;
		updateSelectedSlot();
		// Both buttons are created once and only moved on later mode switches: back sends 2007 and
		// ok sends 2008.
		if (backButton == null) {
			backButton = addButton(0, 0, Caption.createLabel, this, 2007, 15);
			backButton.setSize(48, 20);
		}
		if (okButton == null) {
			okButton = addButton(panelX + 17, height - 28, Caption.backLabel, this, 2008, 15);
			okButton.setSize(48, 20);
		}
		if (!editMode) {
			slotCount = 0;
			scrollOffset = (20 + GameApp.getInstance().frameIndex);
			// Screens narrower than 350 px use a fixed left offset of 5.
			if (Game2.getInstance().screenWidth < 350) {
				scrollOffset = 5;
			}
			rowSpacing = 8;
			backButton.setPosition(scrollOffset, height - 23);
			okButton.setPosition(scrollOffset + 82, height - 23);
			// Each switch builds a new row, and while it reports moving, hit areas, carousel
			// drawing and the controls stay off.
			slotRow = new Formation(0, 0, Game2.getInstance().screenHeight + 100, 1, (byte) 7, slots.length, 80);
			if (nameField != null) {
				removeChild(nameField);
				nameField = null;
			}
			layoutSlots();
		} else {
			fieldIndex = 16;
			selectedIndex = Util.randomInt(slotData.strings.length);
			// modeIndex is 0 only when the random pick is 2.
			modeIndex = (selectedIndex == 2 ? 0 : 1);
			updateSelectedSlot();
			rowSpacing = 20;
			scrollOffset = (15 + GameApp.getInstance().frameIndex);
			panelX = (width - 110);
			nameField = addSimpleTextField(Game2.getInstance().screenWidth / 2 - 50, height - 29, 100, Caption.nameFieldHint, this, 0);
			// Names are capped at 12 characters.
			nameField.maxLength = 12;
			backButton.setPosition(Game2.getInstance().screenWidth - 57, height - 26);
			okButton.setPosition(9 + GameApp.getInstance().frameIndex, height - 26);
			slotRow = new Formation(0, 0, Game2.getInstance().screenHeight + 100, 1, (byte) 7, 1, 80);
			tabRow = new Formation(GameApp.getInstance().frameIndex, 0, 0, 2, (byte) 1, 5, 34);
			layoutSlots();
		}
	}

	@Override
	public final void onShow() {
	}

	@Override
	public final void postEvent(int eventId, Object payload) {
	}

	@Override
	public final Vector createHitAreas() {
		Vector areas = new Vector();
		if (!editMode) {
			// Kind 4000 is the exit box at x 5 to 60 above the Exit label; layoutOffset moves it
			// on mobile.
			areas.addElement(new MapObject(4000, 5, Game2.getInstance().screenHeight - (123 - layoutOffset), 60, Game2.getInstance().screenHeight - (103 - layoutOffset), null, this, null));
			if (!slotRow.moving) {
				areas.addElement(slotPanel.newRegion(3000, this));
				for (int i = 0; i < slots.length; i++) {
					if (slots[i] != null) {
						Player player = slots[i].player;
						int x1 = slotPanel.x + player.getMinX();
						int y1 = slotPanel.y + player.getMinY();
						int x2 = slotPanel.x + player.getMaxX();
						// The box is relative to the slider origin, and its bottom edge is the
						// player's y.
						int y2 = slotPanel.y + player.y;
						areas.addElement(new MapObject(3001, x1, y1, x2, y2, slotPanel, this, slots[i]));
					}
				}
			}
		} else {
			int panelLeft = slotPanel.x;
			int panelTop = slotPanel.y;
			areas.addElement(new MapObject(2001, panelLeft, panelTop, panelLeft + slotPanel.width, panelTop + slotPanel.height, slotPanel, this));
			if (!tabRow.moving) {
				for (int i = 0; i < tabRow.items.size(); i++) {
					Engine tab = (Engine) tabRow.items.elementAt(i);
					// Each tab gives two areas, 1000 + i for its left half and 1005 + i for its
					// right half 37 px further on, so the fifth tab's right half yields 1009.
					areas.addElement(new MapObject(1000 + i, 5 + tab.x, 4, GameApp.getInstance().frameIndex + 5 + tab.width, 5 + tab.y + tab.height, null, this));
					areas.addElement(new MapObject(1005 + i, 42 + tab.x, 4, GameApp.getInstance().frameIndex + 42 + tab.width, 5 + tab.y + tab.height, null, this));
				}
			}
		}
		return areas;
	}

	@Override
	public final void handleHit(MapObject hit, int x, int y) {
		if (hit.kind == 4000) {
			Dialog dialog = openDialog(Caption.exitConfirm);
			dialog.children.clear();
			ErrorState.shown = true;
			GameApp.getInstance().retryCount = 50;
			AudioManager.getInstance().playClick();
		} else if ((hit.kind >= 1000) && (hit.kind < 2000)) {
			int index = hit.kind - 1000;
			// Index 9 comes from the fifth tab's right half, which has no icon, and is ignored.
			if (index < 9) {
				setTab(index);
				animStep = 0;
			}
			AudioManager.getInstance().playClick();
		} else {
			switch (hit.kind) {
				case 3000: {
					if (hit.anchor.pressedIndex >= 0) {
						// map the pressed cell to a slot, taking the carousel rotation into account
						int index = 0;
						// This matches paint, where column 0 shows item 2 and columns 1 and 2 show
						// items 0 and 1. With carouselIndex 1 and four slots, column 0 gives 3 and
						// column 2 gives 2; an index that is still out of range is an empty cell
						// and opens creation.
						if (hit.anchor.pressedIndex == 0) {
							index = hit.anchor.pressedIndex + carouselIndex + 2;
						} else {
							index = hit.anchor.pressedIndex + carouselIndex - 1;
						}
						if ((slotList.size() > 3) && (index >= slotList.size())) {
							index -= slotList.size();
						}
						if ((index >= 0) && (index < slotList.size())) {
							openSlot(index);
						} else {
							setEditMode(true);
						}
					}
					break;
				}
				case 3001: {
					LobbySlot slot = (LobbySlot) hit.payload;
					openSlot(slotList.indexOf(slot));
				}
			}
		}
	}

	private void updateSelectedSlot() {
		if ((!editMode) && (slots[slotCount] != null)) {
			Player player = slots[slotCount].player;
			player = slots[slotCount].player;
		}
	}

	@Override
	public final void postEventFrom(int eventId, Object payload, Widget source) {
		switch (eventId) {
			case 2005: {
				carouselIndex += 1;
				if (carouselIndex >= slotList.size()) {
					carouselIndex = 0;
				}
				break;
			}
			case 2006: {
				carouselIndex -= 1;
				if (carouselIndex < 0) {
					carouselIndex = (slotList.size() - 1);
				}
				break;
			}
			case 2007: {
				try {
					if (!editMode) {
						int count = 0;
						// Counts the filled entries; only when every entry is filled is the full
						// message shown instead of entering creation mode.
						for (int i = 0; i < slots.length; i++) {
							if (slots[i] != null) {
								count++;
							}
						}
						if (count == slots.length) {
							Game2.getInstance().host.showMessage(Caption.slotsFullMessage, -65536);
						} else {
							setEditMode(true);
						}
					} else if (nameField.getText().length() == 0) {
						TextureUtil.showTextInput(nameField, "", "", nameField.maxLength, nameField.maxLines, false);
					} else {
						clearDragWidget();
					}
				} catch (Exception ignored) {
				}
				break;
			}
			case 2008: {
				if (!editMode) {
					Dialog dialog = openDialog(Caption.backConfirm);
					dialog.children.clear();
					ErrorState.shown = true;
					// paint counts retryCount down once per frame and restarts the game when it
					// reaches zero.
					GameApp.getInstance().retryCount = 50;
				} else {
					setEditMode(false);
				}
				break;
			}
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		// With retryCount set to 50, the 50th paint restarts the game and returns without drawing.
		if (GameApp.getInstance().retryCount > 0) {
			GameApp.getInstance().retryCount -= 1;
			if (GameApp.getInstance().retryCount == 0) {
				Game2.getInstance().restart();
				return;
			}
		}
		graphics.drawTexture(GameApp.dataSetD, 0, 0, GameApp.dataSetD.width, GameApp.dataSetD.height, 0, Game2.getInstance().screenWidth / 2, Game2.getInstance().screenHeight / 2, Game2.getInstance().screenWidth * Game2.getInstance().scale, Game2.getInstance().screenHeight * Game2.getInstance().scale, 3);
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].paint(graphics);
		}
		if (!editMode) {
			IconPainter.drawIcon(graphics, 29, -360, 32, Game2.getInstance().screenHeight - (60 - layoutOffset), 33);
			TextStyle.drawTextAligned(TextStyle.style0, graphics, "Exit", 36, Game2.getInstance().screenHeight - (112 - layoutOffset), 2, -1, -2560);
			placeAt(graphics, slotPanel.x, slotPanel.y);
			// At most three pedestals are drawn, one per visible column.
			for (int i = 0; i < slotRow.items.size() && i < 3; i++) {
				Engine cell = (Engine) slotRow.items.elementAt(i);
				IconPainter.drawIcon(graphics, 16, 0, slotPanel.step * i + slotPanel.step / 2, cell.y + slotPanel.height, 33);
			}
			for (int i = 0; i < slotRow.items.size(); i++) {
				Engine cell = (Engine) slotRow.items.elementAt(i);
				int cellX = slotPanel.step * (i + 1) + slotPanel.step / 2;
				int cellY = cell.y + 8;
				// Items 0 and 1 go to columns 1 and 2, and item 2 wraps to column 0.
				if (i == 2) cellX = slotPanel.step / 2;
				if (!slotRow.moving) {
					if (i < slotList.size()) {
						// With five slots and carouselIndex 4, item 1 shows slot 0.
						int index = i + carouselIndex;
						if (index >= slotList.size()) {
							index -= slotList.size();
						}
						LobbySlot slot = (LobbySlot) slotList.get(index);
						slot.player.setPosition(cellX, cellY);
						// prepare runs only on the first paint after initialized was cleared.
						if (!slot.initialized) {
							slot.initialized = true;
							slot.prepare();
						}
						if (slot.hasPlayer()) {
							TextStyle.drawTextAligned(TextStyle.style1, graphics, slot.player.name, cellX, slot.player.y - 56, 2, -1, -16777216);
							TextStyle.drawTextAligned(TextStyle.style0, graphics, Caption.levelPrefix + slot.player.getLevel(), cellX, slot.player.y - 66, 2, -2560, -16777216);
							IconPainter.drawIcon(graphics, 642, 0, slot.player.x, slot.player.y, 3);
							slot.player.onEnter(graphics);
						} else {
							slot.paint(graphics);
						}
					} else {
						IconPainter.drawIcon(graphics, 57, 0, cellX, cellY + 40, 3);
						TextStyle.drawTextAligned(TextStyle.style1, graphics, Caption.emptySlotLabel, cellX, cellY + 55, 2, -1, -16777216);
					}
				}
			}
		} else {
			Engine tab0 = (Engine) slotRow.items.firstElement();
			IconPainter.drawIcon(graphics, 16, 0, Game2.getInstance().screenWidth / 2, Game2.getInstance().screenHeight + tab0.y, 33);
			for (int i = 0; i < tabRow.items.size(); i++) {
				Engine tab = (Engine) tabRow.items.elementAt(i);
				IconPainter.drawIcon(graphics, tabIconIds[0][i], 0, 5 + tab.x, 6 + tab.y, 20);
				if (i < 4) {
					IconPainter.drawIcon(graphics, tabIconIds[1][i], 0, 45 + tab.x, 6 + tab.y, 20);
				}
			}
			// Tabs 5–8 highlight the right half of tab tabIndex - 5, at x offset 44 instead of 4.
			Engine activeTab = (Engine) tabRow.items.get(tabIndex < 5 ? tabIndex : (tabIndex - 5));
			IconPainter.drawIcon(graphics, 97, 0, (tabIndex < 5 ? 4 : 44) + activeTab.x, 5 + activeTab.y, 20);
			// grow the panel background until it covers the whole panel
			if ((animStep >= slotPanel.width + 10) && (animStep >= slotPanel.height + 10)) {
			} else {
				animStep += 10;
			}
			// For a 110 by 84 panel the width reaches its 120 cap after 12 steps and the height
			// reaches 94 after 10; the content appears once animStep reaches 120.
			int panelWidth = animStep;
			int panelHeight = animStep;
			if (panelWidth > slotPanel.width + 10) {
				panelWidth = slotPanel.width + 10;
			}
			if (panelHeight > slotPanel.height + 10) {
				panelHeight = slotPanel.height + 10;
			}
			drawFrameDefault(graphics, slotPanel.x - 5, slotPanel.y - 5, panelWidth, panelHeight, 61, 55, 56);
			// Text and preview appear only when the frame is fully grown and both rows have
			// settled.
			if ((!slotRow.moving) && (!tabRow.moving) && (animStep >= slotPanel.width + 10) && (animStep >= slotPanel.height + 10)) {
				int playerX = Game2.getInstance().screenWidth / 2;
				int playerY = Game2.getInstance().screenHeight - 72;
				LobbySlot slot = previewSlot;
				previewSlot.player.setPosition(playerX, playerY);
				if (!slot.initialized) {
					slot.initialized = true;
					slot.prepare();
				}
				if (slot.hasPlayer()) {
					IconPainter.drawIcon(graphics, 642, 0, slot.player.x, slot.player.y, 3);
					slot.player.onEnter(graphics);
				} else {
					slot.paint(graphics);
				}
				paintWith(graphics, slotPanel);
				TextStyle.drawText(TextStyle.style1, graphics, (Game2.mobile ? Caption.classNamesMobile : Caption.classNames)[tabIndex], 3, 0 + slotPanel.step / 2, 0, -3407617, 0);
				for (int i = 0; i < tabCaptions.length; i++) {
					if (slotPanel.isIndexVisible(i)) {
						TextStyle.drawText(TextStyle.style0, graphics, tabCaptions[i], 3, 0 + (i + 1) * slotPanel.step + slotPanel.step / 2, 0, -6488, 0);
					}
				}
				prepareGraphics(graphics);
			}
		}
		if (Engine.soundStarted) {
			TextStyle.drawSpaced(TextStyle.style0, graphics, Caption.bottomNotice, Game2.getInstance().screenWidth / 2, Game2.getInstance().screenHeight - 52, 2, -2560, 2, 1);
		}
		AudioManager.getInstance().setState(-1);
	}

	@Override
	public final void startThreads() {
		try {
			long now = Util.now();
			// At most once per 5000 ms while connectState is positive, a slot is opened
			// automatically: slot 0 when the own name is empty, otherwise the first slot whose
			// name matches ignoring case.
			if (Game2.connectState > 0) {
				if (now - lastRefreshMs > 5000L) {
					lastRefreshMs = now;
					if ((Player.getInstance().name.length() == 0) && (slotList.size() > 0)) {
						Game2.connectState = 2;
						openSlot(0);
					} else {
						for (int i = 0; i < slotList.size(); i++) {
							LobbySlot slot = (LobbySlot) slotList.get(i);
							if (slot.player.name.toLowerCase().equals(Player.getInstance().name.toLowerCase())) {
								Game2.connectState = 2;
								openSlot(i);
								break;
							}
						}
					}
				}
			}
		} catch (Exception ignored) {
		}
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].update();
		}
		if (slotPanel != null) {
			slotPanel.startThreads();
		}
		if (slotRow != null) {
			slotRow.speed = 5;
			slotRow.advance();
		}
		if (tabRow != null) {
			tabRow.speed = 5;
			tabRow.advance();
		}
		// The carousel arrows work only in browse mode, with the row settled and more than three
		// slots.
		if ((editMode) || (slotRow == null) || (slotRow.moving)) {
			prevButton.setDisabled(true);
			nextButton.setDisabled(true);
		} else {
			if (slotList.size() > 3) {
				prevButton.setDisabled(false);
				nextButton.setDisabled(false);
			} else {
				prevButton.setDisabled(true);
				nextButton.setDisabled(true);
			}
		}
		// While either row moves, every control is disabled; once settled, ok and back are enabled
		// only in edit mode.
		if ((slotRow == null) || (slotRow.moving) || (tabRow == null) || (tabRow.moving)) {
			if (nameField != null) {
				nameField.setDisabled(true);
			}
			if (okButton != null) {
				okButton.setDisabled(true);
			}
			if (backButton != null) {
				backButton.setDisabled(true);
			}
			if (hintButton != null) {
				hintButton.setDisabled(editMode);
			}
		} else {
			if (nameField != null) {
				nameField.setDisabled(false);
			}
			if (okButton != null) {
				okButton.setDisabled(!editMode);
			}
			if (backButton != null) {
				backButton.setDisabled(!editMode);
			}
			if (hintButton != null) {
				hintButton.setDisabled(editMode);
			}
		}
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				// Every slot is parked off screen each update, and paint moves only the visible
				// ones into their cells.
				slots[i].player.setPosition(-100, -100);
				slots[i].update(i);
			}
		}
		if (previewSlot != null) {
			previewSlot.update(3);
			previewSlot.player.mode = 2;
		}
	}

	@Override
	public final void tick() {
		// Key 12 toggles between browsing and creation.
		if (keyInput.pressed[12]) {
			setEditMode(!editMode);
		}
	}

	public final void clearDragWidget() {
		Packet packet = null;
		try {
			String text = nameField.getText().trim();
			// The loop is needed because one pass can leave pairs behind: three spaces become two,
			// then one, so "a   b" becomes "a b".
			while (text.contains("  ")) {
				text = text.replaceAll("  ", " ");
			}
			nameField.setText(text);
			packet = Packet.ofCodeMinus124((byte) -128);
			// Sends the tab index and cleaned name; the packet is released in finally even if
			// sending fails.
			packet.writeByte(tabIndex);
			packet.writeString(text);
			packet.enqueue();
			pushCaption();
		} catch (Exception ex) {
			Util.logError(ex);
		} finally {
			if (packet != null) {
				packet.release();
			}
		}
	}

	private void openSlot(int slotIndex) {
		Packet packet = null;
		try {
			// Blocks the calling thread in 100 ms sleeps until the game is ready; handleHit and
			// startThreads both call this.
			while (!Game2.getInstance().isReady()) {
				Thread.sleep(100L);
			}
			// The sound worker starts only on the first open after pendingRefresh is set.
			if (Game2.getInstance().pendingRefresh) {
				Game2.getInstance().pendingRefresh = false;
				Engine.startSoundWorker();
			}
			packet = Packet.ofCodeMinus122((byte) -127);
			// The slot index is written as a byte.
			packet.writeByte(slotIndex);
			packet.enqueue();
			pushCaption();
		} catch (Exception ex) {
			Util.logError(ex);
		} finally {
			if (packet != null) {
				packet.release();
			}
		}
	}

	@Override
	public final void onHide() {
		// Same handling as button 2008: browse mode asks to confirm leaving, creation mode returns
		// to browsing.
		if (!editMode) {
			Dialog dialog = openDialog(Caption.backConfirm);
			dialog.children.clear();
			ErrorState.shown = true;
			GameApp.getInstance().retryCount = 50;
		} else {
			setEditMode(false);
		}
	}
}
