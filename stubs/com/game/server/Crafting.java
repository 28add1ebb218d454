/*
 * Part of the stand-in server (not part of the client; the real server is not in the project).
 * Its crafting jobs, built from the request and the character's bag: re-rolling a bonus
 * (CraftPage), enhancing (EnhancePage), moving an upgrade to another item (CombineScreen),
 * composing a weapon's bonus (ComposePage), dismantling (EquipPage); the item templates, bonus
 * lines and tables these screens read, and the opening packets of the screens a server opens.
 * StandInServer hands these requests here; the table is in the README.
 */
package com.game.server;

import com.game.server.StandInServer.Hero;
import com.game.server.StandInServer.Session;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

final class Crafting {
	/** Template ids the screens name: CraftPage's material 160, EnhancePage's insurance 162, BagScreen's 310, ComposePage's material 353. */
	static final int RING = 8, STONE = 9, CATALYST = 10, PET = 11, INLAY = 12, AMULET = 13, NECKLACE = 17, REROLL = 160, CHARM = 162, GOLD_BAG = 310, GEM = 353;
	/** The template id of each of Records' item rows, in order; the ids between stay empty templates. */
	static final int[] IDS = { 0, 1, 2, 3, 4, 5, 6, 7, RING, STONE, CATALYST, PET, INLAY, AMULET, Combat.HP_POTION, Combat.MP_POTION, NECKLACE, REROLL, CHARM, Npcs.TELEPORT, Npcs.GOLD, Npcs.EXP, GOLD_BAG, GEM, Items.BUFF_CHARM,
			164, 217, 218, 219, 265, Market.TICKET, 364 }; // the prizes SpinPanel shows, the bonus wheel's ticket (the largest id last)
	/**
	 * Bonus lines (GameData.skills, read by StatRef): format, what each upgrade level adds
	 * (Item.setUpgradeLevel), category (Item.computeBonusPoints counts lines by it).
	 */
	static final String[][] BONUSES = { { "Sát thương: #", "2;2;2;2;3;3;3;3;4;4;4;4;5;5;5;5;5", "0" }, { "Phòng thủ: #", "1;1;1;1;2;2;2;2;3;3;3;3;4;4;4;4;4", "0" },
			{ "Chí mạng: #", "1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1", "2" }, { "Né tránh: #", "1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1;1", "3" } };
	/** The effect the item pages play on their result slot (SkillEffect 114: inlay, dismantle, enhance, combine, re-roll): the level-up's rising mark (Records). */
	static final int RESULT_EFFECT = 114;
	/** The bonus lines a template starts with: {bonus line, value, maximum}. */
	static final int[][][] START = new int[GEM + 1][][];
	static {
		START[2] = new int[][] { { 0, 10, 100 } };
		START[3] = new int[][] { { 1, 5, 50 } };
		START[RING] = new int[][] { { 0, 5, 20 }, { 1, 3, 15 } };
		START[INLAY] = new int[][] { { 0, 3, 30 } };
		// two lines of category 0, two of 2, two of 3: a level-0 template's gift point (ItemSetScreen 40)
		START[NECKLACE] = new int[][] { { 0, 2, 10 }, { 1, 2, 10 }, { 2, 1, 5 }, { 2, 1, 5 }, { 3, 1, 5 }, { 3, 1, 5 } };
	}
	/** Upgrade levels 1..16 (index 0 unused): the currency (intTableB..D) and the material value (longTableB..D) each costs. */
	static final int LEVELS = 17;
	/**
	 * Material value per template (longTableA): enhance stones, ore and herbs (the subtype-21 materials) 10; the rest never fit, as
	 * EquipPage shares a refund out from the top entry down (a zero would never end).
	 */
	static final long[] VALUE = { 1000000, 1000000, 1000000, 1000000, 10, 1000000, 1000000, 10, 1000000, 10, 1000000 };
	/** The crafting NPC's shop (Items.SHOPS list type 2, gold): entry id, template. */
	static final int[][] SHOP = { { 7, RING }, { 8, STONE }, { 9, CATALYST }, { 10, REROLL }, { 11, CHARM }, { 12, GEM }, { 13, 2 }, { 14, INLAY }, { 15, NECKLACE } };

