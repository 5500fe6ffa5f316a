/*
 * On-screen Vietnamese keyboard that takes the edited Component out of its parent, adds it as its
 * own child above the keys, and shifts the layer's other pages up by offsetY so the field stays
 * visible. A tap arrives in handleHit, which turns the button id into a character from the active
 * layout and stores it in pendingKey. startThreads later applies pendingKey to the field's text
 * and places tone marks on the vowels of the word left of the caret, using the diacritics table.
 * dispatchEvent repeats backspace while the key is held. clearDragWidget undoes the re-parenting
 * and the page shift.
 */
package game.ui;

import com.badlogic.gdx.Gdx;
import com.listener.IKeyboard;
import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Virtual on-screen Vietnamese keyboard (a {@link BaseScreen2}); the edited
 * text {@link Component} is re-parented into the keyboard while it is open.
 */
public final class VietKeyboard extends BaseScreen2 {

	/**
	 * Two key tables indexed by key position 0..45: row 0 holds letters and tone keys, row 1
	 * digits and symbols; layout picks one for both handleHit and paint.
	 */
	private char[][]	layouts			= new char[2][];
	/**
	 * Six rows of 24 vowels, 12 lowercase then 12 uppercase, with column k in every row being the
	 * same base vowel; row 0 is the unmarked form, and startThreads moves a vowel between rows by
	 * keeping k and changing the row.
	 */
	private char[][]	diacritics		= new char[6][];

	/**
	 * Set when the field's inputType is 2; handleHit then drops every key outside '0'..'9'.
	 */
	private boolean		numericMode;
	/**
	 * Upper-case toggle, flipped by key 31 and also set automatically after a space that follows a
	 * period.
	 */
	private boolean		shifted;
	/**
	 * Records that shifted was set by the after-period rule, so the next non-space key turns both
	 * flags off again.
	 */
	private boolean		afterSentence;
	/**
	 * True when screenWidth exceeds 400; it selects the 145/25 px keyboard and key heights and the
	 * larger text style, instead of 120/20.
	 */
	private boolean		bigScreen;

	private int			layout			= 0;
	private int			keyWidth		= 0;
	private int			keyHeight		= 0;
	private int			startX, startY, gap;
	/**
	 * pendingKey codes: -1 nothing queued, -2 done pressed in chat mode (clearDragWidget then
	 * sends the chat), 8 backspace, 32 and above a character to insert.
	 */
	private int			repeatCount, pendingKey = -1;
	/**
	 * offsetY is the vertical shift applied to the other pages (zero or negative); wordStart is
	 * the word start relative to cursorPos in startThreads; keyCode is the last button id minus
	 * 1000, i.e. a key index.
	 */
	private int			offsetY, wordStart, keyCode = -1;
	private Button[]	keys;
	private TextStyle	fontStyle;

	/**
	 * The field's original parent, kept so clearDragWidget can re-add the field there.
	 */
	private WidgetContainer	owner;
	private CachedTexture	keyboardTexture;
	private Component		target;
	/**
	 * savedX/savedY hold the field's own x/y, while savedWidth and savedHeight hold host.getX()
	 * and host.getY(), not a size.
	 */
	private short			savedX, savedY, savedWidth, savedHeight;

	public String		currentWord	= "";
	public IKeyboard	keyboard;
	public boolean		nativeKeyboard	= false;

	/**
	 * Set once dispatchEvent has deleted a character by repeat, so the backspace tap that follows
	 * in handleHit does not delete one more.
	 */
	public boolean	deleteHeld;
	/**
	 * Zero means no hold timing is in progress.
	 */
	private long	lastEventTime;

	public VietKeyboard(GameContext layer, Component host, boolean keepRoster, boolean allowScroll) {
		try {
			this.hasFooter = false;
			this.zOrder = 5;
			this.layer = layer;
			// Must come before buildKeys, which sizes the keyboard and its keys from this flag.
			this.bigScreen = Game2.getInstance().screenWidth > 400;
			this.target = host;
			// buildKeys sets this.y, the keyboard's top edge, which the overlap test below reads.
			this.buildKeys();

			this.numericMode = host.inputType == 2;
			this.layout = numericMode ? 1 : 0;
			this.fontStyle = bigScreen ? TextStyle.style2 : TextStyle.style1;

			// push existing UI up when the field sits near the bottom of the
			// screen
			if (host.getY() + host.height > this.y) {
				// Moves pages up just far enough to clear the keyboard; e.g. keyboard top 200,
				// field at y 190 with height 20 overlaps by 10, so offsetY = 200 - 190 - 20 - 1 =
				// -11.
				this.offsetY = this.y - host.getY() - host.height - 1;
			}
			if (!allowScroll) {
				this.offsetY = 0;
			}

			// clearDragWidget calls this again with -offsetY to undo the shift.
			this.shiftComponents(this.offsetY);

			this.savedX = host.x;
			this.savedY = host.y;
			this.savedWidth = (short) host.getX();
			this.savedHeight = (short) host.getY();
			this.owner = host.parent;

			this.owner.removeChild(host);
			this.target = host;
			host.parent = this;
			// The startX terms cancel, so the field's x inside the keyboard equals its former
			// getX().
			host.x = (short) (this.startX + this.savedWidth - this.startX);

			// Child y is relative to the keyboard, so a negative value places the field above it.
			// A field that overlapped the keys sits just above the keys. Otherwise it keeps its
			// screen position, e.g. savedHeight 100 with keyboard top 200 gives -100.
			if (this.savedY + host.height > this.y) {
				host.y = (short) -host.height;
			} else {
				host.y = (short) -(Game2.getInstance().screenHeight - height - this.savedHeight);
			}

			this.addChild(host);

			// An owner that implements IKeyboard receives focus callbacks; without one,
			// clearDragWidget applies the min/max clamping itself.
			if (this.owner instanceof IKeyboard) {
				this.keyboard = (IKeyboard) this.owner;
				this.keyboard.onFocusGained(host);
			}

			host.parent.transition = null;

		} catch (Exception e) {
			Util.logError(e);
		}
	}

