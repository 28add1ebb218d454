package com.app.screen;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.game.bubble.ConfigStore;
import com.game.bubble.GameUtil;
import com.e.network.GameData;
import app.graphics.GameCanvas;

import java.util.Vector;

/**
 * Abstract base screen class that handles the game frame loop,
 * screen scaling, input processing and platform-specific threading.
 * Provides hooks for subclass implementations.
 */
public abstract class BaseScreen implements Screen {

	/** Time of the last frame-rate evaluation */
	private long lastFpsCheck;
	private Stage stage;
	
	/**
	 * Static, so it applies to every screen; once true, renderFrame stops adapting frameDelayMs,
	 * and this class never sets it back to false.
	 */
	public static boolean frameRateCapped;
	private int slowThresholdFrames;
	/**
	 * Target length of one frame in ms; starts at 10 and grows by 4 per fast second until capped.
	 */
	private int frameDelayMs = 10;
	boolean paused = false;
	private GameCanvas renderer;
	/** Pending texture disposal queue processed during frame cleanup */
	public static Vector texturesToDispose = new Vector();
	private static Vector renderObjects = new Vector();
	public OrthographicCamera camera;
	private int screenWidth;
	private int screenHeight;
	private InputMultiplexer inputMultiplexer;
	/** When true, the renderer is reset on the next frame */
	public static boolean needsRebuild = false;

	private Viewport viewport;

	/**
	 * Default constructor that initializes the scene, camera, rendering context,
	 * viewport, stage, and input multiplexer. Wraps everything in error recovery.
	 */
	public BaseScreen() {
		try {
			screenWidth = Gdx.graphics.getWidth();
			screenHeight = Gdx.graphics.getHeight();
			this.camera = new OrthographicCamera(screenWidth, screenHeight);
			// Y-down projection with the origin at the top left, matching the screen coordinates
			// that touch input passes on.
			this.camera.setToOrtho(true, screenWidth, screenHeight);
			this.renderer = new GameCanvas(this);
			updateScale();
			GameCanvas.loadFont();

			// The two differ only when updateScale lowered densityScale from a stored setting.
			// Example: width 1000, densityScale 2, saveVersion 3 gives 2000 / 3 - 1000 % 3 = 666 -
			// 1 = 665.
			if (GameData.getInstance().densityScale != GameData.getInstance().saveVersion) {
				this.viewport = new ScalingViewport(Scaling.fill,
						screenWidth * GameData.getInstance().densityScale / GameData.getInstance().saveVersion
								- screenWidth % GameData.getInstance().saveVersion,
						screenHeight * GameData.getInstance().densityScale / GameData.getInstance().saveVersion,
						this.camera);
			} else {
				// Width is rounded down to a multiple of 3, e.g. 1000 becomes 999.
				this.viewport = new FitViewport(screenWidth - screenWidth % 3, screenHeight, this.camera);
			}

			this.stage = new Stage(this.viewport, this.renderer.getBatch());
			this.inputMultiplexer = new InputMultiplexer();
			this.inputMultiplexer.addProcessor(new GameInputProcessor(this));
			this.inputMultiplexer.addProcessor(this.stage);
			// The game processor is added first, so it sees every event before the stage; its
			// keyDown and touchDown always return true, so the stage only gets the events it
			// declines.
			Gdx.input.setInputProcessor(this.inputMultiplexer);
			Gdx.input.setCatchBackKey(true);
			Gdx.input.setCatchMenuKey(true);
		} catch (Exception e) {
			// On failure the constructor still returns, leaving any field after the failing step
			// unset.
			GameUtil.reportError();
		}
	}

