/*
 * Part of the stand-in server (see StandInServer; not part of the client): the character window
 * (stat points, skills, the hide box, the shop mode), the map screen's zones, and the keep-alive.
 * The state is a small sheet per character, kept in memory.
 */
package com.game.server;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

final class Character {
	/** Skill levels 0 (not learnt) .. SKILL_MAX; the skill templates of level l stand at l * SKILLS.length + skill. */
	static final int SKILL_MAX = 2;
	/** Zones per map (MapScreen's slot grid). */
	static final int ZONES = 9;

	/** What the character window shows of a character beyond its slot fields. */
	static final class Sheet {
		int statPoints = 5;
		/** Strength, agility, intelligence, vitality: MenuScreen's four point fields in order. */
		final short[] stats = { 5, 5, 5, 5 };
		int skillPoints = 3;
		/**
		 * Each skill's level (Records.SKILLS). The basic attack "Đánh thường", the main skill a
		 * character starts with and fights with when the mp is gone (it costs none), is learnt from
		 * the start: the window offers "Chọn" (MenuScreen 3000) and frames the main skill (372) only
		 * for a learnt one (kind above 0), so an unlearnt one could never be chosen back.
		 */
		final int[] skills = { 1, 0, 0 };
		/** The skill of the main attack button (Player.currentSkill). */
		int selected;
		boolean hidden;
		int zone;
	}

	private static final Map<StandInServer.Hero, Sheet> SHEETS = new WeakHashMap<>();

	private Character() {
	}

	/**
	 * How long a session without a character in the world may stay silent before the server drops
	 * it: system property standin.idleSeconds, 15 minutes by default. The client's keep-alive (218)
	 * goes out every 30 s (10 s on maps of kinds 4-10 and 12) only while its loading panel shows, so a
	 * character idle in the world sends nothing and is not dropped for it.
	 */
	static int idleMillis() {
		return Integer.getInteger("standin.idleSeconds", 15 * 60) * 1000;
	}

	static Sheet sheet(StandInServer.Hero h) {
		synchronized (SHEETS) {
			return SHEETS.computeIfAbsent(h, k -> new Sheet());
		}
	}

	/** World requests of this part; false when the type is not one of them. */
	static boolean world(StandInServer server, StandInServer.Session s, byte type, Wire.In p) throws IOException {
		StandInServer.Hero h = s.hero;
		Sheet sh = sheet(h);
		switch (type) {
		case -95: // the portrait: the own character window ("Trang bị" reads the points and range of 60)
			s.send(60, stats(h, false));
			s.send(18, state(h));
			return true;
		case 63: { // MenuScreen, until its state has come: the state of the character by name
			StandInServer.Hero other = server.findOnline(p.str());
			s.send(18, state(other != null ? other : h));
			return true;
		}
		case 62: saveStats(s, h, sh, new int[] { p.s(), p.s(), p.s(), p.s() }); return true;
		case 126: choose(s, h, sh, p.s()); return true;
		case 14: learn(s, h, sh, p.s()); return true;
		case 35: Items.wardrobeOff(s); s.send(18, state(h)); return true; // take off the second set (Items)
		case -24: p.b(); s.send(18, state(h)); return true; // the shop mode: the client keeps it (Player.shopMode)
		case -6: s.send(18, zones(server, h)); return true; // MapScreen: the zones of this map
		case -7: { // MapScreen: move to another zone
			int zone = p.b();
			if (zone >= 0 && zone < ZONES) sh.zone = zone;
			s.send(18, zones(server, h));
			return true;
		}
		case -38: return true; // keep-alive (218): the session was heard from (idleMillis)
		case 52: { // MapScreen's travel list: a map id; the maps this server has are another part's
			short map = p.s();
			if (map >= 0 && map < Records.MAPS.length) return false;
			s.message("Không có đường tới bản đồ này.", 0);
			return true;
		}
		default: return false;
		}
	}

	/** Action requests of this part (type -123, subtype sub); false when not one of them. */
	static boolean action(StandInServer.Session s, byte sub, Wire.In p) throws IOException {
		if (s.hero == null || sub != (byte) 147) return false;
		sheet(s.hero).hidden = p.b() != 0; // the hide box: others see no skills
		s.send(18, state(s.hero));
		return true;
	}

	/** sendSlotSelect (122) choices of this part: 56, the system menu's help (8/56: MessageListPanel's text, then titled letters). */
	static void slotSelect(StandInServer.Session s, int choice) throws IOException {
		if (choice != 56) return;
		Wire.Out o = new Wire.Out().b(56).str("Máy chủ thử: mọi người chơi đều dùng chung một bản đồ.\\nHãy hỏi trong kênh thế giới nếu cần giúp.");
		o.b(2).str("Di chuyển").str("Chạm vào bản đồ để đi tới đó, hoặc mở Bản đồ và chọn một nơi.");
		o.str("Nhân vật").str("Chạm vào ảnh đại diện để xem chỉ số, cộng điểm và học kỹ năng.");
		s.send(8, o);
	}