	/**
	 * Rebuilds sizes, key geometry and character tables; it is also called on each layout switch.
	 * The texture is created only while null, so later calls reuse it. Each button id is 1000 +
	 * its index in keys, which lets handleHit subtract 1000 to index keys and layouts.
	 */
	private void buildKeys() {
		if (this.bigScreen) {
			this.setSize(Game2.getInstance().screenWidth, 145);
			this.setPosition(0, Game2.getInstance().screenHeight - height);
			this.keyHeight = 25;

			if (keyboardTexture == null) {
				if (nativeKeyboard) {
					keyboardTexture = CachedTexture.create(1, 1);
				} else {
					keyboardTexture = CachedTexture.create(Game2.getInstance().screenWidth * Game2.getInstance().scale,
							145 * Game2.getInstance().scale);
				}
			}
		} else {
			this.setSize(Game2.getInstance().screenWidth, 120);
			this.setPosition(0, Game2.getInstance().screenHeight - height);
			this.keyHeight = 20;

			if (keyboardTexture == null) {
				if (nativeKeyboard) {
					keyboardTexture = CachedTexture.create(1, 1);
				} else {
					keyboardTexture = CachedTexture.create(Game2.getInstance().screenWidth * Game2.getInstance().scale,
							120 * Game2.getInstance().scale);
				}
			}
		}

		// Eleven keys fit across after a 32 px margin, and the grid is centred. At width 480:
		// keyWidth = 448 / 11 = 40, pitch 42, startX = 240 - 252 + 21 = 9.
		this.keyWidth = (Game2.getInstance().screenWidth - 32) / 11;
		this.gap = 2;
		this.startX = Game2.getInstance().screenWidth / 2 - 6 * (keyWidth + gap) + (keyWidth + gap) / 2;
		this.startY = 5;

		// Create keys
		keys = new Button[46];

		// Rows 0 and 2 are indented by half a pitch relative to the 11-key row 1.
		for (int i = 0; i < 10; i++) {
			this.keys[i] = this.addButton(
					this.startX + (this.keyWidth + this.gap) / 2 + i * (this.keyWidth + this.gap),
					this.startY, "", this, 1000 + i, -1);
			this.keys[i].setSize(this.keyWidth, this.keyHeight);
		}

		for (int i = 0; i < 11; i++) {
			this.keys[10 + i] = this.addButton(
					this.startX + i * (this.keyWidth + this.gap),
					this.startY + this.keyHeight + this.gap, "", this, 1010 + i, -1);
			this.keys[10 + i].setSize(this.keyWidth, this.keyHeight);
		}

		for (int i = 0; i < 10; i++) {
			this.keys[21 + i] = this.addButton(
					this.startX + (this.keyWidth + this.gap) / 2 + i * (this.keyWidth + this.gap),
					this.startY + 2 * (this.keyHeight + this.gap), "", this, 1021 + i, -1);
			this.keys[21 + i].setSize(this.keyWidth, this.keyHeight);
		}

		// row 3: shift, letters, backspace
		this.keys[31] = this.addButton(this.startX,
				this.startY + 3 * (this.keyHeight + this.gap), "", this, 1031, -1);
		// The shift key reaches to the middle of key 22, less a gap. At width 480 that is 72 + 20
		// - 9 - 2 = 81 px, so the seven letters start at 92.
		this.keys[31].setSize(
				this.keys[22].x + this.keys[22].width / 2 - this.startX - this.gap,
				this.keyHeight);

		for (int i = 0; i < 7; i++) {
			this.keys[32 + i] = this.addButton(
					this.startX + this.keys[31].width + this.gap + i * (this.keyWidth + this.gap),
					this.startY + 3 * (this.keyHeight + this.gap), "", this, 1032 + i, -1);
			this.keys[32 + i].setSize(this.keyWidth, this.keyHeight);
		}

		this.keys[39] = this.addButton(
				this.keys[38].x + this.keys[38].width + this.gap,
				this.startY + 3 * (this.keyHeight + this.gap), "", this, 1039, -1);
		// Backspace gets the same span without the gap subtracted: 83 px at width 480, starting at
		// 386 and ending at 469, flush with the end of row 1.
		this.keys[39].setSize(this.keys[22].x + this.keys[22].width / 2 - this.startX,
				this.keyHeight);

		// row 4: mode switch, .com, space bar, comma, period, done
		this.keys[40] = this.addButton(this.startX,
				this.startY + 4 * (this.keyHeight + this.gap), "", this, 1040, -1);
		this.keys[40].setSize(
				this.keys[22].x + this.keys[22].width / 2 - this.startX - this.gap,
				this.keyHeight);

		this.keys[41] = this.addButton(
				this.keys[40].x + this.keys[40].width + this.gap,
				this.startY + 4 * (this.keyHeight + this.gap), "", this, 1041, -1);
		this.keys[41].setSize(this.keyWidth, this.keyHeight);

		this.keys[42] = this.addButton(
				this.keys[41].x + this.keys[41].width + this.gap,
				this.startY + 4 * (this.keyHeight + this.gap), "", this, 1042, -1);
		// The space bar spans three pitches, since keys[36].x - keys[34].x is two pitches and
		// keyWidth + gap is one more: 126 px at width 480.
		this.keys[42].setSize(this.keys[36].x + this.keys[36].width + this.keyWidth
				+ this.gap - this.keys[34].x, this.keyHeight);

		this.keys[43] = this.addButton(
				this.keys[42].x + this.keys[42].width + this.gap,
				this.startY + 4 * (this.keyHeight + this.gap), "", this, 1043, -1);
		this.keys[43].setSize(this.keyWidth, this.keyHeight);

		this.keys[44] = this.addButton(
				this.keys[43].x + this.keys[43].width + this.gap,
				this.startY + 4 * (this.keyHeight + this.gap), "", this, 1044, -1);
		this.keys[44].setSize(this.keyWidth, this.keyHeight);

		this.keys[45] = this.addButton(
				this.keys[44].x + this.keys[44].width + this.gap,
				this.startY + 4 * (this.keyHeight + this.gap), "", this, 1045, -1);
		this.keys[45].setSize(
				this.keys[22].x + this.keys[22].width / 2 - this.startX, this.keyHeight);

		// layouts
		this.layouts[0] = new char[] {
			'\u0103', '\u00e2', '\u00ea', '\u00f4', '\u02cb', '\u02ca', '~', '\u02c0', '.', '\u0111',
			'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', '\u01b0',
			'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', '\u01a1',
			' ', 'z', 'x', 'c', 'v', 'b', 'n', 'm', ' ', ' ',
			'@', ' ', ',', '.', ' ',
		};

		this.layouts[1] = new char[] {
			'1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
			'@', '#', '$', '%', '&', '-', '+', '(', ')',
			'_',
			'*', '"', '\'', ':', ';', '!', '?', '\\', '/',
			'{', '}',
			' ', '~', '[', ']', '=', '<', '>', '|', ' ',
			' ',
			'_', ' ', ',', '.', ' ',
		};

		this.diacritics[0] = new char[] {
			'a', '\u0103', '\u00e2', 'o', '\u01a1', '\u00f4', '\u00ea', 'e', '\u01b0', 'u', 'i',
			'y',
			'A', '\u0102', '\u00c2', 'O', '\u01a0', '\u00d4', '\u00ca', 'E', '\u01af', 'U', 'I',
			'Y',
		};

		this.diacritics[1] = new char[] {
			'\u00e1', '\u1eaf', '\u1ea5', '\u00f3', '\u1edb', '\u1ed1', '\u1ebf', '\u00e9', '\u1ee9', '\u00fa', '\u00ed',
			'\u00fd',
			'\u00c1', '\u1eae', '\u1ea4', '\u00d3', '\u1eda', '\u1ed0', '\u1ebe', '\u00c9', '\u1ee8', '\u00da', '\u00cd',
			'\u00dd',
		};

		this.diacritics[2] = new char[] {
			'\u1ea3', '\u1eb3', '\u1ea9', '\u1ecf', '\u1edf', '\u1ed5', '\u1ec3', '\u1ebb', '\u1eed', '\u1ee7', '\u1ec9',
			'\u1ef7',
			'\u1ea2', '\u1eb2', '\u1ea8', '\u1ece', '\u1ede', '\u1ed4', '\u1ec2', '\u1eba', '\u1eec', '\u1ee6', '\u1ec8',
			'\u1ef6',
		};

		this.diacritics[3] = new char[] {
			'\u00e3', '\u1eb5', '\u1eab', '\u00f5', '\u1ee1', '\u1ed7', '\u1ec5', '\u1ebd', '\u1eef', '\u0169', '\u0129',
			'\u1ef9',
			'\u00c3', '\u1eb4', '\u1eaa', '\u00d5', '\u1ee0', '\u1ed6', '\u1ec4', '\u1ebc', '\u1eee', '\u0168', '\u0128',
			'\u1ef8',
		};

		this.diacritics[4] = new char[] {
			'\u00e0', '\u1eb1', '\u1ea7', '\u00f2', '\u1edd', '\u1ed3', '\u1ec1', '\u00e8', '\u1eeb', '\u00f9', '\u00ec',
			'\u1ef3',
			'\u00c0', '\u1eb0', '\u1ea6', '\u00d2', '\u1edc', '\u1ed2', '\u1ec0', '\u00c8', '\u1eea', '\u00d9', '\u00cc',
			'\u1ef2',
		};

		this.diacritics[5] = new char[] {
			'\u1ea1', '\u1eb7', '\u1ead', '\u1ecd', '\u1ee3', '\u1ed9', '\u1ec7', '\u1eb9', '\u1ef1', '\u1ee5', '\u1ecb',
			'\u1ef5',
			'\u1ea0', '\u1eb6', '\u1eac', '\u1ecc', '\u1ee2', '\u1ed8', '\u1ec6', '\u1eb8', '\u1ef0', '\u1ee4', '\u1eca',
			'\u1ef4',
		};
	}

