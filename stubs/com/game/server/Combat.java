/*
 * Stand-in for the game's server (not part of the client; the real server is not in the project).
 * Part of StandInServer: the combat state. Monsters per map (Enemy.readFrom's layout in the map
 * load), their hp, aggro, wandering, death and respawn; the characters' hp, mp, experience,
 * skill cooldowns and buffs; drops and who may pick them up; gathering. A ticker moves the
 * monsters, lets them hit back and brings the dead back, all under the server's one lock.
 */
package com.game.server;

import com.game.server.StandInServer.Hero;
import com.game.server.StandInServer.Session;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Combat implements Runnable {
	/**
	 * Monster and map-object templates (GameData.sprites, in this order): name, frame group
	 * (kind: 9 used, 10 gathered), level, hp, experience, damage, char cut (CELLS), width, height.
	 */
	static final Object[][] MOBS = {
			{ "Heo rừng", 1, 1, 60, 50, 6, 37, 40, 26 },
			{ "Sói xám", 2, 2, 90, 80, 15, 38, 40, 30 },
			{ "Cây thuốc", 10, 1, 1, 0, 0, 39, 30, 24 },
			{ "Rương gỗ", 9, 1, 1, 0, 0, 40, 30, 22 } };
	/**
	 * Placeholder cuts on the sheet "char_4", right of the body: char id, width, height, colour,
	 * word (the monsters' only names the cell; the target box shows it). The monsters' (MOBS' cut
	 * ids) and the level-up effect's rising mark (effect 84: the client mirrors it with the character's facing, so a mark that reads the same both ways).
	 */
	static final Object[][] CELLS = {
			{ 37, 40, 26, 0xFFB05030, "Heo rừng" }, { 38, 40, 30, 0xFF606878, "Sói xám" }, { 39, 30, 24, 0xFF2E9A40, "Cây thuốc" },
			{ 40, 30, 22, 0xFF8A6020, "Rương gỗ" }, { 41, 44, 14, 0xFFC09010, "▲" } };
	/** The effects (GameData.triggers, areas) the client plays, and the one with a visible placeholder. */
	static final int EFFECTS = 200, LEVEL_UP = 84;
	/** The monsters of a map: template, x, y. */
	static final int[][] SPAWNS = { { 0, 350, 260 }, { 0, 430, 330 }, { 0, 300, 400 }, { 1, 620, 300 }, { 1, 700, 400 }, { 2, 260, 120 }, { 3, 480, 150 } };
	/** Per skill (Records.SKILLS): range, mp cost, cooldown ms, damage (0: a buff on the user), buff on the target (mission index, -1 none). */
	static final int[][] SKILLS = { { 60, 0, 1000, 12, -1 }, { 60, 10, 3000, 25, 1 }, { 0, 15, 10000, 0, 0 } };
	/** Buffs (GameData.missions): name, length ms. */
	static final Object[][] BUFFS = { { "Cuồng nộ", 8000 }, { "Choáng", 3000 } };
	/**
	 * Experience for each next level (GameData.longTableE): 100, then 10 more a level, 50 levels,
	 * past the client's thresholds (auto-play from level 10: ShopMenu; 40: RingMenu, PacketHandler).
	 */
	static final long[] LEVELS = new long[50];
	static {
		for (int k = 0; k < LEVELS.length; ++k) LEVELS[k] = 100 + 10 * k;
	}
	static final int ITEM_HERB = 7;
	/** The small potions (GameData.items) that monsters drop and auto-potions use (categories 22, 23). */
	static final int HP_POTION = 14, MP_POTION = 15;
	static final int RESPAWN_MS = 8000, PICKUP_RANGE = 60, SLACK = 20;

	/** A monster or map object on a map. */
	static final class Mob {
		final int id, template;
		final short homeX, homeY;
		short x, y;
		int hp;
		boolean dead, gone;
		long diedAt, lastHit;
		Hero target;
		/** A debuff on it: mission index and when it ends (0 none). */
		int buff = -1;
		long buffEnds;

		Mob(int id, int template, int x, int y) {
			this.id = id;
			this.template = template;
			this.homeX = this.x = (short) x;
			this.homeY = this.y = (short) y;
			this.hp = maxHp();
		}

		int maxHp() {
			return (Integer) MOBS[template][3];
		}

		int kind() {
			return (Integer) MOBS[template][1];
		}

		String name() {
			return (String) MOBS[template][0];
		}
	}

	/** A drop lying on a map, its killer's alone (FloatingItem.ownerId), until it is picked up. */
	static final class Drop {
		final int id, ownerId, item, count;
		final short mapId, x, y;

		Drop(int id, short mapId, int ownerId, int item, int count, int x, int y) {
			this.id = id;
			this.mapId = mapId;
			this.ownerId = ownerId;
			this.item = item;
			this.count = count;
			this.x = (short) x;
			this.y = (short) y;
		}
	}

	/** A character's fighting state beside its hp and mp (Items.State). */
	static final class Fighter {
		long exp;
		final long[] readyAt = new long[SKILLS.length];
		/** The own buff's end (0 none) and a gathering's end. */
		long buffEnds, gatherEnds;
		/** The object being gathered. */
		Mob herb;
		/** The fight mode ShopMenu sets (-15; Player.faceStyle): 0 peace, 2 fight, 3 all. */
		byte mode;
	}

	private final StandInServer server;
	private final Map<Short, List<Mob>> mobs = new HashMap<>();
	final List<Drop> drops = new ArrayList<>();
	private final Map<Integer, Fighter> fighters = new HashMap<>();
	private final Random random = new Random(1);
	private int nextDrop = 1;

	Combat(StandInServer server) {
		this.server = server;
	}

	Fighter fighter(Hero h) {
		return fighters.computeIfAbsent(h.id, k -> new Fighter());
	}

	/** The monsters of a map, placed on first use. */
	List<Mob> mobs(short mapId) {
		return mobs.computeIfAbsent(mapId, k -> {
			List<Mob> list = new ArrayList<>();
			for (int[] s : SPAWNS) list.add(new Mob(list.size() + 1, s[0], s[1], s[2]));
			return list;
		});
	}

	Mob mob(short mapId, int id) {
		for (Mob m : mobs(mapId)) if (m.id == id) return m;
		return null;
	}

	/** A skill's template for this character (GameData.shops: the skill at its learnt level, Character). */
	static int template(Hero h, int skill) {
		return skill < 0 || skill >= SKILLS.length ? skill : Character.sheet(h).skills[skill] * SKILLS.length + skill;
	}

	/** The level for an experience total, as Player.getLevel counts it. */
	static int level(long exp) {
		int level = 0;
		while (level < LEVELS.length && exp >= LEVELS[level]) exp -= LEVELS[level++];
		return level;
	}

	/** Own state and entries: hp, max, mp, max, exp. */
	Wire.Out stats(Wire.Out o, Hero h) throws IOException {
		return o.i(h.items.hp).i(Items.MAX_HP).i(h.items.mp).i(Items.MAX_MP).l(fighter(h).exp);
	}

	/** The map load's drops (int delay, short id, x, y, Item) and monsters (Enemy.readFrom). */
	void drops(Wire.Out o, short mapId) throws IOException {
		List<Drop> here = new ArrayList<>();
		for (Drop d : drops) if (d.mapId == mapId) here.add(d);
		o.s(here.size());
		for (Drop d : here) item(o.i(0).s(d.id).s(d.x).s(d.y), -1, d.item, d.count);
	}

	void monsters(Wire.Out o, short mapId) throws IOException {
		List<Mob> list = mobs(mapId);
		o.s(list.size());
		for (Mob m : list) {
			// id, template, home x, y, level, rank (element, >= 1), hp, max hp, max mp, speed,
			// direction, state (4 dead), respawn delay (0: the server brings it back), minimap mark
			o.s(m.id).s(m.template).s(m.x).s(m.y).b((Integer) MOBS[m.template][2]).b(1).i(m.hp).i(m.maxHp()).i(0).b(2).b(0).b(m.dead ? 4 : 0).i(0).z(false);
		}
	}

	private static Wire.Out item(Wire.Out o, int slot, int template, int count) throws IOException {
		return Items.item(o, slot, new int[] { template, count });
	}

	/** The characters on a map. */
	private List<Hero> on(short mapId) {
		List<Hero> list = new ArrayList<>();
		for (Hero h : server.online()) if (h.mapId == mapId) list.add(h);
		return list;
	}

	private void toMap(short mapId, int type, Wire.Out o, Hero except) throws IOException {
		for (Hero h : on(mapId)) if (h != except) h.session.send(type, o);
	}

	static int distance(int x1, int y1, int x2, int y2) {
		return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
	}

	/**
	 * The rules a skill use meets: the skill exists, its cooldown has passed, the mp is there, and
	 * the target is within its range (with slack for the positions in flight). Null when it may go.
	 */
	static String refusal(int skill, Fighter f, int mp, int fromX, int fromY, int toX, int toY, long now) {
		if (skill < 0 || skill >= SKILLS.length) return "skill";
		if (now < f.readyAt[skill] - 200) return "cooldown";
		if (mp < SKILLS[skill][1]) return "mp";
		if (SKILLS[skill][3] > 0 && distance(fromX, fromY, toX, toY) > SKILLS[skill][0] + SLACK) return "range";
		return null;
	}

	/**
	 * A skill's use after its checks: refused (no names why), the client may try again at once (28)
	 * or it still cools down (27); else its mp is paid and its cooldown starts (34, 27). True when used.
	 */
	private boolean spend(Session s, Hero h, Fighter f, int skill, String no, long now) throws IOException {
		if (no != null) {
			s.send(no.equals("cooldown") ? 27 : 28, new Wire.Out().s(template(h, skill)));
			return false;
		}
		f.readyAt[skill] = now + SKILLS[skill][2];
		h.items.mp -= SKILLS[skill][1];
		s.send(34, new Wire.Out().i(h.id).i(h.items.mp));
		s.send(27, new Wire.Out().s(template(h, skill)));
		return true;
	}

	/** 61 skill [short target]: a skill on a monster or, without a target, on the user (a buff). */
	void skill(Session s, Hero h, int skill, Wire.In p) throws IOException {
		Fighter f = fighter(h);
		long now = System.currentTimeMillis();
		Mob m = p.available() >= 2 ? mob(h.mapId, p.s()) : null;
		if (h.items.hp <= 0) return;
		boolean onMob = m != null && !m.dead && m.kind() != 9 && m.kind() != 10;
		String no = skill >= 0 && skill < SKILLS.length && SKILLS[skill][3] > 0 && !onMob ? "target"
				: refusal(skill, f, h.items.mp, h.x, h.y, onMob ? m.x : h.x, onMob ? m.y : h.y, now);
		if (!spend(s, h, f, skill, no, now)) return;
		if (!onMob) {
			buff(h, f, now);
			return;
		}
		toMap(h.mapId, 51, new Wire.Out().i(h.id).i(h.items.mp).s(template(h, skill)).s(m.id), h);
		int damage = SKILLS[skill][3] + Items.bonus(h, 0) + random.nextInt(5) + (f.buffEnds > now ? 10 : 0);
		boolean crit = random.nextInt(10) == 0;
		if (crit) damage *= 2;
		if (m.target == null) {
			m.target = h;
			m.lastHit = now;
			toMap(h.mapId, 78, new Wire.Out().s(m.id).i(h.id), null);
		}
		m.hp = Math.max(0, m.hp - damage);
		toMap(h.mapId, 75, new Wire.Out().s(m.id).i(m.hp).z(crit), null);
		if (m.hp == 0) {
			kill(h, f, m, now);
		} else if (SKILLS[skill][4] >= 0) {
			m.buff = SKILLS[skill][4];
			m.buffEnds = now + (Integer) BUFFS[m.buff][1];
			toMap(h.mapId, 86, new Wire.Out().s(m.id).s(m.buff).i(0).l(now).i((Integer) BUFFS[m.buff][1]), null);
		}
	}

	/** The buff of skill 2 (and of the charm of subtype 24, Items.use) on the user (84), taken off when it ends (85). */
	void buff(Hero h, Fighter f, long now) throws IOException {
		f.buffEnds = now + (Integer) BUFFS[0][1];
		toMap(h.mapId, 84, new Wire.Out().i(h.id).s(0).i(0).l(now).i((Integer) BUFFS[0][1]), null);
	}

	/** A monster dies: its killer gets the experience (44) and a drop of its own (106). */
	private void kill(Hero h, Fighter f, Mob m, long now) throws IOException {
		m.dead = true;
		m.gone = false;
		m.diedAt = now;
		m.target = null;
		m.buff = -1;
		Drop d = new Drop(nextDrop++, h.mapId, h.id, HP_POTION, 1, m.x + 10, m.y + 6);
		drops.add(d);
		toMap(h.mapId, 106, item(new Wire.Out().i(h.id).i(h.id).s(d.id).s(d.x).s(d.y), -1, d.item, d.count), null);
		gain(h, (Integer) MOBS[m.template][4]);
		if (h.session != null) Npcs.killed(h.session, m.template);
	}

	/** Experience for a character (a kill; a quest's reward, Npcs): 44 to its map, whose client plays the level-up when the level changes. */
	void gain(Hero h, long exp) throws IOException {
		Fighter f = fighter(h);
		f.exp += exp;
		h.level = (short) level(f.exp);
		toMap(h.mapId, 44, new Wire.Out().l(f.exp).i(h.id), null);
	}

	/** 59 drop id: into the bag if it lies near, is this character's and there is room. */
	void pickUp(Session s, Hero h, int id) throws IOException {
		for (Drop d : drops) {
			if (d.id != id || d.mapId != h.mapId) continue;
			if (d.ownerId != h.id) {
				s.message("Vật phẩm này không phải của bạn.", -123);
				return;
			}
			if (distance(h.x, h.y, d.x, d.y) > PICKUP_RANGE + SLACK) return;
			int slot = slotFor(h, d.item);
			if (slot < 0) {
				s.message("Túi đồ đã đầy.", 0);
				return;
			}
			drops.remove(d);
			int[] it = h.bag.get(slot);
			if (it == null) h.bag.put(slot, it = new int[] { d.item, 0 });
			it[1] += d.count;
			s.send(107, item(new Wire.Out().s(d.id).i(h.id), slot, it[0], it[1]));
			toMap(h.mapId, 107, new Wire.Out().s(d.id).i(h.id), h);
			return;
		}
	}

	/** A stack of the same stackable item, or a free slot, or -1. */
	private static int slotFor(Hero h, int template) {
		if (Items.stackable(template)) for (Map.Entry<Integer, int[]> e : h.bag.entrySet()) if (e.getValue()[0] == template) return e.getKey();
		return h.freeSlot();
	}

	/**
	 * May a character attack another (PacketHandler.canAttack's rule; its duel or challenge partner
	 * always, Social.paired): both in fight mode or one
	 * fighting all; then on a map of kind 6, 7 or 10 always, elsewhere within 10 levels and neither
	 * a beginner (class 0).
	 */
	static boolean mayFight(int modeA, int modeB, int mapKind, int levelA, int levelB, int classA, int classB) {
		if (!(modeA == 2 && modeB == 2 || modeA == 3 || modeB == 3)) return false;
		if (mapKind == 6 || mapKind == 7 || mapKind == 10) return true;
		return Math.abs(levelA - levelB) <= 10 && classA != 0 && classB != 0;
	}

	/** -15 mode: the fight mode, seen by everyone on the map (72, handleCounterUpdate). */
	void mode(Hero h, int mode) throws IOException {
		fighter(h).mode = (byte) mode;
		toMap(h.mapId, 72, new Wire.Out().i(h.id).b(mode), null);
	}

	/** 20 skill, character id: a skill on another character, if the rule lets them fight. */
	void pvp(Session s, Hero h, int skill, int targetId) throws IOException {
		Hero t = null;
		for (Hero o : on(h.mapId)) if (o.id == targetId && o != h) t = o;
		Fighter f = fighter(h);
		long now = System.currentTimeMillis();
		if (h.items.hp <= 0) return;
		if (t == null || t.items.hp <= 0 || !server.social.paired(h, t) && !mayFight(f.mode, fighter(t).mode, Records.MAP_KINDS[h.mapId], level(f.exp), level(fighter(t).exp), h.heroClass, t.heroClass)) {
			s.send(28, new Wire.Out().s(template(h, skill)));
			if (t != null) s.message("Không thể tấn công " + t.name + " ở đây.", -123);
			return;
		}
		String no = SKILLS[Math.max(0, Math.min(skill, SKILLS.length - 1))][3] == 0 ? "target" : refusal(skill, f, h.items.mp, h.x, h.y, t.x, t.y, now);
		if (!spend(s, h, f, skill, no, now)) return;
		toMap(h.mapId, 52, new Wire.Out().i(h.id).i(h.items.mp).s(template(h, skill)).i(t.id), h);
		boolean paired = server.social.paired(h, t);
		// a duel (or challenge) ends with its outcome (56 / 55, handlePairState's winner and loser marks), its loser standing: not killed into the revive dialog
		t.items.hp = Math.max(paired ? 1 : 0, t.items.hp - Math.max(1, SKILLS[skill][3] + Items.bonus(h, 0) - Items.bonus(t, 1)));
		Wire.Out o = new Wire.Out().i(t.id).i(t.items.mp).i(t.items.hp).z(false);
		if (t.items.hp == 0) o.s(t.x).s(t.y).str(h.name);
		toMap(h.mapId, 80, o, null);
		if (paired && t.items.hp == 1) server.social.end(h, t);
	}

	/** 13 monster id: its values for StatsScreen (87): 26 shorts, damage first, then level and hp. */
	void stats(Session s, Hero h, int id) throws IOException {
		Mob m = mob(h.mapId, id);
		if (m == null) return;
		Wire.Out o = new Wire.Out().s(m.id).s((Integer) MOBS[m.template][5]).s((Integer) MOBS[m.template][2]).s(m.maxHp());
		for (int k = 3; k < 26; ++k) o.s(0);
		s.send(87, o);
	}

	/** 8 name: gathering from the nearest kind-10 object of that name (not used up); the item comes when the time is up. */
	void gather(Session s, Hero h, String name) throws IOException {
		for (Mob m : mobs(h.mapId)) {
			if (m.kind() == 10 && !m.dead && m.name().equals(name) && distance(h.x, h.y, m.x, m.y) <= 40 + SLACK) {
				fighter(h).gatherEnds = System.currentTimeMillis() + 3000;
				fighter(h).herb = m;
				return;
			}
		}
		s.send(71, new Wire.Out().i(0).s(-1).s(224)); // nothing there: the progress closes
	}

	/** -8 object id: a kind-9 object opened: a small mp potion, the kind the MP auto-potion takes (subtype 23, useBestCharm). */
	void use(Session s, Hero h, int id) throws IOException {
		Mob m = mob(h.mapId, id);
		if (m == null || m.kind() != 9 || distance(h.x, h.y, m.x, m.y) > 40 + SLACK) return;
		int slot = slotFor(h, MP_POTION);
		if (slot < 0) {
			s.message("Túi đồ đã đầy.", 0);
			return;
		}
		int[] it = h.bag.computeIfAbsent(slot, k -> new int[] { MP_POTION, 0 });
		it[1] += 1;
		s.send(39, item(new Wire.Out(), slot, it[0], it[1]));
		s.message(m.name() + ": nhận được 1 " + Records.ITEMS[MP_POTION][0] + ".", -123);
	}

	/** 48 revive here: full hp and mp (91), placed (62) for everyone on the map; 49 back to town: the village (map 0) loads, as a gate's map does. */
	void revive(Hero h, boolean town) throws IOException {
		Fighter f = fighter(h);
		if (h.items.hp > 0) return;
		h.items.hp = Items.MAX_HP;
		h.items.mp = Items.MAX_MP;
		if (town) {
			h.mapId = 0;
			h.x = 200;
			h.y = 200;
			h.session.enterMap();
			return;
		}
		toMap(h.mapId, 91, new Wire.Out().i(h.id).i(h.items.hp).i(h.items.mp), null);
		toMap(h.mapId, 62, new Wire.Out().i(h.id).s(h.x).s(h.y), null);
	}

	/** The ticker: every half second, under the server's lock. */
	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(500);
				synchronized (server.accounts) {
					tick(System.currentTimeMillis());
				}
			} catch (InterruptedException e) {
				return;
			} catch (IOException | RuntimeException e) {
				// a closed connection; the next tick goes on
			}
		}
	}

	void tick(long now) throws IOException {
		for (Map.Entry<Short, List<Mob>> e : mobs.entrySet()) {
			short mapId = e.getKey();
			for (Mob m : e.getValue()) {
				if (m.dead) {
					if (!m.gone && now - m.diedAt >= 1000) {
						m.gone = true;
						toMap(mapId, 88, new Wire.Out().s(m.id), null);
					}
					if (now - m.diedAt >= RESPAWN_MS) {
						m.dead = false;
						m.hp = m.maxHp();
						m.x = m.homeX;
						m.y = m.homeY;
						toMap(mapId, 77, new Wire.Out().s(m.id).s(0).b(0).i(m.hp).i(m.maxHp()).i(0).b(2).b(0), null);
					}
					continue;
				}
				if (m.buff >= 0 && now >= m.buffEnds) {
					toMap(mapId, 90, new Wire.Out().s(m.id).s(m.buff), null);
					m.buff = -1;
				}
				if (m.target != null) fightBack(mapId, m, now);
				else if (m.kind() != 9 && m.kind() != 10 && random.nextInt(12) == 0) {
					// now and then a few steps about its home
					m.x = (short) (m.homeX + random.nextInt(81) - 40);
					m.y = (short) (m.homeY + random.nextInt(61) - 30);
					toMap(mapId, 68, new Wire.Out().s(m.id).s(m.x).s(m.y), null);
				}
			}
		}
		for (Hero h : server.online()) {
			Fighter f = fighter(h);
			if (f.buffEnds != 0 && now >= f.buffEnds) {
				f.buffEnds = 0;
				toMap(h.mapId, 85, new Wire.Out().i(h.id).s(0), null);
			}
			if (f.gatherEnds != 0 && now >= f.gatherEnds) {
				f.gatherEnds = 0;
				int slot = slotFor(h, ITEM_HERB);
				h.session.send(71, new Wire.Out().i(0).s(-1).s(224));
				usedUp(h.mapId, f.herb, now);
				if (slot >= 0) {
					int[] it = h.bag.computeIfAbsent(slot, k -> new int[] { ITEM_HERB, 0 });
					Items.BOUND.add(it); // a gathered herb is its gatherer's (bound), as the squad's auto-fill ("Nâng thú") takes units
					it[1] += 1;
					h.session.send(39, Items.item(new Wire.Out(), slot, it));
					h.session.message("Nhận được 1 " + Records.ITEMS[ITEM_HERB][0] + ".", -123);
				}
			}
		}
	}

	/**
	 * 7: the gathering was cancelled (a tap on its ProgressDialog); 71 (item 224) closes the dialog, as the finish does. The
	 * client reads 224 as a spent gather point (dropped as the target, passed by), so the object is used up, without the item.
	 */
	void cancelGather(Hero h) throws IOException {
		Fighter f = fighter(h);
		if (f.gatherEnds != 0) usedUp(h.mapId, f.herb, System.currentTimeMillis());
		f.gatherEnds = 0;
		h.session.send(71, new Wire.Out().i(0).s(-1).s(224));
	}

	/** A gathered object is used up: gone at once (88, a dead target, which the world drops), back as a killed monster comes back (77). */
	private void usedUp(short mapId, Mob m, long now) throws IOException {
		m.dead = m.gone = true;
		m.diedAt = now;
		toMap(mapId, 88, new Wire.Out().s(m.id), null);
	}

	/** A monster with a target follows it (it is linked beside it) and hits every two seconds (80), less the worn defence (Items.bonus); at hp 0 the character dies. */
	private void fightBack(short mapId, Mob m, long now) throws IOException {
		Hero h = m.target;
		Fighter f = fighter(h);
		if (h.session == null || h.mapId != mapId || h.items.hp <= 0) {
			release(mapId, m);
			return;
		}
		m.x = (short) (h.x + 20);
		m.y = h.y;
		if (now - m.lastHit < 2000) return;
		m.lastHit = now;
		int damage = Math.max(1, (Integer) MOBS[m.template][5] + random.nextInt(3) - Items.bonus(h, 1));
		h.items.hp = Math.max(0, h.items.hp - damage);
		Wire.Out o = new Wire.Out().i(h.id).i(h.items.mp).i(h.items.hp).z(false);
		if (h.items.hp == 0) {
			o.s(h.x).s(h.y).str(m.name());
			toMap(mapId, 80, o, null);
			for (Mob other : mobs(mapId)) if (other.target == h) release(mapId, other);
		} else {
			toMap(mapId, 80, o, null);
		}
	}

	/** The monster lets go (linked to no one) and walks home. */
	private void release(short mapId, Mob m) throws IOException {
		m.target = null;
		m.x = m.homeX;
		m.y = m.homeY;
		toMap(mapId, 78, new Wire.Out().s(m.id).i(-1), null);
		toMap(mapId, 68, new Wire.Out().s(m.id).s(m.x).s(m.y), null);
	}
}
