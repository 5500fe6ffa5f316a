/*
 * Bounded chat history that keeps at most 100 messages and drops the oldest first.
 */
package game.ui;

import java.util.Vector;

public final class MessageLog {

	public Vector entries;

	public MessageLog() {
		entries = new Vector();
	}

	public final void add(ChatMessage message) {
		// At 100 entries the head is removed before appending, so the size stays 100.
		if (entries.size() >= 100) {
			entries.remove(0);
		}
		entries.addElement(message);
	}
}