	/**
	 * Tears down the keyboard and restores the edited {@link Component} back
	 * into its original parent and position.
	 */
	@Override
	public final void clearDragWidget() {
		// -2 is set only by the done key while the field is in chat mode.
		if (this.pendingKey == -2) {
			GameScreen.getInstance().sendChat(this.target);
		}

		// shift back everything else
		this.shiftComponents(-this.offsetY);

		// put the edited component back in its place
		this.target.parent = this.owner;
		this.target.x = savedX;
		this.target.y = savedY;

		// Numeric fields get their text rewritten from getValue().
		if (this.target.inputType == 2) {
			this.target.setText(String.valueOf(this.target.getValue()));
		}

		this.removeChild(this.target);
		owner.addChild(this.target);

		if (this.keyboard != null) {
			this.keyboard.onFocusLost(this.target);
		} else {
			// Integer.MIN_VALUE and MAX_VALUE act as "no bound"; an out-of-range value is replaced
			// by the bound as text.
			if (this
					.target.minValue != Integer.MIN_VALUE
					&& this.target.getValue() < this.target.minValue) {
				this.target.setText(String.valueOf(this.target.minValue));
			}

			if (this
					.target.maxValue != Integer.MAX_VALUE
					&& this.target.getValue() > this.target.maxValue) {
				this.target.setText(String.valueOf(this.target.maxValue));
			}
		}

		if (keyboardTexture != null) {
			keyboardTexture.dispose();
			keyboardTexture = null;
		}

		this.target.editing = false;

		// The chat input field is parked off-screen and hidden once editing ends.
		if (GameScreen.getInstance().chatInput != null && GameScreen.getInstance().chatInput.equals(this.target)) {
			this.target.setPosition(-200, -200);
			this.target.setHidden(true);
		}

		if (GameScreen.getInstance().chatInput != null && GameScreen.getInstance().chatInput.equals(this.target)) {
			this.target.setPosition(-200, -200);
			this.target.setHidden(true);
		}

		TextureUtil.screen = null;
		if (nativeKeyboard) {
			Gdx.input.setOnscreenKeyboardVisible(false);
		}
	}

