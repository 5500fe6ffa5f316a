/*
 * Plain data record for an event with slot, grid position, cost, level and a parent link. copy and
 * clone give a shallow Object.clone copy.
 */
package game.ui;

import java.util.Vector;

public final class GameEvent implements Cloneable {
	/**
	 * -1 marks a position or parent that is not set.
	 */
	public int slot = -1, row = -1, col = -1;
	public int endSlot = -1, startSlot = -1;
	public int state = 0;
	public int cost, level, parent = -1;
	public Vector children;

	public GameEvent(int _slot, int _row, int _col, int _end,
			int _cost, int _level) {
		// startSlot and endSlot both start at the same passed slot.
		endSlot = _end;
		row = _row;
		slot = _slot;
		col = _col;
		startSlot = _end;
		cost = _cost;
		level = _level;
	}

	public GameEvent(int _slot, int _row, int _col, int _end, int _cost,
			int _level, int _state) {
		endSlot = _end;
		row = -1;
		slot = _slot;
		col = -1;
		startSlot = _end;
		cost = 0;
		level = 0;
		state = _state;
	}

	public GameEvent(int _slot, int _cost, int _level) {
		endSlot = _slot;
		startSlot = _slot;
		cost = _cost;
		level = _level;
	}

	public final GameEvent copy() {
		try {
			// Shallow clone, so the copy shares the children Vector with the original; on failure
			// the error is logged and null is returned.
			return (GameEvent) super.clone();
		} catch (Exception ex) {
			Util.logError(ex);
		}
		return null;
	}

	@Override
	public final Object clone() {
		return copy();
	}
}
