/*
 * Shows a clan's data, read from one server packet, in a dialog with five tabs: a summary, the
 * member list, a grid of request items, a list of skill entries, and a message log. The
 * constructor builds the tab bar and two checkboxes, then calls load, which parses the packet in a
 * fixed order and rebuilds one scroll slider per tab. saveTabState filters members by the
 * online-only box and rebuilds the member slider. Taps reach handleHit and open popup menus, and
 * their choices come back as event ids 51–65 through postEventFrom. Those events send packets or
 * open confirm dialogs whose codes 2001–2004 handleHit maps to the final requests. paint,
 * createHitAreas and applyMode all treat tabBar.content.size as the current tab index.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ClanWindow extends GameDialog {

   /**
    * Tab list whose table id 1001 is the hit kind handled in handleHit; its content.size is read
    * everywhere as the selected tab index.
    */
   private ListPanel2 tabBar;
   /**
    * One slider per tab name, filled by index: 0 summary, 1 members (rebuilt by saveTabState), 2
    * skill entries, 3 messages; the request tab uses grid instead, so other entries stay null.
    */
   public Slider[] slots;
   private GridSlider grid;
   /**
    * Scratch row height, reassigned before each slider is built; saveTabState leaves it at 25 or
    * 50.
    */
   private int rowHeight;
   private String clanName;
   private String ownerName;
   /**
    * Clan level from the packet; sets the member cap (15 + 5 per level), the value from
    * refreshTabs, and the red/white requirement colour in tooltips.
    */
   public int level8;
   private int exp;
   private int expNeeded;
   public int gold;
   /**
    * Count read from the packet and shown against refreshTabs on the summary tab; distinct from
    * memberList.size(), which is used for the members line.
    */
   private int members;
   private long points;
   private String[] notes;
   private int tax;
   /**
    * Local player's rank, taken from the member record whose name matches; load does not reset it,
    * so if no record matches it keeps its earlier value (0 at first). The captions used show 5 as
    * leader, 4 as deputy and 3 as elder.
    */
   public int rank;
   /**
    * Every member record from the last load, in packet order.
    */
   public Vector memberList;
   /**
    * Members the member tab shows and indexes into: all of memberList, or only online ones when
    * filterBox is checked.
    */
   public Vector visibleMembers;
   /**
    * Message log already wrapped into display lines, each message starting with "- ".
    */
   private Vector messages;
   /**
    * Items shown in the request grid, indexed row * 6 + column.
    */
   public Vector requests;
   /**
    * Boxed ids read from the packet; skill entries whose id is in here show the owned label
    * instead of a price.
    */
   public Vector flaggedIds;
   /**
    * Online-only filter with event id 100; its state is stored per player id under the key "clan"
    * + id.
    */
   private CheckBox filterBox;
   /**
    * Compact member layout toggle with event id 101; its state is kept in settings flag 24.
    */
   private CheckBox notifyBox;
   /**
    * Colour of the rank label and its underline; the defaults are set in load and replaced for
    * ranks 3 to 5.
    */
   private int tierColor;
   /**
    * Measured width of tierLabel; the underline and the 1004 hit area span this width.
    */
   private int textWidth;
   /**
    * Last short of the packet, inserted into the bonus template on the summary tab.
    */
   private int contribution;
   private String tierLabel;
   private int startY;
   /**
    * Left edge of the rank label, set to 18 in paint; createHitAreas reads it, so before the first
    * paint it is still 0.
    */
   private int iconX;
   /**
    * Name chosen in a member menu and kept across the confirm dialog, so requestFlag and
    * requestPromote can send it after the user confirms.
    */
   public String selectedName;


   // Cap shown next to the clan's current value; grows with the clan level.
   private int refreshTabs() {
      // For example, level8 = 3 gives 500 + 300 = 800.
      return 500 + this.level8 * 100;
   }

   public ClanWindow(GameContext context, Packet packet) {
      super(context, 4, new String[]{Caption.clanTitle});
      this.clanName = Caption.defaultClanName;
      this.ownerName = "";
      this.notes = new String[0];
      this.memberList = new Vector();
      this.visibleMembers = new Vector();
      this.messages = new Vector();
      this.requests = new Vector();
      this.flaggedIds = new Vector();
      this.layer = context;
      this.hasFooter = false;
      this.setSize(300, 220);
      StringTable tabs;
      (tabs = new StringTable(1001)).strings = Caption.clanTabs;
      this.tabBar = new ListPanel2(tabs, this.width, 1, this.getHeaderHeight() - 3, 87, this.getViewHeight() + 6, 33, this);
      // Event id 100 returns through postEventFrom and reruns saveTabState.
      this.filterBox = this.addCheckBox(this.tabBar.getRight() + 7, this.getHeaderHeight() + this.getViewHeight() - 25, Caption.onlineOnlyLabel, 100);
      CheckBox box = this.filterBox;
      // Restores the online-only choice saved under this player's id.
      boolean checked = FileStore.getFlag("clan" + Player.getInstance().id);
      box.checked = checked;
      this.tabBar.addItem(this.filterBox, 1);
      this.addToSection(this.filterBox, 0);
      // Event id 101 both stores the setting and rebuilds the member slider.
      this.notifyBox = this.addCheckBox(this.tabBar.getRight() + 87, this.getHeaderHeight() + this.getViewHeight() - 25, Caption.compactViewLabel, 101);
      box = this.notifyBox;
      checked = Settings.getInstance().isEnabled(24);
      box.checked = checked;
      this.tabBar.addItem(this.notifyBox, 1);
      Game2.getInstance();
      // Sized from the tab names so every tab index can have a slider slot, even where none is
      // built.
      this.slots = new Slider[tabs.strings.length];
      // Must run after both checkboxes exist, because load calls saveTabState, and that reads
      // their checked state.
      this.load(packet);
      // Reopens the tab last chosen, which handleHit stores in modeD on each tab tap.
      this.tabBar.select(GameScreen.getInstance().modeD);
      this.setSelectedIndex(GameScreen.getInstance().modeB);
   }

   public final void load(Packet packet) {
      try {
         // Clears the lists first so a reload replaces earlier data instead of appending to it.
         this.memberList.clear();
         this.messages.clear();
         this.requests.clear();
         this.flaggedIds.clear();
         // Field order must match the packet layout exactly; reading one field with the wrong
         // width shifts every read after it.
         this.clanName = packet.reader.readString();
         this.ownerName = packet.reader.readString();
         this.points = packet.reader.input.readLong();
         this.level8 = packet.reader.input.readShort();
         this.exp = packet.reader.input.readInt();
         this.expNeeded = packet.reader.input.readInt();
         this.members = packet.reader.input.readInt();
         this.gold = packet.reader.input.readInt();
         // Notes text is split into display lines at width 190; each line adds one row to the
         // summary slider.
         this.notes = TextStyle.splitLines(TextStyle.style0, packet.reader.readString(), 190);
         this.tax = packet.reader.input.readByte();
         // Member count as a signed short; a value of 0 or less skips the loop.
         short count = packet.reader.input.readShort();

         int i;
         PlayerRecord record;
         for(i = 0; i < count; ++i) {
            record = new PlayerRecord();
            record.rank = packet.reader.input.readByte();
            record.classId = packet.reader.input.readByte();
            record.kind = packet.reader.input.readByte();
            record.level = packet.reader.input.readShort();
            record.name = packet.reader.readString();
            record.donated = packet.reader.input.readInt();
            record.contribution = packet.reader.input.readInt();
            record.online = packet.reader.input.readBoolean();
            record.marked = packet.reader.input.readBoolean();
            this.memberList.addElement(record);
            // Case-insensitive comparison finds the local player's own record and copies its rank.
            if(record.name.toLowerCase().equals(Player.getInstance().name.toLowerCase())) {
               this.rank = record.rank;
            }
         }

         count = packet.reader.input.readShort();
         Game2.getInstance();
         // Messages wrap at the dialog width minus 118; for a width of 300 this gives 182.
         int wrapWidth = this.width - 8 - 110;
         int line = 0;

         String text;
         // Reads count messages, then the trailing sections (request items, flagged ids, an unused
         // long, contribution) before breaking out.
         while(true) {
            if(line >= count) {
               count = packet.reader.input.readShort();

               for(i = 0; i < count; ++i) {
                  Item item;
                  (item = new Item()).load(packet);
                  this.requests.add(item);
               }

               // Unsigned byte count, so at most 255 flagged ids.
               count = packet.reader.readUnsignedByte();

               for(i = 0; i < count; ++i) {
                  this.flaggedIds.add(Integer.valueOf(packet.reader.input.readByte()));
               }

               // Read and discarded so the next read starts at contribution.
               packet.reader.input.readLong();
               this.contribution = packet.reader.input.readShort();
               break;
            }

            text = "- " + packet.readString();
            this.messages.addAll(TextStyle.wrap(TextStyle.style0, text, wrapWidth));
            ++line;
         }
      } catch (Exception e) {
      }

      Game2.getInstance();
      // Shared top for every tab slider; saveTabState needs it, so it is set before that call.
      this.startY = this.tabBar.y + 7 + 0;
      this.rowHeight = 15;
      Game2.getInstance();
      // Summary slider: rows of 15 px with 11 visible (165 px); it holds 9 rows plus one per notes
      // line, matching the fixed lines and notes drawn in paint.
      this.slots[0] = new Slider((byte)1, this.tabBar.getRight() + 7, this.startY + 10, this.width - 8 - 100, this.rowHeight * 11, this.rowHeight, 9 + this.notes.length);
      // Builds slots[1] from the members just loaded and the current checkbox states.
      this.saveTabState();
      this.rowHeight = 26;
      Game2.getInstance();
      // Skill slider: 26 px rows with 6 visible (157 px), one row per skill entry.
      this.slots[2] = new Slider((byte)1, this.tabBar.getRight() + 8, this.startY + 6, 190, this.rowHeight * 6 + 1, this.rowHeight, Game2.getInstance().skillLevels.length);
      this.rowHeight = 15;
      Game2.getInstance();
      Game2.getInstance();
      // Message slider: one 15 px row per wrapped message line.
      this.slots[3] = new Slider((byte)1, this.tabBar.getRight() + 7, this.startY + 10, this.width - 8 - 100, this.rowHeight * 11, this.rowHeight, this.messages.size());
      Game2.getInstance();
      Game2.getInstance();
      Game2.getInstance();
      Game2.getInstance();
      // Grid of 6 columns with at least 30 cells; for example, 31 items give ceilDiv(31, 6) = 6
      // rows, while 0 to 30 items give 5 rows.
      this.grid = new GridSlider((byte)1, this.tabBar.getRight() + 9, this.startY + 5, 192, 160, 32, Util.ceilDiv(this.requests.size() < 30?30:this.requests.size(), 6), 6);
      this.tierLabel = Caption.rankMember;
      this.tierColor = -7812062;
      // Ranks below 3 keep the member caption and its colour.
      if(this.rank == 5) {
         this.tierLabel = Caption.rankLeader;
         this.tierColor = -2560;
      } else if(this.rank == 4) {
         this.tierLabel = Caption.rankDeputy;
         this.tierColor = -3407617;
      } else if(this.rank == 3) {
         this.tierLabel = Caption.rankElder;
         this.tierColor = -48128;
      }

      // Width used for the underline in paint and the tap area in createHitAreas.
      this.textWidth = TextStyle.measureUnits(TextStyle.style0, this.tierLabel);
   }

   /**
    * Rebuilds visibleMembers from memberList, stores the filter choice, and replaces slots[1] with
    * a new slider sized to the filtered list.
    */
   private void saveTabState() {
      this.visibleMembers.clear();
      int i;
      // With the filter on, only online members are kept, in memberList order.
      if(this.filterBox.checked) {
         for(i = 0; i < this.memberList.size(); ++i) {
            PlayerRecord record;
            if((record = (PlayerRecord)this.memberList.elementAt(i)).online) {
               this.visibleMembers.add(record);
            }
         }
      } else {
         this.visibleMembers.addAll(this.memberList);
      }

      boolean onlineOnly = this.filterBox.checked;
      // Written on every call, including the one made from load, so the stored value always
      // follows the box.
      FileStore.setFlag("clan" + Player.getInstance().id, onlineOnly);
      Game2.getInstance();
      Game2.getInstance();
      int listWidth = this.width - 8 - 100 + 0;
      Game2.getInstance();
      int top = this.startY - 0;
      int left;
      // Both layouts use a 150 px viewport: 6 compact rows of 25 px, or 3 full rows of 50 px.
      if(this.notifyBox.checked) {
         left = this.tabBar.getRight() + 7 + 0;
         this.rowHeight = 25;
         this.slots[1] = new Slider((byte)1, left, top + 6, listWidth, this.rowHeight * 6, this.rowHeight, this.visibleMembers.size());
      } else {
         left = this.tabBar.getRight() + 7 + 0;
         this.rowHeight = 50;
         this.slots[1] = new Slider((byte)1, left, top + 6, listWidth, this.rowHeight * 3, this.rowHeight, this.visibleMembers.size());
      }
   }

   @Override
   public final void handleHit(MapObject hit, int pointerX, int pointerY) {
      super.handleHit(hit, pointerX, pointerY);
      if(this.getSelectedIndex() == 0) {
         switch(hit.kind) {
         case 1001:
            if(hit.anchor.pressedIndex >= 0) {
               // Storing the tab in modeD lets the constructor reopen it next time.
               GameScreen.getInstance().modeD = (byte)hit.anchor.pressedIndex;
               this.tabBar.select(hit.anchor.pressedIndex);
               return;
            }
            break;
         case 1004:
            // Rank label tap; the menu opens 72 px above the touch point.
            this.showTierMenu(pointerX, pointerY - 72);
            return;
         case 1010:
            if(hit.anchor.pressedIndex >= 0) {
               // pressedIndex indexes visibleMembers, because applyMode uses that list on the
               // member tab.
               this.showMemberMenu(hit.anchor.pressedIndex, pointerX, pointerY);
               return;
            }
            break;
         case 1011:
            if(hit.anchor.pressedIndex >= 0) {
               // Only a leader (rank 5) can see prices; for every other rank owned is forced to
               // true, so the tooltip leaves out the price line.
               boolean owned = this.flaggedIds.contains(Game2.getInstance().skillLevels[hit.anchor.pressedIndex].id);
               if(this.rank != 5) {
                  owned = true;
               }

               String text = this.buildTooltip(hit.anchor.pressedIndex, owned);
               int left = hit.anchor.x + 27;
               TextDialog tooltip = new TextDialog(left, hit.anchor.y + hit.anchor.pressedIndex * hit.anchor.step - hit.anchor.pos + 1, 220, this, text, owned);
               // The tooltip position is relative to the dialog. First its right edge is kept on
               // screen; if that moves it left of the anchor, it flips to the anchor's left side;
               // then its left and bottom edges are clamped to the screen. Example: screen 320,
               // dialog x 10, width 220, left 137. The limit is 90, and 90 < 137 flips x to 137 −
               // 223 = −86, which is then clamped to −10.
               if(tooltip.x > Game2.getInstance().screenWidth - tooltip.width - this.x) {
                  tooltip.x = (short)(Game2.getInstance().screenWidth - tooltip.width - this.x);
               }

               if(tooltip.x < left) {
                  tooltip.x = (short)(left - (tooltip.width + 3));
               }

               if(tooltip.x < -this.x) {
                  tooltip.x = (short)(-this.x);
               }

               if(tooltip.y > Game2.getInstance().screenHeight - tooltip.height - this.y) {
                  tooltip.y = (short)(Game2.getInstance().screenHeight - tooltip.height - this.y);
               }

               this.addChild(tooltip);
               this.focusWidget = tooltip;
               return;
            }
            break;
         // Codes 2001, 2002 and 2004 are the ones passed to showConfirm by setMemberFlag,
         // requestLeave(true) and confirmForegroundFlag.
         case 2001:
            this.requestFlag();
            return;
         case 2002:
            this.requestLeave(false);
            return;
         case 2003:
            this.requestInvite();
            return;
         case 2004:
            this.requestPromote();
            return;
         case 5001: {
            // Resets the grid selection, then restores the touched index on the hit anchor.
            int index = hit.anchor.pressedIndex;
            this.grid.pressedIndex = -1;
            hit.anchor.pressedIndex = index;
            if(hit.anchor.pressedIndex >= 0) {
               this.focusWidget = this.addCellItem(hit, this, (Item)this.requests.get(hit.anchor.pressedIndex));
               return;
            }
         }
         default:
            return;
         }
      }

   }

   @Override
   public final void postEventFrom(int event, Object data, Widget source) {
      super.postEventFrom(event, data, source);
      if(this.getSelectedIndex() == 0) {
         switch(event) {
         case 51:
            this.addFriend((StringTable)data);
            return;
         case 52:
            this.messageMember((StringTable)data);
            return;
         case 53:
            this.tradeMember((StringTable)data);
            return;
         case 54:
            this.inviteMember((StringTable)data);
            return;
         case 55:
            // The action byte matches the target rank: 0 demote, 4 deputy, 3 elder; requestPromote
            // sends 5 on the same packet.
            this.sendMemberAction((StringTable)data, 0);
            return;
         case 56:
            this.sendMemberAction((StringTable)data, 4);
            return;
         case 57:
            this.sendMemberAction((StringTable)data, 3);
            return;
         case 58:
            this.setMemberFlag((StringTable)data);
            return;
         case 59:
            this.openRate((StringTable)data);
            return;
         case 60:
            this.startChangeNotes();
            return;
         case 61:
            this.startRaiseClan();
            return;
         case 62:
            this.startDonate();
            return;
         case 63:
            this.requestLeave(true);
            return;
         case 64: {
            // One menu id (64) serves both mark and unmark; the same packet with the member's name
            // is sent either way.
            StringTable table = (StringTable)data;
            try {
               // A row index of −1 makes record null; the null access throws, the catch ends the
               // method, and nothing is queued.
               PlayerRecord record = this.applyMode(table.id);
               Packet packet;
               (packet = Packet.ofCodeMinus123((byte)-91)).writeString(record.name);
               packet.enqueue();
               return;
            } catch (Exception e) {
               return;
            }
         }
         case 65:
            this.confirmForegroundFlag((StringTable)data);
            return;
         case 100:
            this.saveTabState();
            return;
         case 101:
            // Stores the compact setting before rebuilding, so the member slider matches the
            // checkbox.
            Settings.getInstance().setFlag(24, this.notifyBox.checked);
            this.saveTabState();
            return;
         default:
         }
      }

   }

   private void startChangeNotes() {
      GameScreen.getInstance().push(new TextInputWindow(this.layer));
   }

   private void startRaiseClan() {
      // The clan gold is passed into the dialog.
      GameScreen.getInstance().push(new RateDialog(this.layer, this.gold));
   }

   private void startDonate() {
      GameScreen.getInstance().push(new QuantityDialog(this.layer));
   }

   /**
    * Runs after the kick confirm (code 2001); selectedName was set by setMemberFlag, and nothing
    * is sent while it is still null.
    */
   private void requestFlag() {
      try {
         if(this.selectedName != null) {
            Packet packet;
            (packet = Packet.ofCodeMinus123((byte)-97)).writeString(this.selectedName);
            packet.enqueue();
         }

      } catch (Exception e) {
      }
   }

   /**
    * With confirm true, only the dialog with code 2002 opens; the packet goes out when that code
    * comes back with confirm false.
    */
   private void requestLeave(boolean confirm) {
      try {
         if(confirm) {
            Game2 game;
            (game = Game2.getInstance()).host.showConfirm(Caption.confirmLeave, 2002, this);
         } else {
            Packet packet;
            (packet = Packet.ofCodeMinus123((byte)-96)).enqueue();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Sends the id of the skill entry selected in slots[2]; with no selection the index is −1, the
    * array access throws, and the catch drops the request.
    */
   private void requestInvite() {
      try {
         SkillLevel skill = Game2.getInstance().skillLevels[this.slots[2].pressedIndex];
         Packet packet;
         (packet = Packet.ofCodeMinus123((byte)-68)).writeByte(skill.id);
         packet.enqueue();
      } catch (Exception e) {
      }

   }

   /**
    * Runs after the transfer confirm (code 2004), sending action 5 for selectedName.
    */
   private void requestPromote() {
      try {
         Packet packet;
         (packet = Packet.ofCodeMinus123((byte)-99)).writeString(this.selectedName);
         packet.writeByte(5);
         packet.enqueue();
      } catch (Exception e) {
      }

   }

   private void addFriend(StringTable table) {
      try {
         // A null record (row index −1) throws here; the exception is logged and nothing is sent.
         PlayerRecord record = this.applyMode(table.id);
         GameScreen.getInstance();
         GameScreen.sendAliasRequest(record.name);
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   private void messageMember(StringTable table) {
      try {
         PlayerRecord record = this.applyMode(table.id);
         GameScreen.getInstance();
         GameScreen.sendChatMessage(record.name);
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   private void tradeMember(StringTable table) {
      try {
         // Resets the layout and switches to the last section before opening the message screen
         // for the chosen member.
         this.resetLayout();
         this.setSelectedIndex(this.getLastIndex());
         PlayerRecord record = this.applyMode(table.id);
         GameScreen.getInstance().showMessageTo(record.name, this);
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   private void inviteMember(StringTable table) {
      try {
         PlayerRecord record = this.applyMode(table.id);
         GameScreen.getInstance();
         GameScreen.sendInviteRequest(record.name);
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   private void sendMemberAction(StringTable table, int action) {
      try {
         PlayerRecord record = this.applyMode(table.id);
         Packet packet;
         (packet = Packet.ofCodeMinus123((byte)-99)).writeString(record.name);
         packet.writeByte(action);
         packet.enqueue();
      } catch (Exception e) {
      }

   }

   private void setMemberFlag(StringTable table) {
      try {
         // Keeps the name for requestFlag, which runs only once the 2001 confirmation comes back.
         this.selectedName = this.applyMode(table.id).name;
         Game2 game;
         (game = Game2.getInstance()).host.showConfirm(Caption.confirmKickPrefix + this.selectedName + Caption.confirmKickSuffix, 2001, this);
      } catch (Exception e) {
      }

   }

   private void confirmForegroundFlag(StringTable table) {
      try {
         this.selectedName = this.applyMode(table.id).name;
         Game2 game;
         (game = Game2.getInstance()).host.showConfirm(Util.format(Caption.confirmTransferLeader, this.selectedName), 2004, this);
      } catch (Exception e) {
      }

   }

   private void openRate(StringTable table) {
      try {
         PlayerRecord record = this.applyMode(table.id);
         GameScreen.getInstance().push(new RateInfoPanel(this.layer, record.name));
      } catch (Exception e) {
      }

   }

   /**
    * Builds a member popup. The local player's own row gets no entries, so no menu appears. The
    * leader can demote, change rank, kick and view info; a deputy can act only on ranks up to 3;
    * anyone ranked above the target can toggle its mark.
    */
   private void showMemberMenu(int index, int pointerX, int pointerY) {
      Vector entries = new Vector();
      PlayerRecord record;
      // Exact, case-sensitive name match, unlike the case-insensitive one in load.
      if(!(record = this.applyMode(index)).name.equals(Player.getInstance().name)) {
         if(this.rank == 5) {
            // A ranked target can only be demoted; an unranked one can be given leadership or a
            // rank.
            if(record.rank > 0) {
               entries.addElement(new MenuItem(55, Caption.menuDemote));
            } else {
               entries.addElement(new MenuItem(65, Caption.menuTransferLeader));
               entries.addElement(new MenuItem(56, Caption.menuMakeDeputy));
               entries.addElement(new MenuItem(57, Caption.menuMakeElder));
            }

            entries.addElement(new MenuItem(58, Caption.menuKick));
            entries.addElement(new MenuItem(59, Caption.menuInfo));
         } else if(this.rank == 4 && record.rank <= 3) {
            if(record.rank > 0) {
               entries.addElement(new MenuItem(55, Caption.menuDemote));
            } else {
               entries.addElement(new MenuItem(57, Caption.menuMakeElder));
            }

            entries.addElement(new MenuItem(58, Caption.menuKick));
         }

         if(this.rank > 0 && this.rank > record.rank) {
            if(record.marked) {
               entries.addElement(new MenuItem(64, Caption.menuUnmark));
            } else {
               entries.addElement(new MenuItem(64, Caption.menuMark));
            }
         }

         // Add-friend is offered only for names not already in the friend list.
         if(!GameScreen.getInstance().containsFriend(record.name)) {
            entries.addElement(new MenuItem(51, Caption.menuAddFriend));
         }

         entries.addElement(new MenuItem(52, Caption.menuChat));
         entries.addElement(new MenuItem(53, Caption.menuMessage));
         entries.addElement(new MenuItem(54, Caption.menuInvite));
      }

      if(entries.size() > 0) {
         String[] labels = new String[entries.size()];
         short[] ids = new short[entries.size()];

         for(int i = 0; i < entries.size(); ++i) {
            MenuItem entry;
            labels[i] = (entry = (MenuItem)entries.elementAt(i)).label;
            ids[i] = (short)entry.id;
         }

         // The StringTable carries the row index as its id, so postEventFrom can find the member
         // again through applyMode.
         this.focusWidget = this.addSprite(this, pointerX + 25, pointerY, new StringTable(index, ids, labels));
      }

   }

   /**
    * Rank-based actions menu: the leader gets edit notes, raise and donate; a deputy gets edit
    * notes, donate and leave; every other rank gets donate and leave.
    */
   private void showTierMenu(int pointerX, int pointerY) {
      Vector entries = new Vector();
      if(this.rank == 5) {
         entries.addElement(new MenuItem(60, Caption.menuEditNotes));
         entries.addElement(new MenuItem(61, Caption.menuRaise));
         entries.addElement(new MenuItem(62, Caption.menuDonate));
      } else if(this.rank == 4) {
         entries.addElement(new MenuItem(60, Caption.menuEditNotes));
         entries.addElement(new MenuItem(62, Caption.menuDonate));
         entries.addElement(new MenuItem(63, Caption.menuLeave));
      } else {
         entries.addElement(new MenuItem(62, Caption.menuDonate));
         entries.addElement(new MenuItem(63, Caption.menuLeave));
      }

      if(entries.size() > 0) {
         String[] labels = new String[entries.size()];
         short[] ids = new short[entries.size()];

         for(int i = 0; i < entries.size(); ++i) {
            MenuItem entry;
            labels[i] = (entry = (MenuItem)entries.elementAt(i)).label;
            ids[i] = (short)entry.id;
         }

         // A two-entry menu is shorter, so it is moved down 15 px, one row, to stay near the
         // label.
         if(entries.size() == 2) {
            pointerY += 15;
         }

         this.focusWidget = this.addSprite(this, pointerX + 5, pointerY, new StringTable(0, ids, labels));
      }

   }

   @Override
   public final void postEvent(int event, Object data) {
   }

   @Override
   public final Vector createHitAreas() {
      // Adds tab-specific regions only in the first section. Kind 1003 has no case in handleHit,
      // so taps on the summary and message tabs do nothing there.
      Vector regions = super.createHitAreas();
      if(this.getSelectedIndex() == 0) {
         regions.addElement(this.tabBar.getSelected());
         switch(this.tabBar.content.size) {
         case 0:
            regions.addElement(this.slots[this.tabBar.content.size].newRegion(1003, this));
            break;
         case 1:
            regions.addElement(this.slots[this.tabBar.content.size].newRegion(1010, this));
            break;
         case 2:
            regions.addElement(this.grid.newRegion(5001, this));
            break;
         case 3:
            regions.addElement(this.slots[2].newRegion(1011, this));
            break;
         case 4:
            regions.addElement(this.slots[3].newRegion(1003, this));
         }

         if(Player.getInstance().guild != null) {
            Game2.getInstance();
            // Tap area over the rank label; it uses iconX and textWidth from the last paint and
            // load, with 2 px padding on each side.
            regions.addElement(new MapObject(1004, this.iconX - 2, this.getHeaderHeight() + this.getViewHeight() - 14, this.iconX + this.textWidth + 2, this.getHeaderHeight() + this.getViewHeight(), null, this));
         }
      }

      return regions;
   }

   @Override
   public final void paint(Graphics g) {
      super.paint(g);
      if(this.getSelectedIndex() == 0) {
         // Each tab case clips to its slider with paintWith and ends with prepareGraphics.
         switch(this.tabBar.content.size) {
         case 0:
            this.tabBar.draw(g, 61);
            this.tabBar.placeAt(g, this.x, this.y);
            this.paintWith(g, this.slots[0]);
            TextStyle.drawText(TextStyle.style0, g, Caption.nameLabel + this.clanName, 6, 7 + 0 * this.slots[0].step, 0, -1, 0);
            int divisor;
            // Avoids dividing by zero: with expNeeded 0 the percentage uses 1 instead. Example:
            // exp 250 of 1000 shows "+ 25%".
            if((divisor = this.expNeeded) == 0) {
               divisor = 1;
            }

            TextStyle.drawText(TextStyle.style0, g, Caption.levelLabel + this.level8 + " + " + this.exp * 100 / divisor + "%", 6, 7 + 1 * this.slots[0].step, 0, -1, 0);
            TextStyle.drawText(TextStyle.style0, g, Caption.expLabel + Util.formatNumber(this.exp) + "/" + Util.formatNumber(this.expNeeded), 6, 7 + 2 * this.slots[0].step, 0, -1, 0);
            String capLine = Caption.contributionLabel + Util.formatNumber(this.members) + "/" + Util.formatNumber(this.refreshTabs());
            TextStyle.drawText(TextStyle.style0, g, capLine, 6, 7 + 3 * this.slots[0].step, 0, -1, 0);
            if(Player.getInstance().guild != null) {
               int cap = this.refreshTabs();
               // Shows the reached caption in one colour when members meets or passes the cap,
               // otherwise the open caption in another, drawn just after capLine.
               if(this.members >= cap) {
                  TextStyle.drawText(TextStyle.style0, g, "(" + Caption.capReachedLabel + ")", TextStyle.measureUnits(TextStyle.style0, capLine) + 10, 6 + 3 * this.slots[0].step, 0, -16742145, 0);
               } else {
                  TextStyle.drawText(TextStyle.style0, g, "(" + Caption.capOpenLabel + ")", TextStyle.measureUnits(TextStyle.style0, capLine) + 10, 6 + 3 * this.slots[0].step, 0, -3089954, 0);
               }
            }

            // Member cap is 15 + 5 per level; for example, level 3 gives 30.
            TextStyle.drawText(TextStyle.style0, g, Caption.membersLabel + this.memberList.size() + "/" + (15 + this.level8 * 5) + Util.format(Caption.bonusTemplate, this.contribution + ""), 6, 7 + 4 * this.slots[0].step, 0, -1, 0);
            TextStyle.drawText(TextStyle.style0, g, Caption.goldLabel + Util.formatNumber(this.gold) + Caption.goldSuffix, 6, 7 + 5 * this.slots[0].step, 0, -1, 0);
            TextStyle.drawText(TextStyle.style0, g, Caption.taxLabel + this.tax, 6, 7 + 6 * this.slots[0].step, 0, -1, 0);
            if(Player.getInstance().guild != null) {
               TextStyle.drawText(TextStyle.style0, g, Caption.pointsLabel + Util.formatNumber(this.points), 6, 7 + 7 * this.slots[0].step, 0, -1, 0);
            } else {
               TextStyle.drawText(TextStyle.style0, g, Caption.pointsLabel, 6, 7 + 7 * this.slots[0].step, 0, -1, 0);
            }

            // Notes lines follow the eight fixed rows, so the summary slider counts 9 +
            // notes.length rows.
            for(int i = 0; i < this.notes.length; ++i) {
               TextStyle.drawText(TextStyle.style0, g, this.notes[i], 6, 7 + (8 + i) * this.slots[0].step, 0, -2560, 0);
            }

            this.prepareGraphics(g);
            break;
         case 1:
            this.tabBar.draw(g, 61);
            this.drawMembers(g);
            break;
         case 2:
            this.tabBar.draw(g, 61);
            this.drawRequests(g);
            break;
         case 3:
            this.tabBar.draw(g, -11);
            this.drawPlayers(g);
            break;
         case 4:
            this.tabBar.draw(g, -11);
            this.drawMessages(g);
         }

         if(Player.getInstance().guild != null) {
            Game2.getInstance();
            this.iconX = 18;
            Game2.getInstance();
            // Rank label drawn at x 18 near the bottom of the view, with a slanted underline of
            // the measured text width below it.
            TextStyle.drawText(TextStyle.style0, g, this.tierLabel, this.iconX, this.getHeaderHeight() + this.getViewHeight() - 10, 0, this.tierColor, -10275328);
            g.setColor(this.tierColor);
            g.drawLine(this.iconX, this.getHeaderHeight() + this.getViewHeight() - 5, this.iconX + this.textWidth, this.getHeaderHeight() + this.getViewHeight() - 9);
         }
      }

   }

   /**
    * On this tab tabBar.content.size is 1, so slots[content.size] is the slider built by
    * saveTabState.
    */
   private void drawMembers(Graphics g) {
      this.paintWith(g, this.slots[1]);

      for(int i = 0; i < this.visibleMembers.size(); ++i) {
         PlayerRecord record = (PlayerRecord)this.visibleMembers.get(i);
         // The pressed row gets a different frame style from the others.
         if(i == this.slots[this.tabBar.content.size].pressedIndex) {
            this.drawFrame(g, 0, i * this.slots[this.tabBar.content.size].step, this.slots[this.tabBar.content.size].width, this.slots[this.tabBar.content.size].step - 2, 4, 84, 5, 1, 1);
         } else {
            this.drawFrame(g, 0, i * this.slots[this.tabBar.content.size].step, this.slots[this.tabBar.content.size].width, this.slots[this.tabBar.content.size].step - 2, -17, 84, 5, 1, 1);
         }

         // Full layout: larger tiles and icons, with four text lines of 10 px each starting at x
         // 46.
         if(!this.notifyBox.checked) {
            TextureUtil.drawTileAlpha(g, 92, 0, 22, i * this.slots[this.tabBar.content.size].step + 24, 86, (byte)3);
            TextureUtil.drawTileAlpha(g, record.getBaseLevel(), 0, 22, i * this.slots[this.tabBar.content.size].step + 24, 83, (byte)3);
            if(record.online) {
               IconPainter.drawIcon(g, 302, 0, 5, i * this.slots[this.tabBar.content.size].step + 32, 20);
            } else {
               IconPainter.drawIcon(g, 304, 0, 5, i * this.slots[this.tabBar.content.size].step + 32, 20);
            }

            if(record.marked) {
               IconPainter.drawIcon(g, 584, 0, this.slots[this.tabBar.content.size].width - 10, i * this.slots[this.tabBar.content.size].step + 36, 3);
            }

            int textX = 46;
            int textY = i * this.slots[this.tabBar.content.size].step + 8;
            // The tapped row's text moves 1 px right and down as press feedback, except on the
            // local player's own row.
            if(i == this.slots[this.tabBar.content.size].hitIndex && !record.name.equals(Player.getInstance().name)) {
               ++textX;
               ++textY;
            }

            String suffix = "";
            if(record.rank == 5) {
               suffix = " (" + Caption.rankLeader + ")";
            } else if(record.rank == 4) {
               suffix = " (" + Caption.rankDeputy + ")";
            } else if(record.rank == 3) {
               suffix = " (" + Caption.rankElder + ")";
            }

            TextStyle.drawTextSimple(TextStyle.style0, g, Caption.memberLabels[3] + " " + record.name + suffix, textX, textY, 0, -1);
            TextStyle.drawTextSimple(TextStyle.style0, g, Caption.memberLabels[4] + " " + Game2.getInstance().entries[record.classId].label + ", " + Caption.memberLabels[5] + " " + record.level, textX, textY + 10, 0, -1);
            TextStyle.drawTextSimple(TextStyle.style0, g, Caption.contributionLabel + " " + Util.formatNumber(record.contribution), textX, textY + 20, 0, -1);
            TextStyle.drawTextSimple(TextStyle.style0, g, Caption.donatedLabel + " " + Util.formatNumber(record.donated), textX, textY + 30, 0, -1);
         } else {
            TextureUtil.drawTileAlpha(g, 92, 0, 11, i * this.slots[this.tabBar.content.size].step + 11, 42, (byte)3);
            TextureUtil.drawTileAlpha(g, record.getBaseLevel(), 0, 11, i * this.slots[this.tabBar.content.size].step + 11, 40, (byte)3);
            if(record.online) {
               TextureUtil.drawTileAlpha(g, 302, 0, 3, i * this.slots[this.tabBar.content.size].step + 14, 60, (byte)20);
            } else {
               TextureUtil.drawTileAlpha(g, 304, 0, 3, i * this.slots[this.tabBar.content.size].step + 14, 60, (byte)20);
            }

            if(record.marked) {
               TextureUtil.drawTileAlpha(g, 584, 0, this.slots[this.tabBar.content.size].width - 6, i * this.slots[this.tabBar.content.size].step + 15, 60, (byte)3);
            }

            int textX = 24;
            int textY = i * this.slots[this.tabBar.content.size].step + 7;
            if(i == this.slots[this.tabBar.content.size].hitIndex && !record.name.equals(Player.getInstance().name)) {
               ++textX;
               ++textY;
            }

            String suffix = "";
            if(record.rank == 5) {
               suffix = " (" + Caption.rankLeader + ")";
            } else if(record.rank == 4) {
               suffix = " (" + Caption.rankDeputy + ")";
            } else if(record.rank == 3) {
               suffix = " (" + Caption.rankElder + ")";
            }

            TextStyle.drawTextSimple(TextStyle.style2, g, Caption.memberLabels[3] + " " + record.name + suffix + ", " + Caption.memberLabels[4] + " " + Game2.getInstance().entries[record.classId].label + ", " + Caption.memberLabels[5] + " " + record.level, textX, textY, 0, -1);
            TextStyle.drawTextSimple(TextStyle.style2, g, Caption.contributionLabel + " " + Util.formatNumber(record.contribution) + ", " + Caption.donatedLabel + " " + Util.formatNumber(record.donated), textX, textY + 10, 0, -1);
         }
      }

      this.prepareGraphics(g);
   }

   /**
    * Draws every cell of the visible rows; cells past the end of requests are drawn empty, with a
    * null item.
    */
   private void drawRequests(Graphics g) {
      this.paintWith(g, this.grid);

      for(int row = 0; row < this.grid.rows; ++row) {
         for(int column = 0; column < this.grid.columns; ++column) {
            if(this.grid.isIndexVisible(row)) {
               // Cell index row * columns + column maps the grid onto the flat requests list.
               if(row * this.grid.columns + column < this.requests.size()) {
                  this.drawItemSlotNoBorder(g, column * this.grid.step, row * this.grid.step, (Item)this.requests.get(row * this.grid.columns + column), row * this.grid.columns + column == this.grid.pressedIndex);
               } else {
                  this.drawItemSlotNoBorder(g, column * this.grid.step, row * this.grid.step, (Item)null, row * this.grid.columns + column == this.grid.pressedIndex);
               }
            }
         }
      }

      this.prepareGraphics(g);
   }

   /**
    * Drawn only while the player belongs to a guild; otherwise the tab stays empty.
    */
   private void drawPlayers(Graphics g) {
      if(Player.getInstance().guild != null) {
         this.tabBar.getRight();
         this.paintWith(g, this.slots[2]);

         for(int i = 0; i < Game2.getInstance().skillLevels.length; ++i) {
            int rowY = i * this.slots[2].step;
            // Rows outside the scrolled view are skipped.
            if(this.slots[2].isPosVisible(rowY)) {
               if(this.slots[2].pressedIndex == i) {
                  this.drawFrame(g, 28, rowY + 1, this.slots[2].width - 29, 25, -15, 84, 5, 1, 1);
               } else {
                  this.drawFrame(g, 28, rowY + 1, this.slots[2].width - 29, 25, -14, 84, 5, 1, 1);
               }

               TextStyle.drawText(TextStyle.style1, g, Game2.getInstance().skillLevels[i].name, 35, rowY + 8, 0, -7812062, 0);
               // Owned entries show the owned label; the rest show the sortOrder field as a price.
               if(this.flaggedIds.contains(Game2.getInstance().skillLevels[i].id)) {
                  TextStyle.drawText(TextStyle.style0, g, Caption.ownedLabel, 35, rowY + 18, 0, -2560, 0);
               } else {
                  TextStyle.drawText(TextStyle.style0, g, Caption.priceLabel + " " + Util.formatNumber(Game2.getInstance().skillLevels[i].sortOrder) + " " + Caption.currencyLabel, 35, rowY + 18, 0, -1, 0);
               }

               IconPainter.drawIcon(g, Game2.getInstance().skillLevels[i].value, 0, 1, rowY + 1, 20);
            }
         }

         // White square around the icon of the selected row.
         if(this.slots[2].pressedIndex >= 0) {
            int selectedY = this.slots[2].pressedIndex * this.slots[2].step;
            g.setColor(-1);
            g.drawRect(0, selectedY, 26, 26);
         }

         this.prepareGraphics(g);
         Game2.getInstance();
      }

   }

   private void drawMessages(Graphics g) {
      this.paintWith(g, this.slots[3]);

      for(int i = 0; i < this.messages.size(); ++i) {
         TextStyle.drawPlain(g, (String)this.messages.get(i), 6, 5 + i * this.slots[3].step, 0, -6488);
      }

      this.prepareGraphics(g);
      // Drawn after the clip is released, at an offset of −10, −16.
      this.slots[3].paintWithOffset(g, -10, -16);
   }

   @Override
   public final void startThreads() {
      super.startThreads();
      if(this.getSelectedIndex() == 0) {
         this.tabBar.startThreads();
         this.grid.startThreads();

         // Slider entries never assigned stay null, so they are skipped.
         for(int i = 0; i < this.slots.length; ++i) {
            if(this.slots[i] != null) {
               this.slots[i].startThreads();
            }
         }
      }

   }

   /**
    * Turns a menu or row index into a member record: on the member tab it indexes the filtered
    * list, on other tabs the full list; a negative index returns null.
    */
   private PlayerRecord applyMode(int index) {
      PlayerRecord record = null;
      if(index >= 0) {
         if(this.tabBar.content.size == 1) {
            record = (PlayerRecord)this.visibleMembers.elementAt(index);
         } else {
            record = (PlayerRecord)this.memberList.elementAt(index);
         }
      }

      return record;
   }

   @Override
   public final void setSelectedIndex(int index) {
      super.setSelectedIndex(index);
      // Reaching the last section adds the button action and reloads the list.
      if(this.modeButton != null && this.getSelectedIndex() == this.getLastIndex()) {
         this.modeButton.addActionEx((byte)2);
         this.reloadList();
      }

      // tabBar may still be null if this runs before the constructor assigns it; returning to
      // section 0 reselects the current tab.
      if(this.tabBar != null) {
         this.tabBar.clearItems();
         if(index == 0) {
            this.tabBar.select(this.tabBar.content.size);
         }
      }

   }

   /**
    * Builds the skill tooltip text: the first line is the name in style1 and the rest in style0,
    * each wrapped at 180, joined with CRLF. The c# prefixes mark the line colour.
    */
   private String buildTooltip(int index, boolean owned) {
      Vector lines = new Vector();
      SkillLevel skill = Game2.getInstance().skillLevels[index];
      lines.addElement("c#moc" + skill.name);
      if(skill.description != null && skill.description.length() > 0) {
         lines.addElement(skill.description);
      }

      // The price line appears only when owned is false, which handleHit allows only for the
      // leader.
      if(!owned) {
         lines.addElement("c#yellow" + Caption.priceLabel + " " + Util.formatNumber(Game2.getInstance().skillLevels[index].sortOrder) + " " + Caption.currencyLabel);
      }

      lines.addElement("c#green" + Caption.tooltipHint);
      this.addTooltipLines(lines, skill);
      Vector wrapped = new Vector();

      int i;
      String text;
      for(i = 0; i < lines.size(); ++i) {
         text = String.valueOf(lines.elementAt(i));
         if(i == 0) {
            Vector titleParts = TextStyle.wrapWords(TextStyle.style1, text, 180);

            for(int j = 0; j < titleParts.size(); ++j) {
               wrapped.add(new MenuItem(0, (String)titleParts.elementAt(j)));
            }
         } else {
            Vector bodyParts = TextStyle.wrapWords(TextStyle.style0, text, 180);

            for(int j = 0; j < bodyParts.size(); ++j) {
               wrapped.add(new MenuItem(1, (String)bodyParts.elementAt(j)));
            }
         }
      }

      MenuItem[] items;
      text = "";
      items = new MenuItem[wrapped.size()];

      // CRLF goes between lines only, so the text has no trailing line break.
      for(i = 0; i < wrapped.size(); ++i) {
         items[i] = (MenuItem)wrapped.elementAt(i);
         text = text + items[i].label;
         if(i < items.length - 1) {
            text = text + "\r\n";
         }
      }

      return text;
   }

   private void addTooltipLines(Vector lines, SkillLevel skill) {
      // The requirement line is white when the clan level is at least the skill's level, red
      // otherwise.
      if(this.level8 >= skill.level) {
         lines.addElement("c#white" + Caption.requirementLabels[3] + skill.level);
      } else {
         lines.addElement("c#red" + Caption.requirementLabels[3] + skill.level);
      }

      ScriptArg[] effects;
      int count = (effects = skill.parseEffects()).length;

      for(int i = 0; i < count; ++i) {
         String text;
         // Effects with a null or empty description are left out.
         if((text = effects[i].getDescription(0)) != null && text.length() > 0) {
            lines.addElement(text);
         }
      }

   }

   @Override
   public final void goBack() {
      // When the current entry has id 44, a slot remove for 93 is sent first; any exception is
      // ignored, so super.goBack always runs.
      try {
         if(GameScreen.getInstance().getCurrentEntry() != null) {
            if(GameScreen.getInstance().getCurrentEntry().id == 44) {
               GameScreen.getInstance();
               GameScreen.sendSlotRemove(93);
            }
         }
      } catch (Exception e) {
      }

      super.goBack();
   }
}
