/*
 * Static accessors that return fixed color tag strings of the form "c#name", so that callers
 * building text markup share one spelling per color.
 */
package game.ui;

public final class ColorCodes {

	/**
	 * Each method returns a new reference to the same literal; no state is kept.
	 */
	public static String colorWhite() {
		return "c#white";
	}

	public static String colorYellow() {
		return "c#yellow";
	}

	public static String colorGreen() {
		return "c#green";
	}

	public static String colorMetal() {
		return "c#kim";
	}

	public static String colorWood() {
		return "c#moc";
	}

	public static String colorWater() {
		return "c#thuy";
	}

	public static String colorFire() {
		return "c#hoa";
	}

	public static String colorEarth() {
		return "c#tho";
	}
}
