package com.app.login;

import static com.app.login.GameDriver.get;
import static com.app.login.GameDriver.onGame;
import static com.app.login.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e.network.GameData;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.menu.TrainingPanel;
import com.game.menu.TradeWindow;
import com.game.server.Peer;
import com.ui.MessageDialog;
import com.ui.screen.Screen2;
import com.ui.screen.ScreenManager;
import java.util.Vector;
import com.game.menu.BonusWheelPanel;
import com.game.menu.FeedbackPanel;
import com.game.menu.HighScorePanel;
import com.game.menu.InventoryScreen4;
import com.game.menu.ItemCategoryPanel;
import com.game.menu.MailboxScreen;
import com.game.menu.MainMenuScreen;
import com.game.menu.LoginScreen2;
import com.game.menu.MessageListPanel;
import com.game.menu.MessageScreen;
import com.game.menu.MessageScreen2;
import com.game.menu.MessageSendPanel;
import com.game.menu.PurchaseScreen;
import com.game.menu.ResultScreen;
import com.game.menu.SelectScreen;
import com.game.menu.SpinPanel;
import com.game.menu.SubMenuScreen;
import com.game.bubble.SaveRecord;
import com.game.bubble.Strings;
import com.game.GameApp;
import com.welverex.cthh.PurchaseStoreSetup;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of issue 19 (market, rankings, prize wheels, notices and messages, store, feedback,
 * mail) in the world scene, against the stand-in server. Where a job starts at an HUD button or an
 * NPC menu row, the scene's own handleEvent / SubMenuScreen choice or the server's packet starts it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the letter is sent while the vitality covers it, before the market's fee takes it
public class MarketJobsTest {
	private static PacketHandler scene;
	private static int characters;

	@BeforeClass
	public static void start() throws Exception {
		GameDriver.start();
		scene = GameDriver.enterWorld("market0", "Chu0");
		waitFor("the world idle", () -> scene.isIdle());
	}

	/** Each job starts on the bare world scene. */
	@Before
	public void bare() throws Exception {
		onGame(() -> { scene.clearAllScreens(); return null; });
		waitFor("the bare scene", () -> scene.getCurrent() == null || scene.getCurrent() == scene);
	}

	@AfterClass
	public static void stop() throws Exception {
		GameDriver.stop();
	}

	/** The hit box of that type among the screen's own (as getHitBoxes gives them to a tap). */
	static Hitbox2 hit(Screen2 screen, int type) {
		Hitbox2 h = find(screen.getHitBoxes(), type);
		return h != null ? h : new Hitbox2(type, 0, 0, 1, 1, null, screen);
	}

	private static Hitbox2 find(Vector<?> boxes, int type) {
		for (Object o : boxes) {
			if (o instanceof Hitbox2 && ((Hitbox2) o).type == type) return (Hitbox2) o;
			if (o instanceof Vector) {
				Hitbox2 h = find((Vector<?>) o, type);
				if (h != null) return h;
			}
		}
		return null;
	}

	/** The answer to the yes/no prompt on top (ScreenManager.showPrompt): its yes button carries code. */
	static void answer(int code) throws Exception {
		waitFor("the prompt", () -> scene.getCurrent() instanceof MessageDialog);
		onGame(() -> { Screen2 d = scene.getCurrent(); d.drawItem(hit(d, code), 0, 0); return null; });
	}

	static Screen2 top() throws Exception {
		return onGame(() -> scene.getCurrent());
	}

	/** Item count of a template in the bag. */
	static int count(int template) {
		int n = 0;
		for (Item it : Player.getInstance().inventory) if (it != null && it.templateId == template) ++n;
		return n;
	}