	/** The enhance roll: seeded, as Combat's, so the same tries give the same outcomes. */
	private static final Random RANDOM = new Random(1);

	private Crafting() {
	}

	/** Records' rows placed at their template ids (IDS); empty rows between. */
	static <T> T[] spread(T[] rows, T empty) {
		T[] all = Arrays.copyOf(rows, IDS[IDS.length - 1] + 1);
		Arrays.fill(all, empty);
		for (int k = 0; k < rows.length; ++k) all[IDS[k]] = rows[k];
		return all;
	}

	static int[] spread(int[] rows) {
		int[] all = new int[IDS[IDS.length - 1] + 1];
		for (int k = 0; k < rows.length; ++k) all[IDS[k]] = rows[k];
		return all;
	}

	/** The bonus lines of "arr_data_game" (GameData.skills): format, type, category, per-level additions. */
	static void bonuses(Wire.Out o) throws IOException {
		o.s(BONUSES.length);
		for (String[] b : BONUSES) o.str(b[0]).b(0).b(Integer.parseInt(b[2])).str(b[1]);
	}

	/** intTableA..D then longTableA..D: A the squad's cost by level, B..D weapon, armour, accessory by upgrade level. */
	static void tables(Wire.Out o) throws IOException {
		o.i(VALUE.length);
		for (int l = 0; l < VALUE.length; ++l) o.i(squad(l));
		for (int t = 0; t < 3; ++t) {
			o.i(LEVELS);
			for (int l = 0; l < LEVELS; ++l) o.i(cost(l));
		}
		o.i(VALUE.length);
		for (long v : VALUE) o.l(v);
		for (int t = 0; t < 3; ++t) {
			o.i(LEVELS);
			for (int l = 0; l < LEVELS; ++l) o.l(need(l));
		}
	}

	/** The currency an upgrade to level l costs (the second currency first, then gold). */
	static int cost(int l) {
		return 20 * l;
	}

	/** The gold (or second currency) a squad of level l costs (intTableA). */
	static int squad(int l) {
		return 10 * l;
	}

	/** The material value an upgrade to level l needs for a sure success. */
	static long need(int l) {
		return 30L * l;
	}

	/**
	 * A bag entry with its crafting state: {template, quantity, upgrade level, then per bonus line
	 * line, value (without the upgrade's additions), maximum, craft points}. A plain {template,
	 * quantity} entry has level 0 and its template's starting lines.
	 */
	static int[] full(int[] it) {
		if (it == null || it.length > 2) return it;
		int[][] lines = it[0] < START.length && START[it[0]] != null ? START[it[0]] : new int[0][];
		int[] f = Arrays.copyOf(it, 3 + 4 * lines.length);
		for (int k = 0; k < lines.length; ++k) System.arraycopy(lines[k], 0, f, 3 + 4 * k, 3);
		return f;
	}

	/** What the upgrade levels 1..level add to a line (as Item.setUpgradeLevel counts them). */
	static int added(int line, int level) {
		String[] steps = BONUSES[line][1].split(";");
		int sum = 0;
		for (int step = 1; step <= level && step < steps.length; ++step) sum += Integer.parseInt(steps[step - 1]);
		return sum;
	}

	/** Item.readFrom's equipable part: type, upgrade level, bonus text ("line,value,max,points;..."). */
	static Wire.Out gear(Wire.Out o, int[] it) throws IOException {
		return o.b(0).b(full(it)[2]).str(bonusText(it));
	}

	/** The bonus lines of a bag entry, or of a template's new item (a shop row: a ring is drawn from its lines). */
	static String bonusText(int... it) {
		int[] f = full(it.length == 1 ? new int[] { it[0], 1 } : it);
		StringBuilder text = new StringBuilder();
		for (int k = 3; k + 3 < f.length; k += 4) {
			if (text.length() > 0) text.append(';');
			text.append(f[k]).append(',').append(f[k + 1] + added(f[k], f[2])).append(',').append(f[k + 2]).append(',').append(f[k + 3]);
		}
		return text.toString();
	}

