/*
 * Reward record whose value comes from intValue, or, for types 12 and 10, from numericText parsed
 * as an integer.
 */
package game.ui;

public final class RewardEntry {

	public boolean hasNumericValue() {
		if ((this.type != 1) && (this.type != 29) && (this.type != 2) && (this.type != 12) && (this.type != 10)) {
			return false;
		}
		return true;
	}

	/**
	 * If numericText does not parse, the error is logged and intValue is returned instead.
	 */
	public int getValue() {
		try {
			if ((this.type == 12) || (this.type == 10)) {
				return Integer.parseInt(this.numericText);
			}
		} catch (final Exception e) {
			Util.logError(e);
		}
		return this.intValue;
	}

	public int getIntValue() {
		return this.intValue;
	}

	public int cost;
	public int type;
	public int intValue;
	public String textValue;
	public String numericText;
	public int quantity;
	public int rewardLevel;
	public String label;
	public int minValue, maxValue, sequence;
}
