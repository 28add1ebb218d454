/*
 * Part of the stand-in for the game's server (not part of the client; the real server is not in the
 * project): the players-together requests - the player menu's entries, friends by name, the party
 * screen, trade, duel and challenge, profiles, guilds and the records list. Each reply is built from
 * the request and the small state kept here and in StandInServer's characters. A request to another
 * player reaches it as its yes/no dialog (type 116: name, text, yes code, no code), whose answer
 * the client's PacketHandler.drawItem sends back. The table is in the README.
 */
package com.game.server;

import com.game.server.StandInServer.Hero;
import com.game.server.StandInServer.Session;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Social {
	/** The request dialog: handleInvitation. */
	static final int INVITATION = 116;
	/** A friend entry's priority (47, 48, 115): the one InventoryScreen offers removal (79) for; its highlight is online. */
	static final int FRIEND = 2;
	/** The experience a guild's next level needs (the screen's "Kinh nghiệm"; nothing here gives a guild experience). */
	static final int GUILD_EXP = 1000;

	/** An open trade: the two sides, each side's offer (gold, bag slots) and whether it pressed confirm / finish. */
	static final class Trade {
		final Hero[] side;
		final int[] gold = new int[2];
		final List<List<Integer>> slots = List.of(new ArrayList<>(), new ArrayList<>());
		final boolean[] offered = new boolean[2];
		final boolean[] done = new boolean[2];

		Trade(Hero a, Hero b) {
			side = new Hero[] { a, b };
		}

		int of(Hero h) {
			return side[0] == h ? 0 : 1;
		}
	}

	/** A guild: name, tag (shown before its members' names), members by rank (5 master, 4 deputy, 3 elder, 0 member), history lines, fund. */
	static final class Guild {
		final String name;
		final String tag;
		final Map<String, Integer> ranks = new java.util.LinkedHashMap<>();
		final Set<String> shown = new HashSet<>();
		final List<String> history = new ArrayList<>();
		String notice = "";
		int fund;
		/** when it was founded: the screen's "Ngày thành lập" */
		final long founded = System.currentTimeMillis();

		Guild(String name, String tag) {
			this.name = name;
			this.tag = tag;
		}
	}

	private final StandInServer server;
	/** Requests waiting for an answer: kind + ":" + asker + ">" + asked (kinds party, trade, duel, challenge, guild). */
	private final Set<String> asked = new HashSet<>();
	private final Map<Hero, Trade> trades = new HashMap<>();
	/** Linked pairs (duel or challenge): each side -> the other. */
	private final Map<Hero, Hero> pairs = new HashMap<>();
	private final Set<Hero> duels = new HashSet<>();
	/** Parties whose leader locked them (identity: the shared member lists). */
	private final Set<List<Hero>> lockedParties = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
	final Map<String, Guild> guilds = new HashMap<>();

	Social(StandInServer server) {
		this.server = server;
	}

	/** Requests of type 19, 29-34, 38, 39, 41 (empty), 42-47, 50, 51, 81-86, -22, -90, -91 from a character in the world. */
	void world(Session s, byte type, Wire.In p) throws IOException {
		Hero me = s.hero;
		switch (type) {
		case 39: friend(s, p.str()); break;
		case 38: { // the friend dialog declined
			Hero other = server.findOnline(p.str());
			if (other != null) other.session.message(me.name + " đã từ chối kết bạn.", 0);
			break;
		}
		case 34: ask(s, "party", p.str(), " mời bạn vào tổ đội.", 2992, 2993); break;
		case 30: { // the party invitation accepted
			Hero other = answered(s, "party", p.str());
			if (other != null) joinParty(s, other);
			break;
		}
		case 31: declined(s, "party", p.str(), " đã từ chối vào tổ đội."); break;
		case 50: { // a party list row's "Xin vào tổ đội": that party's leader is asked (58 handleJoinRequest)
			Hero lead = server.findOnline(p.str());
			if (me.party != null || lead == null || lead.party == null || lead.party.get(0) != lead || locked(lead.party)) {
				s.message("Không thể xin vào tổ đội này.", 0);
			} else {
				asked.add("join:" + me.name + ">" + lead.name);
				lead.session.send(58, new Wire.Out().str(me.name));
			}
			break;
		}
		case 43: if (me.party != null) s.roster(me.party); break;
		case 45: parties(s); break;
		case 41: // the party screen's "Lập tổ đội" without a party: a party of one, which others are invited into
			if (me.party == null) {
				me.party = new ArrayList<>();
				me.party.add(me);
				s.roster(me.party);
				s.message("Đã lập tổ đội. Hãy mời người chơi khác vào tổ đội.", 0);
			}
			break;
		case 42: // the party screen's check box: the leader locks / opens the party (93 carries the flag)
			if (me.party != null && me.party.get(0) == me) {
				if (!lockedParties.remove(me.party)) lockedParties.add(me.party);
				s.roster(me.party);
			}
			break;
		case 44: leaveParty(me); break;
		case 46: kick(s, p.str()); break;
		case 47: promote(s, p.str()); break;
		case 33: ask(s, "trade", p.str(), " muốn giao dịch với bạn.", 2998, 2999); break;
		case 85: { // the trade dialog accepted: both get the trade window (8 / 49, the partner's name)
			Hero other = answeredAny(s, "trade");
			if (other != null && !trades.containsKey(me) && !trades.containsKey(other)) {
				Trade t = new Trade(other, me);
				trades.put(me, t);
				trades.put(other, t);
				s.send(8, new Wire.Out().b(49).str(other.name));
				other.session.send(8, new Wire.Out().b(49).str(me.name));
			}
			break;
		}
		case 84: { // declined
			Hero other = answeredAny(s, "trade");
			if (other != null) other.session.message(me.name + " đã từ chối giao dịch.", 0);
			break;
		}
		case 82: offer(s, p); break;
		case 81: finish(s); break;
		case 83: cancelTrade(me); break;
		case 32: ask(s, "duel", p.str(), " muốn tỷ thí với bạn.", 2989, 2990); break;
		case -90: { // duel accepted: both see the pair (95 linkPair: id, face, id, face)
			Hero other = answered(s, "duel", p.str());
			if (other != null) {
				link(other, me, true);
				sendBoth(other, me, 95, new Wire.Out().i(other.id).b(0).i(me.id).b(0));
			}
			break;
		}
		case -91: declined(s, "duel", p.str(), " đã từ chối tỷ thí."); break;
		case 19: ask(s, "challenge", p.str(), " muốn thách đấu với bạn.", 2985, 2986); break;
		case 51: profile(s, p.str()); break;
		case 29: details(s, p.str()); break;
		case -22: records(s, p.b(), p.b()); break;
		case 86: guildAsk(s, p.str(), true); break;
		default: break;
		}
	}

	/** Actions (-123 subtype): challenge and guild answers, guild requests. */
	void action(Session s, byte sub, Wire.In p) throws IOException {
		Hero me = s.hero;
		switch (sub) {
		case -100: { // challenge accepted: 96 linkUnits (challenger, challenged)
			Hero other = answered(s, "challenge", p.str());
			if (other != null) {
				link(other, me, false);
				sendBoth(other, me, 96, new Wire.Out().i(other.id).i(me.id));
			}
			break;
		}
		case -102: declined(s, "challenge", p.str(), " đã từ chối thách đấu."); break;
		case -104: guildAsk(s, p.str(), false); break; // ask to join the other's guild
		case -105: guildAsk(s, p.str(), true); break; // invite the other into this guild
		case -101: guildJoin(s, p.str()); break;
		case -103: declined(s, "guild", p.str(), " đã từ chối lời mời bang hội."); break;
		case -106: found(s, p.str(), p.str()); break;
		default: if (guildOf(me) != null) guild(s, sub, p); break;
		}
	}

	// ---- requests between two players ----

	/** A request to name: it gets the dialog with the yes/no codes its answer comes back with. */
	private void ask(Session s, String kind, String name, String text, int yes, int no) throws IOException {
		Hero other = server.findOnline(name);
		if (other == null || other == s.hero) {
			s.message("Người chơi " + name + " không trực tuyến.", 0);
			return;
		}
		asked.add(kind + ":" + s.hero.name + ">" + other.name);
		other.session.send(INVITATION, new Wire.Out().str(s.hero.name).str(s.hero.name + text).s(yes).s(no));
	}

	/** The asker of an answered request, if it asked and is still online. */
	private Hero answered(Session s, String kind, String name) {
		Hero other = server.findOnline(name);
		return other != null && asked.remove(kind + ":" + other.name + ">" + s.hero.name) ? other : null;
	}

	/** The asker of a request of this kind to this character (answers that carry no name). */
	private Hero answeredAny(Session s, String kind) {
		for (Hero other : server.online()) if (asked.remove(kind + ":" + other.name + ">" + s.hero.name)) return other;
		return null;
	}

	private void declined(Session s, String kind, String name, String text) throws IOException {
		Hero other = answered(s, kind, name);
		if (other != null) other.session.message(s.hero.name + text, 0);
	}

	private static void sendBoth(Hero a, Hero b, int type, Wire.Out o) throws IOException {
		byte[] payload = o.bytes();
		for (Hero h : new Hero[] { a, b }) if (h.session != null) h.session.send(type, new Wire.Out().raw(payload));
	}

	// ---- friends ----

	/**
	 * 39 name: add a friend (player menu, the friends screen's name panel, a records row). It goes
	 * into this character's list (47 closes the name panel); the other, if it doesn't list this
	 * one, is asked to add back (dialog 2997 -> 39 / 2996 -> 38).
	 */
	private void friend(Session s, String name) throws IOException {
		Hero me = s.hero;
		Hero other = server.findHero(name);
		if (other == null || other == me) {
			s.message("Không tìm thấy nhân vật " + name + ".", 0);
		} else if (me.friends.contains(other.name)) {
			s.message(other.name + " đã là bạn của bạn.", 0);
		} else {
			me.friends.add(other.name);
			s.send(47, new Wire.Out().str(other.name).b(FRIEND).z(other.session != null));
			if (other.session != null && !other.friends.contains(me.name)) {
				other.session.send(INVITATION, new Wire.Out().str(me.name).str(me.name + " đã kết bạn với bạn. Kết bạn lại?").s(2997).s(2996));
			}
		}
	}

	// ---- party ----

	/**
	 * 41 / 40 name from a leader: its answer to that one's join request (dialog 2995 / 2994, or 41 at
	 * once with "Tự duyệt" checked and the party open); false if that one asked nothing.
	 */
	boolean joinAnswer(Session s, String name, boolean yes) throws IOException {
		Hero other = answered(s, "join", name);
		if (other == null) return false;
		if (yes) joinParty(other.session, s.hero);
		else other.session.message(s.hero.name + " đã từ chối cho bạn vào tổ đội.", 0);
		return true;
	}

	private void joinParty(Session s, Hero leader) throws IOException {
		Hero me = s.hero;
		if (me.party != null) {
			s.message("Bạn đã ở trong một tổ đội.", 0);
			return;
		}
		if (leader.party == null) {
			leader.party = new ArrayList<>();
			leader.party.add(leader);
		}
		leader.party.add(me);
		me.party = leader.party;
		leader.session.message(me.name + " đã vào tổ đội.", -123);
		s.roster(me.party);
	}

	/** The party's lock flag, as 93 carries it. */
	boolean locked(List<Hero> party) {
		return lockedParties.contains(party);
	}

	/** 44: leave the party; the others get the roster (the leader a word, as on joining), the one who left an empty one. */
	void leaveParty(Hero me) throws IOException {
		List<Hero> party = me.party;
		if (party == null) return;
		party.remove(me);
		me.party = null;
		if (party.size() == 1) party.get(0).party = null;
		if (me.session != null) me.session.send(93, new Wire.Out().z(false).b(0));
		if (party.isEmpty()) return;
		party.get(0).session.message(me.name + " đã rời tổ đội.", -123);
		party.get(0).session.roster(party);
	}

	/** 46 name: the leader (first member) puts a member out. */
	private void kick(Session s, String name) throws IOException {
		Hero other = server.findOnline(name);
		if (s.hero.party == null || s.hero.party.get(0) != s.hero || other == null || !s.hero.party.contains(other)) return;
		other.session.message("Bạn đã bị mời ra khỏi tổ đội.", 0);
		leaveParty(other);
	}

	/** 47 name: the leader hands the lead to a member (it goes first in the roster). */
	private void promote(Session s, String name) throws IOException {
		Hero other = server.findOnline(name);
		List<Hero> party = s.hero.party;
		if (party == null || party.get(0) != s.hero || other == null || !party.contains(other)) return;
		party.remove(other);
		party.add(0, other);
		s.roster(party);
	}

	/** 45: the parties in the world (57 handleSlotsUpdate: locked, size, leader's class, gender, level, name each). */
	private void parties(Session s) throws IOException {
		Set<List<Hero>> seen = new HashSet<>();
		Wire.Out o = new Wire.Out();
		List<List<Hero>> list = new ArrayList<>();
		for (Hero h : server.online()) if (h.party != null && seen.add(h.party)) list.add(h.party);
		o.b(list.size());
		for (List<Hero> party : list) {
			Hero lead = party.get(0);
			o.z(locked(party)).b(party.size()).b(lead.heroClass).b(lead.gender).s(lead.level).str(lead.name);
		}
		s.send(57, o);
	}

	// ---- trade ----

	/** 82 gold, n, n x bag slot: this side's offer; the partner sees it (46 onTradeConfirm: gold, n, items). */
	private void offer(Session s, Wire.In p) throws IOException {
		Trade t = trades.get(s.hero);
		if (t == null) return;
		int k = t.of(s.hero);
		t.gold[k] = Math.max(0, Math.min(p.i(), s.hero.gold));
		t.slots.get(k).clear();
		Wire.Out o = new Wire.Out().i(t.gold[k]);
		List<int[]> items = new ArrayList<>();
		for (int n = p.b(), j = 0; j < n; ++j) {
			int slot = p.s();
			int[] it = s.hero.bag.get(slot);
			if (it != null) {
				t.slots.get(k).add(slot);
				items.add(new int[] { slot, it[0], it[1] });
			}
		}
		o.b(items.size());
		for (int[] it : items) Items.item(o, it[0], new int[] { it[1], it[2] });
		t.offered[k] = true;
		t.side[1 - k].session.send(46, o);
	}

	/** 81: this side finishes; when both have, the offers change hands (45 onTradeComplete: gold, bag). */
	private void finish(Session s) throws IOException {
		Trade t = trades.get(s.hero);
		if (t == null || !t.offered[0] || !t.offered[1]) return;
		t.done[t.of(s.hero)] = true;
		if (!t.done[0] || !t.done[1]) return;
		List<List<int[]>> moved = new ArrayList<>();
		for (int k = 0; k < 2; ++k) {
			List<int[]> items = new ArrayList<>();
			for (int slot : t.slots.get(k)) if (t.side[k].bag.containsKey(slot)) items.add(t.side[k].bag.remove(slot)); // an item used up since the offer stays out
			moved.add(items);
			t.side[k].gold -= t.gold[k] = Math.min(t.gold[k], t.side[k].gold);
		}
		for (int k = 0; k < 2; ++k) {
			Hero h = t.side[k];
			h.gold += t.gold[1 - k];
			for (int[] it : moved.get(1 - k)) {
				int slot = h.freeSlot();
				if (slot >= 0) h.bag.put(slot, it);
			}
			trades.remove(h);
			Wire.Out o = new Wire.Out().i(h.gold).s(h.bag.size());
			for (Map.Entry<Integer, int[]> e : h.bag.entrySet()) Items.item(o, e.getKey(), e.getValue());
			h.session.send(45, o);
		}
	}

	/**
	 * 83 (the trade window closed) or leaving the world: the trade ends for both; the one who
	 * closed gets its gold back (30: the money put in the offer was taken off on the client), the
	 * partner's window closes (45 with its own bag).
	 */
	void cancelTrade(Hero me) throws IOException {
		Trade t = trades.remove(me);
		if (t == null) return;
		if (me.session != null) me.session.send(30, new Wire.Out().i(me.gold));
		Hero other = t.side[1 - t.of(me)];
		trades.remove(other);
		if (other.session != null) {
			Wire.Out o = new Wire.Out().i(other.gold).s(other.bag.size());
			for (Map.Entry<Integer, int[]> e : other.bag.entrySet()) Items.item(o, e.getKey(), e.getValue());
			other.session.send(45, o);
			other.session.message(me.name + " đã hủy giao dịch.", -123);
		}
	}

	// ---- duel and challenge ----

	private void link(Hero a, Hero b, boolean duel) {
		pairs.put(a, b);
		pairs.put(b, a);
		if (duel) {
			duels.add(a);
			duels.add(b);
		}
	}

	/** Whether the two are a linked pair (duel or challenge): PacketHandler.canAttack lets each attack the other anywhere. */
	boolean paired(Hero a, Hero b) {
		return pairs.get(a) == b;
	}

	/** A character moved or left: a linked pair more than 300 apart (or with one gone) ends, won by the one who stayed. */
	void moved(Hero me, boolean left) throws IOException {
		Hero other = pairs.get(me);
		if (other == null) return;
		int dx = me.x - other.x, dy = me.y - other.y;
		if (!left && me.mapId == other.mapId && dx * dx + dy * dy <= 300 * 300) return;
		end(other, me);
	}

	/**
	 * A linked pair ends (one walked away or left, or its hp fell to 0, Combat.pvp). A duel ends
	 * with its result (56 handlePairState 2: winner, loser); a challenge with 55 (applyPlayerReadyFlag:
	 * id, flag) for each side, which undoes the challenger's link on both clients: the winner's with
	 * its line ("... đã thắng cuộc thách đấu."), the loser's without one.
	 */
	void end(Hero winner, Hero loser) throws IOException {
		pairs.remove(winner);
		pairs.remove(loser);
		if (duels.remove(winner) & duels.remove(loser)) {
			sendBoth(winner, loser, 56, new Wire.Out().b(2).i(winner.id).i(loser.id));
		} else {
			sendBoth(winner, loser, 55, new Wire.Out().i(winner.id).z(true));
			sendBoth(winner, loser, 55, new Wire.Out().i(loser.id).z(false));
		}
	}

	// ---- profile and records ----

	/** 51 name: the profile (59 handleNewPlayer: name, id, sub-class, class, hair, skill points, range, worn, stored, skills, gender, guild). */
	private void profile(Session s, String name) throws IOException {
		Hero h = server.findHero(name);
		if (h == null) {
			s.message("Không tìm thấy nhân vật " + name + ".", 0);
			return;
		}
		Wire.Out o = new Wire.Out().str(h.name).l(h.id).b(0).b(h.heroClass).b(0).i(Character.sheet(h).skillPoints).s(Character.range(h)).b(0).b(0).s(Records.SKILLS.length);
		for (int k = 0; k < Records.SKILLS.length; ++k) o.s(k);
		o.b(h.gender);
		s.send(59, guildLabel(o, h));
	}

	/**
	 * 29 name: the details of a character on the map (60 handlePlayerStats, 94 readLabel its guild),
	 * then its window (59, as 51): the client shows 60's counters only for its own character.
	 */
	private void details(Session s, String name) throws IOException {
		Hero h = server.findOnline(name);
		if (h == null) {
			s.message("Người chơi " + name + " không trực tuyến.", 0);
			return;
		}
		s.send(60, Character.stats(h, pairs.containsKey(h)));
		s.send(94, guildLabel(new Wire.Out().i(h.id), h));
		profile(s, name);
	}

	/** The guild fields of a character: tag (PlayerNameBar draws it before the name), then name and rank (only with a guild). */
	private Wire.Out guildLabel(Wire.Out o, Hero h) throws IOException {
		Guild g = guildOf(h);
		return g == null ? o.str("") : o.str(g.tag).str(g.name).b(g.ranks.get(h.name));
	}

	/**
	 * -22 mode, filter: the records list (TradeWindow's tabs), best first by the tab's own measure
	 * of what this server keeps (measure()): 73 handleDataTable rows (byte, name, level, value - a
	 * long in mode 8 -, class, guild); mode 5 ("Bang hội") lists the guilds by members, as its
	 * columns read them (byte, master, level 1, members, 15 places, guild name), mode 6 ("Thú
	 * cưỡi") each character's best pet (byte, name, level, the pet's level, class, the pet's name);
	 * the list of map kind 10 (mode 7) as 97 readSlots rows (name, level, value, int class, guild).
	 */
	private void records(Session s, int mode, int filter) throws IOException {
		if (mode == 5) {
			List<Guild> all = new ArrayList<>(guilds.values());
			all.sort((a, b) -> a.ranks.size() != b.ranks.size() ? b.ranks.size() - a.ranks.size() : a.name.compareTo(b.name));
			Wire.Out o = new Wire.Out().b(all.size());
			for (Guild g : all) o.b(0).str(master(g)).s(1).i(g.ranks.size()).b(15).str(g.name);
			s.send(73, o);
			return;
		}
		List<Hero> all = new ArrayList<>();
		for (StandInServer.Account a : server.accounts.values()) all.addAll(a.heroes);
		all.sort((a, b) -> measure(b, mode) != measure(a, mode) ? Long.compare(measure(b, mode), measure(a, mode)) : b.level != a.level ? b.level - a.level : a.name.compareTo(b.name));
		Wire.Out o = new Wire.Out().b(all.size());
		for (Hero h : all) {
			Guild g = guildOf(h);
			long value = measure(h, mode);
			if (mode == 7) {
				o.str(h.name).s(h.level).i((int) value).i(h.heroClass).str(g == null ? "" : g.name);
			} else {
				o.b(0).str(h.name).s(h.level);
				if (mode == 8) o.l(value);
				else o.i((int) value);
				o.b(h.heroClass).str(mode == 6 ? (value > 0 ? Records.ITEMS[Crafting.PET][0] : "") : g == null ? "" : g.name);
			}
		}
		s.send(mode == 7 ? 97 : 73, o);
	}

	/**
	 * A tab's measure of a character: 0 level, 1 experience, 2 gold, 3 fighting strength (the four
	 * stats of the character window), 4 fame (quests handed in), 6 the best pet's level (+1; 0
	 * none), 7 cards topped up (this server takes none), 8 the stake on the chief's honour board.
	 */
	private long measure(Hero h, int mode) {
		switch (mode) {
		case 1: return server.combat.fighter(h).exp;
		case 2: return h.gold;
		case 3: {
			int sum = 0;
			for (short v : Character.sheet(h).stats) sum += v;
			return sum;
		}
		case 4: return h.npc.line;
		case 6: {
			int best = 0;
			for (int[] it : h.bag.values()) if (it[0] == Crafting.PET && it.length > 2) best = Math.max(best, it[2]);
			return best;
		}
		case 7: return 0;
		case 8: return h.staked;
		default: return h.level;
		}
	}

	/** The guild's master (rank 5). */
	private static String master(Guild g) {
		return g.ranks.entrySet().stream().filter(e -> e.getValue() == 5).map(Map.Entry::getKey).findFirst().orElse("");
	}

	// ---- guilds ----

	Guild guildOf(Hero h) {
		for (Guild g : guilds.values()) if (g.ranks.containsKey(h.name)) return g;
		return null;
	}

	/**
	 * -106 name, tag: the founding form (LoginPanel, 8 / 46: the chief's row "Lập bang hội") founds
	 * a guild with this character as its master (rank 5); its map sees the label (94).
	 */
	private void found(Session s, String name, String tag) throws IOException {
		name = name.trim();
		tag = tag.trim();
		if (guildOf(s.hero) != null) {
			s.message("Bạn đã có bang hội.", 0);
		} else if (name.isEmpty() || tag.isEmpty()) {
			s.message("Hãy nhập tên bang và ký hiệu.", 0);
		} else if (guilds.containsKey(name)) {
			s.message("Tên bang " + name + " đã có người dùng.", 0);
		} else {
			Guild g = new Guild(name, tag);
			g.ranks.put(s.hero.name, 5);
			g.history.add(s.hero.name + " đã lập bang.");
			guilds.put(name, g);
			label(s.hero);
			s.message("Đã lập bang " + name + ".", 0);
		}
	}

	/**
	 * 86 / -105 name: a guild master, deputy or elder invites a guildless character; -104 name: a
	 * guildless character asks to join the other's guild. The other answers in the dialog
	 * (2987 -> -101 / 2988 -> -103).
	 */
	private void guildAsk(Session s, String name, boolean invite) throws IOException {
		Hero other = server.findOnline(name);
		Guild mine = guildOf(s.hero);
		if (other == null || other == s.hero) {
			s.message("Người chơi " + name + " không trực tuyến.", 0);
		} else if (invite ? mine == null || mine.ranks.get(s.hero.name) < 3 || guildOf(other) != null : mine != null || guildOf(other) == null) {
			s.message(invite ? "Không thể mời " + other.name + " vào bang hội." : "Không thể xin vào bang hội này.", 0);
		} else {
			ask(s, "guild", name, invite ? " mời bạn vào " + mine.name + "." : " xin vào bang hội của bạn.", 2987, 2988);
		}
	}

	/** -101 name: the guild dialog accepted; the guildless one of the two joins the other's guild. */
	private void guildJoin(Session s, String name) throws IOException {
		Hero other = answered(s, "guild", name);
		if (other == null) return;
		Hero joiner = guildOf(s.hero) == null ? s.hero : other;
		Guild g = guildOf(joiner == s.hero ? other : s.hero);
		if (g == null || guildOf(joiner) != null) return;
		g.ranks.put(joiner.name, 0);
		g.history.add(joiner.name + " đã vào bang.");
		label(joiner);
		if (joiner.session != null) joiner.session.message("Bạn đã vào " + g.name + ".", -123);
	}

	/** 94 readLabel of a character to everyone on its map. */
	private void label(Hero h) throws IOException {
		for (Hero o : server.online()) if (o.mapId == h.mapId) o.session.send(94, guildLabel(new Wire.Out().i(h.id), h));
	}

	/** The guild screen (8 / 54, PlayerInfoScreen.loadState): name, master ("Bang chủ: "), time, level, experience and its need, fund, ..., members, history, cards. */
	void guildScreen(Session s) throws IOException {
		Guild g = guildOf(s.hero);
		if (g == null) {
			s.message("Bạn chưa có bang hội.", 0);
			return;
		}
		Wire.Out o = new Wire.Out().b(54).str(g.name).str(master(g)).l(g.founded).s(1).i(0).i(GUILD_EXP).i(g.fund).i(0).str(g.notice).b(0);
		o.s(g.ranks.size());
		for (Map.Entry<String, Integer> e : g.ranks.entrySet()) {
			Hero h = server.findHero(e.getKey());
			o.b(e.getValue()).b(h.heroClass).b(h.gender).s(h.level).str(h.name).i(0).i(0).z(h.session != null).z(g.shown.contains(h.name));
		}
		o.s(g.history.size());
		for (String line : g.history) o.str(line);
		s.send(8, o.s(0));
	}

	/**
	 * The guild screen's options (actions): -99 name, option (0 demote, 3 elder, 4 deputy), -97
	 * name (put out), -96 (leave), -91 name (show / hide), -93 notice, -94 amount (fund), -95
	 * amount (deposit from gold), -98 name, title; each answered with the screen again.
	 */
	private void guild(Session s, byte sub, Wire.In p) throws IOException {
		Hero me = s.hero;
		Guild g = guildOf(me);
		int rank = g.ranks.get(me.name);
		switch (sub) {
		case -99: {
			String name = p.str();
			int option = p.b();
			if (rank >= 4 && g.ranks.containsKey(name) && g.ranks.get(name) < rank) {
				g.ranks.put(name, option);
				g.history.add(me.name + " đã đổi chức vụ của " + name + ".");
			}
			break;
		}
		case -97: {
			String name = p.str();
			if (rank >= 4 && g.ranks.containsKey(name) && g.ranks.get(name) < rank) {
				g.ranks.remove(name);
				g.history.add(me.name + " đã mời " + name + " ra khỏi bang.");
				Hero h = server.findHero(name);
				if (h != null && h.session != null) label(h);
			}
			break;
		}
		case -96: {
			g.ranks.remove(me.name);
			g.history.add(me.name + " đã rời bang.");
			if (g.ranks.isEmpty()) guilds.remove(g.name);
			label(me);
			s.message("Bạn đã rời " + g.name + ".", 0);
			Hero master = server.findOnline(master(g)); // the master is told (the message closes its guild screen, whose roster is gone stale)
			if (master != null) master.session.message(me.name + " đã rời bang.", -123);
			return;
		}
		case -91: {
			String name = p.str();
			if (!g.shown.remove(name)) g.shown.add(name);
			break;
		}
		case -93: g.notice = p.str(); break;
		case -98: { // a member's title and value (NicknamePanel)
			String name = p.str();
			g.history.add(me.name + " đã trao cho " + name + " " + p.i() + ".");
			break;
		}
		case -94: case -95: {
			int amount = Math.max(0, Math.min(p.i(), me.gold));
			me.gold -= amount;
			g.fund += amount;
			g.history.add(me.name + " đã góp " + amount + " vàng.");
			s.send(30, new Wire.Out().i(me.gold));
			break;
		}
		default: return;
		}
		guildScreen(s);
	}
}
