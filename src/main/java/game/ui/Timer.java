/*
 * Countdown attached to a monster and its owner element. Template 36 gets 50 ticks and an extra
 * Effect, and any other template gets 20.
 */
package game.ui;

public final class Timer {

	public int ticks;
	public Element target;
	public Monster item;
	public Effect effect;

	public Timer(Monster _item, Element _owner) {
		item = _item;
		target = _owner;
		if (item.templateId == 36) {
			ticks = 50;
			effect = new Effect(390, 0, -18);
		} else {
			ticks = 20;
		}
	}

	/**
	 * Returns true once the count reaches 0 or below. Calls after that keep decrementing and keep
	 * returning true.
	 */
	public final boolean tick() {
		ticks--;
		if (ticks <= 0) {
			return true;
		}
		return false;
	}
}
