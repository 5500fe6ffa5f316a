package game.ui;

import com.badlogic.gdx.Input;
import com.listener.IKeyboard;

/**
 * Receives the key captured for one row of the key binding page of
 * {@link OptionsScreen}: when the capture field loses the keyboard, the key
 * named in it becomes the binding of that row.
 */
public final class KeyInputListener implements IKeyboard {

    private final OptionsScreen screen;

    /** The tapped binding row; its kind is the row index. */
    private final MapObject row;

    public KeyInputListener(OptionsScreen screen, MapObject row) {
        this.screen = screen;
        this.row = row;
    }

    @Override
    public void onFocusGained(Component field) {
        // The field starts empty each time it takes the keyboard, so the key name typed becomes
        // its whole text.
        field.setText("");
    }

    @Override
    public void onFocusLost(Component field) {
        try {
            String name = field.getText();
            // a letter of the on-screen keyboard comes as typed; key names hold capitals
            int key = Input.Keys.valueOf(name.length() == 1 ? name.toUpperCase() : name);
            int index = row.kind;
            // Input.Keys.valueOf gives -1 for a name it does not know. Only a known key above
            // zero, on a row inside keyCodes, is taken.
            if (key > 0 && index >= 0 && index < screen.keyCodes.length) {
                // The code is stored first, because the page rebuild, the handler remap and the
                // save all read the updated array.
                screen.keyCodes[index] = (short) key;
                screen.buildKeyBindings();
                GameInputHandler.mapKeys(screen.keyCodes);
                screen.saveKeyBindings();
            }
        } catch (Exception e) {
            Util.logError(e);
        } finally {
            // This runs after a binding, an unknown name or an exception alike: the field is
            // emptied, moved off-screen and disabled.
            field.setText("");
            field.setPosition(-200, -200);
            field.setDisabled(true);
        }
    }
}
