package com.app.login;

import static com.app.login.GameDriver.onGame;
import static com.app.login.GameDriver.tap;
import static com.app.login.GameDriver.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.e.network.GameData;
import com.game.bubble.Player;
import com.game.bubble.Message3;
import com.game.bubble.RecentList;
import com.game.menu.DefaultGameScreen;
import com.game.screens.BufferCursor;
import com.app.screen.VietKeyboard;
import com.ui.EventQueue;
import java.lang.reflect.Field;
import com.game.menu.InventoryScreen;
import com.game.menu.InventoryScreen3;
import com.game.menu.MailboxScreen;
import com.game.menu.MapScreen;
import com.game.menu.MenuScreen;
import com.game.menu.ShopMenu;
import com.game.menu.ShopScreen;
import com.game.menu.SubMenuScreen;
import com.game.menu.TradeWindow;
import com.game.menu.TrainingPanel;
import com.game.server.TestClient;
import com.ui.ActionButton;
import com.ui.screen.Screen2;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world scene's own jobs (issue 13), through the real world scene against the stand-in server:
 * tap to walk, the HUD buttons, closing screens, chat, gates.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {
	private static PacketHandler world;

	@BeforeClass
	public static void start() throws Exception {
		GameDriver.start();
		world = GameDriver.enterWorld("walker", "Lu Khach");
		waitFor("the loading panel gone", () -> world.isIdle());
	}

	@AfterClass
	public static void stop() throws Exception {
		GameDriver.stop();
	}

	@Test
	public void job1TapOnTheGroundWalksThere() throws Exception {
		// A tap on the open field (box 9000) walks the player to the tapped map point.
		int x = onGame(() -> GameData.getInstance().gameWidth / 2 + 40), y = onGame(() -> GameData.getInstance().gameHeight / 2 - 10);
		int[] goal = onGame(() -> new int[] { GameData.getInstance().viewWidth + x, GameData.getInstance().viewHeight + y });
		onGame(() -> tap(world, x, y));
		waitFor("the player at the tapped point", () -> Math.abs(Player.getInstance().posX - goal[0]) < 8 && Math.abs(Player.getInstance().posY - goal[1]) < 8);
	}

	@Test
	public void job2EveryHudButtonOpensItsScreenAndBackClosesIt() throws Exception {
		// The top row, the side panel's "more" button (1030) that slides out the extras, the quest
		// panel's "Chi tiết", and the own-character box (1001): each tap opens what handleEvent
		// gives its code, and Back (Escape) closes it again through the input processor.
		Object[][] buttons = { { 1068, SubMenuScreen.class }, { 1031, MapScreen.class }, { 1032, DefaultGameScreen.class },
				{ 1033, MailboxScreen.class }, { 1035, TrainingPanel.class }, { 1049, ShopScreen.class }, { 1030, null },
				{ 1064, TradeWindow.class }, { 1065, InventoryScreen3.class }, { 1062, InventoryScreen.class }, { 1067, ShopMenu.class } };
		for (Object[] b : buttons) {
			int code = (Integer) b[0];
			ActionButton button = onGame(() -> (ActionButton) world.items.stream().filter(i -> i instanceof ActionButton && ((ActionButton) i).eventId == code).findFirst().get());
			if (code == 1064) waitFor("the side panel slid out", () -> button.getX() < GameData.getInstance().gameWidth - 40);
			Screen2 top = onGame(() -> tap(world, button.getX() + button.width / 2, button.getY() + button.height / 2));
			if (b[1] == null) continue;
			assertEquals("button " + code, b[1], top.getClass());
			onGame(() -> Gdx.input.getInputProcessor().keyDown(Keys.ESCAPE));
			assertSame("Back closed the screen of " + code, world, onGame(() -> world.getCurrent()));
		}
		// The own-character box (1001) at the top left, once the quest panel (1040 "Ẩn") has moved
		// down out of its way (in this small window it covers the box).
		ActionButton hide = onGame(() -> (ActionButton) world.items.stream().filter(i -> i instanceof ActionButton && ((ActionButton) i).eventId == 1040).findFirst().get());
		onGame(() -> tap(world, hide.getX() + 5, hide.getY() + 5));
		waitFor("the quest panel moved down", () -> hide.getY() >= 40);
		Screen2 own = onGame(() -> tap(world, 20, 20));
		assertEquals(MenuScreen.class, own.getClass());
		onGame(() -> Gdx.input.getInputProcessor().keyDown(Keys.ESCAPE));
		assertSame(world, onGame(() -> world.getCurrent()));
	}

	@Test
	public void job3ChatLineTypedAndSentWithEnter() throws Exception {
		// The HUD's chat button opens the chat screen; a tap on its input line, the keys typed and
		// Enter go through the window's input processor; the server's 61 puts the line in the log.
		ActionButton chat = onGame(() -> (ActionButton) world.items.stream().filter(i -> i instanceof ActionButton && ((ActionButton) i).eventId == 1032).findFirst().get());
		DefaultGameScreen screen = (DefaultGameScreen) onGame(() -> tap(world, chat.getX() + 5, chat.getY() + 5));
		EventQueue line = screen.input5;
		onGame(() -> tap(world, line.getX() + 10, line.getY() + 5));
		for (char c : "xin chao".toCharArray()) onGame(() -> Gdx.input.getInputProcessor().keyTyped(c));
		waitFor("the typed line in the input", () -> "xin chao".equals(line.getText()));
		onGame(() -> Gdx.input.getInputProcessor().keyDown(Keys.ENTER));
		Field log = BufferCursor.class.getDeclaredField("log");
		log.setAccessible(true);
		waitFor("the line back as 61", () -> ((RecentList) log.get(null)).items.stream().anyMatch(m -> "xin chao".equals(((Message3) m).description) && "Lu Khach".equals(((Message3) m).name)));
		assertEquals("", onGame(() -> line.getText()));
	}

	@Test
	public void job4ReturningPlayerLogsInToTheirCharacter() throws Exception {
		// Back on the login scene, the same account logs in again: its character is in the world.
		onGame(() -> { GameData.getInstance().setScreen(LoginScreen.createScreen()); return null; });
		waitFor("the login scene", () -> GameData.getInstance().getScreen() instanceof LoginScreen);
		onGame(() -> {
			LoginScreen login = (LoginScreen) GameData.getInstance().getScreen();
			login.clearAllScreens();
			login.usernameField.setText("walker");
			GameDriver.field(login, "passwordField").setText("pw1234");
			login.handleEvent(1001, null, null);
			return null;
		});
		waitFor("the world again", () -> GameData.getInstance().getScreen() instanceof PacketHandler && world.isIdle());
		assertEquals("Lu Khach", Player.getInstance().name);
	}

	@Test
	public void job5JoystickHeldLeftMovesThePlayerLeft() throws Exception {
		// Held down on its knob and pushed left, the on-screen joystick (1011) sends its key each frame and the player walks left.
		ActionButton stick = onGame(() -> (ActionButton) world.items.stream().filter(i -> i instanceof ActionButton && ((ActionButton) i).eventId == 1011).findFirst().get());
		int x = onGame(() -> (int) Player.getInstance().posX);
		onGame(() -> { world.handleRelease(stick.getX() + 35, stick.getY() + 35); world.handleDrag(stick.getX() + 15, stick.getY() + 35); return null; });
		waitFor("the player walked left", () -> Player.getInstance().posX < x - 30);
		onGame(() -> { world.handlePress(stick.getX() + 15, stick.getY() + 35); return null; });
	}

	@Test
	public void job6GateLeadsToTheSecondMapAndBack() throws Exception {
		// Walking into the gate box at the east edge of map 0 sends 127; the server loads map 1
		// with the player beside its gate, and that gate leads back.
		onGame(() -> { Player.getInstance().moveToPoint(1170, 400); return null; });
		waitFor("map 1", () -> world.mapId == 1 && world.isIdle());
		assertEquals(90, (int) onGame(() -> (int) Player.getInstance().posX));
		onGame(() -> { Player.getInstance().moveToPoint(30, 350); return null; });
		waitFor("map 0 again", () -> world.mapId == 0 && world.isIdle());
		assertEquals(1110, (int) onGame(() -> (int) Player.getInstance().posX));
	}


	@Test
	public void job7AutoTravelCrossesMaps() throws Exception {
		// A tap on a map's label in MapScreen's world map queues a travel there (pendingAction =
		// Cursor2(map, 0, 0)); the world scene routes over the gates (comboTable) and walks in.
		onGame(() -> { Player.getInstance().moveToPoint(600, 500); return null; });
		waitFor("away from the gate", () -> Player.getInstance().posX < 700);
		onGame(() -> { world.pendingAction = new com.game.bubble.Cursor2(1, 0, 0); return null; });
		waitFor("map 1 by auto-travel", () -> world.mapId == 1 && world.isIdle());
	}

	@Test
	public void job8TapShowsItsDestinationCursor() throws Exception {
		// The tap's destination cursor (effect 184) plays its frames at the tapped point, so it is
		// still drawn a frame after the tap.
		int x = onGame(() -> GameData.getInstance().gameWidth / 2 + 40), y = onGame(() -> GameData.getInstance().gameHeight / 2 - 10);
		com.game.bubble.AnimatedSprite2 cursor = onGame(() -> { tap(world, x, y); return GameDriver.get(world, "defaultCursor"); });
		assertEquals(false, onGame(() -> cursor.isFinished()));
		assertEquals(184, cursor.sourceIndex);
	}

	@Test
	public void job9MarketPriceFieldTakesATapAndKeys() throws Exception {
		// The market's form (tab 1 of TrainingPanel): a tap on its price field focuses it, the keys
		// typed go in, and "Xác nhận" (1010) lists the item picked from the bag at that price.
		ActionButton market = onGame(() -> (ActionButton) world.items.stream().filter(i -> i instanceof ActionButton && ((ActionButton) i).eventId == 1035).findFirst().get());
		TrainingPanel panel = (TrainingPanel) onGame(() -> tap(world, market.getX() + 5, market.getY() + 5));
		com.game.bubble.ChoiceWidget tabs = GameDriver.get(panel, "tabs");
		onGame(() -> { com.game.bubble.Hitbox2 tab = tabs.getHitBoxes(); tab.owner.selectedIndex = 1; panel.drawItem(tab, 0, 0); panel.pendingItem = Player.getInstance().inventory[0]; return null; });
		EventQueue price = GameDriver.field(panel, "amountField");
		onGame(() -> tap(world, price.getX() + 10, price.getY() + 5));
		for (char c : "40".toCharArray()) onGame(() -> Gdx.input.getInputProcessor().keyTyped(c));
		waitFor("the typed price in the field", () -> "40".equals(price.getText()));
		ActionButton confirm = onGame(() -> (ActionButton) panel.items.stream().filter(i -> i instanceof ActionButton && ((ActionButton) i).eventId == 1010).findFirst().get());
		onGame(() -> tap(world, confirm.getX() + 5, confirm.getY() + 5));
		waitFor("listed", () -> world.myListings.length == 1 && world.myListings[0] != null);
	}

	@Test
	public void jobATimedMessageClosesItself() throws Exception {
		// A message the server sends with code -123 has no button; it closes once its time is up.
		onGame(() -> { world.showConfirm("Đã hồi phục.", (byte) -123); return null; });
		assertEquals(com.ui.MessageDialog.class, onGame(() -> world.getCurrent()).getClass());
		waitFor("the message gone", () -> world.getCurrent() == world);
	}

	@Test
	public void jobBOnScreenKeyboardTypesVietnameseIntoTheChatLine() throws Exception {
		// "Tùy chọn" on (the system menu's 905, its first choice): a tap on the chat line opens the
		// on-screen keyboard, painted with its shift and backspace icons (client images 98, 99).
		// Its keys c, h, a, o and the grave accent make "chào", which "Gửi" (5002) sends.
		onGame(() -> { world.clearAllScreens(); world.handleEvent(1068, null, null); return null; });
		GameDriver.chooseId((SubMenuScreen) onGame(() -> world.getCurrent()), 905);
		waitFor("the options panel", () -> world.getCurrent() instanceof com.game.menu.OptionsPanel);
		com.ui.RadioButton on = onGame(() -> (com.ui.RadioButton) world.getCurrent().items.stream().filter(i -> i instanceof com.ui.RadioButton).findFirst().get());
		onGame(() -> { tap(world, on.getX() + 5, on.getY() + 5); world.clearAllScreens(); world.handleEvent(1032, null, null); return null; });
		DefaultGameScreen chat = (DefaultGameScreen) onGame(() -> world.getCurrent());
		onGame(() -> tap(world, chat.input5.getX() + 10, chat.input5.getY() + 5));
		waitFor("the keyboard painted", () -> world.getCurrent() instanceof VietKeyboard && GameDriver.<Integer>get(world.getCurrent(), "renderState") == 3);
		VietKeyboard keyboard = (VietKeyboard) onGame(() -> world.getCurrent());
		String keys = new String(GameDriver.<char[][]>get(keyboard, "nonDiacriticChars")[0]);
		for (char c : "chaoˋ".toCharArray()) {
			GameDriver.press(keyboard, 1000 + keys.indexOf(c));
			onGame(() -> null); // the key applies on the keyboard's next update
		}
		waitFor("the marked word in the chat line", () -> "chào".equals(chat.input5.getText()));
		GameDriver.press(keyboard, 1045); // "Xong" closes the keyboard
		waitFor("the keyboard closed", () -> world.getCurrent() == chat);
		GameDriver.press(chat, 5002);
		Field log = BufferCursor.class.getDeclaredField("log");
		log.setAccessible(true);
		waitFor("the line back as 61", () -> ((RecentList) log.get(null)).items.stream().anyMatch(m -> "chào".equals(((Message3) m).description)));
	}

	@Test
	public void jobCMediumGraphicsDrawsAnotherPlayer() throws Exception {
		// Logged out, "Đồ họa" on the login scene picks "Trung bình" (option 0 on the desktop: char
		// sprites cut from a sheet of one pixel a unit); logged in again, a player who comes by is drawn
		CharacterJobsTest.systemMenu(world, 901);
		waitFor("the login scene", () -> GameData.getInstance().getScreen() instanceof LoginScreen);
		LoginScreen login = GameDriver.closeDialogs();
		onGame(() -> { login.handleEvent(1008, null, null); return null; });
		CharacterJobsTest.chooseQuality(CharacterJobsTest.qualityPanel(), 0);
		waitFor("the login scene", () -> GameData.getInstance().getScreen() instanceof LoginScreen);
		GameDriver.logIn("walker", "pw1234");
		waitFor("the world again", () -> GameData.getInstance().getScreen() instanceof PacketHandler && world.isIdle());
		onGame(() -> { world.pendingAction = new com.game.bubble.Cursor2(0, 0, 0); return null; }); // to map 0, where Bob comes in
		waitFor("map 0", () -> world.mapId == 0 && world.isIdle());
		onGame(() -> { Player.getInstance().moveToPoint(140, 200); return null; }); // near Bob's way in (200, 200)
		waitFor("beside Bob's way in", () -> Player.getInstance().posX < 150);
		TestClient bob = TestClient.enter(GameDriver.server.getPort(), "bob", "Bob");
		waitFor("Bob on the map", () -> world.characters.stream().anyMatch(o -> ((Player) o).name.equals("Bob")));
		Player other = onGame(() -> (Player) world.characters.stream().filter(o -> ((Player) o).name.equals("Bob")).findFirst().get());
		waitFor("Bob's body drawn", () -> bodyPixels(other) > 2000);
		bob.close();
	}

	/** Draws a frame and counts the pixels of the stand-in's body colour (3060C0) in the 20 x 40 units above the player's feet. */
	private static int bodyPixels(Player p) {
		Gdx.app.getApplicationListener().render();
		int w = Gdx.graphics.getBackBufferWidth(), h = Gdx.graphics.getBackBufferHeight(), d = GameData.getInstance().densityScale;
		byte[] px = com.badlogic.gdx.utils.ScreenUtils.getFrameBufferPixels(0, 0, w, h, true);
		int x0 = (p.posX - GameData.getInstance().viewWidth) * d, y0 = (p.posY - GameData.getInstance().viewHeight) * d, n = 0;
		for (int y = Math.max(0, y0 - 40 * d); y < Math.min(h, y0); ++y) {
			for (int x = Math.max(0, x0 - 10 * d); x < Math.min(w, x0 + 10 * d); ++x) {
				int k = (y * w + x) * 4;
				if (Math.abs((px[k] & 0xFF) - 0x30) <= 6 && Math.abs((px[k + 1] & 0xFF) - 0x60) <= 6 && Math.abs((px[k + 2] & 0xFF) - 0xC0) <= 6) ++n;
			}
		}
		return n;
	}
}