	/**
	 * Shifts every other page of the layer vertically.
	 * 
	 * @param pixels
	 *            number of pixels
	 */
	private void shiftComponents(int pixels) {
		// Every page is cast to WidgetContainer, so the layer's pages must all be of that type.
		WidgetContainer tab;

		for (int i = 0; i < layer.pages.size(); i++) {
			tab = (WidgetContainer) layer.pages.elementAt(i);

			// keyboards and the game screen stay where they are
			if (!(tab instanceof VietKeyboard) && !(tab instanceof GameScreen)) {
				tab.setPosition(tab.x, tab.y + pixels);
			}
		}
	}

	@Override
	public final void handleHit(MapObject area, int kind, int index) {
		// area.kind is the button id given in buildKeys (1000 + index), or 5000 for the hit area
		// from createHitAreas.
		this.keyCode = area.kind;

		// 5000 is a tap outside the keyboard, 1045 the done key
		if (keyCode == 5000 || keyCode == 1045) {
			this.pendingKey = -1;

			if (keyCode == 1045 && this.target.chatMode) {
				this.pendingKey = -2;
			}

			goBack();
			return;
		}

		// With the system keyboard in use, any other tap simply closes this one.
		if (nativeKeyboard) {
			goBack();
			return;
		}

		keyCode -= 1000;

		// Backspace is queued as character code 8, unless a held repeat has already deleted a
		// character.
		if (keyCode == 39) {
			if (!deleteHeld) {
				this.pendingKey = 8;
			}

			deleteHeld = false;
			return;
		}

		// Table lookup comes before the special-key checks, so pendingKey briefly holds a
		// placeholder character for keys 31, 40 and 41.
		this.pendingKey = layouts[layout][keyCode];

		// In numeric mode the shift and mode keys fail this digit test and return here, as their
		// placeholders are spaces, so they do nothing.
		if (numericMode && (pendingKey < 48 || pendingKey > 57)) {
			pendingKey = -1;
			return;
		}

		// In letters mode with shift on, the key is upper-cased, e.g. 'q' becomes 'Q'.
		if (layout == 0 && shifted) {
			this.pendingKey = String.valueOf(layouts[0][keyCode]).toUpperCase().charAt(0);
		}

		if (keyCode == 31) {
			if (layout == 0) {
				shifted = !shifted;
				repeatCount = 0;
			}
			this.pendingKey = -1;
			return;
		}

		// Switching layout rebuilds the keys; in numeric mode this key is already rejected above.
		if (keyCode == 40 && !numericMode) {
			layout = layout == 0 ? 1 : 0;
			repeatCount = 0;
			buildKeys();
			this.pendingKey = -1;
			return;
		}

		// In chat mode with letters, key 41 opens an icon grid whose choice comes back through
		// postEventFrom with id 8001. Otherwise it appends ".com" only if the result fits
		// maxLength: "abc" with maxLength 6 would become 7 chars and is refused.
		if (keyCode == 41) {
			if (this.target.chatMode && layout == 0) {
				focusWidget = new IconGridPanel(
						area.listener.x - 44,
						area.listener.y - 88,
						8001,
						this);
				this.addChild(focusWidget);
			} else {
				String host = this.target.getText();

				if ((host += ".com").length() <= this.target.maxLength) {
					this.target.setText(host);
				}
			}

			this.pendingKey = -1;
			return;
		}
	}

