/*
 * Shows a dialog page with three tabbed lists: friends, enemies, and a member list that starts
 * with the local player and continues with the players GameScreen holds. The constructor copies
 * and filters GameScreen's friend and enemy lists, sorts them, and builds one Slider layout per
 * tab plus per-row check boxes for the first two tabs. updateList points currentList at the active
 * tab's Vector, which paint, showMenu and entryName read. handleHit switches tabs, toggles row
 * check boxes, and opens a context menu whose choices return through postEventFrom as packets or
 * GameScreen requests. The filter flags are stored in FileStore per player id, the compact flag in
 * Settings flag 24, and the last chosen tab in the static mode field.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Collections;
import java.util.Vector;

public final class FriendPanel extends GameDialog {

	/**
	 * Its tabs.size field is read throughout as the active tab number: 0 friends, 1 enemies, 2
	 * members.
	 */
	private TabBar tabs2;

	/**
	 * One layout per tab, indexed by the tab number; each is recreated whenever its list is
	 * rebuilt, so its count matches the displayed list size.
	 */
	private Slider[] listLayouts;

	/**
	 * Row check boxes for the friend tab (slot 0) and the enemy tab (slot 1); the member tab has
	 * none, so there are two slots.
	 */
	private CheckBox[][] cells;

	/**
	 * Hit targets paired one-to-one with cells; createHitAreas moves each one onto its check box's
	 * on-screen position.
	 */
	private Slider[][] rowButtons;

	/**
	 * Holds the same Vector object as friends, enemies or members, chosen by updateList; it stays
	 * null until updateList first runs.
	 */
	private Vector currentList;

	/**
	 * Set when a message is opened from the menu (2003); paint then uses the superclass frame, and
	 * createHitAreas keeps the superclass's first hit area.
	 */
	private boolean locked;

	/**
	 * Static, so the last tab chosen in handleHit is restored the next time a panel is built.
	 */
	private static int mode;

	/**
	 * When checked, the friend tab keeps only pinned entries.
	 */
	private CheckBox friendCheck;

	/**
	 * When checked, the enemy tab keeps only online entries.
	 */
	private CheckBox enemyCheck;

	/**
	 * Chooses the compact member layout; its value is mirrored in Settings flag 24.
	 */
	private CheckBox optionBox;

	/**
	 * Row height for the friend and enemy layouts; both rebuild methods set it to 21.
	 */
	private int rowHeight;

	private String[] captions = Caption.friendsTabs;

	/**
	 * Filtered and sorted copy that the friend tab shows; row index i on that tab is index i here.
	 */
	public Vector friends = new Vector();

	public Vector enemies = new Vector();

	public Vector members = new Vector();

	/**
	 * The arrays at the end must exist before refreshTabs, saveTabState and buildMemberRows fill
	 * them, and the closing setSelectedIndex(0) runs updateList so currentList is set before the
	 * first paint.
	 */
	public FriendPanel(GameScreen c, int mode) {
			super(c, 0, new String[] { Caption.friendsTitle });
		this.layer = c;
		this.hasFooter = false;
		this.setSize(300, 220);

			// The 1001 id is the hit kind handleHit receives for tab presses.
			this.tabs2 = new TabBar(new StringTable(1001, this.captions), 4, this.getHeaderHeight(),
					this.width - 8, 23, 66, this, false);

			// Both filter check boxes post event id 100, so toggling either one rebuilds both the
			// friend and the enemy list in postEventFrom.
			this.friendCheck = addCheckBox(34, this.getHeaderHeight() + this.getViewHeight() - 20, Caption.filterOption, 100);

			// Id 1004 reaches handleHit and runs confirmSelection; the button is added to both the
			// friend and the enemy tab.
			Button acceptFriendBtn = addButton(this.width - 70, this.getHeaderHeight() + this.getViewHeight() - 23,
					Caption.applySelectedButton, this, 1004,
 7);
		acceptFriendBtn.setSize(60, 20);

			this.tabs2.addToTab(acceptFriendBtn, 0);

			this.tabs2.addToTab(acceptFriendBtn, 1);

			// Id 1005 runs selectAllHostile and is shown only on the friend tab.
			Button declineFriendBtn = addButton(this.width - 134, this.getHeaderHeight() + this.getViewHeight() - 23,
					Caption.applyPendingButton, this, 1005,
 7);
		declineFriendBtn.setSize(60, 20);

			this.tabs2.addToTab(declineFriendBtn, 0);

		// The key joins a prefix with the player id, so each account keeps its own filter; it must
		// be read before refreshTabs applies it.
		this.friendCheck.checked = FileStore.getFlag("friend" + Player.getInstance().id);

			this.tabs2.addToTab(this.friendCheck, 0);

			this.enemyCheck = addCheckBox(9, this.getHeaderHeight() + this.getViewHeight() - 20, Caption.filterOption, 100);
		// The stored key uses this exact prefix spelling; changing it would stop earlier saved
		// values from being found.
		this.enemyCheck.checked = FileStore.getFlag("enermy" + Player.getInstance().id);

			this.tabs2.addToTab(this.enemyCheck, 1);

			// Id 1002 is matched in handleHit, where it does nothing.
			Button selectHostileBtn = addButton(9, this.getHeaderHeight() + this.getViewHeight() - 22, "",
					this, 1002,
 65);

			this.tabs2.addToTab(selectHostileBtn, 0);

			this.optionBox = this.addCheckBox(59, this.getHeaderHeight() + this.getViewHeight() - 20, Caption.compactOption, 106);
		// Restored before buildMemberRows, which reads it to pick the member layout.
		this.optionBox.checked = Settings.getInstance().isEnabled(24);

			this.tabs2.addToTab(this.optionBox, 2);

		this.cells = new CheckBox[2][];

		this.rowButtons = new Slider[2][];

		this.listLayouts = new Slider[3];

		// Builds the friend list and layout 0.
		this.refreshTabs();
		// Builds the enemy list and layout 1.
		this.saveTabState();
		// Builds the member list and layout 2.
		this.buildMemberRows();
		// Restores the tab chosen last, even in an earlier panel, through the static field.
		this.tabs2.select(FriendPanel.mode);
		this.setSelectedIndex(0);
	}

	/**
	 * Filters GameScreen's friends into friends, saves the filter flag, sorts, and creates layout
	 * 0 with a visible height of six 21-pixel rows (126 pixels). For example, with 10 friends of
	 * which 3 are pinned and the filter on, layout 0 counts 3 rows while 10 cells are built.
	 */
	private void refreshTabs() {
		this.friends.clear();
		if (this.friendCheck.checked) {
			for (int i = 0; i < GameScreen.getInstance().friends.size(); i++) {
					SortableEntry entry = (SortableEntry) GameScreen.getInstance().friends.elementAt(i);
					if (entry.pinned) {
					this.friends.add(entry);
				}
			}
		} else {
			this.friends.addAll(GameScreen.getInstance().friends);
		}
			// Written on every rebuild, including the constructor's first call.
			FileStore.setFlag("friend" + Player.getInstance().id, this.friendCheck.checked);
		// Sorting after filtering keeps layout row i equal to friends index i, which showMenu,
		// entryName and selectAllHostile depend on.
		Collections.sort(this.friends, SortableEntry.sortOrder);
		this.rowHeight = 21;
		this.listLayouts[0] = new Slider((byte) 1, 8, this
				.getHeaderHeight()
 + 30, this.width - 8 - 10, this.rowHeight * 6, this.rowHeight, this.friends.size());
		// Cells and hit targets are sized from GameScreen's full list, so there are never fewer
		// cells than displayed rows.
		this.cells[0] = new CheckBox[GameScreen.getInstance().friends.size()];
		this.rowButtons[0] = new Slider[GameScreen.getInstance().friends.size()];
		for (int i = 0; i < GameScreen.getInstance().friends.size(); i++) {
			// Each check box sits at y = 2 + i * step inside the list; with a step of 21, row 3
			// sits at y 65.
			this.cells[0][i] =
				new CheckBox(2, 2 + i
						* this.listLayouts[0].step, "", this, 0);
			// Its position here is zero; createHitAreas later sets x and y from the cell and the
			// layout.
			this.rowButtons[0][i] = new ProxySlider((byte) 1, 0, 0, this.cells[0][i].width,
								this.cells[0][i].height, this.cells[0][i].height, 1,
								this.listLayouts[0]);
		}
	}

	/**
	 * Rebuilds the enemy tab by the same steps as refreshTabs: keep only online entries when
	 * enemyCheck is on, save the flag, sort, then create layout 1 and the slot-1 cells.
	 */
	private void saveTabState() {
		this.enemies.clear();
		if (this.enemyCheck.checked) {
			for (int i = 0; i < GameScreen.getInstance().enemies.size(); i++) {
					EnemyEntry enermy = (EnemyEntry) GameScreen.getInstance().enemies.elementAt(i);
					if (enermy.online) {
					this.enemies.add(enermy);
				}
			}
		} else {
			this.enemies.addAll(GameScreen.getInstance().enemies);
		}
			FileStore.setFlag("enermy" + Player.getInstance().id, this.enemyCheck.checked);
		Collections.sort(this.enemies, EnemyEntry.sortOrder);
		this.rowHeight = 21;
		this.listLayouts[1] = new Slider((byte) 1, 8, this
				.getHeaderHeight()
 + 30, this.width - 8 - 10, this.rowHeight * 6, this.rowHeight, this.enemies.size());
		this.cells[1] = new CheckBox[GameScreen.getInstance().enemies.size()];
		this.rowButtons[1] = new Slider[GameScreen.getInstance().enemies.size()];
		for (int i = 0; i < GameScreen.getInstance().enemies.size(); i++) {
			this.cells[1][i] =
				new CheckBox(2, 2 + i
						* this.listLayouts[1].step, "", this, 0);
			this.rowButtons[1][i] = new ProxySlider((byte) 1, 0, 0, this.cells[1][i].width,
								this.cells[1][i].height, this.cells[1][i].height, 1,
								this.listLayouts[1]);
		}
	}

	/**
	 * The local player is always index 0, followed by GameScreen's players. Compact mode shows six
	 * rows of 22 pixels (132), the full mode three rows of 42 pixels (126); the early return keeps
	 * the full layout from replacing the compact one.
	 */
	private void buildMemberRows() {
		this.members.clear();

		this.members.add(Player.getInstance());
		this.members.addAll(GameScreen.getInstance().players);
		if (this.optionBox.checked) {
			this.listLayouts[2] = new Slider((byte) 1, 8, this
					.getHeaderHeight()
 + 26, this.width - 8 - 10, 132, 22, this.members.size());
			return;
		}
			this.listLayouts[2] = new Slider((byte) 1, 8, this
					.getHeaderHeight()
 + 30, this.width - 8 - 10, 126, 42, this.members.size());
	}

	@Override
	public final void clearDragWidget() {
		super.clearDragWidget();
	}

	@Override
	public final void postEventFrom(int eventId, Object payload,
 Widget sender) {
		super.postEventFrom(eventId, payload, sender);
		if (getSelectedIndex() == 0) {
			switch (eventId) {
				// clear and addAll reuse the same Vector objects, so currentList stays valid
				// without calling updateList again.
				case 100:
					this.refreshTabs();
					this.saveTabState();
					break;
				case 106:
					// Saves the compact flag before rebuilding, so the new layout and Settings
					// agree.
					Settings.getInstance().setFlag(24, this.optionBox.checked);
					this.buildMemberRows();
					break;
				// On the friend tab this sends packet 79 with the friend's label, on the member
				// tab with the player's name; index errors are logged and nothing is sent.
				case 2000: {
					StringTable menu = (StringTable) payload;
					try {
						if (this.tabs2.tabs.size == 0) {
							SortableEntry entry = (SortableEntry) this.friends.elementAt(menu.id);
							Packet dp =
 new Packet((byte) 79);
							dp.writeString(entry.label);
							dp.enqueue();
						} else if (this.tabs2.tabs.size == 2) {
							Player p = (Player) this.members.elementAt(menu.id);
							Packet dp =
 new Packet((byte) 79);
							dp.writeString(p.name);
							dp.enqueue();
						}
					} catch (Exception err) {
						Util.logError(err);
					}

					break;
				}
				// Sends packet 76 on the friend tab and packet -18 on the enemy tab, the same
				// packets applyMode sends for checked rows.
				case 2001: {
					StringTable menu = (StringTable) payload;
					try {
						if (this.tabs2.tabs.size == 0) {
							Packet dp =
 new Packet((byte) 76);
							dp.writeString(this.entryName(menu.id));
							dp.enqueue();
						} else if (this.tabs2.tabs.size == 1) {
							Packet dp =
 new Packet((byte) -18);
							dp.writeString(this.entryName(menu.id));
							dp.enqueue();
						}
					} catch (Exception err) {
						Util.logError(err);
					}

					break;
				}
				// The name comes from entryName, which yields an empty string when the row cannot
				// be read.
				case 2002: {
					StringTable menu = (StringTable) payload;
					try {
						GameScreen.getInstance();
						GameScreen.sendChatMessage(this.entryName(menu.id));
					} catch (Exception err) {
						Util.logError(err);
					}

					break;
				}
				// locked is set before resetLayout so the rebuilt page uses the superclass frame,
				// and re-selecting the current index runs setSelectedIndex again to restore the
				// tab and currentList.
				case 2003: {
					StringTable menu = (StringTable) payload;
					try {
						this.locked = true;
						this.resetLayout();
						this.setSelectedIndex(this.getSelectedIndex());

						GameScreen.getInstance().showMessageTo(
											this.entryName(menu.id), this);
					} catch (Exception err) {
						Util.logError(err);
					}

					break;
				}
				// Sends an invite request for the row's name.
				case 2004: {
					StringTable menu = (StringTable) payload;
					try {
						GameScreen.getInstance();
						GameScreen.sendInviteRequest(this.entryName(menu.id));
					} catch (Exception err) {
						Util.logError(err);
					}

					break;
				}
				// The menu labels this id as the alliance option.
				case 2005: {
					StringTable menu = (StringTable) payload;
					try {
						GameScreen.getInstance();
						GameScreen.sendNameRequest(this.entryName(menu.id));
					} catch (Exception err) {
						Util.logError(err);
					}

					break;
				}
				// Only the member tab's menu offers this id.
				case 2006: {
					StringTable menu = (StringTable) payload;
					try {
						GameScreen.getInstance();
						GameScreen.sendAliasRequest(this.entryName(menu.id));
					} catch (Exception err) {
						Util.logError(err);
					}

					break;
				}
				// Unlike the cases above, 2007 and 2008 have no try block, so an exception from
				// the request call propagates to the caller.
				case 2007: {
					StringTable menu = (StringTable) payload;
						GameScreen.getInstance();
						GameScreen.sendJoinRequest(this.entryName(menu.id));

					break;
				}
				case 2008: {
					StringTable menu = (StringTable) payload;
						GameScreen.getInstance();
						GameScreen.sendLeaveRequest(this.entryName(menu.id));

					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Walks the active tab's check boxes and calls applyMode for each checked index, counting
	 * them; when none are checked it shows a message in opaque red (0xffff0000). The button that
	 * leads here exists only on the friend and enemy tabs.
	 */
	private void confirmSelection() {
		int count = 0;
		for (int i = 0; i < this.cells[this.tabs2.tabs.size].length; i++) {
				CheckBox e = this.cells[this.tabs2.tabs.size][i];
				if (e.checked) {
				this.applyMode(i);
				count++;
			}
		}
		if (count == 0) {
				Game2 app = Game2.getInstance();
				app.host.showMessage(Caption.noneSelectedMessage, 0xffff0000);
		}
	}

	@Override
	public final void postEvent(int eventId, Object payload) {
	}

	@Override
	public final void paint(Graphics g) {
		int prevX = g.translateX;
		int prevY = g.translateY;
		if (this.locked) {
			super.paint(g);
		} else {

				this.drawWindowFull(g, this.x, this.y, this.width, this.height, "",
					(byte) 2, this.hasFooter);
			this.placeAt(g, this.x, this.y);

					// Centred horizontally on the window at y 15.
					TextStyle.drawText(TextStyle.style2, g, Caption.friendsTitle, this.width / 2, 15,
						2, 0xfffff600, 0);
			this.placeAt(g, prevX, prevY);
		}
		// The list is drawn only on page 0; a failure while drawing rows is caught, the remaining
		// rows are skipped, and the footer below is still drawn.
		if (this.getSelectedIndex() == 0) {
				try {
					this.tabs2.paint(g);
				// Moves the origin to the list area, 22 pixels below the header, where the tab bar
				// ends.
				this.placeAt(g, this.x + 4, this.y
						+ this.getHeaderHeight() + 22);

					this.drawFrameDefault(g, -1, 0, this.width - 8 + 1,
						this.getViewHeight() - 48, 4, 55, 56);
				this.paintWith(g, this.listLayouts[this.tabs2.tabs.size]);
					for (int i = 0; i < this.listLayouts[this.tabs2.tabs.size].count; i++) {
						if (this.listLayouts[this.tabs2.tabs.size].isIndexVisible(i)) {
							// The member tab is excluded because paintMember draws its own
							// highlight.
							if (i == this.listLayouts[this.tabs2.tabs.size].pressedIndex
									&& this.tabs2.tabs.size != 2) {
								g.setColor(0xc8722a);
							g.fillRect(
										0, 0
									+ i * this.listLayouts[this.tabs2.tabs.size].step,
									this.listLayouts[this.tabs2.tabs.size].width,
									this.listLayouts[this.tabs2.tabs.size].step - 1);
							g.fillRect(
									0, 0 + i
									* this.listLayouts[this.tabs2.tabs.size].step,
									this.listLayouts[this.tabs2.tabs.size].width,
									this.listLayouts[this.tabs2.tabs.size].step - 1);

						}
						// currentList holds the type this tab expects: SortableEntry, EnemyEntry
						// or Player.
						switch (this.tabs2.tabs.size) {
							case 0:
								SortableEntry entry = (SortableEntry) this.currentList
										.elementAt(i);

								this.paintFriend(g, entry, i);
								break;
							case 1:
								EnemyEntry enermy = (EnemyEntry) this.currentList
										.elementAt(i);
								this.paintEnemy(g, enermy, i);
								break;
							case 2:
								Player p = (Player) this.currentList.elementAt(i);
									boolean hit = i == this.listLayouts[this.tabs2.tabs.size].pressedIndex;

								this.paintMember(g, p, i, hit);

									break;
								default:
									break;
							}
						}
					}
				} catch (Exception err) {
				}

		this.prepareGraphics(g);

		this.placeAt(g, this.x + 4, this.y + this.getHeaderHeight());

		// The footer shows the displayed (filtered) count on the friend and enemy tabs and the
		// member count on the member tab, each at its own x position.
		switch (this.tabs2.tabs.size) {
			case 0:
				TextStyle.drawTextSimple(TextStyle.style0, g, Caption.listCountLabel + this.currentList.size(), 100 + 12,
						this.getViewHeight() - 13, 0, 0xffffffff);
				this.listLayouts[this.tabs2.tabs.size].paintWithOffset(g, -17, -40);
				break;
			case 1:
				TextStyle.drawTextSimple(TextStyle.style0, g, Caption.listCountLabel + this.currentList.size(), 85 + 12,
						this.getViewHeight() - 13, 0, 0xffffffff);
				this.listLayouts[this.tabs2.tabs.size].paintWithOffset(g, -17, -40);
				break;
			case 2:
				TextStyle.drawTextSimple(TextStyle.style0, g, Caption.memberCountLabel + this.members.size(), 10,
						this.getViewHeight() - 10, 0, 0xffffffff);
				break;
				default:
					break;
			}
		}
	}

	@Override
	public final void startThreads() {
		super.startThreads();
		if (this.getSelectedIndex() == 0) {
			this.tabs2.update();

			for (int i = 0; i < this.listLayouts.length; i++) {
				this.listLayouts[this.tabs2.tabs.size].startThreads();
			}
		}
	}

	@Override
	public final Vector createHitAreas() {
		Vector l = super.createHitAreas();
		if (!this.locked) {
			l.removeElementAt(0);
		}
		if (this.getSelectedIndex() == 0) {
			if (this.tabs2.tabs.size < 2) {
				for (int i = 0; i < this.rowButtons[this.tabs2.tabs.size].length; i++) {
						int px =
								this.listLayouts[this.tabs2.tabs.size].x + this.cells[this.tabs2.tabs.size][i].x;
						int py =
								this.listLayouts[this.tabs2.tabs.size].y + this.cells[this.tabs2.tabs.size][i].y - this.listLayouts[this.tabs2.tabs.size].pos;
					// only rows whose check box lies fully inside the list get a hit area
					if (Util.isInside(
								this.listLayouts[this.tabs2.tabs.size].x, this.listLayouts[this.tabs2.tabs.size].y,
								this.listLayouts[this.tabs2.tabs.size].x + this.listLayouts[this.tabs2.tabs.size].width, this.listLayouts[this.tabs2.tabs.size].y
										+ this.listLayouts[this.tabs2.tabs.size].height, px, py)
							&& Util.isInside(
									this.listLayouts[this.tabs2.tabs.size].x, this.listLayouts[this.tabs2.tabs.size].y,
									this.listLayouts[this.tabs2.tabs.size].x + this.listLayouts[this.tabs2.tabs.size].width, this.listLayouts[this.tabs2.tabs.size].y
												+ this.listLayouts[this.tabs2.tabs.size].height, px
									+ this.cells[this.tabs2.tabs.size][i].width, py
									+ this.cells[this.tabs2.tabs.size][i].height)) {
						this.rowButtons[this.tabs2.tabs.size][i].x = (short) px;
						this.rowButtons[this.tabs2.tabs.size][i].y = (short) py;
						l.addElement(this.rowButtons[this.tabs2.tabs.size][i]
								.newRegion(8000 + i, this));
					}
				}
			}
			l.addElement(this.tabs2.createHitArea());
			l.addElement(this.listLayouts[this.tabs2.tabs.size].newRegion(1003, this));
		}
		return l;
	}

	@Override
	public final void handleHit(MapObject m, int deltaX, int deltaY) {
		super.handleHit(m, deltaX, deltaY);
		// ids 8000..8999 are the row check boxes
		if (m.kind >= 8000
				&& m.kind < 9000) {
				int i =
						m.kind
						- 8000;
			this.cells[this.tabs2.tabs.size][i].checked =
								!this.cells[this.tabs2.tabs.size][i].checked;
		} else if (this.getSelectedIndex() == 0) {
			// A pressedIndex below zero means the press hit no tab or row, and it is ignored.
			switch (m.kind) {
				case 1001:
				if (m.anchor.pressedIndex >= 0) {
					// Stored in the static field so the choice survives the panel.
					mode = m.anchor.pressedIndex;
					this.tabs2.select(m.anchor.pressedIndex);
							// Repoints currentList at the newly selected tab's list.
							this.updateList();
				}
				break;
				case 1002:
					break;
				case 1003:
				if (m.anchor.pressedIndex >= 0) {
					int row = m.anchor.pressedIndex;
						// Opens the row's context menu at the press coordinates.
						this.showMenu(row, deltaX, deltaY);

				}
				break;
				case 1004:
					this.confirmSelection();
					break;
				case 1005:
					this.selectAllHostile();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Calls applyMode for every friend with priority 2, the rows that show the pending suffix and
	 * offer accept and decline, and always reports the count, even 0. For example, priorities [2,
	 * 0, 2] apply rows 0 and 2 and report 2. It reads friends while applyMode reads currentList;
	 * on the friend tab, the only tab with this button, both are the same Vector.
	 */
	private void selectAllHostile() {
		int count = 0;
		for (int i = 0; i < this.friends.size(); i++) {
			SortableEntry entry = (SortableEntry) this.friends.get(i);
			if (entry.priority == 2) {
				this.applyMode(i);
				count++;
			}
		}
			Game2 app = Game2.getInstance();
			app.host.showMessage(Util.format(Caption.appliedCountFormat, String.valueOf(count)), -1);
	}

	/**
	 * Builds the menu for the row at index i of the active tab. The alliance item (2005) appears
	 * when there is no alliance data or it is empty, or when isOwnerFirst holds and the target is
	 * not already a member. The local player's own member row gets no menu.
	 */
	private void showMenu(int i, int x, int y) {
			Vector v = new Vector();
		if (this.tabs2.tabs.size == 0) {
				SortableEntry entry = (SortableEntry) this.friends.elementAt(i);
			// Priority 2 entries get accept and decline; entries below 2 get remove instead, so a
			// friend never gets both.
			if (entry.priority == 2) {
					v.addElement(new MenuItem(2000, Caption.acceptOption));
					v.addElement(new MenuItem(2001,
 Caption.declineOption));
			}
			if (entry.priority < 2) {
					v.addElement(new MenuItem(2001, Caption.removeFriendOption));
			}
			if (GameScreen.getInstance().allianceInfo == null || GameScreen.getInstance().allianceInfo.isEmpty()) {
					v.addElement(new MenuItem(2005, Caption.friendAllianceOption));
			} else if (GameScreen.getInstance().allianceInfo.isOwnerFirst()
					&& !GameScreen.getInstance().allianceInfo.containsMember(entry.label)) {
					v.addElement(new MenuItem(2005, Caption.allianceInviteOption));
			}
				v.addElement(new MenuItem(2002, Caption.chatOption));
				v.addElement(new MenuItem(2003, Caption.messageOption));
				v.addElement(new MenuItem(2004, Caption.inviteOption));
				v.addElement(new MenuItem(2008, Caption.leaveOption));
		} else if (this.tabs2.tabs.size == 1) {
				EnemyEntry enermy = (EnemyEntry) this.currentList.elementAt(i);
				v.addElement(new MenuItem(2001, Caption.removeEnemyOption));
			if (GameScreen.getInstance().allianceInfo == null || GameScreen.getInstance().allianceInfo.isEmpty()) {
					v.addElement(new MenuItem(2005, Caption.allianceOption));
			} else if (GameScreen.getInstance().allianceInfo.isOwnerFirst()
					&& !GameScreen.getInstance().allianceInfo.containsMember(enermy.label)) {
					v.addElement(new MenuItem(2005, Caption.allianceInviteOption));
			}
				v.addElement(new MenuItem(2002, Caption.chatOption));
				v.addElement(new MenuItem(2003, Caption.messageOption));
				v.addElement(new MenuItem(2004, Caption.inviteOption));
				v.addElement(new MenuItem(2008, Caption.leaveOption));
		} else if (this.tabs2.tabs.size == 2) {
				Player p = (Player) this.currentList.elementAt(i);
			if (p.equals(Player.getInstance())) {
				return;
			}

			if (GameScreen.getInstance().allianceInfo == null || GameScreen.getInstance().allianceInfo.isEmpty()) {
					v.addElement(new MenuItem(2005, Caption.allianceOption));
			} else if (GameScreen.getInstance().allianceInfo.isOwnerFirst()
					&& !GameScreen.getInstance().allianceInfo.containsMember(p.name)) {
					v.addElement(new MenuItem(2005, Caption.allianceInviteOption));
			}
				v.addElement(new MenuItem(2006, Caption.aliasOption));
				v.addElement(new MenuItem(2002, Caption.chatOption));
				v.addElement(new MenuItem(2003, Caption.messageOption));
				v.addElement(new MenuItem(2004, Caption.inviteOption));
				v.addElement(new MenuItem(2008, Caption.leaveOption));
		}
			// MenuItems are split into parallel caption and id arrays, and the row index i goes
			// into the StringTable id so postEventFrom can find the row; an empty list opens no
			// popup.
			if (v.size() > 0) {
				String[] captions = new String[v.size()];
				short[] ids = new short[v.size()];
			for (int j = 0; j < v.size(); j++) {
					MenuItem mi = (MenuItem) v.elementAt(j);
				captions[j] = mi.label;
				ids[j] = (short) mi.id;
			}
			this.focusWidget = this.addSprite(this, x + 25, y,
									new StringTable(i, ids, captions));
		}
	}

	@Override
	public final void setSelectedIndex(int value) {
		super.setSelectedIndex(value);
		if (this.tabs2 != null && this.getSelectedIndex() == 0) {
			this.tabs2.select(mode);
			this.updateList();
		}
	}

	/**
	 * Any tab number other than 0 to 2 leaves currentList unchanged.
	 */
	private void updateList() {
		if (this.tabs2 != null) {
			switch (this.tabs2.tabs.size) {
				case 0:
					this.currentList = this.friends;
					break;
				case 1:
					this.currentList = this.enemies;
					break;
				case 2 :
				this.currentList = this.members;
				break;
				default:
					break;
			}
		}
	}

	/**
	 * On the friend tab this sends packet 76 with the row's name and returns; on the enemy tab it
	 * sends packet -18; on the member tab it sends nothing.
	 */
	private void applyMode(int index) {
		try {
							if (this.tabs2.tabs.size == 0) {
					Packet dp =
 new Packet((byte) 76);
					dp.writeString(this.entryName(index));
					dp.enqueue();
			return;
		}
			if (this.tabs2.tabs.size == 1) {
				Packet g = new Packet((byte) -18);
					g.writeString(this.entryName(index));
					g.enqueue();
		}
		} catch (Exception err) {
				Util.logError(err);
		}

	}

	/**
	 * Friend and enemy names come from currentList and member names from members. It returns an
	 * empty string when the tab number is not 0 to 2 or the lookup throws; the error is logged.
	 */
	private String entryName(int index) {
		try {
			if (this.tabs2.tabs.size == 0) {
						SortableEntry e = (SortableEntry) this.currentList.elementAt(index);
				return e.label;
			} else if (this.tabs2.tabs.size == 1) {
						EnemyEntry enermy = (EnemyEntry) this.currentList.elementAt(index);
				return enermy.label;
			} else if (this.tabs2.tabs.size == 2) {
				Player p = (Player) this.members.elementAt(index);
				return p.name;
			}
		} catch (Exception err) {
			Util.logError(err);
		}
		return "";
	}

	/**
	 * Pinned entries get icon 302, priority 1 entries get 304, and all others get 303. The row
	 * under hitIndex is drawn at x 35, y 10 + index * step; other rows are drawn one pixel left
	 * and one pixel lower.
	 */
	private void paintFriend(Graphics g, SortableEntry entry, int index) {
		try {
			if (entry.pinned) {
				IconPainter.drawIcon(g, 302, 0, 22, 6 + index * this.listLayouts[this.tabs2.tabs.size].step, 20);
			} else if (entry.priority == 1) {
				IconPainter.drawIcon(g, 304, 0, 22, 6 + index * this.listLayouts[this.tabs2.tabs.size].step, 20);
			} else {
				IconPainter.drawIcon(g, 303, 0, 22, 6 + index * this.listLayouts[this.tabs2.tabs.size].step, 20);
			}
			if (index == this.listLayouts[this.tabs2.tabs.size].hitIndex) {
					TextStyle.drawTextAligned(TextStyle.style0, g, entry.label
						+ (entry.priority
 == 2
						? Caption.pendingSuffix
						: ""), 10 + 25,
						10 + index
						* this.listLayouts[this.tabs2.tabs.size].step,
						0, 0xffd0d9de, 0xff000000);
			} else {
					TextStyle.drawTextAligned(TextStyle.style0, g, entry.label
						+ (entry.priority
 == 2
						? Caption.pendingSuffix
						: ""), 9 + 25,
						1 + 10 + index
						* this.listLayouts[this.tabs2.tabs.size].step,
						0, 0xffd0d9de, 0xff000000);
			}
			// The translation is saved and restored around the check box so the rows drawn after
			// it keep the list origin.
			int rowX = g.translateX;
			int rowY = g.translateY;
				this.placeAt(g, rowX + this.cells[this.tabs2.tabs.size][index].x,
					rowY
					+ this.cells[this.tabs2.tabs.size][index].y);
			this.cells[this.tabs2.tabs.size][index].paint(g);
			this.placeAt(g, rowX, rowY);
		} catch (Exception err) {
			Util.logError(err);
		}
	}

	private void paintEnemy(Graphics g, EnemyEntry enermy, int index) {
		// Online entries use icon 302 and offline ones 304; the label moves by one pixel between
		// the hovered and other rows, as on the friend tab.
		if (enermy.online) {
			IconPainter.drawIcon(g, 302, 0, 22, 6 + index * this.listLayouts[this.tabs2.tabs.size].step, 20);
		} else {
			IconPainter.drawIcon(g, 304, 0, 22, 6 + index * this.listLayouts[this.tabs2.tabs.size].step, 20);
		}
		if (index == this.listLayouts[this.tabs2.tabs.size].hitIndex) {
				TextStyle.drawTextAligned(TextStyle.style0, g, enermy.label,
						10 + 25,
					10 + index
					* this.listLayouts[this.tabs2.tabs.size].step,
					0, 0xffffffff, 0xff000000);
		} else {
				TextStyle.drawTextAligned(TextStyle.style0, g, enermy.label,
						10 + 25 - 1,
					1 + 10 + index
					* this.listLayouts[this.tabs2.tabs.size].step,
					0, 0xffffffff, 0xff000000);
		}
		int rowX = g.translateX;
		int rowY = g.translateY;
			this.placeAt(g, rowX + this.cells[this.tabs2.tabs.size][index].x,
				rowY + this.cells[this.tabs2.tabs.size][index].y);
		this.cells[this.tabs2.tabs.size][index].paint(g);
		this.placeAt(g, rowX, rowY);
	}

	private void paintMember(Graphics g, Player player, int index, boolean hit) {
		// The pressed row is filled one pixel inside its frame. The full layout draws an icon and
		// three lines (name, level, vocation) 10 pixels apart at x 46; compact draws one line at x
		// 25. Pressed rows use yellow text (0xfffff600), other rows white. Hovered rows shift one
		// pixel, except the local player's own row, which is matched by name.
		if (hit) {
			g.setColor(0xffc8722a);
			g.fillRect(1,
					1 + index * this.listLayouts[this.tabs2.tabs.size].step,
					this.listLayouts[this.tabs2.tabs.size].width - 2,
					this.listLayouts[this.tabs2.tabs.size].step - 2);
		}
			this.drawFrame(g, 0, index * this.listLayouts[this.tabs2.tabs.size].step,
				this.listLayouts[this.tabs2.tabs.size].width, this.listLayouts[this.tabs2.tabs.size].step - 2,
					-13, 84, 5, 1, 1);
		if (!this.optionBox.checked) {

			// player.vocation indexes Game2's entries array for both the icon and the vocation
			// label.
			TextureUtil.drawIcon(
					g,
							Game2.getInstance().entries[player.vocation].image,
					0, 10, index * this.listLayouts[this.tabs2.tabs.size].step + 5, 83);
				int color = index == this.listLayouts[this.tabs2.tabs.size].pressedIndex ? 0xfffff600 : 0xffffffff;
				int dx = 20 + 10 + 16;
				int dy = index * this.listLayouts[this.tabs2.tabs.size].step + 10;
			if ((index == this.listLayouts[this.tabs2.tabs.size].hitIndex) && !player.name.equals(Player.getInstance().name)) {
				dx += 1;
				dy += 1;
			}
				TextStyle.drawTextSimple(TextStyle.style0, g, Caption.memberFieldLabels[3] + " " + player.name, dx, dy, 0,
					color);
				TextStyle.drawTextSimple(TextStyle.style0, g, Caption.memberFieldLabels[5] + " " + player.getLevel(), dx, dy + 10,
					0, color);
				TextStyle.drawTextSimple(TextStyle.style0, g, Caption.memberFieldLabels[4] + " "
					+ Game2.getInstance().entries[player.vocation].label, dx, dy + 10 + 10,
					0, color);
		} else {
				TextureUtil.drawIcon(
					g,
							Game2.getInstance().entries[player.vocation].image,
					0, 6, index * this.listLayouts[this.tabs2.tabs.size].step + 3, 40);
				int color = index == this.listLayouts[this.tabs2.tabs.size].pressedIndex ? 0xfffff600 : 0xffffffff;
				int dx = 25;
				int dy = index * this.listLayouts[this.tabs2.tabs.size].step + 10;
			if ((index == this.listLayouts[this.tabs2.tabs.size].hitIndex) && !player.name.equals(Player.getInstance().name)) {
				dx += 1;
				dy += 1;
			}
				TextStyle.drawTextSimple(TextStyle.style0, g, Caption.memberFieldLabels[3] + " " + player.name + ", "
					+ Caption.memberFieldLabels[5] + " " + player.getLevel() + ", " + Caption.memberFieldLabels[4] + " "
					+ Game2.getInstance().entries[player.vocation].label,
					dx, dy, 0, color);
		}
	}
}
