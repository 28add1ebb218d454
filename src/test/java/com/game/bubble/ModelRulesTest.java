/*
 * Checks game model rules: ConfigStore's record in tgame/arr_config.bin, item upgrade caps and
 * ordering, the player's level from the cost table, the hp bar, and when the inventory counts as
 * full. Tests overwrite that file and swap arrays on the GameData singleton. keep and restore
 * snapshot both around each test, so later tests and the working tree see what was there before.
 * The headless application supplies Gdx.files.
 */
package com.game.bubble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.e.network.GameData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the game model the jobs rest on: stored settings, item tiers and order, the player's level and bars. */
public class ModelRulesTest {
	private static HeadlessApplication app;
	/**
	 * null here means no record existed before the test.
	 */
	private byte[] storedConfig;
	private ItemTemplate[] items;
	private long[] levelCosts;
	private int saveVersion;

	@BeforeClass
	public static void startGdx() {
		app = new HeadlessApplication(new ApplicationAdapter() {});
	}

	@AfterClass
	public static void stopGdx() {
		app.exit();
	}

	/** Keeps the working tree's settings record and the shared tables as they were. */
	@Before
	public void keep() {
		FileHandle f = Gdx.files.local("tgame/arr_config.bin");
		// Without a prior file, restore deletes the one the test wrote instead of leaving it
		// behind.
		storedConfig = f.exists() ? f.readBytes() : null;
		items = GameData.getInstance().items;
		levelCosts = GameData.getInstance().longTableE;
		saveVersion = GameData.getInstance().saveVersion;
	}

	@After
	public void restore() {
		FileHandle f = Gdx.files.local("tgame/arr_config.bin");
		if (storedConfig != null) f.writeBytes(storedConfig, false);
		else f.delete();
		// Tests replace these arrays outright, so putting back the saved references undoes them.
		GameData.getInstance().items = items;
		GameData.getInstance().longTableE = levelCosts;
		GameData.getInstance().saveVersion = saveVersion;
	}

	private static byte[] config(ConfigStore c) {
		// The record holds 12 one-byte slots, and this reads all of them through getValue.
		byte[] v = new byte[12];
		for (int i = 0; i < v.length; i++) v[i] = c.getValue(i);
		return v;
	}

	@Test
	public void settingsKeepAShortRecordPadWithDefaultsAndPersistCutToAByte() {
		// Both settings tests set saveVersion to 3 before building a ConfigStore, so both load the
		// record under the same version.
		GameData.getInstance().saveVersion = 3;
		// This 3-byte record is kept, padded from slot 3 with the defaults (1,0,0,1,0,...), and
		// rewritten at the full 12 bytes.
		Gdx.files.local("tgame/arr_config.bin").writeBytes(new byte[] {0, 5, 7}, false);
		ConfigStore c = new ConfigStore();
		assertArrayEquals(new byte[] {0, 5, 7, 1, 0, 0, 1, 0, 0, 0, 0, 0}, config(c));
		assertEquals(12, Gdx.files.local("tgame/arr_config.bin").length());
		// The value is stored in one byte: 300 minus 256 gives 44, and a fresh ConfigStore reads
		// that back from the file along with flag 5.
		c.setValue(4, 300);
		c.setFlag(5, true);
		ConfigStore next = new ConfigStore();
		assertEquals(44, next.getValue(4));
		assertTrue(next.isFlagSet(5));
		// A stored 2 is not a set flag; only a stored 1 counts.
		next.setValue(1, 2);
		assertFalse("only a stored 1 is set", next.isFlagSet(1));
	}

	@Test
	public void settingsResetToDefaultsOnLongRecordOrBadIndex() {
		GameData.getInstance().saveVersion = 3;
		// A 13-byte record is longer than 12, so every slot falls back to defaults.
		Gdx.files.local("tgame/arr_config.bin").writeBytes(new byte[13], false);
		ConfigStore c = new ConfigStore();
		byte[] defaults = {1, 1, 3, 1, 0, 0, 1, 0, 0, 0, 0, 0};
		assertArrayEquals(defaults, config(c));
		// Index 12 is out of range and resets the whole store, which undoes the 9 just put in slot
		// 0. A fresh store reads the defaults back from the file too.
		c.setValue(0, 9);
		c.setValue(12, 9);
		assertArrayEquals(defaults, config(c));
		assertArrayEquals(defaults, config(new ConfigStore()));
	}

	private static Item item(int template, int upgrade) {
		Item it = new Item(template);
		it.upgradeLevel = (byte) upgrade;
		return it;
	}