	/** The requests of the crafting screens (StandInServer.Session.world hands them on). */
	static void request(Session s, byte type, Wire.In p) throws IOException {
		switch (type) {
		case 106: craft(s, p.b(), p.s(), slots(p)); break;
		case 107: enhance(s, p.s(), p.s(), slots(p)); break;
		case 104: combine(s, p.s(), p.s(), p.s()); break;
		case -35: compose(s, p.s(), slots(p)); break;
		case 105: dismantle(s, p.s()); break;
		case 108: squad(s, p.b() != 0, slots(p)); break;
		case 109: inlay(s, slots(p)); break;
		case -34: exchange(s, s.hero.npc.screen, slots(p), -1); break; // the screen the server opened (60, 63, 64, 65) tells what it takes
		case -20: exchange(s, 40, slots(p), -1); break;
		case -39: exchange(s, 66, slots(p), p.b()); break; // 66, 67: with the slider's level
		case -40: exchange(s, 67, slots(p), p.b()); break;
		default: break;
		}
	}

	private static List<Integer> slots(Wire.In p) throws IOException {
		List<Integer> list = new ArrayList<>();
		for (int n = p.b(), k = 0; k < n; ++k) list.add((int) p.s());
		return list;
	}

	/** The materials at slots, or null when one is missing or not of an allowed template. */
	private static List<int[]> materials(Hero h, List<Integer> slots, int... templates) {
		List<int[]> list = new ArrayList<>();
		for (int slot : slots) {
			int[] m = h.bag.get(slot);
			if (m == null || Arrays.stream(templates).noneMatch(t -> t == m[0])) return null;
			list.add(m);
		}
		return list.isEmpty() ? null : list;
	}

	private static Wire.Out removed(Wire.Out o, Hero h, List<Integer> slots) throws IOException {
		o.b(slots.size());
		for (int slot : slots) {
			h.bag.remove(slot);
			o.s(slot);
		}
		return o;
	}

	/**
	 * 106 option, input, materials: the ring's bonus line option takes the materials' count as
	 * craft points; each 10 raise its value by one, up to its maximum (StatRef.getBonusText shows
	 * the same). Answer 114 (the ring, the spent material slots).
	 */
	static void craft(Session s, int option, int input, List<Integer> slots) throws IOException {
		Hero h = s.hero;
		int[] it = full(h.bag.get(input));
		List<int[]> mats = materials(h, slots, REROLL);
		if (it == null || Items.subtype(it[0]) != 13 || mats == null || 3 + 4 * option + 3 >= it.length) return;
		int k = 3 + 4 * option, points = it[k + 3];
		for (int[] m : mats) points += m[1];
		it[k + 1] = Math.min(it[k + 1] + points / 10, it[k + 2] - added(it[k], it[2]));
		it[k + 3] = points % 10;
		h.bag.put(input, it);
		s.send(114, removed(Items.item(new Wire.Out(), input, it), h, slots));
	}

	/** The upgrade table an item's subtype reads (EnhancePage: weapon, armour, accessory), or -1. */
	static int kind(int template) {
		int sub = Items.subtype(template);
		return sub == 1 ? 0 : sub <= 9 && sub % 2 == 0 ? 1 : sub <= 9 ? 2 : -1;
	}

