/*
 * Pairs buttons with slider hit regions. createItems builds a slider from the bounds of each
 * non-null button, paintItems draws each button at its own offset, and syncItems updates each
 * slider and copies whether it has a hit index into the button's selected flag.
 */
package game.ui;

public abstract class ItemGroup extends Component2 {
	public static Slider[] createItems(Button[] buttons) {
		Slider[] activators = new Slider[buttons.length];
		for (int i = 0; i < activators.length; i++)
			if (buttons[i] != null)
				activators[i] = new Slider((byte) 1,
						buttons[i].x, buttons[i].y, buttons[i].width,
						buttons[i].height, buttons[i].height, 1);
		return activators;
	}

	public final void paintItems(Graphics g, Button[] buttons, int text, int vCenter) {
		for (int i = 0; i < buttons.length; i++)
			if (buttons[i] != null) {
				placeAt(g, text, vCenter);
				g.translate(buttons[i].x, buttons[i].y);
				buttons[i].paint(g);
			}
	}

	/**
	 * Both arrays are indexed in step, so each non-null button needs a slider at the same index,
	 * as createItems builds.
	 */
	public static void syncItems(Button[] buttons, Slider[] activators) {
		for (int i = 0; i < activators.length; i++)
			if (buttons[i] != null) {
				activators[i].startThreads();
				if (activators[i].hitIndex != -1)
					buttons[i].selected = true;
				else
					buttons[i].selected = false;
			}
	}
}
