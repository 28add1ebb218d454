/*
 * Part of the stand-in server (not part of the client; the real server is not in the project).
 * The NPCs of each map, their menus and the quest state of each character: the NPC list of the
 * enter-map packet (PacketHandler.loadState), the NPC units and their frame group and the quest
 * records of "arr_data_game" (GameData.loadData), and the answers to talking (54), menu choices
 * (53, 5), quest dialogs (11, 10, 12) and the quest log (9), and the shortcut menu of the teleport
 * charm (81 with id 30000, answered by -25). StandInServer holds only hook lines.
 * Rows "market <subtype>" (the stranger's) lead to the other screens Market opens (Market.npcRow).
 */
package com.game.server;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

final class Npcs {
	/**
	 * Item templates of this part: the teleport charm (subtype 29, which the tooltip offers as the
	 * shortcut), and the quest log's reward slots for gold and experience (ShopScreen draws a
	 * quest's first two reward amounts as templates 190 and 192).
	 */
	static final int TELEPORT = 16, GOLD = 190, EXP = 192;
	/** The shortcut menu's id (SubMenuScreen answers it with -25 and the shortcut item's bag slot). */
	static final int SHORTCUT_MENU = 30000;
	/** The NPCs: their names and kinds (GameData.units rows: kind >= 2 draws its name; the units between are blank), after the two preview units 0 and 1. */
	static final String[] NAMES = { "Trưởng làng", "Thương nhân", "Người lạ", "Người gác rừng", "Người nuôi thú" };
	/** The auto-play window's level-10 buttons walk to kind 99 (charms, selling: its menu row 1) and 28 (the squad: row 0) (ShopMenu 3000-3002, handleDialogOpen). */
	static final int[] KINDS = { 2, 99, 4, 5, 28 };
	static final int UNITS = 100;
	/** The char cut (and the client cut, for DialogScreen's speaker) of an NPC's body. */
	static final int BODY = 980; // not 420..431: ItemTooltip draws those client cuts as its stars
	/** The NPCs' placeholder colour (the players' bodies are blue). */
	static final int COLOUR = 0xFFC08A20;
	/** The char cuts of the marks above an NPC: MARKS a quest to take (yellow), MARKS + 1 one to hand in (green). */
	static final int MARKS = 421;
	/** Per map id: the NPCs on it, {kind, x, y}; the index in this list is the NPC's id on the wire. */
	static final int[][][] ON_MAP = { { { 2, 320, 220 }, { 99, 520, 260 }, { 4, 720, 320 }, { 28, 420, 200 } }, { { 5, 500, 350 } } };

	/**
	 * The NPC menus: per NPC (as NAMES), its rows {label, action}. Actions:
	 * "quest" (the quest text this NPC has for the character), "screen <subtype>" (8, a screen of
	 * PacketHandler.handlePacket that needs no body, e.g. 44 the quest log), "shop <list type>"
	 * (Items.shop: handlePacket 0-7, 18, 19, 30 with their lists), "reserve" (Items.reserveBag: the reserve bag, 50), "market scores" / "market wheel" /
	 * "market store" (Market: the high scores 57, the bonus wheel 48, the card store 39), "prompt heal" (82, answered by
	 * 53 [-4, row]), "menu way" (83, answered by 5 [row]), "menu class" (83 of the classes after
	 * "Tân thủ", answered by 5 [row]: a beginner takes that class), "services" (81 with id -1: SubMenuScreen's
	 * fixed sub-menus, row n its case n, see SERVICES), "say <text>" (3). choose() is the one
	 * place where a row leads to a screen: a row for another screen adds its action there.
	 */
	static final String[][][] MENUS = {
			{ { "Nhiệm vụ", "quest" }, { "Nhật ký nhiệm vụ", "screen 44" }, { "Hỏi đường", "menu way" }, { "Bảng xếp hạng", "market scores" }, { "Dịch vụ", "services" }, { "Chọn nghề", "menu class" }, { "Lập bang hội", "screen 46" } },
			{ { "Nhiệm vụ", "quest" }, { "Mua bán", "shop 0" }, { "Hồi phục", "prompt heal" }, { "Vòng quay may mắn", "market wheel" }, { "Nạp thẻ", "market store" }, { "Rương đồ", "reserve" },
					// the crafting rows (Crafting): its materials' shop and the screens the server opens
					{ "Nguyên liệu rèn", "shop 2" }, { "Tẩy luyện", "screen 45" }, { "Ghép thuộc tính", "screen 62" }, { "Nâng cấp thú", "screen 43" }, { "Khảm ngọc", "screen 38" },
					{ "Đổi vàng", "screen 60" }, { "Đổi ngọc", "screen 63" }, { "Đổi xu", "screen 64" }, { "Đổi điểm", "screen 65" },
					{ "Đổi ngọc số lượng lớn", "screen 66" }, { "Đổi vàng số lượng lớn", "screen 67" }, { "Dùng túi vàng", "screen 37" } },
			{ { "Nhiệm vụ", "quest" }, { "Trò chuyện", "say Ta chỉ là kẻ qua đường thôi." }, { "Xếp hạng vật phẩm", "market 8" }, { "Chọn quà", "market 31" },
					{ "Mã quà tặng", "market 55" }, { "Đổi số lượng", "market 52" }, { "Gửi lời nhắn", "market 35" }, { "Kết quả thi đấu", "market 36" },
					{ "Tìm người", "market 51" }, { "Thông báo", "market 58" } },
			{ { "Nhiệm vụ", "quest" }, { "Trò chuyện", "say Rừng Xanh dạo này yên bình lắm." } }, { { "Nâng cấp thú", "screen 43" } } };

