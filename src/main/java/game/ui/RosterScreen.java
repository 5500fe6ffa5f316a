/*
 * Runs a tabbed roster dialog with three sections. Section 0 is a team view whose tab bar picks
 * one of three row lists: alliance members, team Bags and nearby players. Sections 1 and 2 show
 * filtered, sorted friend and enemy lists, each row with its own check box. createHitAreas
 * registers regions whose ids handleHit switches on. A pressed row opens a popup menu whose choice
 * returns through postEventFrom, which resolves the row to a name and sends a request through
 * GameScreen or an enqueued Packet. getSelectedIndex, modeMenu.tabs.size, the static selectedIndex
 * and currentList together decide which list every method reads, so every slot of rowAreas must be
 * filled before painting or startThreads.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Collections;
import java.util.Vector;

public final class RosterScreen extends GameDialog {
	/**
	 * backButton2 and deleteButton sit on sub-tab 0 of the team view; refreshControls rewrites
	 * their captions and deleteButton's enabled state from the alliance state.
	 */
	public Button deleteButton, backButton2;
	/**
	 * lockCheck posts event 104 and autoAcceptCheck posts 105; startThreads hides both unless the
	 * local player is in an alliance and isOwnerFirst() holds.
	 */
	public CheckBox lockCheck, autoAcceptCheck;
	private TabBar modeMenu;
	private String[] labels;
	/**
	 * While true, paint runs the superclass paint and createHitAreas keeps the first inherited hit
	 * area; while false, only a bare window with the team title is drawn and that first area is
	 * dropped.
	 */
	private boolean firstLoad;
	/**
	 * Set when the refresh button (kind 103) is hit; refreshControls clears it only after it has
	 * shown the no-teams message for an empty teamList.
	 */
	private boolean pendingRefresh;
	/**
	 * friendList and enemyList are filtered, sorted copies rebuilt by refreshTabs and
	 * rebuildEnemies. teamList holds Bag entries read by paintTeamRows, playerAt and
	 * sendRowAction. memberList is rebuilt by refreshButtons with the local player first, so row 0
	 * of that sub-tab is always the local player.
	 */
	public Vector friendList, enemyList, teamList, memberList;
	/**
	 * Row pitch for the friend and enemy sliders; their viewport is seven rows tall, 7 × 21 = 147
	 * pixels.
	 */
	private int rowHeight;
	/**
	 * Indexed by section minus one: [0] holds the friend row check boxes and [1] the enemy ones,
	 * one per row of the matching list.
	 */
	private CheckBox[][] rowWidgets;
	/**
	 * One ProxySlider per friend or enemy row, parallel to rowWidgets; createHitAreas moves each
	 * to its box's on-screen spot and registers it as region 8000 + row.
	 */
	private Slider[][] rowItems;
	/**
	 * Static, so the last sub-tab chosen in section 0 outlives this dialog and is restored by
	 * setSelectedIndex when section 0 is shown again.
	 */
	private static int selectedIndex;
	private final CheckBox friendCheck;
	private final CheckBox enemyCheck;
	/**
	 * The first index equals the section. [0] has three sliders, one per team-view sub-tab and
	 * indexed by modeMenu.tabs.size. [1][0] scrolls friends and [2][0] scrolls enemies.
	 */
	private Slider[][] rowAreas;
	/**
	 * Aliases friendList in section 1 and enemyList in section 2; getNameAt, paint and the enemy
	 * menu read rows through it, so it is only valid after setSelectedIndex picked one of those
	 * sections.
	 */
	private Vector currentList;

	public RosterScreen(final GameContext context) {
		super(context, 5, Caption.rosterTitle);
		this.labels = Caption.rosterTabs;
		this.firstLoad = true;
		this.friendList = new Vector();
		this.enemyList = new Vector();
		this.teamList = new Vector();
		this.memberList = new Vector();
		this.layer = context;
		// Clearing hasFooter here takes effect before the size and widget positions below are
		// computed.
		super.hasFooter = false;
		this.setSize(300, 220);
		final StringTable strTable = new StringTable(1001, this.labels);
		// The StringTable id 1001 is the hit kind handleHit receives when a tab of this bar is
		// pressed.
		this.modeMenu = new TabBar(strTable, 4, this.getHeaderHeight(), this.width - 8, 23, 66, this);
		(this.backButton2 = this.addButton(this.width - 8 - 56, this.height - 27, Caption.infoLabels[2], this, 101, 15)).setSize(54, 20);
		(this.deleteButton = this.addButton(this.width - 8 - 113, this.height - 27, Caption.leaveTeamLabel, this, 102, 15)).setSize(54, 20);
		// Its event id 104 makes postEventFrom enqueue a request; the new checked state is not
		// written into that packet.
		this.lockCheck = this.addCheckBox(9, this.height - 26, Caption.lockTeamLabel, this, 104);
		(this.autoAcceptCheck = this.addCheckBox(79, this.height - 26, Caption.autoAcceptLabel, this, 105)).checked = GameScreen.getInstance().autoAccept;
		// This refresh button shares backButton2's position but is attached to sub-tab 1, so only
		// one of the two shows at a time; its hit kind is 103.
		final Button addButton = this.addButton(this.width - 8 - 56, this.height - 27, Caption.refreshTeamsLabel, this, 103, 15);
		addButton.setSize(54, 20);
		// The team action controls belong to sub-tab 0 (alliance members) and the refresh button
		// to sub-tab 1 (team list).
		this.modeMenu.addToTab(this.backButton2, 0);
		this.modeMenu.addToTab(this.deleteButton, 0);
		this.modeMenu.addToTab(this.lockCheck, 0);
		this.modeMenu.addToTab(this.autoAcceptCheck, 0);
		this.modeMenu.addToTab(addButton, 1);
		(this.rowAreas = new Slider[3][0])[0] = new Slider[3];
		// Row 0 was created with three slots above; rows 1 and 2 each hold a single slider.
		// startThreads walks every slot, so none may stay null.
		this.rowAreas[1] = new Slider[1];
		this.rowAreas[2] = new Slider[1];
		// The inner arrays stay unset until refreshTabs and rebuildEnemies size them to the
		// current lists.
		this.rowWidgets = new CheckBox[2][];
		this.rowItems = new Slider[2][];
		// The apply-to-marked button (kind 1004) is added to both list sections; the bulk button
		// below (kind 1005) only to section 1, since sendBulkAction reads friendList.
		final Button addButton2 = this.addButton(this.width - 70, this.getHeaderHeight() + this.getViewHeight() - 23, Caption.applyMarkedLabel, this, 1004, 7);
		addButton2.setSize(60, 20);
		this.addToSection(addButton2, 1);
		this.addToSection(addButton2, 2);
		final Button addButton3 = this.addButton(this.width - 134, this.getHeaderHeight() + this.getViewHeight() - 23, Caption.bulkActionLabel, this, 1005, 7);
		addButton3.setSize(60, 20);
		this.addToSection(addButton3, 1);
		// Event id 100 makes postEventFrom rebuild both lists. The checked state is restored from
		// a flag stored per player id, so each account keeps its own filter.
		this.friendCheck = this.addCheckBox(34, this.getHeaderHeight() + this.getViewHeight() - 20, Caption.filterLabel, 100);
		this.friendCheck.checked = FileStore.getFlag("friend" + Player.getInstance().id);
		this.addToSection(this.friendCheck, 1);
		// Same event id 100 as friendCheck; its flag is stored under its own per-player key.
		this.enemyCheck = this.addCheckBox(9, this.getHeaderHeight() + this.getViewHeight() - 20, Caption.filterLabel, 100);
		this.enemyCheck.checked = FileStore.getFlag("enermy" + Player.getInstance().id);
		this.addToSection(this.enemyCheck, 2);
		// Caption-less button of kind 1002 in section 1; handleHit pushes an InputScreen when it
		// is hit.
		final Button addButton4 = this.addButton(9, this.getHeaderHeight() + this.getViewHeight() - 22, "", this, 1002, 65);
		this.addToSection(addButton4, 1);
		// Order matters. refreshTeamList writes lockCheck, which must exist first, and the three
		// calls fill rowAreas[0][0..2]. refreshTabs and rebuildEnemies need the filter boxes, and
		// setSelectedIndex needs modeMenu to restore the saved sub-tab.
		this.refreshTeamList();
		this.refreshMemberRow();
		this.refreshButtons();
		this.modeMenu.addItems(this.getFirstPageItems(0), 0);
		this.refreshTabs();
		this.rebuildEnemies();
		this.setSelectedIndex(0);
		this.refreshControls();
		// Enqueued once the screen is fully built, so replies arriving later find every list and
		// slider in place.
		new Packet((byte) 43).enqueue();
	}

	/**
	 * Rebuilds friendList from GameScreen's friends, keeping only pinned entries while friendCheck
	 * is ticked, then saves the filter flag and sorts. It then replaces the friend slider and
	 * every row widget. Each box sits at y = 2 + row × step, so with a step of 21, row 3 sits at y
	 * 65. New boxes start unticked, so any marks set before a rebuild are lost.
	 */
	public final void refreshTabs() {
		this.friendList.clear();
		if (this.friendCheck.checked) {
			for (int i = 0; i < GameScreen.getInstance().friends.size(); ++i) {
				final SortableEntry sortableEntry = (SortableEntry) GameScreen.getInstance().friends.elementAt(i);
				if (sortableEntry.pinned) {
					this.friendList.add(sortableEntry);
				}
			}
		} else {
			this.friendList.addAll(GameScreen.getInstance().friends);
		}
		FileStore.setFlag("friend" + Player.getInstance().id, this.friendCheck.checked);
		Collections.sort(this.friendList, SortableEntry.sortOrder);
		this.rowHeight = 21;
		this.rowAreas[1][0] = new Slider((byte) 1, 8, this.getHeaderHeight() + 8, this.width - 8 - 10, this.rowHeight * 7, this.rowHeight, this.friendList.size());
		this.rowWidgets[0] = new CheckBox[this.friendList.size()];
		this.rowItems[0] = new Slider[this.friendList.size()];
		for (int j = 0; j < this.friendList.size(); ++j) {
			this.rowWidgets[0][j] = new CheckBox(2, 2 + j * this.rowAreas[1][0].step, "", this, 0);
			// Each ProxySlider starts at 0,0 and is tied to the list slider; createHitAreas later
			// gives it its real on-screen position.
			this.rowItems[0][j] = new ProxySlider((byte) 1, 0, 0, this.rowWidgets[0][j].width, this.rowWidgets[0][j].height, this.rowWidgets[0][j].height, 1, this.rowAreas[1][0]);
		}
	}

	/**
	 * Mirrors refreshTabs for enemies: the filter keeps only online entries, and the enemy widgets
	 * fill rowWidgets[1] and rowItems[1] under slider rowAreas[2][0].
	 */
	public final void rebuildEnemies() {
		this.enemyList.clear();
		if (this.enemyCheck.checked) {
			for (int i = 0; i < GameScreen.getInstance().enemies.size(); ++i) {
				final EnemyEntry enemyEntry = (EnemyEntry) GameScreen.getInstance().enemies.elementAt(i);
				if (enemyEntry.online) {
					this.enemyList.add(enemyEntry);
				}
			}
		} else {
			this.enemyList.addAll(GameScreen.getInstance().enemies);
		}
		FileStore.setFlag("enermy" + Player.getInstance().id, this.enemyCheck.checked);
		Collections.sort(this.enemyList, EnemyEntry.sortOrder);
		this.rowHeight = 21;
		this.rowAreas[2][0] = new Slider((byte) 1, 8, this.getHeaderHeight() + 8, this.width - 8 - 10, this.rowHeight * 7, this.rowHeight, this.enemyList.size());
		this.rowWidgets[1] = new CheckBox[this.enemyList.size()];
		this.rowItems[1] = new Slider[this.enemyList.size()];
		for (int j = 0; j < this.enemyList.size(); ++j) {
			this.rowWidgets[1][j] = new CheckBox(2, 2 + j * this.rowAreas[2][0].step, "", this, 0);
			this.rowItems[1][j] = new ProxySlider((byte) 1, 0, 0, this.rowWidgets[1][j].width, this.rowWidgets[1][j].height, this.rowWidgets[1][j].height, 1, this.rowAreas[2][0]);
		}
	}

	/**
	 * Sizes sub-tab 0's slider by the alliance member count, with a 132-pixel viewport of 22-pixel
	 * rows (six rows), and syncs lockCheck to the alliance lock. allianceInfo is read without a
	 * null check, so it must be set when this runs.
	 */
	private void refreshTeamList() {
		this.rowAreas[0][0] = new Slider((byte) 1, 8, this.getHeaderHeight() + 26, this.width - 18, 132, 22, GameScreen.getInstance().allianceInfo.members.size());
		this.lockCheck.checked = GameScreen.getInstance().allianceInfo.locked;
	}

	/**
	 * Sizes sub-tab 1's slider by teamList; teamList itself is not changed here.
	 */
	private void refreshMemberRow() {
		this.rowAreas[0][1] = new Slider((byte) 1, 8, this.getHeaderHeight() + 26, this.width - 18, 132, 22, this.teamList.size());
	}

	/**
	 * Rebuilds memberList as the local player followed by GameScreen's players, then sizes sub-tab
	 * 2's slider to match. With three nearby players the count is 4.
	 */
	private void refreshButtons() {
		this.memberList.clear();
		this.memberList.add(Player.getInstance());
		this.memberList.addAll(GameScreen.getInstance().players);
		this.rowAreas[0][2] = new Slider((byte) 1, 8, this.getHeaderHeight() + 26, this.width - 8 - 10, 132, 22, this.memberList.size());
	}

	/**
	 * Rebuilds all three team-view sliders, then sets the action buttons from the alliance state.
	 * With one member, deleteButton offers disband; with more, it offers leave. Without an
	 * alliance it is disabled and backButton2 offers creation. A refresh the user asked for that
	 * yields no teams shows one message; the flag stays set while teamList is non-empty.
	 */
	public final void refreshControls() {
		this.refreshTeamList();
		this.refreshMemberRow();
		this.refreshButtons();
		if (GameScreen.getInstance().allianceInfo != null && !GameScreen.getInstance().allianceInfo.isEmpty()) {
			if (GameScreen.getInstance().allianceInfo.members.size() == 1) {
				this.deleteButton.caption = Caption.disbandTeamLabel;
			} else {
				this.deleteButton.caption = Caption.leaveTeamLabel;
			}
			this.deleteButton.setDisabled(false);
			this.backButton2.caption = Caption.teamViewLabel;
		} else {
			this.deleteButton.setDisabled(true);
			this.backButton2.caption = Caption.createTeamLabel;
		}
		if (this.pendingRefresh && this.teamList.size() == 0) {
			this.layer.showMessage(Caption.noTeamsMessage, -1);
			this.pendingRefresh = false;
		}
	}

	@Override
	public final void clearDragWidget() {
		super.clearDragWidget();
	}

	/**
	 * Handles popup menu picks and widget events. For menu picks, o is the StringTable built by
	 * sendRowAction or showRowMenu, whose id is the row index pressed. In section 0, ids 51–57 act
	 * on alliance or team rows through playerAt and ids 2002–2009 on memberList rows. In the other
	 * sections they act on currentList rows.
	 */
	@Override
	public final void postEventFrom(final int n, final Object o, final Widget widget) {
		super.postEventFrom(n, o, widget);
		if (this.getSelectedIndex() == 0) {
			switch (n) {
				case 51: {
					try {
						// playerAt returns null for a negative id; the NullPointerException that
						// follows is caught and logged, like any lookup failure.
						final PlayerRecord playerRecord = this.playerAt(((StringTable) o).id);
						GameScreen.getInstance();
						GameScreen.sendAliasRequest(playerRecord.name);
					} catch (Exception ex) {
						Util.logError(ex);
					}
					break;
				}
				case 52: {
					this.inviteAt((StringTable) o);
					break;
				}
				case 53: {
					this.challengeAt((StringTable) o);
					break;
				}
				case 54: {
					this.sendInviteAt((StringTable) o);
					break;
				}
				case 55: {
					try {
						final PlayerRecord playerRecord = this.playerAt(((StringTable) o).id);
						GameScreen.getInstance();
						GameScreen.sendTeamRequest(playerRecord.name);
					} catch (Exception ex) {
						Util.logError(ex);
					}
					break;
				}
				// Ids 56 and 57 are only offered on sub-tab 0 to an alliance owner; the target's
				// name is written into a Packet.
				case 56: {
					try {
						final PlayerRecord playerRecord = this.playerAt(((StringTable) o).id);
						final Packet packet = new Packet((byte) 46);
						packet.writeString(playerRecord.name);
						packet.enqueue();
					} catch (Exception ex) {
						Util.logError(ex);
					}
					break;
				}
				case 57: {
					try {
						final PlayerRecord playerRecord = this.playerAt(((StringTable) o).id);
						final Packet packet = new Packet((byte) 47);
						packet.writeString(playerRecord.name);
						packet.enqueue();
					} catch (Exception ex) {
						Util.logError(ex);
					}
					break;
				}
				case 104: {
					try {
						new Packet((byte) 42).enqueue();
					} catch (Exception ex) {
						Util.logError(ex);
					}
					break;
				}
				case 105: {
					this.autoAcceptCheck.checked = this.autoAcceptCheck.checked;
					// Copies the box state into GameScreen so the setting is seen by that screen,
					// outside this dialog.
					GameScreen.getInstance().autoAccept = this.autoAcceptCheck.checked;
					break;
				}
				// Rebuilds the three team-view sliders so their row counts follow changed lists;
				// in the list sections, 106 does nothing.
				case 106: {
					this.refreshTeamList();
					this.refreshMemberRow();
					this.refreshButtons();
					break;
				}
				case 2002: {
					// The memberList lookup sits outside the try, so only the send itself is
					// covered by the logging handler.
					final Player player = (Player) this.memberList.get(((StringTable) o).id);
					try {
						GameScreen.getInstance();
						GameScreen.sendChatMessage(player.name);
					} catch (Exception ex) {
						Util.logError(ex);
					}
					break;
				}
				case 2003: {
					final Player player = (Player) this.memberList.get(((StringTable) o).id);
					try {
						// Setting firstLoad and calling resetLayout before switching to the last
						// section restores the full window before the conversation opens.
						this.firstLoad = true;
						this.resetLayout();
						this.setSelectedIndex(this.getLastIndex());
						GameScreen.getInstance().showMessageTo(player.name, this);
					} catch (Exception ex) {
						Util.logError(ex);
					}
					break;
				}
				case 2004: {
					final Player player = (Player) this.memberList.get(((StringTable) o).id);
					try {
						GameScreen.getInstance();
						GameScreen.sendNameRequest(player.name);
					} catch (Exception ex) {
						Util.logError(ex);
					}
					break;
				}
				case 2005: {
					this.teamInviteAt((StringTable) o);
					break;
				}
				case 2006: {
					this.joinAt((StringTable) o);
					break;
				}
				case 2007: {
					this.aliasAt((StringTable) o);
					break;
				}
				case 2008:
				case 2009: {
					this.leaveAt((StringTable) o);
					break;
				}
			}
		} else {
			switch (n) {
				// Both filter boxes post 100, so either one rebuilds both lists, and each rebuild
				// saves its box's flag.
				case 100: {
					this.refreshTabs();
					this.rebuildEnemies();
					break;
				}
				case 106: {
					break;
				}
				// Accept is only offered for friend entries with priority 2 (see showRowMenu); the
				// entry's label goes into the Packet.
				case 2000: {
					try {
						if (this.getSelectedIndex() == 1) {
							final SortableEntry sortableEntry = (SortableEntry) this.friendList.elementAt(((StringTable) o).id);
							final Packet packet4 = new Packet((byte) 79);
							packet4.writeString(sortableEntry.label);
							packet4.enqueue();
						} else if (this.getSelectedIndex() == 2) {
							final Player player = (Player) this.memberList.elementAt(((StringTable) o).id);
							final Packet packet5 = new Packet((byte) 79);
							packet5.writeString(player.name);
							packet5.enqueue();
						}
					} catch (Exception ex9) {
						Util.logError(ex9);
					}
					break;
				}
				// Sends the same per-section request that applyMode sends for a marked row, with
				// the name resolved through getNameAt.
				case 2001: {
					try {
						if (this.getSelectedIndex() == 1) {
							final Packet packet6 = new Packet((byte) 76);
							packet6.writeString(this.getNameAt(((StringTable) o).id));
							packet6.enqueue();
						} else if (this.getSelectedIndex() == 2) {
							final Packet packet7 = new Packet((byte) -18);
							packet7.writeString(this.getNameAt(((StringTable) o).id));
							packet7.enqueue();
						}
					} catch (Exception ex10) {
						Util.logError(ex10);
					}
					break;
				}
				case 2002: {
					this.inviteAt((StringTable) o);
					break;
				}
				case 2003: {
					this.challengeAt((StringTable) o);
					break;
				}
				case 2004: {
					this.sendInviteAt((StringTable) o);
					break;
				}
				case 2005: {
					this.teamInviteAt((StringTable) o);
					break;
				}
				case 2006: {
					this.joinAt((StringTable) o);
					break;
				}
				case 2007: {
					this.aliasAt((StringTable) o);
					break;
				}
				case 2008: {
					this.leaveAt((StringTable) o);
					break;
				}
			}
		}
	}

	/**
	 * Resolves the row to a name (memberList in section 0, currentList otherwise) and passes it to
	 * GameScreen.sendLeaveRequest. There is no try here, so lookup errors reach the caller.
	 */
	private void leaveAt(final StringTable strTable) {
		if (this.getSelectedIndex() == 0) {
			final Player player = (Player) this.memberList.elementAt(strTable.id);
			GameScreen.getInstance();
			GameScreen.sendLeaveRequest(player.name);
		} else {
			GameScreen.getInstance();
			GameScreen.sendLeaveRequest(this.getNameAt(strTable.id));
		}
	}

	/**
	 * Same row-to-name resolution as leaveAt, passed to GameScreen.sendIgnoreRequest, again with
	 * no exception handling.
	 */
	private void aliasAt(final StringTable strTable) {
		if (this.getSelectedIndex() == 0) {
			final Player player = (Player) this.memberList.elementAt(strTable.id);
			GameScreen.getInstance();
			GameScreen.sendIgnoreRequest(player.name);
		} else {
			GameScreen.getInstance();
			GameScreen.sendIgnoreRequest(this.getNameAt(strTable.id));
		}
	}

	/**
	 * Resolves the row as leaveAt does and sends it through GameScreen.sendAliasRequest; failures
	 * are logged.
	 */
	private void joinAt(final StringTable strTable) {
		try {
			if (this.getSelectedIndex() == 0) {
				final Player player = (Player) this.memberList.elementAt(strTable.id);
				GameScreen.getInstance();
				GameScreen.sendAliasRequest(player.name);
			} else {
				GameScreen.getInstance();
				GameScreen.sendAliasRequest(this.getNameAt(strTable.id));
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	/**
	 * Resolves the row as leaveAt does and passes the name to GameScreen.sendTeamInvite; failures
	 * are logged.
	 */
	private void teamInviteAt(final StringTable strTable) {
		try {
			if (this.getSelectedIndex() == 0) {
				final Player player = (Player) this.memberList.elementAt(strTable.id);
				GameScreen.getInstance();
				GameScreen.sendTeamInvite(player.name);
			} else {
				GameScreen.getInstance();
				GameScreen.sendTeamInvite(this.getNameAt(strTable.id));
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	/**
	 * In section 0, rows resolve through playerAt (alliance or team rows), not through memberList
	 * as the helpers above do.
	 */
	private void sendInviteAt(final StringTable strTable) {
		try {
			if (this.getSelectedIndex() == 0) {
				final PlayerRecord playerRecord = this.playerAt(strTable.id);
				GameScreen.getInstance();
				GameScreen.sendNameRequest(playerRecord.name);
			} else {
				GameScreen.getInstance();
				GameScreen.sendNameRequest(this.getNameAt(strTable.id));
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	/**
	 * Events posted without a source widget are ignored here; everything this dialog handles comes
	 * through postEventFrom or handleHit.
	 */
	@Override
	public final void postEvent(final int n, final Object o) {
	}

	/**
	 * Dispatches on the kind of the region that was hit, the id given when createHitAreas built
	 * it; n and n2 are the touch point, used to place popup menus.
	 */
	@Override
	public final void handleHit(final MapObject mapObject, final int n, final int n2) {
		super.handleHit(mapObject, n, n2);
		if (this.getSelectedIndex() == 0) {
			switch (mapObject.kind) {
				case 101: {
					// Inside an alliance, the team button switches to the last section and selects
					// its list entry 3. Outside one, it enqueues a request instead.
					if (GameScreen.getInstance().allianceInfo != null && !GameScreen.getInstance().allianceInfo.isEmpty()) {
						this.firstLoad = true;
						this.resetLayout();
						this.setSelectedIndex(this.getLastIndex());
						this.modeButton.addActionEx((byte)5);
						this.list.select(3);
						this.reloadList();
					} else {
						try {
							new Packet((byte) 41).enqueue();
						} catch (Exception ex2) {
							Util.logError(ex2);
						}
					}
					break;
				}
				case 102: {
					try {
						new Packet((byte) 44).enqueue();
					} catch (Exception ex) {
						Util.logError(ex);
					}
					break;
				}
				case 103: {
					// Marks the refresh as asked for, so refreshControls can report an empty team
					// list once the reply arrives.
					this.pendingRefresh = true;
					RosterScreen.requestSync();
					break;
				}
				case 1001: {
					// pressedIndex is negative when no tab is pressed, and then nothing changes.
					// The chosen tab is stored statically before updateModeAction so it survives
					// reopening.
					if (mapObject.anchor.pressedIndex >= 0) {
						RosterScreen.selectedIndex = mapObject.anchor.pressedIndex;
						this.modeMenu.select(mapObject.anchor.pressedIndex);
						this.updateModeAction();
						break;
					}
					break;
				}
				case 1003: {
					if (mapObject.anchor.pressedIndex >= 0) {
						this.sendRowAction(mapObject.anchor.pressedIndex, n, n2);
						break;
					}
					break;
				}
			}
		} else {
			// row check boxes report ids 8000 + row index
			if (mapObject.kind >= 8000 && mapObject.kind < 9000) {
				// Row boxes are registered as 8000 + row, so kind 8003 toggles row 3 of the
				// current section. The early return keeps the switch below from also handling the
				// hit.
				final int n3 = mapObject.kind - 8000;
				this.rowWidgets[this.getSelectedIndex() - 1][n3].checked = !this.rowWidgets[this.getSelectedIndex() - 1][n3].checked;
				return;
			}
			switch (mapObject.kind) {
				case 1004: {
					this.applyToMarked();
					break;
				}
				case 1005: {
					this.sendBulkAction();
					break;
				}
				case 1002: {
					this.layer.push(new InputScreen(this.layer, this));
					break;
				}
				case 1003: {
					if (mapObject.anchor.pressedIndex >= 0) {
						this.sendRowAction(mapObject.anchor.pressedIndex, n, n2);
						break;
					}
					break;
				}
				case 1001: {
					if (mapObject.anchor.pressedIndex >= 0) {
						this.modeMenu.select(mapObject.anchor.pressedIndex);
						this.updateModeAction();
						break;
					}
					break;
				}
			}
		}
	}

	/**
	 * Builds and opens the popup for a pressed row. In section 0, sub-tab 2 rows are memberList
	 * players and other sub-tabs resolve through playerAt. Menus never appear for the local
	 * player's own row. Labels and ids go into parallel arrays inside a StringTable whose id is
	 * the row, so postEventFrom can find it again. The menu opens 25 pixels right of the touch.
	 */
	private void sendRowAction(final int n, final int x, final int y) {
		if (this.getSelectedIndex() == 0) {
			if (this.modeMenu.tabs.size == 2) {
				final Player player = (Player) this.memberList.elementAt(n);
				if (!player.equals(Player.getInstance())) {
					final Vector<MenuItem> vector = new Vector<MenuItem>();
					// The team entry shows for anyone while the player has no alliance. Inside an
					// alliance it only shows as an invite when isOwnerFirst() holds and the target
					// is not yet a member.
					if (GameScreen.getInstance().allianceInfo == null || GameScreen.getInstance().allianceInfo.isEmpty()) {
						vector.addElement(new MenuItem(2005, Caption.teamHeader));
					} else if (GameScreen.getInstance().allianceInfo.isOwnerFirst() && !GameScreen.getInstance().allianceInfo.containsMember(player.name)) {
						vector.addElement(new MenuItem(2005, Caption.inviteToTeamLabel));
					}
					vector.addElement(new MenuItem(2006, Caption.befriendLabel));
					vector.addElement(new MenuItem(2002, Caption.chatLabel));
					vector.addElement(new MenuItem(2003, Caption.conversationLabel));
					vector.addElement(new MenuItem(2004, Caption.detailsLabel));
					vector.addElement(new MenuItem(2008, Caption.leaveLabel));
					if (vector.size() > 0) {
						final short[] array = new short[vector.size()];
						final String[] array2 = new String[vector.size()];
						for (int i = 0; i < vector.size(); ++i) {
							final MenuItem menuItem = (MenuItem) vector.elementAt(i);
							array2[i] = menuItem.label;
							array[i] = (short) menuItem.id;
						}
						this.focusWidget = addSprite(this, x + 25, y, new StringTable(n, array, array2));
						return;
					}
				}
			} else {
				final PlayerRecord playerRecord = this.playerAt(n);
				if (!playerRecord.name.equals(Player.getInstance().name)) {
					final Vector<MenuItem> vector2 = new Vector<MenuItem>();
					// Leader transfer and removal are only offered on sub-tab 0 (alliance members)
					// to an alliance owner.
					if (this.modeMenu.tabs.size == 0 && GameScreen.getInstance().allianceInfo != null && GameScreen.getInstance().allianceInfo.isOwnerFirst()) {
						vector2.addElement(new MenuItem(56, Caption.transferLeaderLabel));
						vector2.addElement(new MenuItem(57, Caption.removeMemberLabel));
					}
					if (!GameScreen.getInstance().containsFriend(playerRecord.name)) {
						vector2.addElement(new MenuItem(51, Caption.addFriendLabel));
					}
					vector2.addElement(new MenuItem(52, Caption.chatLabel));
					vector2.addElement(new MenuItem(53, Caption.conversationLabel));
					vector2.addElement(new MenuItem(54, Caption.detailsLabel));
					vector2.addElement(new MenuItem(2009, Caption.leaveLabel));
					// Joining is only offered on sub-tab 1 while outside an alliance, and only for
					// a Bag whose isEmpty() is false and which is not locked.
					if (this.modeMenu.tabs.size == 1 && (GameScreen.getInstance().allianceInfo == null || GameScreen.getInstance().allianceInfo.isEmpty())) {
						final Bag bag = (Bag) this.teamList.elementAt(n);
						if (!bag.isEmpty() && !bag.locked) {
							vector2.addElement(new MenuItem(55, Caption.joinTeamLabel));
						}
					}
					if (vector2.size() > 0) {
						final short[] array3 = new short[vector2.size()];
						final String[] array4 = new String[vector2.size()];
						for (int j = 0; j < vector2.size(); ++j) {
							final MenuItem menuItem2 = (MenuItem) vector2.elementAt(j);
							array4[j] = menuItem2.label;
							array3[j] = (short) menuItem2.id;
						}
						this.focusWidget = addSprite(this, x + 25, y, new StringTable(n, array3, array4));
					}
				}
			}
		} else {
			this.showRowMenu(n, x, y);
		}
	}

	/**
	 * Calls applyMode for each ticked row of the current section and counts them. With rows 0 and
	 * 2 ticked, two requests are sent; with none, a message is shown instead.
	 */
	private void applyToMarked() {
		int n = 0;
		for (int i = 0; i < this.rowWidgets[this.getSelectedIndex() - 1].length; ++i) {
			if (this.rowWidgets[this.getSelectedIndex() - 1][i].checked) {
				this.applyMode(i);
				++n;
			}
		}
		if (n == 0) {
			final Game2 game2 = Game2.getInstance();
			game2.host.showMessage(Caption.noneMarkedMessage, -65536);
		}
	}

	/**
	 * Applies applyMode to every friendList entry with priority 2 and reports the count through a
	 * formatted message; three such entries give "3". The indices only match getNameAt's rows
	 * because this button exists in section 1 only, where currentList is friendList.
	 */
	private void sendBulkAction() {
		int n = 0;
		for (int i = 0; i < this.friendList.size(); ++i) {
			final SortableEntry sortableEntry = (SortableEntry) this.friendList.get(i);
			if (sortableEntry.priority == 2) {
				this.applyMode(i);
				++n;
			}
		}
		final Game2 game2 = Game2.getInstance();
		game2.host.showMessage(Util.format(Caption.bulkResultFormat, String.valueOf(n)), -1);
	}

	/**
	 * Sends one request per row with a Packet type that depends on the section; in other sections
	 * nothing is sent.
	 */
	private void applyMode(final int id) {
		try {
			if (this.getSelectedIndex() == 1) {
				final Packet packet = new Packet((byte) 76);
				packet.writeString(this.getNameAt(id));
				packet.enqueue();
			} else if (this.getSelectedIndex() == 2) {
				final Packet packet2 = new Packet((byte) -18);
				packet2.writeString(this.getNameAt(id));
				packet2.enqueue();
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	/**
	 * Reads the label of row n from currentList. A lookup failure is logged and "" is returned, as
	 * is any call outside sections 1 and 2.
	 */
	private String getNameAt(final int n) {
		try {
			if (this.getSelectedIndex() == 1) {
				return ((SortableEntry) this.currentList.elementAt(n)).label;
			}
			if (this.getSelectedIndex() == 2) {
				return ((EnemyEntry) this.currentList.elementAt(n)).label;
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
		return "";
	}

	/**
	 * The modeMenu null check guards calls made while modeMenu is unassigned. Section 2 returns
	 * early, so only sections 0 and 1 reach the last-section check below.
	 */
	@Override
	public final void setSelectedIndex(final int index) {
		super.setSelectedIndex(index);
		if (this.modeMenu != null) {
			if (this.getSelectedIndex() == 0) {
				this.modeMenu.select(RosterScreen.selectedIndex);
				this.updateModeAction();
			}
			if (this.getSelectedIndex() == 1) {
				this.currentList = this.friendList;
			}
			if (this.getSelectedIndex() == 2) {
				this.currentList = this.enemyList;
				return;
			}
			// For the last section, list entry 3 is selected and the list reloaded, matching what
			// the team button does in handleHit.
			if (this.getSelectedIndex() == this.getLastIndex()) {
				this.list.select(3);
				this.reloadList();
			}
		}
	}

	/**
	 * Asks for a fresh team list whenever sub-tab 1 becomes current, so the teams shown follow the
	 * latest server state.
	 */
	private void updateModeAction() {
		if (this.modeMenu != null && this.modeMenu.tabs.size == 1) {
			RosterScreen.requestSync();
		}
	}

	@Override
	public final Vector createHitAreas() {
		final Vector hitAreas = super.createHitAreas();
		if (!this.firstLoad) {
			hitAreas.removeElementAt(0);
		}
		if (this.getSelectedIndex() == 0) {
			hitAreas.addElement(this.modeMenu.createHitArea());
			hitAreas.addElement(this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].newRegion(1003, this));
		} else if (this.getSelectedIndex() < 3) {
			for (int i = 0; i < this.rowItems[this.getSelectedIndex() - 1].length; ++i) {
				// The box's screen position is the slider origin plus the box offset, minus the
				// scroll position. With the slider at y 40, scrolled 30, row 2's box at y 44 maps
				// to 40 + 44 − 30 = 54.
				final int n = this.rowAreas[this.getSelectedIndex()][0].x + this.rowWidgets[this.getSelectedIndex() - 1][i].x;
				final int n2 = this.rowAreas[this.getSelectedIndex()][0].y + this.rowWidgets[this.getSelectedIndex() - 1][i].y - this.rowAreas[this.getSelectedIndex()][0].pos;
				// Only boxes whose top-left and bottom-right corners both lie inside the slider
				// get a region, so partly scrolled-out rows cannot be toggled.
				if (Util.isInside(this.rowAreas[this.getSelectedIndex()][0].x, this.rowAreas[this.getSelectedIndex()][0].y, this.rowAreas[this.getSelectedIndex()][0].x + this.rowAreas[this.getSelectedIndex()][0].width, this.rowAreas[this.getSelectedIndex()][0].y + this.rowAreas[this.getSelectedIndex()][0].height, n, n2) && Util.isInside(this.rowAreas[this.getSelectedIndex()][0].x, this.rowAreas[this.getSelectedIndex()][0].y, this.rowAreas[this.getSelectedIndex()][0].x + this.rowAreas[this.getSelectedIndex()][0].width, this.rowAreas[this.getSelectedIndex()][0].y + this.rowAreas[this.getSelectedIndex()][0].height, n + this.rowWidgets[this.getSelectedIndex() - 1][i].width, n2 + this.rowWidgets[this.getSelectedIndex() - 1][i].height)) {
					this.rowItems[this.getSelectedIndex() - 1][i].x = (short) n;
					this.rowItems[this.getSelectedIndex() - 1][i].y = (short) n2;
					hitAreas.addElement(this.rowItems[this.getSelectedIndex() - 1][i].newRegion(8000 + i, this));
				}
			}
			hitAreas.addElement(this.rowAreas[this.getSelectedIndex()][0].newRegion(1003, this));
		}
		return hitAreas;
	}

	@Override
	public final void paint(final Graphics graphics) {
		final int offsetX = graphics.translateX;
		final int offsetY = graphics.translateY;
		if (this.firstLoad) {
			super.paint(graphics);
		} else {
			this.drawWindowFull(graphics, this.x, this.y, this.width, this.height, "", (byte) 2, this.hasFooter);
			this.placeAt(graphics, this.x, this.y);
			TextStyle.drawText(TextStyle.style2, graphics, Caption.teamHeader, this.width / 2, 15, 2, -2560, 0);
			this.placeAt(graphics, offsetX, offsetY);
		}
		// Section 0 draws the tab bar, a frame and the current sub-tab's slider, then the rows for
		// that sub-tab.
		if (this.getSelectedIndex() == 0) {
			this.modeMenu.paint(graphics);
			this.placeAt(graphics, this.x + 4, this.y + this.getHeaderHeight() + 22);
			this.drawFrameDefault(graphics, -1, 0, this.width - 8 + 1, this.getViewHeight() - 48, 4, 55, 56);
			this.paintWith(graphics, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size]);
			switch (this.modeMenu.tabs.size) {
				case 1: {
					this.paintTeamRows(graphics);
					break;
				}
				case 2: {
					this.paintMemberRows(graphics);
					break;
				}
				// Sub-tab 0 draws alliance members inline. Each row is drawn in its own try, so a
				// failure on one row skips only that row.
				case 0: {
					for (int i = 0; i < this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].count; ++i) {
						if (this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].isIndexVisible(i)) {
							try {
								if (i == this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].pressedIndex) {
									graphics.setColor(-3640790);
									graphics.fillRect(1, 1 + i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].width - 2, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step - 3);
								}
								final PlayerRecord playerRecord = (PlayerRecord) GameScreen.getInstance().allianceInfo.members.elementAt(i);
								this.drawFrame(graphics, 0, i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].width, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step - 2, -13, 84, 5, 1, 1);
								TextureUtil.drawIcon(graphics, IconPainter.getIcon(playerRecord.getBaseLevel()), 0, 6, i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step + 3, 40);
								// The pressed row's text uses another colour; the row under
								// hitIndex shifts one pixel right and down, except for the local
								// player's own row.
								final int n = (i == this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].pressedIndex) ? -2560 : -1;
								int n2 = 25;
								int n3 = i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step + 9;
								if (i == this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].hitIndex && !playerRecord.name.equals(Player.getInstance().name)) {
									++n2;
									++n3;
								}
								TextStyle.drawTextSimple(TextStyle.style0, graphics, Caption.infoLabels[3] + " " + playerRecord.name + ", " + Caption.infoLabels[5] + " " + playerRecord.level + ", " + Caption.infoLabels[4] + " " + Game2.getInstance().entries[playerRecord.classId].label, n2, n3, 0, n);
								// The first alliance member is tagged as leader.
								if (i == 0) {
									TextStyle.drawTextSimple(TextStyle.style0, graphics, "(" + Caption.leaderTag + ")", this.width - 8 - 18, i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step + 10, 1, -7812062);
								}
							} catch (Exception ex) {
							}
						}
					}
					break;
				}
			}
			// After the scrolled content, graphics are reset and moved to the view origin, so the
			// member count sits at a fixed spot below the list.
			this.prepareGraphics(graphics);
			this.placeAt(graphics, this.x + 4, this.y + this.getHeaderHeight());
			if (this.modeMenu.tabs.size == 2) {
				TextStyle.drawTextSimple(TextStyle.style0, graphics, Caption.memberCountPrefix + this.memberList.size(), 10, this.getViewHeight() - 10, 0, -1);
			}
		} else if (this.getSelectedIndex() <= 2) {
			this.placeAt(graphics, this.x + 4, this.y + this.getHeaderHeight());
			this.drawFrameDefault(graphics, -1, 0, this.width - 8 + 1, this.getViewHeight() - 26, 4, 55, 56);
			this.paintWith(graphics, this.rowAreas[this.getSelectedIndex()][0]);
			for (int j = 0; j < this.rowAreas[this.getSelectedIndex()][0].count; ++j) {
				if (this.rowAreas[this.getSelectedIndex()][0].isIndexVisible(j)) {
					if (j == this.rowAreas[this.getSelectedIndex()][0].pressedIndex) {
						graphics.setColor(13136426);
						graphics.fillRect(0, j * this.rowAreas[this.getSelectedIndex()][0].step, this.rowAreas[this.getSelectedIndex()][0].width, this.rowAreas[this.getSelectedIndex()][0].step - 1);
						graphics.fillRect(0, j * this.rowAreas[this.getSelectedIndex()][0].step, this.rowAreas[this.getSelectedIndex()][0].width, this.rowAreas[this.getSelectedIndex()][0].step - 1);
					}
					switch (this.getSelectedIndex()) {
						case 1: {
							// Both drawing helpers take rows from currentList, so setSelectedIndex
							// must already have pointed it at the right list.
							RosterScreen.drawEntries(graphics, (SortableEntry) this.currentList.elementAt(j), this, j);
							break;
						}
						case 2: {
							RosterScreen.drawBlocked(graphics, (EnemyEntry) this.currentList.elementAt(j), this, j);
							break;
						}
					}
				}
			}
			this.prepareGraphics(graphics);
			this.placeAt(graphics, this.x + 4, this.y + this.getHeaderHeight());
			switch (this.getSelectedIndex()) {
				case 1: {
					TextStyle.drawTextSimple(TextStyle.style0, graphics, Caption.listCountPrefix + this.currentList.size(), 112, this.getViewHeight() - 13, 0, -1);
					this.rowAreas[this.getSelectedIndex()][0].paintWithOffset(graphics, -17, -40);
					break;
				}
				case 2: {
					TextStyle.drawTextSimple(TextStyle.style0, graphics, Caption.listCountPrefix + this.currentList.size(), 112, this.getViewHeight() - 13, 0, -1);
					this.rowAreas[this.getSelectedIndex()][0].paintWithOffset(graphics, -17, -40);
					break;
				}
			}
		}
	}

	/**
	 * Draws one row per team Bag, using its first member for icon, name, level and class. On the
	 * right it draws fullTag when isEmpty() is true, otherwise the Bag's rank with a count suffix.
	 * n4 is the x left of that tag, and a locked Bag gets an icon 18 pixels further left.
	 */
	private void paintTeamRows(final Graphics graphics) {
		for (int i = 0; i < this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].count; ++i) {
			if (this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].isIndexVisible(i)) {
				try {
					if (i == this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].pressedIndex) {
						graphics.setColor(-3640790);
						graphics.fillRect(1, 1 + i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].width - 2, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step - 3);
					}
					final Bag bag = (Bag) this.teamList.elementAt(i);
					final PlayerRecord playerRecord = (PlayerRecord) bag.members.firstElement();
					this.drawFrame(graphics, 0, i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].width, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step - 2, -13, 84, 5, 1, 1);
					TextureUtil.drawIcon(graphics, IconPainter.getIcon(playerRecord.getBaseLevel()), 0, 6, i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step + 3, 40);
					final int n = (i == this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].pressedIndex) ? -2560 : -1;
					int n2 = 25;
					int n3 = i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step + 9;
					if (i == this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].hitIndex && !playerRecord.name.equals(Player.getInstance().name)) {
						++n2;
						++n3;
					}
					TextStyle.drawTextSimple(TextStyle.style0, graphics, Caption.infoLabels[3] + " " + playerRecord.name + ", " + Caption.infoLabels[5] + " " + playerRecord.level + ", " + Caption.infoLabels[4] + " " + Game2.getInstance().entries[playerRecord.classId].label, n2, n3, 0, n);
					int n4;
					if (bag.isEmpty()) {
						final int n5 = this.width - 8 - 18;
						TextStyle.drawTextSimple(TextStyle.style0, graphics, Caption.fullTag, n5, i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step + 10, 1, -65536);
						n4 = n5 - TextStyle.measureUnits(TextStyle.style0, Caption.fullTag);
					} else {
						final int n6 = this.width - 8 - 18;
						TextStyle.drawTextSimple(TextStyle.style0, graphics, "(" + bag.rank + Caption.memberCountSuffix, n6, i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step + 10, 1, -1);
						n4 = n6 - TextStyle.measureUnits(TextStyle.style0, Caption.memberCountSuffix);
					}
					if (bag.locked) {
						IconPainter.drawIcon(graphics, 44, 0, n4 - 18, n3 - 4, 0);
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * A single try wraps the whole loop, so an exception on one row stops drawing the remaining
	 * rows. Icons and class labels come from the entries table indexed by the player's vocation.
	 */
	private void paintMemberRows(final Graphics graphics) {
		try {
			for (int i = 0; i < this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].count; ++i) {
				if (this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].isIndexVisible(i)) {
					if (i == this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].pressedIndex) {
						graphics.setColor(-3640790);
						graphics.fillRect(1, 1 + i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].width - 2, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step - 3);
					}
					final Player player = (Player) this.memberList.get(i);
					this.drawFrame(graphics, 0, i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].width, this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step - 2, -13, 84, 5, 1, 1);
					TextureUtil.drawIcon(graphics, Game2.getInstance().entries[player.vocation].image, 0, 6, i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step + 3, 40);
					final int n = (i == this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].pressedIndex) ? -2560 : -1;
					int n2 = 25;
					int n3 = i * this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].step + 9;
					if (i == this.rowAreas[this.getSelectedIndex()][this.modeMenu.tabs.size].hitIndex && !player.name.equals(Player.getInstance().name)) {
						++n2;
						++n3;
					}
					TextStyle.drawTextSimple(TextStyle.style0, graphics, Caption.infoLabels[3] + " " + player.name + ", " + Caption.infoLabels[5] + " " + player.getLevel() + ", " + Caption.infoLabels[4] + " " + Game2.getInstance().entries[player.vocation].label, n2, n3, 0, n);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Picks the row icon (pinned first, then priority 1, then the rest) and draws the label,
	 * adding the pending suffix for priority 2. The row under hitIndex is drawn one pixel right
	 * and up. The row's check box is painted by moving the origin to the box, then restoring the
	 * saved origin.
	 */
	private static void drawEntries(final Graphics g, final SortableEntry sortableEntry, final RosterScreen s, final int n) {
		try {
			if (sortableEntry.pinned) {
				IconPainter.drawIcon(g, 302, 0, 22, 6 + n * s.rowAreas[s.getSelectedIndex()][0].step, 20);
			} else if (sortableEntry.priority == 1) {
				IconPainter.drawIcon(g, 304, 0, 22, 6 + n * s.rowAreas[s.getSelectedIndex()][0].step, 20);
			} else {
				IconPainter.drawIcon(g, 303, 0, 22, 6 + n * s.rowAreas[s.getSelectedIndex()][0].step, 20);
			}
			if (n == s.rowAreas[s.getSelectedIndex()][0].hitIndex) {
				TextStyle.drawTextAligned(TextStyle.style0, g, sortableEntry.label + (sortableEntry.priority == 2 ? Caption.pendingSuffix : ""), 35, 10 + n * s.rowAreas[s.getSelectedIndex()][0].step, 0, -3089954, -16777216);
			} else {
				TextStyle.drawTextAligned(TextStyle.style0, g, sortableEntry.label + (sortableEntry.priority == 2 ? Caption.pendingSuffix : ""), 34, 11 + n * s.rowAreas[s.getSelectedIndex()][0].step, 0, -3089954, -16777216);
			}
			final int offsetX = g.translateX;
			final int offsetY = g.translateY;
			s.placeAt(g, offsetX + s.rowWidgets[0][n].x, offsetY + s.rowWidgets[0][n].y);
			s.rowWidgets[0][n].paint(g);
			s.placeAt(g, offsetX, offsetY);
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	/**
	 * Same layout as drawEntries for enemy rows, with the icon chosen by online state and boxes
	 * taken from rowWidgets[1]; it has no try, so errors reach paint.
	 */
	private static void drawBlocked(final Graphics g, final EnemyEntry enemyEntry, final RosterScreen s, final int n) {
		if (enemyEntry.online) {
			IconPainter.drawIcon(g, 302, 0, 22, 6 + n * s.rowAreas[s.getSelectedIndex()][0].step, 20);
		} else {
			IconPainter.drawIcon(g, 304, 0, 22, 6 + n * s.rowAreas[s.getSelectedIndex()][0].step, 20);
		}
		if (n == s.rowAreas[s.getSelectedIndex()][0].hitIndex) {
			TextStyle.drawTextAligned(TextStyle.style0, g, enemyEntry.label, 35, 10 + n * s.rowAreas[s.getSelectedIndex()][0].step, 0, -1, -16777216);
		} else {
			TextStyle.drawTextAligned(TextStyle.style0, g, enemyEntry.label, 34, 11 + n * s.rowAreas[s.getSelectedIndex()][0].step, 0, -1, -16777216);
		}
		final int offsetX = g.translateX;
		final int offsetY = g.translateY;
		s.placeAt(g, offsetX + s.rowWidgets[1][n].x, offsetY + s.rowWidgets[1][n].y);
		s.rowWidgets[1][n].paint(g);
		s.placeAt(g, offsetX, offsetY);
	}

	/**
	 * In section 0 the tab bar is updated and the lock and auto-accept boxes are hidden unless the
	 * player owns an alliance. Every slider of every section is then started, including those of
	 * hidden sections.
	 */
	@Override
	public final void startThreads() {
		super.startThreads();
		if (this.getSelectedIndex() == 0) {
			this.modeMenu.update();
			this.lockCheck.hidden = true;
			this.autoAcceptCheck.hidden = true;
			if (GameScreen.getInstance().allianceInfo != null && !GameScreen.getInstance().allianceInfo.isEmpty() && GameScreen.getInstance().allianceInfo.isOwnerFirst()) {
				this.lockCheck.hidden = false;
				this.autoAcceptCheck.hidden = false;
			}
		}
		for (int i = 0; i < this.rowAreas.length; ++i) {
			for (int j = 0; j < this.rowAreas[i].length; ++j) {
				this.rowAreas[i][j].startThreads();
			}
		}
	}

	/**
	 * Maps a row index to a PlayerRecord: the first member of a team Bag on sub-tab 1, otherwise
	 * an alliance member. A negative id gives null.
	 */
	private PlayerRecord playerAt(final int id) {
		PlayerRecord playerRecord = null;
		if (id >= 0) {
			if (this.modeMenu.tabs.size == 1) {
				playerRecord = (PlayerRecord) ((Bag) this.teamList.elementAt(id)).members.firstElement();
			} else {
				playerRecord = (PlayerRecord) GameScreen.getInstance().allianceInfo.members.elementAt(id);
			}
		}
		return playerRecord;
	}

	/**
	 * Builds the list-section popup. Friends with priority 2 get accept and reject; lower
	 * priorities get remove. Team, message, conversation, view and leave entries follow, plus
	 * add-enemy for friends only. Enemies get remove plus the same team and contact entries.
	 */
	private void showRowMenu(final int n, final int x, final int y) {
		final Vector<MenuItem> vector = new Vector<MenuItem>();
		if (this.getSelectedIndex() == 1) {
			final SortableEntry sortableEntry = (SortableEntry) this.friendList.elementAt(n);
			if (sortableEntry.priority == 2) {
				vector.addElement(new MenuItem(2000, Caption.acceptLabel));
				vector.addElement(new MenuItem(2001, Caption.rejectLabel));
			}
			if (sortableEntry.priority < 2) {
				vector.addElement(new MenuItem(2001, Caption.removeFriendLabel));
			}
			if (GameScreen.getInstance().allianceInfo == null || GameScreen.getInstance().allianceInfo.isEmpty()) {
				vector.addElement(new MenuItem(2005, Caption.createTeamInviteLabel));
			} else if (GameScreen.getInstance().allianceInfo.isOwnerFirst() && !GameScreen.getInstance().allianceInfo.containsMember(sortableEntry.label)) {
				vector.addElement(new MenuItem(2005, Caption.inviteToTeamLabel));
			}
			vector.addElement(new MenuItem(2002, Caption.messageLabel));
			vector.addElement(new MenuItem(2003, Caption.conversationLabel));
			vector.addElement(new MenuItem(2004, Caption.viewLabel));
			vector.addElement(new MenuItem(2007, Caption.addEnemyLabel));
			vector.addElement(new MenuItem(2008, Caption.leaveLabel));
		} else if (this.getSelectedIndex() == 2) {
			final EnemyEntry enemyEntry = (EnemyEntry) this.currentList.elementAt(n);
			vector.addElement(new MenuItem(2001, Caption.removeEnemyLabel));
			if (GameScreen.getInstance().allianceInfo == null || GameScreen.getInstance().allianceInfo.isEmpty()) {
				vector.addElement(new MenuItem(2005, Caption.teamHeader));
			} else if (GameScreen.getInstance().allianceInfo.isOwnerFirst() && !GameScreen.getInstance().allianceInfo.containsMember(enemyEntry.label)) {
				vector.addElement(new MenuItem(2005, Caption.inviteToTeamLabel));
			}
			vector.addElement(new MenuItem(2002, Caption.messageLabel));
			vector.addElement(new MenuItem(2003, Caption.conversationLabel));
			vector.addElement(new MenuItem(2004, Caption.viewLabel));
			vector.addElement(new MenuItem(2008, Caption.leaveLabel));
		}
		if (vector.size() > 0) {
			final short[] array = new short[vector.size()];
			final String[] array2 = new String[vector.size()];
			for (int i = 0; i < vector.size(); ++i) {
				final MenuItem menuItem = (MenuItem) vector.elementAt(i);
				array2[i] = menuItem.label;
				array[i] = (short) menuItem.id;
			}
			this.focusWidget = addSprite(this, x + 25, y, new StringTable(n, array, array2));
		}
	}

	/**
	 * Resolves the row (playerAt in section 0, getNameAt otherwise) and passes the name to
	 * GameScreen.sendChatMessage, logging failures.
	 */
	private void inviteAt(final StringTable strTable) {
		try {
			if (this.getSelectedIndex() == 0) {
				final PlayerRecord playerRecord = this.playerAt(strTable.id);
				GameScreen.getInstance();
				GameScreen.sendChatMessage(playerRecord.name);
			} else {
				GameScreen.getInstance();
				GameScreen.sendChatMessage(this.getNameAt(strTable.id));
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	/**
	 * Restores the full window with firstLoad and resetLayout, opens a conversation with the row's
	 * player, then switches to the last section. Here the section switch comes after
	 * showMessageTo.
	 */
	private void challengeAt(final StringTable strTable) {
		try {
			this.firstLoad = true;
			this.resetLayout();
			if (this.getSelectedIndex() == 0) {
				GameScreen.getInstance().showMessageTo(this.playerAt(strTable.id).name, this);
			} else {
				GameScreen.getInstance().showMessageTo(this.getNameAt(strTable.id), this);
			}
			this.setSelectedIndex(this.getLastIndex());
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	/**
	 * Static helper shared by the refresh button and updateModeAction; enqueue errors are logged,
	 * not thrown.
	 */
	private static void requestSync() {
		try {
			new Packet((byte) 45).enqueue();
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}
}
