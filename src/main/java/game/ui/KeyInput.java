package game.ui;

import java.util.Vector;

/**
 *	Stores data about key input
 */
public final class KeyInput
{
	/**
	 *	Key status - true if the key went down since the last update
	 *	Cleared on every update
	 */
	public boolean pressed[];

	/**
	 *	Key held status - true while the key is held down
	 *	Cleared when the key is released
	 */
	public boolean changed[];
	public long lastTime;
	public int keyCode;
	private int lastApplied;
	private int pendingChar;

	public boolean repeating;
	private Vector charQueue;           // user input based on typing

	public KeyInput()
	{
		// Slots run 1 to 20; applyKey never sets slot 0, so it stays false.
		pressed = new boolean[21];
		changed = new boolean[21];
		repeating = false;
		charQueue = new Vector();

		reset();
	}

	/**
	 * Stamping lastTime lets update() start auto-repeat after 500 ms; onKey leaves it alone, so it
	 * never repeats.
	 */
	public final void onKeyDown(int keyCode)
	{
		// wait before repeating keys
		lastTime = Util.now();

		applyKey(keyCode);
	}

	/** A key pressed once, as a tap on the on-screen keyboard sends it: it does not repeat. */
	public final void onKey(int keyCode)
	{
		applyKey(keyCode);
	}

	public final void queueChar(char keyChar)
	{
		charQueue.add(new Integer((int)keyChar));
	}

	private void applyKey(int keyCode)
	{
		this.keyCode = keyCode;
		// Kept apart from keyCode because clearPressed() and consume() wipe keyCode, while the
		// repeat in update() still needs the last code.
		lastApplied = keyCode;

		// map raw key codes to key slots
		switch (keyCode)
		{
			// Unmapped codes still set keyCode and lastApplied but touch no slot.
			default:
				break;

			case 50: case -1: case -11: case -38: pressed[2] = changed[2] = true; break;
			case 52: case -3: case -13: pressed[4] = changed[4] = true; break;
			case 10: case -5: case 0: case -16: case 53: pressed[5] = changed[5] = true; break;
			case 54: case -4: case -14: pressed[6] = changed[6] = true; break;
			case 56: case -2: case -12: case -39: pressed[8] = changed[8] = true; break;

			case 49: pressed[1] = changed[1] = true; break;
			case 51: pressed[3] = changed[3] = true; break;
			case 55: pressed[7] = changed[7] = true; break;
			case 57: pressed[9] = changed[9] = true; break;
			case 42: pressed[10] = changed[10] = true; break;
			case 35: pressed[11] = changed[11] = true; break;

			case -6: case -21: pressed[12] = changed[12] = true; break;
			case -7: case -22: pressed[13] = changed[13] = true; break;
			case -15: pressed[14] = changed[14] = true; break;

			case 15: pressed[15] = changed[15] = true; break;
			case 16: pressed[16] = changed[16] = true; break;
			case 17: pressed[17] = changed[17] = true; break;
			case 18: pressed[18] = changed[18] = true; break;
			case 19: pressed[19] = changed[19] = true; break;
			case 20: pressed[20] = changed[20] = true; break;
		}
	}

	public final void onKeyUp(int keyCode)
	{
		// key is not 'repeating' because it has just been released
		// key not 'holding' anymore
		lastTime = 0;
		repeating = false;

		// special key handling
		if (keyCode >= 15 && keyCode < changed.length)
		{
			changed[keyCode] = false;
			return;
		}

		// holding keys
		switch (keyCode)
		{
			default:
				break;

			case 50: case -1: case -11: case -38: changed[2] = false; break;
			case 52: case -3: case -13: changed[4] = false; break;
			case 10: case 53: case -5: case 0: case -16: changed[5] = false; break;
			case 54: case -4: case -14: changed[6] = false; break;
			case 56: case -2: case -12: case -39: changed[8] = false; break;

			case 49: changed[1] = false; break;
			case 51: changed[3] = false; break;
			case 55: changed[7] = false; break;
			case 57: changed[9] = false; break;
			case 42: changed[10] = false; break;
			case 35: changed[11] = false; break;

			case -6: case -21: changed[12] = false; break;
			case -7: case -22: changed[13] = false; break;
			case -15: changed[14] = false; break;

			case 15: changed[15] = false; break;
			case 16: changed[16] = false; break;
			case 17: changed[17] = false; break;
			case 18: changed[18] = false; break;
			case 19: changed[19] = false; break;
		}
	}

	public final void update()
	{
		try
		{
			// Clearing first means a repeated key shows as pressed for this update only. lastTime
			// is not moved, so once 500 ms pass it repeats on every update until key up.
			clearPressed();

			// wait before starting to repeat the key
			if (lastTime != 0 && Util.now() - lastTime >= 500)
			{
				applyKey(lastApplied);
			}
		}
		catch (Exception ex)
		{
			// Errors are logged and swallowed so one bad update does not stop the caller.
			Util.logError(ex);
		}
	}

	public final void reset()
	{
		clearPressed();
		clearChanged();
		// Integer.MIN_VALUE means "none" for these three fields.
		pendingChar = Integer.MIN_VALUE;
		lastApplied = Integer.MIN_VALUE;
		keyCode = Integer.MIN_VALUE;
		lastTime = 0;
	}

	private void clearPressed()
	{
		for (int i = 0;i < pressed.length;i++)
		{
			pressed[i] = false;
		}

		keyCode = Integer.MIN_VALUE;
	}

	private void clearChanged()
	{
		for (int i = 0;i < changed.length;i++)
		{
			changed[i] = false;
		}
	}

	public final int nextChar()
	{
		// The same character comes back until consume() is called; with an empty queue the result
		// is Integer.MIN_VALUE.
		if (pendingChar == Integer.MIN_VALUE && charQueue.size() > 0)
		{
			Object twoBytes = charQueue.remove(0);
			pendingChar = ((Integer)twoBytes).intValue();
		}

		return pendingChar;
	}

	/**
	 *	Marks the current character and key as handled
	 */
	public final void consume()
	{
		pendingChar = Integer.MIN_VALUE;
		keyCode = Integer.MIN_VALUE;
	}
}