	/**
	 * 107 input, insurance slot or -1, materials: succeeds with the chance EnhancePage shows, the
	 * materials' value (VALUE) x 100 / the level's need, in percent (sure from 100); a failure from level 9 up loses a level
	 * unless insured. The level's cost is paid from the second currency, then gold. Answer 111
	 * (success, kept, gold, currency, spent materials, the insurance slot, the item).
	 */
	static void enhance(Session s, int input, int charm, List<Integer> slots) throws IOException {
		Hero h = s.hero;
		int[] it = full(h.bag.get(input));
		List<int[]> mats = materials(h, slots, STONE, 4, 7);
		int[] insurance = charm >= 0 ? h.bag.get(charm) : null;
		// a level-0 template upgrades up to +4 (Item.canUpgrade)
		if (it == null || kind(it[0]) < 0 || it[2] >= 4 || mats == null || charm >= 0 && (insurance == null || insurance[0] != CHARM)) return;
		int next = it[2] + 1;
		if (h.items.coins + h.gold < cost(next)) {
			s.message("Không đủ ngọc và vàng.", 0);
			s.bag(); // as a refused squad: the screen closes with the items it held
			return;
		}
		int fromCoins = Math.min(h.items.coins, cost(next));
		h.items.coins -= fromCoins;
		h.gold -= cost(next) - fromCoins;
		long value = 0;
		for (int[] m : mats) value += VALUE[m[0]];
		boolean success = RANDOM.nextInt(100) < value * 100 / need(next), kept = !success && (insurance != null || it[2] < 9);
		it[2] = success ? next : kept ? it[2] : it[2] - 1;
		h.bag.put(input, it);
		if (insurance != null) h.bag.remove(charm);
		Wire.Out o = removed(new Wire.Out().z(success).z(kept).i(h.gold).i(h.items.coins), h, slots).s(charm);
		s.send(111, Items.item(o, input, it));
	}

	/**
	 * 104 upgraded item, item, combine stone: the first item's upgrade level moves to the second
	 * (same subtype), the stone is spent. Answer 113 (both items, the stone's slot).
	 */
	static void combine(Session s, int from, int to, int stone) throws IOException {
		Hero h = s.hero;
		int[] a = full(h.bag.get(from)), b = full(h.bag.get(to)), c = h.bag.get(stone);
		if (a == null || b == null || c == null || from == to || Items.subtype(a[0]) != Items.subtype(b[0]) || Items.subtype(c[0]) != 25 || a[2] == 0) return;
		b[2] = a[2];
		a[2] = 0;
		h.bag.put(from, a);
		h.bag.put(to, b);
		h.bag.remove(stone);
		s.send(113, Items.item(Items.item(new Wire.Out(), from, a), to, b).s(stone));
	}

	/**
	 * -35 weapon, materials: the gems' count joins the weapon's defence line (a new line when it
	 * has none). Answer 111 (success, gold, currency, spent materials, -1, the weapon).
	 */
	static void compose(Session s, int input, List<Integer> slots) throws IOException {
		Hero h = s.hero;
		int[] it = full(h.bag.get(input));
		List<int[]> mats = materials(h, slots, GEM);
		if (it == null || Items.subtype(it[0]) != 1 || it.length < 7 || mats == null) return;
		int gems = 0;
		for (int[] m : mats) gems += m[1];
		int k = 3;
		while (k < it.length && it[k] != 1) k += 4;
		if (k == it.length) {
			it = Arrays.copyOf(it, k + 4);
			it[k] = 1;
			it[k + 2] = 50;
		}
		it[k + 1] = Math.min(it[k + 1] + gems, it[k + 2]);
		if (Items.BOUND.remove(h.bag.get(input))) Items.BOUND.add(it); // a new line makes a new entry
		h.bag.put(input, it);
		Wire.Out o = removed(new Wire.Out().z(true).z(false).i(h.gold).i(h.items.coins), h, slots).s(-1);
		s.send(111, Items.item(o, input, it));
	}