	private static ItemTemplate template(int subtype, int level) {
		ItemTemplate t = new ItemTemplate(0);
		t.subtype = (byte) subtype;
		t.levelRequirement = (short) level;
		return t;
	}

	@Test
	public void upgradeCapFollowsLevelRequirementTiersForWearSlotsOnly() {
		// Each template is built from (subtype, level requirement). Requirements 0, 20, 45 and 50
		// give caps of 4, 8, 14 and 16, so cap minus 1 can still upgrade and the cap cannot.
		// Subtype 10 never upgrades, even at level 0.
		GameData.getInstance().items = new ItemTemplate[] {template(2, 0), template(1, 20), template(3, 45), template(8, 50), template(10, 60)};
		int[][] capByTemplate = {{0, 4}, {1, 8}, {2, 14}, {3, 16}};
		for (int[] tc : capByTemplate) {
			assertTrue("template " + tc[0], item(tc[0], tc[1] - 1).canUpgrade());
			assertFalse("template " + tc[0], item(tc[0], tc[1]).canUpgrade());
		}
		assertFalse("subtype 10 never upgrades", item(4, 0).canUpgrade());
	}

	@Test
	public void itemsSortByLevelRequirementThenEquippedThenSortIndex() {
		GameData.getInstance().items = new ItemTemplate[] {template(0, 10), template(0, 30)};
		List<Item> list = new ArrayList<>();
		// Each row is {template, equipped flag, sortIndex}. Template 1, requirement 30, goes first
		// (7). Within template 0 the equipped item leads (9), then the others by ascending
		// sortIndex (2, 5).
		int[][] spec = {{0, 0, 5}, {0, 1, 9}, {1, 0, 7}, {0, 0, 2}};
		for (int[] s : spec) {
			Item it = new Item(s[0]);
			it.equipped = s[1] == 1;
			it.sortIndex = s[2];
			list.add(it);
		}
		Collections.sort(list, new ItemComparator());
		int[] order = new int[list.size()];
		for (int i = 0; i < order.length; i++) order[i] = list.get(i).sortIndex;
		assertArrayEquals(new int[] {7, 9, 2, 5}, order);
	}

	@Test
	public void levelSubtractsEachNextLevelCostInTurn() {
		// The last cost exceeds int range, so the level is found with long arithmetic. 100
		// experience reaches level 1, 300 (100+200) reaches 2, and 5000000300 uses the whole table
		// to reach 3. One point less stays a level lower each time.
		GameData.getInstance().longTableE = new long[] {100, 200, 5000000000L};
		Player p = new Player();
		long[] exp = {0, 99, 100, 299, 300, 5000000299L, 5000000300L};
		int[] level = {0, 0, 1, 1, 2, 2, 3};
		for (int i = 0; i < exp.length; i++) {
			p.experience = exp[i];
			assertEquals("experience " + exp[i], level[i], p.getLevel());
		}
	}

	@Test
	public void hpBarScalesAndClampsAndZeroMaxGivesEmpty() {
		Player p = new Player();
		// Each row is {hp, maxHp, expected width at 80}. 50 of 200 gives 20, 300 is clamped to 80,
		// -5 gives 0, and a max of 0 gives 0 rather than dividing.
		int[][] hpMaxWidth = {{50, 200, 20}, {300, 200, 80}, {-5, 200, 0}, {10, 0, 0}};
		for (int[] c : hpMaxWidth) {
			p.hp = c[0];
			p.maxHp = c[1];
			assertEquals(Arrays.toString(c), c[2], p.hpBarWidth(80));
		}
	}

	@Test
	public void inventoryIsFullUnlessAFreeSlotOrAStackOfTheDroppedTemplate() {
		// Template 0 is not stackable and template 1 is, and both inventory slots are filled
		// below.
		GameData.getInstance().items = new ItemTemplate[] {template(0, 0), template(0, 0)};
		GameData.getInstance().items[1].stackable = true;
		Player p = new Player();
		p.inventory = new Item[] {new Item(0), new Item(1)};
		FloatingItem drop = new FloatingItem();
		drop.item = new Item(0);
		// A drop of template 0 finds no slot, while template 1 can stack on the held copy. With no
		// drop, only an empty slot makes the inventory not full.
		assertTrue("same template, not stackable", p.isInventoryFull(drop));
		drop.item = new Item(1);
		assertFalse("stackable template held", p.isInventoryFull(drop));
		assertTrue("no drop, no free slot", p.isInventoryFull(null));
		p.inventory[0] = null;
		assertFalse(p.isInventoryFull(null));
	}
}
