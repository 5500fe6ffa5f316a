// Stand-in for the publisher SDK's keyboard listener interface (com.listener.IKeyboard), which is
// not part of this project. VietKeyboard calls it on the parent of the text field it edits.
package com.listener;

import game.ui.Component;

public interface IKeyboard {

    /** The on-screen keyboard opened for this field. */
    void onFocusGained(Component field);

    /** The on-screen keyboard for this field closed. */
    void onFocusLost(Component field);
}
