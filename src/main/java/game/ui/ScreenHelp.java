/*
 * Builds a settings window whose widgets sit on two tabs and turns widget events into settings
 * writes, audio switches or a window resize. The constructor reads the current flags, a stored
 * value and the stored screen size to preset each widget, then puts the toggles and setting
 * choices on tab 0 and the resolution choices on tab 1. postEventFrom maps each widget's action id
 * to its effect, and handleHit switches tabs. The tab bar is painted and given a hit area only on
 * desktop.
 */
package game.ui;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import java.util.Vector;

public final class ScreenHelp extends PagedScreen {

	private CheckBox soundToggle;
	private CheckBox musicToggle;
	private CheckBox optionToggle;
	private SelectionGroup settingSelector;
	private SelectionGroup resolutionSelector;
	private TabBar menuBar;
	/**
	 * Index of the resolution choice last applied. The constructor overwrites the initial 2, and
	 * postEventFrom compares against it so that choosing the current entry again does nothing.
	 */
	private int lastResolution = 2;

	public ScreenHelp(GameContext owner) {
		this.layer = owner;
		// On desktop the window is 20 taller and every widget moves down 15, so the first checkbox
		// lands at y 60 instead of 45, leaving room for the extra desktop-only setting entry.
		int offset = 0;
		if (Gdx.app.getType() == ApplicationType.Desktop) {
			setSize(240, 186);
			offset = 15;
		} else {
			setSize(240, 166);
		}
		// Id 2000 is the kind that handleHit matches to pass tab presses to the bar.
		StringTable serverList = new StringTable(2000, Caption.tabTitles);
		int tabY = getHeaderHeight();
		this.menuBar = new TabBar(serverList, 4, tabY, width - 8, 23, 60, this);

		// The last argument of each addCheckBox call is the action id that postEventFrom switches
		// on. Each checkbox is preset from a Settings flag before it is shown.
		this.soundToggle = addCheckBox(15, 45 + offset, Caption.musicLabel, 1001);
		CheckBox soundBox;
		soundBox = this.soundToggle;
		boolean soundOn = Settings.getInstance().getFlag(1);
		CheckBox soundBoxAlias = soundBox;
		soundBox.checked = soundOn;

		this.musicToggle = addCheckBox(15, 65 + offset, Caption.soundLabel, 1002);
		CheckBox musicBox;
		musicBox = this.musicToggle;
		boolean musicOn = Settings.getInstance().getFlag(0);
		CheckBox musicBoxAlias = musicBox;
		musicBox.checked = musicOn;

		this.optionToggle = addCheckBox(130, 45 + offset, Caption.optionLabel, 1004);
		CheckBox optionBox;
		optionBox = this.optionToggle;
		boolean optionOn = Settings.getInstance().getFlag(11);
		CheckBox optionBoxAlias = optionBox;
		optionBox.checked = optionOn;

		// The group ids match action ids in postEventFrom: 1000 stores the chosen setting index
		// and 1005 starts a resize.
		this.settingSelector = new SelectionGroup(1000, Settings.getInstance().getValue(9));
		this.resolutionSelector = new SelectionGroup(1005, 1);

		// Preselect the entry matching the current screen size
		int selectedRes = 0;
		// The sizes map to choices 0 to 3 in the order of resolutionTexts, so 960x640 selects 1. A
		// size not in the list leaves the selector as constructed.
		short[] resolution = FileStore.getScreenSize();
		if (resolution[0] == 800 && resolution[1] == 480) {
			SelectionGroup selection = this.resolutionSelector;
			int index = selectedRes;
			SelectionGroup selectionAlias = selection;
			selection.count = index;
		} else if (resolution[0] == 960 && resolution[1] == 640) {
			SelectionGroup selection = this.resolutionSelector;
			int index = 1;
			SelectionGroup selectionAlias = selection;
			selection.count = index;
		} else if (resolution[0] == 1024 && resolution[1] == 600) {
			SelectionGroup selection = this.resolutionSelector;
			int index = 2;
			SelectionGroup selectionAlias = selection;
			selection.count = index;
		} else if (resolution[0] == 1200 && resolution[1] == 720) {
			SelectionGroup selection = this.resolutionSelector;
			int index = 3;
			SelectionGroup selectionAlias = selection;
			selection.count = index;
		}

		RadioButton slider1 = addMenuItem(15, 90 + offset, Caption.firstSettingLabel, this, this.settingSelector);
		RadioButton slider2 = addMenuItem(15, 115 + offset, Caption.secondSettingLabel, this, this.settingSelector);
		RadioButton slider3 = null;
		if (Gdx.app.getType() == ApplicationType.Desktop) {
			slider3 = addMenuItem(15, 140 + offset, Caption.desktopSettingLabel, this, this.settingSelector);
		}
		RadioButton slider4 = addMenuItem(15, 60 + offset, Caption.resolutionTexts[0], this, this.resolutionSelector);
		RadioButton slider5 = addMenuItem(15, 82 + offset, Caption.resolutionTexts[1], this, this.resolutionSelector);
		RadioButton slider6 = addMenuItem(15, 104 + offset, Caption.resolutionTexts[2], this, this.resolutionSelector);
		RadioButton slider7 = addMenuItem(15, 126 + offset, Caption.resolutionTexts[3], this, this.resolutionSelector);
		// This is recorded after preselection, so the first 1005 event resizes only if a different
		// entry is picked.
		this.lastResolution = this.resolutionSelector.count;

		if (this.menuBar != null) {
			this.menuBar.addToTab(this.soundToggle, 0);
			this.menuBar.addToTab(this.musicToggle, 0);
			this.menuBar.addToTab(this.optionToggle, 0);
			this.menuBar.addToTab(slider1, 0);
			this.menuBar.addToTab(slider2, 0);

			if (slider3 != null) {
				this.menuBar.addToTab(slider3, 0);
			}
			this.menuBar.addToTab(slider4, 1);
			this.menuBar.addToTab(slider5, 1);
			this.menuBar.addToTab(slider6, 1);
			this.menuBar.addToTab(slider7, 1);
			// Tab 0 is selected last, after all widgets have been assigned, so the window opens on
			// the toggles.
			this.menuBar.select(0);
		}
	}

