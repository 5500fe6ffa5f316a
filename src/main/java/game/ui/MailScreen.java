/*
 * Mail window with three tabs. The second-to-last tab is a compose form: subject, recipient and
 * body fields, a gold amount, and one attachment cell. Sending (kind 1) checks gold against a fee
 * of 10 and checks the fields before enqueuing packet 87. A saved recipient list is read from a
 * per-player file in the constructor and written back by buildGrids. receiversButton opens it as a
 * popup. clearDragWidget returns any attached item to inventory[sortKey].
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public class MailScreen extends ItemGridMenu {
   public Component bodyField;
   public Component subjectField;
   public Component recipientField;
   public StatusBar messageArea;
   /**
    * A one-cell Slider at (210, height - 77) used as the attachment cell: its region posts kind
    * 2000 and paint draws attachedItem there.
    */
   private Slider sendButton;
   public Item attachedItem;
   /**
    * Reset at the start of every handleHit and set only by a kind-2000 hit, so tapping anywhere
    * else clears the pressed look.
    */
   private boolean pressed;
   public Vector receivers;
   public final Button receiversButton;

   public MailScreen(GameContext context, String[] titles) {
      super(context, titles);
      this.hasFooter = false;
      this.layoutCentered(299, 212);
      StringTable tabs;
      (tabs = new StringTable(-1000)).strings = new String[3];

      // Runs once, copying the first tab title from titles[0]; the other two titles come from
      // Caption.
      for(int tabIndex = 0; tabIndex <= 0; ++tabIndex) {
         tabs.strings[0] = titles[0];
      }

      tabs.strings[1] = Caption.mailTabSecond;
      tabs.strings[2] = Caption.mailTabThird;
      this.setModel(tabs, 210, 88, 3);
      this.subjectField = this.addSimpleTextField(65, this.getHeaderHeight() + 5, 175, "", this, 0);
      Component field = this.subjectField;
      // Subject and recipient are each capped at 26 characters.
      int maxLength = 26;
      Component fieldAlias = field;
      field.maxLength = maxLength;
      this.subjectField.setHint(Caption.mailSubjectHint);
      this.subjectField.setSize(175, 21);
      // getLastIndex() - 1 is the compose section; the close and confirm buttons go into the last
      // section.
      this.addToSection(this.subjectField, this.getLastIndex() - 1);
      this.recipientField = this.addSimpleTextField(65, this.getHeaderHeight() + 30, 175, "", this, 0);
      field = this.recipientField;
      maxLength = 26;
      fieldAlias = field;
      field.maxLength = maxLength;
      this.recipientField.setText("");
      this.recipientField.setHint(Caption.mailRecipientHint);
      this.recipientField.setSize(175, 21);
      this.addToSection(this.recipientField, this.getLastIndex() - 1);
      // Sits 5 px right of the recipient field and posts kind 1003, which opens the recipient
      // popup.
      this.receiversButton = this.addButton(this.recipientField.x + this.recipientField.width + 5, this.recipientField.y + 3, "", this, 1003, 12);
      this.addToSection(this.receiversButton, this.getLastIndex() - 1);
      this.bodyField = this.addEditField(65, this.getHeaderHeight() + 55, 174, Caption.mailBodyHint, this, 3);
      this.addToSection(this.bodyField, this.getLastIndex() - 1);
      this.addToSection(this.closeButton, this.getLastIndex());
      this.addToSection(this.confirmButton, this.getLastIndex());
      // Holds the gold amount; its getValue is what the send packet carries and what the fee check
      // adds 10 to.
      this.messageArea = new StatusBar(65, this.height - 77, 92, "", this, 0, 2, 0);
      this.messageArea.setText("");
      this.addToSection(this.messageArea, this.getLastIndex() - 1);
      this.addToSection(this.addButton(this.width - 70, this.height - 33, Caption.backLabel, this, 0, -8), this.getLastIndex() - 1);
      this.addToSection(this.addButton(this.width - 136, this.height - 33, Caption.sendLabel, this, 1, -8), this.getLastIndex() - 1);
      this.sendButton = new Slider((byte)1, 210, this.height - 77, 28, 28, 28, 1);
      this.receivers = new Vector();
      PacketReader reader = null;

      // Restores the saved recipient list of the current player.
      try {
         // One file per player id. The layout is a short count then that many encoded strings, the
         // same as buildGrids writes. A null reader leaves the list empty; an error partway keeps
         // the entries read so far.
         if ((reader = FileStore.openReader("arr_mail_receiver" + Player.getInstance().id)) != null) {
            PacketReader readerAlias = reader;
            short count = reader.input.readShort();

            for(int index = 0; index < count; ++index) {
               this.receivers.add(Util.decodeString(reader.readString()));
            }
         }
      } catch (Exception e) {
         Util.logError(e);
      } finally {
         if (reader != null) {
            reader.close();
         }
      }

      // With no saved recipients the popup button is disabled.
      this.receiversButton.setDisabled(this.receivers.isEmpty());
   }

   /**
    * Overwrites the player's recipient file with the current list, in the layout the constructor
    * reads; a failure is only logged.
    */
   public void buildGrids() {
      PacketWriter writer = null;

      try {
         (writer = new PacketWriter()).writeShort(this.receivers.size());

         for(int index = 0; index < this.receivers.size(); ++index) {
            writer.writeString(Util.encode((String)this.receivers.elementAt(index)));
         }

         writer.saveTo("arr_mail_receiver" + Player.getInstance().id);
      } catch (Exception e) {
         Util.logError(e);
      } finally {
         if (writer != null) {
            writer.close();
         }
      }
   }

   @Override
   public void postEvent(int event, Object data) {
   }

   @Override
   public void startThreads() {
      super.startThreads();
      if (this.getSelectedIndex() == this.getLastIndex() - 1) {
         this.sendButton.startThreads();
      }
   }

   @Override
   public void paint(Graphics g) {
      // With no tabs, a plain window titled with the third tab caption is drawn; createHitAreas
      // drops its first region to match.
      if (this.getLastIndex() <= 0) {
         this.drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.mailTabThird, (byte)2, this.hasFooter);
      } else {
         super.paint(g);
      }

      if (this.getSelectedIndex() == this.getLastIndex() - 1) {
         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.mailSubjectLabel, 60, this.getHeaderHeight() + 14, 1, -6488, -10275328);
         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.mailRecipientLabel, 60, this.getHeaderHeight() + 39, 1, -6488, -10275328);
         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.mailBodyLabel, 60, this.getHeaderHeight() + 63, 1, -6488, -10275328);
         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.mailGoldLabel, 60, this.height - 68, 1, -6488, -10275328);
         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.mailAttachmentLabel, 204, this.height - 68, 1, -6488, -10275328);
         TextStyle.drawTextAligned(TextStyle.style0, g, Caption.mailFeeLabel, 60, this.height - 28, 1, -6488, -10275328);
         // Shows the fixed fee of 10 that the send check adds to the gold amount.
         TextStyle.drawTextAligned(TextStyle.style0, g, "10", 65, this.height - 28, 0, -3089954, -16777216);
         this.drawLabel(g, 65, this.height - 28, "1.000", (byte)0);
         // The "1%" line appears only when some gold is being sent.
         if (this.messageArea.getValue() > 0) {
            TextStyle.drawTextAligned(TextStyle.style0, g, "1%", 65, this.height - 11, 0, -3089954, -16777216);
            this.drawLabel(g, 65, this.height - 11, "1%", (byte)0);
         }

         this.drawItemSlotSimple(g, this.sendButton.x, this.sendButton.y, this.attachedItem, this.pressed);
      }

   }

   @Override
   public Vector createHitAreas() {
      Vector hitAreas = super.createHitAreas();
      if (this.getLastIndex() <= 0) {
         hitAreas.removeElementAt(0);
      }

      if (this.getSelectedIndex() == this.getLastIndex() - 1) {
         hitAreas.add(this.sendButton.newRegion(2000, this));
         // Kind 2001 covers an area twice the screen width, starting at the screen origin; the
         // switch ignores it, but handleHit still resets pressed.
         hitAreas.add(new MapObject(2001, -this.x, -this.y, Game2.getInstance().screenWidth * 2, Game2.getInstance().screenHeight + this.y * 2, null, this));
      }

      return hitAreas;
   }

   @Override
   public void handleHit(MapObject hit, int hitX, int hitY) {
      this.pressed = false;
      // On the last tab, a kind-0 hit first returns the attachment to the inventory, before super
      // handles it.
      if (this.getSelectedIndex() == this.getLastIndex() && hit.kind == 0) {
         this.clearDragWidget();
      }

      super.handleHit(hit, hitX, hitY);
      if (this.getSelectedIndex() == this.getLastIndex() - 1) {
         Util.logMessage(hit.kind + "");
         switch (hit.kind) {
            case 0:
               this.goBack();
               return;
            case 1:

               try {
                  int gold = this.messageArea.getValue();
                  // Needs gold of at least amount + 10. With 100 gold and 95 entered, 105 > 100
                  // refuses the send, and the message shows 100 - 10 = 90.
                  if (Player.getInstance().gold < gold + 10) {
                     Game2 game;
                     (game = Game2.getInstance()).host.showMessage(Util.format(Caption.notEnoughGoldFormat, Util.formatNumber(Player.getInstance().gold - 10)), -65536);
                     return;
                  }

                  String subject;
                  // A blank subject is replaced by Caption.mailDefaultSubject before the length
                  // check below.
                  if ((subject = this.subjectField.getText().trim()) == null || subject.equals("")) {
                     subject = Caption.mailDefaultSubject;
                  }

                  String recipient = this.recipientField.getText().trim();
                  String body = this.bodyField.getText().trim();
                  if (subject.length() <= 0) {
                     Game2 game;
                     (game = Game2.getInstance()).host.showMessage(Caption.mailSubjectMissing, -65536);
                     return;
                  }

                  if (recipient.length() <= 0) {
                     Game2 game;
                     (game = Game2.getInstance()).host.showMessage(Caption.mailRecipientMissing, -65536);
                     return;
                  }

                  Packet packet;
                  (packet = new Packet((byte)87)).writeString(recipient);
                  packet.writeString(subject);
                  packet.writeString(body);
                  packet.writeInt(gold);
                  if (this.attachedItem == null) {
                     packet.writeShort(-1);
                  } else {
                     packet.writeShort(this.attachedItem.sortKey);
                  }

                  packet.enqueue();
               } catch (Exception e) {
                  Util.logError(e);
               }

               return;
            case 1003: {
               // The popup opens 22 px below the hit point inside the button, is 120 px wide and
               // takes focus.
               int popupX = hitX + this.receiversButton.x;
               int popupY = hitY + this.receiversButton.y + 22;
               Vector list = this.receivers;
               int popupWidth = 120;
               int listY = popupY;
               int listX = popupX;
               ListPopup popup = new ListPopup(listX, listY, 120, this, list);
               this.addChild(popup);
               this.focusWidget = popup;
               return;
            }
            case 2000:
               this.pressed = true;
               // An empty cell shows a tooltip button beside it; a filled cell shows the item icon
               // 32 px right of the cell anchor.
               if (this.attachedItem == null) {
                  this.focusWidget = this.addButton(Caption.mailAttachmentTooltip, this, this.sendButton.x + 30, this.sendButton.y, 30);
                  return;
               }

               this.focusWidget = this.addItemIcon(this, hit.anchor.x + 32, hit.anchor.y, 28, this.attachedItem);
            default:
         }
      }
   }

   @Override
   public void clearDragWidget() {
      super.clearDragWidget();
      // Restores the attached item at inventory[sortKey] and clears it, so a later send carries
      // -1.
      if (this.attachedItem != null) {
         Player.getInstance().inventory[this.attachedItem.sortKey] = this.attachedItem;
         this.attachedItem = null;
      }

   }
}
