package game.ui;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Vector;

/**
 * <p>Title: BaseScreen</p>
 *
 * <p>Description: The screen that LibGDX asks for to render the game. Subclasses
 * 	supply the state updates, drawing and input handling.</p>
 *
 */
public abstract class BaseScreen implements Screen {

	public Graphics g;

	public OrthographicCamera camera;

	/**
	 * The width of the gamespace.
	 */
	public int width;

	/**
	 * The height of the gamespace.
	 */
	public int height;

	/**
	 * The viewport.
	 */
	public Viewport viewport;

	/**
	 * Input multiplexer.
	 */
	private InputMultiplexer inputMux;

	/**
	 * The stage.
	 */
	public Stage stage;

	/**
	 * Target frames per second.
	 */
	public int targetFps = 30;

	/**
	 * A list of resources that need to be disposed on the next frame.
	 */
	public static Vector texturesToDispose = new Vector();

	/**
	 * A list of stale objects -- when these objects are unused for a long enough period, they are disposed.
	 */
	public static Vector staleObjects = new Vector();

	/**
	 * Are we paused?
	 */
	boolean paused;

	/**
	 * Do we need to rebuild the renderer on the next frame?
	 */
	public static boolean rebuildRenderer = false;

	/**
	 * init logs its own failures, so this catch only sees errors thrown before or around it.
	 */
	public BaseScreen() {
		paused = false;
		try {
			init();
		} catch(Exception e) {
			Util.logError(e);
		}
	}

	/**
	 * Initializes the game screen.
	 */
	public final void init() {
		// init is also called again from setViewport, so every field here is rebuilt from the
		// current window size each time.
		try {


			// Get the screen width and height from the graphics context.
			width = Gdx.graphics.getWidth();
			height = Gdx.graphics.getHeight();

			// The fixed x/y offsets, taken from a zero vector.
			Vector2 temp = new Vector2();
			int fixedX = (int) temp.x;
			int fixedY = (int) temp.y;

			// Remove the horizontal offset from both sides.
			width -= fixedX * 2;

			// Get the camera.
			camera = new OrthographicCamera(width, height);
			// The y-down projection puts the origin at the top left, the same orientation as the
			// touch coordinates GameInputHandler receives.
			camera.setToOrtho(true, width, height);

			g = new Graphics(this);


			// updateScale must run before the viewport is sized, because the viewport size is
			// derived from scale and baseScale.
			updateScale();

			Graphics.clearStatics();

			// Initialize the viewport.
			viewport = new ScalingViewport(Scaling.fill,
			                               (width * Game2.getInstance().scale / Game2.getInstance().baseScale) -
			                               (width % Game2.getInstance().baseScale),
					(height * Game2.getInstance().scale / Game2.getInstance().baseScale) -
			                               (height % Game2.getInstance().baseScale), camera);
			((ScalingViewport)viewport).fixedY = fixedY;
			((ScalingViewport)viewport).fixedX = fixedX;

			// Create the stage with a viewport.
			stage = new Stage(viewport, g.getBatch());

			// GameInputHandler goes first. Its touch handlers return true for the tracked pointer,
			// so the stage only gets touches it declines; key up and typed events return false and
			// reach the stage too.
			inputMux = new InputMultiplexer();
			inputMux.addProcessor(new GameInputHandler(this, -fixedX, 0));
			inputMux.addProcessor(stage);
			Gdx.input.setInputProcessor(inputMux);
			// Caught so the platform does not close the app on back or menu; GameInputHandler
			// decides what these keys do.
			Gdx.input.setCatchBackKey(true);
			Gdx.input.setCatchMenuKey(true);
		} catch(Exception e) {
			Util.logError(e);
		}
	}