	@Test
	public void marketBuySellTakeBack() throws Exception {
		try (Peer seller = new Peer(GameDriver.server.getPort(), "market1", "Ban1")) {
			assertEquals(2000, seller.sell(2, 0, 300)); // the sword, fee 1000 from vitality 3000
			TrainingPanel panel = onGame(() -> { scene.handleEvent(1035, null, null); return (TrainingPanel) scene.getCurrent(); });
			waitFor("the listing", () -> scene.marketListings.length == 1 && "Ban1".equals(scene.marketListings[0].message));
			int swords = count(2), gold = onGame(() -> Player.getInstance().strength);
			// buy: the row, then the prompt's yes (2000)
			onGame(() -> { panel.layoutAll(); panel.drawItem(hit(panel, 7000), 0, 0); return null; });
			answer(2000);
			waitFor("bought", () -> Player.getInstance().strength == gold - 300 && count(2) == swords + 1);
			assertEquals(1300, seller.gold());
			assertTrue(seller.sellers().isEmpty());

			// sell a potion: picked from the bag tab, back on the form; fee level 4 (10000) is over the vitality
			Item potion = onGame(() -> Player.getInstance().inventory[0]);
			int startVitality = onGame(() -> Player.getInstance().vitality);
			onGame(() -> {
				panel.selectTab(panel.getTabCount());
				Hitbox2 grid = hit(panel, 5001);
				grid.owner.selectedIndex = 0;
				panel.drawItem(grid, 0, 0);
				((com.game.screens.ItemTooltip) panel.focusedItem).drawItem(new Hitbox2(120, 0, 0, 1, 1, null, panel), 0, 0);
				panel.selectTab(0);
				GameDriver.field(panel, "amountField").setText("50");
				((com.ui.ListBox[]) get(panel, "tabButtons"))[1].model.level = 4;
				panel.drawItem(hit(panel, 1010), 0, 0);
				return null;
			});
			Thread.sleep(500);
			assertEquals(potion, onGame(() -> panel.pendingItem));
			assertEquals(0, onGame(() -> scene.myListings.length).intValue());
			onGame(() -> { ((com.ui.ListBox[]) get(panel, "tabButtons"))[1].model.level = 0; panel.drawItem(hit(panel, 1010), 0, 0); return null; });
			waitFor("listed", () -> scene.myListings.length == 1 && Player.getInstance().vitality == startVitality - 1000 && panel.pendingItem == null);
			assertNull(onGame(() -> Player.getInstance().inventory[0]));
			assertEquals("Chu0", seller.sellers().get(0));

			// take it back from its row on the own listings' tab (its button, 7000), then the prompt's yes (2010)
			assertEquals(1, onGame(() -> panel.getTab()).intValue());
			GameDriver.tapBox(panel, 7000, 0);
			answer(2010);
			waitFor("taken back", () -> scene.myListings.length == 0 && count(0) == 1);
		}
	}

	@Test
	public void marketSlotKeepsItsItemThroughAnNpcSale() throws Exception {
		TrainingPanel panel = onGame(() -> { scene.handleEvent(1035, null, null); return (TrainingPanel) scene.getCurrent(); });
		Item armour = onGame(() -> bagItem(3));
		Item sword = onGame(() -> bagItem(2));
		int swords = onGame(() -> count(2));
		// the armour into the sell slot (120), then, on the same bag tab, the sword sold to the NPC (127, yes 2002)
		for (int[] pick : new int[][] { { armour.sortIndex, 120 }, { sword.sortIndex, 127 } }) {
			onGame(() -> {
				panel.selectTab(panel.getTabCount());
				Hitbox2 grid = hit(panel, 5001);
				grid.owner.selectedIndex = pick[0];
				panel.drawItem(grid, 0, 0);
				((com.game.screens.ItemTooltip) panel.focusedItem).drawItem(new Hitbox2(pick[1], 0, 0, 1, 1, null, panel), 0, 0);
				return null;
			});
		}
		answer(2002);
		waitFor("the sword sold (35)", () -> count(2) == swords - 1);
		assertEquals(armour, onGame(() -> panel.pendingItem));
		close(panel);
		assertEquals(armour, onGame(() -> Player.getInstance().inventory[armour.sortIndex]));
	}

	/** The first bag item of a template. */
	static Item bagItem(int template) {
		for (Item it : Player.getInstance().inventory) if (it != null && it.templateId == template) return it;
		return null;
	}

