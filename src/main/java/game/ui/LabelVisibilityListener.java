/*
 * Document listener that keeps the placeholder label visible only while the text field is empty.
 * It rechecks the field's text on every insert, remove or attribute change to the document.
 * TextInputDialog registers it on the field's document.
 */
package game.ui;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class LabelVisibilityListener implements DocumentListener {
    final JTextField field;
    final JLabel label;
    final TextInputDialog owner;

    LabelVisibilityListener(TextInputDialog parent, JTextField textField, JLabel labelView) {
        owner = parent;
        field = textField;
        label = labelView;
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        updateVisibility();
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        updateVisibility();
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        updateVisibility();
    }

    private void updateVisibility() {
        if (field.getText().length() == 0) {
            label.setVisible(true);
        } else {
            label.setVisible(false);
        }
    }
}