	/**
	 * Processes one game frame. Updates game state, optionally renders,
	 * adapts the frame delay and drains the texture disposal queue.
	 *
	 * @param render whether to perform drawing operations
	 */
	void renderFrame(boolean render) {
		final long now = GameUtil.now();
		try {
			if (needsRebuild) {
				// Cleared before reset, so a reset that throws is not retried every frame.
				needsRebuild = false;
				this.renderer.reset();
			}
			
			renderObjects.clear();

			GameData.getInstance().scaleX++;
			// frameCount is raised here and again in the else branch below, so it grows by two
			// on each frame that is not a once-per-second check.
			GameData.getInstance().frameCount++;
			GameData.getInstance().session.update();

			this.camera.update();
			this.onUpdate();

			GameUtil.now();
			if (render) {
				// 16384 and 3042 are the OpenGL values for the color buffer bit and for blending.
				Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
				Gdx.gl.glClear(16384);
				Gdx.gl.glEnable(3042);
				// Lines scale with densityScale so they keep their logical thickness.
				Gdx.gl20.glLineWidth(GameData.getInstance().densityScale);
				this.renderer.updateProjection();
				GameCanvas canvas = this.renderer;
				try {
					canvas.getBatch().begin();
					canvas.getBatch().enableBlending();
					// A failed begin is only reported; the drawing below still runs.
					canvas.shapes.begin(ShapeType.Line);
				} catch (Exception e) {
					GameUtil.reportError();
				}
				this.renderer.resetTranslate();
				this.renderer.setClip(0, 0, GameData.getInstance().gameWidth, GameData.getInstance().gameHeight);
				this.draw(this.renderer);

				GameData.getInstance().session.draw(this.renderer);

				this.renderer.endFrame();
			}

			GameUtil.now();
			if (now - lastFpsCheck >= 1000L) {
				// Publish the last second's count in GameData.fps before the counter is zeroed
				// below.
				GameData.getInstance().fps = GameData.getInstance().frameCount;
				
				// Adapts once per second until capped. A count of 60 or more adds 4 ms, so from 10
				// ms the delay reaches 30 after five such checks and is capped on the next one. A
				// lower count caps it once the delay is above 20 or more than ten slow checks have
				// been counted.
				if (!frameRateCapped) {
					if (this.frameDelayMs >= 30) {
						frameRateCapped = true;
					} else if (GameData.getInstance().fps >= 60) {
						this.frameDelayMs += 4;
					} else if (this.frameDelayMs > 20 || this.slowThresholdFrames > 10) {
						frameRateCapped = true;
					} else {
						++this.slowThresholdFrames;
					}
				}

				GameData.getInstance().frameCount = 0;
				lastFpsCheck = now;
			} else {
				++GameData.getInstance().frameCount;
			}

			// Queued textures are disposed from the front until the queue is empty.
			while (texturesToDispose.size() > 0) {
				try {
					((Texture) texturesToDispose.remove(0)).dispose();
				} catch (Exception e) {
					GameUtil.reportWarning();
				}
			}
		} catch (Exception e) {
			GameUtil.reportError();
		}

		// Pad the frame to frameDelayMs, e.g. a 14 ms target with 5 ms of work sleeps 9 ms; an
		// overrun still sleeps 1 ms.
		long elapsed = GameUtil.now() - now;
		if (elapsed < this.frameDelayMs) {
			GameUtil.sleepMillis(this.frameDelayMs - elapsed);
		} else {
			GameUtil.sleepMillis(1L);
		}
	}

	/** Called at start of each frame for game logic updates (implemented by subclass) */
	public abstract void onUpdate();

	/** Called when a character is typed on the keyboard */
	public abstract void onCharTyped(char character);

	/** Called when a key is pressed down */
	public abstract void onKeyDown(int keycode);

	/** Called when touch/mouse pointer is dragged across the screen */
	public abstract void onTouchDragged(int x, int y);

	/** Called during rendering to draw game elements */
	public abstract void draw(GameCanvas canvas);

