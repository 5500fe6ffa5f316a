/*
 * A mail inbox dialog shows one scrollable row per entry in the game screen's mail vector, each
 * row with a checkbox, and turns taps into server packets. buildRows creates the list slider plus
 * one checkbox and one proxy slider per mail, all sharing the mail's index. createHitAreas places
 * each proxy over its checkbox so handleHit can decode the tapped row. Send and delete run in two
 * steps: a button asks for confirmation, and the returned id calls the same method again to
 * enqueue the packet.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class MailDialog extends MailScreen {

	/**
	 * Scrolling list of mails; its step is the row pitch, pos the scroll offset, and
	 * pressedIndex/hitIndex mark the pressed and hovered rows.
	 */
	private Slider messageList;

	/**
	 * One proxy per mail, used only as a tap target over that mail's checkbox.
	 */
	private Slider[] rows;

	private CheckBox[] entries;

	private CheckBox selectAllBox;

	/**
	 * Set by replyTo; while true, paint draws the base screen and createHitAreas keeps the base's
	 * first region.
	 */
	private boolean closing;

	public MailDialog(GameContext inGame) {
		super(inGame,
				new String[] { Caption.Cc });

		layer = inGame;

		this.setSize(320, 222);

		this.hasFooter = false;

		// Ids 1000 to 1004 come back through postEventFrom and handleHit.
		selectAllBox = this.addCheckBox(5, this.getHeaderHeight() + 5,
				Caption.fG, 1000);
		this.addToSection(this.selectAllBox, 0);

		Button btn = this.addButton(68, this.getHeaderHeight() + 2,
				Caption.fH, this, 1001, 7);
		btn.setSize(55, 20);

		this.addToSection(btn, 0);

		btn = this.addButton(128, this.getHeaderHeight() + 2, Caption.fI, this,
				1002, 7);
		btn.setSize(55, 20);

		this.addToSection(btn, 0);

		btn = this.addButton(188, this.getHeaderHeight() + 2, Caption.fJ, this,
				1003, 7);
		btn.setSize(55, 20);

		this.addToSection(btn, 0);

		btn = this.addButton(248, this.getHeaderHeight() + 2, Caption.ob, this,
				1004, 7);
		btn.setSize(55, 20);

		this.addToSection(btn, 0);

		this.buildRows();

		this.setSelectedIndex(0);

	}

	/**
	 * Assumes mails will not grow later, because other methods index entries and rows by mail
	 * position.
	 */
	public final void buildRows() {

		messageList = new Slider((byte) 1, 4,
				this.getHeaderHeight() + 25, this.width - 8 - 5,
				150, 30, GameScreen.getInstance().mails.size());

		entries = new CheckBox[GameScreen.getInstance().mails.size()];
		rows = new Slider[GameScreen.getInstance().mails.size()];

		for (int i = 0; i < GameScreen.getInstance().mails.size(); i++) {

			// Checkbox y is in list content coordinates: with a step of 30, mail 2 sits at 7 + 60
			// = 67.
			entries[i] = new CheckBox(1, 7 + i
					* messageList.step, "", this, 0);

			rows[i] = new ProxySlider((byte) 1, 0, 0,
					entries[i].width, entries[i].height,
					entries[i].height, 1, messageList);

		}
	}

	@Override
	public final void postEventFrom(int id, Object scr, Widget sender) {

		if (this.getSelectedIndex() == 0) {
			switch (id) {

			case 1000:

				// Selects every box unless all are already checked, in which case it clears them
				// all; with 3 of 5 checked, all 5 become checked.
				boolean allChecked = false;

				int count = 0;

				for (int i = 0; i < entries.length; i++) {

					CheckBox btn = entries[i];

					if (btn.checked) {
						count++;
					}

				}

				// With no mails, count and length are both 0, so nothing changes.
				if (count != entries.length) {
					allChecked = true;
				} else {
					allChecked = false;
				}

				for (int i = 0; i < entries.length; i++) {

					CheckBox btn = entries[i];

					btn.checked = allChecked;

				}

				break;
			default:
				break;
			}
		}

	}

	@Override
	public final void postEvent(int id, Object scr) {

	}

	@Override
	public final void paint(Graphics g) {
		try {

			// Saves the translation so the header can be drawn at window coordinates and then
			// restored.
			int xx = g.translateX, yy = g.translateY;

			if (closing) {
				super.paint(g);
			} else {
				drawWindowFull(g, x, y, width, height, "", (byte) 2,
						this.hasFooter);
				placeAt(g, x, y);

				TextStyle.drawText(TextStyle.style2, g, Caption.Cc, width / 2,
						15, 2, -2560, 0);

				placeAt(g, xx, yy);
			}

			if (this.getSelectedIndex() == 0) {

				this.paintWith(g, messageList);

				for (int i = 0; i < entries.length; i++) {

					// A failure on one row skips only that row.
					try {
						Mail m = (Mail) GameScreen.getInstance().mails.elementAt(i);

						if (messageList.isIndexVisible(i)) {

							drawFrame(g, 20, i * messageList.step, messageList.width - 20,
									messageList.step - 1, -13, 84, 5, 1, 1);

							// A pressed row gets a filled band; a hovered row has its subject
							// shifted one pixel right and down.
							if (i == messageList.pressedIndex) {

								g.setColor(-3640790);
								g.fillRect(22, 2 + i * messageList.step,
										messageList.width - 24,
										messageList.step - 5);

								TextStyle.drawText(TextStyle.style0, g, m.subject,
										60, 7 + i * messageList.step,
										0, -1, -10275328);

							} else if (i == messageList.hitIndex) {

								TextStyle.drawText(TextStyle.style0, g, m.subject,
										61, 8 + i * messageList.step,
										0, -1, -10275328);
							} else {
								TextStyle.drawText(TextStyle.style0, g, m.subject,
										60, 7 + i * messageList.step,
										0, -1, -10275328);
							}

							if (m.opened) {
								IconPainter.drawIcon(g, 418, 0, 40, i
										* messageList.step
										+ messageList.step / 2 - 1,
										3);
							} else {
								IconPainter.drawIcon(g, 83, 0, 40, i * messageList.step
										+ messageList.step / 2 - 1,
										3);
							}

							TextStyle.drawText(TextStyle.style0, g, m.sender, 60,
									20 + i * messageList.step, 0, -22360,
									-10275328);

							// Remaining time is expiresAt minus now()/1000, so an expiresAt 600
							// above now()/1000 gives formatTime(600).
							TextStyle.drawText(TextStyle.style5, g,
									Caption.fK
											+ Util.formatTime((int) (m.expiresAt - Util
													.now() / 1000L)),
									messageList.width - 6, 20 + i
											* messageList.step, 1,
									-6488, -10275328);

							if (m.hasDetails()) {
								TextStyle.drawTextAligned(TextStyle.style0, g,
										Caption.fL,
										messageList.width - 8,
										8 + i * messageList.step, 1,
										-2560, -10275328);

							}

							// Moves the origin onto the checkbox so it paints at its own
							// coordinates, then restores it.
							int xx2 = g.translateX, yy2 = g.translateY;

							placeAt(g, xx2
									+ this.entries[i].x,
									yy2
											+ this.entries[i].y);
							this.entries[i].paint(g);
							placeAt(g, xx2, yy2);
						}

					} catch (Exception e) {
					}

				}

				this.prepareGraphics(g);

				TextStyle.drawTextSimple(TextStyle.style0, g,
						Caption.nq + GameScreen.getInstance().mails.size()
								+ " " + Caption.nt, 12,
						height - 11, 0, -1);

				this.messageList.paintWithOffset(g, -8, -10);
			}

		} catch (Exception exc) {
			Util.logError(exc);
		}
	}

	@Override
	public final void startThreads() {
		try {
			super.startThreads();

			if (this.getSelectedIndex() == 0) {

				this.messageList.startThreads();

				for (int i = 0; i < entries.length; i++) {

					entries[i].startThreads();

					rows[i].startThreads();

					// The checkbox's selected flag follows hover over its proxy row, not its
					// checked state.
					if (rows[i].hitIndex != -1) {
						entries[i].selected = true;
					} else {
						entries[i].selected = false;
					}

				}
			}

		} catch (Exception e) {
			Util.logError(e);
		}
	}

	@Override
	public final Vector createHitAreas() {

		Vector result = super.createHitAreas();

		try {

			// Unless closing, drops the first region supplied by the base class.
			if (!closing) {
				result.removeElementAt(0);
			}

			if (this.getSelectedIndex() == 0) {

				// add check box items that lie fully inside the list

				for (int i = 0; i < rows.length; i++) {

					int startXCheckBox = this.messageList.x
							+ this.entries[i].x;
					// Subtracting the scroll offset gives the on-screen spot: list y 50, checkbox
					// y 67, pos 40 gives 77.
					int startYCheckBox = this.messageList.y
							+ this.entries[i].y - this.messageList.pos;

					// Top-left and bottom-right corners must both fall inside the list, so a
					// checkbox scrolled partly out of view takes no taps.
					if (!Util.isInside(this.messageList.x,
							this.messageList.y,
							this.messageList.x + this.messageList.width,
							this.messageList.y
									+ this.messageList.height, startXCheckBox,
							startYCheckBox)) {

						continue;
					}

					if (!Util.isInside(this.messageList.x,
							this.messageList.y,
							this.messageList.x + this.messageList.width,
							this.messageList.y
									+ this.messageList.height,
							startXCheckBox + this.entries[i].width,
							startYCheckBox + this.entries[i].height)) {

						continue;
					}

					// The proxy is moved onto the checkbox before its region is built.
					rows[i].x = (short) startXCheckBox;
					rows[i].y = (short) startYCheckBox;

					// The kind 8000 + i is decoded back to the mail index in handleHit.
					result.addElement(this.rows[i].newRegion(8000 + i, this));

				}

				result.addElement(this.messageList.newRegion(1005,
						this));

			}

		} catch (Exception e) {
			Util.logError(e);
		}

		return result;

	}

	@Override
	public final void handleHit(MapObject obj, int x, int y) {

		super.handleHit(obj, x, y);

		if (this.getSelectedIndex() == 0) {

			if (obj.kind >= 8000 && obj.kind < 9000) {

				int index = obj.kind - 8000;

				CheckBox btn = entries[index];

				btn.checked = !entries[index].checked;

				int count = 0;

				for (int i = 0; i < entries.length; i++) {
					CheckBox btn2 = entries[i];

					if (btn2.checked) {
						count++;
					}
				}

				// Keeps the select-all box checked exactly when every row is checked.
				if (count == entries.length) {
					this.selectAllBox.checked = true;
				} else {
					this.selectAllBox.checked = false;
				}

			}

			// Ids 2001 to 2003 are returned by the confirmation prompts opened for 1001, 1002 and
			// 1004.
			switch (obj.kind) {
			case 1001:

				this.sendSelected(true);

				break;
			case 1002:

				deleteSelected(true);

				break;
			case 1003:

				replyTo(null);

				break;

			case 1004:

				this.layer.showConfirm(Caption.oZ, 2003, this);

				break;

			case 2001:

				this.sendSelected(false);

				break;

			case 2002:

				deleteSelected(false);

				break;

			case 2003:

				try {

					// Any failure while building or queueing this packet is ignored.
					Packet.ofCodeMinus123((byte) -50).enqueue();

				} catch (Exception e) {
				}

				break;

			case 1005: {

				// Tapping a row opens its details; a negative pressedIndex means no row was hit.
				if (obj.anchor.pressedIndex >= 0) {

					int index = obj.anchor.pressedIndex;

					try {
						Mail mm = (Mail) GameScreen.getInstance().mails.elementAt(index);
						StatsDialog dlg;
						// Positions are relative to this dialog: with screen width 480, dialog x
						// 100 and detail width 200, dlg.x is capped at 180, and the cap at -x wins
						// if the detail is wider than the screen.
						if ((dlg = new StatsDialog(this.x + 30,
								this.y, 0, this, mm)).x > Game2
								.getInstance().screenWidth
								- dlg.width - this.x) {
							dlg.x = (short) (Game2.getInstance().screenWidth
									- dlg.width - this.x);
						}
						if (dlg.x < -this.x) {
							dlg.x = (short) (-this.x);
						}
						if (dlg.y > Game2.getInstance().screenHeight
								- dlg.height - this.y) {
							dlg.y = (short) (Game2.getInstance().screenHeight
									- dlg.height - this.y);
						}
						// Removes any open detail dialog so only one is shown.
						for (int i0 = this.children.size() - 1; i0 >= 0; i0--) {
							Component2 info0;
							if ((info0 = (Component2) this.children.get(i0)) instanceof StatsDialog) {
								this.removeChild(info0);
							}
						}
						this.addChild(dlg);
						this.focusWidget = dlg;

						// Packet 96 with the mail id goes out only on the first opening.
						if (!mm.opened) {

							mm.opened = true;

							Packet read = new Packet((byte) 96);
							read.writeShort(mm.id);
							read.enqueue();

						}

					} catch (Exception e) {
						Util.logError(e);
					}
				}

				break;
			}
			default:
				break;
			}
		}

	}

	/**
	 * Switches to the tab before the last one, and with a mail pre-fills recipient and subject,
	 * adding the "Re: " prefix only if the subject does not already contain it.
	 */
	public final void replyTo(Mail m) {
		closing = true;
		this.setSelectedIndex(this.getLastIndex() - 1);

		if (m != null) {

			recipientField.setText(m.sender);

			if (!m.subject.contains("Re: ")) {
				subjectField.setText("Re: " + m.subject);
			}
		}

	}

	/**
	 * Checked mails are recomputed from the checkboxes when the confirmation returns 2001, so the
	 * list built here is used only when confirm is false.
	 */
	private void sendSelected(boolean confirm) {

		Vector items = new Vector();

		int claimedItems = 0;

		for (int i = 0; i < GameScreen.getInstance().mails.size(); i++) {

			Mail m = (Mail) GameScreen.getInstance().mails.elementAt(i);

			CheckBox btn = entries[i];

			if (btn.checked) {
				if (!m.hasDetails()) {
					items.add(m);
				} else {
					// Any checked mail with details blocks the whole request with message fM.
					claimedItems++;
				}
			}

		}

		if (claimedItems > 0) {

			Game2.getInstance().host.showMessage(
					Caption.fM, -65536);

		} else if (items.size() > 0) {

			if (confirm) {

				Game2.getInstance().host.showConfirm(Caption.fu, 2001, this);

			} else {
				sortByPosition(items);
			}

		} else {

			Game2.getInstance().host.showMessage(
					Caption.fN, -65536);

		}

	}

	/**
	 * Collects every opened mail without details, whatever its checkbox state; with nothing to
	 * collect, message fN is shown.
	 */
	private void deleteSelected(boolean confirm) {

		Vector items = new Vector();

		for (int i = 0; i < GameScreen.getInstance().mails.size(); i++) {

			Mail m = (Mail) GameScreen.getInstance().mails.elementAt(i);

			if (m.opened && !m.hasDetails()) {
				items.add(m);
			}

		}

		if (items.size() > 0) {

			if (confirm) {

				Game2.getInstance().host.showConfirm(Caption.fu, 2002, this);

			} else {
				sortByPosition(items);
			}

		} else {

			Game2.getInstance().host.showMessage(
					Caption.fN, -65536);

		}

	}

	@Override
	public final void clearDragWidget() {
		super.clearDragWidget();
	}

	/**
	 * Packet 88 carries the count and then each mail id as shorts; ids 5 and 9 give 2, 5, 9.
	 */
	public static void sortByPosition(Vector v) {
		try {

			Packet sort = new Packet((byte) 88);

			sort.writeShort(v.size());

			for (int i = 0; i < v.size(); i++) {
				sort.writeShort(((Mail) v.elementAt(i)).id);
			}
			sort.enqueue();

		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/**
	 * Opens the compose tab blank and puts the given text in the recipient field.
	 */
	public final void showStatus(String text) {

		this.replyTo(null);

		recipientField.setText(text);

	}

}
