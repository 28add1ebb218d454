package com.app.login;

import static com.app.login.GameDriver.get;
import static com.app.login.GameDriver.onGame;
import static com.app.login.GameDriver.press;
import static com.app.login.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e.network.GameData;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.Cursor;
import com.game.bubble.Enemy;
import com.game.bubble.Hitbox2;
import com.game.bubble.Player;
import com.game.bubble.SkillEffect;
import com.game.bubble.TextPanel;
import com.game.bubble.GridScrollView;
import com.game.menu.BagPage;
import com.game.menu.DialogScreen;
import com.game.menu.ShopScreen;
import com.game.menu.SubMenuScreen;
import com.game.screens.ItemTooltip;
import com.ui.MessageDialog;
import com.ui.screen.Screen2;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The NPC and quest jobs of issue 15, in the world scene against the stand-in server. One new
 * character goes through them in name order (its quests build on each other). Taps on the map are
 * given as the world scene's own hitboxes (getHitBoxes) to its drawItem.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcQuestJobsTest {
	private static PacketHandler world;

	@BeforeClass
	public static void enter() throws Exception {
		GameDriver.start();
		world = GameDriver.enterWorld("npcs", "Nana");
	}

	@AfterClass
	public static void stop() throws Exception {
		GameDriver.stop();
	}

	private static AnimatedSprite npc(int kind) throws Exception {
		return onGame(() -> world.findEntityById(kind));
	}

	/** HUD 1049 (mode 0): the quest log, once the scene takes events (its loading panel gone). */
	private static ShopScreen openLog() throws Exception {
		waitFor("the log", () -> {
			if (!(world.getCurrent() instanceof ShopScreen)) world.handleEvent(1049, null, null);
			return world.getCurrent() instanceof ShopScreen;
		});
		return onGame(() -> (ShopScreen) world.getCurrent());
	}

	private static void tapNpc(int kind) throws Exception {
		GameDriver.tapNpc(world, kind);
	}

	private static void choose(int row) throws Exception {
		GameDriver.chooseRow(world, row);
	}

	/** Talks to an NPC and picks its "Nhiệm vụ" row: the quest text opens. */
	private static DialogScreen questText(int kind) throws Exception {
		tapNpc(kind);
		choose(0);
		waitFor("the quest text", () -> world.getCurrent() instanceof DialogScreen);
		return onGame(() -> (DialogScreen) world.getCurrent());
	}

	/** Taps on the text (hitbox 1000) show each entry whole, then the next; past the last one the trays slide out and it closes. */
	private static void readThrough(DialogScreen d) throws Exception {
		readThrough(world, d);
	}

	private static void readThrough(com.ui.screen.ScreenManager m, DialogScreen d) throws Exception {
		waitFor("the text read and closed", () -> {
			int at = GameDriver.<Integer>get(d, "currentIndex");
			if (at >= 0 && at < GameDriver.<Vector<?>>get(d, "textPanels").size()) d.drawItem(new Hitbox2(1000, 0, 0, 1, 1, null, d), 0, 0);
			return !m.screenStack.contains(d);
		});
	}

	private static boolean marked(int kind, int effect) throws Exception {
		return onGame(() -> {
			for (Object e : world.findEntityById(kind).effects) if (((SkillEffect) e).effectId == effect) return true;
			return false;
		});
	}

	@Test
	public void a_npcsStandOnTheMapWithTheirNames() throws Exception {
		waitFor("the map's NPCs", () -> world.cardSlots.size() == 4);
		Vector<?> npcs = onGame(() -> new Vector<>(world.cardSlots));
		AnimatedSprite chief = (AnimatedSprite) npcs.get(0);
		assertEquals("Trưởng làng", chief.getName());
		assertEquals(320, chief.posX);
		assertEquals(220, chief.posY);
		assertEquals(48, chief.height);
		assertEquals(0, chief.state4);
	}

	@Test
	public void ab_questLogListsAnUntakenQuestInItsMainTab() throws Exception {
		// the first quest, not taken yet: its tab (0, the main line, any state) shows its start line; its "Hủy nhiệm vụ" is greyed (disabled)
		ShopScreen log = openLog();
		String rows = onGame(() -> {
			StringBuilder all = new StringBuilder();
			for (Object line : ((Object[][]) get(log, "rowLines"))[0]) all.append(((com.game.bubble.IdLabel) line).text).append('\n');
			return all.toString();
		});
		String tab = onGame(() -> ((com.game.bubble.MessageData) get(get(log, "tabs"), "model")).labels[((com.game.bubble.ListMenu) get(log, "tabs")).getSelectedIndex()]);
		assertEquals("Chính tuyến", tab);
		assertTrue(rows, rows.contains("Lời chào của trưởng") && rows.contains("để nhận nhiệm"));
		assertTrue(onGame(() -> GameDriver.<com.ui.ActionButton>get(log, "backButton").disabled));
		onGame(() -> {
			world.clearAllScreens();
			return null;
		});
	}

	@Test
	public void b_tutorialPointerShowsForTheFirstQuest() throws Exception {
		assertEquals(0, (int) onGame(() -> world.activeIndex));
		assertEquals(-1, (int) onGame(() -> world.subState));
		Cursor pointer = GameData.getInstance().session;
		// on the quest log it points at the chief's link
		Screen2 log = openLog();
		waitFor("the pointer on the log", () -> GameDriver.<Integer>get(pointer, "x") == log.posX + 190 && GameDriver.<Integer>get(pointer, "y") == log.posY + 70
				&& GameDriver.<Boolean>get(pointer, "enabled"));
		// at the chief's menu it points at its quest row
		tapNpc(2);
		SubMenuScreen menu = onGame(() -> (SubMenuScreen) world.getCurrent());
		waitFor("the pointer on the menu", () -> GameDriver.<Integer>get(pointer, "x") == menu.posX + 60 && GameDriver.<Integer>get(pointer, "y") == menu.posY + 65);
	}

	@Test
	public void c_talkingToAnNpcOpensItsMenuAndItsChoices() throws Exception {
		tapNpc(2);
		assertEquals(7, (int) onGame(() -> ((String[]) get(world.getCurrent(), "items4")).length));
		waitFor("its title bar naming the chief", () -> "Trưởng làng".equals(get(world.getCurrent(), "text")));
		// "Hỏi đường": a menu (83), answered with 5 [row]
		choose(2);
		waitFor("the way menu", () -> world.getCurrent() instanceof SubMenuScreen && GameDriver.<Integer>get(world.getCurrent(), "menuId") == -2);
		choose(1);
		waitFor("the answer", () -> GameData.getInstance().getScreen().getCurrent() instanceof MessageDialog);
		// the merchant's "Hồi phục": a prompt (82), answered with 53 [-4, row]
		tapNpc(99);
		choose(2);
		waitFor("the prompt", () -> world.getCurrent() instanceof SubMenuScreen && GameDriver.<Integer>get(world.getCurrent(), "menuId") == -4);
		choose(0);
		waitFor("10 gold paid", () -> Player.getInstance().strength == 990);
	}

	@Test
	public void d_questTextFillsItsPlaceholdersAndConfirmTakesTheQuest() throws Exception {
		DialogScreen d = questText(2);
		String text = onGame(() -> {
			StringBuilder all = new StringBuilder();
			for (Object panel : (Vector<?>) get(d, "textPanels")) for (Object line : ((TextPanel) panel).lines) all.append(line).append(' ');
			return all.toString();
		});
		assertTrue(text, text.contains("Chào Nana!") && text.contains("Tân thủ") && text.contains(GameDriver.chosenGender.equals("Nam") ? "chàng trai" : "cô gái"));
		press(d, 201); // Đồng ý: 11
		waitFor("the quest taken", () -> world.subState == 0 && world.getCurrent() == world);
		assertTrue("the merchant is marked", marked(99, 112));
	}

	/** Draws a frame; the top-left, in game units, of what it draws in the pointer's colour (client image 419) on that screen, or null. */
	private static int[] pointerOn(Screen2 screen) {
		com.badlogic.gdx.Gdx.app.getApplicationListener().render();
		int w = com.badlogic.gdx.Gdx.graphics.getBackBufferWidth(), h = com.badlogic.gdx.Gdx.graphics.getBackBufferHeight();
		float sx = w / (float) GameData.getInstance().gameWidth, sy = h / (float) GameData.getInstance().gameHeight;
		byte[] px = com.badlogic.gdx.utils.ScreenUtils.getFrameBufferPixels(0, 0, w, h, false);
		for (int y = Math.max(screen.posY, 0); y < Math.min(screen.posY + screen.height, GameData.getInstance().gameHeight); ++y) {
			for (int x = Math.max(screen.posX, 0); x < Math.min(screen.posX + screen.width, GameData.getInstance().gameWidth); ++x) {
				int k = ((h - 1 - (int) ((y + 0.5f) * sy)) * w + (int) ((x + 0.5f) * sx)) * 4;
				if ((px[k] & 0xFF) > 245 && Math.abs((px[k + 1] & 0xFF) - 0x30) <= 10 && Math.abs((px[k + 2] & 0xFF) - 0x30) <= 10) return new int[] { x, y };
			}
		}
		return null;
	}

	@Test
	public void da_pointerShowsOnlyOnTheMenuItsStepOpened() throws Exception {
		// step 0 (meet the merchant): the merchant's menu points at its quest row (the arrowhead's tip 60, 65 in; its bob moves it a pixel)
		tapNpc(99);
		Screen2 menu = onGame(() -> world.getCurrent());
		waitFor("the pointer at the quest row", () -> {
			int[] at = pointerOn(menu);
			return at != null && Math.abs(at[0] - menu.posX - 61) <= 1 && Math.abs(at[1] - menu.posY - 65) <= 1;
		});
		// the system menu, which no step opens, shows none, though the merchant is still the target
		onGame(() -> {
			world.clearAllScreens();
			world.handleEvent(1068, null, null);
			return null;
		});
		Screen2 system = onGame(() -> world.getCurrent());
		for (int frame = 0; frame < 6; ++frame) { // both places of its bob
			int[] at = onGame(() -> pointerOn(system));
			assertNull(java.util.Arrays.toString(at), at);
		}
		onGame(() -> {
			world.clearAllScreens();
			return null;
		});
	}

	@Test
	public void e_questProgressMarkersAndReward() throws Exception {
		// the step's talk: its text is read through and closes; Back on a talk step sends 12
		readThrough(questText(99));
		waitFor("the step done", () -> world.subState == 1);
		assertTrue("the chief waits with the reward", marked(2, 113));
		int potions = onGame(() -> Player.getInstance().inventory[0].getEnchantLevel());
		int gold = onGame(() -> Player.getInstance().strength);
		long exp = onGame(() -> Player.getInstance().experience);
		press(questText(2), 202); // hand in (its one button, "Trả nhiệm vụ"): the reward (3 potions, 50 gold, 60 experience), the next quest
		waitFor("the next quest", () -> world.activeIndex == 1 && world.subState == -1);
		waitFor("the reward in the bag", () -> Player.getInstance().inventory[0].getEnchantLevel() == potions + 3);
		waitFor("the reward's gold and experience", () -> Player.getInstance().strength == gold + 50 && Player.getInstance().experience == exp + 60);
		assertTrue("the chief offers the next", marked(2, 112));
		// quest 1: the stranger leaves once asked (65, state 6)
		press(questText(2), 201);
		waitFor("quest 1 taken", () -> world.subState == 0);
		readThrough(questText(4));
		waitFor("the stranger gone", () -> world.findEntityById(4).state4 == 6);
	}

	@Test
	public void f_questLogListsTheQuestAndItsLinks() throws Exception {
		onGame(() -> {
			world.clearAllScreens();
			return null;
		});
		ShopScreen log = openLog();
		String rows = onGame(() -> {
			StringBuilder all = new StringBuilder();
			for (Object line : ((Object[][]) get(log, "rowLines"))[0]) all.append(((com.game.bubble.IdLabel) line).text).append('\n');
			return all.toString();
		});
		assertTrue(rows, rows.contains("Người lạ mặt"));
		// its reward slots (gold 190, experience 192, the item) lie under the text; a tap on the first opens its tooltip
		assertEquals("[190, 192, 2]", onGame(() -> {
			Vector<Integer> ids = new Vector<>();
			for (Object item : (Vector<?>) get(log, "extras")) ids.add(((com.game.bubble.Item) item).templateId);
			return ids.toString();
		}));
		onGame(() -> {
			for (Object o : log.getHitBoxes()) if (((Hitbox2) o).type == 5000) log.drawItem((Hitbox2) o, 10, 10);
			return null;
		});
		Object tip = onGame(() -> get(log, "focusedItem"));
		assertNotNull(tip);
		assertEquals(190, ((com.game.bubble.Item) get(tip, "item")).templateId);
		// the target link starts auto-travel to the chief; arriving there opens its menu
		onGame(() -> {
			log.drawItem(new Hitbox2(3000, 0, 0, 1, 1, null, log), 0, 0);
			return null;
		});
		assertEquals(2, (int) onGame(() -> world.pendingAction.anchor));
		onGame(() -> {
			world.clearAllScreens();
			return null;
		});
		waitFor("the chief's menu", () -> world.getCurrent() instanceof SubMenuScreen);
		assertEquals(npc(2).posX, Player.getInstance().posX);
		// "Nhật ký nhiệm vụ" opens the log (subtype 44); its "Hủy nhiệm vụ" (1012) asks, then sends 9
		choose(1);
		waitFor("the log", () -> world.getCurrent() instanceof ShopScreen);
		ShopScreen log2 = onGame(() -> (ShopScreen) world.getCurrent());
		onGame(() -> {
			log2.drawItem(new Hitbox2(1012, 0, 0, 1, 1, null, log2), 0, 0);
			return null;
		});
		waitFor("its question", () -> world.getCurrent() != log2);
		onGame(() -> {
			((com.ui.screen.MenuScreen) world.getCurrent()).goBack(); // its "yes" answers 2001 to the log
			log2.drawItem(new Hitbox2(2001, 0, 0, 1, 1, null, log2), 0, 0);
			return null;
		});
		waitFor("the quest given up", () -> world.subState == -1);
		waitFor("the stranger back", () -> world.findEntityById(4).state4 == 0);
		// its close button
		onGame(() -> {
			log2.handleAction(-7, null, (com.ui.screen.Widget) get(log2, "closeButton"));
			return null;
		});
		waitFor("the log closed", () -> !world.screenStack.contains(log2));
	}

	@Test
	public void g_questPanelLinkTravelsAcrossMaps() throws Exception {
		// quest 1 again (given up above), handed in; quest 2 sends the character to the forest
		press(questText(2), 201);
		waitFor("quest 1 taken", () -> world.subState == 0);
		readThrough(questText(4));
		press(questText(2), 202);
		waitFor("quest 2 offered", () -> world.activeIndex == 2 && world.subState == -1);
		press(questText(99), 201);
		waitFor("quest 2 taken", () -> world.subState == 0);
		// the side panel's link: the player walks to the gate, into the forest and up to the keeper
		onGame(() -> {
			world.clearAllScreens();
			world.menuHandler.drawItem(new Hitbox2(3000, 0, 0, 1, 1, null, world.menuHandler), 0, 0);
			return null;
		});
		waitFor("the keeper's menu in the forest", () -> world.mapId == 1 && world.getCurrent() instanceof SubMenuScreen);
		choose(0);
		waitFor("the letter's text", () -> world.getCurrent() instanceof DialogScreen);
		readThrough(onGame(() -> (DialogScreen) world.getCurrent()));
		waitFor("the letter delivered", () -> world.subState == 1);
	}

	@Test
	public void h_killsCountOnAKillStep() throws Exception {
		// quest 2's next step: two boars on the first map; its link takes the player back there
		onGame(() -> {
			world.clearAllScreens();
			world.menuHandler.drawItem(new Hitbox2(3000, 0, 0, 1, 1, null, world.menuHandler), 0, 0);
			return null;
		});
		waitFor("back on the first map by the boars", () -> world.mapId == 0 && world.pendingAction == null);
		for (int kill = 1; kill <= 2; ++kill) {
			Enemy boar = onGame(() -> {
				for (Object e : GameDriver.<Vector<?>>get(world, "effectList")) if (((Enemy) e).name.equals("Heo rừng") && ((Enemy) e).isAlive()) return (Enemy) e;
				return null;
			});
			long end = System.currentTimeMillis() + 40000;
			while (onGame(() -> boar.hp > 0)) {
				assertTrue("the boar dies", System.currentTimeMillis() < end);
				onGame(() -> {
					Player.getInstance().posX = (short) (boar.posX - 30);
					Player.getInstance().posY = boar.posY;
					Player.getInstance().syncPosition();
					world.target = boar;
					world.handleEvent(1020, null, null);
					return null;
				});
				Thread.sleep(300);
			}
			int k = kill;
			waitFor("kill " + k + " counted", () -> k == 1 ? world.currentName == 1 : world.subState == 2);
		}
	}

	@Test
	public void hb_bagPageHandsInTheQuestItems() throws Exception {
		// quest 2 is done (h_); its kill step asks for 2 "Bình máu nhỏ" (14), what the boars dropped: the merchant's quest row opens BagPage (8/42)
		waitFor("the boars' potions picked up", () -> Player.getInstance().countItem(14) >= 2);
		tapNpc(99);
		choose(0);
		waitFor("BagPage", () -> world.getCurrent() instanceof BagPage);
		BagPage page = onGame(() -> (BagPage) world.getCurrent());
		int potions = onGame(() -> Player.getInstance().countItem(14));
		int slot = onGame(() -> Player.getInstance().findItem(14).sortIndex);
		// its bag tab: the potions' slot, then the tooltip's "place" (129)
		ItemTooltip tip = onGame(() -> {
			page.selectTab(page.getTabCount());
			GridScrollView grid = ((GridScrollView[]) get(page, "grids"))[0];
			grid.selectedIndex = slot;
			page.drawItem(new Hitbox2(5001, 0, 0, 1, 1, grid, page), 0, 0);
			return (ItemTooltip) page.focusedItem;
		});
		press(tip, 129);
		assertEquals(null, onGame(() -> Player.getInstance().inventory[slot]));
		onGame(() -> {
			page.selectTab(0);
			return null;
		});
		press(page, 5002); // 10 [1, the slot]: 26 closes the page, the bag (40) keeps the rest, the next quest line (63)
		waitFor("handed in", () -> world.activeIndex == 3 && !world.screenStack.contains(page));
		waitFor("two potions taken", () -> Player.getInstance().countItem(14) == potions - 2);
	}

	@Test
	public void i_shortcutCharmOpensTheShortcutMenu() throws Exception {
		// quest 2 handed in through BagPage (hb_): three teleport charms (template 16, subtype 29)
		waitFor("the charms", () -> Player.getInstance().countItem(16) == 3);
		// made the shortcut from the bag's tooltip (137); "Dùng" (1084) uses it: the server opens menu 30000
		bagButton(16, 137);
		onGame(() -> {
			world.clearAllScreens();
			world.handleEvent(1084, null, null);
			return null;
		});
		waitFor("the shortcut menu", () -> world.getCurrent() instanceof SubMenuScreen && GameDriver.<Integer>get(world.getCurrent(), "menuId") == 30000);
		// its row "Rừng Xanh" goes back as -25 [the charm's slot, row]: one charm used, the forest loads (behind its loading panel)
		choose(1);
		waitFor("in the forest", () -> world.mapId == 1 && PacketHandler.mapLoaded && world.isIdle() && Player.getInstance().countItem(16) == 2);
	}

	/** In the bag (1060), a tap on the first item of that template, then its tooltip's button. */
	private static void bagButton(int template, int button) throws Exception {
		onGame(() -> {
			world.clearAllScreens();
			world.handleEvent(1060, null, null);
			com.game.menu.ItemShopPanel bag = (com.game.menu.ItemShopPanel) world.getCurrent();
			int slot = Player.getInstance().findItem(template).sortIndex;
			com.game.bubble.GridScrollView g = ((com.game.bubble.GridScrollView[]) get(bag, "grids"))[0];
			GameDriver.tap(world, bag.posX + g.posX + slot % g.columns * g.itemSize + g.itemSize / 2, bag.posY + g.posY + slot / g.columns * g.itemSize + g.itemSize / 2);
			bag.focusedItem.drawItem(new Hitbox2(button, 0, 0, 1, 1, null, bag.focusedItem), 0, 0);
			return null;
		});
	}

	@Test
	public void ib_charmUsedFromTheBagTeleports() throws Exception {
		// with a potion made the shortcut (137), "Dùng" (104) on a charm in the bag opens menu 30000, and its row "Làng Khởi Đầu" takes that charm
		bagButton(0, 137);
		bagButton(16, 104);
		waitFor("the shortcut menu", () -> world.getCurrent() instanceof SubMenuScreen && GameDriver.<Integer>get(world.getCurrent(), "menuId") == 30000);
		choose(0);
		waitFor("in the village", () -> world.mapId == 0 && PacketHandler.mapLoaded && world.isIdle() && Player.getInstance().countItem(16) == 1);
	}

	@Test
	public void j_storyClosesIntoTheWorld() throws Exception {
		// the story's text shows no button (its end calls for none): taps read it through; its
		// buttons' own actions ("Để sau" 200, "Đồng ý" 201 / "Trả nhiệm vụ" 202 with 11 / 10) close it as well
		for (int button : new int[] { 1000, 200, 201, 202 }) {
			StoryScene story = onGame(() -> {
				StoryScene s = new StoryScene(0, "Truyện", "Một ngày nọ...\\n2@Chào #.");
				GameData.getInstance().setScreen(s);
				return s;
			});
			DialogScreen d = onGame(() -> (DialogScreen) story.getCurrent());
			if (button == 1000) readThrough(story, d);
			else press(d, button);
			waitFor("the world after " + button, () -> GameData.getInstance().getScreen() instanceof PacketHandler);
		}
	}
}
