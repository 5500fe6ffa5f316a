/*
 * Loading bar holding value and maxValue. Each tick, startThreads adds one only while value is
 * below half the maximum. Beyond that, boosting adds a tenth of the maximum per tick; advance()
 * steps by one but caps at 99%, so in this code only boosting lets it reach 100%. On reaching the
 * maximum inside a GameScreen, it clears that screen's activeDialog. paint draws an optional
 * full-screen background and then the bar via drawAt.
 */
package game.ui;

import com.tgame.model.Caption;

import java.util.Vector;

public final class ProgressBar extends BaseScreen2 {
   public int value;
   public int maxValue;
   public boolean boosting;

   public ProgressBar(GameContext context) {
      this.layer = context;
      // Same width formula as LoadingScreen, placed 35 px above the bottom edge.
      this.setSize(192 + (Game2.getInstance().screenWidth - 240) / 14 * 14, 26);
      this.setPosition(Game2.getInstance().screenWidth / 2 - this.width / 2, Game2.getInstance().screenHeight - 35);
      this.value = 0;
      this.maxValue = 120;
   }

   public final void advance() {
      ++this.value;
      // Capped at 99% of the maximum: a maximum of 120 gives 118, a maximum of 200 gives 198.
      if (this.value > this.maxValue * 99 / 100) {
         this.value = this.maxValue * 99 / 100;
      }
   }

   /**
    * Returns value * range / maxValue, clamped to 0..range: value 100 of 200 with range 354 gives
    * 177. A zero maximum throws inside the try, leaving 0.
    */
   private int scaledValue(int range) {
      int scaled = 0;

      try {
         if ((scaled = this.value * range / this.maxValue) > range) {
            scaled = range;
         }
      } catch (Exception e) {
      }

      if (scaled < 0) {
         scaled = 0;
      }

      return scaled;
   }

   @Override
   public final void paint(Graphics g) {
      g.save();
      // The background is drawn only once GameScreen.audioSystem is loaded, centred and sized to
      // the screen times the game scale.
      if (GameScreen.audioSystem != null) {
         CachedTexture background = GameScreen.audioSystem;
         g.drawTexture(
            GameScreen.audioSystem,
            0,
            0,
            background.width,
            background.height,
            0,
            Game2.getInstance().screenWidth / 2,
            Game2.getInstance().screenHeight / 2,
            Game2.getInstance().screenWidth * Game2.getInstance().scale,
            Game2.getInstance().screenHeight * Game2.getInstance().scale,
            3
         );
      }

      this.drawAt(g, this.x, this.y);
   }

   public final void drawAt(Graphics g, int left, int top) {
      g.save();
      // The whole bar is drawn raised by half of GameApp's frameIndex.
      this.placeAt(g, left, top - GameApp.getInstance().frameIndex / 2);
      g.setColor(-16777216);
      // Black track behind the fill, leaving a 38 px margin on each side.
      g.fillRect(38, 13, this.width - 76, IconPainter.heightOf(GameApp.dataSetB));
      TextureUtil.drawRegion(
         g,
         GameApp.dataSetB,
         0,
         0,
         IconPainter.widthOf(GameApp.dataSetB),
         IconPainter.heightOf(GameApp.dataSetB),
         0,
         38,
         13,
         this.scaledValue(this.width - 76) * Game2.getInstance().scale,
         GameApp.dataSetB.height,
         20
      );
      CachedTexture frame = GameApp.dataSetC;
      // Stretches the last pixel column of the frame texture across the middle; the two
      // drawTexture calls then place the end pieces at the left and right edges.
      TextureUtil.drawRegion(
         g,
         frame,
         IconPainter.widthOf(frame) - 1,
         0,
         1,
         IconPainter.heightOf(GameApp.dataSetC),
         0,
         IconPainter.widthOf(GameApp.dataSetC),
         0,
         (this.width - IconPainter.widthOf(GameApp.dataSetC) * 2) * Game2.getInstance().scale,
         GameApp.dataSetC.height,
         20
      );
      g.drawTexture(GameApp.dataSetC, 0, 0, GameApp.dataSetC.width, GameApp.dataSetC.height, 0, 0, 0, 20);
      g.drawTexture(GameApp.dataSetC, 0, 0, GameApp.dataSetC.width, GameApp.dataSetC.height, -360, this.width, 0, 24);
      // Label uses the truncated integer percentage.
      TextStyle.drawTextSimple(TextStyle.style0, g, Caption.loadingPrefix + this.percent() + "%", this.width / 2, 19, 2, -16711681);
   }

   public final int percent() {
      // Integer division truncates: value 99 of 200 gives 49.
      return this.value * 100 / this.maxValue;
   }

   @Override
   public final void startThreads() {
      // Without boosting, this self-advance stops at half the maximum.
      if (this.value < this.maxValue / 2) {
         ++this.value;
      }

      if (this.value >= this.maxValue) {
         if (this.layer instanceof GameScreen) {
            GameScreen screen;
            (screen = (GameScreen)this.layer).activeDialog = null;
         }
      } else {
         if (this.boosting) {
            // A boosted tick adds a tenth of the maximum (20 for 200), clamped to the maximum
            // below.
            this.value += this.maxValue / 10;
         }

         if (this.value > this.maxValue) {
            this.value = this.maxValue;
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