	/**
	 * Determines the pixel density scale based on screen resolution,
	 * platform type, and a stored setting.
	 */
	public final void updateScale() {
		// Mobile picks 1 to 4 by resolution tier, e.g. 1080x720 gets 3; every other platform gets
		// 2.
		if (Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.iOS) {
			if (this.screenWidth >= 1280 && this.screenHeight >= 960) {
				GameData.getInstance().densityScale = 4;
			} else if (this.screenWidth >= 960 && this.screenHeight >= 720) {
				GameData.getInstance().densityScale = 3;
			} else if (this.screenWidth >= 640 && this.screenHeight >= 480) {
				GameData.getInstance().densityScale = 2;
			} else {
				GameData.getInstance().densityScale = 1;
			}
		} else {
			GameData.getInstance().densityScale = 2;
		}

		// saveVersion keeps the resolution-based scale. Config value 2 can then lower densityScale
		// by one step: 3 becomes 2 when the value is 0 or 3, and 4 becomes 3 when it is 0.
		GameData.getInstance().saveVersion = GameData.getInstance().densityScale;
		if (GameData.getInstance().saveVersion == 3 && (ConfigStore.getInstance().getValue(2) == 0 || ConfigStore.getInstance().getValue(2) == 3)) {
			GameData.getInstance().densityScale = 2;
		} else if (GameData.getInstance().saveVersion == 4 && ConfigStore.getInstance().getValue(2) == 0) {
			GameData.getInstance().densityScale = 3;
		}
	}

	/** Called when a key is released */
	public abstract void onKeyUp(int keycode);

	/** Called when a touch/mouse button is pressed at the given screen coordinates */
	public abstract void onTouchDown(int x, int y);

	/**
	 * Re-initializes the rendering context (camera, viewport, stage, input processors).
	 */
	public final void rebuildStage() {
		try {
			// Reuses the size stored at construction; Gdx.graphics is not read again.
			this.camera = new OrthographicCamera(screenWidth, screenHeight);
			this.camera.setToOrtho(true, screenWidth, screenHeight);
			this.renderer = new GameCanvas(this);
			updateScale();
			GameCanvas.loadFont();
			if (GameData.getInstance().densityScale != GameData.getInstance().saveVersion) {
				this.viewport = new ScalingViewport(Scaling.fill,
						screenWidth * GameData.getInstance().densityScale / GameData.getInstance().saveVersion
								- screenWidth % GameData.getInstance().saveVersion,
						screenHeight * GameData.getInstance().densityScale / GameData.getInstance().saveVersion,
						this.camera);
			} else {
				this.viewport = new ScalingViewport(Scaling.fill, screenWidth - screenWidth % 3, screenHeight, this.camera);
			}

			this.stage = new Stage(this.viewport, this.renderer.getBatch());
			this.inputMultiplexer = new InputMultiplexer();
			this.inputMultiplexer.addProcessor(new GameInputProcessor(this));
			this.inputMultiplexer.addProcessor(this.stage);
			Gdx.input.setInputProcessor(this.inputMultiplexer);
			Gdx.input.setCatchBackKey(true);
			Gdx.input.setCatchMenuKey(true);
		} catch (Exception e) {
			GameUtil.reportError();
		}
	}

	/** Called when a touch/mouse button is released at the given screen coordinates */
	public abstract void onTouchUp(int x, int y);

	/** Returns the width in logical game pixels (screen width divided by density scale) */
	public final int getLogicalWidth() {
		// Both branches equal screenWidth / saveVersion, e.g. 1920 / 3 = 640, the same divisor
		// touch input uses.
		return GameData.getInstance().densityScale != GameData.getInstance().saveVersion ? screenWidth / GameData.getInstance().saveVersion : screenWidth / GameData.getInstance().densityScale;
	}

	@Override
	public void dispose() {
        SoundManager.getInstance().disposeAll();
	}

	public final int getLogicalHeight() {
		return GameData.getInstance().densityScale != GameData.getInstance().saveVersion ? screenHeight / GameData.getInstance().saveVersion : screenHeight / GameData.getInstance().densityScale;
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
		SoundManager.getInstance().pauseAll();
		// Off desktop, a new thread keeps running frames without drawing until resume clears
		// paused.
		if (Gdx.app.getType() != ApplicationType.Desktop) {
			this.paused = true;
			(new Thread(new PauseRenderLoop(this))).start();
		}
	}

	@Override
	public void render(float delta) {
		this.renderFrame(true);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {
		this.paused = false;
        SoundManager.getInstance().resume();
	}

	@Override
	public void show() {
	}
}
