/*
 * Builds and shows a modal Swing prompt, then reports the outcome to a TextInputListener. run
 * stacks a grey hint label over a text field in an OverlayPanel, uses LabelVisibilityListener to
 * toggle the hint, and uses FocusRequestListener to put focus in the field. The dialog is stored
 * in DialogHolder.dialog.
 */
package game.ui;

import com.badlogic.gdx.Input.TextInputListener;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

final class TextInputDialog implements Runnable {
    final String initialText;
    final String hint;
    final String title;
    final TextInputListener listener;

    TextInputDialog(String text, String placeholder, String dialogTitle, TextInputListener cb) {
        initialText = text;
        hint = placeholder;
        title = dialogTitle;
        listener = cb;
    }

    @Override
    public final void run() {
        JPanel wrapper = new JPanel(new FlowLayout());
        JPanel overlay = new OverlayPanel(this);
        overlay.setLayout(new OverlayLayout(overlay));
        wrapper.add(overlay);

        final JTextField textField = new JTextField(20);
        textField.setText(initialText);
        textField.setAlignmentX(0.0F);
        overlay.add(textField);

        final JLabel placeholderLabel = new JLabel(hint);
        placeholderLabel.setForeground(Color.GRAY);
        placeholderLabel.setAlignmentX(0.0F);
        // Index 0 puts the label first in the overlay's child order, so it is painted over the
        // field.
        overlay.add(placeholderLabel, 0);

        textField.getDocument().addDocumentListener(new LabelVisibilityListener(this, textField, placeholderLabel));

        // Message type 3 is QUESTION_MESSAGE and option type 2 is OK_CANCEL_OPTION.
        JOptionPane optionPane = new JOptionPane(wrapper, 3, 2, null, null, null);
        optionPane.setInitialValue(null);
        optionPane.setComponentOrientation(JOptionPane.getRootFrame().getComponentOrientation());

        Border border = textField.getBorder();
        // Copies the field's border insets so the hint text lines up with the typed text.
        placeholderLabel.setBorder(new EmptyBorder(border.getBorderInsets(textField)));

        DialogHolder.dialog = optionPane.createDialog(null, title);
        DialogHolder.dialog.setAlwaysOnTop(true);
        optionPane.selectInitialValue();

        DialogHolder.dialog.addWindowFocusListener(new FocusRequestListener(this, textField));
        // The dialog from createDialog is modal, so this call blocks until the user closes it.
        DialogHolder.dialog.setVisible(true);
        DialogHolder.dialog.dispose();

        Object selected = optionPane.getValue();
        // Only OK_OPTION (Integer 0) delivers the text. Cancel, closing the window or any other
        // value calls canceled.
        if (selected != null && selected instanceof Integer && ((Integer) selected).intValue() == 0) {
            listener.input(textField.getText());
            return;
        }
        listener.canceled();
    }
}