	@Override
	public final void dispatchEvent(int keyCode, Object extra) {
		// Timing throttle: the first call only records a time. A later call more than 100 ms after
		// it fires once and resets the time to 0, so timing starts again on the next call.
		long now = Util.now();
		if (lastEventTime == 0) {
			lastEventTime = now;
		} else if (now - lastEventTime > 100) {
			switch (keyCode) {
				case 1039:
					// A held backspace deletes at once through the field's key handler and marks
					// deleteHeld, so the release tap in handleHit adds no second delete.
					this.deleteHeld = true;
					lastEventTime = 0;
					this.target.keyInput.onKey(8);
					break;
				default:
					lastEventTime = 0;
			}
		}
	}

	@Override
	public final void postEventFrom(int keyCode, Object extra, Widget source) {
		if (nativeKeyboard) {
			return;
		}

		// 8001 is the icon grid opened by key 41; the chosen text is inserted and the field is
		// raised above the keyboard.
		if (keyCode == 8001) {
			this.target.insertText(extra.toString());
			this.bringToFront(this.target);
		}
	}

	@Override
	public final void postEvent(int keyCode, Object extra) {
	}

	@Override
	public final void paint(Graphics g) {
		try {
			Component2 child;
			for (int i = 0; i < this.children.size(); i++) {
				child = (Component2) children.elementAt(i);
				// The icon grid is skipped here and painted last, at the end of paint, so it lies
				// on top of the keys.
				if (child instanceof IconGridPanel) {
					continue;
				}

				child.paintTranslated(g);
			}
			// In native mode only the children, including the field, are drawn.
			if (nativeKeyboard) {
				return;
			}

			g.setColor(-7319266);
			g.fillRect(0, 0, this.width, this.height);

			for (int i = 0; i < keys.length; i++) {
				int adjustY = 0;

				g.setColor(-7056866);
				g.fillRect(this.keys[i].x, this.keys[i].y, this.keys[i].width, this.keys[i].height);
				g.setColor(-4489148);
				g.drawRect(this.keys[i].x, this.keys[i].y, this.keys[i].width, this.keys[i].height);

				// Labels come from the active layout; special keys replace them below.
				String key = String.valueOf(layouts[layout][i]);

				if (i == 31) {
					IconPainter.drawIcon(g, 98, 0,
							this.keys[i].x + this.keys[i].width / 2,
							this.keys[i].y + this.keys[i].height / 2, 3);
				} else if (i == 39) {
					IconPainter.drawIcon(g, 99, 0,
							this.keys[i].x + this.keys[i].width / 2,
							this.keys[i].y + this.keys[i].height / 2, 3);
				} else {
					if (i == 40) {
						key = layout == 0 ? "?123" : "ABC";
					} else if (i == 41) {
						if (this.target.chatMode && layout == 0) {
							IconPainter.drawIcon(g, 38, 0,
									this.keys[i].x + this.keys[i].width / 2 + 1,
									this.keys[i].y + this.keys[i].height / 2, 3);
							continue;
						} else {
							key = ".com";
						}
					} else if (i == 45) {
						key = this.target.chatMode ? Caption.sendLabel : Caption.closeLabel;
					}

					// Shift upper-cases every label, including the ".com" label and the send/close
					// caption.
					if (shifted) {
						key = key.toUpperCase();
					}

					// A pressed key's label is drawn one pixel lower.
					if (keys[i].hasHitArea(0)) {
						adjustY += 1;
					}

					int fontColor = -1;
					// In numeric mode every key after the top digit row except done gets a dimmed
					// colour, since handleHit ignores them.
					if (numericMode && i >= 10 && i != 45) {
						fontColor = -11184811;
					}

					// The three tone characters are drawn as "?", "/" and "\" in a 20 pt font,
					// with a small rectangle in the key colour painted over part of each glyph.
					if (key.equals("\u02c0")) {
						TextStyle.drawFontText(
								Graphics.getFont(20.0F),
								g,
								"?",
								this.keys[i].x + this.keys[i].width / 2,
								this.keys[i].y + this.keys[i].height / 2 + adjustY + 1,
								2, fontColor, 0);
						g.setColor(-7056866);
						g.fillRect(this.keys[i].x - 3 + this.keys[i].width / 2,
								this.keys[i].y + this.keys[i].height / 2 + 1 + adjustY - 5 + 5,
								6, 3);
					} else if (key.equals("\u02ca")) {
						TextStyle.drawFontText(
								Graphics.getFont(20.0F),
								g,
								"/",
								this.keys[i].x + this.keys[i].width / 2,
								this.keys[i].y + this.keys[i].height / 2 + 1 + adjustY,
								2, fontColor, 0);
						g.setColor(-7056866);
						g.fillRect(this.keys[i].x - 3 + this.keys[i].width / 2,
								this.keys[i].y + this.keys[i].height / 2 + 1 + adjustY - 3 + 3,
								6, 5);
					} else if (key.equals("\u02cb")) {
						TextStyle.drawFontText(
								Graphics.getFont(20.0F),
								g,
								"\\",
								this.keys[i].x + this.keys[i].width / 2,
								this.keys[i].y + this.keys[i].height / 2 + 1 + adjustY,
								2, fontColor, 0);
						g.setColor(-7056866);
						g.fillRect(this.keys[i].x - 3 + this.keys[i].width / 2,
								this.keys[i].y + this.keys[i].height / 2 + 1 + adjustY - 3 + 3,
								6, 5);
					} else {
						TextStyle.drawText(
								fontStyle,
								g,
								key,
								this.keys[i].x + this.keys[i].width / 2,
								this.keys[i].y + this.keys[i].height / 2 + 1 + adjustY,
								2, fontColor, 0);
					}

					// preview of the pressed key above it
					if (keys[i].hasHitArea(0)) {
						if (keys[i].hasHitArea(0)
								&& ((!numericMode && i != 40 && i != 42 && i != 45)
								|| (numericMode && i < 10))) {
							g.setColor(-7978471);
							g.fillRect(this.keys[i].x, this.keys[i].y - this.keys[i].height - 2, this.keys[i].width, this.keys[i].height);
							g.setColor(-2789047);
							g.drawRect(this.keys[i].x, this.keys[i].y - this.keys[i].height - 2, this.keys[i].width, this.keys[i].height);

							if (key.equals("\u02c0")) {
								TextStyle.drawFontText(
										Graphics.getFont(20.0F),
										g,
										"?",
										this.keys[i].x + this.keys[i].width / 2,
										this.keys[i].y + this.keys[i].height / 2 - this.keys[i].height - 2 + 1,
										2, fontColor, 0);
								g.setColor(-7912675);
								g.fillRect(this.keys[i].x - 3 + this.keys[i].width / 2,
										this.keys[i].y + this.keys[i].height / 2 - this.keys[i].height - 2 - 4 + 5,
										6, 3);
							} else if (key.equals("\u02ca")) {
								TextStyle.drawFontText(
										Graphics.getFont(20.0F),
										g,
										"/",
										this.keys[i].x + this.keys[i].width / 2,
										this.keys[i].y + this.keys[i].height / 2 - this.keys[i].height - 2,
										2, fontColor, 0);
								g.setColor(-7912675);
								g.fillRect(this.keys[i].x - 3 + this.keys[i].width / 2,
										this.keys[i].y + this.keys[i].height / 2 - this.keys[i].height - 2 - 5 + 5,
										6, 5);
							} else if (key.equals("\u02cb")) {
								TextStyle.drawFontText(
										Graphics.getFont(20.0F),
										g,
										"\\",
										this.keys[i].x + this.keys[i].width / 2,
										this.keys[i].y + this.keys[i].height / 2 - this.keys[i].height - 2,
										2, fontColor, 0);
								g.setColor(-7912675);
								g.fillRect(this.keys[i].x - 3 + this.keys[i].width / 2,
										this.keys[i].y + this.keys[i].height / 2 - this.keys[i].height - 2 - 5 + 5,
										6, 5);
							} else {
								TextStyle.drawText(
										TextStyle.style2,
										g,
										key,
										this.keys[i].x + this.keys[i].width / 2,
										this.keys[i].y + this.keys[i].height / 2 - this.keys[i].height - 2,
										2, -1, 0);
							}
						}
					}
				}
			}

			if (this.focusWidget != null) {
				placeAt(g, focusWidget.getX(), focusWidget.getY());
				this.focusWidget.paint(g);
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	@Override
	public final void startThreads() {
		// Runs the key queued by handleHit. A full field drops printable keys unless clearWhenFull
		// empties it first. Control codes below 32 go to the field's key handler.
		this.target.visible = true; // the edited field keeps the focus when a key is tapped
		String host = this.target.getText();
		if (host.length() >= this.target.maxLength && this.pendingKey >= 32) {
			if (this.target.clearWhenFull && pendingKey != -1) {
				host = "";
				this.target.setText("");
			} else {
				return;
			}
		}

		// apply the pending key to the edited text
		if (this.pendingKey >= 0) {
			if (this.pendingKey >= 32) {
				boolean matched = false;

				currentWord = "";
				wordStart = 0;

				// the word left of the caret
				if (host.length() > 0) {
					// The scan runs back from the caret at cursorPos + cursorCol to the nearest
					// space. With no space, wordStart stays 0. E.g. text "xin chao", cursorPos 0,
					// caret 8: space at 3, wordStart 4, currentWord "chao".
					int cursorPos = this.target.totalCharCount();
					for (int i = cursorPos + this.target.cursorCol - 1; i >= 0; i--) {
						if (host.charAt(i) == ' ') {
							wordStart = i + 1 - cursorPos;
							break;
						}
					}

					currentWord = host.substring(cursorPos + wordStart, cursorPos + this.target.cursorCol);
				}

				if (this.layout == 0 && currentWord.length() > 0) {
					int vowels = 0;
					int lastMark = -1;
					int mark = 0;
					boolean hasY = false;

					// Each character is looked up in the diacritics table. vowels counts matches,
					// hasY notes a y/Y, mark keeps the row of the last marked vowel seen, and
					// lastMark ends as the index of the last vowel.
					for (int j = 0; j < currentWord.length(); j++) {
						outer: for (int i = 0; i < diacritics.length; i++) {
							for (int k = 0; k < diacritics[i].length; k++) {
								if (currentWord.charAt(j) == diacritics[i][k]) {
									vowels++;

									if (diacritics[i][k] == 'y' || diacritics[i][k] == 'Y') {
										hasY = true;
									}

									if (i > 0) {
										mark = i;
									}
									lastMark = j;
									break outer;
								}
							}
						}
					}

					// A tone key is indices 4..8 of row 0; index 8 counts only when not pressed
					// through the period key 44. Key index 4 maps to row 4, 5 to row 1, 6 to row
					// 3, 7 to row 2 and 8 to row 5, keeping column k.
					if (layout == 0 && (pendingKey == layouts[0][4]
							|| pendingKey == layouts[0][5]
							|| pendingKey == layouts[0][6]
							|| pendingKey == layouts[0][7]
							|| (keyCode != 44 && pendingKey == layouts[0][8]))) {

						// One vowel, or two vowels ending the word, puts the mark on the first
						// vowel: in "hoa" the 'o' takes it. String.replace changes every
						// occurrence of that character in the word.
						if (vowels == 1 || (vowels == 2 && lastMark == currentWord.length() - 1)) {
							outer: for (int j = 0; j < currentWord.length(); j++) {
								for (int i = 0; i < diacritics.length; i++) {
									for (int k = 0; k < diacritics[i].length; k++) {
										if (currentWord.charAt(j) == diacritics[i][k]) {
											if (pendingKey == layouts[0][4]) {
												currentWord = currentWord.replace(currentWord.charAt(j), diacritics[4][k]);
											} else if (pendingKey == layouts[0][5]) {
												currentWord = currentWord.replace(currentWord.charAt(j), diacritics[1][k]);
											} else if (pendingKey == layouts[0][6]) {
												currentWord = currentWord.replace(currentWord.charAt(j), diacritics[3][k]);
											} else if (pendingKey == layouts[0][7]) {
												currentWord = currentWord.replace(currentWord.charAt(j), diacritics[2][k]);
											} else if (pendingKey == layouts[0][8]) {
												currentWord = currentWord.replace(currentWord.charAt(j), diacritics[5][k]);
											}

											matched = true;
											break outer;
										}
									}
								}
							}
						} else {
							// diphthongCount counts vowels already passed. Two vowels not at the
							// end mark the second one ("hoan" marks 'a'). Three vowels mark the
							// second, or the third when one is y. Words with no vowel or more than
							// three match nothing, so the tone key inserts nothing.
							int diphthongCount = 0;

							outer: for (int j = 0; j < currentWord.length(); j++) {
								for (int i = 0; i < diacritics.length; i++) {
									for (int k = 0; k < diacritics[i].length; k++) {
										if (currentWord.charAt(j) == diacritics[i][k]) {
											if ((vowels == 2 && diphthongCount > vowels - 2 && lastMark == j)
													|| (vowels == 3 && diphthongCount > 0 && !hasY)
													|| (vowels == 3 && diphthongCount > 1 && hasY)) {

												if (pendingKey == layouts[0][4]) {
													currentWord = currentWord.replace(currentWord.charAt(j), diacritics[4][k]);
												} else if (pendingKey == layouts[0][5]) {
													currentWord = currentWord.replace(currentWord.charAt(j), diacritics[1][k]);
												} else if (pendingKey == layouts[0][6]) {
													currentWord = currentWord.replace(currentWord.charAt(j), diacritics[3][k]);
												} else if (pendingKey == layouts[0][7]) {
													currentWord = currentWord.replace(currentWord.charAt(j), diacritics[2][k]);
												} else if (pendingKey == layouts[0][8]) {
													currentWord = currentWord.replace(currentWord.charAt(j), diacritics[5][k]);
												}

												matched = true;
												break outer;
											} else {
												diphthongCount++;
											}
										}
									}
								}
							}
						}

						// On a match the rebuilt word replaces the word from wordStart; the tone
						// key itself is never inserted.
						if (matched) {
							this.target.insertText(currentWord, wordStart, this.target.cursorCol);
							this.pendingKey = -1;
						}
					} else {
						// Typing another letter after a marked word with two or more vowels moves
						// the mark: earlier vowels revert to row 0 and the last vowel takes row
						// mark. E.g. "hoa" with 'o' marked plus 'n' gives "hoan" with 'a' marked.
						// Space, period and comma skip this.
						if (vowels >= 2 && pendingKey != 32
								&& pendingKey != 46 && pendingKey != 44
								&& mark > 0) {
							outer: for (int j = 0; j < currentWord.length(); j++) {
								for (int i = 0; i < diacritics.length; i++) {
									for (int k = 0; k < diacritics[i].length; k++) {
										if (currentWord.charAt(j) == diacritics[i][k]) {
											if (j == lastMark) {
												currentWord = currentWord.replace(currentWord.charAt(j), diacritics[mark][k]);
												break outer;
											} else {
												currentWord = currentWord.replace(currentWord.charAt(j), diacritics[0][k]);
												matched = true;
											}
										}
									}
								}
							}
						}

						if (matched) {
							this.target.insertText(currentWord + (char) this.pendingKey, wordStart, this.target.cursorCol + 1);
						} else {
							// A space after text ending in "." turns on shift for the next
							// sentence; the next non-space key turns it off again.
							if (this.pendingKey == 32 && !afterSentence && host.endsWith(".")) {
								afterSentence = true;
								shifted = true;
							} else if (afterSentence && this.pendingKey != 32) {
								shifted = false;
								afterSentence = false;
							}

							currentWord += (char) this.pendingKey;
							this.target.insertText(String.valueOf((char) this.pendingKey), this.target.cursorCol, this.target.cursorCol + 1);
						}

						this.pendingKey = -1;
					}
				} else {
					// With no word left of the caret, the letters-mode tone keys (indices 4..8)
					// insert nothing; every other key is inserted at the caret.
					if ((this.layout == 0 && (this.keyCode < 4 || this.keyCode > 8)) || this.layout == 1) {
						if (this.pendingKey == 32 && !afterSentence && host.endsWith(".")) {
							afterSentence = true;
							shifted = true;
						} else if (afterSentence && this.pendingKey != 32) {
							shifted = false;
							afterSentence = false;
						}

						this.target.insertText(String.valueOf((char) this.pendingKey), this.target.cursorCol, this.target.cursorCol + 1);
					}
					this.pendingKey = -1;
				}
			} else {
				this.target.keyInput.onKey(this.pendingKey);
			}

			// The queue is cleared on every path, so each tap is applied at most once.
			this.pendingKey = -1;
		}

		this.target.editing = true;

		if (nativeKeyboard) {
			Gdx.input.setOnscreenKeyboardVisible(true);
		}
	}

	/**
	 * Hit area (id 5000) above the keyboard; a hit there closes it.
	 */
	@Override
	public final Vector createHitAreas() {
		Vector result = new Vector();
		// Coordinates are relative to the keyboard. In native mode the area starts a full screen
		// height above it and is twice that tall, so a tap anywhere reaches handleHit as 5000 and
		// closes the keyboard.
		if (nativeKeyboard) {
			result.add(new MapObject(5000, 0, -Game2.getInstance().screenHeight,
					Game2.getInstance().screenWidth, (Game2.getInstance().screenHeight) * 2,
					null, this));
		} else {
			// -y puts the area's top at the top of the screen, measured from the keyboard.
			result.add(new MapObject(5000, 0, -y,
					Game2.getInstance().screenWidth,
					(Game2.getInstance().screenHeight) - (Game2.getInstance().screenHeight),
					null, this));
		}

		return result;
	}
}