	public final void updateScale(){

		// A tier needs both dimensions. For example, 1920x1080 on Android fails the 1200 height
		// check and gets 4.
		if(Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.iOS) {
			// Android scaling.
			if((width >= 2560) && (height >= 1440)) {
				Game2.getInstance().scale = 6;
			} else if((width >= 1920) && (height >= 1200)) {
				Game2.getInstance().scale = 5;
			} else if((width >= 1280) && (height >= 960)) {
				Game2.getInstance().scale = 4;
			} else if((width >= 960) && (height >= 720)) {
				Game2.getInstance().scale = 3;
			} else if((width >= 640) && (height >= 480)) {
				Game2.getInstance().scale = 2;
			} else {
				Game2.getInstance().scale = 1;
			}
		} else {
			// Desktop scaling.
			if((width >= 640) && (height >= 480)) {
				Game2.getInstance().scale = 2;
			} else {
				Game2.getInstance().scale = 1;
			}
		}

		// Setting 15 drops one tier, but never below 1.
		if (Settings.getInstance().isEnabled(15) && Game2.getInstance().scale > 1) {
			Game2.getInstance().scale--;
		}
		// baseScale keeps the tier from before the setting 2 overrides and the cap below. Input
		// mapping and getScaledWidth/Height divide by it.
		Game2.getInstance().baseScale = Game2.getInstance().scale;

		if ((Game2.getInstance().baseScale == 3) &&
				((Settings.getInstance().getValue(2) == 0)
						|| (Settings.getInstance().getValue(2) == 3))) {
			Game2.getInstance().scale = 2;
		} else if ((Game2.getInstance().baseScale == 4 || Game2.getInstance().baseScale == 5 || Game2.getInstance().baseScale == 6)
				&& Settings.getInstance().getValue(2) == 0) {
			Game2.getInstance().scale = 3;
		}

		// Only scale is capped; baseScale can stay at 5 or 6.
		if (Game2.getInstance().scale > 4) {
			Game2.getInstance().scale = 4;
		}
	}

	private static long lastFpsTime;
	private static int frameCount;

