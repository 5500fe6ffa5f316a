/*
 * Eases one property of an Engine toward a goal, chosen by axis: 0 is x, 1 is y, 2 is width, 3 is
 * height. Call isDone once per frame to move a step. It returns true only on the call after the
 * property settles. setLength retargets the goal and resets the motion.
 */
package game.ui;

public final class TapListener {

	private Engine target;
	private byte axis;
	private byte state;
	private int goal, startValue, step, velocity;

	public TapListener(final Engine engine,
			final byte axis, final int startValue) {
		this.target = engine;
		this.axis = axis;
		this.startValue = startValue;
		this.goal = startValue;
	}

	/**
	 * Fixed-point easing: step is four times the remaining distance, velocity adds it, the
	 * property moves by velocity/16, and the low four bits carry over. Example: from 0 to 100 it
	 * moves 25, then 18 with remainder 12. Small gaps still close, because a gap of 1 adds 4 per
	 * call until 16 is reached. state goes 1 while moving, 2 on arrival, then 0 once this reports
	 * true.
	 */
	public boolean isDone() {
		switch (this.axis) {
			case 0:
				if (this.target.x != this.goal) {
					this.step = this.goal - this.target.x << 2;
					this.velocity += this.step;
					this.target.x += this.velocity >> 4;
					this.velocity &= 15;
					this.state = 1;
				} else if ((this.startValue != 0) && (this.startValue != this.goal)) {
					this.goal = this.startValue;
					break;
				} else if (this.state > 0) {
					this.state = 2;
				}
				break;
			case 1:
				if (this.target.y != this.goal) {
					this.step = this.goal - this.target.y << 2;
					this.velocity += this.step;
					this.target.y += this.velocity >> 4;
					this.velocity &= 15;
					this.state = 1;
				} else if ((this.startValue != 0) && (this.startValue != this.goal)) {
					this.goal = this.startValue;
					break;
				} else if (this.state > 0) {
					this.state = 2;
				}
				break;
			case 2:
				if (this.target.width != this.goal) {
					this.step = this.goal - this.target.width << 2;
					this.velocity += this.step;
					this.target.width += this.velocity >> 4;
					this.velocity &= 15;
					this.state = 1;
				} else if (this.state > 0) {
					this.state = 2;
				}
				break;
			case 3:
				if (this.target.height != this.goal) {
					this.step = this.goal - this.target.height << 2;
					this.velocity += this.step;
					this.target.height += this.velocity >> 4;
					this.velocity &= 15;
					this.state = 1;
				} else if (this.state > 0) {
					this.state = 2;
				}
		}
		boolean bool;
		if (this.state == 2) {
			this.state = 0;
			bool = true;
		} else {
			bool = false;
		}
		return bool;
	}

	/**
	 * Does not move the target; the next isDone calls ease toward value from where the property is
	 * now.
	 */
	public final void setLength(final int value) {
		this.velocity = 0;
		this.step = 0;
		this.state = 0;
		this.startValue = value;
		this.goal = value;
	}

	/**
	 * True while the property is away from the goal, or while state still shows motion that isDone
	 * has not yet finished.
	 */
	public final boolean isActive() {
		boolean bool = false;
		switch (this.axis) {
			case 0:
				if (this.target.x != this.goal) {
					bool = true;
				}
				break;
			case 1:
				if (this.target.y != this.goal) {
					bool = true;
				}
				break;
			case 2:
				if (this.target.width != this.goal) {
					bool = true;
				}
				break;
			case 3:
				if (this.target.height != this.goal) {
					bool = true;
				}
		}
		if (this.state == 1) {
			bool = true;
		}
		return bool;
	}
}
