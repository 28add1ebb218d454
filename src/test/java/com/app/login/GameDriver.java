package com.app.login;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.e.network.GameData;
import com.game.GameApp;
import com.game.bubble.Hitbox2;
import com.game.bubble.Player;
import com.game.bubble.Strings;
import com.game.menu.RegisterScreen;
import com.game.server.StandInServer;
import com.ui.EventQueue;
import com.ui.screen.ScreenManager;
import com.ui.screen.Screen2;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the game from its start in a libGDX LWJGL3 window (needs a display, so under
 * xvfb-run) against the stand-in server on localhost:6868, and drives it on the game thread. Each test
 * class runs in its own JVM (surefire reuseForks=false), since the game is one process-wide singleton.
 */
public final class GameDriver {
	public static StandInServer server;
	/** The gender label shown chosen when enterWorld created its character. */
	public static String chosenGender;
	/** The game's settings (libGDX Preferences "tgame"), kept apart from other checkouts' test runs. */
	private static final File PREFS = new File("target/prefs/tgame").getAbsoluteFile();
	private static volatile Throwable gameFailure;
	private static Thread game;

	private GameDriver() {
	}

	/** Fresh records and settings, the stand-in server, then the game; returns once the login scene shows. */
	public static void start() throws Exception {
		delete(new File("tgame"));
		delete(PREFS);
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
		game = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setWindowedMode(480, 320);
			config.setPreferencesConfig(PREFS.getParent() + "/", Files.FileType.Absolute); // this checkout's own settings
			try {
				new Lwjgl3Application(GameApp.getInstance(), config);
			} catch (Throwable e) {
				gameFailure = e;
			}
		}, "game");
		game.setDaemon(true);
		game.start();
		long end = System.currentTimeMillis() + 60000;
		while (Gdx.app == null || !(GameData.getInstance().getScreen() instanceof LoginScreen)) {
			if (gameFailure != null) throw new AssertionError("the game did not start (is DISPLAY set?)", gameFailure);
			assertTrue("waited 60 s for the login scene", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static void stop() throws Exception {
		if (Gdx.app != null) Gdx.app.exit();
		if (game != null) game.join(10000);
		if (server != null) server.stop();
	}

	/** Opens RegisterScreen as the login scene's button does, fills it and fires its submit button; waits for the answer. */
	public static void register(String name, String password) throws Exception {
		LoginScreen login = closeDialogs();
		onGame(() -> {
			login.handleEvent(1002, null, null);
			RegisterScreen r = RegisterScreen.getInstance();
			field(r, "nameField").setText(name);
			field(r, "passwordField").setText(password);
			r.drawItem(new Hitbox2(1002, 0, 0, 1, 1, null, r), 0, 0);
			return null;
		});
		waitFor("registered", () -> login.getCurrent() instanceof com.ui.MessageDialog);
	}

	/** Fills the login scene's fields and fires its login button (1001); returns the server's message, or null when the scene changed. */
	public static String logIn(String name, String password) throws Exception {
		LoginScreen login = closeDialogs();
		onGame(() -> {
			login.usernameField.setText(name);
			field(login, "passwordField").setText(password);
			login.handleEvent(1001, null, null);
			return null;
		});
		waitFor("an answer", () -> login.getCurrent() instanceof com.ui.MessageDialog || !(GameData.getInstance().getScreen() instanceof LoginScreen));
		return onGame(() -> login.getCurrent() instanceof com.ui.MessageDialog ? get(login.getCurrent(), "textKey") : null);
	}

	/** The login scene with its dialogs closed. */
	public static LoginScreen closeDialogs() throws Exception {
		return onGame(() -> {
			LoginScreen login = (LoginScreen) GameData.getInstance().getScreen();
			login.clearAllScreens();
			return login;
		});
	}

	/** Registers an account, logs in, creates a character and goes through its story into the world scene (its welcome notice closed unanswered). */
	public static PacketHandler enterWorld(String account, String character) throws Exception {
		register(account, "pw1234");
		logIn(account, "pw1234");
		waitFor("TeamEditScreen", () -> GameData.getInstance().getScreen() instanceof TeamEditScreen);
		TeamEditScreen team = onGame(() -> (TeamEditScreen) GameData.getInstance().getScreen());
		onGame(() -> {
			team.handleEvent(2007, null, null);
			field(team, "nameField").setText(character);
			chosenGender = GameDriver.<Integer>get(team, "selectedType") == 2 ? Strings.secondOptionLabel : Strings.firstOptionLabel; // the option row drawn chosen
			team.handleEvent(2007, null, null);
			return null;
		});
		waitFor("StoryScene", () -> GameData.getInstance().getScreen() instanceof StoryScene);
		onGame(() -> { GameData.getInstance().getScreen().clearAllScreens(); return null; });
		waitFor("the world", () -> GameData.getInstance().getScreen() instanceof PacketHandler && PacketHandler.mapLoaded && Player.getInstance().hp > 0);
		PacketHandler world = onGame(() -> (PacketHandler) GameData.getInstance().getScreen());
		waitFor("the welcome notice", () -> world.getCurrent() instanceof com.game.menu.MessageScreen2);
		onGame(() -> { world.clearAllScreens(); return null; });
		return world;
	}

	/** A touch at (x, y) on the scene, down then up, as MainScreen hands it on; returns the top screen after it. */
	public static Screen2 tap(ScreenManager scene, int x, int y) {
		scene.getCurrent().layoutAll();
		scene.handleRelease(x, y);
		scene.handlePress(x, y);
		return scene.getCurrent();
	}

	/** A tap on the middle of the top screen's button with that event (HUD buttons: the world's own), as a finger's. */
	public static void tapButton(ScreenManager scene, int event) throws Exception {
		onGame(() -> {
			for (Object o : scene.getCurrent().items) {
				if (o instanceof com.ui.ActionButton && ((com.ui.ActionButton) o).eventId == event) {
					com.ui.ActionButton b = (com.ui.ActionButton) o;
					return tap(scene, b.getX() + b.width / 2, b.getY() + b.height / 2);
				}
			}
			throw new AssertionError("no button " + event);
		});
	}

	/** Presses the widget's button with that event on the game thread, as its hitbox hands the tap on. */
	public static void press(com.ui.screen.Widget target, int id) throws Exception {
		onGame(() -> {
			target.drawItem(new Hitbox2(id, 0, 0, 1, 1, null, target), 0, 0);
			return null;
		});
	}

	/** A tap on the NPC of this kind (the world scene's hitbox 4500 carrying it): the player walks up and talks; its menu opens. */
	public static void tapNpc(com.app.login.PacketHandler world, int kind) throws Exception {
		Object npc = onGame(() -> world.findEntityById(kind));
		onGame(() -> {
			world.clearAllScreens();
			for (Object o : world.getHitBoxes()) {
				Hitbox2 box = (Hitbox2) o;
				if (box.type == 4500 && box.data == npc) {
					world.drawItem(box, 0, 0);
					return null;
				}
			}
			throw new AssertionError("no hitbox 4500 for NPC " + kind);
		});
		waitFor("the NPC's menu", () -> world.getCurrent() instanceof com.game.menu.SubMenuScreen);
	}

	/** Picks a row of the SubMenuScreen on top, as its list's hitbox 1001 does; it acts a few frames later. */
	public static void chooseRow(com.app.login.PacketHandler world, int row) throws Exception {
		onGame(() -> {
			com.game.bubble.ScrollView list = get(world.getCurrent(), "scrollList");
			list.selectedIndex = row;
			world.getCurrent().drawItem(new Hitbox2(1001, 0, 0, 1, 1, list, world.getCurrent()), 0, 0);
			return null;
		});
	}

	/** Picks the entry with this id in a menu of ids (a tap on its row arms it; update runs it). */
	public static void chooseId(com.game.menu.SubMenuScreen menu, int id) throws Exception {
		onGame(() -> {
			int[] ids = get(menu, "itemIds");
			com.game.bubble.ScrollView list = get(menu, "scrollList");
			int row = -1;
			for (int k = 0; k < ids.length; ++k) if (ids[k] == id) row = k;
			assertTrue("the menu offers entry " + id, row >= 0);
			list.selectedIndex = row;
			menu.drawItem(new Hitbox2(1001, 0, 0, 1, 1, list, menu), 0, 0);
			return null;
		});
	}

	/**
	 * The chief's (NPC kind 2) "Dịch vụ": a tap on the NPC, then that row; the server opens its
	 * fixed menu (81 with id -1), where the row n is chosen.
	 */
	public static void services(com.app.login.PacketHandler world, int n) throws Exception {
		tapNpc(world, 2);
		for (int[] menu : new int[][] { { 0, 4 }, { -1, n } }) { // the chief's menu (id 0), then the fixed one
			waitFor("the menu " + menu[0], () -> world.getCurrent() instanceof com.game.menu.SubMenuScreen && GameDriver.<Integer>get(world.getCurrent(), "menuId") == menu[0]);
			chooseRow(world, menu[1]);
		}
	}

	/** A hitbox of this type among these (nested) hit boxes, or null. */
	private static Hitbox2 hit(java.util.Vector<?> boxes, int type) {
		for (Object o : boxes) {
			Hitbox2 h = o instanceof Hitbox2 && ((Hitbox2) o).type == type ? (Hitbox2) o : o instanceof java.util.Vector ? hit((java.util.Vector<?>) o, type) : null;
			if (h != null) return h;
		}
		return null;
	}

	/** A tap on the screen's or its widgets' hitbox of this type (what a tap there reaches): row or tab k of a list or strip (its owner marks the row), or a button. */
	public static void tapBox(Screen2 screen, int type, int k) throws Exception {
		onGame(() -> {
			Hitbox2 h = hit(screen.getHitBoxes(), type);
			for (Object item : screen.items) if (h == null) h = hit(((com.ui.screen.Widget) item).getHitBoxes(), type);
			assertTrue("hitbox " + type + " on " + screen, h != null);
			if (h.owner != null) h.owner.selectedIndex = k;
			h.listener.drawItem(h, 0, 0);
			return null;
		});
	}

	/** A private field of owner's class (or its superclasses). */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static EventQueue field(Object owner, String name) throws Exception {
		return get(owner, name);
	}

	/** Runs job on the game thread and returns its result. */
	public static <T> T onGame(Callable<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(job.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(60, TimeUnit.SECONDS);
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!onGame(condition)) {
			assertTrue("waited 60 s for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}
}
