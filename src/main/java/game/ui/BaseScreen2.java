/*
 * Base for centred panel screens with a 29-pixel header, an optional footer, edge-placed buttons
 * and routing of widget events. Button and hit-area positions come from width and height, so
 * layoutCentered sizes the panel before they are placed. Events from a Component2 are either
 * handled here, passed to the shared layer for a fixed set of types, or sent to the source's
 * parent.
 */
package game.ui;

import java.util.Vector;

public abstract class BaseScreen2 extends WidgetContainer {
	public GameContext layer;
	public BoundedDrag toolbar;
	public boolean hasFooter;
	protected Button backButton;

	public BaseScreen2() {
		hasFooter = false;
		zOrder = 3;
	}

	public int getHeaderHeight() {
		return 29;
	}

	/**
	 * The view loses 33 pixels without a footer and 64 with one, so a height of 300 gives 267 or
	 * 236.
	 */
	public final int getViewHeight() {
		if (!hasFooter)
			return height - 33;
		return height - 64;
	}

	/**
	 * Integer halves centre the panel: with a screen width of 480 and a width of 460, x is 240 -
	 * 230 = 10. The back button is made on the first call only; later calls just move it to 14
	 * pixels left of the new right edge and 7 above the top.
	 */
	public final void layoutCentered(int width, int height) {
		setSize(width, height);
		setPosition(Game2.getInstance().screenWidth / 2 - width / 2,
				Game2.getInstance().screenHeight / 2 - height / 2);
		if (backButton == null)
			backButton = createBackButton();
		else
			backButton.setPosition(this.width - 14, -7);
	}

	public final void refreshBack() {
		removeChild(backButton);
	}

	public final Button createBackButton() {
		return addButton(width - 14, -7, "", this, -7, 6);
	}

	public final Button addCenterButton(String label, int eventId) {
		return addButton(width / 2 - 37, height - 29, label, this, eventId, 7);
	}

	/**
	 * Left and right buttons sit 65 pixels left of and 5 pixels right of centre, and like the
	 * centre button they sit 29 pixels above the bottom edge.
	 */
	public final Button addLeftButton(String label, int eventId) {
		return addButton(width / 2 - 65, height - 29, label, this, eventId,
				-8);
	}

	public final Button addRightButton(String label, int eventId) {
		return addButton(width / 2 + 5, height - 29, label, this, eventId, -8);
	}

	public final Component addItem(int x, int y, int width, String message, int eventId) {
		return addSimpleTextField(x, 75, 50, message, this, 0);
	}

	public final CheckBox addCheckBox(int x, int y, String label, int index) {
		return addCheckBox(x, y, label, this, index);
	}

	
	@Override
	public void tick() {
		
	}
	
	@Override
	public void handleHit(MapObject event, int cellX, int cellY) {
		
	}

	/**
	 * The toolbar drag region is built lazily at full width and 28 high. The hit area list always
	 * holds the header strip, plus a footer strip starting 32 pixels above the bottom when
	 * hasFooter is set. addItems appends the same areas to a caller's vector.
	 */
	@Override
	public Vector createHitAreas() {
		if (toolbar == null) {
			toolbar = new BoundedDrag((byte) 0, 0, 0, width, 28, 1, 1);
			toolbar.sprite = this;
		}
		Vector drawables;
		(drawables = new Vector()).addElement(new MapObject(-9999, 0, 0,
				toolbar.width, toolbar.height, toolbar, this));
		if (hasFooter)
			drawables.addElement(new MapObject(-9999, 0, height - 32,
					toolbar.width, height, toolbar, this));
		return drawables;
	}

	public final void addItems(Vector drawables) {
		if (toolbar == null) {
			toolbar = new BoundedDrag((byte) 0, 0, 0, width, 28, 1, 1);
			toolbar.sprite = this;
		}
		drawables.addElement(new MapObject(-9999, 0, 0, toolbar.width,
				toolbar.height, toolbar, this));
		if (hasFooter)
			drawables.addElement(new MapObject(-9999, 0, height - 32,
					toolbar.width, height, toolbar, this));
	}

	@Override
	public final void dispatchEventFrom(int eventType, Object data, Widget source) {
		// Events from sources that are not Component2 are dropped.
		if (!(source instanceof Component2))
			return;
		Component2 component = (Component2) source;
		switch (eventType) {
		case -11:
			focusNext();
			break;
		case -10:
			GameApp.getInstance();
			GameApp.exitApp();
			break;
		// If the host is already the login screen this only goes back; otherwise a login screen
		// opens after a 1000 delay.
		case -9:
			Game2 _game = Game2.getInstance();
			if (_game.host instanceof LoginScreen)
				goBack();
			else {
				BaseScreen3 nextScreen;
				(nextScreen = LoginScreen.openScreen()).setDelay(1000);
				Game2.getInstance().showScreen(nextScreen);
			}
			break;
		default:
			// Without data the event becomes a hit at cell 0,0 on the source's parent; with data
			// it is posted to that parent.
			if (data == null)
				component.parent.handleHit(new MapObject(eventType, 0, 0, 0, 0,
						null, source), 0, 0);
			else
				component.parent.postEventFrom(eventType, data, source);
			break;

		case -7:
			goBack();
			break;
		case -8:
		case -6:
		case -5:
		case -4:
		case -3:
		case -1:
			// These types need layer to be set, as goBack does.
			layer.dispatchEventFrom(eventType, data, source);
			break;
		}
	}

	@Override
	public void dispatchEvent(int eventType, Object data) {
		
	}

	/**
	 * Removes every element of this screen's zOrder kind from the layer. If the host's top screen
	 * then has zOrder 0, loading is cleared.
	 */
	public void goBack() {
		clearDragWidget();
		layer.clearKind(zOrder);
		if (Game2.getInstance().host.top.zOrder == 0)
			Game2.getInstance().loading = false;
	}

	public void clearDragWidget() {
		
	}
}