	/**
	 * 105 slot: an upgraded item goes back to +0; a third of the levels' material value comes back
	 * as enhance stones and a third of their cost in the second currency (as EquipPage's preview
	 * counts them). Answer 112 (currency, the item, the refunds).
	 */
	static void dismantle(Session s, int slot) throws IOException {
		Hero h = s.hero;
		int[] it = full(h.bag.get(slot));
		if (it == null || kind(it[0]) < 0 || it[2] <= 0) return;
		long total = 0;
		int paid = 0;
		for (int l = it[2]; l > 0; --l) {
			total += need(l);
			paid += cost(l);
		}
		total /= 3;
		List<Integer> refunds = new ArrayList<>();
		for (int k = VALUE.length - 1; k >= 0 && total > 0; --k) {
			if (total >= VALUE[k]) {
				total -= VALUE[k];
				int to = Items.target(h.bag, k, h.items.bagSize);
				if (to < 0 || to == slot) break;
				int[] there = h.bag.get(to);
				if (there != null) ++there[1];
				else h.bag.put(to, new int[] { k, 1 });
				if (!refunds.contains(to)) refunds.add(to);
				k = VALUE.length;
			}
		}
		it[2] = 0;
		h.bag.put(slot, it);
		h.items.coins += paid / 3;
		Wire.Out o = Items.item(new Wire.Out().i(h.items.coins), slot, it).b(refunds.size());
		for (int to : refunds) Items.item(o, to, h.bag.get(to));
		s.send(112, o);
	}

	/**
	 * 108 mode, units: ArmySelectScreen's squad of subtype-21 units becomes a pet, its level the
	 * step of longTableA that the units' value passes (as the screen counts it), for intTableA's
	 * price in gold (mode false) or the second currency. Answer 110 (gold, currency, the spent
	 * units, the pet in the first unit's slot).
	 */
	static void squad(Session s, boolean coins, List<Integer> slots) throws IOException {
		Hero h = s.hero;
		List<int[]> units = materials(h, slots, 4, 7, STONE);
		if (units == null || units.size() < 2) return;
		long value = 0;
		for (int[] u : units) value += VALUE[u[0]];
		int level = VALUE.length - 1;
		while (level >= 0 && value <= VALUE[level]) --level;
		if (level + 1 >= VALUE.length) return;
		int price = squad(level + 1);
		if ((coins ? h.items.coins : h.gold) < price) {
			s.message(coins ? "Không đủ ngọc." : "Không đủ vàng.", 0); // the message closes the screen, its units unreturned: the bag again (40)
			s.bag();
			return;
		}
		if (coins) h.items.coins -= price;
		else h.gold -= price;
		Wire.Out o = removed(new Wire.Out().i(h.gold).i(h.items.coins), h, slots);
		int[] pet = { PET, 1, level + 1 };
		h.bag.put(slots.get(0), pet);
		s.send(110, Items.item(o, slots.get(0), pet));
	}

	/**
	 * 109 gems: AmuletItem's inlay gems (subtype 11 with bonus lines) become one amulet carrying
	 * all their lines (the same line adds up). Answer 109 (the gems' slots, the amulet in the
	 * first one's slot).
	 */
	static void inlay(Session s, List<Integer> slots) throws IOException {
		Hero h = s.hero;
		List<int[]> gems = materials(h, slots, INLAY, AMULET);
		if (gems == null) return;
		int[] amulet = { AMULET, 1, 0 };
		for (int[] g : gems) {
			int[] f = full(g);
			for (int k = 3; k + 3 < f.length; k += 4) {
				int at = 3;
				while (at < amulet.length && amulet[at] != f[k]) at += 4;
				if (at == amulet.length) {
					amulet = Arrays.copyOf(amulet, at + 4);
					amulet[at] = f[k];
				}
				amulet[at + 1] += f[k + 1];
				amulet[at + 2] += f[k + 2];
			}
		}
		Wire.Out o = removed(new Wire.Out(), h, slots);
		h.bag.put(slots.get(0), amulet);
		s.send(109, Items.item(o, slots.get(0), amulet));
	}

