/*
 * Window focus listener that moves keyboard focus into the dialog's text field each time the
 * window gains focus. Losing focus does nothing.
 */
package game.ui;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JTextField;

final class FocusRequestListener implements WindowFocusListener {
    final JTextField field;
    final TextInputDialog owner;

    FocusRequestListener(TextInputDialog parent, JTextField textField) {
        owner = parent;
        field = textField;
    }

    @Override
    public final void windowLostFocus(WindowEvent e) {
    }

    @Override
    public final void windowGainedFocus(WindowEvent e) {
        field.requestFocusInWindow();
    }
}
