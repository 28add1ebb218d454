package com.app.login;

import static com.app.login.GameDriver.get;
import static com.app.login.GameDriver.onGame;
import static com.app.login.GameDriver.press;
import static com.app.login.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.menu.DefaultShopPanel;
import com.game.menu.InventoryScreen4;
import com.game.menu.ItemCategoryPanel;
import com.game.menu.ItemListPage;
import com.game.menu.ItemShopPanel;
import com.game.menu.MenuScreen;
import com.game.menu.PurchaseDialog;
import com.game.menu.QuantityDialog;
import com.game.menu.SubMenuScreen;
import com.game.screens.ItemTooltip;
import com.game.server.StandInServer;
import com.game.server.TestClient;
import com.ui.ActionButton;
import com.ui.MessageDialog;
import com.ui.screen.Screen2;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The item jobs of issue 16 in the world scene against the stand-in server: the bag, the item
 * tooltip, equip, use, split/merge/sell, the reserve bag, the quick slot and shortcut, NPC shops.
 * The stand-in character starts with hp potions x5 (slot 0), mp potions x5 (1), a sword (2),
 * armour (3), iron ore x8 (4) and a bag expansion (5). The jobs share the character, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemJobsTest {
	private static PacketHandler world;

	@BeforeClass
	public static void enter() throws Exception {
		GameDriver.start();
		world = GameDriver.enterWorld("tuido", "Tuido");
		waitFor("the world's loading panel gone", () -> world.isIdle());
	}

	@AfterClass
	public static void stop() throws Exception {
		GameDriver.stop();
	}

	/** The HUD's bag (1060) on top, its inventory tab showing. */
	private static ItemShopPanel openBag() throws Exception {
		return onGame(() -> {
			world.clearAllScreens();
			world.handleEvent(1060, null, null);
			return (ItemShopPanel) world.getCurrent();
		});
	}

	/** A tap on cell index of the panel's bag grid (grids[0]) or quick-slot column (grids[1]); returns the tooltip it opens. */
	private static ItemTooltip tapCell(ItemShopPanel panel, int grid, int index) throws Exception {
		return onGame(() -> {
			GridScrollView g = ((GridScrollView[]) get(panel, "grids"))[grid];
			int col = grid == 0 ? index % g.columns : 0, row = grid == 0 ? index / g.columns : index;
			GameDriver.tap(world, panel.posX + g.posX + col * g.itemSize + g.itemSize / 2, panel.posY + g.posY + row * g.itemSize + g.itemSize / 2);
			return (ItemTooltip) panel.focusedItem;
		});
	}

	private static List<Integer> actions(ItemTooltip tip) throws Exception {
		List<Integer> ids = new ArrayList<>();
		for (ActionButton b : (ActionButton[]) get(tip, "buttons")) ids.add(b.eventId);
		return ids;
	}

	/** Answers yes on the prompt on top (its left button goes to the tooltip that asked). */
	private static void yes() throws Exception {
		MessageDialog d = onGame(() -> (MessageDialog) world.getCurrent());
		ActionButton b = onGame(() -> {
			for (Object o : d.items) if (o instanceof ActionButton && ((ActionButton) o).eventId >= 2000 && ((ActionButton) o).eventId <= 3000) return (ActionButton) o;
			return null;
		});
		press(d, b.eventId);
	}

	/** Taps the NPC of that kind (the world scene's hitbox 4500 carrying it), then picks a row of its menu (SubMenuScreen's list, 1001). */
	private static void npcRow(int kind, int row) throws Exception {
		onGame(() -> {
			world.clearAllScreens();
			Object npc = world.findEntityById(kind);
			for (Object o : world.getHitBoxes()) if (((Hitbox2) o).type == 4500 && ((Hitbox2) o).data == npc) world.drawItem((Hitbox2) o, 0, 0);
			return null;
		});
		waitFor("the NPC's menu", () -> world.getCurrent() instanceof SubMenuScreen);
		onGame(() -> {
			SubMenuScreen menu = (SubMenuScreen) world.getCurrent();
			com.game.bubble.ScrollView list = get(menu, "scrollList");
			list.selectedIndex = row;
			menu.drawItem(new Hitbox2(1001, 0, 0, 1, 1, list, menu), 0, 0);
			return null;
		});
	}

	/** A tap on the shop's tab strip at tab k (ChoiceWidget's hitbox, 1001). */
	private static void pickTab(ItemCategoryPanel shop, int k) throws Exception {
		onGame(() -> {
			Hitbox2 h = ((com.game.bubble.ChoiceWidget) get(shop, "tabs")).getHitBoxes();
			h.owner.selectedIndex = k;
			shop.drawItem(h, 0, 0);
			return null;
		});
	}

	private static Item bag(int slot) throws Exception {
		return onGame(() -> Player.getInstance().inventory[slot]);
	}

	@Test
	public void job1BagShowsItemsOfSeveralKinds() throws Exception {
		ItemShopPanel panel = openBag();
		assertTrue(panel instanceof DefaultShopPanel);
		assertEquals(panel.getTabCount(), (int) onGame(panel::getSelectedTab));
		int[] subtypes = new int[6];
		for (int k = 0; k < 6; ++k) subtypes[k] = bag(k).getTemplate().subtype;
		// potions (26, 27), weapon (1), armour (0), material (21), bag expansion (28)
		assertEquals("[26, 27, 1, 2, 21, 28]", java.util.Arrays.toString(subtypes));
		assertEquals(5, bag(0).getEnchantLevel());
	}

	@Test
	public void job2TooltipOffersActionsForItemAndPlace() throws Exception {
		ItemShopPanel panel = openBag();
		ItemTooltip potion = tapCell(panel, 0, 0);
		assertEquals("close, use, discard, split, shortcut", List.of(100, 104, 109, 102, 137), actions(potion));
		press(potion, 100);
		ItemTooltip sword = tapCell(panel, 0, 2);
		assertEquals("close, use, sell, discard", List.of(100, 104, 127, 109), actions(sword));
	}

	@Test
	public void job3EquipAndUnequipThroughServer() throws Exception {
		press(tapCell(openBag(), 0, 2), 104);
		yes();
		waitFor("sword worn", () -> Player.getInstance().equipped[1] != null && Player.getInstance().inventory[2] == null);
		// the character window (1061) shows it: its weapon slot opens the worn sword's tooltip
		MenuScreen menu = onGame(() -> {
			world.clearAllScreens();
			world.handleEvent(1061, null, null);
			return (MenuScreen) world.getCurrent();
		});
		ItemTooltip worn = onGame(() -> {
			GridScrollView slot = ((GridScrollView[][]) get(menu, "slots7"))[0][1];
			slot.selectedIndex = 0;
			menu.drawItem(new Hitbox2(1011, slot.posX, slot.posY, slot.posX + slot.width, slot.posY + slot.height, slot, menu), 0, 0);
			return (ItemTooltip) menu.focusedItem;
		});
		assertEquals(2, (int) onGame(() -> ((Item) get(worn, "item")).templateId));
		assertTrue("unequip offered", actions(worn).contains(105));
		press(worn, 105);
		waitFor("sword back in the bag", () -> Player.getInstance().equipped[1] == null && Player.getInstance().inventory[2] != null);
		// wearing bound it (100's flag), and taking it off keeps that: its tooltip tells the bond, not that it is worn
		ItemTooltip off = tapCell(openBag(), 0, 2);
		List<String> lines = onGame(() -> {
			List<String> texts = new ArrayList<>();
			for (Object l : (java.util.Vector<?>) get(off, "infoLines")) texts.add(((com.game.bubble.InfoLine) l).text);
			return texts;
		});
		assertTrue(lines.toString(), lines.contains(com.game.bubble.Strings.equippedText) && !lines.contains("Đang trang bị"));
	}

	@Test
	public void job3bOthersSeeVisibleGear() throws Exception {
		TestClient other = TestClient.enter(StandInServer.DEFAULT_PORT, "khach", "Khach");
		try {
			waitFor("the other player on the map", () -> other() != null);
			assertNull(onGame(() -> other().equipped[1]));
			other.send(116, (short) 2); // the other puts on its sword
			waitFor("its sword seen (92)", () -> other().equipped[1] != null && other().equipped[1].templateId == 2);
		} finally {
			other.close();
		}
	}

	private static Player other() {
		for (Object p : world.characters) if ("Khach".equals(((Player) p).name)) return (Player) p;
		return null;
	}

	@Test
	public void job4UsePotionRestoresHpAndBagExpansionGrowsBag() throws Exception {
		onGame(() -> Player.getInstance().hp = 40);
		press(tapCell(openBag(), 0, 0), 104);
		waitFor("hp restored", () -> Player.getInstance().hp == 100);
		waitFor("one potion used", () -> Player.getInstance().inventory[0].getEnchantLevel() == 4);
		press(tapCell(openBag(), 0, 5), 104);
		waitFor("bag grown to 36", () -> Player.getInstance().inventory.length == 36);
		assertEquals(5, onGame(() -> Player.getInstance().quickSlots[0]).templateId);
		assertNull(bag(5));
	}

	@Test
	public void job5SplitMergeAndSell() throws Exception {
		ItemShopPanel panel = openBag();
		press(tapCell(panel, 0, 1), 102);
		QuantityDialog q = onGame(() -> (QuantityDialog) world.getCurrent());
		press(q, 1002); // 2
		press(q, 1003);
		waitFor("stack split", () -> Player.getInstance().inventory[1].getEnchantLevel() == 3 && Player.getInstance().inventory[5] != null && Player.getInstance().inventory[5].getEnchantLevel() == 2);
		// the bag's sort button (hit type 0) merges stacks: 117 (0), answered by 99
		press(openBag(), 0);
		waitFor("stacks merged", () -> Player.getInstance().inventory[1].getEnchantLevel() == 5 && Player.getInstance().inventory[5] == null);
		int coins = onGame(() -> Player.getInstance().vitality);
		press(tapCell(openBag(), 0, 3), 127);
		yes();
		waitFor("armour sold", () -> Player.getInstance().inventory[3] == null);
		assertEquals(coins + 5, (int) onGame(() -> Player.getInstance().vitality)); // its tooltip's "Giá trị: 5 ngọc" (one bonus line)
	}

	@Test
	public void job6ReserveBagKeepsItems() throws Exception {
		// the merchant's "Rương đồ" row: the reserve bag (handlePacket 50)
		npcRow(99, 5);
		waitFor("reserve bag", () -> world.getCurrent() instanceof InventoryScreen4);
		InventoryScreen4 store = onGame(() -> (InventoryScreen4) world.getCurrent());
		onGame(() -> { store.selectTab(1); return null; });
		ItemTooltip ore = tapCell(store, 0, 4);
		assertTrue("store offered", actions(ore).contains(106));
		press(ore, 106);
		waitFor("ore stored", () -> Player.getInstance().inventory[4] == null && Player.getInstance().reserve[0] != null);
		assertEquals(8, onGame(() -> Player.getInstance().reserve[0]).getEnchantLevel());
		onGame(() -> { store.selectTab(0); return null; });
		ItemTooltip back = onGame(() -> {
			GridScrollView g = get(store, "itemGrid");
			g.selectedIndex = 0;
			store.drawItem(g.createHitbox(5001, store), 0, 0);
			return (ItemTooltip) store.focusedItem;
		});
		press(back, 107);
		waitFor("ore back in the bag", () -> Player.getInstance().reserve[0] == null && count(4) == 1);
	}

	@Test
	public void job7ShortcutUsesItemAndQuickSlotGoesBack() throws Exception {
		press(tapCell(openBag(), 0, 0), 137);
		assertEquals(0, (int) onGame(() -> world.activeTurn));
		int before = bag(0).getEnchantLevel();
		onGame(() -> { world.clearAllScreens(); world.handleEvent(1084, null, null); return null; });
		waitFor("shortcut used a potion", () -> Player.getInstance().inventory[0].getEnchantLevel() == before - 1);
		ItemShopPanel panel = openBag();
		ItemTooltip quick = tapCell(panel, 1, 0);
		assertEquals(1, (int) onGame(panel::getMode));
		press(quick, 108);
		waitFor("quick slot back in the bag", () -> Player.getInstance().quickSlots[0] == null && Player.getInstance().inventory.length == 27);
		boolean back = false;
		for (int k = 0; k < 27; ++k) back |= bag(k) != null && bag(k).templateId == 5;
		assertTrue("bag expansion in the bag", back);
	}

	@Test
	public void job7bBondSurvivesTakeBackAndReload() throws Exception {
		// the sword, bound since job3 took it off, was packed by the quick slot's way back (job7); the map again (127 away from a gate) sends the bag anew (115)
		Item before = onGame(() -> Player.getInstance().findItem(2));
		onGame(() -> { com.game.bubble.PositionSync.sendInit(); return null; });
		waitFor("the bag reloaded", () -> Player.getInstance().findItem(2) != before && world.isIdle());
		assertTrue("still bound", onGame(() -> Player.getInstance().findItem(2)).equipped);
	}

	@Test
	public void job8ShopBuysWhenCurrencyCovers() throws Exception {
		// the merchant's "Mua bán" row: the server answers with the shop list (handlePacket 0)
		npcRow(99, 1);
		waitFor("shop", () -> world.getCurrent() instanceof ItemCategoryPanel);
		ItemCategoryPanel shop = onGame(() -> (ItemCategoryPanel) world.getCurrent());
		assertEquals(5, onGame(() -> ((Item[][]) get(shop, "items"))[0].length).intValue());
		// the second tab asks for its own list (122 (1))
		pickTab(shop, 1);
		waitFor("second tab", () -> ((Item[][]) get(shop, "items"))[1] != null);
		assertEquals(5, onGame(() -> ((Item[][]) get(shop, "items"))[1][0].templateId).intValue());
		pickTab(shop, 0);
		int gold = onGame(() -> Player.getInstance().strength);
		int potions = bag(0).getEnchantLevel();
		PurchaseDialog buy = onGame(() -> { shop.drawItem(new Hitbox2(2000, 0, 0, 1, 1, null, shop), 0, 0); return (PurchaseDialog) world.getCurrent(); });
		press(buy, 1002); // 2 potions at 10
		onGame(() -> { buy.update(); return null; });
		press(buy, 1003);
		waitFor("bought", () -> Player.getInstance().strength == gold - 20 && Player.getInstance().inventory[0].getEnchantLevel() == potions + 2);
		// more than the gold covers: nothing is sent, the shortfall blinks
		onGame(() -> { ((com.ui.EventQueue) get(buy, "countInput")).setValue(100000); buy.update(); return null; });
		press(buy, 1003);
		assertTrue("shortfall blinks", (int) onGame(() -> get(buy, "blinkTimer")) > 40);
		Thread.sleep(500);
		assertEquals(gold - 20, (int) onGame(() -> Player.getInstance().strength));
	}

	@Test
	public void job8bHudShopShowsGoods() throws Exception {
		// the HUD's "Cửa hàng" (1034) asks for list 6: ItemListPage's first tab shows its goods, priced in xu (bonusFire, as PurchaseDialog reads it)
		onGame(() -> { world.clearAllScreens(); world.handleEvent(1034, null, null); return null; });
		waitFor("the item list", () -> world.getCurrent() instanceof ItemListPage);
		Item[] goods = onGame(() -> ((Item[][]) get(world.getCurrent(), "itemsByTab"))[0]);
		assertEquals(3, goods.length);
		assertTrue("priced in xu", goods[0].bonusFire > 0);
	}

	@Test
	public void job8cHudShopExitCloses() throws Exception {
		// its "Thoát" (999) sends -123/-115, whose answer (3) closes the page
		onGame(() -> { world.clearAllScreens(); world.handleEvent(1034, null, null); return null; });
		waitFor("the item list", () -> world.getCurrent() instanceof ItemListPage);
		Screen2 page = onGame(world::getCurrent);
		press(page, 999);
		waitFor("the item list closed", () -> !world.screenStack.contains(page));
	}

	@Test
	public void job9SecondSetBackToBag() throws Exception {
		// the character window's "Rương" tab shows the second set (Player.storage): a hat and armour
		MenuScreen menu = onGame(() -> {
			world.clearAllScreens();
			world.handleEvent(1061, null, null);
			MenuScreen m = (MenuScreen) world.getCurrent();
			((com.game.bubble.ListMenu) get(m, "tabs")).selectItem(1);
			return m;
		});
		ItemTooltip hat = onGame(() -> {
			GridScrollView slot = ((GridScrollView[][]) get(menu, "slots7"))[1][0];
			slot.selectedIndex = 0;
			menu.drawItem(new Hitbox2(1020, slot.posX, slot.posY, slot.posX + slot.width, slot.posY + slot.height, slot, menu), 0, 0);
			return (ItemTooltip) menu.focusedItem;
		});
		assertEquals(6, (int) onGame(() -> ((Item) get(hat, "item")).templateId));
		press(hat, 128);
		waitFor("hat back in the bag (103)", () -> Player.getInstance().storage[0] == null && count(6) == 1);
		// "Tháo hết" (1100): the rest of the second set comes off (104) into the bag (40)
		int armour = onGame(() -> count(3));
		press(menu, 1100);
		waitFor("second set emptied", () -> Player.getInstance().storage[2] == null && count(3) == armour + 1);
	}

	private static int count(int template) {
		int n = 0;
		for (Item it : Player.getInstance().inventory) if (it != null && it.templateId == template) ++n;
		return n;
	}
}