	/**
	 * The rows of the fixed menu (81 id -1): row n is SubMenuScreen's case n (0-3 the shop lists
	 * by kind, 4-6 and 8 rank lists, 7 and 9 the bag, 10 the smith's screens, 11 the bonus wheel,
	 * 12 has no case and only closes, 13 the gift exchange, 14 the lucky wheel, 15 TradeWindow).
	 */
	static final String[] SERVICES = { "Vũ khí", "Trang phục", "Trang sức", "Thú cưỡi và thời trang", "Xếp hạng theo độ khó",
			"Thử thách hệ", "Nhiệm vụ hệ", "Túi đồ", "Xếp hạng vật phẩm", "Hành trang", "Lò rèn", "Vòng thưởng", "Đóng",
			"Đổi quà", "Vòng quay may mắn", "Bảng xếp hạng" };

	/**
	 * Quest records (GameData.heroes), in loadData's order: title, level, giver NPC kind, giver's
	 * map, x, y to stand on, accept text (-1), finish text (-2), hint, 4 reward amounts (gold and
	 * experience; the other two none), reward item ("template@equipped@time@count@type@upgrade"),
	 * then the steps {kind (5 talk to the NPC, 1 kill the monster), name, NPC kind or monster template, item, map, count, -, x, y, label (the side panel's link), text}.
	 * Texts: "\n" separates the lines, "k@" names the NPC kind who speaks, # the name, $ the class.
	 */
	static final Object[][] QUESTS = {
			{ "Lời chào của trưởng làng", 0, 2, 0, 300, 220,
					"2@Chào #! Làng ta đang cần một ~ như ngươi, một $ dũng cảm.\\n2@Hãy đến gặp Thương nhân ở phía đông làng.",
					"2@Làm tốt lắm, #. Đây là chút quà cho ngươi.", "Quay về gặp Trưởng làng.", 50, 60, "0@false@0@3@0@0",
					new Object[][] { { 5, "Gặp Thương nhân", 99, 0, 0, 1, 0, 500, 260, "Gặp Thương nhân", "99@À, ngươi là người trưởng làng nhắc tới.\\nCảm ơn, tôi sẽ giúp mọi người." } } },
			{ "Người lạ mặt", 0, 2, 0, 300, 220,
					"2@Có một người lạ đứng ở rìa làng.\\n2@Hãy hỏi xem hắn muốn gì.",
					"2@Hắn đã đi rồi sao? Cảm ơn ngươi, #.", "", 80, 100, "2@false@0@0@0@0",
					new Object[][] { { 5, "Hỏi chuyện Người lạ", 4, 0, 0, 1, 0, 700, 320, "Hỏi chuyện Người lạ", "4@Ta chỉ đi ngang qua thôi.\\n4@Ta đi đây." } } },
			{ "Giao hàng", 0, 99, 0, 500, 260,
					"99@Nhờ ngươi mang thư này cho Người gác rừng ở Rừng Xanh.",
					"99@Thư đã tới nơi, cảm ơn #.", "Mang 2 Bình máu nhỏ về cho Thương nhân.", 120, 150, TELEPORT + "@false@0@3@0@0",
					new Object[][] { { 5, "Đưa thư cho Người gác rừng", 5, 0, 1, 1, 0, 500, 350, "Đưa thư cho Người gác rừng", "5@Thư của Thương nhân à? Tốt lắm." },
							{ 1, "Đánh Heo rừng lấy Bình máu nhỏ", 0, Combat.HP_POTION, 0, 2, 0, 350, 260, "Đánh Heo rừng lấy Bình máu nhỏ", "" } } } };

