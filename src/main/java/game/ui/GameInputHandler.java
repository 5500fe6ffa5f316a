package game.ui;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Title: GameInputHandler</p>
 *
 * <p>Description: The input listener for mouse and keyboard events that does
 * 	key code translation and forwards events on to the game screen for handling.</p>
 *
 */
public final class GameInputHandler implements InputProcessor {
	/**
	 * The mapping for key codes to our own values.
	 */
	private static Hashtable keyCodeMap = new Hashtable();

	/**
	 * The white list for characters that we honor being typed to the input boxes.
	 */
	private static Hashtable charWhitelist = new Hashtable();

	/**
	 * The game screen that is handling events.
	 */
	BaseScreen screen;

	/**
	 * Creates a GameInputHandler.
	 *
	 * @param screen BaseScreen
	 */
	public GameInputHandler(BaseScreen screen, int x, int y) {
		this.screen = screen;
		// Offsets are added to raw touch coordinates before dividing by baseScale.
		this.offsetX = x;
		this.offsetY = y;
		Gdx.input.setCatchBackKey(true);
	}

	/**
	 * Map key codes.
	 */
	static {
		// These keys are hard coded:
		keyCodeMap.put(Input.Keys.TAB, -15);
		// TAB and ENTER map to -15 and -16, outside the ranges mapKeys clears, so rebinding never
		// removes them.
		keyCodeMap.put(Input.Keys.ENTER, -16);
		keyCodeMap.put(Input.Keys.DEL, 8);
		keyCodeMap.put(Input.Keys.SPACE, 32);
		keyCodeMap.put(Input.Keys.HOME, 3);
		keyCodeMap.put(Input.Keys.END, 132);

		// The remaining key codes come from the key table:
		short[] keyTable = FileStore.loadKeyCodes();
		// The table needs at least 10 entries; indices 0 to 9 are read.
		mapKeys(keyTable);

		// Allow certain key codes through the character filter.
		charWhitelist.put(8, 8);
		charWhitelist.put(22, 22);
		charWhitelist.put(127, 127);

		// Allow letters, numbers, and special characters to be typed.
		for(int a=0; a<TextStyle.alphabet.length(); a++){
			char c = TextStyle.alphabet.charAt(a);
			charWhitelist.put((int) c, (int) c);
		}
	}

	/**
	 * Removes only values -4..-1 and 15..20, exactly the ones set below. If a table entry uses the
	 * same key code as a hard-coded entry, put replaces that entry, and it is not restored by a
	 * later rebind. When two entries share a key, the later index wins.
	 */
	public static void mapKeys(short[] keyTable) {
		// drop the keys bound before, so that a rebound key stops working
		keyCodeMap.values().removeIf(v -> (Integer) v >= -4 && (Integer) v <= -1 || (Integer) v >= 15 && (Integer) v <= 20);
		keyCodeMap.put((int) keyTable[0], 15);
		keyCodeMap.put((int) keyTable[1], 16);
		keyCodeMap.put((int) keyTable[2], 17);
		keyCodeMap.put((int) keyTable[3], 18);
		keyCodeMap.put((int) keyTable[4], 19);
		keyCodeMap.put((int) keyTable[5], -1);
		keyCodeMap.put((int) keyTable[6], -2);
		keyCodeMap.put((int) keyTable[7], -3);
		keyCodeMap.put((int) keyTable[8], -4);
		keyCodeMap.put((int) keyTable[9], 20);
	}

