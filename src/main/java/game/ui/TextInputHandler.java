/*
 * Receives text from the system or dialog text input and writes it into the owning component. On
 * Android, changed text is rebuilt so that a vowel followed by a combining tone mark becomes one
 * precomposed character, using the tables in TextureUtil. If the component is in chat mode,
 * non-empty text is then taken out of the field and sent as a command.
 */
package game.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

final class TextInputHandler implements Input.TextInputListener {

	final Component owner;

	TextInputHandler(Component component) {
		owner = component;
	}

	@Override
	public final void input(String text) {
		// Android keyboards may send a vowel followed by a combining tone mark; merge them into one character
		if (Gdx.app.getType() == Application.ApplicationType.Android &&
				!text.equals(owner.getText())) {
			com.badlogic.gdx.utils.StringBuilder build = new com.badlogic.gdx.utils.StringBuilder();
			int ind = -1;
			int tm = -1;
			int i, l;
			// Uppercase vowels are not in BASE_VOWELS, so they pass through unchanged.
			for (i = 0; i < text.length(); i++) {
				ind = -1;
				tm = -1;
				for (l = 0; l < TextureUtil.BASE_VOWELS.length; l++) {
					if (text.charAt(i) == TextureUtil.BASE_VOWELS[l]) {
						ind = l;
						break;
					}
				}
				try {
					if (ind >= 0) {
						for (l = 0; l < TextureUtil.TONE_MARKS.length; l++) {
							// For example, 'a' followed by U+0301 gives ind 0 and tm 1, so
							// TONED_VOWELS[0][1], 'á', is appended.
							if (text.charAt(i + 1) == TextureUtil.TONE_MARKS[l]) {
								tm = l;
							}
						}
					}
					if ((ind != -1) && (tm != -1)) {
						build.append(TextureUtil.TONED_VOWELS[ind][tm]);
						// Skips the tone mark, since it has already been merged into the appended
						// character.
						i++;
					} else {
						build.append(text.charAt(i));
					}
				} catch (Exception ex) {
					// a vowel in the last position has no following character
					build.append(text.charAt(text.length() - 1));
				}
			}
			text = build.toString();
		}
		owner.setText(text);
		if (owner.chatMode) {
			GameScreen.clearDragWidget();
			Component target = owner;
			try {
				String command;
				// The field is emptied before sending, so the command leaves the input box even if
				// sendCommand throws; the exception is only logged.
				if ((command = target.getText()).length() > 0) {
					target.setText("");
					GameScreen.sendCommand(command);
				}
			} catch (Exception e) {
				Util.logError(e);
			}
		}
	}

	@Override
	public final void canceled() { }
}