	/** The quest and NPC state of one character (kept with it), and the menu or prompt it was last shown. */
	static final class State {
		int line;
		/** -1: not taken; 0..steps-1: the step; steps: done, to be handed in. */
		int step = -1;
		int progress;
		/** NPC kinds that have left for this character (state 6). */
		final Set<Integer> gone = new HashSet<>();
		String menu;
		String prompt;
		/** The quest text last sent (89): -1 offer, -2 hand in, n a step; what 11 and 10 answer. */
		int text = -3;
		/** The screen (handlePacket subtype) last opened for it (8), -1 after a quest text: ItemSetScreen's -34 and BagPage's 10 are read by it. */
		int screen = -1;
		/** The bag slot of the teleport charm whose use (116) opened the shortcut menu: the one -25 takes. */
		int charm = -1;
	}

	private Npcs() {
	}

	/** loadState's NPC list: count, then state (6 = gone), kind, x, y per NPC of the character's map. */
	static void onMap(Wire.Out o, StandInServer.Hero hero) throws IOException {
		int[][] npcs = npcs(hero.mapId);
		o.s(npcs.length);
		for (int[] n : npcs) o.b(hero.npc.gone.contains(n[0]) ? 6 : 0).s(n[0]).s(n[1]).s(n[2]);
	}

	private static int[][] npcs(int mapId) {
		return mapId >= 0 && mapId < ON_MAP.length ? ON_MAP[mapId] : new int[0][];
	}

	/** The colour of column x (units) of the sheet "char_4" from column 24: the NPC body, then the two marks. */
	static int colour(int x) {
		return x < 48 ? COLOUR : x < 56 ? 0xFFFFE030 : 0xFF40E060;
	}

	/**
	 * GameData.triggers row for effect 112 / 113 (the NPC marks refreshSlots puts on an NPC): kind
	 * 4, one part, the AnimatedSprite2 of the same id from frame 0, no offset; false for others.
	 */
	static boolean mark(Wire.Out o, int effect) throws IOException {
		if (effect != 112 && effect != 113) return false;
		o.b(4).b(1).s(effect).b(0).b(0);
		return true;
	}

	/** GameData.areas row 112 / 113: layer 3, eight frames of the mark's char cut; false for others. */
	static boolean markFrames(Wire.Out o, int id) throws IOException {
		if (id != 112 && id != 113) return false;
		o.b(3).b(8);
		for (int k = 0; k < 8; ++k) o.s(MARKS + id - 112).b(0);
		return true;
	}

	/** GameData.units rows 2..UNITS-1 (by NPC kind): name, unused, frame group 0, hp, mp, unused. */
	static void units(Wire.Out o) throws IOException {
		for (int kind = 2; kind < UNITS; ++kind) {
			int k = at(kind);
			o.str(k < 0 ? "" : NAMES[k]).str("").s(0).i(100).i(0).s(0);
		}
	}

	/** The index of the NPC of this kind in NAMES and MENUS, or -1. */
	static int at(int kind) {
		for (int k = 0; k < KINDS.length; ++k) if (KINDS[k] == kind) return k;
		return -1;
	}