	/**
	 * Handles key down events.
	 *
	 * @param keycode int
	 * @return boolean
	 */
	public final boolean keyDown(int keycode) {
		// Outside Android, BACK is ignored and passed on to the stage.
		if (keycode == Input.Keys.BACK && Gdx.app.getType() != ApplicationType.Android) {
			return false;
		}

		// DEL never reaches onKeyDown. Backspace arrives through keyTyped, where character 8 is
		// whitelisted.
		if(keycode ==  Input.Keys.DEL){
			return false;
		}

		// Cases that return true skip onKeyDown; those that break still forward the translated
		// key.
		switch(keycode){
			case Input.Keys.BACK:
			case Input.Keys.ESCAPE: {
				final Game2 game = Game2.getInstance();
				final GameContext context = game.host;
				final WidgetContainer top = context.top;
				// Order: close the focused widget first; if there are no children, go back on the
				// menu or screen; otherwise go back on the dialog or paged screen, or hide the
				// host.
				if (top != null) {
					if (top.focusWidget != null) {
						top.removeChild(top.focusWidget);
						return true;
					} else {
						if (top.children.size() == 0) {
							if (top instanceof ActionMenu2) {
								ActionMenu2 am = (ActionMenu2) top;
								am.goBack();
								AudioManager.getInstance().playClick();
								return true;
							} else if (top instanceof BaseScreen2) {
								((BaseScreen2) top).goBack();
								return true;
							}
							break;
						} else {
							if (top instanceof Dialog) {
								((Dialog) top).goBack();
							} else if (top instanceof PagedScreen) {
								((PagedScreen) top).goBack();
							} else {
								Game2.getInstance().host.onHide();
							}
						}
						return true;
					}
				}
				break;
			}
			case Input.Keys.TAB: {
				if(TextureUtil.screen != null){
					TextureUtil.screen.goBack();
				}
				Game2 game = Game2.getInstance();
				GameContext context = game.host;
				WidgetContainer top = context.top;
				if (top != null) {
					// Cycles the visible Component among top's children, wrapping around, and only
					// when there are at least two. With A, B, C and B visible, B is hidden and C
					// shown; with C visible, A is shown.
					Vector options = new Vector();
					Component current = null;
					for (int a = 0; a < top.children.size(); a++) {
						Component2 c = (Component2) top.children.elementAt(a);
						if (c instanceof Component) {
							Component b = (Component) c;
							options.add(b);
							if (b.visible) {
								// Ends as the last visible Component.
								current = b;
							}
						}
					}

					if (options.size() > 1) {
						int selection = 0;
						if (current != null) {
							current.visible = false;
							selection = options.indexOf(current);
							selection++;
							if (selection >= options.size()) {
								selection = 0;
							}
						}
						((Component) options.get(selection)).visible = true;
						((Component) options.get(selection)).handleHit(
								new MapObject(-1001, 0, 0, 0, 0,
								              new Slider((byte) 0, 0, 0, 0, 0, 0, 0), top), 0, 0);
					}
				}
				break;
			}
			case Input.Keys.ENTER: {
				if(TextureUtil.screen != null){
					TextureUtil.screen.goBack();
				}
				Game2 game = Game2.getInstance();
				GameContext context = game.host;
				WidgetContainer top = context.top;
				if (top != null) {
					if (top instanceof SimpleScreen || top instanceof GameScreen) {
						for (int a = 0; a < top.children.size(); a++) {
							Component2 c = (Component2) top.children.elementAt(a);
							if (c instanceof Component) {
								Component b = (Component) c;
								// On desktop, each Component is hidden and the chat input is moved
								// off screen.
								if (Gdx.app.getType() == ApplicationType.Desktop) {
									b.visible = false;
									if ((GameScreen.getInstance().chatInput != null) && GameScreen.getInstance().chatInput.equals(b)) {
										b.setPosition(-200, -200);
										b.setHidden(true);
									}
								}
								// The first chat-mode Component sends its chat, hides every host
								// child and consumes the key.
								if (b.chatMode) {
									GameScreen.getInstance().sendChat(b);
									for (int i = 0; i < game.host.children.size(); i++) {
										Component2 cc = (Component2)game.host.children.elementAt(i);
										cc.visible = false;
									}
									return true;
								}
							}
						}
					} else if (top instanceof LoginPanel) {
						// Enter moves from the user field to the password field while the password
						// is empty, and logs in once both are filled. Any other case falls through
						// and shows the user field again.
						LoginScreen comp = (LoginScreen) context;
						if (comp.userField.visible) {
							if(comp.passwordField.getText().length() > 0){
								if(comp.userField.getText().length() != 0){
									comp.login();
									break;
								}
							} else {
								comp.userField.visible = false;
								comp.passwordField.visible = true;
								break;
							}
						} else if(comp.userField.getText().length() > 0) {
							if(comp.passwordField.getText().length() > 0){
								comp.login();
								break;
							} else {
								comp.userField.visible = false;
								comp.passwordField.visible = true;
								break;
							}
						}

						comp.userField.visible = true;
						comp.passwordField.visible = false;
					} else if (top instanceof Dialog) {
						Dialog dialog = (Dialog) top;
						if (dialog.findInput() != null) {
							dialog.finish((byte) -128);
						}
					} else if (top instanceof LobbyScreen) {
						((LobbyScreen) top).clearDragWidget();
					}
				}
				break;
			}
		}

		lastKey = keycode;

		// Keys missing from keyCodeMap arrive as Integer.MIN_VALUE.
		screen.onKeyDown(translateKey(keycode));

		return true;
	}

