/*
 * Builds a chat window as the last section of a sectioned list screen: a tab bar, five Settings2
 * tab panels, a text field, a mode keyboard, buttons and a busy check box. The text field,
 * keyboard, buttons and check box are registered to that last section, and hits and posted events
 * are ignored unless it is selected. Tab changes go through refreshTabs, which clears the selected
 * panel, copies each panel's value into the tab bar colors and syncs the mode keyboard. The static
 * selectedTab keeps the chosen tab across dialog instances. The dialog sets itself as combatLog on
 * GameScreen.clearDragWidget(), and clearDragWidget() sets that field back to null.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public class GameDialog extends SelectableListScreen {
   public Component inputField;
   public TabBar list;
   public ItemListView modeButton;
   public CheckBox checkBox;
   public Settings2[] tabs;
   /**
    * Index of the last chosen tab; static so a new dialog reopens on it, read in setSelectedIndex
    * and written by refreshTabs and showPrivate.
    */
   private static int selectedTab = 0;
   private Button actionButton;

   public GameDialog(GameContext ed, int mode, String[] viewInfo) {
      super(ed);
      GameScreen.clearDragWidget().combatLog = this;
      this.hasFooter = false;
      this.setSize(300, 220);
      StringTable table;
      (table = new StringTable(5000)).strings = new String[1];
      if (viewInfo != null) {
         table.strings = new String[viewInfo.length + 1];

         for (int i = 0; i < viewInfo.length; i++) {
            table.strings[i] = viewInfo[i];
         }
      }

      // The chat section is always the last entry, which is why each control below joins section
      // getLastIndex().
      table.strings[table.strings.length - 1] = Caption.OL;
      // Up to three sections use item height 88; more use 66 plus padding 4, e.g. two viewInfo
      // entries make three sections at height 88.
      if (table.strings.length <= 3) {
         this.setModel(table, 170, 88, table.strings.length);
      } else {
         this.setModel(table, 170, 66, table.strings.length);
         this.padding = 4;
      }

      StringTable tabTable = new StringTable(5005, Caption.qq);
      // The tab bar sits 49 pixels above the bottom edge, just over the text field row at height -
      // 25.
      this.list = new TabBar(tabTable, 4, this.height - 49, this.width - 8, 23, 50, this, false);
      Component cmp;
      (cmp = this.addTextField(25, this.height - 25, this.width - 111, "", this, 5002, 0)).maxLength = 80;
      cmp.height = 20;
      cmp.setHidden(false);
      cmp.visible = true;
      this.inputField = cmp;
      this.addToSection(cmp, this.getLastIndex());
      ItemListView modeList = this.createKeyboard(5, this.height - 24, 10, this, 6001);
      // The initial mode is stored as the keyboard's model size; postEventFrom 6001 reads this
      // same field back as the chat channel.
      modeList.model.size = mode;
      this.modeButton = modeList;
      this.addChild(modeList);
      this.addToSection(modeList, this.getLastIndex());
      this.addToSection(this.addButton(this.width - 23, this.height - 23, "", this, 5002, 33), this.getLastIndex());
      this.addToSection(this.addButton(this.width - 43, this.height - 23, "", this, 5003, 38), this.getLastIndex());
      this.addToSection(this.addButton(this.width - 23, this.height - 45, "", this, 5004, 39), this.getLastIndex());
      this.addToSection(this.addButton(this.width - 83, this.height - 23, "", this, 5006, -25), this.getLastIndex());
      // Above the level limit any pending target and chat prefix are cleared; handleHit 5006
      // repeats this check before opening its dialog.
      if (Util.getPlayerLevel() > GameScreen.clearDragWidget().levelCount) {
         GameScreen.clearDragWidget().targetIndex = -1;
         GameScreen.clearDragWidget().chatPrefix = "";
      }

      // Kept in a field so startThreads can test whether this button is being pressed.
      this.actionButton = this.addButton(this.width - 63, this.height - 23, "", this, 5555, 942);
      this.addToSection(this.actionButton, this.getLastIndex());
      CheckBox box;
      (box = this.addCheckBox(this.width - 43, this.height - 45, "", this, 6002)).checked = GameScreen.clearDragWidget().busy;
      this.checkBox = box;
      this.addToSection(box, this.getLastIndex());
      // One Settings2 panel per tab, indexed by the tab bar's selected index, all at the same
      // bounds so only the unhidden one shows.
      Settings2[] tabArray = new Settings2[5];
      this.tabs = tabArray;
      tabArray[0] = new Settings2(4, this.getHeaderHeight() + 6, this.width - 8, 128, this, (byte)0, 5006, 16);
      this.tabs[1] = new Settings2(4, this.getHeaderHeight() + 6, this.width - 8, 128, this, (byte)1, 5006, 16);
      this.tabs[2] = new Settings2(4, this.getHeaderHeight() + 6, this.width - 8, 128, this, (byte)2, 5006, 16);
      this.tabs[3] = new Settings2(4, this.getHeaderHeight() + 6, this.width - 8, 128, this, (byte)3, 5006, 16);
      this.tabs[4] = new Settings2(4, this.getHeaderHeight() + 6, this.width - 8, 128, this, (byte)4, 5006, 16);

      for (int i = 0; i < this.tabs.length; i++) {
         this.addChild(this.tabs[i]);
      }

      // Section 0 is selected first, so tabs are refreshed here only when section 0 is also the
      // last one, as with a null viewInfo.
      this.setSelectedIndex(0);
   }

   public void postEvent(int i, Object obj) {
   }

   public void paint(Graphics g) {
      // With one section or none there is no section list, so a full window titled with the chat
      // caption is drawn instead of super.paint.
      if (this.getLastIndex() <= 0) {
         this.drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.OL, (byte)2, this.hasFooter);
      } else {
         super.paint(g);
      }

      if (this.getSelectedIndex() == this.getLastIndex()) {
         this.list.paint(g);
      }
   }

   public Vector createHitAreas() {
      Vector areas = super.createHitAreas();
      // The single-section layout drops the first inherited hit area, matching paint, which skips
      // super.paint in that case.
      if (this.getLastIndex() <= 0) {
         areas.removeElementAt(0);
      }

      if (this.getSelectedIndex() == this.getLastIndex()) {
         areas.addElement(this.list.createHitArea());
      }

      return areas;
   }

   /**
    * Runs the inherited section handling first, then acts only while the chat section is selected;
    * 5000 and 5001 are consumed with no action.
    */
   public void handleHit(MapObject evt, int hitY, int param) {
      super.handleHit(evt, hitY, param);
      if (this.getSelectedIndex() == this.getLastIndex()) {
         switch (evt.kind) {
            case 5000:
            case 5001:
               break;
            case 5002:
               GameScreen.clearDragWidget().sendChat(this.inputField);
               break;
            case 5003:
               // The icon grid is built with id 6003, the event postEventFrom handles by putting
               // the value into the text field.
               this.focusWidget = new IconGridPanel(evt.listener.x - 86, evt.listener.y - 88, 6003, this);
               this.addChild(this.focusWidget);
               break;
            case 5004:
               this.layer.push(new ChannelOptionsPanel(5001, this.layer));
               break;
            case 5005:
               // A pressedIndex below zero means the tap hit no tab.
               if (evt.anchor.pressedIndex >= 0) {
                  this.list.select(evt.anchor.pressedIndex);
                  this.refreshTabs();
                  // Here list.tabs.size is 1, so the panel checked below is tabs[1], the same
                  // panel showPrivate fills.
                  if (this.list.tabs.size == 1) {
                     Settings2 tab = this.tabs[this.list.tabs.size];

                     // Keep the current key if the tab still holds it, else fall back to the first entry
                     for (int i = 0; i < tab.entries.size(); i++) {
                        MenuItem item;
                        if ((item = (MenuItem)tab.entries.elementAt(i)).label.equals(Settings2.selectedKey)) {
                           return;
                        }
                     }

                     if (tab.entries.size() > 0) {
                        MenuItem first;
                        Settings2.selectedKey = (first = (MenuItem)tab.entries.firstElement()).label;
                        tab.select(Settings2.selectedKey);
                     }

                  }
               }
               break;
            case 5006:
               // Over the level limit the pending target is cleared and a message is shown instead
               // of opening the action dialog.
               if (Util.getPlayerLevel() > GameScreen.clearDragWidget().levelCount) {
                  GameScreen.clearDragWidget().targetIndex = -1;
                  GameScreen.clearDragWidget().chatPrefix = "";
                  this.layer.showMessage(Caption.pk, -1);
               } else {
                  this.focusWidget = new ActionDialog(evt.listener.x - 40, evt.listener.y - 88, 6010, this);
                  this.addChild(this.focusWidget);
               }
               break;
            case 5555:
               VoiceRecorder.getInstance().finishRecording();
               break;
            default:
               break;
         }
      }
   }

   /**
    * Except for the check box (6002) and 6009, each event brings the text field to front before it
    * is handled.
    */
   public void postEventFrom(int ctl, Object v, Widget src) {
      if (this.getSelectedIndex() == this.getLastIndex()) {
         if (ctl != 6002 && ctl != 6009) {
            this.bringToFront(this.inputField);
         }

         switch (ctl) {
            case 6001:
               // The channel is switched only from the first tab and only for mode values 0, 1, 2,
               // 7 or 8; other tabs set the keyboard through applyMode.
               if (this.list.tabs.size == 0 && (this.modeButton.model.size == 1 || 
               this.modeButton.model.size == 8 || 
               this.modeButton.model.size == 7 || 
               this.modeButton.model.size == 0 || 
               this.modeButton.model.size == 2)) {
                  GameScreen.getInstance().chatChannel = (byte)this.modeButton.model.size;
               }
               break;
            case 6002:
               // The choice is saved as settings flag 6, and checking it also resets the open
               // tab's panel.
               Settings.getInstance().setFlag(6, this.checkBox.checked);
               if (this.checkBox.checked) {
                  this.tabs[this.list.tabs.size].reset();
                  this.layer.showMessage(Caption.uJ, -1);
               } else {
                  this.layer.showMessage(Caption.MC, -1);
               }

               GameScreen.clearDragWidget().busy = this.checkBox.checked;
               break;
            case 6003:
               this.inputField.setText(v.toString());
               break;
            case 6004:
               // Actions 6004 to 6008 act on the id of Settings2.current; all but 6007 catch
               // failures and only log them.
               try {
                  GameScreen.clearDragWidget();
                  GameScreen.requestPlayerInfo(Settings2.current.id);
               } catch (Exception e) {
                  Util.logError(e);
               }
               break;
            case 6005:
               try {
                  GameScreen.clearDragWidget();
                  GameScreen.hasMatchingNpc(Settings2.current.id);
               } catch (Exception e) {
                  Util.logError(e);
               }
               break;
            case 6006:
               try {
                  GameScreen.clearDragWidget().applySetting(Settings2.current.id, this);
               } catch (Exception e) {
                  Util.logError(e);
               }
               break;
            case 6007:
               GameScreen.clearDragWidget();
               GameScreen.inviteToTeam(Settings2.current.id);
               break;
            case 6008:
               try {
                  GameScreen.clearDragWidget();
                  GameScreen.isBlockedId(Settings2.current.id);
               } catch (Exception e) {
                  Util.logError(e);
               }
         }
      }
   }

   /**
    * Hides and updates every tab panel, then unhides just the selected tab's panel while the chat
    * section is shown, so at most one panel is visible.
    */
   public void startThreads() {
      super.startThreads();
      if (this.actionButton.hasHitArea(0)) {
         VoiceRecorder.getInstance().startRecording(); // held down: records until released (5555)
      }

      for (int i = 0; i < this.tabs.length; i++) {
         this.tabs[i].hidden = true;
         this.tabs[i].startThreads();
      }

      if (this.getSelectedIndex() == this.getLastIndex()) {
         this.list.update();
         this.tabs[this.list.tabs.size].hidden = false;
      }
   }

   public void clearDragWidget() {
      GameScreen.clearDragWidget().combatLog = null;
   }

   /**
    * Order matters: colors is reallocated to the caption count before saveTabState fills it, and
    * saveTabState indexes tabs by the same count, so there must be no more than five captions.
    */
   private void refreshTabs() {
      this.tabs[this.list.tabs.size].clear();
      this.list.tabs.colors = new short[this.list.tabs.strings.length];
      this.saveTabState();
      if (this.checkBox.checked) {
         this.tabs[this.list.tabs.size].reset();
      }

      // Tab 0 restores the stored chat channel on the keyboard; the other tabs get a fixed mode
      // from applyMode.
      if (this.list.tabs.size == 0) {
         this.modeButton.addActionEx(GameScreen.getInstance().chatChannel);
      } else {
         this.applyMode(this.list.tabs.size);
      }

      selectedTab = this.list.tabs.size;
   }

   /**
    * Copies each panel's getValue into the matching tab bar color slot, e.g. three captions read
    * tabs[0] to tabs[2].
    */
   private void saveTabState() {
      for (int i = 0; i < this.list.tabs.strings.length; i++) {
         this.list.tabs.colors[i] = this.tabs[i].getValue();
      }

   }

   /**
    * Maps tab index to keyboard action: 1 to 6, 2 to 4, 3 to 5, 4 to 3; any other index leaves the
    * keyboard unchanged.
    */
   private void applyMode(int mode) {
      if (mode == 1) {
         this.modeButton.addActionEx((byte)6);
      } else if (mode == 2) {
         this.modeButton.addActionEx((byte)4);
      } else if (mode == 3) {
         this.modeButton.addActionEx((byte)5);
      } else if (mode == 4) {
         this.modeButton.addActionEx((byte)3);
      }

   }

   /** Shows the private tab on the conversation with {@code name}. */
   public final void showPrivate(String name) {
      selectedTab = 1;
      this.list.select(1);
      this.refreshTabs();
      // The name is selected after refreshTabs, since refreshTabs clears the panel first.
      this.tabs[1].select(name);
   }

   /**
    * Re-selects the current tab to rebuild its panel, colors and mode.
    */
   public final void reloadList() {
      this.list.select(this.list.tabs.size);
      this.refreshTabs();
   }

   /**
    * Entering the chat section restores the tab stored in selectedTab, e.g. the private tab after
    * showPrivate.
    */
   public void setSelectedIndex(int index) {
      super.setSelectedIndex(index);
      if (this.getSelectedIndex() == this.getLastIndex()) {
         this.list.select(selectedTab);
         this.refreshTabs();
      }
   }

   /**
    * Drops the toolbar and gives the tab bar a new scroll bar sized to the current number of tab
    * captions.
    */
   public final void resetLayout() {
      this.toolbar = null;
      this.list.scrollBar = new Formation(0, 0, 0, 0, (byte)7, this.list.tabs.strings.length);
   }

   /**
    * Same as calling setModel directly with these four values.
    */
   private void load(StringTable table, int itemWidth, int itemHeight, int maxVisible) {
      this.setModel(table, itemWidth, itemHeight, maxVisible);
   }
}
