/*
 * Stand-in for the game's server (not part of the client; the real server is not in the project).
 * Its item jobs, built from the request and the character's item state: the bag, worn gear,
 * the reserve bag, quick slots (bag expansions in use), potions and the second currency, and the
 * NPC shops. StandInServer hands these requests here; the table is in the README.
 */
package com.game.server;

import com.game.server.StandInServer.Hero;
import com.game.server.StandInServer.Session;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Items {
	/**
	 * Bag slots a bag expansion adds while it sits in a quick slot. The bag grids draw whole rows
	 * of nine, so the bag and the reserve bag are sized in rows.
	 */
	static final int BAG_STEP = 9;
	static final int RESERVE_SIZE = 27;
	static final int QUICK_SLOTS = 3;
	static final int MAX_HP = 100, MAX_MP = 50;
	/** The charm (subtype 24) that "Mua bùa" buys from the merchant's shop 0: the template of the level rounded down to fives (PacketHandler 8/0). */
	static final int BUFF_CHARM = 18, BUFF_CHARM_LEVEL = 10;
	/** Shop price per template. */
	static final int[] PRICES = Crafting.spread(new int[] { 10, 10, 100, 120, 5, 50, 40, 5, 200, 30, 50, 300, 40, 300, 10, 10, 150, 10, 100, 30, 0, 0, 200, 20, 20, 10, 20, 20, 20, 30, 0, 50 });
	/**
	 * The NPC shops by list type (handlePacket subtypes 0..7, 18, 19, 30): rows of entry id (121
	 * names it), template. Types 0, 2, 4 cost gold (Player.strength), 1, 3, 5 the second
	 * currency (Player.vitality), 6 xu (Player.dexterity: the HUD's "Cửa hàng", ItemListPage's
	 * first tab) and 7 points (Player.wisdom: its second tab), as PurchaseDialog reads the price;
	 * the others sell nothing here.
	 */
	static final Map<Integer, int[][]> SHOPS = new TreeMap<>();
	/** Bag entries bound to their character (Item.equipped): what was in a worn set (sent bound) stays bound in the bag. */
	static final Set<int[]> BOUND = Collections.newSetFromMap(new IdentityHashMap<>());
	static {
		SHOPS.put(0, new int[][] { { 1, 0 }, { 2, 1 }, { 3, 2 }, { 4, 3 }, { 22, BUFF_CHARM } });
		SHOPS.put(1, new int[][] { { 5, 5 }, { 6, 4 }, { 16, Crafting.GOLD_BAG } });
		SHOPS.put(2, Crafting.SHOP); // the crafting materials
		SHOPS.put(6, new int[][] { { 17, Combat.HP_POTION }, { 18, Combat.MP_POTION }, { 19, Npcs.TELEPORT } });
		SHOPS.put(7, new int[][] { { 20, 5 }, { 21, Crafting.CHARM } });
	}

	/** A character's item state beside its bag (Hero.bag). */
	static final class State {
		int bagSize = Hero.BAG_SIZE;
		int hp = MAX_HP, mp = MAX_MP;
		/** The second currency (Player.vitality): what selling pays. */
		int coins = 3000;
		/** Xu (Player.dexterity) and points (Player.wisdom), what ItemSetScreen's exchanges 64 / 65 and 40 pay. */
		int xu, points;
		/** Wear slot (the template's subtype) -> the bag entry worn, with its crafting state (Crafting.full). */
		final Map<Integer, int[]> worn = new TreeMap<>();
		/** Reserve bag slot -> {template, quantity}. */
		final Map<Integer, int[]> reserve = new TreeMap<>();
		/** The second worn set, MenuScreen's "Rương" tab (Player.storage): wear slot -> bag entry. */
		final Map<Integer, int[]> wardrobe = new TreeMap<>();
		/** Quick slot -> template (a bag expansion in use). */
		final Map<Integer, Integer> quick = new TreeMap<>();
	}

	private Items() {
	}

	/** The starting bag beside the two potions and the sword: armour, a material, a bag expansion; a hat and armour in the second set. */
	static void fill(Hero h) {
		h.items.wardrobe.put(0, new int[] { 6, 1 });
		h.items.wardrobe.put(2, new int[] { 3, 1 });
		h.bag.put(3, new int[] { 3, 1 });
		h.bag.put(4, new int[] { 4, 8 });
		h.bag.put(5, new int[] { 5, 1 });
	}

	static int subtype(int template) {
		return Records.ITEM_KINDS[template][1];
	}

	static boolean stackable(int template) {
		return Records.ITEM_KINDS[template][0] == 1;
	}

	/** Wear slots are subtypes 0..15 (Item.isEquipable). */
	static boolean equipable(int template) {
		return subtype(template) < 16;
	}

	/** Item.readFrom: template, equipped, time (-1: not timed), then type/upgrade/bonus (equipable) or quantity, slot. */
	static Wire.Out item(Wire.Out o, int slot, int[] it) throws IOException {
		o.s(it[0]).z(BOUND.contains(it)).l(-1);
		if (equipable(it[0])) Crafting.gear(o, it); // upgrade level and bonus lines
		else o.i(it[1]);
		return o.s(slot);
	}

	/** Player.readWorldState from the bag size on: quick slots, worn set, second set, bag items. */
	static void ownItems(Wire.Out o, Hero h) throws IOException {
		o.s(h.items.bagSize).b(h.items.quick.size());
		for (Map.Entry<Integer, Integer> e : h.items.quick.entrySet()) o.s(e.getValue()).z(false).b(e.getKey());
		wornSet(wornSet(o, h.items.worn), h.items.wardrobe).s(h.bag.size());
		for (Map.Entry<Integer, int[]> e : h.bag.entrySet()) item(o, e.getKey(), e.getValue());
	}

	/** Player.readWornItems: count, per item template, equipped, time, type, upgrade, bonus text. */
	static Wire.Out wornSet(Wire.Out o, Map<Integer, int[]> set) throws IOException {
		o.b(set.size());
		for (int[] it : set.values()) Crafting.gear(o.s(it[0]).z(true).l(-1), it);
		return o;
	}

	/** One worn item as Item.readFrom reads it, or -1 for an empty slot. */
	static Wire.Out worn(Wire.Out o, Hero h, int slot) throws IOException {
		int[] it = h.items.worn.get(slot);
		return it == null ? o.s(-1) : Crafting.gear(o.s(it[0]).z(true).l(-1), it).s(slot);
	}

	/**
	 * What the worn gear adds to a bonus line (Crafting.BONUSES: 0 damage, 1 defence): each worn
	 * item's value of that line, the first of the two that its tooltip shows ("Sát thương: (10-100)":
	 * the value, then the maximum that crafting may raise it to), with its upgrade's additions.
	 */
	static int bonus(Hero h, int line) {
		int sum = 0;
		for (int[] it : h.items.worn.values()) {
			int[] f = Crafting.full(it);
			for (int k = 3; k + 3 < f.length; k += 4) if (f[k] == line) sum += f[k + 1] + Crafting.added(line, f[2]);
		}
		return sum;
	}

	/** The gear others see (readEntry): weapon, ride, accessory. */
	static Wire.Out gear(Wire.Out o, Hero h) throws IOException {
		return worn(worn(worn(o, h, 1), h, 10), h, 12);
	}

	/** The requests of the item jobs (StandInServer.Session.world hands them on). */
	static void request(StandInServer server, Session s, byte type, Wire.In p) throws IOException {
		switch (type) {
		case 116: use(server, s, p.s()); break;
		case 118: split(s, p.s(), p.s()); break;
		case 117: merge(s, p.b()); break;
		case 111: remove(s, p.s()); break;
		case 36: case 119: sell(s, p.s()); break; // 119: "Bán đồ" sells each plain item so (PacketHandler 8/0)
		case 113: unequip(server, s, p.b()); break;
		case 37: fromWardrobe(s, p.b()); break;
		case 115: store(s, p.s()); break;
		case 114: retrieve(s, p.s()); break;
		case 112: takeBack(s, p.b()); break;
		case 121: buy(s, p.s(), p.s()); break;
		case 122: { // sendSlotSelect: 50 the reserve bag, a shop list type its list, 54 the guild
			byte k = p.b();
			if (k == 50) reserveBag(s);
			else if (k >= 0 && k <= 7 || k == 18 || k == 19 || k == 30) shop(s, k);
			else if (k == 54) server.social.guildScreen(s); // HUD 1069: the guild screen (Social)
			else if (!server.market.open(s, k, p)) Character.slotSelect(s, k); // rank lists, wheel, high scores, store: Market
			break;
		}
		default: break;
		}
	}

	/**
	 * 116 slot: equip (100 slot, true; others on the map see the gear, 92; the open character window its new values, 18), a bag expansion
	 * (100 slot, false, new bag size; it moves to a quick slot), or a potion (hp 29 / mp 34, the charm of subtype 24 its buff 84,
	 * then 100 slot, bound flag, the quantity left, or 26 when the last one is used). A dead
	 * character uses nothing (as the client's auto-potions wait while it is busy): a potion sent
	 * just before a death would bring its hp back while it lies there, and the revive (48) is then refused.
	 */
	static void use(StandInServer server, Session s, int slot) throws IOException {
		Hero h = s.hero;
		int[] it = h.bag.get(slot);
		if (it == null || h.items.hp <= 0) return;
		int sub = subtype(it[0]);
		if (sub < 16) {
			h.bag.remove(slot);
			int[] old = h.items.worn.put(sub, it);
			if (old != null) h.bag.put(slot, old);
			s.send(100, new Wire.Out().s(slot).z(true));
			s.send(18, Character.state(h));
			showGear(server, h, sub);
		} else if (sub == 28) {
			int q = 0;
			while (q < QUICK_SLOTS && h.items.quick.containsKey(q)) ++q;
			if (q == QUICK_SLOTS) {
				s.message("Các ô nhanh đã đầy.", 0);
				return;
			}
			h.bag.remove(slot);
			h.items.quick.put(q, it[0]);
			h.items.bagSize += BAG_STEP;
			s.send(100, new Wire.Out().s(slot).z(false).s(h.items.bagSize));
		} else if (sub == 22 || sub == 23 || sub == 24 || sub == 26 || sub == 27) {
			if (sub == 24) {
				server.combat.buff(h, server.combat.fighter(h), System.currentTimeMillis()); // "Bùa cuồng nộ": the buff "Cuồng nộ" (84, mission 0: auto-buff waits while hasEffect(0))
			} else if (sub == 22 || sub == 26) {
				h.items.hp = Math.min(MAX_HP, h.items.hp + 100);
				s.send(29, new Wire.Out().i(h.id).i(h.items.hp));
			} else {
				h.items.mp = Math.min(MAX_MP, h.items.mp + 50);
				s.send(34, new Wire.Out().i(h.id).i(h.items.mp));
			}
			if (--it[1] > 0) {
				s.send(100, new Wire.Out().s(slot).z(BOUND.contains(it)).i(it[1])); // onItemAdded: the quantity left, without onItemUpdate's "received" message
			} else {
				h.bag.remove(slot);
				s.send(26, new Wire.Out().b(1).s(slot));
			}
		} else if (sub == 29) {
			Npcs.charm(s, slot); // the teleport charm: its menu of maps (Npcs)
		}
	}

	/** Others on the map see a change of visible gear (weapon 1, ride 10, accessory 12, 14): 92. */
	static void showGear(StandInServer server, Hero h, int sub) throws IOException {
		if (sub != 1 && sub != 10 && sub != 12 && sub != 14) return;
		for (Hero other : server.online()) {
			if (other != h && other.mapId == h.mapId) other.session.send(92, worn(gear(new Wire.Out().i(h.id), h), h, 14));
		}
	}

	/** 113 wear slot: the worn item back into the first free bag slot (102 slot, bag slot), the character window's values without it (18). */
	static void unequip(StandInServer server, Session s, int sub) throws IOException {
		if (!takeOff(s, s.hero.items.worn, sub, 102)) return;
		s.send(18, Character.state(s.hero));
		showGear(server, s.hero, sub);
	}

	/** 37 wear slot: an item of the second set back into the first free bag slot (103 slot, bag slot). */
	static void fromWardrobe(Session s, int sub) throws IOException {
		takeOff(s, s.hero.items.wardrobe, sub, 103);
	}

	/** The item of that set's wear slot into the first free bag slot, answered by packet (slot, bag slot); false if none moved. */
	private static boolean takeOff(Session s, Map<Integer, int[]> set, int sub, int packet) throws IOException {
		int free = s.hero.freeSlot();
		if (!set.containsKey(sub)) return false;
		if (free < 0) {
			s.message("Túi đồ đã đầy.", 0);
			return false;
		}
		s.hero.bag.put(free, bound(set.remove(sub)));
		s.send(packet, new Wire.Out().b(sub).s(free));
		return true;
	}

	/** An entry leaving a worn set for the bag, bound (in its full form, which crafting keeps). */
	private static int[] bound(int[] it) {
		it = Crafting.full(it);
		BOUND.add(it);
		return it;
	}

	/**
	 * 35 ("Tháo hết" on MenuScreen's "Rương" tab): the whole second set into the bag, as far as it
	 * has room; both sets again (104) and the bag (40).
	 */
	static void wardrobeOff(Session s) throws IOException {
		Hero h = s.hero;
		for (Integer sub : new ArrayList<>(h.items.wardrobe.keySet())) {
			int free = h.freeSlot();
			if (free >= 0) h.bag.put(free, bound(h.items.wardrobe.remove(sub)));
		}
		s.send(104, wornSet(wornSet(new Wire.Out(), h.items.worn), h.items.wardrobe));
		Wire.Out o = new Wire.Out().i(h.items.bagSize).s(h.bag.size());
		for (Map.Entry<Integer, int[]> e : h.bag.entrySet()) item(o, e.getKey(), e.getValue());
		s.send(40, o);
	}

	/** 118 slot, quantity: that many of a stack into the first free slot (36 from, left, to, quantity). */
	static void split(Session s, int slot, int qty) throws IOException {
		Hero h = s.hero;
		int[] it = h.bag.get(slot);
		if (it == null || qty < 1 || qty >= it[1]) return;
		int free = h.freeSlot();
		if (free < 0) {
			s.message("Túi đồ đã đầy.", 0);
			return;
		}
		it[1] -= qty;
		h.bag.put(free, new int[] { it[0], qty });
		s.send(36, new Wire.Out().s(slot).i(it[1]).s(free).i(qty));
	}

	/**
	 * 117 mode: merge the stacks of the bag (0) or the reserve bag (1) and pack them to the front,
	 * as the client's mergeStacks does on the answer (99 mode).
	 */
	static void merge(Session s, int mode) throws IOException {
		if (mode != 0 && mode != 1) return;
		pack(mode == 0 ? s.hero.bag : s.hero.items.reserve);
		s.send(99, new Wire.Out().b(mode));
	}

	/** PacketHandler.mergeStacks: stackable items of one template join the first, all move to the front. */
	static int pack(Map<Integer, int[]> slots) {
		List<int[]> list = new ArrayList<>(slots.values());
		for (int i = 0; i < list.size(); ++i) {
			if (!stackable(list.get(i)[0])) continue;
			for (int k = list.size() - 1; k > i; --k) {
				if (list.get(k)[0] == list.get(i)[0]) list.get(i)[1] += list.remove(k)[1];
			}
		}
		slots.clear();
		for (int i = 0; i < list.size(); ++i) slots.put(i, list.get(i));
		return list.size();
	}

	/** 111 slot: throw an item away (26). */
	static void remove(Session s, int slot) throws IOException {
		if (s.hero.bag.remove(slot) != null) s.send(26, new Wire.Out().b(1).s(slot));
	}

	/**
	 * 36 slot: sell to the NPC (only gear has the button) for its value in the second currency,
	 * as its tooltip's "Giá trị" line counts it: 5 a bonus line (35 new total, slot).
	 */
	static void sell(Session s, int slot) throws IOException {
		Hero h = s.hero;
		int[] it = h.bag.remove(slot);
		if (it == null) return;
		h.items.coins += (Crafting.full(it).length - 3) / 4 * 5;
		s.send(35, new Wire.Out().i(h.items.coins).s(slot));
	}

	/** 122 (50): the reserve bag (handlePacket 50: size, items), which opens InventoryScreen4. */
	static void reserveBag(Session s) throws IOException {
		Wire.Out o = new Wire.Out().b(50).s(RESERVE_SIZE).s(s.hero.items.reserve.size());
		for (Map.Entry<Integer, int[]> e : s.hero.items.reserve.entrySet()) item(o, e.getKey(), e.getValue());
		s.send(8, o);
	}

	/** The slot of a stack of template in slots (stackable only), else the first free one below size, else -1. */
	static int target(Map<Integer, int[]> slots, int template, int size) {
		if (stackable(template)) for (Map.Entry<Integer, int[]> e : slots.entrySet()) if (e.getValue()[0] == template) return e.getKey();
		for (int k = 0; k < size; ++k) if (!slots.containsKey(k)) return k;
		return -1;
	}

	/** 115 bag slot: into the reserve bag, onto a stack of the same item or a free slot (37 from, to). */
	static void store(Session s, int slot) throws IOException {
		Hero h = s.hero;
		int[] it = h.bag.get(slot);
		if (it == null) return;
		int to = target(h.items.reserve, it[0], RESERVE_SIZE);
		if (to < 0) {
			s.message("Rương đồ đã đầy.", 0);
			return;
		}
		h.bag.remove(slot);
		int[] there = h.items.reserve.get(to);
		if (there != null) there[1] += it[1];
		else h.items.reserve.put(to, it);
		s.send(37, new Wire.Out().s(slot).s(to));
	}

	/** 114 reserve slot: back into the bag, onto a stack of the same item or a free slot (38 from, to). */
	static void retrieve(Session s, int slot) throws IOException {
		Hero h = s.hero;
		int[] it = h.items.reserve.get(slot);
		if (it == null) return;
		int to = target(h.bag, it[0], h.items.bagSize);
		if (to < 0) {
			s.message("Túi đồ đã đầy.", 0);
			return;
		}
		h.items.reserve.remove(slot);
		int[] there = h.bag.get(to);
		if (there != null) there[1] += it[1];
		else h.bag.put(to, it);
		s.send(38, new Wire.Out().s(slot).s(to));
	}

	/**
	 * 112 quick slot: the bag expansion back into the bag, which shrinks again; as the client does
	 * on the answer (105 quick slot, new size), the bag's stacks are merged and packed first and
	 * the expansion takes the first free slot. Refused when the smaller bag can't hold it all.
	 */
	static void takeBack(Session s, int q) throws IOException {
		Hero h = s.hero;
		Integer t = h.items.quick.get(q);
		if (t == null) return;
		int size = h.items.bagSize - BAG_STEP;
		Map<Integer, int[]> packed = new TreeMap<>();
		for (Map.Entry<Integer, int[]> e : h.bag.entrySet()) packed.put(e.getKey(), BOUND.contains(e.getValue()) ? e.getValue() : e.getValue().clone()); // a bound entry (gear, which pack leaves as it is) keeps its identity in BOUND
		int used = pack(packed);
		if (used >= size) {
			s.message("Túi đồ không đủ chỗ.", 0);
			return;
		}
		h.bag.clear();
		h.bag.putAll(packed);
		h.bag.put(used, new int[] { t, 1 });
		h.items.quick.remove(q);
		h.items.bagSize = size;
		s.send(105, new Wire.Out().b(q).s(size));
	}

	/**
	 * 122 list type: a shop's list (8 type, count, per row entry id, template, equipped, time,
	 * bonus text, price), which opens ItemCategoryPanel (ItemListPage for 6 and 7). An NPC's menu
	 * row leads here.
	 */
	static void shop(Session s, int type) throws IOException {
		int[][] rows = SHOPS.getOrDefault(type, new int[0][]);
		Wire.Out o = new Wire.Out().b(type).s(rows.length);
		for (int[] row : rows) o.s(row[0]).s(row[1]).z(false).l(-1).str(Crafting.bonusText(row[1])).i(PRICES[row[1]]);
		s.send(8, o);
	}

	/**
	 * 121 entry id, quantity: buy when the price's currency covers it (30 gold, 13 the second
	 * currency, 14 xu or 15 points, then 33 the bag slots that got the items); else 3.
	 */
	static void buy(Session s, int id, int qty) throws IOException {
		Hero h = s.hero;
		for (Map.Entry<Integer, int[][]> shop : SHOPS.entrySet()) {
			for (int[] row : shop.getValue()) {
				if (row[0] != id || qty < 1) continue;
				int cur = shop.getKey() < 6 ? shop.getKey() % 2 : shop.getKey() - 4; // 0 gold, 1 the second currency, 2 xu, 3 points
				int cost = PRICES[row[1]] * qty;
				int[] held = { h.gold, h.items.coins, h.items.xu, h.items.points };
				if (cost > held[cur]) {
					s.message("Không đủ " + new String[] { "vàng", "ngọc", "xu", "điểm" }[cur] + ".", 0);
					return;
				}
				Map<Integer, int[]> bag = new TreeMap<>();
				for (Map.Entry<Integer, int[]> e : h.bag.entrySet()) bag.put(e.getKey(), e.getValue().clone());
				List<Integer> got = new ArrayList<>();
				for (int n = stackable(row[1]) ? 1 : qty; n > 0; --n) {
					int to = target(bag, row[1], h.items.bagSize);
					if (to < 0) {
						s.message("Túi đồ đã đầy.", 0);
						return;
					}
					int[] there = bag.get(to);
					if (there != null) there[1] += qty;
					else bag.put(to, new int[] { row[1], stackable(row[1]) ? qty : 1 });
					got.add(to);
				}
				for (int slot : got) h.bag.put(slot, bag.get(slot)); // the other entries stay the same (and bound)
				if (cur == 0) h.gold -= cost;
				else if (cur == 1) h.items.coins -= cost;
				else if (cur == 2) h.items.xu -= cost;
				else h.items.points -= cost;
				s.send(cur == 0 ? 30 : 12 + cur, new Wire.Out().i(held[cur] - cost)); // 30 gold, 13, 14 xu, 15 points
				Wire.Out o = new Wire.Out().s(got.size());
				for (int slot : got) item(o, slot, h.bag.get(slot));
				s.send(33, o);
				return;
			}
		}
	}
}
