package com.app.login;

import static com.app.login.GameDriver.get;
import static com.app.login.GameDriver.onGame;
import static com.app.login.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e.network.GameData;
import com.game.bubble.Cursor2;
import com.game.bubble.Hitbox2;
import com.game.bubble.LevelCounter;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.app.screen.SoundManager;
import com.game.bubble.ConfigStore;
import com.game.bubble.SelectionGroup;
import com.game.bubble.Strings;
import com.game.bubble.MarkupTag;
import com.game.bubble.Message3;
import com.app.screen.VietKeyboard;
import com.e.network.Packet;
import com.game.menu.BonusWheelPanel;
import com.game.menu.ChannelSettingsScreen;
import com.game.menu.DefaultGameScreen;
import com.game.menu.FeedbackPanel;
import com.game.menu.GameScreen;
import com.game.screens.BufferCursor;
import com.game.screens.IconPickerScreen;
import com.ui.EventQueue;
import com.game.menu.MapScreen;
import com.game.menu.MenuPanel;
import com.game.menu.MessageListPanel;
import com.game.menu.OptionSelectPanel;
import com.game.menu.OptionsPanel;
import com.ui.RadioButton;
import com.game.menu.ReconnectScreen;
import com.game.menu.SubMenuScreen;
import com.game.server.TestClient;
import com.game.server.StandInServer;
import com.ui.ActionButton;
import com.ui.CheckBox;
import com.game.menu.MenuScreen;
import com.ui.MessageDialog;
import com.ui.screen.Screen2;
import java.lang.reflect.Field;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the character window, the map screen, the system menu, settings, sound, logout and
 * reconnect (issue 20), from the program's start against the stand-in server. Each test enters the
 * world (the first, and the first after a logout, with a new character); they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterJobsTest {
	@BeforeClass
	public static void start() throws Exception {
		GameDriver.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		GameDriver.stop();
	}

	private static int worlds;

	/** The world scene, idle; from the login scene (at the start, after a logout) a new account and character enter it. */
	static PacketHandler world() throws Exception {
		if (onGame(() -> GameData.getInstance().getScreen() instanceof LoginScreen)) {
			++worlds;
			GameDriver.enterWorld("chacc" + worlds, "Chara" + worlds);
		}
		PacketHandler scene = onGame(() -> (PacketHandler) GameData.getInstance().getScreen());
		waitFor("the world idle", () -> scene.isIdle());
		onGame(() -> { scene.clearAllScreens(); return null; });
		return scene;
	}

	/** The system menu (HUD 1068), then its row with this code, as a tap on the row arms it. */
	static void systemMenu(PacketHandler scene, int code) throws Exception {
		onGame(() -> {
			scene.clearAllScreens();
			scene.handleEvent(1068, null, null);
			SubMenuScreen menu = (SubMenuScreen) scene.getCurrent();
			int[] ids = get(menu, "itemIds");
			ScrollView list = get(menu, "scrollList");
			for (int k = 0; k < ids.length; ++k) if (ids[k] == code) list.selectedIndex = k;
			menu.drawItem(new Hitbox2(1001, 0, 0, 1, 1, list, menu), 0, 0);
			return null;
		});
		waitFor("the menu choice " + code, () -> !(scene.getCurrent() instanceof SubMenuScreen));
	}

	/** A button press as the screen's hit test hands it on: a hitbox of that type over the screen. */
	static void press(Screen2 screen, int type) {
		screen.drawItem(new Hitbox2(type, 0, 0, 1, 1, null, screen), 0, 0);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(owner, value);
				return;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The graphics choice the login scene opens at the start (until "Không hỏi lại" is kept). */
	static OptionSelectPanel qualityPanel() throws Exception {
		waitFor("the graphics choice", () -> GameData.getInstance().getScreen() instanceof LoginScreen && GameData.getInstance().getScreen().getCurrent() instanceof OptionSelectPanel);
		return onGame(() -> (OptionSelectPanel) GameData.getInstance().getScreen().getCurrent());
	}

	/** Picks option k, then confirms the change (2002) in the dialog it opens; the game restarts its connection. */
	static void chooseQuality(OptionSelectPanel panel, int k) throws Exception {
		onGame(() -> {
			RadioButton radio = ((RadioButton[]) get(panel, "radioButtons"))[k];
			radio.drawItem(new Hitbox2(100, 0, 0, 1, 1, null, radio), 0, 0);
			Screen2 dialog = GameData.getInstance().getScreen().getCurrent();
			assertTrue("asks to confirm", dialog instanceof MessageDialog);
			press(dialog, 2002);
			return null;
		});
		waitFor("the restart", () -> GameData.getInstance().getScreen() instanceof VersionScreen);
	}

	@Test
	public void a0GraphicsQualityIsConfirmedKeptAndReconnects() throws Exception {
		OptionSelectPanel panel = qualityPanel();
		int before = onGame(() -> ConfigStore.getInstance().getValue(2));
		int other = before == 0 ? 1 : 0;
		chooseQuality(panel, other);
		OptionSelectPanel again = qualityPanel();
		assertEquals(other, (int) onGame(() -> ConfigStore.getInstance().getValue(2)));
		assertTrue("the kept choice shows", onGame(() -> (boolean) get(((RadioButton[]) get(again, "radioButtons"))[other], "selected")));
		// "Không hỏi lại" is kept: after the next restart the choice is not asked again
		onGame(() -> { ((CheckBox) get(again, "checkBox")).setChecked(true); again.handleEvent(101, null, null); return null; });
		chooseQuality(again, before);
		waitFor("the login scene", () -> GameData.getInstance().getScreen() instanceof LoginScreen);
		Thread.sleep(500);
		assertFalse("not asked again", onGame(() -> GameData.getInstance().getScreen().getCurrent() instanceof OptionSelectPanel));
		assertEquals(before, (int) onGame(() -> ConfigStore.getInstance().getValue(2)));
	}

	@Test
	public void a1CharacterWindowFillsAndChangesStatsAndSkills() throws Exception {
		PacketHandler scene = world();
		// the portrait (1001) asks for the window's state (-95); the answer (18) fills it
		MenuScreen menu = onGame(() -> { scene.drawItem(new Hitbox2(1001, 0, 0, 1, 1, null, scene), 0, 0); return (MenuScreen) scene.getCurrent(); });
		waitFor("the state", () -> menu.loaded);
		assertEquals(5, (int) get(menu, "pointsLeft"));
		assertEquals(5, (int) get(menu, "savedStatA"));
		// +1 strength twice, -1 once, save (62): the server keeps 6 and 4 points left
		onGame(() -> { press(menu, 2002); press(menu, 2002); press(menu, 2001); press(menu, 2010); return null; });
		waitFor("the saved stats", () -> (int) get(menu, "savedStatA") == 6 && (int) get(menu, "pointsTotal") == 4);
		// learn and raise (14) the selected skill (the strong strike's row): the skill list (54) shows its new level
		onGame(() -> { set(menu, "selectedIndex", 1); press(menu, 3001); return null; });
		waitFor("the learnt skill", () -> menu.items9[1].kind == 1);
		onGame(() -> { press(menu, 3001); return null; });
		waitFor("the raised skill", () -> menu.items9[1].kind == 2);
		// the hide box (147): the answer checks it again
		onGame(() -> { menu.confirmButton.setChecked(true); menu.handleEvent(1234, null, menu.confirmButton); menu.confirmButton.setChecked(false); return null; });
		waitFor("the hidden flag", () -> menu.confirmButton.isChecked());
		// take off everything (35) and the shop mode (-24) are answered with the state again
		onGame(() -> { set(menu, "pointsLeft", 99); press(menu, 1100); return null; });
		waitFor("the state after 35", () -> (int) get(menu, "pointsLeft") == 4);
		onGame(() -> { set(menu, "pointsLeft", 99); press(menu, 200); return null; });
		waitFor("the state after -24", () -> (int) get(menu, "pointsLeft") == 4);
		// the HUD button (1061) opens the window too and asks for its state (-95)
		MenuScreen second = onGame(() -> { scene.clearAllScreens(); scene.handleEvent(1061, null, null); return (MenuScreen) scene.getCurrent(); });
		waitFor("the state", () -> second.loaded && (int) get(second, "savedStatA") == 6);
		// until its state has come, each press asks for it by name (63)
		onGame(() -> { second.loaded = false; set(second, "savedStatA", 0); press(second, 0); return null; });
		waitFor("the state by name", () -> second.loaded && (int) get(second, "savedStatA") == 6);
		onGame(() -> { scene.clearAllScreens(); return null; });
	}

	@Test
	public void a1bCharacterWindowDrawsTheNameTagAndTheClassName() throws Exception {
		PacketHandler scene = world();
		MenuScreen menu = onGame(() -> { scene.drawItem(new Hitbox2(1001, 0, 0, 1, 1, null, scene), 0, 0); return (MenuScreen) scene.getCurrent(); });
		waitFor("the state", () -> menu.loaded);
		Field fonts = com.e.network.FontStyle.class.getDeclaredField("fonts");
		fonts.setAccessible(true);
		Object font = ((Object[]) fonts.get(null))[0];
		String suffix = Integer.toHexString(-10831436) + Integer.toHexString(-16777216);
		// the class line names the class (levels), the name line draws "<v>" as a colour, not as glyphs
		String job = Strings.jobLabel + ": " + GameData.getInstance().levels[Player.getInstance().jobClass].text;
		String name = Strings.playerInfoLabels[3] + " " + com.appsflyer.a_2.v() + Player.getInstance().name;
		waitFor("the class line drawn", () -> ((java.util.Vector) get(font, "cacheKeys")).contains(job + suffix));
		int width = onGame(() -> ((app.graphics.ImageBuffer) ((java.util.Hashtable) get(font, "glyphCache")).get(name + suffix + "|")).getWidth());
		assertEquals((int) onGame(() -> ((com.e.network.BitmapFont2) font).measureTextWidth(name)) + 2, width);
		onGame(() -> { scene.clearAllScreens(); return null; });
	}

	static MenuScreen characterWindow(PacketHandler scene) throws Exception {
		MenuScreen menu = onGame(() -> { scene.drawItem(new Hitbox2(1001, 0, 0, 1, 1, null, scene), 0, 0); return (MenuScreen) scene.getCurrent(); });
		waitFor("the state", () -> menu.loaded);
		return menu;
	}

	@Test
	public void a1cStatsTabShowsTheValuesAndAddsAPoint() throws Exception {
		PacketHandler scene = world();
		MenuScreen menu = characterWindow(scene);
		int agility = get(menu, "savedStatB");
		// "Chỉ số" (row 2 of the left list), its first sub-tab "Điểm": the fields with their values, "+" and "Lưu"
		GameDriver.tapBox(menu, 1001, 2);
		GameDriver.tapBox(menu, 2000, 0);
		assertEquals(agility, (int) onGame(() -> ((EventQueue[]) get(menu, "plusButtons"))[1].getValue()));
		GameDriver.tapBox(menu, 2004, 0);
		GameDriver.tapBox(menu, 2010, 0);
		waitFor("the point saved (62)", () -> (int) get(menu, "savedStatB") == agility + 1);
		onGame(() -> { scene.clearAllScreens(); return null; });
	}

	@Test
	public void a1dShopModeSentIsTheChosenOne() throws Exception {
		PacketHandler scene = world();
		MenuScreen menu = characterWindow(scene);
		// "Cửa hàng" (row 4), the mode list's second row, "Áp dụng" (200): mode 1 is sent (-24) and kept; the answer (18) leaves the shop level
		GameDriver.tapBox(menu, 1001, 4);
		GameDriver.tapBox(menu, -1000, 0);
		GameDriver.tapBox(menu, -1002, 1);
		waitFor("the mode picked", () -> ((com.ui.ListBox) get(menu, "itemList")).model.level == 1);
		GameDriver.tapBox(menu, 200, 0);
		assertEquals(1, (int) onGame(() -> Player.getInstance().shopMode));
		onGame(() -> { scene.clearAllScreens(); return null; });
		MenuScreen again = characterWindow(scene);
		waitFor("the window opened again shows mode 1", () -> ((com.ui.ListBox) get(again, "itemList")).model.level == 1);
		assertEquals(0, (int) onGame(() -> Player.getInstance().shopLevel));
		onGame(() -> { scene.clearAllScreens(); return null; });
	}

	@Test
	public void a1eRankTabAsksForItsOwnList() throws Exception {
		PacketHandler scene = world();
		Screen2 ranks = onGame(() -> { scene.handleEvent(1064, null, null); return scene.getCurrent(); });
		// "Tài phú" (tab 2): the rows (-22 mode 2, 73) give each character's gold
		GameDriver.tapBox(ranks, 1001, 2);
		waitFor("the rich list", () -> {
			for (Object e : (Object[]) get(ranks, "entries")) if (Player.getInstance().name.equals(get(e, "title"))) return (long) get(e, "timestamp") == Player.getInstance().strength;
			return false;
		});
		onGame(() -> { scene.clearAllScreens(); return null; });
	}

	@Test
	public void a1fAWornWeaponRaisesTheAttackShown() throws Exception {
		PacketHandler scene = world();
		MenuScreen menu = characterWindow(scene);
		int attack = ((int[]) get(menu, "statValues"))[0];
		// "Túi đồ" (the window's last tab), the sword's cell (bag slot 2), "Dùng" (104), "Có" on the bond prompt: 116
		GameDriver.tapBox(menu, -9997, onGame(menu::getTabCount));
		com.game.screens.ItemTooltip sword = onGame(() -> {
			com.game.bubble.GridScrollView g = ((com.game.bubble.GridScrollView[]) get(menu, "grids"))[0];
			GameDriver.tap(scene, menu.posX + g.posX + 2 * g.itemSize + g.itemSize / 2, menu.posY + g.posY + g.itemSize / 2);
			return (com.game.screens.ItemTooltip) menu.focusedItem;
		});
		int damage = onGame(() -> ((com.game.bubble.Item) get(sword, "item")).parseBonuses()[0].params[1]);
		GameDriver.press(sword, 104);
		onGame(() -> {
			Screen2 prompt = scene.getCurrent();
			for (Object o : prompt.items) if (o instanceof ActionButton && ((ActionButton) o).eventId >= 2000 && ((ActionButton) o).eventId <= 3000) press(prompt, ((ActionButton) o).eventId);
			return null;
		});
		waitFor("the sword worn", () -> Player.getInstance().equipped[1] != null);
		// "Nhân vật", "Chỉ số", "Tấn công": the attack counts the sword's "Sát thương"
		GameDriver.tapBox(menu, -9997, 0);
		GameDriver.tapBox(menu, 1001, 2);
		GameDriver.tapBox(menu, 2000, 1);
		waitFor("the attack with the sword", () -> ((int[]) get(menu, "statValues"))[0] == attack + damage);
		onGame(() -> { scene.clearAllScreens(); return null; });
	}

	@Test
	public void a2MapScreenShowsZonesWalksAndTravels() throws Exception {
		PacketHandler scene = world();
		MapScreen map = onGame(() -> { scene.handleEvent(1031, null, null); return (MapScreen) scene.getCurrent(); });
		// -6 answers with the zones: nine, this character in zone 0
		waitFor("the zones", () -> ((LevelCounter[]) get(map, "slots")).length == 9 && ((LevelCounter[]) get(map, "slots"))[0].value == 1);
		// a zone tapped (-7): the answer moves the character there
		onGame(() -> { ScrollView grid = get(map, "grid"); grid.selectedIndex = 3; map.drawItem(new Hitbox2(5001, 0, 0, 1, 1, grid, map), 0, 0); return null; });
		waitFor("zone 3", () -> (int) get(map, "currentSlot") == 3);
		// the small map shows its placeholder image, and a tap on it walks there
		waitFor("the small map", () -> get(map, "image") != null);
		onGame(() -> {
			ScrollView view = ((ScrollView[]) get(map, "sprites"))[0];
			map.drawItem(new Hitbox2(-1001, view.posX, view.posY, view.posX + view.width, view.posY + view.height, view, map), view.posX + 10, view.posY + 10);
			return null;
		});
		// the walk's target goes to the path planner in world units (the walking itself is the world scene's)
		Field target = Class.forName("com.game.bubble.PathPlanner").getDeclaredField("targetX");
		target.setAccessible(true);
		assertEquals((10 + ((ScrollView[]) get(map, "sprites"))[0].offset) * scene.agility, target.getInt(null));
		// the drop-down sends its map (52); a map this server lacks is answered with a message
		onGame(() -> { ((com.ui.ListBox) get(map, "button")).model.level = 1; map.handleEvent(-2000, null, null); return null; });
		waitFor("the travel answer", () -> scene.getCurrent() instanceof MessageDialog);
		// a label on the mini map starts the auto-travel to that map
		MapScreen map2 = onGame(() -> { scene.clearAllScreens(); scene.handleEvent(1031, null, null); MapScreen m = (MapScreen) scene.getCurrent(); m.selectTab(1); return m; });
		Cursor2 travel = onGame(() -> { map2.drawItem(new Hitbox2(4001, 0, 0, 1, 1, null, map2), 0, 0); for (int k = 0; k < 8; ++k) map2.update(); return scene.pendingAction; });
		assertEquals(1, travel.current);
		waitFor("the map closed", () -> !(scene.getCurrent() instanceof MapScreen));
		onGame(() -> { scene.pendingAction = null; Player.getInstance().cancelMovement(); scene.clearAllScreens(); return null; });
	}

	/** The pixel at (x, y) of the stored image record name (RGBA8888). */
	static int pixel(String name, int x, int y) throws Exception {
		return onGame(() -> {
			com.badlogic.gdx.graphics.Pixmap image = com.appsflyer.a_2.i(name).getPixmap();
			int rgba = image.getPixel(x, y);
			image.dispose();
			return rgba;
		});
	}

	@Test
	public void a2bMapScreenImagesShow() throws Exception {
		PacketHandler scene = world();
		int d = onGame(() -> GameData.getInstance().densityScale);
		// the small map: the world scene draws the ground, NPC and gate marks when it loads a map (once a run) and stores it;
		// here without a stored one, the map loaded again (-111 / 4, under the loading panel as the client asks for it)
		String small = "mapsmall_" + scene.mapId + "_" + GameData.getInstance().saveFlag;
		onGame(() -> {
			PacketHandler.allInstances.clear();
			com.appsflyer.a_2.j("mapsmall_");
			com.game.bubble.GameUtil.getExternalFile(com.app.screen.PixmapUtil.resourcePath(small)).delete();
			scene.startLoading();
			Packet.createReply((byte) 4).send();
			return null;
		});
		waitFor("the small map stored", () -> com.appsflyer.a_2.f(small) != null && scene.isIdle());
		assertEquals("the ground at (700, 700)", 0x4E7A3AFF, pixel(small, 700 * d / scene.agility, 700 * d / scene.agility));
		// the world map: mapmini_0 with the legend's marks (mapmini_3, 2, 1) composed under "mapmini"; an old record gives way
		onGame(() -> { com.appsflyer.a_2.a("mapmini", com.appsflyer.a_2.f("mapmini_1")); com.e.network.SpriteCache.buildMiniMap(); return null; });
		int h = onGame(() -> com.appsflyer.a_2.i("mapmini_0").getHeight());
		assertEquals("the legend's first mark", 0x3080E0FF, pixel("mapmini", 14 * d, h - 61 * d));
		assertEquals("the legend's last mark", 0xFFD700FF, pixel("mapmini", 14 * d, h - 21 * d));
		// MapScreen's world map tab shows it
		MapScreen map = onGame(() -> { scene.clearAllScreens(); scene.handleEvent(1031, null, null); MapScreen m = (MapScreen) scene.getCurrent(); m.selectTab(1); return m; });
		assertEquals((int) onGame(() -> com.appsflyer.a_2.i("mapmini").getWidth()), (int) onGame(() -> ((app.graphics.ImageBuffer) get(map, "image")).getWidth()));
		onGame(() -> { scene.clearAllScreens(); return null; });
	}

	@Test
	public void a3SystemMenu() throws Exception {
		PacketHandler scene = world();
		// 900: sound and music switch SoundManager and are kept in ConfigStore
		systemMenu(scene, 900);
		MenuPanel panel = onGame(() -> (MenuPanel) scene.getCurrent());
		onGame(() -> {
			((CheckBox) get(panel, "soundToggle")).setChecked(true);
			panel.handleEvent(1001, null, null);
			((CheckBox) get(panel, "musicToggle")).setChecked(true);
			panel.handleEvent(1002, null, null);
			((CheckBox) get(panel, "vibrationToggle")).setChecked(true);
			panel.handleEvent(1003, null, null);
			return null;
		});
		assertTrue("music on", onGame(() -> ConfigStore.getInstance().isFlagSet(1) && ((Object[]) get(SoundManager.getInstance(), "musics"))[0] != null));
		assertTrue("sounds on", onGame(() -> ConfigStore.getInstance().isFlagSet(0) && ((Object[]) get(SoundManager.getInstance(), "sounds"))[0] != null));
		onGame(() -> { ((CheckBox) get(panel, "soundToggle")).setChecked(false); panel.handleEvent(1001, null, null); return null; });
		assertTrue("music off", onGame(() -> !ConfigStore.getInstance().isFlagSet(1) && ((Object[]) get(SoundManager.getInstance(), "musics"))[0] == null));
		systemMenu(scene, 900);
		MenuPanel again = onGame(() -> (MenuPanel) scene.getCurrent());
		assertTrue("kept", onGame(() -> !((CheckBox) get(again, "soundToggle")).isChecked() && ((CheckBox) get(again, "musicToggle")).isChecked() && ((CheckBox) get(again, "vibrationToggle")).isChecked()));
		// 903: the help list comes from the server (8/56)
		systemMenu(scene, 903);
		waitFor("the help list", () -> scene.getCurrent() instanceof MessageListPanel);
		// 904: feedback goes out (Action -110) and is acknowledged
		systemMenu(scene, 904);
		FeedbackPanel feedback = onGame(() -> (FeedbackPanel) scene.getCurrent());
		onGame(() -> { GameDriver.field(feedback, "input3").setText("hay lắm"); press(feedback, 1001); return null; });
		waitFor("the thanks", () -> scene.getCurrent() instanceof MessageDialog);
		// 905: the option is kept (flag 9)
		systemMenu(scene, 905);
		OptionsPanel options = onGame(() -> (OptionsPanel) scene.getCurrent());
		onGame(() -> { ((SelectionGroup) get(options, "toggle")).state = 0; options.handleEvent(1000, null, null); return null; });
		assertTrue("option kept", onGame(() -> ConfigStore.getInstance().isFlagSet(9)));
		onGame(() -> { ((SelectionGroup) get(options, "toggle")).state = 1; options.handleEvent(1000, null, null); return null; });
		// 902: the quit prompt answers with 2991 (GameApp.restart)
		systemMenu(scene, 902);
		assertTrue("the quit prompt", onGame(() -> {
			boolean yes = false;
			for (Object o : scene.getCurrent().items) yes |= o instanceof ActionButton && ((ActionButton) o).eventId == 2991;
			return scene.getCurrent() instanceof MessageDialog && yes;
		}));
		onGame(() -> { scene.clearAllScreens(); return null; });
	}

	@Test
	public void a4LogoutLeavesTheWorld() throws Exception {
		PacketHandler scene = world();
		String me = onGame(() -> Player.getInstance().name);
		TestClient friend = TestClient.enter(GameDriver.server.getPort(), "banbe", "Banbe");
		try {
			// the two become friends (each asks the other: 41)
			friend.send(41, me);
			onGame(() -> { PacketHandler.sendFriendRequest("Banbe"); return null; });
			friend.await(47);
			// 901: the exit countdown runs out, GameData.dispose sends Action(-126): back to the start, then the login scene
			systemMenu(scene, 901);
			assertFalse("the friend sees the player go offline", friend.awaitFriendOnline(me));
			waitFor("the login scene", () -> GameData.getInstance().getScreen() instanceof LoginScreen);
		} finally {
			friend.close();
		}
	}

	@Test
	public void a4bTheWorldIsWholeAfterLoggingBackIn() throws Exception {
		PacketHandler first = world();
		String account = "chacc" + worlds;
		onGame(() -> { first.handleEvent(1030, null, null); return null; }); // the side panel out (kept: flag 5)
		systemMenu(first, 901);
		waitFor("the login scene", () -> GameData.getInstance().getScreen() instanceof LoginScreen);
		// the same account again: straight into the world, in the same run
		GameDriver.logIn(account, "pw1234");
		waitFor("the world", () -> GameData.getInstance().getScreen() instanceof PacketHandler && PacketHandler.mapLoaded && Player.getInstance().hp > 0);
		PacketHandler scene = world();
		// the quest panel draws its rows again into its text cache (GameData.thumbCache, made anew at the logout)
		waitFor("the quest rows drawn", () -> {
			com.badlogic.gdx.graphics.Pixmap cache = GameData.getInstance().thumbCache.getPixmap();
			boolean drawn = false;
			for (int x = 0; x < cache.getWidth() && !drawn; ++x) for (int y = 0; y < cache.getHeight() && !drawn; ++y) drawn = (cache.getPixel(x, y) & 0xFF) != 0;
			return drawn && !(boolean) get(scene.menuHandler, "pending");
		});
		// the side panel is out again, its extra buttons 25 apart left of "Thêm"
		com.ui.RingMenu side = get(scene, "sidePanel");
		for (int k = 0; k < 40; ++k) onGame(() -> { scene.update(); return null; });
		assertTrue(onGame(() -> side.isExpanded()));
		for (int k = 0; k < side.extraItems.size(); ++k) {
			int i = k;
			assertEquals((int) onGame(() -> ((ActionButton) get(side, "anchorItem")).posX - 25 * (i + 1)), (int) onGame(() -> ((ActionButton) side.extraItems.get(i)).posX));
		}
		onGame(() -> { scene.handleEvent(1030, null, null); return null; });
	}

	@Test
	public void a4cAnIdleWorldSessionStaysOpen() throws Exception {
		PacketHandler scene = world();
		// a bare connection silent for 35 s is dropped; the world scene sends no keep-alive while its player stands idle
		System.setProperty("standin.idleSeconds", "35");
		try (java.net.Socket silent = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), GameDriver.server.getPort())) {
			// the character window's request (-95) starts the server's next wait under the new limit; then the world, idle
			onGame(() -> { scene.handleEvent(1061, null, null); scene.clearAllScreens(); return null; });
			Thread.sleep(40000);
			assertTrue("still connected", onGame(() -> GameData.getInstance().getScreen() == scene && scene.isIdle()));
			silent.setSoTimeout(5000);
			assertEquals("a client that sends nothing is dropped", -1, silent.getInputStream().read());
		} finally {
			System.clearProperty("standin.idleSeconds");
		}
	}

	@Test
	public void a5ReconnectAfterTheServerCameBack() throws Exception {
		world();
		GameDriver.server.stop();
		waitFor("the reconnect notice", () -> GameData.getInstance().getScreen().getCurrent() instanceof ReconnectScreen);
		ReconnectScreen notice = onGame(() -> (ReconnectScreen) GameData.getInstance().getScreen().getCurrent());
		assertEquals(Strings.connectionLostText.split("\n")[0], ((String[]) get(notice, "lines"))[0]);
		GameDriver.server = StandInServer.start(StandInServer.DEFAULT_PORT);
		// Retry (1001) connects again: the records come and the login scene opens
		onGame(() -> { press(notice, 1001); return null; });
		waitFor("the login scene", () -> GameData.getInstance().getScreen() instanceof LoginScreen);
		world();
	}

	@Test
	public void a6ChatSettingsEmoticonsAndWhisper() throws Exception {
		PacketHandler scene = world();
		// 1045: a shown channel is kept under "chanels" and shows again when the settings reopen
		ChannelSettingsScreen settings = onGame(() -> { scene.handleEvent(1045, null, null); return (ChannelSettingsScreen) scene.getCurrent(); });
		onGame(() -> { ((CheckBox[]) get(settings, "channelToggles"))[4].setChecked(false); settings.handleEvent(4, null, null); return null; });
		assertEquals(-1, (int) onGame(() -> com.appsflyer.a_2.f("chanels"))[4]);
		ChannelSettingsScreen reopened = onGame(() -> { scene.clearAllScreens(); scene.handleEvent(1045, null, null); return (ChannelSettingsScreen) scene.getCurrent(); });
		assertFalse(onGame(() -> ((CheckBox[]) get(reopened, "channelToggles"))[4].isChecked()));
		assertEquals(-1, BufferCursor.channel[4]);
		// 1043: the picked emoticon goes into the chat line (1044)
		EventQueue line = get(scene, "chatInput");
		IconPickerScreen picker = onGame(() -> { scene.clearAllScreens(); scene.handleEvent(1043, null, line); return (IconPickerScreen) get(scene, "iconPicker"); });
		onGame(() -> {
			((ScrollView) get(picker, "sv")).selectedIndex = 5;
			picker.drawItem(new Hitbox2(-1002, 0, 0, 1, 1, null, picker), 0, 0);
			for (int k = 0; k < 4; ++k) picker.update();
			return null;
		});
		assertEquals(MarkupTag.tags[5].text, onGame(() -> line.getText()));
		// 6006: a whisper from the chat's player menu (startWhisper) goes out (28) and reaches the other player (25)
		TestClient other = TestClient.enter(GameDriver.server.getPort(), "thamthi", "Thamthi");
		try {
			GameScreen chat = onGame(() -> {
				scene.clearAllScreens();
				BufferCursor.current = new Message3(6, "Thamthi", "");
				scene.handleEvent(6006, null, null);
				return (GameScreen) scene.getCurrent();
			});
			onGame(() -> { chat.input5.setText(chat.input5.getText() + "chào bạn"); press(chat, 5002); return null; });
			assertEquals(onGame(() -> Player.getInstance().name), other.await(25).str());
		} finally {
			other.close();
		}
		onGame(() -> { scene.clearAllScreens(); return null; });
	}

	/** A key of the on-screen keyboard (index into its keys), as its hitbox hands it on, then the frame that applies it. */
	static void key(VietKeyboard keyboard, int index) {
		keyboard.drawItem(new Hitbox2(1000 + index, 0, 0, 1, 1, null, keyboard), 0, 0);
		keyboard.update();
	}

	@Test
	public void a7VietnameseKeyboardTypesWithTones() throws Exception {
		PacketHandler scene = world();
		// with the on-screen keyboard chosen (OptionsPanel, flag 9) a tap on a text field opens it
		systemMenu(scene, 904);
		FeedbackPanel feedback = onGame(() -> (FeedbackPanel) scene.getCurrent());
		EventQueue field = GameDriver.field(feedback, "input3");
		VietKeyboard keyboard = onGame(() -> {
			ConfigStore.getInstance().setFlag(9, true);
			field.drawItem(new Hitbox2(-1001, 0, 0, 1, 1, null, field), 0, 0);
			return (VietKeyboard) scene.getCurrent();
		});
		// m (38) u (16) a (21), then the acute tone key (5): "múa"; space (42), đ (9)
		onGame(() -> { key(keyboard, 38); key(keyboard, 16); key(keyboard, 21); key(keyboard, 5); key(keyboard, 42); key(keyboard, 9); return null; });
		assertEquals("múa đ", onGame(() -> field.getText()));
		// at the field's limit the backspace key (39) still deletes
		onGame(() -> { field.maxLength = 5; key(keyboard, 39); return null; });
		assertEquals("múa ", onGame(() -> field.getText()));
		// enter (1045) closes it and hands the field back to its panel
		onGame(() -> { keyboard.drawItem(new Hitbox2(1045, 0, 0, 1, 1, null, keyboard), 0, 0); return null; });
		waitFor("the keyboard closed", () -> scene.getCurrent() == feedback && field.parent == feedback);
		onGame(() -> { ConfigStore.getInstance().setFlag(9, false); scene.clearAllScreens(); return null; });
	}

	@Test
	public void a8ScreensTheServerOpens() throws Exception {
		PacketHandler scene = world();
		// 8/41: the options screen; its choice is kept (flag 9)
		OptionsPanel options = onGame(() -> { scene.handlePacket(new Packet((byte) 8, new byte[] { 41 })); return (OptionsPanel) scene.getCurrent(); });
		onGame(() -> { ((SelectionGroup) get(options, "toggle")).state = 1; options.handleEvent(1000, null, null); return null; });
		assertFalse(onGame(() -> ConfigStore.getInstance().isFlagSet(9)));
		// 8/48 with its settings (mode, result type, result, position, pending): the wheel shows them
		onGame(() -> { scene.clearAllScreens(); scene.handlePacket(new Packet((byte) 8, new byte[] { 48, 1, 0, 0, 2, 5, 0 })); return null; });
		assertTrue(onGame(() -> scene.getCurrent() instanceof BonusWheelPanel && scene.config.resultIndex == 2 && scene.config.position == 5));
		onGame(() -> { scene.clearAllScreens(); return null; });
	}

	@Test
	public void a9ExitEndsTheProgram() throws Exception {
		world();
		GameDriver.server.stop();
		waitFor("the reconnect notice", () -> GameData.getInstance().getScreen().getCurrent() instanceof ReconnectScreen);
		ReconnectScreen notice = onGame(() -> (ReconnectScreen) GameData.getInstance().getScreen().getCurrent());
		Field game = GameDriver.class.getDeclaredField("game");
		game.setAccessible(true);
		Thread thread = (Thread) game.get(null);
		onGame(() -> { press(notice, 1002); return null; });
		thread.join(30000);
		assertFalse("the program ended", thread.isAlive());
	}
}