	/**
	 * Renders the game.
	 */
	void renderFrame(boolean draw) {
		// Taken once at the start; used both for this frame's duration and for the stale texture
		// age check.
		long now = System.currentTimeMillis();

		try {
			if (rebuildRenderer) {
				// Cleared before the attempt, so a failing rebuild is logged once rather than
				// retried every frame.
				rebuildRenderer = false;

				try {
					if (g.renderTarget != null) {
						g.renderTarget.dispose();
						g.renderTarget = null;
					}
					g.getBatch().setProjectionMatrix(g.screen.camera.combined);
					g.shapes.dispose();
					g.shapes = new ShapeRenderer();
					// The new ShapeRenderer needs the camera projection set again.
					g.shapes.setProjectionMatrix(g.screen.camera.combined);
				} catch (Exception e) {
					Util.logError(e);
				}
			}

			// Always update the frame tick.
			Game2.getInstance().tick++;

			// Increment the game tick.
			Game2.getInstance().tickCount++;

			// Get the state tracker.
			StateTracker tracker = Game2.getInstance().tracker;
			// Cleared every frame. The cursor icon below is drawn only if updateState or onLoad
			// sets it again during this frame.
			tracker.active = false;

			// Update the camera.
			camera.update();

			// Let the subclass update its state.
			updateState();

			// Don't draw if we are paused.
			if (draw) {
				if (!Graphics.isLoading()) {
					Gdx.gl.glClearColor(0, 0, 0, 1);
					Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
					Gdx.gl.glEnable(GL20.GL_BLEND);
					Gdx.gl20.glLineWidth(Game2.getInstance().scale);
					try {
						g.getBatch().setProjectionMatrix(g.screen.camera.combined);
						g.shapes.setProjectionMatrix(g.screen.camera.combined);
					} catch (Exception e) {
						Util.logError(e);
					}
					try {
						// When setting 18 is above 1, the batch and shapes are not begun here; the
						// same test guards the matching end calls below.
						if (Settings.getInstance().getValue(18) > 1) {
							if (g.renderTarget == null) {
								g.createRenderTarget();
							}
						} else {
							g.getBatch().begin();
							g.getBatch().enableBlending();
							g.shapes.begin(ShapeType.Line);
						}
					} catch (Exception e) {
						Util.logError(e);
					}

					// Call out to the derived screen for rendering code.
					g.prepareFrame();
					// The clip is reset to the whole screen before the subclass draws.
					g.setClip(0, 0, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
					onLoad(g);

					// Set the target mouse icon.
					tracker = Game2.getInstance().tracker;
					// Read again because updateState or onLoad may have replaced the tracker.
					if ((tracker.active) && GameScreen.getInstance().canClose() &&
							!GameScreen.getInstance().canScroll && !((GameScreen.getInstance().focusWidget != null) &&
							(GameScreen.getInstance().focusWidget instanceof OptionMenu))) {
						// The icon is offset by one pixel for 3 of every 6 ticks, giving a
						// two-position flicker.
						if((Game2.getInstance().tick % 6) >= 3){
							IconPainter.drawIcon(g, 419, 0, tracker.lastX + 1, tracker.lastY + 1, 20);
						} else {
							IconPainter.drawIcon(g, 419, 0, tracker.lastX, tracker.lastY, 20);
						}

						// Draws the label texture, then darkens everything outside a 50x50 square
						// centred on the tracker using four rectangles: left, right, above and
						// below it.
						if (tracker.stateChanged && (StateTracker.labelFont != null) && (tracker.lastPhase <= 4)) {
							g.drawTexture(StateTracker.labelFont, 0, 0, StateTracker.labelFont.width,
					                      StateTracker.labelFont.height, 0, tracker.lastX - 25, tracker.lastY - 25,
					                      50 * Game2.getInstance().scale, 50 * Game2.getInstance().scale, 0);
							g.setColor(0);
							g.setAlpha(60);
							g.fillRect(0, 0, tracker.lastX - 25, Game2.getInstance().screenHeight);
							g.fillRect(tracker.lastX + 25, 0, Game2.getInstance().screenWidth - (tracker.lastX + 25),
					                   Game2.getInstance().screenHeight);
							g.fillRect(tracker.lastX - 25, 0, 50, tracker.lastY - 25);
							g.fillRect(tracker.lastX - 25, tracker.lastY + 25, 50,
					                   Game2.getInstance().screenHeight - (tracker.lastY + 25));
							g.alpha = 1.0F;
							g.drawBatch();
						}
					}


					try {
						if (Settings.getInstance().getValue(18) > 1) {
							if (g.renderTarget == null) {
								g.createRenderTarget();
							}
						} else {
							g.rendering = false;
							g.getBatch().end();
							g.shapes.end();
							// A scissor is popped only when a clip is active.
							if (!g.isUnclipped()) {
								g.getBatch().flush();
								ScissorStack.popScissors();
							}
						}
					} catch (Exception e) {
					}
				} else {
					Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
				}
			}
			// The entry is removed before the cast and dispose, so a bad entry is logged and
			// dropped and the queue always drains.
			while (texturesToDispose.size() > 0) {
				Texture tex = null;
				try {
					tex = (Texture)texturesToDispose.remove(0);
					tex.dispose();
				} catch (Exception e) {
					Util.logMessage("khong xoa dc textures");
				}
			}
			// Walks backwards so removals do not skip entries. A texture is unloaded once it has
			// gone unused for more than 10,000 ms.
			for(int a = staleObjects.size()-1; a>=0; a--){
				try {
					CachedTexture tex = (CachedTexture) staleObjects.get(a);
					if (now - tex.lastUsed > 10000) {
						staleObjects.remove(tex);
						tex.unloadTexture();
					}
				} catch (Exception e) {
					Util.logMessage("khong xoa dc textures");
				}
			}
		} catch(Exception e) {
			Util.logError(e);
		}

		// Let the send block depth wind down by one each frame.
		if(NetClient.sendBlockDepth > 0){
			NetClient.sendBlockDepth--;
		}

		// Count frames over five-second windows.
		frameCount++;
		long frameEnd = System.currentTimeMillis();
		// Windows are 5 s. For example, 230 frames in a window add 30 to sendBlockDepth, which
		// then winds down by one per frame.
		if(frameEnd - lastFpsTime > 5000L){
			// Frames beyond 200 in this window are added to the send block depth.
			if(frameCount > 200){
				NetClient.sendBlockDepth += (frameCount - 200);
			}
			lastFpsTime = frameEnd;
			frameCount = 0;
		}


		// Sleep for the rest of a 30 ms frame, but at least 1 ms.
		int delay = 30 - (int) (frameEnd - now);
		if (delay <= 0) {
			delay = 1;
		}

		Util.sleep(delay);
	}


	/**
	 * Method render is what LibGDX calls to draw the frame.
	 *
	 * @param delta float
	 */
	public void render(float delta) {
		renderFrame(true);

		// The stage step is capped at 1/30 s, so a long stall does not jump actor animations.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
	}

	/**
	 * Sets the screen up again (scale, camera, viewport) for a window of w x h pixels and gives
	 * the game state the new logical size.
	 *
	 * @param w int
	 * @param h int
	 */
	public final void setViewport(int w, int h) {
		// init replaces the camera, viewport, stage and input multiplexer; only then is the new
		// viewport fitted to w x h with the camera centred.
		init();
		viewport.update(w, h, true);
		GameApp.getInstance().reloadScreen();
	}

	/**
	 * Makes sure the background workers (tile loading and the event pump) run.
	 */
	public final void startWorker() {
		Engine.processQueues();
	}

	/**
	 * Method getScaledWidth returns the scaledWidth of this screen.
	 *
	 * @return the scaledWidth (type int) of this screen.
	 */
	public final int getScaledWidth() {
		// Both branches give width / baseScale, because they differ only when scale != baseScale.
		// For example, 1280 wide at baseScale 4 gives 320.
		if(Game2.getInstance().scale != Game2.getInstance().baseScale){
			return width / Game2.getInstance().baseScale;
		}
		return width / Game2.getInstance().scale;
	}

	/**
	 * Method getScaledHeight returns the scaledHeight of this screen.
	 *
	 * @return the scaledHeight (type int) of this screen.
	 */
	public final int getScaledHeight() {
		if(Game2.getInstance().scale != Game2.getInstance().baseScale){
			return height / Game2.getInstance().baseScale;
		}
		return height / Game2.getInstance().scale;
	}

	public abstract void updateState();

	public abstract void onLoad(Graphics g);

	public abstract void onKeyDown(int keycode);

	public abstract void onKeyTyped(char code);

	public abstract void onKeyUp(int keycode);

	public abstract void onDrag(int x, int y);

	public abstract void onTouchDown(int x, int y);

	public abstract void onTouchUp(int x, int y);


	public void show() {

	}

	/**
	 * Method resize.
	 *
	 * @param w int
	 * @param h int
	 */
	public void resize(int w, int h) {
		stage.getViewport().update(width, height, true);
	}

	/**
	 * Method pause.
	 */
	public void pause() {
		AudioManager AudioMan = AudioManager.getInstance();

		AudioMan.muted = true;

		// Pause all sounds and music.
		AudioMan.pauseAll();

		// Suspend everything in the buffer.
		if(GameScreen.getInstance().buffer.size() > 0){
			// Walked from the end; each buffered entry must be Suspendable or the cast fails.
			for(int a = GameScreen.getInstance().buffer.size()-1; a>=0; a--){
				((Suspendable)GameScreen.getInstance().buffer.get(a)).suspend();
			}
		}
		// On desktop, sound is suspended but paused stays false and normal rendering continues.
		if (Gdx.app.getType() == ApplicationType.Desktop) {
			return;
		}

		paused = true;

		// Except on iOS, a RenderThread keeps frames running without drawing until resume clears
		// paused.
		if (Gdx.app.getType() != ApplicationType.iOS) {
			new Thread(new RenderThread(this)).start();
		}
	}

	/**
	 * Method resume.
	 */
	public void resume() {

		// Clearing this ends the RenderThread loop after its current frame.
		paused = false;

		AudioManager AudioMan = AudioManager.getInstance();
		AudioMan.muted = false;
		AudioMan.secondaryPaused = false;
		// the text caches and icons are made again before the next frame
		Gdx.app.postRunnable(new KeyReleaseTask(Game2.getInstance(), true));

		try {
			// Resume the background music if it is enabled.
			if (Settings.getInstance().isEnabled(1)) {
				AudioMan.playBgm();
			}

			if(GameScreen.getInstance().buffer.size() > 0){
				for(int a = GameScreen.getInstance().buffer.size()-1; a>=0; a--){
					((Suspendable)GameScreen.getInstance().buffer.get(a)).restore();
				}
			}
		} catch(Exception e) {
			Util.logError(e);
		}
	}

	/**
	 * Method hide.
	 */
	public void hide() {
	}

	/**
	 * Method dispose.
	 */
	public void dispose() {
		AudioManager AudioMan = AudioManager.getInstance();
		AudioMan.disposeSounds();
		AudioMan.disposeMusic();
	}
}
