package com.app.login;

import static com.app.login.GameDriver.get;
import static com.app.login.GameDriver.onGame;
import static com.app.login.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e.network.GameData;
import com.game.bubble.Enemy;
import com.game.bubble.FloatingItem;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.Spell;
import com.game.bubble.TimedBar;
import com.game.menu.MainMenu;
import com.game.menu.ShopMenu;
import com.game.screens.StatsScreen;
import com.game.server.StandInServer;
import com.game.server.TestClient;
import com.ui.screen.MapObject;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The combat jobs of issue 14 in the world scene against the stand-in server: monsters, targeting
 * and attacking, target info, monsters hitting back, death and revive, experience, drops, auto-hunt,
 * buffs and map objects; then the rules they rest on. One character plays them in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatJobsTest {
	private static PacketHandler world;

	@BeforeClass
	public static void enter() throws Exception {
		GameDriver.start();
		world = GameDriver.enterWorld("chienbinh", "Chien Binh");
		// a beginner takes a class from the chief: "Chọn nghề" (row 5), its first class (83 answered by 5)
		waitFor("the world idle", () -> world.isIdle());
		GameDriver.tapNpc(world, 2);
		GameDriver.chooseRow(world, 5);
		waitFor("the classes", () -> world.getCurrent() instanceof com.game.menu.SubMenuScreen && GameDriver.<Integer>get(world.getCurrent(), "menuId") == -2);
		GameDriver.chooseRow(world, 0);
		waitFor("a Chiến binh (115)", () -> Player.getInstance().jobClass == 1);
		onGame(() -> { world.clearAllScreens(); return null; });
		// learn the buff (14, as the character window's learn button sends it): it joins the ring
		onGame(() -> { com.e.network.Packet learn = new com.e.network.Packet((byte) 14); learn.writeShort(2); learn.send(); return null; });
		waitFor("the buff on the ring", () -> world.sellables.stream().anyMatch(sp -> ((Spell) sp).dataIndex == 2));
	}

	@AfterClass
	public static void stop() throws Exception {
		GameDriver.stop();
	}

	private static Vector<Enemy> monsters() throws Exception {
		return get(world, "effectList");
	}

	/** A live one of that name; waits while all of them are dead (they come back 8 s after a death). */
	private static Enemy monster(String name) throws Exception {
		Enemy[] live = new Enemy[1];
		waitFor("a live " + name, () -> {
			for (Enemy e : monsters()) if (e.name.equals(name) && e.isAlive()) live[0] = e;
			return live[0] != null;
		});
		return live[0];
	}

	/**
	 * A tap on a map object: the hitbox 4500 that getHitBoxes gives it, through drawItem. The player
	 * is first placed beside it (walking on taps is another issue's; the position is sent as walking sends it).
	 */
	private static void tapOn(MapObject o) throws Exception {
		waitOr("near enough to see it", () -> {
			Player.getInstance().posX = (short) (o.posX - 30);
			Player.getInstance().posY = o.posY;
			Player.getInstance().syncPosition();
			return ((Vector<?>) get(world, "bullets")).contains(o);
		}, () -> "view " + com.e.network.GameData.getInstance().viewWidth + "," + com.e.network.GameData.getInstance().viewHeight + " player " + Player.getInstance().posX + "," + Player.getInstance().posY + " st " + Player.getInstance().state4 + " o " + o.posX + "," + o.posY + " st " + o.state4 + " bullets " + ((Vector<?>) get(world, "bullets")).size() + " scene " + world.getCurrent());
		onGame(() -> {
			for (Object b : world.getHitBoxes()) {
				Hitbox2 box = (Hitbox2) b;
				if (box.type == 4500 && box.data == o) {
					world.drawItem(box, box.getCenterX(), box.getCenterY());
					return null;
				}
			}
			throw new AssertionError("no hitbox for " + o);
		});
	}

	/** Targets the monster and presses the main attack button until it dies. */
	private static void kill(Enemy e) throws Exception {
		tapOn(e);
		long end = System.currentTimeMillis() + 40000;
		while (onGame(() -> e.hp > 0)) {
			assertTrue("the monster dies", System.currentTimeMillis() < end);
			onGame(() -> { world.target = e; world.handleEvent(1020, null, null); return null; });
			Thread.sleep(300);
		}
	}

	private static void waitOr(String what, java.util.concurrent.Callable<Boolean> condition, java.util.concurrent.Callable<String> info) throws Exception {
		try {
			GameDriver.waitFor(what, condition);
		} catch (AssertionError e) {
			throw new AssertionError(what + ": " + onGame(info));
		}
	}

	/** How many of an item template the bag holds. */
	private static int count(int template) {
		return java.util.Arrays.stream(Player.getInstance().inventory).filter(i -> i != null && i.templateId == template).mapToInt(Item::getEnchantLevel).sum();
	}

	/** Until no monster is linked to the player: the linked ones are fought (1020), a death is answered with a revive (48). */
	private static void calm() throws Exception {
		waitFor("no monster on the player", () -> {
			MainMenu dead = (MainMenu) world.screenStack.stream().filter(sc -> sc instanceof MainMenu).findFirst().orElse(null);
			if (dead != null) dead.drawItem(new Hitbox2(101, 0, 0, 1, 1, null, dead), 0, 0);
			for (Enemy e : monsters()) {
				if (e.isMounted() && e.isAlive()) {
					world.target = e;
					world.handleEvent(1020, null, null);
					return false;
				}
			}
			return Player.getInstance().hp > 0 && Player.getInstance().state4 == 0;
		});
	}

	@Test
	public void job01MonstersStandOnTheMapAndMove() throws Exception {
		assertTrue("monsters of two kinds", onGame(() -> monsters().stream().map(e -> e.kind).distinct().count() >= 2 && monsters().size() >= 5));
		waitFor("a monster walks (68)", () -> monsters().stream().anyMatch(e -> e.state4 == 2 || e.posX != e.homeX));
	}

	@Test
	public void job02TapTargetsAndAttackHits() throws Exception {
		Enemy heo = monster("Heo rừng");
		tapOn(heo);
		assertEquals("the tapped monster is the target", heo, onGame(() -> world.target));
		assertTrue("target boxes", onGame(() -> world.getHitBoxes().stream().anyMatch(b -> ((Hitbox2) b).type == 1002)));
		onGame(() -> { world.handleEvent(1020, null, null); return null; });
		waitFor("the player walks up and hits (61 -> 75)", () -> heo.hp < heo.maxHp);
		// the strong strike learnt in the character window: "Kỹ năng" (row 3), its row (1030), the learn-or-raise button (3001, shown to a class)
		com.game.menu.MenuScreen menu = onGame(() -> { world.drawItem(new Hitbox2(1001, 0, 0, 1, 1, null, world), 0, 0); return (com.game.menu.MenuScreen) world.getCurrent(); });
		waitFor("the window's state", () -> menu.loaded);
		GameDriver.tapBox(menu, 1001, 3);
		GameDriver.tapBox(menu, 1030, onGame(() -> java.util.Arrays.asList(menu.items9).indexOf(java.util.Arrays.stream(menu.items9).filter(sp -> sp.dataIndex == 1).findFirst().get())));
		GameDriver.tapBox(menu, 3001, 0);
		waitFor("the strong strike on the ring", () -> world.sellables.stream().anyMatch(sp -> ((Spell) sp).dataIndex == 1));
		onGame(() -> { world.clearAllScreens(); return null; });
		// used from the ring it costs mp (34) and its cooldown runs (27)
		Spell strong = onGame(() -> {
			for (Object s : world.sellables) if (((Spell) s).getData().title.equals("Chém mạnh")) return (Spell) s;
			return null;
		});
		int ring = onGame(() -> world.sellables.indexOf(strong));
		onGame(() -> { world.target = heo; world.handleEvent(1021 + ring, null, null); return null; });
		waitFor("mp spent", () -> Player.getInstance().mp == 40);
		assertTrue("cooling down", onGame(() -> strong.getRemainingSeconds() > 0));
		int before = onGame(() -> { world.target = heo; world.handleEvent(1082, null, null); return ((Vector<?>) get(world, "bullets")).size(); });
		assertTrue("1082 cycles the targets", before < 2 || onGame(() -> world.target) != heo);
	}

	@Test
	public void job02bAtNoMpTheBasicAttackStillFights() throws Exception {
		// the character window's "Kỹ năng" (row 3): the strong strike's row, "Chọn" (3000: 126), then "Đánh thường"'s row and "Chọn" again
		com.game.menu.MenuScreen menu = onGame(() -> { world.drawItem(new Hitbox2(1001, 0, 0, 1, 1, null, world), 0, 0); return (com.game.menu.MenuScreen) world.getCurrent(); });
		waitFor("the window's state", () -> menu.loaded);
		GameDriver.tapBox(menu, 1001, 3);
		for (int skill : new int[] { 1, 0 }) {
			GameDriver.tapBox(menu, 1030, onGame(() -> java.util.Arrays.asList(menu.items9).indexOf(java.util.Arrays.stream(menu.items9).filter(sp -> sp.dataIndex == skill).findFirst().get())));
			waitFor("'Chọn' offered for skill " + skill, () -> !GameDriver.<com.ui.ActionButton>get(menu, "buyButton").disabled);
			GameDriver.tapBox(menu, 3000, 0);
			waitFor("the main skill " + skill + " (54)", () -> Player.getInstance().currentSkill.dataIndex == skill);
		}
		onGame(() -> { world.clearAllScreens(); return null; });
		Enemy heo = monster("Heo rừng");
		tapOn(heo);
		waitFor("a hit at 0 mp", () -> {
			Player.getInstance().mp = 0;
			world.target = heo;
			world.handleEvent(1020, null, null);
			return heo.hp < heo.maxHp;
		});
	}

	@Test
	public void job03TargetInfoShowsServerValues() throws Exception {
		Enemy heo = monster("Heo rừng");
		onGame(() -> { world.target = heo; world.drawItem(new Hitbox2(1002, 0, 0, 1, 1, null, world), 0, 0); return null; });
		StatsScreen stats = onGame(() -> (StatsScreen) world.focusedItem);
		waitFor("13 answered by 87", () -> stats.stats[0] == 6 && stats.stats[1] == 1);
	}

	@Test
	public void job04KillGivesExperienceAndDropThatAutoLootTakes() throws Exception {
		long before = Player.getInstance().experience;
		int potions = onGame(() -> count(14));
		Enemy heo = monster("Heo rừng");
		kill(heo);
		waitFor("experience (44)", () -> Player.getInstance().experience == before + 50);
		// auto-loot is on from the start (ShopMenu): the drop (106) beside the player is asked for (59) and comes to the bag (107)
		waitFor("the drop picked up", () -> count(14) == potions + 1);
		waitFor("the monster dies (88)", () -> heo.state4 == 4);
		kill(monster("Heo rừng"));
		waitFor("level 1", () -> Player.getInstance().getLevel() == 1);
		waitFor("the dead one comes back (77)", () -> heo.state4 == 0 && heo.hp == heo.maxHp);
	}

	/** After the kills, "Xếp hạng" / "Cấp độ" lists the character at the level its own window counts from its experience. */
	@Test
	public void job04bRankingsListTheLevelTheWindowShows() throws Exception {
		com.game.menu.TradeWindow ranks = onGame(() -> { world.clearAllScreens(); world.handleEvent(1064, null, null); return (com.game.menu.TradeWindow) world.getCurrent(); });
		GameDriver.tapBox(ranks, 1001, 0);
		int level = Player.getInstance().getLevel();
		assertEquals(1, level);
		waitFor("the own row at level 1", () -> java.util.Arrays.stream(ranks.entries).anyMatch(e -> e.title.equals(Player.getInstance().name) && e.level == level));
		onGame(() -> { world.clearAllScreens(); return null; });
	}

	@Test
	public void job05DropLiesWithItsOwnerUntilTapped() throws Exception {
		byte[] settings = get(ShopMenu.getInstance(), "saveData");
		settings[15] = -1; // auto-loot off, as unticking its box (event 201) does
		Vector<FloatingItem> drops = get(world, "actionList");
		kill(monster("Heo rừng"));
		waitFor("a drop of the killer's (106)", () -> drops.stream().anyMatch(d -> d.ownerId == Player.getInstance().priority && !d.returning));
		FloatingItem drop = onGame(() -> drops.stream().filter(d -> !d.returning).findFirst().get());
		int potions = onGame(() -> count(14));
		// a while later it still lies there and is still the killer's: another player standing on it is refused (59 -> 3)
		TestClient other = TestClient.enter(StandInServer.DEFAULT_PORT, "nhatho", "Nhat Ho");
		Thread.sleep(16000);
		other.send(123, (short) drop.posX, (short) drop.posY);
		other.send(59, (short) drop.priority);
		assertTrue(other.await(3).str().startsWith("Vật phẩm này không phải của bạn"));
		other.close();
		assertTrue("still on the ground", onGame(() -> drops.contains(drop) && !drop.returning));
		tapOn(drop);
		// the player walks onto it (placed there as walking would)
		onGame(() -> { Player.getInstance().posX = drop.posX; Player.getInstance().posY = drop.posY; Player.getInstance().syncPosition(); return null; });
		waitFor("picked up (59 -> 107)", () -> count(14) == potions + 1);
		settings[15] = 0;
	}

	/** A wolf fought until it kills the player: the revive dialog (MainMenu) opens. */
	private static Enemy dieToWolf() throws Exception {
		Enemy soi = monster("Sói xám");
		tapOn(soi);
		waitFor("hit and linked to the player (78)", () -> {
			world.target = soi;
			world.handleEvent(1020, null, null);
			return soi.isMounted();
		});
		waitFor("hit back (80)", () -> Player.getInstance().hp < Player.getInstance().maxHp);
		waitFor("the revive dialog opens", () -> world.screenStack.stream().anyMatch(s -> s instanceof MainMenu));
		return soi;
	}

	@Test
	public void job06MonsterFightsBackUntilDeathThenRevive() throws Exception {
		Enemy soi = dieToWolf();
		assertEquals(0, Player.getInstance().hp);
		// an hp potion that reaches the server after the death (an auto-potion sent at low hp) brings nothing back
		onGame(() -> { PacketHandler.sendPacket(java.util.Arrays.stream(Player.getInstance().inventory).filter(i -> i != null && i.templateId == 0).findFirst().get()); return null; });
		onGame(() -> {
			MainMenu dialog = (MainMenu) world.screenStack.stream().filter(s -> s instanceof MainMenu).findFirst().get();
			dialog.drawItem(new Hitbox2(101, 0, 0, 1, 1, null, dialog), 0, 0);
			return null;
		});
		waitFor("revived (48 -> 91)", () -> Player.getInstance().hp == Player.getInstance().maxHp && Player.getInstance().state4 == 0);
		assertFalse("the wolf let go", soi.isMounted());
		Thread.sleep(2500);
		assertTrue("the revive holds at full hp", onGame(() -> Player.getInstance().hp == Player.getInstance().maxHp && Player.getInstance().state4 == 0 && world.screenStack.stream().noneMatch(s -> s instanceof MainMenu)));
	}

	@Test
	public void job06cBackToTownLeavesTheHudWhole() throws Exception {
		dieToWolf();
		MainMenu dialog = onGame(() -> (MainMenu) world.screenStack.stream().filter(s -> s instanceof MainMenu).findFirst().get());
		waitFor("the dialog painted", () -> !dialog.isPending());
		// "Về thành" (102) asks; its "Có" (2003) sends 49: the village loads with the player at 200, 200
		onGame(() -> {
			dialog.drawItem(new Hitbox2(102, 0, 0, 1, 1, null, dialog), 0, 0);
			world.getCurrent().drawItem(new Hitbox2(2003, 0, 0, 1, 1, null, world.getCurrent()), 0, 0);
			return null;
		});
		waitFor("back in the village (49)", () -> PacketHandler.mapLoaded && Player.getInstance().posX == 200 && Player.getInstance().posY == 200 && Player.getInstance().hp == Player.getInstance().maxHp);
		// the HUD is baked again into the cache the dialog was painted in once the dialog has closed: "Hệ thống" (522) at the top right, no dialog in the middle
		waitFor("the HUD whole", () -> {
			GameData g = GameData.getInstance();
			com.badlogic.gdx.graphics.Pixmap cache = g.mainCache.getPixmap();
			return (cache.getPixel((g.gameWidth - 15) * g.densityScale, 13 * g.densityScale) & 0xff) != 0 && (cache.getPixel(g.gameWidth / 2 * g.densityScale, g.gameHeight / 2 * g.densityScale) & 0xff) == 0;
		});
	}

	@Test
	public void job07AutoHuntPicksTargetsAndAttacks() throws Exception {
		// a timed message (-123, a dialog kept above other screens) may still be up: the window is taken as opened
		ShopMenu menu = onGame(() -> { world.handleEvent(1067, null, null); return ShopMenu.getInstance(); });
		// auto-hunt on: its check box ("Tự săn quái", row 2, event 302) ticked, the window closed
		GameDriver.tapBox(menu, 302, 0);
		onGame(() -> { menu.goBack(); world.target = null; return null; });
		assertTrue("kept per user", new java.io.File("tgame/auto" + Player.getInstance().priority + ".bin").length() > 0);
		waitFor("auto-hunt hits a monster", () -> monsters().stream().anyMatch(e -> e.isAlive() && e.hp < e.maxHp));
		// auto hp potion (ShopMenu's first option, threshold 95%): once hit, a small potion (looted above) is used (116)
		byte[] settings = get(menu, "saveData");
		settings[0] = 0;
		settings[10] = 18;
		// useBestItem sends the potion and starts its 50-tick pause
		waitFor("a potion used at low hp", () -> (Integer) get(world, "bufferA") > 0);
		settings[0] = -1;
		onGame(() -> { menu.setEnabled(false); return null; });
		calm();
	}

	@Test
	public void job07bAutoHuntBesideAPlayerAttacksAMonster() throws Exception {
		// a player who may not be attacked (peace mode, a beginner) stands on this one
		TestClient other = TestClient.enter(StandInServer.DEFAULT_PORT, "hangxom", "Hang Xom");
		other.send(123, Player.getInstance().posX, Player.getInstance().posY);
		waitFor("the other beside (53, 62)", () -> world.findUnit(other.id) != null && world.findUnit(other.id).posX == Player.getInstance().posX);
		java.util.Map<Enemy, Integer> hp = onGame(() -> monsters().stream().collect(java.util.stream.Collectors.toMap(e -> e, e -> e.hp)));
		onGame(() -> { world.target = null; return null; });
		Thread.sleep(500); // the world takes its nearest target on its own
		onGame(() -> { ShopMenu.getInstance().setEnabled(true); return null; });
		waitFor("auto-hunt hits a monster", () -> monsters().stream().anyMatch(e -> e.isAlive() && e.hp < hp.get(e)));
		onGame(() -> { ShopMenu.getInstance().setEnabled(false); return null; });
		other.close();
		calm();
	}

	@Test
	public void job08BuffShowsOnPlayerAndMonster() throws Exception {
		Spell buff = onGame(() -> {
			for (Object s : world.sellables) if (((Spell) s).isActive()) return (Spell) s;
			return null;
		});
		int ring = onGame(() -> world.sellables.indexOf(buff));
		waitFor("mp for the buff", () -> Player.getInstance().mp >= 15 && Player.getInstance().state4 == 0);
		onGame(() -> { world.handleEvent(1021 + ring, null, null); return null; });
		waitFor("buff on the player (84)", () -> Player.getInstance().effects.size() > 0);
		onGame(() -> { world.drawItem(new Hitbox2(6000, 0, 0, 1, 1, null, world), 0, 0); return null; });
		assertTrue("InfoScreen", onGame(() -> world.focusedItem != null && world.focusedItem.getClass().getSimpleName().equals("InfoScreen")));
		// the strong strike stuns a monster (86) for a while (90)
		Spell strong = onGame(() -> {
			for (Object sp : world.sellables) if (((Spell) sp).dataIndex == 1) return (Spell) sp;
			return null;
		});
		int slot = onGame(() -> world.sellables.indexOf(strong));
		Enemy soi = monster("Sói xám");
		tapOn(soi);
		waitFor("stunned (86)", () -> {
			world.target = soi;
			world.handleEvent(1021 + slot, null, null);
			return soi.buffList.size() > 0;
		});
		waitFor("the stun ends (90)", () -> soi.buffList.isEmpty());
	}

	@Test
	public void job09GatheringAndChest() throws Exception {
		Enemy herb = monster("Cây thuốc");
		tapOn(herb);
		onGame(() -> { world.handleEvent(1020, null, null); return null; });
		waitFor("gathering shows its progress (8)", () -> world.getCurrent().getClass().getSimpleName().equals("ProgressDialog"));
		waitFor("closed by 71, the herb in the bag (39)", () -> !world.getCurrent().getClass().getSimpleName().equals("ProgressDialog")
				&& java.util.Arrays.stream(Player.getInstance().inventory).anyMatch(i -> i != null && i.templateId == 7));
		waitFor("the used-up herb no longer the target (88), so auto-hunt takes monsters", () -> world.target != herb);
		// the chest (kind 9) is opened with -8 and answers with an item (39)
		Enemy chest = monster("Rương gỗ");
		int mana = onGame(() -> count(15));
		tapOn(chest);
		onGame(() -> { world.handleEvent(1020, null, null); return null; });
		waitFor("the chest's small mp potion (-8 -> 39)", () -> count(15) == mana + 1);
	}

	@Test
	public void job09CancelledGatherEndsItsDialog() throws Exception {
		tapOn(monster("Cây thuốc"));
		onGame(() -> { world.handleEvent(1020, null, null); return null; });
		waitFor("gathering shows its progress (8)", () -> world.getCurrent() instanceof com.game.menu.ProgressDialog);
		onGame(() -> GameDriver.tap(world, 10, 10)); // a tap anywhere on it cancels (7)
		waitFor("the dialog closed (71)", () -> !(world.getCurrent() instanceof com.game.menu.ProgressDialog));
		// the cancelled herb is spent as well (224, 88): "Tự săn quái" ticked in its window then fights a monster, no new gather
		java.util.Map<Enemy, Integer> hp = onGame(() -> monsters().stream().collect(java.util.stream.Collectors.toMap(e -> e, e -> e.hp)));
		ShopMenu menu = onGame(() -> { world.handleEvent(1067, null, null); return ShopMenu.getInstance(); });
		GameDriver.tapBox(menu, 302, 0);
		waitFor("auto-hunt hits a monster", () -> monsters().stream().anyMatch(e -> e.isAlive() && e.hp < hp.get(e)));
		onGame(() -> { menu.goBack(); menu.setEnabled(false); return null; });
		calm();
	}

	@Test
	public void job09bSmallPotionIsDrunkFromTheBag() throws Exception {
		// the chest's small mp potion (job09), tapped in the bag (1060): its tooltip offers "Dùng" (104), which drinks one (116)
		int potions = onGame(() -> count(15));
		com.game.screens.ItemTooltip tip = onGame(() -> {
			world.clearAllScreens();
			world.handleEvent(1060, null, null);
			com.game.menu.ItemShopPanel bag = (com.game.menu.ItemShopPanel) world.getCurrent();
			int slot = Player.getInstance().findItem(15).sortIndex;
			com.game.bubble.GridScrollView g = ((com.game.bubble.GridScrollView[]) get(bag, "grids"))[0];
			GameDriver.tap(world, bag.posX + g.posX + slot % g.columns * g.itemSize + g.itemSize / 2, bag.posY + g.posY + slot / g.columns * g.itemSize + g.itemSize / 2);
			return (com.game.screens.ItemTooltip) bag.focusedItem;
		});
		assertTrue("Dùng offered", onGame(() -> java.util.Arrays.stream((com.ui.ActionButton[]) get(tip, "buttons")).anyMatch(b -> b.eventId == 104)));
		GameDriver.press(tip, 104);
		waitFor("one drunk", () -> count(15) == potions - 1);
		onGame(() -> { world.clearAllScreens(); return null; });
	}

	@Test
	public void job10OtherPlayersSeeAttacksAndPvpFollowsTheRule() throws Exception {
		TestClient other = TestClient.enter(StandInServer.DEFAULT_PORT, "doithu", "Doi Thu");
		waitFor("the other on the map (53)", () -> world.findUnit(other.id) != null);
		Player them = onGame(() -> world.findUnit(other.id));
		// this client's hit on a monster is seen by the other (51, applyCharacterAction)
		Enemy heo = monster("Heo rừng");
		tapOn(heo);
		waitFor("a hit", () -> { world.target = heo; world.handleEvent(1020, null, null); return heo.hp < heo.maxHp; });
		assertEquals("the other sees who attacked", Player.getInstance().priority, other.await(51).i());
		// the other's hit on a monster is seen here: the monster's attacker is that player
		Enemy soi = monster("Sói xám");
		other.send(123, (short) (soi.posX - 20), (short) soi.posY);
		Thread.sleep(300);
		other.send(61, (short) 0, (short) soi.id);
		waitFor("the other's attack shown (51)", () -> soi.owner == them);
		// fight mode for both (-15, as ShopMenu's mode choice sends it; 72 to the map)
		onGame(() -> { com.e.network.Packet mode = new com.e.network.Packet((byte) -15); mode.writeByte(2); mode.send(); return null; });
		other.send(-15, 2);
		waitFor("both in fight mode (72)", () -> Player.getInstance().faceStyle == 2 && them.faceStyle == 2);
		// beginners on a peaceful map: canAttack says no here, and the server refuses the other's skill on this player (20)
		assertFalse(onGame(() -> world.canAttack(them)));
		other.send(20, (short) 0, (long) Player.getInstance().priority);
		assertTrue(other.await(3).str().startsWith("Không thể tấn công"));
		other.close();
	}

	@Test
	public void job11LevelTenCharmButtonBuysFromTheMerchant() throws Exception {
		calm(); // the monsters that the tests before left on the player would stop its walk to the merchant
		com.game.server.Peer.level(GameDriver.server, "Chien Binh", 10);
		waitFor("level 10 (44)", () -> Player.getInstance().getLevel() == 10);
		int gold = onGame(() -> Player.getInstance().strength);
		// the auto-play window's "Mua bùa" (3000): the player walks to the NPC of kind 99, whose menu row 1 opens its shop (8/0),
		// where the charm of level 10 (subtype 24) is bought three at a time (121)
		ShopMenu menu = onGame(() -> { world.clearAllScreens(); world.handleEvent(1067, null, null); return ShopMenu.getInstance(); });
		GameDriver.tapBox(menu, 3000, 0);
		waitFor("three charms bought (33)", () -> count(18) == 3);
		assertEquals(gold - 60, (int) onGame(() -> Player.getInstance().strength));
		assertTrue("beside the merchant", onGame(() -> Math.abs(Player.getInstance().posX - world.findEntityById(99).posX) < 100));
		// auto-buff (saveData[6]) uses a charm while buff 0 is off: the charm gives the buff "Cuồng nộ" (84)
		onGame(() -> GameDriver.<byte[]>get(menu, "saveData")[6] = 0);
		waitFor("one charm used, its buff on", () -> Player.getInstance().hasEffect(0) && count(18) == 2);
		onGame(() -> { GameDriver.<byte[]>get(menu, "saveData")[6] = -1; world.clearAllScreens(); return null; });
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void rule1SkillOutOfRangeWalksInsteadOfHitting() throws Exception {
		Enemy far = onGame(() -> {
			Enemy best = null;
			for (Enemy e : monsters()) if (e.isAttackable() && (best == null || Math.abs(e.posX - Player.getInstance().posX) > Math.abs(best.posX - Player.getInstance().posX))) best = e;
			return best;
		});
		boolean walked = onGame(() -> {
			Player.getInstance().cancelMovement();
			world.target = far;
			java.lang.reflect.Field skill = PacketHandler.class.getDeclaredField("pendingNpc");
			skill.setAccessible(true);
			skill.set(world, Player.getInstance().currentSkill);
			java.lang.reflect.Method m = PacketHandler.class.getDeclaredMethod("handleTarget", boolean.class);
			m.setAccessible(true);
			m.invoke(world, false);
			return Player.getInstance().action == null && Player.getInstance().state4 != 3;
		});
		assertTrue("too far for the skill's range: no skill, the player is sent walking", walked);
		onGame(() -> { world.target = null; Player.getInstance().cancelMovement(); return null; });
	}

	@Test
	public void rule2CooldownBlocksTheSameSkill() throws Exception {
		assertFalse(onGame(() -> {
			Spell s = Player.getInstance().currentSkill.copy();
			s.startCooldown();
			return s.isReady(Player.getInstance());
		}));
	}

	@Test
	public void rule3AutoLootTakesOnlyOwnDrops() throws Exception {
		Vector<FloatingItem> drops = get(world, "actionList");
		Vector<FloatingItem> asked = get(world, "blocks");
		FloatingItem other = onGame(() -> {
			FloatingItem d = new FloatingItem();
			d.ownerId = Player.getInstance().priority + 1000;
			d.priority = 999;
			d.posX = Player.getInstance().posX;
			d.posY = Player.getInstance().posY;
			d.item = new Item();
			d.item.templateId = 0;
			drops.addElement(d);
			byte[] settings = get(ShopMenu.getInstance(), "saveData");
			settings[15] = 0; // auto-loot on, taking everything (mode 0)
			world.autoCollect();
			return d;
		});
		assertFalse("another's drop is not asked for", asked.contains(other));
		onGame(() -> drops.remove(other));
	}

	@Test
	public void rule4CanAttackNeedsFightModesAndMapKind() throws Exception {
		onGame(() -> {
			Player other = new Player();
			other.name = "Khach";
			other.jobClass = 1;
			Player me = Player.getInstance();
			byte mode = me.faceStyle, job = me.jobClass;
			try {
				me.jobClass = 1;
				me.faceStyle = 0;
				other.faceStyle = 2;
				assertFalse("peaceful mode", world.canAttack(other));
				me.faceStyle = 2;
				assertTrue("both in fight mode", world.canAttack(other));
				me.jobClass = 0;
				assertFalse("a beginner on a peaceful map", world.canAttack(other));
			} finally {
				me.faceStyle = mode;
				me.jobClass = job;
			}
			return null;
		});
	}
}
