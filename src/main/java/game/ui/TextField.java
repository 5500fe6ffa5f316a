/*
 * An editable text box that wraps its text into lines, tracks the cursor as a line and a column
 * within them, and scrolls the lines through a Slider. Every edit first rebuilds the flat string
 * from the wrapped lines, padding each non-final line with the space the wrap consumed. It then
 * changes the string at the cursor, rewraps it through setText, and maps the flat cursor offset
 * back to a line and column in placeCursorAt. handleKeyInput drives edits from the keyboard.
 * handleHit places the cursor from a pointer hit and opens the text input. paint draws the lines,
 * the placeholder label and a blinking cursor.
 */
package game.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

public final class TextField extends Component {

	private String[] lines;
	private int rows;
	private int lineHeight;
	public TextField(int x, int y, int width, String text, WidgetContainer parent, int inputType, int rows) {
		super(x, y, width, text, parent, -11, 0);
		this.label = text;
		this.parent = parent;
		eventId = -11;
		this.rows = rows;
		// Single-row fields use 18-pixel lines and multi-row fields use 14. The box is 4 pixels
		// taller than its rows, so 3 rows give 46.
		lineHeight = rows == 1 ? 18 : 14;
		setPosition(x, y);
		setSize(width, rows * lineHeight + 4);
		slider = new Slider((byte) 1, 0, 2, this.width, lineHeight * rows, lineHeight, rows);
		lines = TextStyle.splitLines(TextStyle.style0, text, this.width - 10);
		// The constructor text becomes the placeholder label: setText("") clears the content and
		// wraps the label instead.
		setText("");
	}

	@Override
	public final int totalCharCount() {
		// Counts the characters before the cursor's line, adding one for each line that doesn't
		// end in a space, since the wrap consumed that space. For lines ["ab", "cd ", "e"] with
		// cursorLine 2 this gives 3 + 3 = 6.
		int i = 0;
		for (int line = 0; line < cursorLine; line++)
			i += lines[line].length() + (lines[line].endsWith(" ") ? 0 : 1);

		return i;
	}

