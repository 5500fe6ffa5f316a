/*
 * Builds and runs a tabbed options dialog whose choices are kept in a 50-byte array saved per
 * player, alongside global flags and values held by Settings. The constructor loads that array
 * first and then places the widgets on their tabs. Each widget posts an event id that
 * postEventFrom splits into ranges, writing the matching settings slot or Settings entry. The
 * getters turn slots back into values, where -1 marks an option as off. On desktop a fourth tab
 * lists key bindings that can be touched, rebound and reset. The screen is a lazily built
 * singleton, and each getInstance call resyncs its widgets from the array.
 */
package game.ui;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.tgame.model.Caption;

import java.util.Vector;

/**
 * One shared dialog; panel.tabs.size is read throughout as the index of the tab being shown (0
 * auto-play, 1 pickup, 2 display and sound, 3 keys).
 */
public final class OptionsScreen
  extends PagedScreen
{
  /**
   * Row 0 holds the auto-play option checkboxes (event ids 300+i) and row 1 the pickup checkboxes
   * (ids 201+i); rows 2 and 3 are never filled.
   */
  private CheckBox[][] levelButtons;
  /**
   * Seven list boxes on tab 0, fed by keyBindingChoices; list i is stored in settings[10+i].
   */
  private ItemList[] volumeSliders;
  private ItemList[] dropdownButtons;
  /**
   * One list, built only when parentScreen is a GameScreen: a window-size list on desktop
   * (Settings value 19) or a display-mode list elsewhere (value 18).
   */
  private ItemList[] extraSliders;
  /**
   * Static, so the getters below read the same tables whichever instance built them; table id
   * 400+i comes back as event id 400+i.
   */
  private static StringTable[] keyBindingChoices;
  private RadioButton[][] toggleGroups;
  private SelectionGroup[] choiceGroups;
  /**
   * Used as the left x margin (16 px), not as spacing between rows.
   */
  private int rowSpacing;
  /**
   * Y of the first widget row; raised by 20 in the GameScreen branch, and the shift stays in
   * effect for widgets placed later.
   */
  private int rowTop;
  private TabBar panel;
  /**
   * Slots 0-9 hold auto-play options 0-9 and slot 40 holds option 10; 10-16 hold list selections;
   * 17 auto pickup; 21-25 pickup options 1-5; 30 the quality list. A value of -1 means off.
   */
  public byte[] settings;
  private String[][] labels;
  private static OptionsScreen instance;
  /**
   * The map id while auto-play is active, -1 otherwise.
   */
  public short activeSlot;
  /**
   * These three keep the map id and the player x and y captured when auto-play is switched on.
   */
  public static int savedSlot = -1;
  public static int savedLevel = -1;
  public static int savedStage = -1;
  /**
   * Request flags set by the level-gated hit kinds 3000-3002 and cleared together by resetFlags.
   */
  public static boolean restartRequested;
  public static boolean quitRequested;
  public static boolean loadRequested;
  public static boolean saveRequested;
  private CheckBox soundToggle;
  private CheckBox musicToggle;
  private CheckBox vibrationToggle;
  private CheckBox hintToggle;
  private CheckBox fullscreenToggle;
  private RadioButton languageButton;
  private RadioButton resolutionButton;
  private RadioButton frameRateButton;
  private SelectionGroup languageChoice;
  private SelectionGroup resolutionChoice;
  /**
   * Always mirrors active after setActive.
   */
  public static boolean paused2;
  public int pendingTab;
  /**
   * 20 px for the option rows; changed to 24 before the key list is built on desktop.
   */
  public int rowHeight;
  /**
   * Scrolling list of key actions showing five rows, with one row per Caption.keyActions entry.
   */
  private Slider keyList;
  /**
   * Per-row hit proxies; createHitAreas moves each one to its row's position on screen.
   */
  private Slider[] keyItems;
  Button[] keyBindingButtons;
  /**
   * Hidden text field that takes the typed key while a binding is being changed.
   */
  public Component backButton3;
  /**
   * libGDX key codes, one per key action, in the order saveKeyBindings writes them.
   */
  short[] keyCodes;
  private Button helpButton;
  public static boolean settingsDirty;
  /**
   * Auto-play on or off; driven only through setActive, which option 2 calls.
   */
  public boolean active;
  /** The context the options were opened from (the world shows more options). */
  public GameContext parentScreen;
  /** Whether the window frame shows its close button. */
  public boolean showCloseButton;
  
  public OptionsScreen()
  {
    this.labels = new String[3][];
    this.activeSlot = -1;
    try
    {
      // Assigned first so that a nested getInstance call finds this object instead of building a
      // second screen.
      instance = this;
      // Must run before any widget is built, because the pickup checkboxes and the quality list
      // read settings directly.
      loadSettings();
      this.parentScreen = GameScreen.getInstance();
      setDialogSize(260, 210);
      showCloseButton = false;
      rowSpacing = 16;
      // The first row starts 34 px below the header, which leaves room for the 23 px tab bar.
      rowTop = (getContentTop() + 9 + 25);
      rowHeight = 20;
      // the last tab holds the key bindings, which exist only on desktop
      String[] tabTitles;
      if (Gdx.app.getType() == ApplicationType.Desktop) {
        tabTitles = Caption.optionTabs;
      } else {
        tabTitles = new String[Caption.optionTabs.length - 1];
        for (int i = 0; i < tabTitles.length; i++) {
          tabTitles[i] = Caption.optionTabs[i];
        }
      }
      // Table id 2000 matches the hit kind handleHit uses to switch tabs.
      StringTable tabNames = new StringTable(2000, tabTitles);
      int tabTop = getContentTop();
      panel = new TabBar(tabNames, 4, tabTop, width - 8, 23, 60, this);
      levelButtons = new CheckBox[4][];
      toggleGroups = new RadioButton[3][];
      choiceGroups = new SelectionGroup[3];
      // Option i is placed by index: options 0 and 1 move down one row (j = i+1), options above 4
      // move up one row, and options 4, 8, 9 and 10 go to the right column at x 129, on rows 3, 4,
      // 5 and 0. For example, i=5 lands at rowTop+80 on the left.
      levelButtons[0] = new CheckBox[Caption.autoOptions.length];
      for (int i = 0; i < levelButtons[0].length; i++)
      {
        int j = i;
        if (i <= 1) {
          j = i + 1;
        }
        if (i == 4) {
          levelButtons[0][i] = createCheckBox(129, rowTop + (i - 1) * rowHeight, Caption.autoOptions[i], this, 300 + i);
        } else if (i == 8) {
          levelButtons[0][i] = createCheckBox(129, rowTop + 4 * rowHeight, Caption.autoOptions[i], this, 300 + i);
        } else if (i == 9) {
          levelButtons[0][i] = createCheckBox(129, rowTop + 5 * rowHeight, Caption.autoOptions[i], this, 300 + i);
        } else if (i == 10) {
          levelButtons[0][i] = createCheckBox(129, rowTop + 0 * rowHeight, Caption.autoOptions[i], this, 300 + i);
        } else {
          levelButtons[0][i] = createCheckBox(rowSpacing, rowTop + ((i > 4) ? i - 1 : j) * rowHeight, Caption.autoOptions[i], this, 300 + i);
        }
        panel.addToTab(levelButtons[0][i], 0);
      }
      // Option 2 can't be toggled here; its label is drawn by paint on tab 0, and its event is
      // what turns auto-play on and off.
      levelButtons[0][2].disabled = true;
      // Options 7 and 9 are unlocked by the player's flags value (at least 5, and above 0);
      // startThreads checks this again each time it runs.
      levelButtons[0][7].disabled = (Player.getInstance().flags < 5);
      levelButtons[0][9].disabled = (Player.getInstance().flags <= 0);
      levelButtons[1] = new CheckBox[Caption.pickupOptions.length];
      for (int i = 0; i < levelButtons[1].length; i++)
      {
        // The first pickup option sits at the left margin and the rest are indented 25 px beneath
        // it.
        levelButtons[1][i] = createCheckBox(rowSpacing + ((i > 0) ? 25 : 0), rowTop + i * rowHeight, Caption.pickupOptions[i], this, 201 + i);
        // Row 0 reads slot 17 through isAutoPickupOn (any value of 0 or more counts as on), while
        // the others are checked only when slot 20+i is exactly 0.
        levelButtons[1][i].checked = (i == 0 ? isAutoPickupOn() : settings[(20 + i)] == 0);
        panel.addToTab(levelButtons[1][i], 1);
      }
      keyBindingChoices = new StringTable[7];
      
      // Nineteen steps from 5% to 95%; index 9 is "50%", which is the default loadSettings puts in
      // slots 10 and 11.
      keyBindingChoices[0] = new StringTable(400, new String[] { "5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%", "45%", "50%", "55%", "60%", "65%", "70%", "75%", "80%", "85%", "90%", "95%" });
      keyBindingChoices[1] = new StringTable(401, new String[] { "5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%", "45%", "50%", "55%", "60%", "65%", "70%", "75%", "80%", "85%", "90%", "95%" });
      keyBindingChoices[2] = new StringTable(402, Caption.limitChoices);
      keyBindingChoices[3] = new StringTable(403, Caption.targetChoices);
      keyBindingChoices[4] = new StringTable(404, Caption.targetChoices);
      keyBindingChoices[5] = new StringTable(405, Caption.modeChoices);
      keyBindingChoices[6] = new StringTable(406, Caption.levelChoices);
      volumeSliders = new ItemList[keyBindingChoices.length];
      // Lists 0-2 share x = width-188. List 0 sits at rowTop+19 and list 2 at rowTop-1. List 1 is
      // created at the top right and then moved to rowTop+39. Lists 3 and 4 are at x 129 on rows 1
      // and 2, and lists 5 and 6 are at fixed heights 181 and 161.
      for (int i = 0; i < volumeSliders.length; i++) {
        if (i == 0)
        {
          volumeSliders[i] = createItemList(width - 8 - 180, rowTop + i * rowHeight - 1 + rowHeight, 55, 5, keyBindingChoices[i], this, 0);
        }
        else if (i == 1)
        {
          volumeSliders[i] = createItemList(width - 8 - 63, rowTop - 1, 55, 5, keyBindingChoices[i], this, 0);
          volumeSliders[i].setPosition(width - 8 - 180, rowTop + rowHeight - 1 + rowHeight);
        }
        else if (i == 2)
        {
          volumeSliders[i] = createItemList(width - 8 - 180, rowTop + i * rowHeight - 1 - 2 * rowHeight, 55, 5, keyBindingChoices[i], this, 0);
        }
        else if (i == 3)
        {
          volumeSliders[i] = createItemList(129, rowTop - 1 + rowHeight, 125, 5, keyBindingChoices[i], this, 0);
        }
        else if (i == 4)
        {
          volumeSliders[i] = createItemList(129, rowTop + rowHeight - 1 + rowHeight, 125, 5, keyBindingChoices[i], this, 0);
        }
        else if (i == 5)
        {
          volumeSliders[i] = createItemList(129, 181, 125, 5, keyBindingChoices[i], this, 1);
        }
        else if (i == 6)
        {
          volumeSliders[i] = createItemList(190, 181 - rowHeight, 64, 5, keyBindingChoices[i], this, 1);
        }
        panel.addToTab(volumeSliders[i], 0);
      }
      dropdownButtons = new ItemList[1];
      StringTable qualityNames = new StringTable(500, Caption.qualityChoices);
      // Table id 500 sends its events to settings[30], which getFrameRate also reads.
      dropdownButtons[0] = createItemList(width - 8 - 145, rowTop + rowHeight - 2, 123, 5, qualityNames, this, 0);
      // A stored value of 0 or below opens the list at index 0.
      dropdownButtons[0].setSelectedIndex(settings[30] > 0 ? settings[30] : 0);
      panel.addToTab(dropdownButtons[0], 1);
      // The tab-2 toggles read flags held by Settings, not the byte array, so they are saved
      // through Settings rather than saveSettings.
      soundToggle = createToggle(rowSpacing, rowTop, Caption.soundLabel, 1001);
      soundToggle.checked = Settings.getInstance().getFlag(0);
      panel.addToTab(soundToggle, 2);
      musicToggle = createToggle(rowSpacing, rowTop + 20, Caption.musicLabel, 1002);
      musicToggle.checked = Settings.getInstance().getFlag(1);
      panel.addToTab(musicToggle, 2);
      hintToggle = createToggle(130, rowTop, Caption.hintLabel, 1004);
      hintToggle.checked = Settings.getInstance().getFlag(11);
      panel.addToTab(hintToggle, 2);
      // Moves the language radios down 20 px when opened from a GameScreen, where more controls
      // are added on this tab.
      int k = parentScreen instanceof GameScreen ? 20 : 0;
      // Group id 1000 starts at Settings value 9. The radios join it in creation order, and
      // languageButton ends up holding only the last one created.
      languageChoice = new SelectionGroup(1000, Settings.getInstance().getValue(9));
      languageButton = createRadioButton(rowSpacing, rowTop + 45 + k, Caption.languagePrimary, this, languageChoice);
      panel.addToTab(languageButton, 2);
      languageButton = createRadioButton(rowSpacing, rowTop + 70 + k, Caption.languageSecondary, this, languageChoice);
      panel.addToTab(languageButton, 2);
      if (Gdx.app.getType() == ApplicationType.Desktop)
      {
        languageButton = createRadioButton(rowSpacing, rowTop + 95 + k, Caption.languageDesktopOnly, this, languageChoice);
        panel.addToTab(languageButton, 2);
      }
      if ((parentScreen instanceof GameScreen))
      {
        vibrationToggle = createToggle(130, rowTop + 20, Caption.vibrationLabel, 1003);
        vibrationToggle.checked = Settings.getInstance().getFlag(10);
        panel.addToTab(vibrationToggle, 2);
        extraSliders = new ItemList[1];
        if (Gdx.app.getType() == ApplicationType.Desktop)
        {
          fullscreenToggle = createToggle(rowSpacing, rowTop + 40, Caption.fullscreenLabel, 1006);
          fullscreenToggle.checked = Settings.getInstance().getFlag(18);
          panel.addToTab(fullscreenToggle, 2);
          // Shifts the resolution radios and the extra list 20 px down, below the fullscreen
          // toggle.
          rowTop += 20;
          // Two radios in group 1005: index 1 means flag 12 is set. Event 1005 writes the flag
          // back and asks the game screen to relayout.
          resolutionChoice = new SelectionGroup(1005, Settings.getInstance().getFlag(12) ? 1 : 0);
          resolutionButton = createRadioButton(130, rowTop + 45, Caption.resolutionLabel, this, resolutionChoice);
          panel.addToTab(resolutionButton, 2);
          frameRateButton = createRadioButton(130, rowTop + 70, Caption.frameRateLabel, this, resolutionChoice);
          panel.addToTab(frameRateButton, 2);
          StringTable windowSizes = new StringTable(600, Caption.windowSizeChoices);
          // The window-size list only matters in fullscreen, so event 1006 enables or disables it
          // together with the toggle.
          extraSliders[0] = createItemList(130, rowTop + 20, 115, 5, windowSizes, this, 0);
          extraSliders[0].setSelectedIndex(Settings.getInstance().getValue(19) > 0 ? Settings.getInstance().getValue(19) : 0);
          panel.addToTab(extraSliders[0], 2);
          extraSliders[0].setDisabled(!fullscreenToggle.checked);
        }
        else
        {
          rowTop += 20;
          resolutionChoice = new SelectionGroup(1005, Settings.getInstance().getFlag(12) ? 1 : 0);
          resolutionButton = createRadioButton(130, rowTop + 45, Caption.resolutionLabel, this, resolutionChoice);
          panel.addToTab(resolutionButton, 2);
          frameRateButton = createRadioButton(130, rowTop + 70, Caption.frameRateLabel, this, resolutionChoice);
          panel.addToTab(frameRateButton, 2);
          StringTable displayModes = new StringTable(700, Caption.displayModeChoices);
          // Shows every display mode at once (rows = number of choices); event 700 closes the
          // dialog when index 2 is picked.
          extraSliders[0] = createItemList(rowSpacing, rowTop + 20, 115, Caption.displayModeChoices.length, displayModes, this, 0);
          extraSliders[0].setSelectedIndex(Settings.getInstance().getValue(18) > 0 ? Settings.getInstance().getValue(18) : 0);
          panel.addToTab(extraSliders[0], 2);
        }
      }
      if (Gdx.app.getType() == ApplicationType.Desktop)
      {
        rowHeight = 24;
        // Parked off-screen at (-200,-200) and disabled until a key row is touched.
        backButton3 = createTextInput(-200, -200, 100, "", this, 1083, 0);
        backButton3.inputType = 1;
        backButton3.setDisabled(true);
        backButton3.captureKeys = true;
        keyItems = new Slider[Caption.keyActions.length];
        // Placed at x 9, 30 px under the header, with rowHeight*5 visible height, rowHeight per
        // row and keyActions.length rows.
        keyList = new Slider((byte)1, 9, getContentTop() + 30, width - 10, rowHeight * 5, rowHeight, Caption.keyActions.length);
        keyBindingButtons = new Button[keyList.count];
        // buildKeyBindings reads keyCodes[0..keyList.count-1], so the loaded array has to have at
        // least that many entries.
        keyCodes = FileStore.loadKeyCodes();
        buildKeyBindings();
        // Event id 5000 restores the default bindings in handleHit.
        helpButton = createButton(width / 2 - 30, height - 30, Caption.resetKeysLabel, this, 5000, -8);
        panel.addToTab(helpButton, 3);
      }
      refreshButtons();
      // Reopens whichever tab startThreads last recorded in GameScreen.optionsTab.
      panel.select(GameScreen.optionsTab);
    }
    catch (Exception e)
    {
      // A failure is only logged, and the screen stays with whatever widgets were built before it.
      Util.logError(e);
    }
  }
  
  /**
   * Rebuilds every row's button from keyCodes, so it must run again after any change to the codes.
   * Each button sits at x width-110 and y i*step inside the list. Arrow keys 19-22 pass icon ids
   * -19 to -22 with an empty label; any other key is labelled by Keys.toString with icon -23. Each
   * row also gets a fresh ProxySlider of the button's size tied to keyList.
   */
  final void buildKeyBindings()
  {
    for (int i = 0; i < keyList.count; i++)
    {
      // arrow keys (19-22) are shown by icon, every other key by its name
      switch (keyCodes[i])
      {
      case 19: 
        keyBindingButtons[i] = new Button(width - 30 - 80, i * keyList.step, 0, 0, "", this, 1000, -19);
        break;
      case 20: 
        keyBindingButtons[i] = new Button(width - 30 - 80, i * keyList.step, 0, 0, "", this, 1000, -20);
        break;
      case 21: 
        keyBindingButtons[i] = new Button(width - 30 - 80, i * keyList.step, 0, 0, "", this, 1000, -21);
        break;
      case 22: 
        keyBindingButtons[i] = new Button(width - 30 - 80, i * keyList.step, 0, 0, "", this, 1000, -22);
        break;
      default: 
        keyBindingButtons[i] = new Button(width - 30 - 80, i * keyList.step, 0, 0, Keys.toString(keyCodes[i]), this, 1000, -23);
      }
      keyBindingButtons[i].setSize(30, rowHeight - 4);
      keyItems[i] = new ProxySlider((byte)1, 0, 0, keyBindingButtons[i].width, keyBindingButtons[i].height, keyBindingButtons[i].height, 1, keyList);
    }
  }
  
  /**
   * Pushes the byte array back into the tab-0 widgets and the first pickup checkbox. A checkbox is
   * ticked when its slot isn't -1, and option 10 reads slot 40.
   */
  public final void refreshButtons()
  {
    for (int i = 0; i < levelButtons[0].length; i++) {
      // option 10 is stored at index 40
      if (i == 10) {
        levelButtons[0][i].checked = (settings[40] != -1);
      } else {
        levelButtons[0][i].checked = (settings[i] != -1);
      }
    }
    for (int i = 0; i < volumeSliders.length; i++)
    {
      // A negative stored selection, such as the -1 in an unset slot, opens the list at index 0.
      int j = settings[(i + 10)];
      if (j < 0) {
        j = 0;
      }
      volumeSliders[i].setSelectedIndex(j);
    }
    levelButtons[1][0].checked = isAutoPickupOn();
  }
  
  public final boolean isActive()
  {
    return active;
  }
  
  /**
   * Always clears the selected target and the target cache. Switching on records the map id and
   * the player's x and y, stops the player moving and saves the array; switching off only resets
   * activeSlot.
   */
  public final void setActive(boolean flag)
  {
    GameScreen.getInstance().selectedTarget = -1;
    active = flag;
    if (flag)
    {
      activeSlot = GameScreen.getInstance().mapId;
      savedSlot = GameScreen.getInstance().mapId;
      savedLevel = Player.getInstance().x;
      savedStage = Player.getInstance().y;
      GameScreen.getInstance().stopMoving();
      saveSettings();
    }
    else
    {
      activeSlot = -1;
    }
    paused2 = active;
    GameScreen.getInstance().targetCache.clear();
  }
  
  /**
   * Returns 0 while option 0 is off. Otherwise it reads the percentage at the index in slot 10,
   * dropping the "%": index 9 gives 50.
   */
  public final int getSoundVolume()
  {
    if (settings[0] == -1) {
      return 0;
    }
    // An out-of-range index is set back to 0 in the array itself, so the next saveSettings keeps
    // that change.
    if ((settings[10] < 0) || (settings[10] >= keyBindingChoices[0].strings.length)) {
      settings[10] = 0;
    }
    return Integer.parseInt(keyBindingChoices[0].strings[settings[10]].replaceAll("%", ""));
  }
  
  public final int getMusicVolume()
  {
    // Same as the sound volume, but gated by option 1 and reading slot 11 from table 1.
    if (settings[1] == -1) {
      return 0;
    }
    if ((settings[11] < 0) || (settings[11] >= keyBindingChoices[1].strings.length)) {
      settings[11] = 0;
    }
    return Integer.parseInt(keyBindingChoices[1].strings[settings[11]].replaceAll("%", ""));
  }
  
  /**
   * Gated by option 7. It returns list 5's index plus one, so index 0 gives 1 and 0 is kept to
   * mean off.
   */
  public final int getDifficultyLevel()
  {
    if (settings[7] == -1) {
      return 0;
    }
    return settings[15] + 1;
  }
  
  /**
   * Returns 0 unless auto-play is active. Otherwise it turns list 2's entry into a number, with an
   * out-of-range index treated as 0; the default index is 3.
   */
  public final int getScanRange()
  {
    if (!active) {
      return 0;
    }
    if ((settings[12] < 0) || (settings[12] >= keyBindingChoices[2].strings.length)) {
      settings[12] = 0;
    }
    // the last choice means no limit
    if (settings[12] == keyBindingChoices[2].strings.length - 1) {
      return 100000;
    }
    return Integer.parseInt(keyBindingChoices[2].strings[settings[12]].replaceAll("%", ""));
  }
  
  /**
   * True unless option 4 is stored as -1; the name doesn't match the sound toggle, which lives in
   * Settings flag 0.
   */
  public final boolean hasSoundEffects()
  {
    if (settings[4] != -1) {
      return true;
    }
    return false;
  }
  
  /**
   * True unless option 5 is stored as -1; option 8 clears it when checked.
   */
  public final boolean hasMusic()
  {
    if (settings[5] != -1) {
      return true;
    }
    return false;
  }
  
  /**
   * List 3's selection (slot 13), with negatives read as 0.
   */
  public final int getLanguageIndex()
  {
    if (settings[13] < 0) {
      return 0;
    }
    return settings[13];
  }
  
  /**
   * List 4's selection (slot 14), with negatives read as 0.
   */
  public final int getResolutionIndex()
  {
    if (settings[14] < 0) {
      return 0;
    }
    return settings[14];
  }
  
  /**
   * The quality list's selection (slot 30), with negatives read as 0.
   */
  public final int getFrameRate()
  {
    if (settings[30] < 0) {
      return 0;
    }
    return settings[30];
  }
  
  /**
   * Slot 17: any value of 0 or more counts as on, and -1 as off.
   */
  public final boolean isAutoPickupOn()
  {
    if (settings[17] >= 0) {
      return true;
    }
    return false;
  }
  
  /**
   * These five getters read pickup options 1 to 5 (slots 21-25) the same way.
   */
  public final boolean isGoldPickupOn()
  {
    if (settings[21] >= 0) {
      return true;
    }
    return false;
  }
  
  public final boolean isShowHints()
  {
    if (settings[22] >= 0) {
      return true;
    }
    return false;
  }
  
  public final boolean isShowFps()
  {
    if (settings[23] >= 0) {
      return true;
    }
    return false;
  }
  
  public final boolean isFullscreen()
  {
    if (settings[24] >= 0) {
      return true;
    }
    return false;
  }
  
  public final boolean isVsync()
  {
    if (settings[25] >= 0) {
      return true;
    }
    return false;
  }
  
  public void saveSettings()
  {
    // Saved under a key built from the player id, so each player keeps a separate array.
    FileStore.save("auto" + Player.getInstance().id, settings);
  }
  
  public final void loadSettings()
  {
    // A stored array shorter than 50 bytes is thrown away completely and replaced by defaults.
    settings = FileStore.load("auto" + Player.getInstance().id);
    if ((settings == null) || (settings.length < 50))
    {
      // nothing stored for this player yet: -1 marks an option as off, the rest get their defaults
      settings = new byte[50];
      // Default trace: every slot starts at -1. Options 3 and 6 become 0 (on), slots 10 and 11
      // become 9 (50%), slot 12 becomes 3, slots 13-16, 17, 19, 21-25 and 30 become 0, and slots
      // 20 and 40 stay -1.
      for (int i = 0; i < settings.length; i++)
      {
        settings[i] = -1;
        if ((i == 3) || (i == 6)) {
          settings[i] = 0;
        }
        if ((i == 10) || (i == 11)) {
          settings[i] = 9;
        } else if (i == 12) {
          settings[i] = 3;
        } else if (i == 15) {
          settings[i] = 0;
        } else if ((i >= 10) && (i <= 16)) {
          settings[i] = 0;
        } else if (i == 17) {
          settings[i] = 0;
        } else if (i == 19) {
          settings[i] = 0;
        } else if ((i >= 21) && (i <= 25)) {
          settings[i] = 0;
        } else if (i == 30) {
          settings[i] = 0;
        }
      }
    }
  }
  
  @Override
  public final void handleHit(MapObject area, int touchX, int touchY)
  {
    // Kinds 4000-4999 come from the key rows in createHitAreas. The kind is rebased to the row
    // index before the area is handed to KeyInputListener.
    if ((area.kind >= 4000) && (area.kind < 5000))
    {
      // a key binding row was touched: open the key capture input for it
      area.kind -= 4000;
      backButton3.setText("");
      backButton3.setDisabled(false);
      // Centred across the dialog and placed 122 px above the bottom of the screen, so it is
      // visible while the keyboard is open.
      backButton3.setPosition((width - 8) / 2 - backButton3.width / 2, Game2.getInstance().screenHeight - 122);
      bringToFront(backButton3); // the capture field takes the keys typed while the keyboard is open
      TextureUtil.openKeyboard(backButton3, "", "", backButton3.inputType, backButton3.maxLength);
      TextureUtil.screen.keyboard = new KeyInputListener(this, area);
      return;
    }
    switch (area.kind)
    {
    case 2000: 
      // A tab-bar hit with no pressed tab does nothing.
      if (area.anchor.pressedIndex >= 0) {
        panel.select(area.anchor.pressedIndex);
        return;
      }
      break;
    case 3000: 
      // Kinds 3000-3002 need player level 10 or more. Each one turns auto-play off, raises its
      // request flag, sets a game mode and closes the dialog.
      if (Player.getInstance().getLevel() < 10)
      {
        Game2.getInstance().host.showMessage(Caption.levelTooLow, -2560);
        return;
      }
      setActive(false);
      restartRequested = true;
      GameScreen.getInstance();
      GameScreen.setMode(99);
      goBack();
      break;
    case 3001: 
      if (Player.getInstance().getLevel() < 10)
      {
        Game2.getInstance().host.showMessage(Caption.levelTooLow, -2560);
        return;
      }
      setActive(false);
      quitRequested = true;
      GameScreen.getInstance();
      GameScreen.setMode(28);
      goBack();
      break;
    case 3002: 
      if (Player.getInstance().getLevel() < 10)
      {
        Game2.getInstance().host.showMessage(Caption.levelTooLow, -2560);
        return;
      }
      setActive(false);
      loadRequested = true;
      GameScreen.getInstance();
      GameScreen.setMode(99);
      goBack();
      break;
    case 5000: 
      // restore the default key bindings
      keyCodes = new short[] { 45, 51, 33, 46, 48, 19, 20, 21, 22, 34 };
      buildKeyBindings();
      // The new codes are mapped into input handling first and then saved.
      GameInputHandler.mapKeys(keyCodes);
      saveKeyBindings();
    }
  }
  
  final void saveKeyBindings()
  {
    // Writes exactly ten shorts, so keyCodes needs at least ten entries; with fewer, the exception
    // is logged and nothing is saved. The writer is closed in finally on every path.
    PacketWriter writer = null;
    try
    {
      writer = new PacketWriter();
      writer.writeShort(keyCodes[0]);
      writer.writeShort(keyCodes[1]);
      writer.writeShort(keyCodes[2]);
      writer.writeShort(keyCodes[3]);
      writer.writeShort(keyCodes[4]);
      writer.writeShort(keyCodes[5]);
      writer.writeShort(keyCodes[6]);
      writer.writeShort(keyCodes[7]);
      writer.writeShort(keyCodes[8]);
      writer.writeShort(keyCodes[9]);
      FileStore.save("arr_keys", writer.buffer.toByteArray());
      FileStore.loadKeyCodes();
    }
    catch (Exception e)
    {
      Util.logError(e);
    }
    finally
    {
      if (writer != null) {
        writer.close();
      }
    }
  }
  
  /**
   * Built on first use. Every call resyncs the widgets from the array, so callers always see
   * current values.
   */
  public static OptionsScreen getInstance()
  {
    if (instance == null) {
      instance = new OptionsScreen();
    }
    instance.refreshButtons();
    return instance;
  }
  
  /**
   * Passing null makes the next getInstance build a new screen.
   */
  public static void setInstance(OptionsScreen screen)
  {
    instance = screen;
  }
  
  @Override
  public final void postEventFrom(int id, Object source, Widget widget)
  {
    try
    {
      // Id 100 sends packet -15 with group 2's selection, where 0 stays 0 and n becomes n+1 (so 1
      // is sent as 2). A failed send is ignored and the dialog closes either way.
      if (id == 100)
      {
        try
        {
          Packet packet = new Packet((byte)-15);
          packet.writeByte(choiceGroups[2].findSelected() == 0 ? 0 : choiceGroups[2].findSelected() + 1);
          packet.enqueue();
        }
        catch (Exception e) {}
        goBack();
        return;
      }
      if (id == 200)
      {
        SelectionGroup group = (SelectionGroup)source;
        // The value written is the group's count field.
        settings[16] = ((byte)group.count);
      }
      else if ((id >= 201) && (id < 300))
      {
        // Pickup checkbox 0 writes slot 17 and the others write slot 20+id. Checking any of the
        // others also copies the quality list value into slot 30.
        id -= 201;
        switch (id)
        {
        case 0: 
          settings[17] = ((byte)(levelButtons[1][0].checked ? 0 : -1));
          break;
        default: 
          settings[(20 + id)] = ((byte)(levelButtons[1][id].checked ? 0 : -1));
          if (levelButtons[1][id].checked) {
            settings[30] = ((byte)dropdownButtons[0].model.size);
          }
          break;
        }
        // Clears the target cache so targets are picked again under the new pickup rules.
        GameScreen.getInstance().targetCache.clear();
      }
      else if ((id >= 300) && (id < 400))
      {
        id -= 300;
        // Option 10 is stored in slot 40, not slot 10, because slot 10 holds list 0.
        if (id == 10) {
          settings[40] = ((byte)(levelButtons[0][id].checked ? 0 : -1));
        } else {
          settings[id] = ((byte)(levelButtons[0][id].checked ? 0 : -1));
        }
        if (id == 2) {
          setActive(levelButtons[0][id].checked);
        }
        if ((id == 7) && (levelButtons[0][id].checked))
        {
          Game2.getInstance().host.showScrollMessage(Caption.rankOptionNotice, -2560);
        }
        if ((id == 9) && (levelButtons[0][id].checked))
        {
          Game2.getInstance().host.showScrollMessage(Caption.vipOptionNotice, -2560);
        }
        // options 5 and 8 exclude each other
        if ((id == 8) && (levelButtons[0][id].checked))
        {
          levelButtons[0][5].checked = false;
          settings[5] = -1;
        }
        if ((id == 5) && (levelButtons[0][id].checked))
        {
          levelButtons[0][8].checked = false;
          settings[8] = -1;
        }
      }
      else if ((id >= 400) && (id < 500))
      {
        id -= 400;
        // List id i writes the model's size value into slot 10+i; for example, list 3 writes slot
        // 13, which getLanguageIndex reads.
        settings[(id + 10)] = ((byte)volumeSliders[id].model.size);
      }
      else if ((id >= 500) && (id < 600))
      {
        id -= 500;
        settings[(id + 30)] = ((byte)dropdownButtons[id].model.size);
        
        GameScreen.getInstance().targetCache.clear();
      }
      else if (id == 600)
      {
        // The window size is applied straight away through GameApp.applyDisplay.
        Settings.getInstance().setInt(19, extraSliders[0].model.size);
        GameApp.applyDisplay();
      }
      else if (id == 700)
      {
        Settings.getInstance().setInt(18, extraSliders[0].model.size);
        if (extraSliders[0].model.size == 2) {
          goBack();
        }
        settingsDirty = true;
      }
      else
      {
        switch (id)
        {
        case 1000: 
          Settings.getInstance().setInt(9, languageChoice.count);
          break;
        case 1006: 
          if (Gdx.app.getType() == ApplicationType.Desktop) {
            extraSliders[0].setDisabled(!fullscreenToggle.checked);
          }
          Settings.getInstance().setFlag(18, fullscreenToggle.checked);
          settingsDirty = true;
          GameApp.applyDisplay();
          break;
        case 1001: 
          AudioManager.getInstance().setSoundEnabled(soundToggle.checked);
          break;
        case 1002: 
          AudioManager.getInstance().setMusicEnabled(musicToggle.checked);
          break;
        case 1003: 
          Settings.getInstance().setFlag(10, vibrationToggle.checked);
          break;
        case 1004: 
          Settings.getInstance().setFlag(11, hintToggle.checked);
          break;
        case 1005: 
          // Radio index 1 sets flag 12, and any other index clears it.
          Settings.getInstance().setFlag(12, resolutionChoice.count == 1);
          
          GameScreen.getInstance().relayout();
        }
      }
      // The array is saved only from tabs 0 and 1, whose widgets write it; the tab-2 handlers
      // write Settings instead.
      if ((panel.tabs.size == 0) || (panel.tabs.size == 1)) {
        saveSettings();
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Writes slot 17 and saves at once, without touching the pickup checkbox; refreshButtons brings
   * that checkbox up to date.
   */
  public final void setAutoPickupOn(boolean autoPickup) {
    settings[17] = ((byte)(autoPickup ? 0 : -1));
    saveSettings();
  }
  
  /**
   * False while the game screen is busy. Otherwise it is true only when auto-play is active and
   * option 10 (slot 40) is stored as 0.
   */
  public final boolean canContinue() {
    if (GameScreen.getInstance().isBusy()) {
      return false;
    }
    if ((active) && (settings[40] == 0)) {
      return true;
    }
    return false;
  }
  
  /**
   * True only when slot 8 is exactly 0, which is what checking option 8 stores.
   */
  public final boolean isNoAds() {
    if (settings[8] == 0) {
      return true;
    }
    return false;
  }
  
  @Override
  public final void postEvent(int i, Object obj) {}
  
  @Override
  public final Vector createHitAreas()
  {
    // Starts from the base areas and then adds the tab bar, so tab hits reach handleHit as kind
    // 2000.
    Vector areas = super.createHitAreas();
    areas.addElement(panel.createHitArea());
    if (panel.tabs.size == 3) {
      for (int i = 0; i < keyBindingButtons.length; i++)
      {
        // The row's screen position is the list origin plus the button offset minus the scroll
        // position. For example, with the list at y 60, step 24 and pos 48, row 2 lands at
        // 60+48-48 = 60, the top visible row.
        int j = keyList.x + keyBindingButtons[i].x;int k = keyList.y + keyBindingButtons[i].y - keyList.pos;
        // only rows lying fully inside the visible list are touchable
        if ((!Util.isInside(keyList.x, keyList.y, keyList.x + keyList.width, keyList.y + keyList.height, j, k)) || (!Util.isInside(keyList.x, keyList.y, keyList.x + keyList.width, keyList.y + keyList.height, j + keyBindingButtons[i].width, k + keyBindingButtons[i].height))) {
          continue;
        }
        keyItems[i].x = ((short)j);keyItems[i].y = ((short)k);
        areas.addElement(new MapObject(4000 + i, keyItems[i].x, keyItems[i].y, keyItems[i].x + keyItems[i].width, keyItems[i].y + keyItems[i].height, keyItems[i], this));
      }
      // The whole list is added after its rows under kind 1002, so it covers only the parts that
      // no row area covers.
      areas.addElement(new MapObject(1002, keyList.x, keyList.y, keyList.x + keyList.width, keyList.y + keyList.height, keyList, this));
    }
    return areas;
  }
  
  @Override
  public final void paint(Graphics g) {
    drawWindowFull(g, x, y, width, height, Caption.optionsTitle, (byte)2, showCloseButton);
    
    panel.paint(g);
    if (panel.tabs.size == 0)
    {
      // Option 2 is drawn as plain black text (ARGB 0xFF000000) at (16,70), since its checkbox is
      // disabled.
      TextStyle.drawTextAligned(TextStyle.style0, g, Caption.autoOptions[2], 16, 70, 0, -1, -16777216);
    }
    else if (panel.tabs.size == 3)
    {
      drawPanel(g, 30, getContentTop() + 25, width - 8 - 60, height - 72, -22, 84, 5, 1, 1);
      
      // Rows are drawn clipped to the list. Each button is drawn by moving the origin to its
      // offset and moving it back, so the next row starts from the list origin.
      clipTo(g, keyList);
      int originX = g.translateX;
      int originY = g.translateY;
      for (int i = 0; i < keyList.count; i++)
      {
        if (keyList.isPosVisible(i * keyList.step))
        {
          TextStyle.drawTextAligned(TextStyle.style0, g, Caption.keyActions[i], 50, i * keyList.step + 10, 0, -1, -16777216);
          
          setOrigin(g, originX + keyBindingButtons[i].x, originY + keyBindingButtons[i].y);
          
          keyBindingButtons[i].paint(g);
          setOrigin(g, originX, originY);
        }
      }
      resetClip(g);
      // Drawn after the clip is reset, so it can paint outside the rows' area.
      keyList.paintWithOffset(g, -57, -12);
    }
  }
  
  @Override
  public final void startThreads()
  {
    panel.update();
    // Keeps the current tab so that a newly built screen reopens on it.
    GameScreen.optionsTab = panel.tabs.size;
    if (keyList != null) {
      keyList.startThreads();
    }
    // tutorial: point at the next thing to set up
    if ((GameScreen.getInstance().hoverIndex == 0) && (GameScreen.getInstance().selectedIndex == 1))
    {
      // With options 0 and 1 both checked, it points near the top-right corner. On tab 0 it points
      // at whichever of the two checkboxes is still unchecked, but only when no list is open, so
      // the pointer doesn't cover a dropdown. On other tabs it points near the tab bar.
      if ((levelButtons[0][0].checked) && (levelButtons[0][1].checked))
      {
        Game2.getInstance().tracker.trackState(x + width - 5, y + 5);
        Game2.getInstance().tracker.active = true;
      }
      else if (panel.tabs.size == 0)
      {
        if (pendingTab == 0) {
          pendingTab = 1;
        }
        int i = 0;
        for (int j = 0; j < volumeSliders.length; j++) {
          if (volumeSliders[j].expanded)
          {
            i = 1;
            break;
          }
        }
        if (i == 0) {
          if (!levelButtons[0][0].checked)
          {
            Game2.getInstance().tracker.trackState(x + 23, y + 90);
            Game2.getInstance().tracker.active = true;
          }
          else if (!levelButtons[0][1].checked)
          {
            Game2.getInstance().tracker.trackState(x + 23, y + 110);
            Game2.getInstance().tracker.active = true;
          }
        }
      }
      else
      {
        Game2.getInstance().tracker.trackState(x + 60, y + 42);
        Game2.getInstance().tracker.active = true;
      }
    }
    // Checked again each time this runs, so unlocks take effect while the dialog is open; lists 5
    // and 6 follow the same gates as options 7 and 9.
    levelButtons[0][7].disabled = (Player.getInstance().flags < 5);
    levelButtons[0][9].disabled = (Player.getInstance().flags <= 0);
    volumeSliders[5].setDisabled(Player.getInstance().flags < 5);
    volumeSliders[6].setDisabled(Player.getInstance().flags <= 0);
  }
  
  @Override
  public final void goBack()
  {
    try
    {
      // Before closing, it sends a slot removal when the current entry's id is 43. Any error there
      // is ignored, so super.goBack always runs.
      if ((GameScreen.getInstance().getCurrentEntry() != null) && (GameScreen.getInstance().getCurrentEntry().id == 43))
      {
        GameScreen.getInstance();
        GameScreen.sendSlotRemove(92);
      }
    }
    catch (Exception e) {}
    super.goBack();
  }
  
  /**
   * Clears the three request flags that hit kinds 3000-3002 set.
   */
  public static void resetFlags()
  {
    loadRequested = false;
    quitRequested = false;
    restartRequested = false;
  }
  
  /**
   * Resyncs only the sound and music toggles from Settings; the other tab-2 controls keep their
   * current state.
   */
  public final void refreshToggles() {
    soundToggle.checked = Settings.getInstance().getFlag(0);
    musicToggle.checked = Settings.getInstance().getFlag(1);
  }
  /** Auto-play answers a confirmation panel by itself (option 6). */
  public final boolean isConfirmPrompt() {
    // Default 0 from loadSettings, so this is on unless the player has cleared option 6.
    return settings[6] != -1;
  }

  /**
   * The helpers below only pass their arguments on to the base-class methods, in the same order.
   */
  private void setDialogSize(int w, int h) {
    layoutCentered(w, h);
  }

  /**
   * Widgets are positioned relative to the header height, so the tab bar sits directly under the
   * title.
   */
  private int getContentTop() {
    return getHeaderHeight();
  }

  private CheckBox createCheckBox(int x, int y, String label, WidgetContainer owner, int id) {
    return addCheckBox(x, y, label, owner, id);
  }

  private CheckBox createToggle(int x, int y, String label, int id) {
    return addCheckBox(x, y, label, id);
  }

  private RadioButton createRadioButton(int x, int y, String label, WidgetContainer owner, SelectionGroup group) {
    return addMenuItem(x, y, label, owner, group);
  }

  private ItemList createItemList(int x, int y, int w, int rows, StringTable labels, WidgetContainer owner, int mode) {
    return addListBox(x, y, w, rows, labels, owner, mode);
  }

  private Component createTextInput(int x, int y, int w, String text, WidgetContainer owner, int id, int mode) {
    return addTextField(x, y, w, text, owner, id, mode);
  }

  private Button createButton(int x, int y, String label, WidgetContainer owner, int id, int type) {
    return addButton(x, y, label, owner, id, type);
  }

  private void drawPanel(Graphics g, int x, int y, int w, int h, int bgTex, int cornerIcon, int edgeTex, int insetX, int insetY) {
    drawFrame(g, x, y, w, h, bgTex, cornerIcon, edgeTex, insetX, insetY);
  }

  private void clipTo(Graphics g, Slider list) {
    paintWith(g, list);
  }

  private void setOrigin(Graphics g, int x, int y) {
    placeAt(g, x, y);
  }

  /**
   * Used after the key rows are drawn, to end the clipping set up by clipTo.
   */
  private void resetClip(Graphics g) {
    prepareGraphics(g);
  }
}
