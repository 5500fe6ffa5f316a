/*
 * Holds one chat line with its sender, target, text, type and icon. The constructors mark it as
 * system when the type is 0 or the sender is the local player. The four-argument form also marks
 * it when the content is empty.
 */
package game.ui;

public final class ChatMessage {

	public String sender;
	public String target;
	public String text = "";
	public int type;
	public RecordEntry icon;
	public boolean system;
	/** Player id of the sender, -1 for lines without one (system notices). */
	public int senderId = -1;

	public ChatMessage(int _type, String _sender, String _target) {
		type = _type;
		sender = _sender;
		target = _target;
		// _sender must not be null, since equals is called on it; the name comparison is exact and
		// case-sensitive.
		if (_type == 0 || _sender.equals(Player.getInstance().name)) {
			system = true;
		}
	}

	public ChatMessage(int _type, String _sender, String _target, String content) {
		type = _type;
		sender = _sender;
		target = _target;
		text = content;
		if (_type == 0 || content.length() == 0
				|| _sender.equals(Player.getInstance().name)) {
			system = true;
		}
	}
}
