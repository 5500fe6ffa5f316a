/*
 * Loading step that wraps a ProgressBar with a maximum of 200. It ticks the bar and records when
 * its percentage last changed. Once the bar reaches the maximum, finished is set. The tick after
 * that opens the login screen, sets settings flag 17 and may add a difficulty panel. Unless the
 * static skipping flag was set, that tick also clears the session token (stopping the app timer)
 * or opens the SDK when no token exists.
 */
package game.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.Vector;

public final class LoadingScreen extends BaseScreen2 {
   public ProgressBar progress;
   public boolean finished;
   public long lastChangeTime;
   public int lastValue;
   public static boolean skipping = false;

   public LoadingScreen(GameContext context) {
      this.layer = context;
      // Width is 192 plus the screen width beyond 240, rounded down to a multiple of 14: a
      // 480-wide screen gives 192 + 238 = 430.
      this.setSize(192 + (Game2.getInstance().screenWidth - 240) / 14 * 14, 26);
      this.setPosition(Game2.getInstance().screenWidth / 2 - this.width / 2, Game2.getInstance().screenHeight - 30);
      this.progress = new ProgressBar(context);
      this.progress.setSize(this.width, this.height);
      // Overrides ProgressBar's default maximum of 120.
      this.progress.maxValue = 200;
      this.lastValue = this.progress.percent();
      this.lastChangeTime = Util.now();
   }

   public final void requestSkip(boolean skip) {
      // The argument is ignored; boosting makes the bar add a tenth of its maximum per tick.
      this.progress.boosting = true;
   }

   @Override
   public final void paint(Graphics g) {
      // The bar is hidden only when Game2.skipOnIos is set and the app runs on iOS.
      if (!Game2.skipOnIos || Gdx.app.getType() != Application.ApplicationType.iOS) {
         this.progress.drawAt(g, this.x, this.y);
      }
   }

   @Override
   public final void startThreads() {
      this.progress.startThreads();
      // finished is set on the tick where the value reaches the maximum, so the handoff runs on
      // the following tick.
      if (this.finished) {
         Game2.transitioning = true;
         BaseScreen3 loginScreen = LoginScreen.openScreen();
         Game2.getInstance().showScreen(loginScreen);
         Settings.getInstance().setFlag(17, true);
         if (Settings.getInstance().getBool(8)) {
            loginScreen.addPanel(new DifficultyPanel(loginScreen));
         }

         // skipping is a one-shot flag: consumed here instead of touching the session.
         if (skipping) {
            skipping = false;
         } else {
            if (GameApp.getInstance().sessionToken != null) {
               GameApp.getInstance();
               GameApp.clearTimer();
               GameApp app = GameApp.getInstance();
               String token = null;
               GameApp appAlias = app;
               app.sessionToken = token;
            } else {
               GameApp.getInstance().openSdk();
            }
         }
      } else {
         if (this.progress.value >= this.progress.maxValue) {
            this.finished = true;
         }

         // lastChangeTime moves only when the integer percentage changes, not on every value step.
         if (this.progress.percent() != this.lastValue) {
            this.lastValue = this.progress.percent();
            this.lastChangeTime = Util.now();
         }
      }
   }

   @Override
   public final Vector createHitAreas() {
      Vector hitAreas;
      return (hitAreas = new Vector()) ;
   }

   @Override
   public final void handleHit(MapObject hit, int hitX, int hitY) {
   }

   @Override
   public final void postEventFrom(int event, Object data, Widget source) {
   }

   @Override
   public final void postEvent(int event, Object data) {
   }
}