	/** A choice in a SubMenuScreen whose row carries that id (the NPC and system menus' rows): the row, then the frames it waits. */
	static void choose(int id) throws Exception {
		onGame(() -> {
			SubMenuScreen menu = new SubMenuScreen(scene, "", new String[] { "Chọn" }, new int[] { id });
			scene.pushScreen(menu);
			Hitbox2 row = hit(menu, 1001);
			row.owner.selectedIndex = 0;
			menu.drawItem(row, 0, 0);
			return null;
		});
	}

	static <T> T waitTop(Class<T> type) throws Exception {
		try {
			waitFor(type.getSimpleName(), () -> type.isInstance(scene.getCurrent()));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", not " + top() + " " + scene.screenStack);
		}
		return type.cast(top());
	}

	/** The close button's action (-7): MenuScreen.goBack. */
	static void close(Screen2 s) throws Exception {
		onGame(() -> { ((com.ui.screen.MenuScreen) s).goBack(); return null; });
		waitFor("closed", () -> !scene.screenStack.contains(s));
	}

	static void press(Screen2 s, int type) throws Exception {
		onGame(() -> { s.drawItem(hit(s, type), 0, 0); return null; });
	}

	@Test
	public void leaderboardAndRankLists() throws Exception {
		GameDriver.services(scene, 8); // sendIntPair(8, 0): the first rank list
		ItemCategoryPanel list = waitTop(ItemCategoryPanel.class);
		assertEquals(2, onGame(() -> ((Item) scene.effects.get(0)).templateId).intValue());
		close(list);

		Peer.open(GameDriver.server, "Chu0", 57);
		HighScorePanel scores = waitTop(HighScorePanel.class);
		assertEquals("Chu0", onGame(() -> ((com.game.bubble.LabelData) ((Vector<?>) get(scores, "entries")).get(0)).text));
		int vitality = onGame(() -> Player.getInstance().vitality);
		GameDriver.tapBox(scores, 100, 0); // "Đặt cược": live while nothing is staked
		PurchaseScreen stake = waitTop(PurchaseScreen.class);
		onGame(() -> { GameDriver.field(stake, "amountInput").setText("2"); stake.drawItem(new Hitbox2(100, 0, 0, 1, 1, null, stake), 0, 0); return null; });
		waitFor("staked", () -> Player.getInstance().vitality == vitality - 200);
		HighScorePanel again = waitTop(HighScorePanel.class);
		assertTrue(onGame(() -> ((com.ui.ActionButton) get(again, "leftButton")).disabled)); // staked: the stake button greyed
		int points = onGame(() -> Player.getInstance().wisdom);
		press(again, 102); // "Nhận thưởng" (-87): the stake back, and the form's "Hoàn lại: 50 điểm" (level 1)
		waitFor("claimed", () -> Player.getInstance().vitality == vitality && Player.getInstance().wisdom == points + 50 && !((com.ui.ActionButton) get(again, "leftButton")).disabled);
		close(again);

		try (Peer other = new Peer(GameDriver.server.getPort(), "rank1", "Hang1")) {
			Peer.open(GameDriver.server, "Chu0", 36); // one row per other player in the world
			ResultScreen results = waitTop(ResultScreen.class);
			assertEquals("Hang1", onGame(() -> ((com.game.bubble.Message2) ((Vector<?>) get(results, "entries")).get(0)).text));
			close(results);
		}
	}

	/** The bonus wheel (BonusWheelPanel)'s buttons are tapped as a finger does (their own hit boxes): "Quay" spins and charges the bet in ngọc, as the bets read; "Quay tiếp" takes the prize and spins again, "Nhận" takes it: what its line shows, "<paths[0]> vàng (x<paths[4]>)", whatever the bet. Named to run after the market's tests, whose listing fee takes the whole starting vitality. */
	@Test
	public void wheelChargesItsBetAndPaysWhatItShows() throws Exception {
		int gold = onGame(() -> Player.getInstance().strength), vitality = onGame(() -> Player.getInstance().vitality);
		GameDriver.services(scene, 11); // sendSlotSelect(48)
		BonusWheelPanel wheel = waitTop(BonusWheelPanel.class);
		onGame(() -> { wheel.requestSpin(1); return null; }); // the bet "10 ngọc"
		GameDriver.tapBox(wheel, 1001, 0); // "Quay"
		waitFor("the wheel stopped on its prize", () -> wheel.selectedIndex >= 0 && Player.getInstance().vitality == vitality - 10);
		int prize = com.e.network.GameData.getInstance().paths[0][wheel.selectedIndex] * com.e.network.GameData.getInstance().paths[4][wheel.selectedIndex];
		GameDriver.tapBox(wheel, 1001, 0); // "Quay tiếp": the prize is taken and the wheel spins again
		waitFor("the first prize and the second spin", () -> Player.getInstance().strength == gold + prize && Player.getInstance().vitality == vitality - 20 && (Boolean) get(wheel, "spinning"));
		waitFor("the second stop", () -> !(Boolean) get(wheel, "spinning"));
		int second = com.e.network.GameData.getInstance().paths[0][scene.config.resultIndex] * com.e.network.GameData.getInstance().paths[4][scene.config.resultIndex];
		GameDriver.tapBox(wheel, 1002, 0); // "Nhận"
		waitFor("the prize", () -> Player.getInstance().strength == gold + prize + second && scene.config.resultIndex == -1);
		close(waitTop(BonusWheelPanel.class));
	}

	/** The records' tabs (TradeWindow) each rank by their own measure: "Cấp độ" lists the characters, "Bang hội" the guilds. */
	@Test
	public void rankTabsGiveTheirOwnOrders() throws Exception {
		GameDriver.tapNpc(scene, 2);
		GameDriver.chooseRow(scene, 6); // the chief's "Lập bang hội"
		com.game.menu.LoginPanel form = waitTop(com.game.menu.LoginPanel.class);
		onGame(() -> { GameDriver.field(form, "nameInput").setText("Cho Lon"); GameDriver.field(form, "passwordInput").setText("CL"); return null; });
		GameDriver.press(form, 100); // -106
		waitFor("the guild founded", () -> Player.getInstance().activeMission != null && Player.getInstance().activeMission.priority == 5);
		TradeWindow ranks = onGame(() -> { scene.clearAllScreens(); scene.handleEvent(1064, null, null); return (TradeWindow) scene.getCurrent(); });
		GameDriver.tapBox(ranks, 1001, 0);
		waitFor("the characters by level", () -> java.util.Arrays.stream(ranks.entries).anyMatch(e -> e.title.equals("Chu0") && e.note.equals("Cho Lon")));
		GameDriver.tapBox(ranks, 1001, 5);
		waitFor("the guilds", () -> ranks.entries.length == 1 && "Cho Lon".equals(ranks.entries[0].note) && "Chu0".equals(ranks.entries[0].title) && ranks.entries[0].timestamp == 1);
	}

	/** The lucky wheel (SpinPanel): each turn a buff ("Quay", "Quay tiếp"); the last one makes the prize ready ("Nhận"), which puts the items its slots show into the bag. */
	@Test
	public void luckyWheelGivesItsPrize() throws Exception {
		GameDriver.services(scene, 14);
		SpinPanel spin = waitTop(SpinPanel.class);
		waitFor("the turns, and the spin button takes taps", () -> spin.level == 3 && !GameDriver.<com.ui.ActionButton>get(spin, "spinButton").disabled);
		for (int turns = 2; turns >= 0; --turns) {
			int left = turns;
			GameDriver.tapBox(spin, 1001, 0);
			waitFor("the spin's buff", () -> spin.level == left && !(Boolean) get(spin, "spinning") && spin.stage == (left > 0 ? 1 : 2) && spin.count > 0);
		}
		assertEquals(Strings.stateLabelC, onGame(() -> GameDriver.<com.ui.ActionButton>get(spin, "spinButton").text));
		java.util.Map<Integer, Integer> shown = new java.util.HashMap<>(), before = new java.util.HashMap<>();
		onGame(() -> {
			for (Item it : GameDriver.<Item[]>get(spin, "items10")) if (it != null) shown.merge((int) it.templateId, Math.max(1, it.getEnchantLevel()), Integer::sum);
			for (int t : shown.keySet()) before.put(t, quantity(t));
			return null;
		});
		assertEquals(4, shown.size()); // count 2: four slots
		GameDriver.tapBox(spin, 1001, 0); // "Nhận"
		waitFor("the prize in the bag", () -> shown.entrySet().stream().allMatch(e -> quantity(e.getKey()) == before.get(e.getKey()) + e.getValue()) && spin.stage == 0);
		close(spin);
	}

	/** What the bag holds of a template (a stack counts its quantity). */
	static int quantity(int template) {
		int n = 0;
		for (Item it : Player.getInstance().inventory) if (it != null && it.templateId == template) n += it.isEquipable() ? 1 : it.getEnchantLevel();
		return n;
	}

	@Test
	public void noticesAndMessages() throws Exception {
		choose(903); // sendSlotSelect(56)
		MessageListPanel list = waitTop(MessageListPanel.class);
		close(list);

		Peer.open(GameDriver.server, "Chu0", 58);
		MessageScreen notice = waitTop(MessageScreen.class);
		press(notice, 1000); // confirm: -83
		waitFor("acknowledged", () -> scene.getCurrent() instanceof MessageDialog);
		close(notice);
		onGame(() -> { scene.clearAllScreens(); return null; }); // the timed answer

		Peer.open(GameDriver.server, "Chu0", 125);
		MessageScreen2 queued = waitTop(MessageScreen2.class);
		press(queued, 100); // confirm: -89, and it closes
		waitFor("closed and acknowledged", () -> !scene.screenStack.contains(queued) && scene.getCurrent() instanceof MessageDialog);
		onGame(() -> { scene.clearAllScreens(); return null; });

		for (int sub : new int[] { 35, 51, 52, 55 }) {
			Peer.open(GameDriver.server, "Chu0", sub);
			MessageSendPanel prompt = waitTop(MessageSendPanel.class);
			int code = sub == 35 ? 300 : sub == 51 ? 100 : sub == 52 ? 101 : 102;
			onGame(() -> { GameDriver.field(prompt, "input4").setText(sub == 51 ? "Chu0" : "7"); prompt.drawItem(new Hitbox2(code, 0, 0, 1, 1, null, prompt), 0, 0); return null; });
			waitFor("the answer to " + sub, () -> scene.getCurrent() instanceof MessageDialog);
			onGame(() -> { scene.clearAllScreens(); return null; });
		}

		choose(7); // the reserve: sendSlotSelect(50)
		close(waitTop(InventoryScreen4.class));

		Peer.open(GameDriver.server, "Chu0", 31);
		SelectScreen select = waitTop(SelectScreen.class);
		press(select, 100); // -85
		waitFor("chosen", () -> scene.getCurrent() instanceof MessageDialog);
		onGame(() -> { scene.clearAllScreens(); return null; });
	}

	@Test
	public void storeAndCardTopUp() throws Exception {
		int gold = onGame(() -> Player.getInstance().strength);
		Peer.open(GameDriver.server, "Chu0", 39);
		MainMenuScreen store = waitTop(MainMenuScreen.class);
		onGame(() -> { GameDriver.field(store, "leftButton").setText("123456789"); GameDriver.field(store, "rightButton").setText("987654321"); store.drawItem(new Hitbox2(1002, 0, 0, 1, 1, null, store), 0, 0); return null; });
		waitFor("the card refused", () -> scene.getCurrent() instanceof MessageDialog && GameDriver.<String>get(scene.getCurrent(), "textKey").contains("không hợp lệ"));
		onGame(() -> { scene.clearAllScreens(); return null; });

		Peer.open(GameDriver.server, "Chu0", 39);
		MainMenuScreen store2 = waitTop(MainMenuScreen.class);
		press(store2, 1003);
		LoginScreen2 other = waitTop(LoginScreen2.class);
		press(other, 1002); // -111
		waitFor("refused", () -> scene.getCurrent() instanceof MessageDialog);
		onGame(() -> { scene.clearAllScreens(); return null; });

		// a product, as the Android store screen's row asks for it: no store is installed, so it fails
		onGame(() -> {
			GameApp.getInstance().purchaseHandler.setPlatformResolver(new PurchaseStoreSetup(GameApp.getInstance(), "com.welverex.caithehaohiep"));
			GameApp.getInstance().purchaseHandler.init();
			com.app.screen.PurchaseManager.getInstance().requestPurchase(com.app.screen.PurchaseManager.getInstance().getProductId(0));
			return null;
		});
		waitFor("the purchase failed", () -> {
			for (Object e : GameDriver.<Vector<?>>get(com.game.bubble.TextBubble.getInstance(), "queue")) if (GameDriver.<String>get(e, "text").contains(Strings.purchaseFailedText)) return true;
			return false;
		});
		assertEquals(gold, onGame(() -> Player.getInstance().strength).intValue());
	}

	@Test
	public void feedback() throws Exception {
		choose(904);
		FeedbackPanel panel = waitTop(FeedbackPanel.class);
		onGame(() -> { GameDriver.field(panel, "input3").setText("Hay lắm"); panel.drawItem(new Hitbox2(1001, 0, 0, 1, 1, null, panel), 0, 0); return null; });
		waitFor("acknowledged", () -> scene.getCurrent() instanceof MessageDialog && GameDriver.<String>get(scene.getCurrent(), "textKey").contains("Hay lắm"));
		onGame(() -> { scene.clearAllScreens(); return null; });
	}

	@Test
	public void mail() throws Exception {
		int gold = onGame(() -> Player.getInstance().strength);
		MailboxScreen box = onGame(() -> { scene.handleEvent(1033, null, null); return (MailboxScreen) scene.getCurrent(); });
		Item potion = onGame(() -> Player.getInstance().inventory[1]);
		onGame(() -> {
			box.drawItem(hit(box, 1003), 0, 0); // compose
			box.recipientField.setText("Chu0");
			box.subjectField.setText("Quà");
			GameDriver.field(box, "bodyArea").setText("100");
			box.selectTab(box.getTabCount()); // the bag: the second potion
			Hitbox2 grid = hit(box, 5001);
			grid.owner.selectedIndex = 1;
			box.drawItem(grid, 0, 0);
			((com.game.screens.ItemTooltip) box.focusedItem).drawItem(new Hitbox2(123, 0, 0, 1, 1, null, box), 0, 0);
			box.selectTab(box.getTabCount() - 1);
			box.drawItem(hit(box, 1), 0, 0); // send
			return null;
		});
		waitFor("sent", () -> Player.getInstance().strength == gold - 100 && scene.foes.size() == 1 && box.attachment == null && Player.getInstance().inventory[1] == null);
		onGame(() -> { scene.clearAllScreens(); scene.handleEvent(1033, null, null); return null; });
		MailboxScreen inbox = waitTop(MailboxScreen.class);
		SaveRecord letter = onGame(() -> (SaveRecord) scene.foes.get(0));
		onGame(() -> { Hitbox2 row = hit(inbox, 1005); row.owner.selectedIndex = 0; inbox.drawItem(row, 0, 0); return null; }); // read
		assertTrue(letter.paid);
		onGame(() -> { inbox.focusedItem.drawItem(new Hitbox2(1003, 0, 0, 1, 1, null, inbox), 0, 0); return null; }); // take
		waitFor("taken", () -> Player.getInstance().strength == gold && count(potion.templateId) == 1 && !((SaveRecord) scene.foes.get(0)).hasData());
		onGame(() -> { inbox.drawItem(hit(inbox, 8000), 0, 0); inbox.drawItem(hit(inbox, 1001), 0, 0); return null; }); // check it, delete
		answer(2001);
		waitFor("deleted", () -> scene.foes.isEmpty());
	}
}
