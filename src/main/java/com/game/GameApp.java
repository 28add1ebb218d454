package com.game;

import app.graphics.ImageBuffer;
import app.graphics.ScreenSwitcher;
import com.app.screen.MainScreen;
import com.app.screen.PixmapUtil;
import com.app.screen.PurchaseManager;
import com.assets.Assets;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.e.network.GameData;
import com.e.network.Trig;

/**
 * The libGDX application (a singleton). The constructor builds the purchase handler, which the
 * Android launcher sets up before libGDX calls create(). create() shows the game's one Screen and
 * sizes GameData, which makes VersionScreen the first scene.
 */
public final class GameApp extends Game {
	private static GameApp instance;
	public PurchaseManager purchaseHandler;
	/** The libGDX Screen that drives the scenes. */
	public MainScreen display;
	/** Counted down once per paint by the menu scenes; at 0 the game logs out and restarts. */
	public int exitCountdown;
	/** Distribution channel id; 5 has no in-app store. */
	public int storeId;
	public static ImageBuffer menuBackground;
	public static ImageBuffer storyBackground;
	public static ImageBuffer imageCache;
	public static ImageBuffer mapCache;
	public static ImageBuffer iconCache;
	public static ImageBuffer effectCache;
	/** create() has run. */
	public static boolean started;
	/** The start images are loaded. */
	public static boolean loaded;
	public static boolean initialized;

	private GameApp() {
		purchaseHandler = new PurchaseManager();
	}

	public static GameApp getInstance() {
		if (instance == null) instance = new GameApp();
		return instance;
	}

	@Override
	public void create() {
		ScreenSwitcher.attach(this);
		display = new MainScreen();
		ScreenSwitcher.showScreen(display);
		display.updateViewport();
		GameData.getInstance().setScreenSize(0, display.getWidth(), display.getHeight());
		started = true;
	}

	/**
	 * Runs at the end of every GameData.setScreenSize: (re)loads the start images from the bundled
	 * assets. An image that is not bundled is left blank.
	 */
	public static void init() {
		release();
		menuBackground = loadImage("bg");
		storyBackground = loadImage("story");
		Assets.loadingBackground = loadImage("loading");
		Assets.barBack = loadImage("bar_back");
		Assets.barFill = loadImage("bar_fill");
		initialized = true;
		loaded = true;
	}

	private static ImageBuffer loadImage(String name) {
		ImageBuffer image = PixmapUtil.loadImage(name, null);
		return image != null ? image : com.appsflyer.a_2.a(1, 1);
	}

	/** Releases the start images. */
	public static void release() {
		com.appsflyer.a_2.b(menuBackground);
		com.appsflyer.a_2.b(storyBackground);
		com.appsflyer.a_2.b(Assets.loadingBackground);
		com.appsflyer.a_2.b(Assets.barBack);
		com.appsflyer.a_2.b(Assets.barFill);
		loaded = false;
	}

	/** The application ends (its exit, or the window closed): the connection closes, which ends its reader thread. */
	@Override
	public void dispose() {
		super.dispose();
		Trig.getInstance().clear();
	}

	/** Quits the application. */
	public static void exit() {
		Gdx.app.exit();
	}

	/** Answer Yes to the quit prompt of the system menu. */
	public static void restart() {
		release();
		exit();
	}
}
