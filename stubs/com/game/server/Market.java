/*
 * Stand-in for the game's server (not part of the client; the real server is not in the project).
 * Part of StandInServer: the market (TrainingPanel), the lists and screens the world scene opens on
 * the server's word (PacketHandler.handlePacket subtypes: rankings, high scores, prize wheels,
 * notices, prompts, store), the spin wheel (SpinPanel), feedback and the card top-up. Its state
 * (the listings, the leaderboard, each character's wheel) is kept in memory like the rest.
 */
package com.game.server;

import com.game.server.StandInServer.Hero;
import com.game.server.StandInServer.Session;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Market {
	/** Listings per page of onMarketListings. */
	static final int PAGE = 8;
	/** TrainingPanel.levelCosts: the fee of each fee level, paid from vitality. */
	static final int[] FEES = { 1000, 2000, 3000, 6000, 10000 };
	/** TrainingPanel's price filters (its radio buttons "Mọi giá", "Dưới 100" ...): a listing shows under filter n when its price is below CAPS[n]. */
	static final int[] CAPS = { Integer.MAX_VALUE, 100, 1000, 10000, 100000 };
	/** BonusWheelPanel's bets (2, 10, 50), paid in ngọc (vitality), as its bet buttons name them. */
	static final int[] BETS = { 2, 10, 50 };
	/** The template BonusWheelPanel's prize box counts (countItem(176)), beside the client sprite 228 that names it. */
	static final int TICKET = 176;
	/** TrainingPanel.requestList's reply lasts a day: a listing ends this many seconds after it is made. */
	static final int LISTING_SECONDS = 24 * 3600;

	/** A listing: id (the client's LogEntry.time), seller, price, end (seconds), item {template, quantity}. */
	static final class Listing {
		final long id;
		final Hero seller;
		final int price;
		final long end;
		final int[] item;

		Listing(long id, Hero seller, int price, int[] item) {
			this.id = id;
			this.seller = seller;
			this.price = price;
			this.end = System.currentTimeMillis() / 1000 + LISTING_SECONDS;
			this.item = item;
		}
	}

	/** A character's spin wheel (SpinPanel): turns left, buff index, its count, stage (0 none, 1 won, 2 to take). */
	static final class Spin {
		int turns = 3;
		int index;
		int count;
		int stage;
	}

	private final StandInServer server;
	final List<Listing> listings = new ArrayList<>();
	private long nextListing = 1;
	/** BonusWheelPanel: the prize waiting per character {type, index, cell, amount}. */
	private final Map<Hero, int[]> wheels = new HashMap<>();
	private final Map<Hero, Spin> spins = new HashMap<>();
	private int wheelTurns;

	Market(StandInServer server) {
		this.server = server;
	}

	/** Requests from the world scene; false when the type is not one of the market's. */
	boolean world(Session s, byte type, Wire.In p) throws IOException {
		switch (type) {
		case 101: page(s, p.b(), p.b(), p.s()); break;
		case 100: myListings(s); break;
		case 98: buy(s, p.l()); break;
		case 99: sell(s, p.s(), p.b(), p.i()); break;
		case -19: takeBack(s, p.l()); break;
		case 72: bet(s, p.b()); break;
		case 74: claim(s); break;
		case -10: spin(s, false); break;
		case -11: spin(s, true); break;
		case -93: findCharacter(s, p.str()); break; // PromptDialog 100 (handlePacket 51)
		case -92: s.message("Đã nhận số lượng " + p.i() + ".", -123); break; // PromptDialog 101 (52)
		case -33: s.message("Đã gửi \"" + p.str() + "\" (mục " + p.s() + ").", -123); break; // PromptDialog 300 (35)
		case -89: s.message("Đã xác nhận thông báo.", -123); break; // MessageScreen2
		default: return false;
		}
		return true;
	}

	/** Actions (-123 subtype) from the screens; false when the subtype is not one of the market's. */
	boolean action(Session s, byte sub, Wire.In p) throws IOException {
		if (s.hero == null || s.hero.session != s) return false;
		switch (sub) {
		case -110: s.message("Cảm ơn bạn đã góp ý: \"" + p.str() + "\".", 0); break; // FeedbackPanel
		case -114: // card top-up (MainMenuScreen / PlayerChoicePanel): card type, code, serial
		case -111: { // LoginScreen2: choice, name, second field
			int kind = p.b() - (sub == -111 ? 1 : 0); // LoginScreen2's list starts with an empty choice
			String code = p.str();
			s.message("Thẻ " + (kind >= 0 && kind < CARDS.length ? CARDS[kind] + " " : "") + "mã \"" + code + "\" không hợp lệ. Máy chủ thử không nhận thẻ nạp.", 0);
			break;
		}
		case -92: s.message("Mã quà tặng \"" + p.str() + "\" không tồn tại.", 0); break; // PromptDialog 102 (55)
		case -83: s.message("Đã xác nhận thông báo.", -123); break; // MessageScreen
		case -85: s.message("Đã chọn.", -123); break; // SelectScreen
		case -89: stake(s, p.i(), p.i()); break; // PurchaseScreen (HighScorePanel 100)
		case -88: exchange(s, p.i()); break; // NamePanel2 (HighScorePanel 101)
		case -87: claimStake(s); break; // HighScorePanel 102
		default: return false;
		}
		return true;
	}

	/** Item in Item.readFrom's layout (the bag's, slot 0 when it is not in the bag). */
	private static Wire.Out item(Session s, Wire.Out o, int slot, int[] it) throws IOException {
		return s.item(o, slot, it);
	}

	// ---- the market (TrainingPanel) ----

	/** 101 category, filter, page: type 41 (onMarketListings) page, count, (id, seller, price, end, item) of that category (0 all) under the filter's price. */
	void page(Session s, int category, int filter, int page) throws IOException {
		List<Listing> kind = new ArrayList<>();
		for (Listing l : listings) if ((category <= 0 || category == kind(l.item[0])) && (filter <= 0 || filter >= CAPS.length || l.price < CAPS[filter])) kind.add(l);
		int pages = Math.max(1, (kind.size() + PAGE - 1) / PAGE);
		page = Math.max(0, Math.min(page, pages - 1));
		List<Listing> shown = kind.subList(Math.min(kind.size(), page * PAGE), Math.min(kind.size(), page * PAGE + PAGE));
		Wire.Out o = new Wire.Out().s(page).s(shown.size());
		for (Listing l : shown) item(s, o.l(l.id).str(l.seller.name).i(l.price).i((int) l.end), 0, l.item);
		s.send(41, o);
	}

	/** The market category (Records.MARKET_KINDS) of a template: 1 gear, 2 potions, 3 other. */
	static int kind(int template) {
		int sub = Items.subtype(template);
		return sub < 16 ? 1 : sub == 22 || sub == 23 || sub == 26 || sub == 27 ? 2 : 3;
	}

	/** 100: type 42 (onMyListings) count, (id, price, end, item) of this character's listings. */
	void myListings(Session s) throws IOException {
		List<Listing> mine = new ArrayList<>();
		for (Listing l : listings) if (l.seller == s.hero) mine.add(l);
		Wire.Out o = new Wire.Out().s(mine.size());
		for (Listing l : mine) item(s, o.l(l.id).i(l.price).i((int) l.end), 0, l.item);
		s.send(42, o);
	}

	private Listing find(long id) {
		for (Listing l : listings) if (l.id == id) return l;
		return null;
	}

	/** 98 id: buy a listing: the buyer pays its price, the seller gets it (30: "Nhận được N vàng"); the item goes to the buyer's bag (33). */
	void buy(Session s, long id) throws IOException {
		Hero h = s.hero;
		Listing l = find(id);
		int slot = h.freeSlot();
		if (l == null) {
			s.message("Món hàng này đã được bán hoặc thu hồi.", 0);
		} else if (l.seller == h) {
			s.message("Không thể mua món hàng của chính mình.", 0);
		} else if (l.price > h.gold) {
			s.message("Không đủ vàng.", 0);
		} else if (slot < 0) {
			s.message("Túi đồ đã đầy.", 0);
		} else {
			listings.remove(l);
			h.gold -= l.price;
			l.seller.gold += l.price;
			h.bag.put(slot, l.item);
			s.send(30, new Wire.Out().i(h.gold));
			s.send(33, item(s, new Wire.Out().s(1), slot, l.item)); // onItemsReceived: "Nhận được 1 <item>", as a shop's buy
			page(s, 0, 0, 0);
			if (l.seller.session != null) {
				l.seller.session.send(30, new Wire.Out().i(l.seller.gold));
				myListings(l.seller.session);
			}
		}
	}

	/** 99 bag slot, fee level, price: the item leaves the bag for the market; the fee is paid from vitality. */
	void sell(Session s, int slot, int level, int price) throws IOException {
		Hero h = s.hero;
		int[] it = h.bag.get(slot);
		if (it == null) {
			s.message("Không có vật phẩm ở ô này.", 0);
		} else if (price <= 0) {
			s.message("Giá bán không hợp lệ.", 0);
		} else if (level < 0 || level >= FEES.length || h.items.coins < FEES[level]) {
			s.message("Không đủ ngọc để trả phí.", 0);
		} else {
			h.bag.remove(slot);
			h.items.coins -= FEES[level];
			listings.add(new Listing(nextListing++, h, price, it));
			s.send(35, new Wire.Out().i(h.items.coins).s(slot)); // onItemSold: vitality, the slot emptied
			myListings(s);
			s.message("Đã đăng bán với giá " + price + " vàng.", -123);
		}
	}

	/** -19 id: take one's own listing back into the bag. */
	void takeBack(Session s, long id) throws IOException {
		Hero h = s.hero;
		Listing l = find(id);
		int slot = h.freeSlot();
		if (l == null || l.seller != h) {
			s.message("Món hàng này đã được bán hoặc thu hồi.", 0);
		} else if (slot < 0) {
			s.message("Túi đồ đã đầy.", 0);
		} else {
			listings.remove(l);
			h.bag.put(slot, l.item);
			s.bag();
			myListings(s);
		}
	}

	// ---- screens the server opens (type 8, PacketHandler.handlePacket) ----

	/**
	 * 122 subtype[, tab]: the screen or list of that subtype (ItemCategoryPanel's rank lists and
	 * SubMenuScreen's choices ask with it; Items hands on the subtypes it does not answer); false
	 * when the subtype is not one of the market's.
	 */
	boolean open(Session s, int sub, Wire.In p) throws IOException {
		int tab = p.available() > 0 ? p.b() : 0;
		if (sub >= 8 && sub <= 17 || sub >= 20 && sub <= 29 || sub >= 32 && sub <= 34 || sub == 59 || sub == 61) rankList(s, sub, tab);
		else if (sub == 48) wheel(s);
		else if (sub == 57) highScores(s);
		else if (sub == 39) store(s);
		else return false;
		return true;
	}

	/**
	 * Rank list of subtype sub, tab 1..5: rank type, count, per entry (count, template, time,
	 * text, bonus, rank value). The entries are the item templates of that tab's kind, as the
	 * five tabs (weapon, clothes, jewels, consumables, other) sort them.
	 */
	void rankList(Session s, int sub, int tab) throws IOException {
		int rankType = Math.max(1, tab);
		List<Integer> kinds = new ArrayList<>();
		for (int k = 0; k < Records.ITEMS.length; ++k) if ((k == 2 ? 1 : 4) == rankType && !Records.ITEMS[k][0].isEmpty()) kinds.add(k);
		Wire.Out o = new Wire.Out().b(sub).b(rankType).s(kinds.size());
		for (int k = 0; k < kinds.size(); ++k) o.s(1).s(kinds.get(k)).l(-1).str(Records.ITEMS[kinds.get(k)][1]).i(0).i(k + 1);
		s.send(8, o);
	}

	/**
	 * 57: HighScorePanel: whether this character may stake (its flag greys the stake button out
	 * when false and the take-back button when true: disabled is the greyed state), count, per
	 * character (name, level, points, 0), most points first: the "Điểm" column.
	 */
	void highScores(Session s) throws IOException {
		List<Hero> all = new ArrayList<>();
		for (StandInServer.Account a : server.accounts.values()) all.addAll(a.heroes);
		all.sort((a, b) -> a.items.points != b.items.points ? b.items.points - a.items.points : a.name.compareTo(b.name));
		Wire.Out o = new Wire.Out().b(57).z(s.hero.staked == 0).b(Math.min(all.size(), 20));
		for (int k = 0; k < Math.min(all.size(), 20); ++k) o.str(all.get(k).name).i(all.get(k).level).i(all.get(k).items.points).i(0);
		s.send(8, o);
	}

	/**
	 * -89 amount, rate (PurchaseScreen): the stake (amount x rate, its "Phí") is paid from
	 * vitality (ngọc, its "Đang có"); the claim pays back rate / 2 points (its "Hoàn lại":
	 * (level + 1) x 50, where rate is (level + 1) x 100).
	 */
	void stake(Session s, int amount, int rate) throws IOException {
		Hero h = s.hero;
		int cost = amount * rate;
		if (amount <= 0) {
			s.message("Hãy nhập số lượng.", 0);
		} else if (cost > h.items.coins) {
			s.message("Không đủ ngọc để đặt " + cost + ".", 0);
		} else {
			h.items.coins -= cost;
			h.staked += cost;
			h.refund += rate / 2;
			s.send(13, new Wire.Out().i(h.items.coins)); // setMovementFlags: vitality
			highScores(s);
		}
	}

	/** -87 (HighScorePanel's right button, live once staked): the stake comes back into vitality (13) and the points promised into points (15). */
	void claimStake(Session s) throws IOException {
		Hero h = s.hero;
		h.items.coins += h.staked;
		h.items.points += h.refund;
		h.staked = 0;
		h.refund = 0;
		s.send(13, new Wire.Out().i(h.items.coins));
		s.send(15, new Wire.Out().i(h.items.points)); // setBonusFlags: wisdom
		highScores(s);
	}

	/** -88 value (NamePanel2: its field and balance are xu, Player.dexterity): that many xu become as many points (14, 15), the board again. */
	void exchange(Session s, int value) throws IOException {
		Hero h = s.hero;
		if (value <= 0) {
			s.message("Hãy nhập số xu.", 0);
		} else if (value > h.items.xu) {
			s.message("Không đủ xu để đổi " + value + ".", 0);
		} else {
			h.items.xu -= value;
			h.items.points += value;
			s.send(14, new Wire.Out().i(h.items.xu)); // setRangeFlags: dexterity
			s.send(15, new Wire.Out().i(h.items.points));
			highScores(s);
		}
	}

	/** 48: BonusWheelPanel, with this character's prize waiting or a fresh wheel. */
	void wheel(Session s) throws IOException {
		int[] w = wheels.get(s.hero);
		Wire.Out o = new Wire.Out().b(48).z(w != null);
		if (w != null) o.b(0).b(w[0]).b(w[1]).b(w[2]).z(false);
		s.send(8, o);
	}

	/**
	 * 72 bet: the bet (2, 10 or 50) is paid in ngọc (13), a prize waiting in gold (30); the wheel stops on a cell whose prize row
	 * (GameData.paths) is the result. Type 49 (readWorldState) carries it: the panel spins to it. The prize is what the
	 * panel shows for the row: "<paths[0][row]> vàng (x<paths[4][row]>)", that amount that many times.
	 */
	void bet(Session s, int bet) throws IOException {
		Hero h = s.hero;
		bet = Math.max(0, Math.min(bet, BETS.length - 1));
		if (h.items.coins < BETS[bet]) {
			s.message("Không đủ ngọc để quay.", 0);
		} else {
			h.items.coins -= BETS[bet];
			int[] won = wheels.remove(h); // a result below row 6 may spin again ("Quay tiếp"): its prize is taken first
			if (won != null) s.send(30, new Wire.Out().i(h.gold += won[3]));
			int row = (wheelTurns++ * 5 + bet) % Records.WHEEL[0].length;
			int[] w = { 0, row, row, Records.WHEEL[0][row] * Records.WHEEL[4][row] };
			wheels.put(h, w);
			s.send(13, new Wire.Out().i(h.items.coins));
			s.send(49, new Wire.Out().b(w[0]).b(w[1]).b(w[2]).z(false).s(0));
		}
	}

	/** 74 [option] ("Nhận", either option): the prize waiting is taken into gold; the wheel opens fresh (48). */
	void claim(Session s) throws IOException {
		Hero h = s.hero;
		int[] w = wheels.remove(h);
		if (w != null) {
			h.gold += w[3];
			s.send(30, new Wire.Out().i(h.gold));
		}
		wheel(s);
	}

	/**
	 * SpinPanel: -10 opens (the state only), -11 spins: a turn gives one of the five buffs; the
	 * same buff again raises its count. The wheel moves on one segment every other turn, so the
	 * last turn lands on the buff the one before gave. The turn that uses the last one makes the
	 * prize ready to take (stage 2: SpinPanel greys its button only at stage 0, so "Quay tiếp"
	 * never shows without a turn), and -11 then takes it: the items SpinPanel's slots show for the
	 * count (33). Reply SPIN_RESULT: turns, buff index, count, stage, segment.
	 */
	void spin(Session s, boolean turn) throws IOException {
		Spin sp = spins.computeIfAbsent(s.hero, k -> new Spin());
		int segment = sp.index;
		if (turn && sp.stage == 2) {
			if (!spinPrize(s, sp.count)) return;
			sp.stage = 0;
			sp.count = 0;
		} else if (turn && sp.turns <= 0) {
			s.message("Đã hết lượt quay.", 0);
		} else if (turn) {
			--sp.turns;
			segment = (sp.index + sp.turns % 2) % Records.BUFFS.length;
			sp.count = sp.stage > 0 && segment == sp.index ? sp.count + 1 : 1;
			sp.index = segment;
			sp.stage = sp.turns == 0 ? 2 : 1;
		}
		s.send(StandInServer.SPIN_RESULT, new Wire.Out().i(sp.turns).b(sp.index).b(sp.count).b(sp.stage).b(segment));
	}

	/** SpinPanel's slots, in its order: template, quantity (0: the count), bound (its Item's second argument). */
	static final int[][] SPIN_PRIZES = { { 164, 0, 1 }, { 364, 1, 1 }, { 265, 1, 1 }, { 4, 1, 1 }, { 217, 1, 0 }, { 218, 1, 0 }, { 219, 1, 0 }, { 7, 1, 0 } };

	/** The items SpinPanel shows for a count (one at count 1, four at 2, one more a count up to 8) into the bag (33); false, with a message, when it lacks the room. */
	private boolean spinPrize(Session s, int count) throws IOException {
		Hero h = s.hero;
		int n = count <= 1 ? count : Math.min(SPIN_PRIZES.length, count + 2);
		if (h.items.bagSize - h.bag.size() < n) {
			s.message("Túi đồ đã đầy.", 0);
			return false;
		}
		Wire.Out o = new Wire.Out().s(n);
		for (int k = 0; k < n; ++k) {
			int[] p = SPIN_PRIZES[k];
			int slot = Items.target(h.bag, p[0], h.items.bagSize), qty = p[1] == 0 ? count : p[1];
			int[] it = h.bag.get(slot);
			if (it != null) {
				it[1] += qty;
			} else {
				h.bag.put(slot, it = new int[] { p[0], qty });
				if (p[2] == 1) Items.BOUND.add(it); // a new entry is locked as its slot shows it; a stack keeps its own
			}
			item(s, o, slot, it);
		}
		s.send(33, o);
		return true;
	}

	/** 39: the store: MainMenuScreen (byte count) on the desktop, the store screen (int count) on Android and iOS: the card types. */
	void store(Session s) throws IOException {
		Wire.Out o = new Wire.Out().b(39);
		if (s.platform == 2) o.b(CARDS.length);
		else o.i(CARDS.length);
		for (String c : CARDS) o.str(c);
		s.send(8, o);
	}

	static final String[] CARDS = { "Viettel", "Mobifone", "Vinaphone" };

	/** -93 name (PromptDialog 100): where that character is. */
	void findCharacter(Session s, String name) throws IOException {
		Hero h = server.findHero(name);
		if (h == null) s.message("Không tìm thấy nhân vật " + name + ".", 0);
		else s.message(h.name + " cấp " + h.level + (h.session != null ? " đang ở " + Records.MAPS[h.mapId] + "." : " không trực tuyến."), 0);
	}

	// ---- notices the server sends (handlePacket 35, 36, 58, 31) ----

	/** An NPC menu row "market <subtype>" (Npcs.MENUS): the screen of that handlePacket subtype. */
	void npcRow(Session s, int sub) throws IOException {
		switch (sub) {
		case 36: {
			List<String[]> rows = new ArrayList<>();
			for (Hero h : server.online()) if (h != s.hero) rows.add(new String[] { "Vòng " + (rows.size() + 1), h.name, h.level < s.hero.level ? "1" : h.level > s.hero.level ? "2" : "0" });
			results(s, 60, s.hero.name, rows.toArray(new String[0][]));
			break;
		}
		case 35: prompt(s, "Nhập lời nhắn gửi " + Npcs.NAMES[2] + ":", 7); break;
		case 58: notice(s, listings.size()); break;
		case 31: choose(s); break;
		case 51: case 52: case 55: s.send(8, new Wire.Out().b(sub)); break; // PromptDialog 100 / 101 / 102: no body
		default: open(s, sub, new Wire.In(new byte[] { 1 })); break;
		}
	}

	/** 36: ResultScreen: seconds left, the opponent's name, entries (title, text, outcome). */
	void results(Session s, int seconds, String opponent, String[][] rows) throws IOException {
		Wire.Out o = new Wire.Out().b(36).i(seconds).str(opponent).b(rows.length);
		for (String[] r : rows) o.str(r[0]).str(r[1]).b(Integer.parseInt(r[2]));
		s.send(8, o);
	}

	/** 35: a PromptDialog (300) over a cleared stack: message, target id. */
	void prompt(Session s, String text, int target) throws IOException {
		s.send(8, new Wire.Out().b(35).str(text).s(target));
	}

	/** 58: MessageScreen over a cleared stack: the number its first line shows. */
	void notice(Session s, int number) throws IOException {
		s.send(8, new Wire.Out().b(58).i(number));
	}

	/** 125: a notice the world scene shows in a MessageScreen2 once it is idle. */
	void queuedNotice(Session s, String text) throws IOException {
		s.send(125, new Wire.Out().str(text));
	}

	/** 31: SelectScreen: the bag's items to choose from. */
	void choose(Session s) throws IOException {
		Wire.Out o = new Wire.Out().b(31).s(s.hero.bag.size());
		for (Map.Entry<Integer, int[]> e : s.hero.bag.entrySet()) item(s, o, e.getKey(), e.getValue());
		s.send(8, o);
	}
}