	/**
	 * What ItemSetScreen of a category takes (as ItemTooltip offers its place button) and pays for
	 * an item: {currency (0 gold, 1 the second currency, 2 xu, 3 points), amount}, or null. 60 and
	 * 67 weapons for gold, 63 and 66 armour for the second currency, 64 accessories for xu, 65 the
	 * other wear slots for points, 500 a piece (66, 67: 500 a level step from +level up, items
	 * below it refused); 40 items with gift points, their points.
	 */
	static int[] pays(int category, int[] it, int level) {
		int sub = Items.subtype(it[0]);
		boolean armour = sub <= 8 && sub % 2 == 0, accessory = sub >= 3 && sub <= 9 && sub % 2 == 1;
		if (category == 40) return giftPoints(it) > 0 ? new int[] { 3, giftPoints(it) } : null;
		if ((category == 66 || category == 67) && full(it)[2] < level) return null;
		int each = category == 66 || category == 67 ? 500 * (level + 1) : 500;
		if ((category == 60 || category == 67) && sub == 1) return new int[] { 0, each };
		if ((category == 63 || category == 66) && armour) return new int[] { 1, each };
		if (category == 64 && accessory) return new int[] { 2, each };
		if (category == 65 && sub > 9 && sub < 16) return new int[] { 3, each };
		return null;
	}

	/** Item.computeBonusPoints for a level-0 template: one point with two lines of category 0, two of 2 and two of 3..7. */
	static int giftPoints(int[] it) {
		int[] f = full(it), count = new int[3];
		for (int k = 3; k + 3 < f.length; k += 4) {
			int category = Integer.parseInt(BONUSES[f[k]][2]);
			++count[category <= 0 ? 0 : category == 2 ? 1 : category <= 7 ? 2 : 0];
		}
		return count[0] >= 2 && count[1] >= 2 && count[2] >= 2 ? 1 : 0;
	}

	/**
	 * -34 / -20 / -39 / -40 items [level]: ItemSetScreen's exchange of a category (pays); an item
	 * it doesn't take refuses the lot (3, 40). Answer 26 (the slots: the screen closes), then each
	 * currency's new total: 30 gold, 13 the second currency, 14 xu, 15 points.
	 */
	static void exchange(Session s, int category, List<Integer> slots, int level) throws IOException {
		Hero h = s.hero;
		int[] got = new int[4];
		for (int slot : slots) {
			int[] it = h.bag.get(slot), pay = it == null ? null : pays(category, it, level);
			if (pay == null) { // the message closes the screen (showConfirm drops type-1 screens): the bag again (40)
				s.message("Vật phẩm này không đổi được ở đây.", 0);
				s.bag();
				return;
			}
			got[pay[0]] += pay[1];
		}
		if (slots.isEmpty()) return;
		s.send(26, removed(new Wire.Out(), h, slots));
		h.gold += got[0];
		h.items.coins += got[1];
		h.items.xu += got[2];
		h.items.points += got[3];
		if (got[0] > 0) s.send(30, new Wire.Out().i(h.gold));
		if (got[1] > 0) s.send(13, new Wire.Out().i(h.items.coins));
		if (got[2] > 0) s.send(14, new Wire.Out().i(h.items.xu));
		if (got[3] > 0) s.send(15, new Wire.Out().i(h.items.points));
	}

	/**
	 * -123 / -86 bag slots: BagScreen's gold bags (template 310, the only item it takes) are used,
	 * 100 gold each. No handler names BagScreen; the message (3) closes it, as showConfirm drops
	 * the type-1 screens without handing their items back, and the used bags go with it. So the
	 * answer is 30 gold, then 3. Other items: 3, then the bag (40), which still holds them.
	 */
	static boolean action(Session s, byte sub, Wire.In p) throws IOException {
		if (sub != -86 || s.hero == null || s.hero.session != s) return false;
		Hero h = s.hero;
		List<Integer> slots = slots(p);
		List<int[]> bags = materials(h, slots, GOLD_BAG);
		if (bags == null) {
			s.message("Chỉ dùng được Túi vàng.", 0);
			s.bag();
			return true;
		}
		int gold = 0;
		for (int[] b : bags) gold += 100 * b[1];
		removed(new Wire.Out(), h, slots);
		h.gold += gold;
		s.send(30, new Wire.Out().i(h.gold));
		s.message("Nhận được " + gold + " vàng.", -123);
		return true;
	}
}
