/*
 * Dialog data whose question is wrapped into lines with TextStyle.style0 at construction, limited
 * to 120 below Game2's screenHeight; one constructor stores a Vector of choices, the other an
 * owning CellGrid, and the field it does not set stays null.
 */
package game.ui;

import java.util.Vector;

public final class DialogBox {
    public CellGrid owner;
    public Vector choices;
    public Vector wrappedLines;
    public byte style;

    public DialogBox(Vector choice, String question, byte style){
        this.choices = choice;
        this.wrappedLines = TextStyle.wrapWords(TextStyle.style0, question, Game2.getInstance().screenHeight - 120);
        this.style = style;
    }

    public DialogBox(CellGrid owner, String question, byte style){
        this.owner = owner;
        this.wrappedLines = TextStyle.wrapWords(TextStyle.style0, question, Game2.getInstance().screenHeight - 120);
        this.style = 0;
    }
}