	/**
	 * GameData.onGameEvent: one frame group (0, the NPC units): 24x48, one animation state of one
	 * frame, one part drawing the char cut BODY at the NPC's foot.
	 */
	static void frameGroups(Wire.Out o) throws IOException {
		o.s(24).s(48); // group 0 (Records writes the count: the monsters' groups follow)
		o.b(1).b(1).b(0); // animations: state 0 -> part 0
		o.b(1).b(1).s(BODY).b(0); // parts: one triangle, the body, angle 0, no offsets
	}

	/** GameData.heroes: the quest records. */
	static void quests(Wire.Out o) throws IOException {
		o.s(QUESTS.length);
		for (Object[] q : QUESTS) {
			o.str((String) q[0]).s((Integer) q[1]).s((Integer) q[2]).s((Integer) q[3]).s((Integer) q[4]).s((Integer) q[5]);
			o.str((String) q[6]).str((String) q[7]).str((String) q[8]).i((Integer) q[9]).i((Integer) q[10]).i(0).i(0).str((String) q[11]);
			Object[][] steps = (Object[][]) q[12];
			o.b(steps.length);
			for (Object[] st : steps) {
				o.b((Integer) st[0]).str((String) st[1]);
				for (int k = 2; k < 9; ++k) o.s((Integer) st[k]);
				o.str((String) st[9]).str((String) st[10]);
			}
		}
	}

	/** World requests of this part: 54 talk, 53 menu row / prompt answer, 5 menu answer, 11 / 10 / 12 quest dialog, 9 abandon. */
	static void request(StandInServer server, StandInServer.Session s, byte type, Wire.In p) throws IOException {
		State st = s.hero.npc;
		switch (type) {
		case 54: talk(s, p.s()); break;
		case 53: {
			int menu = p.s(), row = p.b();
			if (menu == -4) prompt(s, st.prompt, row);
			else choose(server, s, menu, row);
			break;
		}
		case 5: menu(s, st.menu, p.b()); break;
		case 11: confirm(server, s); st.text = -3; break; // Đồng ý (the offer's button)
		case 10: // Hủy: declines an offer; the hand-in text's only button, so it hands the quest in
			if (st.screen == 42 && p.available() > 0) handIn(server, s, p); // BagPage's confirm: n, n x bag slot
			else if (st.text == -2) confirm(server, s);
			else if (st.text == -1 && st.step < 0) s.message("Khi nào sẵn sàng hãy quay lại nhé.", -123);
			st.text = -3;
			break;
		case 12: talked(s); break;
		case 9: abandon(s); break;
		case -25: { // the shortcut menu: the shortcut item's bag slot (another item's when the charm was used from the bag), [the parent row,] the row
			p.s();
			int row = p.b();
			if (p.available() > 0) row = p.b();
			teleport(s, s.hero.npc.charm, row);
			break;
		}
		default: break;
		}
	}

	/** 54 id: the NPC's menu (81: id, rows split on ";"). */
	private static void talk(StandInServer.Session s, int id) throws IOException {
		int[] n = npc(s, id);
		if (n == null) return;
		StringBuilder rows = new StringBuilder();
		for (String[] row : MENUS[at(n[0])]) rows.append(rows.length() > 0 ? ";" : "").append(row[0]);
		s.send(81, new Wire.Out().s(id).str(rows.toString()));
	}

	/** The NPC with this id on the character's map, or null (none, or gone for it). */
	private static int[] npc(StandInServer.Session s, int id) {
		int[][] npcs = npcs(s.hero.mapId);
		return id >= 0 && id < npcs.length && !s.hero.npc.gone.contains(npcs[id][0]) ? npcs[id] : null;
	}

