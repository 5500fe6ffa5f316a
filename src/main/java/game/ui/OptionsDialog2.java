/*
 * Two menu items share a selection group that is seeded from setting 9. When the group reports
 * event kind 1000, its count is written back to setting 9, so the choice persists without any hit
 * handling.
 */
package game.ui;

import com.tgame.model.Caption;

public final class OptionsDialog2 extends PagedScreen {
   private RadioButton optionOne;
   private RadioButton optionTwo;
    private SelectionGroup settingsStore;

    public OptionsDialog2(GameContext context) {
        this.layer = context;
        this.setSize(180, 100);
        // The group id 1000 is the event kind that postEventFrom listens for.
        this.settingsStore = new SelectionGroup(1000, Settings.getInstance().get(9));
        this.optionOne = this.addMenuItem(15, 40, Caption.aZ, this, this.settingsStore);
        this.optionTwo = this.addMenuItem(15, 65, Caption.ba, this, this.settingsStore);
    }

   public final void postEvent(int eventKind, Object payload) {
   }

   public final void postEventFrom(int eventKind, Object payload, Widget sender) {
       if (eventKind == 1000) {
           Settings.getInstance().setInt(9, this.settingsStore.count);
           return;
       }
   }

   public final void handleHit(MapObject hit, int pointX, int pointY) {
   }

   public final void paint(Graphics g) {
      drawWindowFull(g, this.x, this.y, this.width, this.height, Caption.rm[1], (byte)2, false);
   }

   public final void startThreads() {
   }
}