	/**
	 * Handles key up events.
	 *
	 * @param keycode int
	 * @return boolean
	 */
	public final boolean keyUp(int keycode) {
		screen.onKeyUp(translateKey(keycode));

		return false;
	}

	/**
	 * Handles character typed events.
	 *
	 * @param code char
	 * @return boolean
	 */
	public final boolean keyTyped(char code) {
		// Characters outside the whitelist are dropped. The event still returns false, so the
		// stage sees it.
		if(charWhitelist.get((int) code) != null){
			screen.onKeyTyped(code);
		}
		return false;
	}

	/**
	 * The X offset added to touch coordinates before scaling.
	 */
	private int offsetX;

	/**
	 * The Y offset added to touch coordinates before scaling.
	 */
	private int offsetY;

	/**
	 * Method scaleX.
	 *
	 * @param in int
	 * @return int
	 */
	private int scaleX(int in) {
		// Divides by baseScale, not scale. For example, x 641 with offset 0 at baseScale 4 gives
		// 160.
		return (in + offsetX) / Game2.getInstance().baseScale;
	}

	/**
	 * Method scaleY.
	 *
	 * @param in int
	 * @return int
	 */
	private int scaleY(int in) {
		return (in + offsetY) / Game2.getInstance().baseScale;
	}

	/**
	 * Handles touch down events.
	 *
	 * @param screenX int
	 * @param screenY int
	 * @param pointer int
	 * @param button int
	 * @return boolean
	 */
	public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Every touch down takes over as the tracked pointer, so later events from an earlier
		// finger are declined.
		lastPointer = pointer;
		// A touch near the tracker's last position clears its changed state.
		if(Game2.getInstance().tracker != null) {
			StateTracker st = Game2.getInstance().tracker;
			if(st.stateChanged) {
				// Here the touch is divided by scale, not baseScale, and shifted by 25 before
				// being tested against the box from (lastX-10, lastY-10) to (lastX+70, lastY+70).
				if (Util.isInside(Game2.getInstance().tracker.lastX - 10, st.lastY - 10, st.lastX + 70, st.lastY + 70,
						screenX / Game2.getInstance().scale + 25, screenY / Game2.getInstance().scale + 25)) {

					st.stateChanged = false;
				}
			}
		}
		screen.onTouchDown(scaleX(screenX), scaleY(screenY));

		return true;
	}

	/**
	 * The pointer of the last touch down; only its up and drag events are handled.
	 */
	int lastPointer;

	/**
	 * Handles touch up events.
	 *
	 * @param screenX int
	 * @param screenY int
	 * @param pointer int
	 * @param button int
	 * @return boolean
	 */
	public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if(lastPointer != pointer){
			return false;
		}

		screen.onTouchUp(scaleX(screenX), scaleY(screenY));

		return true;
	}

	/**
	 * Handles touch dragging events.
	 *
	 * @param screenX int
	 * @param screenY int
	 * @param pointer int
	 * @return boolean
	 */
	public final boolean touchDragged(int screenX, int screenY, int pointer) {
		if(lastPointer != pointer){
			return false;
		}

		screen.onDrag(scaleX(screenX), scaleY(screenY));

		return true;
	}

	/**
	 * Handles mouse moved events.
	 *
	 * @param screenX int
	 * @param screenY int
	 * @return boolean
	 */
	public final boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	/**
	 * Handles scroll events.
	 *
	 * @param amount int
	 * @return boolean
	 */
	public final boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Handles a cancelled touch like a release.
	 *
	 * @param screenX int
	 * @param screenY int
	 * @param pointer int
	 * @param button int
	 * @return boolean
	 */
	public final boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		// Follows touchUp, so cancels from other pointers are also declined.
		return touchUp(screenX, screenY, pointer, button);
	}

	/**
	 * The last key code.
	 */
	private int lastKey;

	/**
	 * Method translateKey.
	 *
	 * @param keycode int
	 * @return int
	 */
	private static int translateKey(int keycode) {

		Integer code = (Integer) keyCodeMap.get(keycode);

		if (code == null) {
			return Integer.MIN_VALUE;
		}

		return code.intValue();
	}

}