	/** 53 id, row: what the row of that NPC's menu does. */
	private static void choose(StandInServer server, StandInServer.Session s, int id, int row) throws IOException {
		int[] n = npc(s, id);
		String[][] rows = n == null ? new String[0][] : MENUS[at(n[0])];
		if (row < 0 || row >= rows.length) return;
		String action = rows[row][1];
		State st = s.hero.npc;
		if (action.equals("quest")) {
			quest(s, n[0]);
		} else if (action.startsWith("screen ")) {
			st.screen = Integer.parseInt(action.substring(7));
			s.send(8, new Wire.Out().b(st.screen));
		} else if (action.startsWith("shop ")) {
			Items.shop(s, Integer.parseInt(action.substring(5)));
		} else if (action.equals("reserve")) {
			Items.reserveBag(s);
		} else if (action.equals("market scores")) {
			server.market.highScores(s);
		} else if (action.equals("market wheel")) {
			server.market.wheel(s);
		} else if (action.equals("market store")) {
			server.market.store(s);
		} else if (action.equals("prompt heal")) {
			st.prompt = "heal";
			s.send(82, new Wire.Out().str("Hồi phục máu và năng lượng với giá 10 vàng?").str("Đồng ý;Thôi"));
		} else if (action.equals("menu way")) {
			st.menu = "way";
			StringBuilder names = new StringBuilder();
			for (int[] other : npcs(s.hero.mapId)) names.append(names.length() > 0 ? ";" : "").append(NAMES[at(other[0])]);
			s.send(83, new Wire.Out().str("Ngươi muốn tìm ai?").str(names.toString()));
		} else if (action.equals("menu class")) {
			st.menu = "class";
			s.send(83, new Wire.Out().str("Ngươi muốn theo nghề nào?").str(String.join(";", java.util.Arrays.copyOfRange(Records.CLASSES, 1, Records.CLASSES.length))));
		} else if (action.equals("services")) {
			s.send(81, new Wire.Out().s(-1).str(String.join(";", SERVICES)));
		} else if (action.startsWith("market ")) {
			server.market.npcRow(s, Integer.parseInt(action.substring(7)));
		} else if (action.startsWith("say ")) {
			s.message(action.substring(4), 0);
		}
	}

	/** 53 -4 row: the answer to the prompt last shown. */
	private static void prompt(StandInServer.Session s, String prompt, int row) throws IOException {
		s.hero.npc.prompt = null;
		if ("heal".equals(prompt) && row == 0) {
			if (s.hero.gold < 10) {
				s.message("Không đủ vàng.", 0);
				return;
			}
			s.hero.gold -= 10;
			s.hero.items.hp = Items.MAX_HP; // the server's own hp too, which a monster's next hit counts down from
			s.hero.items.mp = Items.MAX_MP;
			s.send(30, new Wire.Out().i(s.hero.gold));
			s.send(29, new Wire.Out().i(s.hero.id).i(Items.MAX_HP)); // onHpUpdate, as a potion's (19 finds only other characters)
			s.send(32, new Wire.Out().i(s.hero.id).i(Items.MAX_MP).i(Items.MAX_MP));
			s.message("Đã hồi phục.", -123);
		} else {
			s.message("Hẹn gặp lại.", -123);
		}
	}

	/** 5 row: the answer to the menu last shown. */
	private static void menu(StandInServer.Session s, String menu, int row) throws IOException {
		s.hero.npc.menu = null;
		int[][] npcs = npcs(s.hero.mapId);
		if ("way".equals(menu) && row >= 0 && row < npcs.length) {
			s.message(NAMES[at(npcs[row][0])] + " đứng ở (" + npcs[row][1] + ", " + npcs[row][2] + ").", 0);
		} else if ("class".equals(menu) && row >= 0 && row < Records.CLASSES.length - 1) {
			if (s.hero.heroClass != 0) {
				s.message("Ngươi đã là " + Records.CLASSES[s.hero.heroClass] + " rồi.", 0);
				return;
			}
			s.hero.heroClass = (byte) (row + 1);
			s.classTaken();
			s.message("Ngươi đã trở thành " + Records.CLASSES[row + 1] + ".", 0);
		}
	}

	private static Object[][] steps(int line) {
		return (Object[][]) QUESTS[line][12];
	}

