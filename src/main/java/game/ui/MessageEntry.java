/*
 * Queued message for MessagePanel2, holding its text, style and kind, plus a display timer counted
 * in update ticks.
 */
package game.ui;

final class MessageEntry {
   public String text;
   public TextStyle target;
   public int timer;
   public int kind;
   final MessagePanel2 owner;

   public MessageEntry(MessagePanel2 messagePanel, String text, TextStyle target, int kind) {
      this.owner = messagePanel;
      this.target = target;
      this.text = text;
      this.kind = kind;
      // 50 is only a starting value; MessagePanel2.layout replaces it when the entry reaches the
      // head of the queue.
      this.timer = 50;
   }
}
