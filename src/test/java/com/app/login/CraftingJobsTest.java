package com.app.login;

import static com.app.login.GameDriver.get;
import static com.app.login.GameDriver.onGame;
import static com.app.login.GameDriver.press;
import static com.app.login.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e.network.Packet;
import com.game.bubble.GridScrollView;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.ConfigStore;
import com.game.menu.AmuletItem;
import com.game.menu.ArmySelectScreen;
import com.game.menu.BagScreen;
import com.game.menu.CombineScreen;
import com.game.menu.ComposePage;
import com.game.menu.CraftPage;
import com.game.menu.EnhancePage;
import com.game.menu.EquipPage;
import com.game.menu.ItemSetScreen;
import com.game.menu.ItemShopPanel;
import com.game.menu.SubMenuScreen;
import com.game.screens.ItemTooltip;
import com.ui.ActionButton;
import com.ui.ListBox;
import com.ui.MessageDialog;
import com.ui.RadioButton;
import com.ui.screen.ItemPanel;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The crafting jobs of issue 17 in the world scene against the stand-in server: re-roll a bonus,
 * enhance (a failure, then a success), move an upgrade to another item, dismantle, compose, the
 * squad, the amulet, the item sets, worn gear's state and the bag of gold bags. The character buys
 * the materials from the crafting shop (list 2) and a gold bag (list 1) first; the jobs share it,
 * in name order. Bag: 0/1 potions, 2 sword, 3 armour, 4 ore, 5 bag expansion, then what was bought.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CraftingJobsTest {
	private static PacketHandler world;
	/** Bag slots of the bought items. */
	private static final int RING = 6, STONES = 7, CATALYST = 11, REROLL = 12, GEMS = 13, SWORD = 14, INLAYS = 15, NECKLACE = 16, GOLD_BAG = 17;

	@BeforeClass
	public static void enter() throws Exception {
		GameDriver.start();
		world = GameDriver.enterWorld("thoren", "Thoren");
		waitFor("the world's loading panel gone", () -> world.isIdle());
		// the crafting shop's entries (121 entry id, quantity): ring, 4 enhance stones, combine stone, 12 re-roll stones, 5 gems, a sword, an inlay gem,
		// a necklace; list 1's gold bag
		int[][] buys = { { 7, 1 }, { 8, 4 }, { 9, 1 }, { 10, 12 }, { 12, 5 }, { 13, 1 }, { 14, 1 }, { 15, 1 }, { 16, 1 } };
		for (int[] b : buys) {
			onGame(() -> {
				Packet p = new Packet((byte) 121);
				p.writeShort(b[0]);
				p.writeShort(b[1]);
				p.send();
				return null;
			});
		}
		waitFor("bought", () -> Player.getInstance().inventory[GOLD_BAG] != null);
	}

	@AfterClass
	public static void stop() throws Exception {
		GameDriver.stop();
	}

	/** The chief's services, the smith's row (SubMenuScreen's fixed sub-menu 10), then its row id (122..126); returns the screen it opens. */
	private static <T> T open(int id, Class<T> screen) throws Exception {
		GameDriver.services(world, 10);
		waitFor("the crafting menu", () -> world.getCurrent() instanceof SubMenuScreen && GameDriver.<int[]>get(world.getCurrent(), "itemIds")[0] == 122);
		GameDriver.chooseId(onGame(() -> (SubMenuScreen) world.getCurrent()), id);
		waitFor(screen.getSimpleName(), () -> screen.isInstance(world.getCurrent()));
		return onGame(() -> screen.cast(world.getCurrent()));
	}

	/** The merchant's (NPC kind 99) menu row: a tap on it (the world scene's hitbox 4500), then the row; returns the screen the server's answer opens. */
	private static <T> T merchant(int row, Class<T> screen) throws Exception {
		GameDriver.tapNpc(world, 99);
		GameDriver.chooseRow(world, row);
		waitFor(screen.getSimpleName(), () -> screen.isInstance(world.getCurrent()));
		return onGame(() -> screen.cast(world.getCurrent()));
	}

	/** On the page's bag tab, a tap on bag slot index and its place button (place). */
	private static void place(ItemShopPanel page, int index, int place) throws Exception {
		ItemTooltip tip = onGame(() -> {
			page.selectTab(page.getTabCount());
			page.layoutAll();
			java.lang.reflect.Field f = ItemShopPanel.class.getDeclaredField("grids"); // the bag grid (AmuletItem has its own "grids")
			f.setAccessible(true);
			GridScrollView g = ((GridScrollView[]) f.get(page))[0];
			GameDriver.tap(world, page.posX + g.posX + index % g.columns * g.itemSize + g.itemSize / 2, page.posY + g.posY + index / g.columns * g.itemSize + g.itemSize / 2);
			return (ItemTooltip) page.focusedItem;
		});
		assertEquals((Item) onGame(() -> Player.getInstance().inventory[index]), onGame(() -> get(tip, "item")));
		boolean offered = false;
		for (ActionButton b : (ActionButton[]) onGame(() -> get(tip, "buttons"))) offered |= b.eventId == place;
		assertTrue("place offered for slot " + index, offered);
		press(tip, place);
		assertNull(onGame(() -> Player.getInstance().inventory[index]));
	}

	/** The page's own tab, then its action button (hit type 0). */
	private static void confirm(ItemShopPanel page) throws Exception {
		onGame(() -> {
			page.selectTab(0);
			return null;
		});
		Thread.sleep(100); // a frame or two: the page's update works out what it shows
		press(page, 0);
	}

	/** Yes on the prompt on top (2001 goes back to the page that asked). */
	private static void yes() throws Exception {
		MessageDialog d = onGame(() -> (MessageDialog) world.getCurrent());
		press(d, 2001);
	}

	@Test
	public void job1CraftRerollsChosenBonus() throws Exception {
		// the merchant's "Tẩy luyện" (the server's subtype 45); the NPC crafting sub-menu's row 124 opens it too
		CraftPage page = merchant(7, CraftPage.class);
		place(page, RING, 118);
		place(page, REROLL, 118);
		confirm(page);
		// 12 re-roll stones: the first line (option 0) gains one (10 points), 2 points left
		waitFor("crafted", () -> page.animTimer > 0);
		assertEquals("0,6,20,2", onGame(() -> page.inputItems[0].parseBonuses()[0].encode()));
		assertNull(onGame(() -> page.materialItems[0]));
		assertNull(onGame(() -> Player.getInstance().inventory[REROLL]));
		onGame(() -> { page.goBack(); return null; });
		assertEquals(RING, (int) onGame(() -> Player.getInstance().inventory[RING].sortIndex));
	}

	@Test
	public void job1bSmithPagesButtonsNameTheirAction() throws Exception {
		// the smith's rows 124 (re-roll) and 125 (dismantle): the page's action button (tab 0, event 0) reads as the row that opened it, not "Đóng"
		for (int id : new int[] { 124, 125 }) {
			ItemShopPanel page = open(id, ItemShopPanel.class);
			String button = onGame(() -> {
				for (Object o : page.items) if (o instanceof ActionButton && ((ActionButton) o).eventId == 0) return ((ActionButton) o).text;
				return null;
			});
			assertEquals(com.game.bubble.Strings.craftMenuItems[id - 122], button);
			onGame(() -> { page.goBack(); return null; });
		}
	}

	@Test
	public void job2EnhanceFailsThenSucceeds() throws Exception {
		EnhancePage page = open(123, EnhancePage.class);
		place(page, 2, 112);
		place(page, STONES, 112);
		confirm(page);
		// one stone is a third of the value +1 needs (33 %): the stand-in's seeded roll (85 of 100) fails it, the level kept (below +9); the result blinks for 140 ticks, long enough to read
		waitFor("failed, and told so", () -> page.effectStage == 3 && page.animTimer > 100);
		assertEquals(0, (int) onGame(() -> (int) page.inputItems[0].upgradeLevel));
		assertNull(onGame(() -> Player.getInstance().inventory[STONES]));
		place(page, STONES + 1, 112);
		place(page, STONES + 2, 112);
		place(page, STONES + 3, 112);
		confirm(page);
		waitFor("succeeded", () -> page.effectStage == 1);
		assertEquals(1, (int) onGame(() -> (int) page.inputItems[0].upgradeLevel));
		assertEquals("0,12,100,0", onGame(() -> page.inputItems[0].bonusText));
		onGame(() -> { page.goBack(); return null; });
		assertEquals(1, (int) onGame(() -> (int) Player.getInstance().inventory[2].upgradeLevel));
	}

	@Test
	public void job2bAHintPastEightLinesScrollsByDrag() throws Exception {
		EnhancePage page = open(123, EnhancePage.class);
		// a hint box of twenty wrapped lines shows eight; a finger's drag up over it brings the later ones into view
		com.game.screens.MessageBox hint = onGame(() -> (com.game.screens.MessageBox) (page.focusedItem = ItemPanel.createTextWindow(String.join(" ", java.util.Collections.nCopies(20, "Cường hóa thất bại.")), page, 40, 40, 0)));
		com.game.bubble.ScrollView view = get(hint, "scroll");
		onGame(() -> {
			page.layoutAll();
			int x = page.posX + hint.posX + hint.width / 2, y = page.posY + hint.posY + hint.height - 10;
			world.handleRelease(x, y);
			world.handleDrag(x, y - 60);
			return null;
		});
		assertTrue("scrolled to row " + view.index, view.index > 0);
		onGame(() -> { page.goBack(); return null; });
	}

	@Test
	public void job3CombineMovesUpgrade() throws Exception {
		CombineScreen page = open(126, CombineScreen.class);
		place(page, 2, 116); // upgraded: slot 0
		place(page, SWORD, 116); // plain: slot 1
		place(page, CATALYST, 116); // subtype 25: slot 2
		confirm(page);
		yes();
		waitFor("combined", () -> page.resultReady);
		assertEquals(0, (int) onGame(() -> (int) Player.getInstance().inventory[2].upgradeLevel));
		assertEquals(1, (int) onGame(() -> (int) Player.getInstance().inventory[SWORD].upgradeLevel));
		assertNull(onGame(() -> Player.getInstance().inventory[CATALYST]));
	}

	@Test
	public void job4DismantleRefunds() throws Exception {
		EquipPage page = open(125, EquipPage.class);
		place(page, SWORD, 114);
		int coins = onGame(() -> Player.getInstance().vitality);
		confirm(page);
		yes();
		waitFor("dismantled", () -> page.pending);
		assertEquals(0, (int) onGame(() -> (int) Player.getInstance().inventory[SWORD].upgradeLevel));
		// a third of +1's value (30) is one enhance stone, a third of its cost (20) 6 coins
		assertEquals(9, (int) onGame(() -> Player.getInstance().inventory[STONES].templateId));
		assertEquals(coins + 6, (int) onGame(() -> Player.getInstance().vitality));
	}

	@Test
	public void job5ComposeAddsLine() throws Exception {
		// the merchant's "Ghép thuộc tính": the server's screen subtype 62
		ComposePage page = merchant(8, ComposePage.class);
		place(page, 2, 143);
		place(page, GEMS, 143);
		confirm(page);
		waitFor("composed", () -> page.animTimer > 0);
		assertEquals(1, (int) onGame(() -> page.effectMode));
		assertEquals("1,5,50,0", onGame(() -> page.inputItems[0].parseBonuses()[1].encode()));
		assertNull(onGame(() -> Player.getInstance().inventory[GEMS]));
	}

	@Test
	public void job6SquadMakesPetAndKeepsFilter() throws Exception {
		ArmySelectScreen page = open(122, ArmySelectScreen.class);
		// the level filter's choice is kept (ConfigStore value 7) for the next time the screen opens
		onGame(() -> {
			ListBox filter = get(page, "itemList");
			filter.setSelectedIndex(2);
			page.handleAction(2000, filter.model, filter);
			return null;
		});
		assertEquals(2, (int) onGame(() -> (int) ConfigStore.getInstance().getValue(7)));
		place(page, 4, 110); // ore
		place(page, STONES, 110); // the refunded stone
		int coins = onGame(() -> Player.getInstance().vitality);
		confirm(page);
		// the second mode (paid in the second currency) asks first when a unit is not bound
		yes();
		// two units of value 10 pass longTableA's step 9 (the enhance stone's): a level-10 pet for intTableA[10] (100)
		waitFor("pet", () -> page.hoveredUnit != null);
		assertEquals(11, (int) onGame(() -> page.hoveredUnit.templateId));
		assertEquals(10, (int) onGame(() -> (int) page.hoveredUnit.upgradeLevel));
		assertEquals(coins - 100, (int) onGame(() -> Player.getInstance().vitality));
		assertNull(onGame(() -> Player.getInstance().inventory[STONES]));
		ArmySelectScreen again = open(122, ArmySelectScreen.class);
		assertEquals(2, (int) onGame(() -> ((ListBox) get(again, "itemList")).model.level));
	}

	@Test
	public void job6bRefusedSquadKeepsItsUnits() throws Exception {
		// two enhance stones (60 gold) leave less gold than a level-10 squad costs (100)
		send(121, 8, 2);
		waitFor("bought", () -> count(9) == 2);
		assertTrue(onGame(() -> Player.getInstance().strength) < 100);
		ArmySelectScreen page = open(122, ArmySelectScreen.class);
		press(((RadioButton[]) onGame(() -> get(page, "buttons")))[0], 0); // "Dùng vàng"
		for (int k = 0; k < 2; ++k) place(page, onGame(() -> slotOf(9)), 110);
		confirm(page);
		// "Không đủ vàng." closes the screen, and the bag (40) shows the stones kept
		waitFor("refused, the stones kept", () -> world.getCurrent() instanceof MessageDialog && !world.screenStack.contains(page) && count(9) == 2);
	}

	private static int count(int template) {
		int n = 0;
		for (Item it : Player.getInstance().inventory) if (it != null && it.templateId == template) ++n;
		return n;
	}

	private static int slotOf(int template) {
		for (Item it : Player.getInstance().inventory) if (it != null && it.templateId == template) return it.sortIndex;
		return -1;
	}

	@Test
	public void job7AmuletTakesInlaysLines() throws Exception {
		// the merchant's "Khảm ngọc": the server's screen subtype 38
		AmuletItem page = merchant(10, AmuletItem.class);
		place(page, INLAYS, 138);
		confirm(page);
		waitFor("amulet", () -> page.item != null);
		assertEquals(13, (int) onGame(() -> page.item.templateId));
		assertEquals("0,3,30,0", onGame(() -> page.item.bonusText));
		assertNull(onGame(() -> page.slots[0]));
		assertEquals(page.item, onGame(() -> Player.getInstance().inventory[INLAYS]));
	}

	@Test
	public void job8ExchangeWeaponForGold() throws Exception {
		// the merchant's "Đổi vàng": the server's screen subtype 60
		ItemSetScreen page = merchant(11, ItemSetScreen.class);
		place(page, SWORD, 135);
		int gold = onGame(() -> Player.getInstance().strength);
		onGame(() -> { page.selectTab(0); return null; });
		press(page, 5002);
		// 26 closes the screen and empties the slot, 30 the gold
		waitFor("exchanged", () -> Player.getInstance().strength == gold + 500);
		assertTrue(onGame(() -> !world.screenStack.contains(page)));
		assertNull(onGame(() -> Player.getInstance().inventory[SWORD]));
	}

	/** A request as the client's Packet sends it: type, then shorts. */
	private static void send(int type, int... shorts) throws Exception {
		onGame(() -> {
			Packet p = new Packet((byte) type);
			for (int v : shorts) p.writeShort(v);
			p.send();
			return null;
		});
	}

	@Test
	public void job9aWornGearKeepsItsCraftedState() throws Exception {
		// "Tháo hết" (35) sends both worn sets again (104), then the bag (40); first it empties the second set
		// (and the bag shows the sword that ComposePage held when the next screen replaced it)
		onGame(() -> { new Packet((byte) 35).send(); return null; });
		waitFor("the second set off", () -> Player.getInstance().storage[2] == null && Player.getInstance().inventory[2] != null);
		// the sword in slot 2 carries the defence line composed in job 5
		String lines = onGame(() -> Player.getInstance().inventory[2].bonusText);
		assertTrue(lines, lines.contains("1,5,50,0"));
		send(116, 2); // put on
		waitFor("worn", () -> Player.getInstance().equipped[1] != null);
		onGame(() -> { new Packet((byte) 35).send(); Player.getInstance().equipped[1] = null; return null; });
		waitFor("the worn set again", () -> Player.getInstance().equipped[1] != null);
		assertEquals(lines, onGame(() -> Player.getInstance().equipped[1].bonusText));
		onGame(() -> { Packet p = new Packet((byte) 113); p.writeByte(1); p.send(); return null; }); // take off: the first free slot, 2
		waitFor("back in the bag", () -> Player.getInstance().equipped[1] == null && Player.getInstance().inventory[2] != null);
		onGame(() -> { new Packet((byte) 35).send(); Player.getInstance().inventory[2] = null; return null; });
		waitFor("the bag again", () -> Player.getInstance().inventory[2] != null);
		assertEquals(lines, onGame(() -> Player.getInstance().inventory[2].bonusText));
	}

	@Test
	public void job9bGiftExchangePaysPoints() throws Exception {
		// the chief's services, row 13 "Đổi quà": ItemSetScreen 40 (-20); the necklace's lines make one gift point
		GameDriver.services(world, 13);
		waitFor("the gift exchange", () -> world.getCurrent() instanceof ItemSetScreen);
		ItemSetScreen page = onGame(() -> (ItemSetScreen) world.getCurrent());
		assertEquals(40, (int) onGame(() -> (int) page.category));
		place(page, NECKLACE, 135);
		onGame(() -> { page.selectTab(0); return null; });
		press(page, 5002);
		waitFor("a point (15)", () -> Player.getInstance().wisdom == 1);
		assertTrue(onGame(() -> !world.screenStack.contains(page)));
		assertNull(onGame(() -> Player.getInstance().inventory[NECKLACE]));
	}

	@Test
	public void job9cBulkExchangeTakesTheSlidersLevel() throws Exception {
		// the merchant's "Đổi vàng số lượng lớn": ItemSetScreen 67 (-40 with the slider's level)
		int gold = onGame(() -> Player.getInstance().strength);
		for (int level : new int[] { 1, 0 }) {
			ItemSetScreen page = merchant(16, ItemSetScreen.class);
			place(page, 2, 135);
			onGame(() -> { page.selectTab(0); ((ListBox) get(page, "optionSlider")).setSelectedIndex(level); return null; });
			press(page, 5002);
			// "Mức 2" takes weapons from +1 up: the +0 sword is refused (3 closes the screen) and the bag (40) shows it kept
			if (level == 1) waitFor("refused", () -> world.getCurrent() instanceof MessageDialog && Player.getInstance().inventory[2] != null);
		}
		waitFor("500 gold for Mức 1", () -> Player.getInstance().strength == gold + 500);
		assertNull(onGame(() -> Player.getInstance().inventory[2]));
	}

	@Test
	public void job9dBagScreenUsesGoldBags() throws Exception {
		// the merchant's "Dùng túi vàng": BagScreen (8/37); it takes template 310 only
		BagScreen page = merchant(17, BagScreen.class);
		place(page, GOLD_BAG, 141);
		int gold = onGame(() -> Player.getInstance().strength);
		onGame(() -> { page.selectTab(0); return null; });
		press(page, 5002);
		// 30 gold, then the message (3), which closes the screen with the used bags
		waitFor("100 gold", () -> Player.getInstance().strength == gold + 100);
		waitFor("closed by the message", () -> !world.screenStack.contains(page) && world.getCurrent() instanceof MessageDialog);
		assertNull(onGame(() -> Player.getInstance().inventory[GOLD_BAG]));
	}
}