	/** The quest text an NPC of this kind has for the character (89: -1 accept, -2 hand in, n a step), or a word. */
	private static void quest(StandInServer.Session s, int kind) throws IOException {
		State st = s.hero.npc;
		if (st.line < QUESTS.length) {
			Object[][] steps = steps(st.line);
			boolean giver = (Integer) QUESTS[st.line][2] == kind;
			st.text = st.step < 0 && giver ? -1 : st.step >= steps.length && giver ? -2 : st.step >= 0 && st.step < steps.length
					&& (Integer) steps[st.step][0] == 5 && (Integer) steps[st.step][2] == kind ? st.step : -3;
			if (st.text == -2 && items(st.line).length > 0) { // a quest with item steps is handed in through BagPage
				st.text = -3;
				st.screen = 42;
				s.send(8, new Wire.Out().b(42));
				return;
			}
			if (st.text != -3) {
				st.screen = -1;
				s.send(89, new Wire.Out().b(st.text));
				return;
			}
		}
		s.message(NAMES[at(kind)] + ": Ta không có việc gì cho ngươi lúc này.", 0);
	}

	/**
	 * 11 / 10 after the quest texts: take the quest offered (-1), or hand in a finished one for its
	 * reward (-2): the item (40), the gold (30) and the experience (44, Combat.gain).
	 */
	private static void confirm(StandInServer server, StandInServer.Session s) throws IOException {
		State st = s.hero.npc;
		if (st.line >= QUESTS.length) return;
		if (st.text == -1 && st.step < 0) {
			st.step = 0;
			st.progress = 0;
			progress(s);
		} else if (st.text == -2 && st.step >= steps(st.line).length) {
			String[] reward = ((String) QUESTS[st.line][11]).split("@");
			int template = Integer.parseInt(reward[0]), count = Math.max(1, Integer.parseInt(reward[3]));
			int slot = Items.target(s.hero.bag, template, s.hero.items.bagSize);
			if (slot < 0) {
				s.message("Túi đồ đã đầy.", 0);
				return;
			}
			int[] stack = s.hero.bag.get(slot);
			if (stack != null) stack[1] += count;
			else s.hero.bag.put(slot, new int[] { template, count });
			s.bag();
			int gold = (Integer) QUESTS[st.line][9], exp = (Integer) QUESTS[st.line][10];
			s.hero.gold += gold;
			s.send(30, new Wire.Out().i(s.hero.gold));
			server.combat.gain(s.hero, exp);
			s.message("Hoàn thành nhiệm vụ " + QUESTS[st.line][0] + ", nhận được " + gold + " vàng, " + exp + " kinh nghiệm và " + Records.ITEMS[template][0] + ".", -123);
			st.line++;
			st.step = -1;
			st.progress = 0;
			progress(s);
		}
	}

	/** The item steps of a quest line (kinds 1, 2, 10, 12, as BagPage lists them at the hand-in): {template, count}. */
	private static int[][] items(int line) {
		return java.util.Arrays.stream(steps(line)).filter(st -> java.util.Set.of(1, 2, 10, 12).contains(st[0]))
				.map(st -> new int[] { (Integer) st[3], (Integer) st[5] }).toArray(int[][]::new);
	}

	/**
	 * 10 n, n x bag slot (BagPage's confirm, 8/42 open): the items cover the finished quest's item
	 * steps, which take their counts; then the quest is handed in as after its text (the reward,
	 * 40 bag, 3, 63). First 26 with the placed slots closes BagPage (it hands its items back) and
	 * empties them; 40 then shows what is left. Short: 3 (which closes the page), 40.
	 */
	private static void handIn(StandInServer server, StandInServer.Session s, Wire.In p) throws IOException {
		State st = s.hero.npc;
		java.util.List<Integer> slots = new java.util.ArrayList<>();
		for (int n = p.b(), k = 0; k < n; ++k) slots.add((int) p.s());
		int[][] need = st.line < QUESTS.length && st.step >= steps(st.line).length ? items(st.line) : new int[0][];
		if (need.length == 0) {
			s.message("Không có vật phẩm nào cần nộp.", 0);
			s.bag();
			return;
		}
		for (int[] it : need) {
			int have = 0;
			for (int slot : slots) if (s.hero.bag.containsKey(slot) && s.hero.bag.get(slot)[0] == it[0]) have += s.hero.bag.get(slot)[1];
			if (have < it[1]) {
				s.message("Chưa đủ " + it[1] + " " + Records.ITEMS[it[0]][0] + ".", 0);
				s.bag(); // the message closes BagPage without handing its items back
				return;
			}
		}
		for (int[] it : need) {
			int left = it[1];
			for (int slot : slots) {
				int[] there = s.hero.bag.get(slot);
				if (left == 0 || there == null || there[0] != it[0]) continue;
				int used = Math.min(left, there[1]);
				left -= used;
				if ((there[1] -= used) == 0) s.hero.bag.remove(slot);
			}
		}
		Wire.Out o = new Wire.Out().b(slots.size());
		for (int slot : slots) o.s(slot);
		s.send(26, o);
		st.screen = -1;
		st.text = -2;
		confirm(server, s);
		st.text = -3;
	}

