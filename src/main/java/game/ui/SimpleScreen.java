package game.ui;

/**
 * The chat page opened for a private message or a channel: the chat window
 * ({@link GameDialog}) with only its chat tab, its channel preset to
 * {@code mode} (6 = private message), and Enter sending the typed line.
 */
public class SimpleScreen extends GameDialog {

    public SimpleScreen(GameContext context, int mode) {
        super(context, mode, null);
        // Chat mode is what makes Enter send the typed line, as the class comment says.
        inputField.chatMode = true;
    }
}
