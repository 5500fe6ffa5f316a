/*
 * Screen with four top-level indices: 0 to 2 show a sub-tab bar over a table of RosterEntry rows,
 * and 3 shows a quest list that opens into a scrollable detail page. Choosing a sub-tab clears the
 * rows and sends a -22 packet naming the index and sub-tab; quests are requested once with a -57
 * packet and parsed by readQuests. Sub-tab choices and the last index from 0 to 2 sit in static
 * fields, so a new instance reopens where the last one was. createHitAreas and paint use the same
 * geometry, and handleHit switches on the hit kinds they register.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class QuestBoard extends SelectableListScreen {

	/**
	 * Last chosen sub-tab for each of top-level indices 0 to 2; static, so it outlives this
	 * instance and is shared by all of them.
	 */
	private static int[] savedSelections = new int[3];

	/**
	 * Last top-level index from 0 to 2; index 3 is never stored, so a new board never opens on the
	 * quest view.
	 */
	private static int currentTab;
	/**
	 * When false, the row table and list box are hidden and paint shows the Caption.lK message
	 * instead.
	 */
	public boolean hasQuests;
	/**
	 * Rows of the current table; paint reads entries[i] for each row below entryList.count, so
	 * replacing this array must be followed by layoutEntryList.
	 */
	public RosterEntry[] entries;

	private TabBar tabBar;
	private Slider entryList;
	private ItemList listBox;

	/**
	 * Text rows of the open quest's detail page, rebuilt on each 9980 hit; item groups start at
	 * index descLineCount.
	 */
	private Vector descLines;

	/**
	 * Null until readQuests parses a reply; while null, choosing index 3 sends another request.
	 */
	private TimeRecord[] quests;
	private boolean detailActive;

	/**
	 * Index into quests of the quest shown in the detail page.
	 */
	private int selectedQuest;
	/**
	 * Slot 0 is the quest list, slot 1 the scrolling detail body, slot 2 the one-row detail header
	 * that closes the page.
	 */
	private Slider[] widgets;
	/**
	 * Number of descLines rows before the first item group; used by paint and createHitAreas to
	 * place item icons.
	 */
	private int descLineCount;

	/**
	 * Item whose slot is drawn highlighted; every hit resets it and only a 6000 hit sets it again.
	 */
	private Item selectedItem;

	public QuestBoard(GameContext parent1) {
		super(parent1);
		hasQuests = true;
		entries = new RosterEntry[0];
		descLines = new Vector();
		selectedItem = null;
		widgets = new Slider[3];
		// The quest list starts with a count of 0 and is rebuilt with the real count once
		// readQuests runs.
		widgets[0] = new Slider((byte) 1, 13, getHeaderHeight() + 11, width - 8 - 18, 162, 27, 0);
		widgets[1] = new Slider((byte) 1, 13, getHeaderHeight() + 45, width - 8 - 18, 120, 15, 0);
		widgets[2] = new Slider((byte) 1, 13, getHeaderHeight() + 11, width - 8 - 18, 27, 27, 1);
		StringTable model = new StringTable(5000);
		model.strings = Caption.sb;
		setModel(model, 170, 72, 4);
		x = 4;
		setSize(315, 213);
		hasFooter = false;
		// Must exist before setSelectedIndex below, because sendSelection reads
		// listBox.model.size.
		listBox = addListBox(173, 56, 80, 6, new StringTable(1002, Caption.qm), this, 0);
		// Restores the last index from 0 to 2, which also builds the tab bar and sends the first
		// -22 request.
		setSelectedIndex(currentTab);
	}

	/**
	 * Rebuilds the row slider with a count equal to entries.length, so paint's per-row loop never
	 * reads past the array.
	 */
	public final void layoutEntryList() {
		entryList = new Slider((byte) 1, 4, tabBar.getHeight() + 28, width - 8, 126, 18, entries.length);
	}

	/**
	 * Parses the quest reply only if no quests are held yet; later replies are ignored. Per quest
	 * it reads two labels, start and end times, then a byte count of lines, each a trimmed text
	 * followed by an Item.
	 */
	public final void readQuests(Packet packet) {
		try {
			if (quests == null) {
				// The array is assigned before parsing, so quests stops being null even if a later
				// read fails.
				quests = new TimeRecord[packet.reader.input.readByte()];
				for (int i = 0; i < quests.length; i++) {
					quests[i] = new TimeRecord();
					quests[i].labels[0] = packet.reader.readString();
					quests[i].labels[1] = packet.reader.readString();
					quests[i].startTime = packet.reader.input.readLong();
					quests[i].endTime = packet.reader.input.readLong();
					quests[i].lines = new String[packet.reader.input.readByte()];
					Vector group = new Vector();
					for (int j = 0; j < quests[i].lines.length; j++) {
						quests[i].lines[j] = packet.readString().trim();
						Item item1 = new Item();
						item1.load(packet);
						// items are grouped by their line text, in order of first appearance
						if (j == 0) {
							// Texts land in entries and item groups in extras at the same index; a
							// repeated text joins its earlier group even when not adjacent, so
							// lines A, B, A give entries [A, B] and extras [[item0, item2],
							// [item1]].
							quests[i].entries.add(quests[i].lines[j]);
							quests[i].extras.add(group);
						} else if (!quests[i].entries.contains(quests[i].lines[j])) {
							quests[i].entries.add(quests[i].lines[j]);
							group = new Vector();
							quests[i].extras.add(group);
						}
						((Vector) quests[i].extras.get(quests[i].entries.indexOf(quests[i].lines[j]))).add(item1);
					}
				}
				// Recreates all three sliders so the quest list slider counts the parsed quests.
				widgets = new Slider[3];
				widgets[0] = new Slider((byte) 1, 13, getHeaderHeight() + 11, width - 8 - 18, 162, 27, quests.length);
				widgets[1] = new Slider((byte) 1, 13, getHeaderHeight() + 45, width - 8 - 18, 120, 15, 0);
				widgets[2] = new Slider((byte) 1, 13, getHeaderHeight() + 11, width - 8 - 18, 27, 27, 1);
			}
		} catch (Exception e) {
			// Any read failure ends parsing silently and keeps the quests read so far.
			return;
		}
	}

	/**
	 * Index 3 only fetches quests when none are held; other indices replace the tab bar with that
	 * index's caption set and reopen its saved sub-tab.
	 */
	@Override
	public final void setSelectedIndex(int index) {
		super.setSelectedIndex(index);
		if (getSelectedIndex() == 3) {
			if (quests == null) {
				try {
					Packet packet = Packet.ofCodeMinus123((byte) -57);
					packet.enqueue();
				} catch (Exception e) {
					Util.logError(e);
				}
			}
		} else {
			// Remembered for the next instance, since currentTab is static.
			currentTab = index;
			switch (index) {
				case 0:
					tabBar = new TabBar(new StringTable(1001, Caption.qo), 3, getHeaderHeight(), width - 8 + 2, 23, 61, this);
					break;
				case 1:
					tabBar = new TabBar(new StringTable(1001, Caption.rh), 3, getHeaderHeight(), width - 8 + 2, 23, 61, this);
					break;
				case 2:
					tabBar = new TabBar(new StringTable(1001, Caption.ri), 3, getHeaderHeight(), width - 8 + 2, 23, 61, this);
					break;
			}
			showTab(savedSelections[index]);
		}
	}

	/**
	 * Shows sub-tab i: clears the rows to an empty table, marks the tab, and asks the server for
	 * the new rows.
	 */
	private void showTab(int i) {
		entries = new RosterEntry[0];
		layoutEntryList();
		tabBar.select(i);
		sendSelection();
		// For a sub-tab above 3 the tab bar's grid is moved to the end of its labels; otherwise it
		// goes back to the start.
		if (i > 3) {
			tabBar.grid.setIndex(tabBar.tabs.strings.length);
		} else {
			tabBar.grid.setIndex(0);
		}
	}

	/**
	 * The first byte encodes index and sub-tab by adding 0, 6 or 20 to tabs.size, so index 1 with
	 * tabs.size 2 sends 8; the second byte is the list box's model.size.
	 */
	private void sendSelection() {
		try {
			Packet packet = new Packet((byte) -22);

			// With index 3 no case matches and only the list box byte is written; the shown
			// callers reach this from indices 0 to 2.
			switch (getSelectedIndex()) {
				case 0:
					packet.writeByte(tabBar.tabs.size);
					break;
				case 1:
					packet.writeByte(tabBar.tabs.size + 6);
					break;
				case 2:
					packet.writeByte(tabBar.tabs.size + 20);
					break;
			}
			packet.writeByte(listBox.model.size);
			packet.enqueue();
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/**
	 * Ticks the tab bar and every slider, then decides whether the list box shows.
	 */
	@Override
	public final void startThreads() {
		tabBar.update();
		entryList.startThreads();
		for (int i = 0; i < widgets.length; i++) {
			if (widgets[i] != null) {
				widgets[i].startThreads();
			}
		}
		if (!hasQuests) {
			listBox.setHidden(true);
			return;
		}
		// The list box shows only on index 0 with tabs.size 0 and only while hasQuests is true.
		if (getSelectedIndex() == 0 && tabBar.tabs.size == 0) {
			listBox.hidden = false;
		} else {
			listBox.hidden = true;
		}
	}

	/**
	 * Events 2002 to 2004 come from the menu built in handleHit, whose StringTable id is the
	 * chosen row; an out-of-range row or any other failure ends the action silently.
	 */
	@Override
	public final void postEventFrom(int eventId, Object data, Widget source) {
		switch (eventId) {
			case 1002:
				sendSelection();
				return;
			case 2002:
				// The menu's id is the row index, so entries[id] is the chosen row.
				StringTable stringTable1 = (StringTable) data;

				try {
					GameScreen.getInstance();
					GameScreen.sendInviteRequest(entries[stringTable1.id].name);
					return;
				} catch (Exception e) {
					return;
				}
			case 2003:
				stringTable1 = (StringTable) data;
				try {
					GameScreen.getInstance();
					GameScreen.sendAliasRequest(entries[stringTable1.id].name);
					return;
				} catch (Exception e) {
					return;
				}
			case 2004:
				stringTable1 = (StringTable) data;
				try {
					// The row's name goes to Settings2.targetName before the message screen opens.
					Settings2.targetName = entries[stringTable1.id].name;
					SimpleScreen simpleScreen1 = new SimpleScreen(GameScreen.getInstance(), 6);

					GameScreen.getInstance().showMessageTo(entries[stringTable1.id].name, simpleScreen1);
					return;
				} catch (Exception e) {
					return;
				}
		}
	}

	/**
	 * Ignores plain events; everything here comes through postEventFrom.
	 */
	@Override
	public final void postEvent(int eventId, Object data) {
	}

	/**
	 * Builds the tap regions for this frame: quest list or detail parts on index 3, or the tab bar
	 * and row table on other indices.
	 */
	@Override
	public final Vector createHitAreas() {
		int i;
		int j;
		Item item1;
		int k;
		int m;
		Vector vector = super.createHitAreas();

		if (getSelectedIndex() == 3) {
			if (!detailActive) {
				// In list mode the whole quest list is one 9980 region; handleHit reads the
				// pressed row from it.
				vector.addElement(widgets[0].newRegion(9980, this));
			} else {
				vector.addElement(widgets[2].newRegion(9981, this));
				// Two 1030 regions cover the strip between header and body and a 50-pixel band
				// under the body.
				vector.addElement(new MapObject(1030, widgets[2].x, widgets[2].y - 12, widgets[2].x + widgets[2].width, widgets[1].y, null, this));
				vector.addElement(new MapObject(1030, widgets[1].x, widgets[1].y + widgets[1].height, widgets[1].x + widgets[1].width, widgets[1].y + widgets[1].height + 50, null, this));
				for (j = 0; j < quests[selectedQuest].extras.size(); j++) {
					for (i = 0; i < ((Vector) quests[selectedQuest].extras.get(j)).size(); i++) {
						item1 = (Item) ((Vector) quests[selectedQuest].extras.get(j)).get(i);
						// Items of a group sit in one row, 35 pixels apart, each with a 28-pixel
						// square region.
						k = widgets[1].x + 4 + i * 35;
						// Group j begins at row descLineCount plus 3 times j, matching the cyan
						// label and two blank rows added per group; with descLineCount 4, step 15
						// and pos 0, group 1 sits at widgets[1].y plus 10 times 15 plus 15, which
						// is 165.
						m = widgets[1].y - widgets[1].pos + (descLineCount + j * 3) * widgets[1].step + 15;
						// A group's items get a region only while the row 3 past its label is
						// visible in the scrolled body.
						if (widgets[1].isIndexVisible(descLineCount + j * 3 + 3)) {
							vector.addElement(new MapObject(6000, k, m, k + 28, m + 28, widgets[1], this, item1));
						}
					}
				}
				vector.addElement(widgets[1].newRegion(1030, this));
			}
		} else {
			// The table region uses kind 1003, which opens the row menu, and is only added while
			// hasQuests holds.
			vector.addElement(tabBar.createHitArea());
			if (hasQuests) {
				vector.addElement(entryList.newRegion(1003, this));
			}
			i = tabBar.tabs.size;
		}
		return vector;
	}

	/**
	 * Paints the same parts createHitAreas registers; failures while painting index 3 are caught,
	 * so an incomplete quest set draws nothing further instead of stopping the frame.
	 */
	@Override
	public final void paint(Graphics g) {
		int i;
		int k;
		Item item1;
		super.paint(g);
		if (getSelectedIndex() == 3) {

			try {
				drawFrameDefault(g, 7, getHeaderHeight() + 5, width - 8 - 6, getViewHeight() - 10, 4, 55, 56);
				if (detailActive) {
					paintWith(g, widgets[2]);
					drawFrame(g, 0, 0 * widgets[2].step + 0, widgets[2].width, 26, -17, 84, 5, 1, 1);
					// A pressed header draws its title one pixel lower and the close icon at low
					// alpha.
					if (widgets[2].hitIndex == 0) {
						TextStyle.drawPlain(g, quests[selectedQuest].labels[0], 22, 13, 0, -1);
						g.setAlpha(30);
						IconPainter.drawIcon(g, 398, 0, widgets[2].width - 21, 5, 20);
						g.reset();
					} else {
						TextStyle.drawPlain(g, quests[selectedQuest].labels[0], 22, 12, 0, -1);
						IconPainter.drawIcon(g, 398, 0, widgets[2].width - 22, 4, 20);
					}
					IconPainter.drawIcon(g, 396, 0, 6, 0 * widgets[2].step + 8, 20);
					prepareGraphics(g);
					paintWith(g, widgets[1]);
					// widgets[1].count equals descLines.size() after a 9980 hit, so every detail
					// row has text.
					for (i = 0; i < widgets[1].count; i++) {
						TextStyle.drawTextAligned(TextStyle.style0, g, (String) descLines.get(i), 2, 6 + i * widgets[1].step, 0, -1, 0);
					}
					for (i = 0; i < quests[selectedQuest].extras.size(); i++) {
						for (k = 0; k < ((Vector) quests[selectedQuest].extras.get(i)).size(); k++) {
							item1 = (Item) ((Vector) quests[selectedQuest].extras.get(i)).get(k);
							// Uses the same row formula as createHitAreas, so icons land under
							// their tap regions; the selected item is drawn highlighted.
							drawItemSlotNoBorder(g, 4 + k * 35, 15 + (descLineCount + i * 3) * widgets[1].step, item1, selectedItem != null && selectedItem.equals(item1));
						}
					}
					prepareGraphics(g);
					widgets[1].paintWithOffset(g, 0 - 14, 0 - 11);
				} else {
					paintWith(g, widgets[0]);
					for (i = 0; i < widgets[0].count; i++) {
						if (widgets[0].isIndexVisible(i)) {
							drawFrame(g, 0, 0 + i * widgets[0].step, widgets[0].width, 26, -17, 84, 5, 1, 1);
							IconPainter.drawIcon(g, 395, 0, 6, 0 + i * widgets[0].step + 8, 20);
							// The pressed row's title drops one pixel.
							k = widgets[0].hitIndex == i ? 13 + i * widgets[0].step : 12 + i * widgets[0].step;
							TextStyle.drawPlain(g, quests[i].labels[0], 22, k, 0, -1);
							TimeRecord quest = quests[i];
							// A time of -1 means unset: with start unset and end still ahead, none
							// of the three tests match and the status stays blank.
							long now = Util.now();
							// status: not yet started, ended, or running
							TextStyle.drawTextAligned(TextStyle.style0, g,
									quest.startTime != -1L && now < quest.startTime ? Caption.my
									: quest.endTime != -1L && now >= quest.endTime ? Caption.mz
									: quest.startTime != -1L && quest.startTime <= now && quest.endTime != -1L && now < quest.endTime ? Caption.mA : "",
									width - 35, k, 1, -1, -16777216);
						}
					}
					prepareGraphics(g);
				}
			} catch (Exception e) {

			}

		} else {
			tabBar.paint(g);
			if (!hasQuests) {
				// With no quests only the message is drawn; the tab bar stays.
				TextStyle.drawCenteredSpaced(TextStyle.style1, g, Caption.lK, width / 2, height / 2 + 10, 2, -2560, 2, 1, 3);
			} else {
				paintWithSkin(g, entryList);
				drawFrameDefault(g, 0, 0 - 28, entryList.width, 28, -11, 55, 56);
				TextStyle.drawTextAligned(TextStyle.style1, g, Caption.bf, 0 + 20, 0 - 15, 2, -6488, -10275328);
				switch (getSelectedIndex()) {
					case 0:
						// On index 0 a tabs.size of 4 selects a different column layout: title,
						// level plus note, value over limit, and name.
						if (tabBar.tabs.size == 4) {
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.bg, 0 + 70, 0 - 15, 2, -6488, -10275328);
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iH, 0 + 140, 0 - 15, 2, -6488, -10275328);
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.ct, 0 + 208, 0 - 15, 2, -6488, -10275328);
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.cu, 0 + 274, 0 - 15, 2, -6488, -10275328);
							paintWith(g, entryList);
							// Each visible row draws its one-based rank at x 20 and fills its band
							// when it is the pressed row.
							for (i = 0; i < entryList.count; i++) {
								if (entryList.isIndexVisible(i)) {
									if (i == entryList.pressedIndex) {
										g.setColor(13136426);
										g.fillRect(0, 0 + i * entryList.step, entryList.width, entryList.step);
									}
									RosterEntry item2 = entries[i];
									TextStyle.drawTextAligned(TextStyle.style0, g, new StringBuilder().append(i + 1).toString(), 0 + 20, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, item2.title, 0 + 70, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, item2.level + "+" + item2.note, 0 + 140, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, "" + item2.value + "/" + item2.limit, 0 + 208, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, item2.name, 0 + 274, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
								}
							}
							prepareGraphics(g);
						} else {
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iI, 0 + 70, 0 - 15, 2, -6488, -10275328);
							if (tabBar.tabs.size == 0) {
								TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iH, 0 + 140, 0 - 15, 2, -6488, -10275328);
							} else if (tabBar.tabs.size == 1) {
								TextStyle.drawTextAligned(TextStyle.style1, g, Caption.qo[1], 0 + 140, 0 - 15, 2, -6488, -10275328);
							} else if (tabBar.tabs.size == 2) {
								TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iK, 0 + 140, 0 - 15, 2, -6488, -10275328);
							} else if (tabBar.tabs.size == 3) {
								TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iL, 0 + 140, 0 - 15, 2, -6488, -10275328);
							}
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iN, 0 + 208, 0 - 15, 2, -6488, -10275328);
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iO, 0 + 274, 0 - 15, 2, -6488, -10275328);
							paintWith(g, entryList);
							for (i = 0; i < entryList.count; i++) {
								if (entryList.isIndexVisible(i)) {
									if (i == entryList.pressedIndex) {
										g.setColor(13136426);
										g.fillRect(0, 0 + i * entryList.step, entryList.width, entryList.step);
									}
									RosterEntry item2 = entries[i];
									TextStyle.drawTextAligned(TextStyle.style0, g, new StringBuilder().append(i + 1).toString(), 0 + 20, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, item2.name, 0 + 70, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									if (tabBar.tabs.size == 0) {
										TextStyle.drawTextAligned(TextStyle.style0, g, new StringBuilder().append(item2.level).toString(), 0 + 140, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									} else {
										TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(item2.value), 0 + 140, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									}
									// The limit field indexes Game2's entries array here, so it
									// must be within that array's range.
									TextStyle.drawTextAligned(TextStyle.style0, g, Game2.getInstance().entries[item2.limit].label, 0 + 208, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, item2.title, 0 + 274, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
								}
							}
							prepareGraphics(g);
							entryList.paintWithOffset(g, 0 - 14, 0 - 11);
						}
						break;
					case 1:
						TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iI, 0 + 70, 0 - 15, 2, -6488, -10275328);
						switch (tabBar.tabs.size) {
							case 0:
								TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iH, 0 + 140, 0 - 15, 2, -6488, -10275328);
								break;
							case 1:
								TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iM, 0 + 140, 0 - 15, 2, -6488, -10275328);
								break;
							case 2:
								TextStyle.drawTextAligned(TextStyle.style1, g, Caption.rh[2], 0 + 140, 0 - 15, 2, -6488, -10275328);
								break;
							case 3:
								TextStyle.drawTextAligned(TextStyle.style1, g, Caption.rh[3], 0 + 140, 0 - 15, 2, -6488, -10275328);
								break;
						}
						TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iN, 0 + 208, 0 - 15, 2, -6488, -10275328);
						TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iO, 0 + 274, 0 - 15, 2, -6488, -10275328);
						paintWith(g, entryList);
						for (i = 0; i < entryList.count; i++) {
							if (entryList.isIndexVisible(i)) {
								if (i == entryList.pressedIndex) {
									g.setColor(13136426);
									g.fillRect(0, 0 + i * entryList.step, entryList.width, entryList.step);
								}
								RosterEntry item2 = entries[i];
								TextStyle.drawTextAligned(TextStyle.style0, g, new StringBuilder().append(i + 1).toString(), 0 + 20, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
								TextStyle.drawTextAligned(TextStyle.style0, g, item2.name, 0 + 70, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
								if (tabBar.tabs.size == 0) {
									TextStyle.drawTextAligned(TextStyle.style0, g, new StringBuilder().append(item2.level).toString(), 0 + 140, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
								} else {
									TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(item2.value), 0 + 140, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
								}
								TextStyle.drawTextAligned(TextStyle.style0, g, Game2.getInstance().entries[item2.limit].label, 0 + 208, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
								TextStyle.drawTextAligned(TextStyle.style0, g, item2.title, 0 + 274, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
							}
						}
						prepareGraphics(g);
						entryList.paintWithOffset(g, 0 - 14, 0 - 11);
						break;
					case 2:
						// Caption.si is indexed directly by tabs.size, so that value must be
						// within the array's length.
						TextStyle.drawTextAligned(TextStyle.style1, g, Caption.si[tabBar.tabs.size], 0 + 140, 0 - 15, 2, -6488, -10275328);
						if (tabBar.tabs.size == 3) {
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.cO, 0 + 70, 0 - 15, 2, -6488, -10275328);
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iH, 0 + 208, 0 - 15, 2, -6488, -10275328);
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.cu, 0 + 274, 0 - 15, 2, -6488, -10275328);
							paintWith(g, entryList);
							for (i = 0; i < entryList.count; i++) {
								if (entryList.isIndexVisible(i)) {
									if (i == entryList.pressedIndex) {
										g.setColor(13136426);
										g.fillRect(0, 0 + i * entryList.step, entryList.width, entryList.step);
									}
									RosterEntry item2 = entries[i];
									TextStyle.drawTextAligned(TextStyle.style0, g, new StringBuilder().append(i + 1).toString(), 0 + 20, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, item2.title, 0 + 70, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(item2.value), 0 + 140, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(item2.level), 0 + 208, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, item2.name, 0 + 274, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
								}
							}
							prepareGraphics(g);
							entryList.paintWithOffset(g, 0 - 14, 0 - 11);
						} else {
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iI, 0 + 70, 0 - 15, 2, -6488, -10275328);
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iN, 0 + 208, 0 - 15, 2, -6488, -10275328);
							TextStyle.drawTextAligned(TextStyle.style1, g, Caption.iO, 0 + 274, 0 - 15, 2, -6488, -10275328);
							paintWith(g, entryList);
							for (i = 0; i < entryList.count; i++) {
								if (entryList.isIndexVisible(i)) {
									if (i == entryList.pressedIndex) {
										g.setColor(13136426);
										g.fillRect(0, 0 + i * entryList.step, entryList.width, entryList.step);
									}
									RosterEntry item2 = entries[i];
									TextStyle.drawTextAligned(TextStyle.style0, g, new StringBuilder().append(i + 1).toString(), 0 + 20, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, item2.name, 0 + 70, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, Util.formatNumber(item2.value), 0 + 140, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, Game2.getInstance().entries[item2.limit].label, 0 + 208, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
									TextStyle.drawTextAligned(TextStyle.style0, g, item2.title, 0 + 274, 0 + 8 + i * entryList.step, 2, -3604601, -16777216);
								}
							}
							prepareGraphics(g);
							entryList.paintWithOffset(g, 0 - 14, 0 - 11);
						}
						break;
				}
			}
		}
	}

	/**
	 * Every hit first clears the highlighted item; each case then handles one region kind
	 * registered by createHitAreas.
	 */
	@Override
	public final void handleHit(MapObject hit, int x, int y) {
		super.handleHit(hit, x, y);
		selectedItem = null;
		switch (hit.kind) {
			case 1001:
				if (hit.anchor.pressedIndex >= 0) {
					// Stores the sub-tab under the current index before showing it, so reopening
					// that index returns to it.
					savedSelections[getSelectedIndex()] = hit.anchor.pressedIndex;
					showTab(hit.anchor.pressedIndex);
				}
				break;
			case 1003:
				if (hit.anchor.pressedIndex >= 0) {
					final int i = hit.anchor.pressedIndex;
					final int j = y;
					final int k = x;
					final int m = i;
					Vector vector = new Vector();

					// Three actions for the tapped row; their ids are the event ids postEventFrom
					// handles.
					vector.addElement(new MenuItem(2002, Caption.bl));
					vector.addElement(new MenuItem(2003, Caption.bm));
					vector.addElement(new MenuItem(2004, Caption.bn));
					if (vector.size() > 0) {
						String[] labels = new String[vector.size()];
						short[] ids = new short[vector.size()];

						for (int i2 = 0; i2 < vector.size(); i2++) {
							MenuItem menuItem1 = (MenuItem) vector.elementAt(i2);

							labels[i2] = menuItem1.label;
							ids[i2] = (short) menuItem1.id;
						}
						// The menu opens 25 pixels right of the tap and carries the row index as
						// its StringTable id.
						this.focusWidget = addSprite(this, k + 25, j, new StringTable(m, ids, labels));
					}
				}
				break;
			case 6000:
				// Highlights the tapped item and opens its icon popup at the tap point.
				selectedItem = (Item) hit.payload;
				focusWidget = addItemIcon(this, x, y, 28, selectedItem);
				break;
			case 9980:
				if (hit.anchor.pressedIndex >= 0) {
					selectedQuest = hit.anchor.pressedIndex;
					// Builds the detail page for the tapped quest from its second label, split
					// into paragraphs.
					String[] paragraphs = Util.split(quests[selectedQuest].labels[1], "\\n");

					descLines.clear();
					String extraLabel = quests[selectedQuest].formatRange();

					// The formatted time range, when not empty, becomes a yellow first row.
					if (extraLabel.length() > 0) {
						descLines.add(new StringBuilder("c#yellow").append(extraLabel).toString());
					}
					for (int i2 = 0; i2 < paragraphs.length; i2++) {
						descLines.addAll(TextStyle.wrapWords(TextStyle.style0, paragraphs[i2], width - 8 - 40));
					}
					descLines.add(new StringBuilder("c#blue").append(Caption.il).toString());
					// Marks where item groups begin: with a range row, two wrapped rows and the
					// blue row, it is 4.
					descLineCount = descLines.size();
					for (int i2 = 0; i2 < quests[selectedQuest].entries.size(); i2++) {
						// Each group adds its cyan label and two blank rows, reserving height for
						// the row of item icons.
						descLines.add(new StringBuilder("c#cyan").append("- ").append((String) quests[selectedQuest].entries.get(i2)).toString());
						descLines.add("");
						descLines.add("");
					}
					// The body slider is rebuilt with one count per descLines row before the page
					// opens.
					widgets[1] = new Slider((byte) 1, 13, getHeaderHeight() + 45, width - 8 - 18, 120, 15, descLines.size());
					detailActive = true;
				}
				break;
			case 9981:
				// Returns to the quest list; descLines stays until another quest is opened.
				detailActive = false;
				break;
		}
	}
}