	@Override
	public final void postEvent(int p1, Object p2) {
	}

	@Override
	public final void handleHit(MapObject ev, int p2, int p3) {
		switch (ev.kind) {

		case 2000:
			// A negative pressedIndex means no tab was hit, so the current tab is kept.
			if (ev.anchor.pressedIndex >= 0) {
				this.menuBar.select(ev.anchor.pressedIndex);
			}
			break;
		}
	}

	@Override
	public final void postEventFrom(int actionId, Object p2, Widget p3) {
		switch (actionId) {

		case 1000:
			Settings.getInstance().setInt(9, this.settingSelector.count);
			break;

		case 1001:
			AudioManager.getInstance().setMusicEnabled(this.soundToggle.checked);
			break;

		case 1002:
			AudioManager.getInstance().setSoundEnabled(this.musicToggle.checked);
			break;

		case 1004:
			Settings.getInstance().setFlag(11, this.optionToggle.checked);
			break;

		case 1005: {
			// The default of 1024x600 stays in place if findSelected returns anything outside 0 to
			// 3.
			if (this.lastResolution != this.resolutionSelector.count) {
				this.lastResolution = this.resolutionSelector.count;
				short[] value = new short[] {1024, 600};
				switch (this.resolutionSelector.findSelected()) {
				case 0:
					Gdx.graphics.setWindowedMode(800, 480);
					value = new short[] {800, 480};
					break;

				case 1:
					Gdx.graphics.setWindowedMode(960, 640);
					value = new short[] {960, 640};
					break;

				case 2:
					Gdx.graphics.setWindowedMode(1024, 600);
					value = new short[] {1024, 600};
					break;

				case 3:
					Gdx.graphics.setWindowedMode(1200, 720);
					value = new short[] {1200, 720};
					break;
				}

				PacketWriter writer = null;

				try {
					// The chosen size is saved as two shorts, width then height. The writer is
					// closed in finally whether or not the save throws.
					writer = new PacketWriter();
					writer.writeShort(value[0]);
					writer.writeShort(value[1]);
					FileStore.save("arr_sc", writer.buffer.toByteArray());
					GameApp.getInstance().notifyListener();
				} catch (Exception e) {
					// a failed save is ignored; the new size is still applied below
				} finally {
					if (writer != null) {
						writer.close();
					}
				}

				// Once the config holds the new width and height, the base screen is reinitialised
				// and the current screen reloaded. Any existing battle view is then dropped.
				GameApp session = GameApp.getInstance();
				short s = value[0];
				short s2 = value[1];
				short s3 = s;
				GameApp session2 = session;
				session.config.width = s3;
				session2.config.height = s2;
				GameApp.getInstance().getBaseScreen().init();
				GameApp.getInstance().reloadScreen();
				if (GameScreen.getInstance() != null) {
					GameScreen.getInstance().battleView = null;
				}

				break;
			}
			break;
		}
		}
	}

	@Override
	public final void paint(Graphics canvas) {
		drawWindowFull(canvas, this.x, this.y, this.width, this.height, Caption.screenTitles[3],
				(byte) 2, false);
		if (Gdx.app.getType() == ApplicationType.Desktop) {
			this.menuBar.paint(canvas);
			// When the bar holds only one tab, the text from resolutionTexts[4] is drawn in black
			// at (14, 65).
			if (this.menuBar.tabs.size == 1) {
				TextStyle.drawTextAligned(TextStyle.style0, canvas,
						Caption.resolutionTexts[4], 14, 65, 0, -1, 0xFF000000);
			}
		}
	}

	@Override
	public final void dispose() {
		if (this.menuBar != null) {
			this.menuBar.update();
		}
	}

	@Override
	public final Vector createHitAreas() {
		// The tab bar's hit area is added only on desktop, which matches paint drawing the bar
		// only there.
		Vector vector = super.createHitAreas();
		if (Gdx.app.getType() == ApplicationType.Desktop) {
			vector.addElement(this.menuBar.createHitArea());
		}
		return vector;
	}
}