	@Override
	public final void setText(String text) {
		// Empty text shows the wrapped label and scrolls to the top; otherwise the slider follows
		// the cursor line once its range is refreshed.
		if (text.equals("")) {
			cursorCol = 0;
			this.text = "";
			lines = TextStyle.splitLines(TextStyle.style0, label, width - 10);
			slider.index = 0;
			slider.clampIndex();
			return;
		}
		this.text = text;
		if (!text.equals("")) {
			lines = TextStyle.splitLines(TextStyle.style0, text, width - 10);
			slider.index = cursorLine;
			updateScrollbar();
			slider.clampIndex();
			return;
		} else {
			lines = TextStyle.splitLines(TextStyle.style0, label, width - 10);
			slider.index = 0;
			slider.clampIndex();
			return;
		}
	}
	@Override
	public final void insertText(String s, int offset, int cursorCol) {
		if (s.equals("")) {
			this.cursorCol = 0;
			text = "";
			lines = TextStyle.splitLines(TextStyle.style0, label, width - 10);
			slider.index = 0;
			slider.clampIndex();
			return;
		}
		// Replaces the span between offset and the current column with s; both are measured from
		// the flat start of the cursor's line.
		text = text.substring(0, totalCharCount() + offset) + s + text.substring(totalCharCount() + this.cursorCol, text.length());
		if (!text.equals("")) {
			lines = TextStyle.splitLines(TextStyle.style0, text, width - 10);
			this.cursorCol = cursorCol;
			// A column past the end of the rewrapped line carries onto the next line: with a
			// 5-character line, column 7 becomes column 1 of the following line.
			if (cursorCol > lines[cursorLine].length()) {
				this.cursorCol = cursorCol - lines[cursorLine].length() - 1;
				cursorLine++;
			}
			slider.index = cursorLine;
			updateScrollbar();
			slider.clampIndex();
			return;
		} else {
			lines = TextStyle.splitLines(TextStyle.style0, label, width - 10);
			slider.index = 0;
			slider.clampIndex();
			return;
		}
	}
	private String truncate(String s) {
		if (s != null && s.length() > maxLength)
			s = s.substring(0, maxLength);
		// Numeric fields (inputType 2) keep only a parseable integer, normalised by parsing, so
		// "007" becomes "7" and anything non-numeric becomes empty.
		if (inputType == 2) {
			try {
				s = "" + Integer.parseInt(s);
			} catch (Exception e) {
				s = "";
			}
		}
		return s;
	}
	private void placeCursorAt(String s, int col) {
		setText(truncate(s));
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (i < lines.length - 1 && !line.endsWith(" "))
				line = line + " ";
			if (col < line.length()) {
				cursorLine = i;
				cursorCol = col;
				return;
			}
			col -= line.length();
			cursorLine = i;
			cursorCol = line.length();
		}
	}
	@Override
	protected final void deleteChar(boolean backward) {
		try {
			if (text.equals(""))
				return;
			if (backward) {
				int i = 0;
				String s = "";
				String lines2[] = {
					""
				};
				if (text.length() > 0)
					lines2 = lines;

				// Joins the lines as insertAtCursor does, drops the character before the cursor,
				// and moves the flat offset back by one, clamped at zero.
				for (int i2 = 0; i2 < lines2.length; i2++) {
					String s2 = lines2[i2];
					if (i2 < lines2.length - 1 && !s2.endsWith(" "))
						s2 = s2 + " ";
					if (cursorLine == i2) {
						if (cursorCol > 0)
							s2 = s2.substring(0, cursorCol - 1) + s2.substring(cursorCol, s2.length());
						i += cursorCol - 1;
					} else if (i2 < cursorLine)
						i += s2.length();
					s += s2;
				}

				if (i < 0)
					i = 0;
				placeCursorAt(s, i);
				return;
			}
			int i = 0;
			String s = "";
			String lines2[] = {
				""
			};
			if (text.length() > 0)
				lines2 = lines;

			for (int i1 = 0; i1 < lines2.length; i1++) {
				String s1 = lines2[i1];
				if (i1 < lines2.length - 1 && !s1.endsWith(" "))
					s1 = s1 + " ";
				if (cursorLine == i1) {
					// Removes the character at the cursor. At the end of the last line the
					// substring throws, and the catch leaves the text unchanged.
					s1 = s1.substring(0, cursorCol) + s1.substring(cursorCol + 1, s1.length());
					i += cursorCol;
				} else if (i1 < cursorLine)
					i += s1.length();
				s += s1;
			}

			placeCursorAt(truncate(s), i);
			return;
		} catch (Exception e) {
			return;
		}
	}
	private void insertAtCursor(String s) {
		int i = 0;
		String lines2 = "";
		String s1[] = {
			""
		};
		if (text.length() > 0)
			s1 = lines;

		for (int j = 0; j < s1.length; j++) {
			String s2 = s1[j];
			if (j < s1.length - 1 && !s2.endsWith(" "))
				s2 = s2 + " ";
			if (cursorLine == j) {
				// Inserts the string at the cursor column and leaves the flat offset just after
				// it.
				s2 = s2.substring(0, cursorCol) + s + s2.substring(cursorCol, s2.length());
				i += cursorCol + s.length();
			} else if (j < cursorLine)
				i += s2.length();
			lines2 += s2;
		}
		placeCursorAt(lines2, i);
	}
	@Override
	public final void handleKeyInput() {
		// 0: nothing handled, 1: cursor moved, 2: text changed and input consumed
		int i = 0;
		try {
			int key;
			// Typed characters from nextChar are handled first; the raw keyCode is examined only
			// when none is pending.
			if ((key = (keyInput).nextChar()) != Integer.MIN_VALUE) {
				i = 2;
				char c = (char) key;
				// 22 is Ctrl+V: paste from the system clipboard
				if (key == 22) {
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					DataFlavor dataflavor = DataFlavor.stringFlavor;
					if (clipboard.isDataFlavorAvailable(dataflavor)) {
						insertAtCursor((String) clipboard.getData(dataflavor));
						cursorLine = lines.length - 1;
						cursorCol = lines[cursorLine].length();
					}
				} else if (c == '\177')
					deleteChar(false);
				else if (c == '\b')
					deleteChar(true);
				else if (text.length() >= 0 && text.length() < maxLength)
					insertAtCursor(String.valueOf(c));
			} else if ((key = (keyInput).keyCode) != Integer.MIN_VALUE) {
				i = 1;
				// Key code 10 dispatches eventId to the parent with no payload.
				if (key == 10) {
					parent.dispatchEventFrom(eventId, null, this);
					keyInput.consume();
				} else if (key == 127) {
					deleteChar(false);
					i = 2;
				} else if (key == 3) {
					// These early returns still run the finally block with result 1, so the text
					// is rewrapped and the cursor clamped.
					cursorLine = 0;
					cursorCol = 0;
					return;
				} else if (key == 132) {
					cursorLine = lines.length - 1;
					cursorCol = lines[cursorLine].length();
					return;
				}
				if (key == 8 || key == -8 || key == 204) {
					deleteChar(true);
					i = 2;
				} else if (key >= 32 && key != 127) {
					if (text.length() > 0 && text.length() < maxLength)
						insertAtCursor(String.valueOf((char) key));
					i = 2;
				}
				// lastKey keeps the key code only when none of the branches below handles it.
				lastKey = Integer.MIN_VALUE;
				// pressed[4] and pressed[6] step the column, crossing to the end of the previous
				// line or the start of the next. pressed[2] and pressed[8] change only the line
				// and leave clamping to the finally block.
				if ((keyInput).pressed[4]) {
					if (cursorCol > 0)
						cursorCol--;
					else if (cursorLine > 0) {
						cursorLine--;
						cursorCol = lines[cursorLine].length();
					}
				} else if ((keyInput).pressed[6]) {
					if (cursorCol < lines[cursorLine].length())
						cursorCol++;
					else if (cursorLine < lines.length - 1) {
						cursorLine++;
						cursorCol = 0;
					}
				} else if ((keyInput).pressed[2])
					cursorLine--;
				else if ((keyInput).pressed[8])
					cursorLine++;
				else if (key == 19) {
					deleteChar(true);
					i = 2;
				} else
					lastKey = key;
			}
		} catch (Exception e) {
		} finally {
			// Both results rewrap the text and clamp the cursor; result 2 also consumes the input.
			if (i == 2) {
				setText(text);
				clampCursor();
				keyInput.consume();
			} else if (i == 1) {
				setText(text);
				clampCursor();
			}
		}
	}
	private void clampCursor() {
		// Keeps cursorLine within the wrapped lines and cursorCol between 0 and that line's
		// length.
		if (cursorLine <= 0 || lines == null)
			cursorLine = 0;
		if (cursorLine >= lines.length)
			cursorLine = lines.length - 1;
		if (cursorCol <= 0)
			cursorCol = 0;
		if (cursorCol >= lines[cursorLine].length())
			cursorCol = lines[cursorLine].length();
	}
	@Override
	protected final void updateScrollbar() {
		// Resets the slider's range to the current wrapped line count so scrolling follows edits.
		slider.configure(slider.direction, lineHeight, lines.length);
	}

	@Override
	public final void startThreads() {
		slider.startThreads();
	}

	@Override
	public final void handleHit(MapObject event, int x, int y) {
		// Removes the left inset before the text so that x can be compared with measured text
		// widths.
		int localX = x - 5;
		try {
			switch (event.kind) {
				case -1001 :
					if (text.equals(""))
						TextureUtil.showTextInput(this, text, label, maxLength, inputType, false);
					else if (event.anchor.pressedIndex >= 0) {
						cursorLine = event.anchor.pressedIndex;
						int charEnd = 0;
						String line = lines[cursorLine];
						// put the cursor before the character whose left half was hit
						for (int index = 0; index < line.length(); index++) {
							int charStart = charEnd;
							// For "ab" with 8-unit characters, index 0 covers 0..4 and index 1
							// covers 4..12. So x 10 gives column 1, and x 15 matches neither and
							// falls to the end, column 2.
							charEnd = TextStyle.measureUnits(TextStyle.style0, line.substring(0, index)) + TextStyle.measureUnits(TextStyle.style0, line.charAt(index) + "") / 2;
							if (charStart <= localX && localX <= charEnd) {
								cursorCol = index;
								break;
							}
							if (index == line.length() - 1)
								cursorCol = line.length();
						}

						TextureUtil.showTextInput(this, text, label, maxLength, inputType, false);
					}
				// Every case ends here by falling through; only -1001 does anything.
				default :
					return;
			}
		} catch (Exception e) {
			Util.logError(e);
		}
	}
	@Override
	public final void paint(Graphics g) {
		// The tint and the blinking cursor appear only while visible is set. An empty field then
		// shows nothing, while an empty field without visible shows the label in the placeholder
		// colour.
		if (visible)
			g.setTint(-3089954);
		drawFrame(g, 0, 0, width, height, -14, 84, 5, 1, 1);
		g.reset();
		paintWith(g, slider);
		if (!text.equals("")) {
			for (int i = 0; i < lines.length; i++)
				if (slider.isIndexVisible(i))
					TextStyle.drawText(TextStyle.style0, g, lines[i], 6, lineHeight / 2 + i * lineHeight - 1, 0, -1, -16777216);

		} else if (!visible) {
			for (int i1 = 0; i1 < lines.length; i1++)
				if (slider.isIndexVisible(i1))
					TextStyle.drawText(TextStyle.style0, g, lines[i1], 6, lineHeight / 2 + i1 * lineHeight - 1, 0, -4738643, 0);

		}
		// blinking cursor
		if (visible && (Game2.getInstance()).tick % 20 > 15) {
			try {
				g.setColor(11382189);
				String s1 = lines[cursorLine];
				int j = 0;
				if ((j = TextStyle.unitCount(TextStyle.style0, s1.substring(0, cursorCol))) < 0)
					j = 0;
				g.fillRect(j + 1 + 5, cursorLine * lineHeight + lineHeight / 2 - 7 - 1, 1, 16);
			} catch (Exception e) {
			}
		}
		prepareGraphics(g);
	}
}