	/** 12 (DialogScreen closed on a talk step): the step is done; an NPC the step sends away leaves (65). */
	private static void talked(StandInServer.Session s) throws IOException {
		State st = s.hero.npc;
		if (st.line >= QUESTS.length || st.step < 0 || st.step >= steps(st.line).length) return;
		Object[] step = steps(st.line)[st.step];
		if ((Integer) step[0] != 5) return;
		st.step++;
		st.progress = 0;
		progress(s);
		int kind = (Integer) step[2];
		if (kind == 4) leave(s, kind, true); // the stranger goes away once asked
	}

	/** A monster of this template died by the character's hand (Combat): a kill step counts it (63), and is done at its count. */
	static void killed(StandInServer.Session s, int template) throws IOException {
		State st = s.hero.npc;
		if (st.line >= QUESTS.length || st.step < 0 || st.step >= steps(st.line).length) return;
		Object[] step = steps(st.line)[st.step];
		if ((Integer) step[0] != 1 || (Integer) step[2] != template) return;
		if (++st.progress >= (Integer) step[5]) {
			st.step++;
			st.progress = 0;
		}
		progress(s);
	}

	/** 9 (the quest log's "Hủy nhiệm vụ"): the quest goes back to not taken; NPCs it sent away come back. */
	private static void abandon(StandInServer.Session s) throws IOException {
		State st = s.hero.npc;
		if (st.line >= QUESTS.length || st.step < 0) return;
		st.step = -1;
		st.progress = 0;
		progress(s);
		for (Integer kind : st.gone.toArray(new Integer[0])) leave(s, kind, false);
	}

	/** 65 id, state: an NPC leaves (6) or comes back (0) for this character. */
	private static void leave(StandInServer.Session s, int kind, boolean gone) throws IOException {
		if (gone) s.hero.npc.gone.add(kind);
		else s.hero.npc.gone.remove(kind);
		int[][] npcs = npcs(s.hero.mapId);
		for (int k = 0; k < npcs.length; ++k) if (npcs[k][0] == kind) s.send(65, new Wire.Out().s(k).b(gone ? 6 : 0));
	}

	/**
	 * 116 on a teleport charm (Items.use), from the bag's tooltip or the "Dùng" shortcut (1084):
	 * the shortcut menu (81 with id 30000) of the maps, whose choice comes back as -25.
	 */
	static void charm(StandInServer.Session s, int slot) throws IOException {
		s.hero.npc.charm = slot;
		s.send(81, new Wire.Out().s(SHORTCUT_MENU).str(String.join(";", Records.MAPS)));
	}

	/** -25 row: the teleport charm in that bag slot (the one used) takes the character to map row (its first spot), and one is used up (40). */
	private static void teleport(StandInServer.Session s, int slot, int row) throws IOException {
		int[] it = s.hero.bag.get(slot);
		if (it == null || it[0] != TELEPORT || row < 0 || row >= Records.MAPS.length) return;
		if (--it[1] == 0) s.hero.bag.remove(slot);
		s.bag();
		s.hero.mapId = (short) row;
		s.hero.x = 200;
		s.hero.y = 200;
		s.enterMap();
	}

	/** 63 (handleRoomChange): quest line, step, progress. */
	static void progress(StandInServer.Session s) throws IOException {
		State st = s.hero.npc;
		s.send(63, new Wire.Out().s(st.line).b(st.step).s(st.progress));
	}
}
