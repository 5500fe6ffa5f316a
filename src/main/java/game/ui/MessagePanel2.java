/*
 * Singleton toast panel that queues styled messages and shows the head one, centred near the
 * bottom of the screen. addMessage merges a new message into a matching queued one where it can,
 * or appends it and caps the queue. update is called once per tick: it lays out the head when
 * nothing is showing and drops it once its timer expires. paint draws the framed, line-wrapped
 * text of whichever entry is current.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class MessagePanel2 extends Engine {
   public Vector messages = new Vector();
   public MessageEntry current;
   private String[] lines;
   private int elapsed;
   private static MessagePanel2 instance;

   /**
    * Creates the single panel on first use and sets its y to 10. layout later moves the panel for
    * every message it shows.
    */
   public static MessagePanel2 startThreads() {
      if (instance == null) {
         instance = new MessagePanel2();
      }
      MessagePanel2 panel = instance;
      panel.setPosition(panel.x, 10);
      return instance;
   }

   /**
    * Shifts the origin to the panel's position and draws two frames and the wrapped lines. It then
    * restores the saved translation so later drawing is unaffected.
    */
   public final void paint(Graphics g) {
      try {
         int savedX = g.translateX;
         int savedY = g.translateY;
         placeAt(g, x, y);
         if (current != null) {
            drawFrameDefault(g, -10, -8, width + 20, height + 16, -10, 55, 56);
            drawFrameDefault(g, -10, -8, width + 20, height + 16, 24, 55, 56);
            // Each line i lands at -1 + unit/2 + i*unit once height = lines*unit cancels out. With
            // unit 12 and two lines, the y values are 5 and 17, horizontally centred at width/2.
            for (int i = 0; i < lines.length; ++i) {
               TextStyle.drawTextSimple(
                  current.target,
                  g,
                  lines[i],
                  width / 2,
                  -1
                     + height / 2
                     + TextStyle.unitWidth(current.target) / 2
                     + i * TextStyle.unitWidth(current.target)
                     - lines.length * TextStyle.unitWidth(current.target) / 2,
                  2,
                  current.kind
               );
            }
         }
         placeAt(g, savedX, savedY);
      } catch (Exception e) {
         Util.logError(e);
      }
   }

   /**
    * Makes the head of the queue current and resets elapsed. Width is capped at the screen width
    * minus 200. Each wrapped line gets 50 ticks with a floor of 80, so one line lasts 80 ticks and
    * three lines last 150. The panel is centred horizontally, with its bottom 24 pixels above the
    * screen bottom.
    */
   private void layout() {
      elapsed = 0;
      current = (MessageEntry)messages.firstElement();
      width = (short)TextStyle.measureUnits(current.target, current.text);
      if (width > Game2.getInstance().screenWidth - 200) {
         width = (short)(Game2.getInstance().screenWidth - 200);
      }
      lines = TextStyle.splitLines(current.target, current.text, width);
      current.timer = lines.length * 50;
      if (current.timer < 80) {
         current.timer = 80;
      }
      height = (short)(lines.length * TextStyle.unitWidth(current.target));
      setPosition(
         Game2.getInstance().screenWidth / 2 - width / 2,
         Game2.getInstance().screenHeight - height - 24
      );
   }

   /**
    * A current entry is only cleared by its timer expiring, so messages show strictly in queue
    * order. Because layout resets elapsed, relaying out the head restarts its display time.
    */
   public final void update() {
      try {
         if (current == null && messages.size() > 0) {
            layout();
         }
         if (current == null) {
            return;
         }
         elapsed++;
         if (elapsed == current.timer) {
            current = null;
            messages.removeElementAt(0);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Scans the queue for an entry with the same style and kind whose text is under 80 characters,
    * and tries to fold the new text into it. A merged or duplicate message adds nothing to the
    * queue. A null style becomes style0.
    */
   public final void addMessage(String text, TextStyle style, int kind) {
      if (style == null) {
         style = TextStyle.style0;
      }
      for (int idx = 0; idx < messages.size(); ++idx) {
         MessageEntry entry;
         if ((
                     entry = (MessageEntry)messages.elementAt(idx)
                  ).target
                  .equals(style)
               && entry.kind == kind
               && entry.text != null
               && entry.text.length() < 80) {
            // Both start with Caption.ZJ and a count: equal remainders sum the counts, others are appended
            if (entry.text.startsWith(Caption.ZJ) && text.startsWith(Caption.ZJ)) {
               // The count starts one character after the Caption.ZJ prefix. The trailing space
               // appended to each text guarantees the scan stops at a space.
               int prefixLen = Caption.ZJ.length() + 1;
               int firstStart = prefixLen;
               int firstEnd = 0;
               int secondStart = prefixLen;
               String firstText = entry.text + " ";
               int secondEnd = 0;
               String secondText = text + " ";

               int firstCount;
               // Each pass parses the digits seen so far with dots removed, and the last
               // successful parse is kept when the scan stops at the space. For example "<ZJ>
               // 1.200 Gold" yields 1200 and the remainder "Gold".
               for (firstCount = firstStart; firstCount < firstText.length(); ++firstCount) {
                  try {
                     firstEnd = Integer.parseInt(
                        replaceAllText(firstText.substring(prefixLen, firstCount), ".", "").trim()
                     );
                  } catch (Exception e) {
                  }

                  if (firstText.charAt(firstCount) == ' ') {
                     break;
                  }
               }

               // A missing or non-positive count is treated as 1.
               if (firstEnd <= 0) {
                  firstEnd = 1;
               }

               String firstRest = firstText.substring(firstCount).trim();

               int secondCount;
               for (secondCount = secondStart; secondCount < secondText.length(); ++secondCount) {
                  try {
                     secondEnd = Integer.parseInt(
                        replaceAllText(secondText.substring(prefixLen, secondCount), ".", "").trim()
                     );
                  } catch (Exception e) {
                  }

                  if (secondText.charAt(secondCount) == ' ') {
                     break;
                  }
               }

               if (secondEnd <= 0) {
                  secondEnd = 1;
               }

               String secondRest = secondText.substring(secondCount).trim();
               // Matching remainders sum the counts, so 1200 and 300 give "<ZJ> 1500 Gold" after
               // formatNumber. Otherwise ", 300 Silver" is appended.
               if (secondRest.equals(firstRest)) {
                  entry.text = Caption.ZJ
                     + " "
                     + Util.formatNumber(firstEnd + secondEnd)
                     + " "
                     + secondRest;
               } else {
                  entry.text = entry.text + ", " + Util.formatNumber(secondEnd) + " " + secondRest;
               }

               // Index 0 is the entry on screen, so it is relaid out to pick up the new text and
               // its timer restarts.
               if (idx == 0) {
                  layout();
               }
               return;
            }
         }
         if (entry.target.equals(style)
            && entry.kind == kind
            && entry.text != null
            && entry.text.length() < 80) {
            // A text that is identical or already contained falls to the else branch: nothing is
            // added, and the head is only relaid out if it matched.
            if (!entry.text.equals(text) && entry.text.indexOf(text) < 0) {
               // Same first 8 characters: append only the differing tail
               if (entry.text.length() >= 8
                  && text.length() >= 8
                  && text.substring(0, 8).equals(entry.text.substring(0, 8))) {
                  int matchLen;
                  // Finds the first differing character from index 7. "Picked up bow" merged into
                  // "Picked up axe" differs at index 10, giving "Picked up axe, bow". Texts
                  // without the shared 8-character prefix go on to the next entry.
                  for (matchLen = 7;
                     matchLen < text.length()
                        && matchLen < entry.text.length()
                        && text.charAt(matchLen) == entry.text.charAt(matchLen);
                     ++matchLen) {
                  }

                  String rest = text.substring(matchLen, text.length());
                  entry.text += ", " + rest;
                  if (idx == 0) {
                     layout();
                  }
                  return;
               }
            } else {
               if (idx == 0) {
                  layout();
               }
               return;
            }
         }
      }
      // When more than 15 messages are already queued, the oldest is dropped before the new entry
      // is added.
      if (messages.size() > 15) {
         messages.removeElementAt(0);
      }

      messages.addElement(new MessageEntry(this, text, style, kind));
   }

   /**
    * Literal replace of every occurrence without regex, so "." matches only a dot. For example
    * "1.234.567" with an empty replacement becomes "1234567".
    */
   private static String replaceAllText(String source, String search, String replacement) {
      StringBuffer buffer = new StringBuffer();

      for (int indexOf = 0; (indexOf = source.indexOf(search)) != -1; source = source.substring(indexOf + search.length())) {
         buffer.append(source.substring(0, indexOf) + replacement);
      }

      buffer.append(source);
      return buffer.toString();
   }
}
