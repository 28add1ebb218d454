package com.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.app.login.GameDriver.closeDialogs;
import static com.app.login.GameDriver.field;
import static com.app.login.GameDriver.logIn;
import static com.app.login.GameDriver.register;
import static com.app.login.GameDriver.onGame;
import static com.app.login.GameDriver.tap;
import static com.app.login.GameDriver.waitFor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.e.network.BitmapFont2;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Trig;
import com.game.GameApp;
import com.game.bubble.ItemInfo;
import com.game.bubble.Message3;
import com.game.bubble.Player;
import com.game.bubble.RecentList;
import com.game.menu.MainMenu;
import com.game.menu.MessageScreen2;
import com.game.menu.SubMenuScreen;
import com.game.menu.RegisterScreen;
import com.game.menu.TwoLevelPickerPanel;
import com.game.screens.BufferCursor;
import com.game.server.StandInServer;
import com.ui.ActionButton;
import com.ui.MessageDialog;
import com.ui.screen.ScreenManager;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The login jobs of issue 9, run through the game's own classes in a libGDX LWJGL3 window against the
 * stand-in server on localhost:6868. Needs a display: run under `xvfb-run -a mvn -B test`. The jobs
 * build on each other (register, then log in), so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJobsTest {
	private static final String USER = "tester";
	private static final String PASSWORD = "MatKhau1";
	private static StandInServer server;
	/** The scene classes in the order they came, watched from the start. */
	private static final List<String> scenes = new ArrayList<>();
	private static volatile boolean barShown;
	private static volatile Throwable gameFailure;
	private static Thread game;

	@BeforeClass
	public static void startGame() throws Exception {
		GameDriver.delete(new File("tgame"));
		GameDriver.delete(new File(System.getProperty("user.home"), ".prefs/tgame"));
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
		game = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setWindowedMode(480, 320);
			try {
				new Lwjgl3Application(GameApp.getInstance(), config);
			} catch (Throwable e) {
				gameFailure = e;
			}
		}, "game"); // not a daemon, as the desktop start's main thread: the threads the game starts take that from it
		game.start();
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && gameFailure == null && !(GameData.getInstance().getScreen() instanceof LoginScreen)) {
			ScreenManager scene = GameData.getInstance().getScreen();
			String name = scene == null ? null : scene.getClass().getSimpleName();
			if (name != null && (scenes.isEmpty() || !scenes.get(scenes.size() - 1).equals(name))) scenes.add(name);
			if (scene instanceof VersionScreen && Trig.getInstance().isReady()) barShown = true;
			Thread.sleep(5);
		}
		scenes.add(GameData.getInstance().getScreen() == null ? null : GameData.getInstance().getScreen().getClass().getSimpleName());
	}

	@AfterClass
	public static void stopGame() throws Exception {
		if (Gdx.app != null) Gdx.app.exit();
		game.join(10000); // its frames would read the packets that later tests wait for (Trig is one)
		if (server != null) server.stop();
	}

	@Test
	public void job1HelpFromTheMenuShowsTheServersText() throws Exception {
		// "Menu" → "Trợ giúp" (1009) sends -123 / -121; the server answers with its help as a message.
		LoginScreen login = closeDialogs();
		onGame(() -> { login.handleEvent(1009, null, null); return null; });
		waitFor("the help", () -> GameData.getInstance().getScreen().getCurrent() instanceof MessageDialog);
		assertTrue(dialogText(), dialogText().startsWith("Đăng ký: "));
	}

	@Test
	public void job1StartReachesLoginSceneWithServerFonts() throws Exception {
		if (gameFailure != null) throw new AssertionError("the game did not start (is DISPLAY set?)", gameFailure);
		assertEquals("scenes from the start", "[VersionScreen, LoginScreen]", scenes.toString());
		assertTrue("loading bar shown (first server packet arrived on VersionScreen)", barShown);
		assertTrue("font record stored", new File("tgame/font_0.bin").length() > 0);
		assertTrue("default style loaded", onGame(() -> FontStyle.getLineCount(FontStyle.defaultStyle)) > 0);
		assertTrue("bold style loaded", onGame(() -> FontStyle.getLineCount(FontStyle.boldStyle)) > 0);
	}

	@Test
	public void job1bDialogLineDrawsTheMarksOfUAndA() throws Exception {
		// a message dialog's line is drawn from the default style's bitmap glyphs (font_0): ư keeps its
		// horn beside u, and ã's tilde (two rows) stands apart from its a, where it had run into an ẵ
		LoginScreen login = closeDialogs();
		onGame(() -> { login.showConfirm("Ngươi đã", (byte) 0); return null; });
		Field fonts = FontStyle.class.getDeclaredField("fonts");
		fonts.setAccessible(true);
		BitmapFont2 font = ((BitmapFont2[]) fonts.get(null))[0];
		waitFor("the line drawn", () -> GameDriver.<java.util.Hashtable<?, ?>>get(font, "glyphCache").containsKey("Ngươi đãffffffffff000000|"));
		int[][] u = alpha(font, 'u'), horn = alpha(font, 'ư'), tilde = alpha(font, 'ã');
		boolean hornInked = false;
		for (int y = 0; y < horn.length; ++y) for (int x = 0; x < horn[y].length; ++x) hornInked |= horn[y][x] > 160 && (x >= u[y].length || u[y][x] == 0);
		assertTrue("ư has ink where u has none", hornInked);
		int top = 0, mark = 0;
		while (!strong(tilde[top])) ++top;
		while (strong(tilde[top + mark])) ++mark;
		assertTrue("ã's tilde: " + mark + " rows", mark <= 2);
	}

	private static boolean strong(int[] row) {
		return Arrays.stream(row).anyMatch(a -> a > 160);
	}

	/** The alpha of the glyph that font draws for c, by row. */
	private static int[][] alpha(BitmapFont2 font, char c) throws Exception {
		int index = GameDriver.<String>get(font, "charset").indexOf(c);
		com.badlogic.gdx.graphics.Pixmap glyph = ((app.graphics.ImageBuffer) GameDriver.<java.util.Hashtable<?, ?>>get(font, "glyphs").get(index)).getPixmap();
		int[][] a = new int[glyph.getHeight()][glyph.getWidth()];
		for (int y = 0; y < a.length; ++y) for (int x = 0; x < a[y].length; ++x) a[y][x] = glyph.getPixel(x, y) & 0xFF;
		return a;
	}

	@Test
	public void job2RegisterShowsServerSuccess() throws Exception {
		register(USER, PASSWORD);
		assertTrue(dialogText(), dialogText().startsWith("Đăng ký thành công"));
	}

	@Test
	public void job2bLoginSceneShowsNoTutorialPointer() throws Exception {
		// the red pointer (client image 419) shows only in a frame where a tutorial step sets it; the login scene and its dialogs have none
		closeDialogs();
		Thread.sleep(200);
		assertFalse("pointer drawn", onGame(() -> GameDriver.<Boolean>get(GameData.getInstance().session, "enabled")));
	}

	@Test
	public void job3WrongPasswordShowsRefusal() throws Exception {
		logIn(USER, "sai" + PASSWORD);
		assertEquals("Sai mật khẩu.", dialogText());
	}

	@Test
	public void job4EmptyFieldMeetsServerCheck() throws Exception {
		// Neither RegisterScreen nor LoginScreen checks for empty fields; the server refuses them.
		register(USER + "x", "");
		assertEquals("Tên tài khoản và mật khẩu không được để trống.", dialogText());
	}

	@Test
	public void job4ServerPickerConfirmSavesChoice() throws Exception {
		// 1004 opens the picker; a tap on a server, then on the confirm button, closes it and sends 1005.
		LoginScreen login = closeDialogs();
		TwoLevelPickerPanel picker = onGame(() -> { login.handleEvent(1004, null, null); return (TwoLevelPickerPanel) login.getCurrent(); });
		onGame(() -> tap(login, picker.posX + picker.width * 3 / 4, picker.posY + 40));
		ActionButton ok = (ActionButton) picker.items.lastElement();
		waitFor("picker closed by its confirm button", () -> tap(login, ok.getX() + 5, ok.getY() + 5) == login);
		assertEquals("localhost:6868", com.appsflyer.a_2.h("myserver"));
		Field chosen = LoginScreen.class.getDeclaredField("selectedServer");
		chosen.setAccessible(true);
		chosen.set(null, null);
		ItemInfo picked = onGame(() -> { LoginScreen.createScreen(); return (ItemInfo) chosen.get(null); });
		assertEquals("localhost:6868", picked.description + ":" + picked.cost);
	}

	@Test
	public void job5LogInReachesTeamEditAndSavesAccount() throws Exception {
		logIn(USER, PASSWORD);
		waitFor("TeamEditScreen", () -> GameData.getInstance().getScreen() instanceof TeamEditScreen);
		assertTrue("arr_acc stored", new File("tgame/arr_acc.bin").length() > 0);
		LoginScreen next = onGame(() -> (LoginScreen) LoginScreen.createScreen());
		assertEquals(USER, next.usernameField.getText());
		assertEquals(PASSWORD, field(next, "passwordField").getText());
	}

	@Test
	public void job5bAShorterSlotListLeavesNoDeletedCharacter() throws Exception {
		// the list that the server sends after a delete (type 5: count, then name, gender, icon, class, level) replaces the shown one
		TeamEditScreen team = onGame(() -> (TeamEditScreen) GameData.getInstance().getScreen());
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		out.writeByte(1); out.writeByte(0); out.writeUTF("Ann"); out.write(new byte[] {0, 0, 0}); out.writeShort(1);
		assertEquals("Ann", onGame(() -> { team.showDialog(new com.e.network.Packet((byte) 5, bytes.toByteArray())); return GameDriver.<TeamSlot[]>get(team, "slots")[0].name; }));
		assertTrue(onGame(() -> { team.showDialog(new com.e.network.Packet((byte) 5, new byte[] {0})); return GameDriver.<TeamSlot[]>get(team, "slots")[0] == null; }));
	}

	@Test
	public void job6NewCharacterEntersWorldAndChats() throws Exception {
		// 2007 opens the create form; 2007 again sends the name, and the story the server sends next leads into the world.
		TeamEditScreen team = onGame(() -> (TeamEditScreen) GameData.getInstance().getScreen());
		onGame(() -> { team.handleEvent(2007, null, null); field(team, "nameField").setText("Hiep Si"); team.handleEvent(2007, null, null); return null; });
		waitFor("StoryScene", () -> GameData.getInstance().getScreen() instanceof StoryScene);
		onGame(() -> { GameData.getInstance().getScreen().clearAllScreens(); return null; });
		waitFor("the world", () -> GameData.getInstance().getScreen() instanceof PacketHandler && Player.getInstance().hp > 0);
		PacketHandler world = onGame(() -> (PacketHandler) GameData.getInstance().getScreen());
		assertEquals("Hiep Si", Player.getInstance().name);
		Thread.sleep(1000);
		assertTrue("alive, no revive dialog", onGame(() -> Player.getInstance().hp > 0 && world.screenStack.stream().noneMatch(s -> s instanceof MainMenu)));
		// The chat send button (event 1042) submits the chat input; the server answers 61, which logs the line.
		onGame(() -> { field(world, "chatInput").setText("xin chao"); world.handleEvent(1042, null, null); return null; });
		Field log = BufferCursor.class.getDeclaredField("log");
		log.setAccessible(true);
		waitFor("chat line back as 61", () -> ((RecentList) log.get(null)).items.stream().anyMatch(m -> "xin chao".equals(((Message3) m).description) && "Hiep Si".equals(((Message3) m).name)));
	}

	@Test
	public void job7WelcomeNoticeIsShownAndConfirmed() throws Exception {
		// The new character's first entry brings the server's notice (125), shown once the world is
		// idle; its confirm sends -89, which the server answers.
		PacketHandler world = onGame(() -> (PacketHandler) GameData.getInstance().getScreen());
		waitFor("the notice", () -> world.getCurrent() instanceof MessageScreen2);
		String[] lines = GameDriver.get(world.getCurrent(), "lines");
		assertTrue(String.join(" ", lines), String.join(" ", lines).startsWith("Chào mừng Hiep Si đến với"));
		GameDriver.press(onGame(() -> world.getCurrent()), 100);
		waitFor("the answer to -89", () -> world.getCurrent() instanceof MessageDialog && "Đã xác nhận thông báo.".equals(GameDriver.get(world.getCurrent(), "textKey")));
	}

	@Test
	public void job8QuitEndsTheProgram() throws Exception {
		// "Hệ thống" → "Thoát" (902) → "Có" (2991): the game loop ends, the server sees the session
		// close, and no thread that the game started is left to keep the program running.
		PacketHandler world = onGame(() -> (PacketHandler) GameData.getInstance().getScreen());
		onGame(() -> { world.clearAllScreens(); world.handleEvent(1068, null, null); return null; });
		GameDriver.chooseId((SubMenuScreen) onGame(() -> world.getCurrent()), 902);
		waitFor("the question", () -> world.getCurrent() instanceof MessageDialog);
		GameDriver.press(onGame(() -> world.getCurrent()), 2991);
		game.join(10000);
		assertFalse("the game loop ended", game.isAlive());
		List<?> sessions = GameDriver.get(server, "sessions");
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && !(sessions.isEmpty() && gameThreads().isEmpty())) Thread.sleep(20);
		assertTrue("the server's session closed", sessions.isEmpty());
		assertEquals("game threads left running", "", gameThreads());
	}

	/** The live non-daemon threads that run the game's code (not this test's, not the stand-in server's). */
	private static String gameThreads() {
		StringBuilder left = new StringBuilder();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			if (!thread.isDaemon() && Arrays.stream(stack).anyMatch(f -> f.getClassName().matches("(app|com\\.(e|ui|app|game|appsflyer))\\..*") && !f.getClassName().matches("com\\.(game\\.server|app\\.login\\.LoginJobsTest).*"))) left.append(thread.getName()).append(' ');
		});
		return left.toString();
	}

	private static String dialogText() throws Exception {
		return onGame(() -> {
			Field text = MessageDialog.class.getDeclaredField("textKey");
			text.setAccessible(true);
			return (String) text.get(GameData.getInstance().getScreen().getCurrent());
		});
	}
}
