/*
 * Text field for a LoginScreen. When selected, it looks up the screen's userField text among the
 * screen's accounts and copies the second string of the first match into passwordField.
 */
package game.ui;

public final class TextInput extends Component
{
	final LoginScreen owner;

	public TextInput(LoginScreen owner, int x, int y, int width, String text, WidgetContainer parent, int id, int scaleX)
	{
		super(x, y, 122, text, parent, -11, 0);
		this.owner = owner;
	}

	@Override
	public final void onSelected()
	{
		LoginScreen owner = this.owner;
		String name = owner.userField.getText();
		LoginScreen screen = owner;
		// fill in the stored password of the matching account
		for (int i = 0; i < screen.accounts.size(); i++)
		{
			String[] item = (String[]) screen.accounts.elementAt(i);
			if (item[0].equals(name))
			{
				screen.passwordField.setText(item[1]);
				return;
			}
		}
	}
}