	/** 62: the four point fields; each at least its saved value, the rise paid from the free points. */
	private static void saveStats(StandInServer.Session s, StandInServer.Hero h, Sheet sh, int[] wanted) throws IOException {
		int spent = 0;
		boolean lower = false;
		for (int k = 0; k < 4; ++k) {
			spent += wanted[k] - sh.stats[k];
			lower |= wanted[k] < sh.stats[k];
		}
		if (lower || spent > sh.statPoints) {
			s.message("Không đủ điểm tiềm năng.", 0);
		} else {
			for (int k = 0; k < 4; ++k) sh.stats[k] = (short) wanted[k];
			sh.statPoints -= spent;
		}
		s.send(18, state(h));
	}

	/**
	 * 126, MenuScreen's first skill button (shown for a learnt skill that is not the main one):
	 * that skill becomes the main attack button's. Answer: 54 skills with it selected.
	 */
	private static void choose(StandInServer.Session s, StandInServer.Hero h, Sheet sh, int skill) throws IOException {
		if (skill < 0 || skill >= sh.skills.length) return;
		if (sh.skills[skill] == 0) {
			s.message("Hãy học kỹ năng này trước.", 0);
			return;
		}
		sh.selected = skill;
		s.send(54, skills(new Wire.Out(), h));
	}

	/**
	 * 14, MenuScreen's second skill button (shown for a skill below its top while a point is left):
	 * a skill point learns the skill (level 0 to 1) or raises it. Answer: 54 skills, 18 state.
	 */
	private static void learn(StandInServer.Session s, StandInServer.Hero h, Sheet sh, int skill) throws IOException {
		if (skill < 0 || skill >= sh.skills.length) return;
		int level = sh.skills[skill];
		if (level >= SKILL_MAX) {
			s.message("Kỹ năng đã đạt cấp tối đa.", 0);
		} else if (sh.skillPoints <= 0) {
			s.message("Không đủ điểm kỹ năng.", 0);
		} else {
			sh.skills[skill]++;
			sh.skillPoints--;
			s.send(54, skills(new Wire.Out(), h));
			s.send(60, stats(h, false));
		}
		s.send(18, state(h));
	}

	/** Player.readSkills: the selected skill, the count, then each skill's template for its level. */
	static Wire.Out skills(Wire.Out o, StandInServer.Hero h) throws IOException {
		Sheet sh = sheet(h);
		o.s(sh.selected).s(sh.skills.length);
		for (int k = 0; k < sh.skills.length; ++k) o.s(sh.skills[k] * Records.SKILLS.length + k);
		return o;
	}

	/**
	 * MenuScreen.applyServerState: shop exp (0: the stand-in keeps none; level = exp / 100 + 1), weight, hp, max ... as ints; skill points, free stat
	 * points, hidden; the four stats; attack values (2 ints, 15 shorts), defence values (12 shorts,
	 * the 7th the speed x100), other values (10 shorts, 8 bytes). The attack and the defence count
	 * the worn gear's damage and defence lines (Items.bonus).
	 */
	static Wire.Out state(StandInServer.Hero h) throws IOException {
		Sheet sh = sheet(h);
		short str = sh.stats[0], agi = sh.stats[1], intel = sh.stats[2], vit = sh.stats[3];
		Wire.Out o = new Wire.Out().i(0).i(0).i(Items.MAX_HP).i(h.items.hp).i(Items.MAX_MP).i(h.items.mp);
		o.s(sh.skillPoints).s(sh.statPoints).z(sh.hidden);
		for (short v : sh.stats) o.s(v);
		o.i(str * 10 + Items.bonus(h, 0)).i(intel * 10);
		for (int k = 2; k < 17; ++k) o.s(k == 2 ? agi : k == 3 ? range(h) : 0);
		for (int k = 0; k < 12; ++k) o.s(k == 0 ? vit * 2 + Items.bonus(h, 1) : k == 1 ? vit : k == 6 ? 400 : 0);
		for (int k = 0; k < 10; ++k) o.s(k == 0 ? h.level : 0);
		for (int k = 0; k < 8; ++k) o.b(0);
		return o;
	}

	/** The range ("Tầm đánh"): the main attack skill's (Combat.SKILLS). */
	static int range(StandInServer.Hero h) {
		return Combat.SKILLS[sheet(h).selected][0];
	}

	/** handlePlayerStats (60): id, hair, skill points, speed x100, pvp rank, karma, stamina, away, hidden, range, mood. */
	static Wire.Out stats(StandInServer.Hero h, boolean away) throws IOException {
		return new Wire.Out().i(h.id).b(0).i(sheet(h).skillPoints).s(400).b(0).b(0).b(0).z(away).z(false).s(range(h)).b(0);
	}

	/** MapScreen.readState: zone count, own zone, status, then (zone, characters there) for each zone in use. */
	private static Wire.Out zones(StandInServer server, StandInServer.Hero h) throws IOException {
		int[] count = new int[ZONES];
		for (StandInServer.Hero other : server.online()) if (other.mapId == h.mapId) count[sheet(other).zone]++;
		int used = 0;
		for (int c : count) if (c > 0) used++;
		Wire.Out o = new Wire.Out().b(ZONES).b(sheet(h).zone).b(0).b(used);
		for (int k = 0; k < ZONES; ++k) if (count[k] > 0) o.b(k).b(count[k]);
		return o;
	}
}
