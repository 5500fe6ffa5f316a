/*
 * Static holder for a text listener and the Swing dialog that TextInputDialog creates and shows.
 */
package game.ui;

import com.listener.IDialogTextListener;

import javax.swing.JDialog;

public final class DialogHolder {

    public static IDialogTextListener textListener;
    static JDialog dialog;
}
