/*
 * Stand-in for the game's server (not part of the client; the real server is not in the project).
 * The stored records that the server hands the client (dispatch type 1): the data table
 * "arr_data_game" in GameData.loadData's read order and the bitmap fonts "font_0".."font_13" in
 * BitmapFont2.loadFont's layout (drawn with FreeType from assets/tahoma.ttf) and placeholder sheets (mini map, "char_4",
 * "client_2" with the client sprites of the start, login, character and world scenes) at start (the
 * map records are Maps').
 */
package com.game.server;

import com.badlogic.gdx.graphics.g2d.freetype.FreeType;
import com.badlogic.gdx.utils.GdxNativesLoader;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

final class Records {
	/** Class names (GameData.levels): 0 is the starting class, 1..5 match Strings.typeDescriptions. */
	static final String[] CLASSES = { "Tân thủ", "Chiến binh", "Cung thủ", "Pháp sư", "Sát thủ", "Tu sĩ" };
	/** Class icons (GameData.cards): TeamEditScreen.iconIds, row 0 then row 1. */
	static final short[] CARDS = { 87, 88, 89, 90, 91, 92, 68, 69, 70, 71, 72, 73 };
	/** Item templates (GameData.items): name, info; 0 and 1 are stackable potions, 2 a weapon, 3 armour, 4 a material, 5 a bag expansion, 6 a hat, 7 a herb (gathered). */
	static final String[][] ITEMS = Crafting.spread(new String[][] { { "Bình máu", "Hồi 100 máu." }, { "Bình năng lượng", "Hồi 50 năng lượng." }, { "Kiếm gỗ", "Vũ khí tập luyện." },
			{ "Áo vải", "Giáp tập luyện." }, { "Quặng sắt", "Nguyên liệu rèn." }, { "Túi mở rộng", "Thêm 9 ô túi đồ." }, { "Mũ vải", "Mũ tập luyện." },
			{ "Thảo dược", "Hái từ cây thuốc." },
			// the crafting templates (Crafting: the ids the crafting screens name; the ids between are left empty)
			{ "Nhẫn bạc", "Tẩy luyện được hai dòng thuộc tính." }, { "Đá cường hóa", "Nguyên liệu cường hóa." }, { "Đá hợp thành", "Chuyển cấp cường hóa sang vật phẩm khác." },
			{ "Thú cưng", "Thú nâng cấp từ nguyên liệu." }, { "Ngọc khảm", "Khảm vào bùa hộ mệnh." }, { "Bùa hộ mệnh", "Mang thuộc tính của ngọc đã khảm." },
			{ "Bình máu nhỏ", "Hồi 100 máu; tự dùng khi máu thấp." }, { "Bình năng lượng nhỏ", "Hồi 50 năng lượng; tự dùng khi năng lượng thấp." }, // Combat's potions
			{ "Dây chuyền may mắn", "Trang sức; đổi quà được." }, { "Đá tẩy luyện", "Nguyên liệu tẩy luyện." }, { "Bùa bảo hiểm", "Giữ cấp khi cường hóa thất bại." },
			{ "Phù truyền tống", "Dùng để tới bản đồ đã chọn." }, { "Vàng", "Vàng thưởng nhiệm vụ." }, { "Kinh nghiệm", "Kinh nghiệm thưởng nhiệm vụ." }, // Npcs: the shortcut menu's charm, the quest log's reward slots
			{ "Túi vàng", "Dùng được 100 vàng." }, { "Tinh thạch", "Nguyên liệu ghép thuộc tính vũ khí." },
			{ "Bùa cuồng nộ", "Bùa tự dùng của tự động (cấp 10)." }, // Items: the charm the auto-play window's "Mua bùa" buys
			// Market's lucky wheel (SpinPanel): the prizes its slots show; the ticket the bonus wheel's prize box counts (Market.TICKET)
			{ "Bùa may mắn", "Quà vòng quay." }, { "Mảnh vũ khí", "Quà vòng quay." }, { "Mảnh giáp", "Quà vòng quay." }, { "Mảnh trang sức", "Quà vòng quay." },
			{ "Rương quà", "Quà vòng quay." }, { "Vé thưởng", "Ô phần thưởng của vòng quay thưởng đếm vé này." }, { "Ngọc quý", "Quà vòng quay." } }, new String[] { "", "" });
	/**
	 * Per template: stackable (1), subtype (0..15 the wear slot, MenuScreen's order: 0 hat, 1 weapon, 2 armour; 26 / 27 hp / mp
	 * potions, which the tooltip offers as the shortcut; 22 / 23 the small hp / mp potions, which the HUD counts and the
	 * auto-potions use (PacketHandler); 21 a material, no use (a gathered herb, bound, is one unit of the squad's auto-fill); 24 a charm (auto-play's buff); 28 a bag
	 * expansion; 29 the teleport charm, whose use opens a menu; 30 nothing), strength (the weapon's body part index in the zone table).
	 */
	static final int[][] ITEM_KINDS = Crafting.spread(new int[][] { { 1, 26, 0 }, { 1, 27, 0 }, { 0, 1, 5 }, { 0, 2, 0 }, { 1, 21, 0 }, { 0, 28, 0 }, { 0, 0, 0 }, { 0, 21, 0 },
			{ 0, 13, 0 }, { 0, 21, 0 }, { 0, 25, 0 }, { 0, 15, 0 }, { 0, 11, 0 }, { 0, 11, 0 }, { 1, 22, 0 }, { 1, 23, 0 }, { 0, 3, 0 }, { 1, 30, 0 }, { 0, 30, 0 }, { 1, 29, 0 }, { 1, 30, 0 }, { 1, 30, 0 }, { 1, 30, 0 }, { 1, 30, 0 }, { 1, 24, 0 },
			{ 1, 30, 0 }, { 0, 30, 0 }, { 0, 30, 0 }, { 0, 30, 0 }, { 1, 30, 0 }, { 1, 30, 0 }, { 1, 30, 0 } }, new int[] { 0, 30, 0 }); // ring (13), stones (21 enhance, 25 combine), pet (15), inlay gem and amulet (11), necklace (3, an accessory), the small potions (22, 23), re-roll stones, insurance charm (30), the teleport charm (29), gold, experience, the ticket (176), the gold bag (30: BagScreen takes it by template) and gems (30)
	/** The gold bag's icon: 600 + 310 would be emoticon 910's. */
	static final int GOLD_BAG_ICON = 710;
	/** Skill templates (GameData.shops). */
	static final String[] SKILLS = { "Đánh thường", "Chém mạnh", "Cuồng nộ" };
	/** The client sprite of skill 0's icon; the others follow. */
	static final int SKILL_ICON = 640;
	/** Map names (GameData.texts): map id = index. */
	/** Buffs (GameData.buffs): SpinPanel's five prizes. */
	static final String[] BUFFS = { "Tăng công", "Tăng thủ", "Tăng máu", "Tăng tốc", "May mắn" };
	/** BonusWheelPanel's prize rows (GameData.paths): amount by prize type 0..3, then the multiplier (row 4). */
	static final int[][] WHEEL = { { 500, 300, 200, 100, 50, 20 }, { 50, 30, 20, 10, 5, 2 }, { 5000, 3000, 2000, 1000, 500, 200 }, { 4, 3, 2, 1, 0, 0 }, { 10, 5, 4, 3, 2, 1 } };
	/** The market's categories (GameData.stringLists): all, gear (wear slots), potions, other. */
	static final String[] MARKET_KINDS = { "Tất cả", "Trang bị", "Thuốc", "Khác" };
	static final String[] MAPS = { "Làng Khởi Đầu", "Rừng Xanh" };
	/** Each map's kind (MenuEntry.kind): 0 a peaceful map (PvP only between ranked characters); 6, 7, 10 fighting maps. */
	static final int[] MAP_KINDS = { 0, 0 };
	static final int PROTOCOL = 1;
	/** Part indices the zone table covers: class/gender parts 0..6 and the item templates' strength/agility (+ class). */
	private static final int ZONES = 16;
	/** Point size at density 1 and style of each font slot 0..13 (0 default, 1 bold, 2 italic, 3 small, 13 map labels and links: 7 high, as the small map lifts a colliding label 6 and the card form keeps 21 for its right link). */
	private static final int[] SIZES = { 10, 10, 10, 9, 12, 11, 11, 8, 8, 12, 14, 9, 9, 6 };
	private static final int[] STYLES = { Font.PLAIN, Font.BOLD, Font.ITALIC, Font.PLAIN, Font.BOLD, Font.PLAIN, Font.BOLD, Font.PLAIN, Font.BOLD, Font.PLAIN, Font.BOLD, Font.PLAIN, Font.BOLD, Font.PLAIN };
	private static final Map<Integer, byte[][]> fontsByScale = new HashMap<>();
	private static Font baseFont;

	private Records() {
	}

	/** GameData.loadData reads these fields in this order; tables the start does not use are empty. */
	static byte[] dataGame(String serverName, int port) throws IOException {
		Wire.Out o = new Wire.Out();
		o.b(CARDS.length);
		for (short id : CARDS) o.s(id);
		o.b(BUFFS.length);
		for (String name : BUFFS) o.str(name);
		o.b(CLASSES.length);
		for (String name : CLASSES) o.str(name).b(0).s(0);
		Npcs.quests(o); // heroes
		o.s(MAPS.length);
		for (int k = 0; k < MAPS.length; ++k) o.str(MAPS[k]).b(0).b(MAP_KINDS[k]); // texts: label, unused, kind
		Crafting.bonuses(o); // skills (the lines a skill template's target names show, items' bonus lines): format, type, category, index list
		// missions (buffs, TimedBar.getInfo): name, path, type, icon (client sprite), effect (0 none)
		o.b(Combat.BUFFS.length);
		for (int k = 0; k < Combat.BUFFS.length; ++k) o.str((String) Combat.BUFFS[k][0]).str("").b(20 + k).s(620 + k).s(0);
		o.s(ITEMS.length);
		for (int k = 0; k < ITEMS.length; ++k) {
			// name, info, stackable, category (2: either gender may use it; 21 the materials, which the squad's auto-fill takes), subtype, rarity,
			// spriteId (its icon in "client_2"), level (0: a new character may use it), strength, agility
			o.str(ITEMS[k][0]).str(ITEMS[k][1]).z(ITEM_KINDS[k][0] == 1).b(ITEM_KINDS[k][1] == 21 ? 21 : 2).b(ITEM_KINDS[k][1]).b(0).s(k == Crafting.GOLD_BAG ? GOLD_BAG_ICON : 600 + k).b(k == Items.BUFF_CHARM ? Items.BUFF_CHARM_LEVEL : 0).s(ITEM_KINDS[k][2]).s(0);
		}
		// sprites (monster and map-object templates, Combat.MOBS): unused, name, text (the
		// gathering's progress label), priority, layer, depth, alpha, kind (frame group), flags
		// (the gathering's time), two id lists
		o.s(Combat.MOBS.length);
		for (Object[] m : Combat.MOBS) o.s(0).str((String) m[0]).str("Đang hái " + ((String) m[0]).toLowerCase() + "...").b(0).b(0).b(0).b(0).s((Integer) m[1]).s(3000).str("0").str("0");
		// units: TeamEditScreen's preview is an AnimatedSprite of unit 0 or 1 (by the look byte),
		// so two entries must exist: name, unused, frame group (-1 none), hp, mp, unused
		o.s(Npcs.UNITS);
		for (int k = 0; k < 2; ++k) o.str("Nhân vật").str("").s(-1).i(100).i(50).s(0);
		Npcs.units(o);
		o.s(SKILLS.length); // quests (the skills' data, Spell.getData: the skill sort reads reward): title, info, target, type, subtype, count, reward
		// type 1: a skill on the user (the buff), 0 one on a target
		for (int k = 0; k < SKILLS.length; ++k) o.str(SKILLS[k]).str("").s(SKILL_ICON + k).b(Combat.SKILLS[k][3] == 0 ? 1 : 0).b(0).b(Character.SKILL_MAX).s(1);
		// shops (the skill templates; Player.readSkills falls back to template 1): priority (its
		// index), dataIndex, kind (the level: template l * SKILLS.length + k is skill k at level l), category, min level, duration, tier, level, flags, target names (skills entry, value)
		// (min level: the mp cost; duration: the cooldown; tier and level: the range, Combat.SKILLS; flags: one target)
		o.s(SKILLS.length * (Character.SKILL_MAX + 1));
		for (int k = 0; k < SKILLS.length * (Character.SKILL_MAX + 1); ++k) {
			int[] c = Combat.SKILLS[k % SKILLS.length];
			o.s(k).s(k % SKILLS.length).b(k / SKILLS.length).b(0).s(c[1]).i(c[2]).s(c[0]).s(c[0]).b(1).str("0," + (10 + 5 * k));
		}
		o.b(0); // scores
		// stringsById (client image cuts): all in group 2, cut from the placeholder sheet "client_2"
		// (the world scene releases the cuts of groups 0 and 1, the start's own, on entering)
		o.s(3).s(0).s(0).s(CLIENT.length);
		for (int k = 0; k < CLIENT.length; ++k) o.s(CLIENT[k][0]).b(CLIENT[k][1]).b(CLIENT[k][2]).s(CLIENT_AT[k][0]).s(CLIENT_AT[k][1]);
		// stringsByKey (char image cuts): SpriteCache.refreshCharCache splits these ids over its
		// loader threads and waits for six of them, so at least 29 ids are needed; they cut 1x1 from
		// the placeholder sheet "char_4".
		// Id 1 (the body of every character, GameData.rows[0]) is the whole sheet, the rest 1x1. All
		// in group 4 (sheet "char_4"): the world scene drops the cuts of groups 0..3 on entering.
		// The monster and effect cuts (Combat.CELLS) stand right of the body and the NPC's body on the same sheet.
		o.s(5).s(0).s(0).s(0).s(0).s(39 + Combat.CELLS.length + 4);
		o.s(CURSOR).b(8).b(8).s(64).s(0); // the tap's destination cursor (effect 184): the sheet's last 8 columns
		for (int id = 1; id <= 36; ++id) o.s(id).b(id == 1 ? 24 : 1).b(id == 1 ? 48 : 1).s(0).s(0);
		o.s(Npcs.BODY).b(24).b(48).s(24).s(0); // an NPC's body: the sheet's second 24 columns
		o.s(Npcs.MARKS).b(8).b(12).s(48).s(0).s(Npcs.MARKS + 1).b(8).b(12).s(56).s(0); // the quest marks above NPCs
		for (int k = 0, x = SHEET_LOOKS[4][0]; k < Combat.CELLS.length; x += (Integer) Combat.CELLS[k++][1]) o.s((Integer) Combat.CELLS[k][0]).b((Integer) Combat.CELLS[k][1]).b((Integer) Combat.CELLS[k][2]).s(x).s(0);
		for (int id = 891; id <= 893; ++id) o.s(id).b(24).b(24).s(0).s(0); // BonusWheelPanel's cursor: the sheet's top half
		o.b(MAPS.length); // tileSets (the mini map's labels): x, y on the mini map, map id, the marker (mapmini_1..3; 0 is the map itself)
		for (int k = 0; k < MAPS.length; ++k) o.s(30 + 60 * k).s(40 + 40 * k).s(k).b(1);
		// tileData: the frame order of each animState (Player.animState 0..5, PursuitEffect), two frames each
		o.b(8);
		for (int k = 0; k < 8; ++k) o.b(2).b(0).b(1);
		// animations (GameData.rows): two frames each (frame count read once); row 0 is the body, one
		// char cut (id 1 of "char_4"): id, layer, offset x, offset y, angle code
		o.b(2).s(1);
		for (int k = 0; k < 2; ++k) o.s(1).b(0).b(0).b(0).b(0);
		// animationSets: set 0 plays row 0
		o.s(1).b(1).s(0);
		// zones: Player.addSpriteFrame / addAnimation take a part index (class and gender, an item's
		// strength or agility) to the animation set on foot (0) and riding (1)
		o.s(ZONES);
		for (int k = 0; k < ZONES; ++k) o.s(0).s(0).s(0);
		o.s(0); // npcs
		o.s(Combat.EFFECTS); // areas: the AnimatedSprite2 effects 0..199 (the world's cursors 0 and 34 are sorted by their layer): layer 3, no frames
		for (int k = 0; k < Combat.EFFECTS; ++k) {
			if (Npcs.markFrames(o, k)) continue;
			if (k == 184) { // the world's destination cursor (PacketHandler's tap to walk): 30 frames of its char cut, played once
				o.b(3).b(30);
				for (int f = 0; f < 30; ++f) o.s(CURSOR).b(0);
				continue;
			}
			boolean mark = k == Combat.LEVEL_UP || k == Crafting.RESULT_EFFECT;
			o.b(3).b(mark ? 12 : 0);
			// the level-up's mark rises over 12 frames (char cut 41, y offset only); the item pages' result the same
			for (int f = 0; mark && f < 12; ++f) o.s(41).b(20).s(-40 - 2 * f);
		}
		// triggers (SkillEffect templates by effect id: the world's gate boxes are effect 110, level-up 84 and the item pages' result 114 (one
		// part playing the area of its id), others 85..113): kind 4 (drawn under the characters), no parts yet
		o.s(Combat.EFFECTS);
		for (int k = 0; k < Combat.EFFECTS; ++k) {
			if (Npcs.mark(o, k)) continue;
			o.b(4).b(k == Combat.LEVEL_UP || k == Crafting.RESULT_EFFECT ? 1 : 0);
			if (k == Combat.LEVEL_UP || k == Crafting.RESULT_EFFECT) o.s(k).b(0).b(0);
		}
		o.s(0); // maps
		o.s(Maps.GATES.length); // comboTable rows: the gates, each end's map and box, two unused shorts after each end
		for (short[] g : Maps.GATES) for (int k = 0; k < 10; ++k) {
			o.s(g[k]);
			if (k % 5 == 4) o.s(0).s(0);
		}
		// onGameEvent groups 0..10 (frame data of the sprites whose kind is the group): 0 the NPCs'
		// (Npcs), then the monsters': width, height, 7 animation rows (Enemy.state4) of one frame,
		// one part drawing the char cut
		o.s(11);
		Npcs.frameGroups(o);
		for (int g = 1; g <= 10; ++g) {
			Object[] mob = null;
			for (Object[] m : Combat.MOBS) if ((Integer) m[1] == g) mob = m;
			if (mob == null) {
				o.s(0).s(0).b(0).b(0);
				continue;
			}
			o.s((Integer) mob[7]).s((Integer) mob[8]).b(7);
			for (int k = 0; k < 7; ++k) o.b(1).b(0);
			o.b(1).b(1).s((Integer) mob[6]).b(0);
		}
		// readCells: the server list, one group with this server
		o.b(1).str("Máy chủ").b(1);
		o.b(0).str(serverName).str("localhost").s(port);
		o.i(0); // treeIds
		Crafting.tables(o); // intTableA..D, longTableA..D: the crafting screens' costs and material values
		for (int k = 0; k < 2; ++k) { // stringLists 0, 1: the market's categories (TrainingPanel)
			o.i(MARKET_KINDS.length);
			for (String c : MARKET_KINDS) o.str(c);
		}
		o.i(Combat.LEVELS.length); // longTableE: experience per level (the world HUD's bar, Player's level)
		for (long exp : Combat.LEVELS) o.l(exp);
		o.b(WHEEL.length); // paths
		for (int[] row : WHEEL) {
			o.i(row.length);
			for (int v : row) o.i(v);
		}
		o.b(PROTOCOL);
		for (int k = 0; k < ITEMS.length; ++k) o.s(0); // item intelligence
		o.b(PROTOCOL);
		return o.bytes();
	}

	/** Placeholder sheets that the start cuts (SpriteCache.buildMiniMap, refreshCharCache): the mini map and its three markers, and "char_4". */
	static final String[] SHEETS = { "mapmini_0", "mapmini_1", "mapmini_2", "mapmini_3", "char_4" };
	private static final int[][] SHEET_LOOKS = { { 120, 120, 0xFF3C6E3C }, { 8, 8, 0xFFFFD700 }, { 8, 8, 0xFFE03030 }, { 8, 8, 0xFF3080E0 }, { 72, 48, 0xFF3060C0 } };
	/** The char cut of the tap's destination cursor, magenta on "char_4". */
	static final int CURSOR = 990;

	/**
	 * Client sprites the start, login and character scenes draw: id, width, height (logical units, at most 255: the
	 * table holds them as bytes; the client cuts them at densityScale), ARGB colour, shape (0 filled, 1 a 4-unit bar along the top: panel edges the client
	 * rotates to all four sides, 2 a hollow frame drawn over an icon, 3 an arrowhead whose tip is the cut's top-left corner, where the client puts it).
	 */
	private static final int[][] CLIENT = withEmoticons(new int[][] {
			{ 37, 160, 40, 0xFF6A4A1A, 0 }, { 41, 80, 16, 0xFF2A3A50, 0 }, // LoginScreen: banner above the name field, plate under the server name
			{ 13, 130, 24, 0xFF2A5DA8, 0 }, { 21, 74, 15, 0xFF1F6F6A, 0 }, { 42, 30, 30, 0xFF8A2A2A, 0 }, // login, side links, server
			{ 66, 18, 18, 0xFF4A4A9A, 0 }, { 74, 18, 18, 0xFFA03030, 0 }, { 554, 18, 18, 0xFF4F7A2A, 0 }, // icon buttons: menu and its three options
			{ 43, 18, 18, 0xFF2A7A8A, 0 }, { 457, 18, 18, 0xFF7A4AA0, 0 }, { 86, 18, 18, 0xFFA07020, 0 },
			{ 6, 22, 22, 0xFFB03030, 0 }, // a panel's close button
			{ 7, 60, 23, 0xFF2E7D32, 0 }, { 370, 60, 23, 0xFF6A6A6A, 0 }, // panel footer buttons: normal, disabled
			{ 15, 8, 8, 0xFF3A2812, 0 }, { 79, 73, 83, 0xFF7A1F3D, 0 }, // the common button (ActionButton 15, stretched: dark, so an inactive one's grey word reads dim beside a live one's white), delete
			{ 8, 14, 14, 0xFF8A8A8A, 0 }, { 9, 10, 10, 0xFF40C040, 0 }, { 10, 14, 14, 0xFF8A8A8A, 0 }, { 11, 6, 6, 0xFFFFD000, 0 }, // check box, radio
			{ 1, 20, 20, 0xFF9A7A4A, 1 }, { 100, 6, 6, 0xFF9A7A4A, 0 }, { 2, 6, 6, 0xFF34447A, 0 }, // panel frame: edge, corner, title strip
			{ 56, 20, 20, 0xFF5A6A8A, 1 }, { 55, 6, 6, 0xFF5A6A8A, 0 }, { 63, 20, 20, 0xFF5A6A8A, 1 }, { 64, 20, 20, 0xFF5A6A8A, 1 },
			{ 62, 6, 6, 0xFF5A6A8A, 0 }, { 305, 8, 8, 0xC0202838, 0 }, // named panel (OptionSelectPanel) inner boxes
			{ 22, 135, 48, 0xFF2E3E5E, 0 }, { 16, 90, 30, 0xFF3E4E6E, 0 }, { 47, 62, 22, 0xFF283450, 0 }, { 48, 62, 22, 0xFF283450, 0 }, // TeamEditScreen's two gender rows: dark, under yellow and teal words
			{ 45, 40, 10, 0xFF101010, 0 }, { 46, 8, 8, 0xFF202020, 0 }, { 97, 34, 34, 0xFFFFE040, 2 }, // shadow, footer, selection
			{ 87, 32, 32, 0xFFB04040, 0 }, { 88, 32, 32, 0xFF4070B0, 0 }, { 89, 32, 32, 0xFF40A050, 0 }, // class icons (CARDS)
			{ 90, 32, 32, 0xFF9050B0, 0 }, { 91, 32, 32, 0xFF505050, 0 }, { 92, 32, 32, 0xFFC0A040, 0 },
			{ 68, 32, 32, 0xFFD06060, 0 }, { 69, 32, 32, 0xFF6090D0, 0 }, { 70, 32, 32, 0xFF60C070, 0 },
			{ 71, 32, 32, 0xFFB070D0, 0 }, { 72, 32, 32, 0xFF707070, 0 }, { 73, 32, 32, 0xFFE0C060, 0 },
			{ 522, 22, 22, 0xFF3A6AA0, 0 }, { 14, 22, 22, 0xFF3A8A5A, 0 }, { 36, 22, 22, 0xFF8A5A3A, 0 }, // world HUD icons (PacketHandler.paint's bake)
			{ 49, 22, 22, 0xFF6A3A8A, 0 }, { 78, 22, 22, 0xFF8A8A3A, 0 }, { 82, 22, 22, 0xFF3A8A8A, 0 }, { 17, 48, 48, 0xFFA04020, 0 },
			{ 374, 18, 16, 0xFF4A5A7A, 0 }, { 373, 18, 16, 0xFF5A4A7A, 0 }, { 376, 2, 2, 0xFF9A7A4A, 0 }, // RingMenu frame: tabs, corner,
			{ 94, 16, 16, 0xFF7A7A4A, 0 }, { 375, 2, 2, 0xFF9A7A4A, 0 }, // icon, edge
			{ 59, 22, 22, 0xFF5A5A5A, 0 }, { 81, 22, 22, 0xFF2A7A4A, 0 }, { 76, 22, 22, 0xFFA06A2A, 0 }, // world HUD: second row, side panel extras
			{ 455, 22, 22, 0xFF2A6A9A, 0 }, { 85, 22, 22, 0xFF9A2A6A, 0 }, { 67, 22, 22, 0xFF4A8A2A, 0 },
			{ 12, 16, 16, 0xFF6A4A2A, 0 }, { 33, 16, 16, 0xFF2A6A3A, 0 }, { 38, 16, 16, 0xFF8A6A2A, 0 }, { 39, 16, 16, 0xFF4A5A8A, 0 }, // quest panel: hide, send, emoticons; the chat screen's channel settings
			{ 311, 25, 25, 0xFFB02A2A, 0 }, { 312, 25, 25, 0xFF2A4AB0, 0 }, { 313, 25, 25, 0xFF8A2A2A, 0 }, // bottom right: potions, next target,
			{ 368, 25, 25, 0xFF6A2A8A, 0 }, { 539, 25, 25, 0xFF4A6A6A, 0 }, // party, shortcut item
			{ 20, 70, 70, 0x80303848, 0 }, { 19, 30, 30, 0xE0A0A8B8, 0 }, // the joystick (PanelItem 1011): its base and knob
			{ 600, 22, 22, 0xFFC02828, 0 }, { 601, 22, 22, 0xFF2850C0, 0 }, { 602, 22, 22, 0xFF808890, 0 }, // item icons (ITEM_KINDS' sprite 600 + template)
			{ 603, 22, 22, 0xFF8A6A3A, 0 }, { 604, 22, 22, 0xFF4A4A4A, 0 }, { 605, 22, 22, 0xFF2A8A4A, 0 }, { 606, 22, 22, 0xFF7A3A8A, 0 }, { 607, 22, 22, 0xFF40B040, 0 }, { 614, 22, 22, 0xFFE04848, 0 }, { 615, 22, 22, 0xFF4870E0, 0 }, { 618, 22, 22, 0xFFF06A10, 0 },
			{ 53, 22, 22, 0xFF1E2C34, 0 }, // an item slot's inner square (ItemPanel's slots with a background): dark, so the slot's grey word reads
			{ 96, 3, 12, 0x90FFFFFF, 0 }, // the glint that sweeps over the name bar's status word (BitmapFont2.drawTransformedText: drawn over the letters)
			{ 620, 14, 14, 0xFFE07020, 0 }, { 621, 14, 14, 0xFF8040C0, 0 }, { 315, 14, 1, 0xFFFFFFFF, 0 }, // buff icons (Combat.BUFFS), their time border
			{ 314, 8, 8, 0xFF1E2A3A, 0 }, // the fill of the buff pop-up (InfoScreen), the target's info and the timer panel: dark, under their white words
			{ 608, 22, 22, 0xFFD0D0E0, 0 }, { 609, 22, 22, 0xFF30A0A0, 0 }, { 610, 22, 22, 0xFFA030A0, 0 }, // the crafting templates' icons
			{ 611, 22, 22, 0xFFC07040, 0 }, { 612, 22, 22, 0xFF40C0E0, 0 }, { 613, 22, 22, 0xFFE04080, 0 }, { 617, 22, 22, 0xFFE0D040, 0 }, { GOLD_BAG_ICON, 22, 22, 0xFFF0B030, 0 },
			{ 760, 22, 22, 0xFFE0A020, 0 }, { 762, 22, 22, 0xFF20C060, 0 }, { 953, 22, 22, 0xFF6060F0, 0 },
			{ 616, 22, 22, 0xFF30D0C0, 0 }, { 790, 22, 22, 0xFFF0C020, 0 }, { 792, 22, 22, 0xFF9040E0, 0 }, // Npcs' templates: the charm, gold, experience
			{ 764, 22, 22, 0xFF50D070, 0 }, { 817, 22, 22, 0xFFA05030, 0 }, { 818, 22, 22, 0xFF5070A0, 0 }, { 819, 22, 22, 0xFFC0A050, 0 }, { 865, 22, 22, 0xFF905020, 0 }, { 964, 22, 22, 0xFFD040D0, 0 }, { 776, 22, 22, 0xFF40A0C0, 0 }, // the lucky wheel's prizes, the bonus wheel's ticket
			{ 52, 14, 14, 0xFFB03030, 0 }, // the item tooltip's close button
			{ 98, 10, 12, 0xFF5A6A7A, 0 }, { 99, 16, 10, 0xFF7A5A5A, 0 }, // the on-screen keyboard's shift and backspace keys (VietKeyboard)
			{ 35, 12, 12, 0xFFE0B020, 0 }, { 25, 12, 12, 0xFFC0C8D8, 0 }, { 234, 12, 12, 0xFF9050E0, 0 }, { 44, 8, 8, 0xFF40E040, 0 }, // the currencies' icons (ItemPanel.drawItemLabel: gold, the second currency, points) and its mark (also a bound item's, Item.equipped)
			{ 295, 20, 20, 0xFFD4A017, 0 }, { 294, 20, 20, 0xFF3FA34D, 0 }, { 292, 20, 20, 0xFF3F6FD4, 0 }, { 220, 20, 20, 0xFFC0392B, 0 }, // prize wheel cells (BonusWheelPanel)
			{ 296, 20, 20, 0xFF8E44AD, 0 }, { 291, 20, 20, 0xFF16A085, 0 }, { 289, 20, 20, 0xFFE67E22, 0 }, { 298, 20, 20, 0xFF7F8C8D, 0 },
			{ 293, 20, 20, 0xFF2C3E50, 0 }, { 300, 20, 20, 0xFFF1C40F, 0 }, { 290, 20, 20, 0xFF27AE60, 0 }, { 297, 20, 20, 0xFFD35400, 0 },
			{ 299, 20, 20, 0xFF9B59B6, 0 }, { 51, 12, 12, 0xFFE0C040, 0 }, { 26, 8, 21, 0xFF5A4A3A, 0 }, { 27, 8, 21, 0xFF3A3020, 0 }, { 228, 40, 12, 0xFF3A3020, 0 },
			{ 306, 100, 100, 0xFF3A7A5A, 0 }, { 301, 12, 20, 0xFFE04040, 0 }, // SpinPanel's wheel and pointer
			{ 286, 22, 18, 0xFF4A6A8A, 0 }, { 287, 22, 18, 0xFF4A6A8A, 0 }, { 398, 26, 18, 0xFF4A6A8A, 0 }, { 75, 8, 8, 0xFFFF3030, 0 }, // market paging, message list back, new mail dot
			{ 302, 10, 10, 0xFF40E040, 0 }, { 303, 10, 10, 0xFF808080, 0 }, { 304, 10, 10, 0xFFE0A030, 0 }, // the friends list's marks: online, offline, priority 1
			{ 507, 12, 12, 0xFFE0B040, 0 }, // the mark of the world scene's "dropped" boxes (the gates, loadState) on the small map (renderMapImage)
			{ 57, 18, 18, 0xFF2E8A3A, 0 }, { 58, 18, 18, 0xFF8A2E2E, 0 }, // the character window's point buttons: add, take back
			{ 65, 18, 18, 0xFF2A6A8A, 0 }, // the friends list's add button (InventoryScreen 1002: the name panel)
			{ SKILL_ICON, 24, 24, 0xFFB0B0B0, 0 }, { SKILL_ICON + 1, 24, 24, 0xFFD05030, 0 }, { SKILL_ICON + 2, 24, 24, 0xFFE0A020, 0 }, // the skills' icons (SKILLS)
			{ 371, 24, 24, 0x90000000, 0 }, { 372, 26, 26, 0xFFFFE040, 2 }, // over a skill's icon: not learnt (dark), the current skill (frame)
			{ Npcs.BODY, 24, 48, Npcs.COLOUR, 0 }, { 419, 12, 12, 0xFFFF3030, 3 } }); // an NPC speaking (DialogScreen), the tutorial pointer (its tip at the spot it points at)
	/**
	 * The chat's images, which the world scene keeps drawable into text (PacketHandler.paint keeps 464..503): the emoticons
	 * (MarkupTag's icon tags, client images 464..495), 16 x 16, each its own colour; the chat pages' icons (Screen2.createPageControl, 496..503) with the page's word.
	 */
	private static int[][] withEmoticons(int[][] table) {
		int[][] all = java.util.Arrays.copyOf(table, table.length + 40);
		for (int k = 0; k < 40; ++k) all[table.length + k] = k < 32 ? new int[] { 464 + k, 16, 16, java.awt.Color.HSBtoRGB(k / 32f, 0.7f, 0.95f), 0 } : new int[] { 464 + k, 20, 20, 0xFF3A6A8A, 0 };
		return all;
	}
	/** Words on the icon buttons that have no label (LoginScreen 1007..1012, the close buttons, the world HUD), by what they open. */
	private static final Map<Integer, String> WORDS = new HashMap<>();
	/** Icons over whose lower part the client draws a count (ActionButton: hp and mp potions, party members). */
	private static final java.util.Set<Integer> COUNTED = java.util.Set.of(311, 312, 368);
	/** Each CLIENT cell's top-left on the sheet, in rows 640 units wide. */
	private static final int[][] CLIENT_AT = new int[CLIENT.length][2];
	private static final int CLIENT_HEIGHT;
	static {
		String[] words = { "66", "Menu", "74", "Thoát", "554", "Tùy chọn", "43", "Trợ giúp", "457", "Đồ họa", "86", "Âm thanh", "6", "Đóng",
				"600", "Máu", "601", "Năng lượng", "602", "Kiếm", "603", "Áo", "604", "Quặng", "605", "Túi", "606", "Mũ", "607", "Thảo dược", "52", "Đóng",
				"608", "Nhẫn", "609", "Đá", "610", "Hợp", "611", "Thú", "612", "Ngọc", "613", "Bùa", "760", "Tẩy", "762", "Bảo hiểm", "953", "Tinh", "614", "Máu nhỏ", "615", "NL nhỏ", "618", "Bùa nộ", "616", "Phù", "790", "Vàng", "792", "KN", "617", "Dây", "710", "Túi vàng", // the crafting templates' icons; Npcs' charm, gold, experience
				"98", "⇧", "99", "⌫", // the on-screen keyboard's keys
				"764", "Bùa", "817", "Mảnh", "818", "Mảnh", "819", "Mảnh", "865", "Rương", "964", "Ngọc", "776", "Vé", // the lucky wheel's prizes, the bonus wheel's ticket
				// the world HUD's icon buttons (PacketHandler.loadMap / buildMenu), by what handleEvent opens
				"522", "Hệ thống", "14", "Bản đồ", "36", "Chat", "49", "Thư", "78", "Chợ", "82", "Cửa hàng", "17", "Đánh",
				"59", "◀", "81", "Tự động", "76", "Xếp hạng", "455", "Thông tin", "85", "Nhóm", "67", "Bạn bè",
				"12", "▶", "374", "Đổi", "33", "Gửi", "38", "Biểu cảm", "39", "Kênh", "311", "Máu", "312", "Năng lượng", "313", "Mục tiêu", "368", "Nhóm", "539", "Dùng",
				"228", "Vé", "286", ">", "287", ">>", "398", "Lại", "57", "+", "58", "-", "65", "+", "640", "Đánh", "641", "Chém", "642", "Nộ",
				"496", "Bản đồ", "497", "Khu vực", "498", "Mua bán", "499", "Thế giới", "500", "Bang hội", "501", "Tổ đội", "502", "Riêng tư", "503", "Riêng tư" }; // the chat pages (Strings.defaultLabels)
		for (int k = 0; k < words.length; k += 2) WORDS.put(Integer.valueOf(words[k]), words[k + 1]);
		int x = 0, y = 0, row = 0;
		for (int k = 0; k < CLIENT.length; ++k) {
			if (x + CLIENT[k][1] > 256) {
				x = 0;
				y += row;
				row = 0;
			}
			CLIENT_AT[k][0] = x;
			CLIENT_AT[k][1] = y;
			x += CLIENT[k][1];
			row = Math.max(row, CLIENT[k][2]);
		}
		CLIENT_HEIGHT = y + row;
	}

	/** The sheet "client_2" for a density scale: each CLIENT cell as its shape, the icon buttons with their word. */
	static byte[] clientSheet(int scale) throws IOException {
		BufferedImage image = new BufferedImage(256 * scale, CLIENT_HEIGHT * scale, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (int k = 0; k < CLIENT.length; ++k) {
			int x = CLIENT_AT[k][0] * scale, y = CLIENT_AT[k][1] * scale, w = CLIENT[k][1] * scale, h = CLIENT[k][2] * scale;
			g.setColor(new java.awt.Color(CLIENT[k][3], true));
			if (CLIENT[k][4] == 1) g.fillRect(x, y, w, 4 * scale);
			else if (CLIENT[k][4] == 2) for (int t = 0; t < 2 * scale; ++t) g.drawRect(x + t, y + t, w - 1 - 2 * t, h - 1 - 2 * t);
			else if (CLIENT[k][4] == 3) g.fillPolygon(new int[] { x, x + w, x + w / 2 }, new int[] { y, y + h / 2, y + h }, 3);
			else if (w > 8 * scale && h > 8 * scale) g.fillRoundRect(x, y, w, h, 4 * scale, 4 * scale);
			else g.fillRect(x, y, w, h);
			String word = WORDS.get(CLIENT[k][0]);
			if (word != null) {
				// one line per word, as large as fits the cell
				String[] lines = word.split(" ");
				if (COUNTED.contains(CLIENT[k][0])) h -= 10 * scale; // the word above the count the client draws over the icon's lower part
				Font font = baseFont().deriveFont(Font.BOLD, 8f * scale);
				for (int n = 0; n < lines.length; ++n) while (g.getFontMetrics(font).stringWidth(lines[n]) > w - scale || g.getFontMetrics(font).getAscent() * lines.length > h) font = font.deriveFont(font.getSize2D() - 0.5f);
				FontMetrics fm = g.getFontMetrics(font);
				g.setFont(font);
				g.setColor(java.awt.Color.WHITE);
				for (int n = 0; n < lines.length; ++n) g.drawString(lines[n], x + (w - fm.stringWidth(lines[n])) / 2, y + (h - fm.getAscent() * lines.length) / 2 + fm.getAscent() * (n + 1) - fm.getDescent() / 2);
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** Sheet k of SHEETS as a PNG of one colour, sized for a density scale. */
	static byte[] sheet(int k, int scale) throws IOException {
		int mobs = 0;
		for (Object[] m : Combat.CELLS) mobs += k == 4 ? (Integer) m[1] : 0;
		BufferedImage image = new BufferedImage((SHEET_LOOKS[k][0] + mobs) * scale, SHEET_LOOKS[k][1] * scale, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < SHEET_LOOKS[k][0] * scale; ++x) for (int y = 0; y < image.getHeight(); ++y) image.setRGB(x, y, k == 4 && x >= 64 * scale ? 0xFFE040E0 : k == 4 && x >= 24 * scale ? Npcs.colour(x / scale) : SHEET_LOOKS[k][2]);
		if (mobs > 0) {
			// "char_4" also holds the cells of Combat.CELLS: a colour each, and the level-up's mark
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			for (int n = 0, x = SHEET_LOOKS[k][0] * scale; n < Combat.CELLS.length; x += (Integer) Combat.CELLS[n++][1] * scale) {
				int w = (Integer) Combat.CELLS[n][1] * scale, h = (Integer) Combat.CELLS[n][2] * scale;
				g.setColor(new java.awt.Color((Integer) Combat.CELLS[n][3], true));
				g.fillRoundRect(x, 0, w, h, 6 * scale, 6 * scale);
				boolean mob = false; // a monster's or object's cut turns with it, so a word on it would read mirrored: colour tells them apart
				for (Object[] m : Combat.MOBS) mob |= m[6].equals(Combat.CELLS[n][0]);
				if (mob) continue;
				String[] words = h < 20 * scale ? new String[] { (String) Combat.CELLS[n][4] } : ((String) Combat.CELLS[n][4]).split(" ");
				Font font = baseFont().deriveFont(Font.BOLD, 8f * scale);
				for (String word : words) while (g.getFontMetrics(font).stringWidth(word) > w - scale) font = font.deriveFont(font.getSize2D() - 0.5f);
				FontMetrics fm = g.getFontMetrics(font);
				g.setFont(font);
				g.setColor(java.awt.Color.WHITE);
				for (int line = 0; line < words.length; ++line) g.drawString(words[line], x + (w - fm.stringWidth(words[line])) / 2, (h - fm.getAscent() * words.length) / 2 + fm.getAscent() * (line + 1) - fm.getDescent() / 2);
			}
			g.dispose();
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** The fourteen font records for a density scale (pixels per logical unit), built once per scale. */
	static synchronized byte[][] fonts(int scale) throws IOException {
		byte[][] fonts = fontsByScale.get(scale);
		if (fonts == null) {
			fonts = new byte[SIZES.length][];
			GdxNativesLoader.load();
			FreeType.Library library = FreeType.initFreeType();
			FreeType.Face face = null;
			try {
				byte[] ttf = java.nio.file.Files.readAllBytes(fontFile().toPath());
				face = library.newMemoryFace(ttf, ttf.length, 0);
				for (int k = 0; k < fonts.length; ++k) fonts[k] = font(face, SIZES[k] * scale, STYLES[k]);
			} finally {
				if (face != null) face.dispose();
				library.dispose();
			}
			fontsByScale.put(scale, fonts);
		}
		return fonts;
	}

	/** The TTF that the client draws its own text with (system property standin.font). */
	private static File fontFile() {
		return new File(System.getProperty("standin.font", "assets/tahoma.ttf"));
	}

	private static Font baseFont() throws IOException {
		if (baseFont == null) {
			try {
				baseFont = Font.createFont(Font.TRUETYPE_FONT, fontFile());
			} catch (java.awt.FontFormatException e) {
				throw new IOException(e);
			}
		}
		return baseFont;
	}

	/**
	 * BitmapFont2.loadFont's layout: glyphs per column (ubyte), cell width, line height, spacing,
	 * space width (bytes), glyph count (short), per glyph its charset index and width (bytes), then
	 * the sheet as PNG. Glyph i sits in column i / perColumn, row i % perColumn. Glyphs are white on
	 * transparent: the client tints them with the text colour when drawing. Each glyph is drawn by
	 * FreeType with libGDX's default hinting (auto, medium), in one bit a pixel, as the client draws
	 * the same TTF for its own text (GameCanvas.loadFont): a half-covered pixel came out grey under
	 * the client's black outline, so the thin horns of ư and ơ read faint (Ngươi as Nguơi). A glyph's
	 * width takes in all its pixels and one free column after them: the horn of ư stands a pixel past
	 * its advance, and the client draws fonts 0-3 and 13 over the last column of the glyph before
	 * (BitmapFont2.renderCachedText, Blending.None). Bold draws a glyph twice a pixel apart; italic
	 * shifts its rows right above the baseline.
	 */
	private static byte[] font(FreeType.Face face, int size, int style) throws IOException {
		String chars = Wire.CHARSET;
		face.setPixelSizes(0, size);
		int ascent = FreeType.toInt(face.getSize().getMetrics().getAscender());
		int lineHeight = ascent - FreeType.toInt(face.getSize().getMetrics().getDescender());
		int bold = (style & Font.BOLD) != 0 ? 1 : 0;
		int[] widths = new int[chars.length()];
		int[][][] cells = new int[chars.length()][][];
		int cellWidth = 1;
		for (int k = 0; k < widths.length; ++k) {
			face.loadChar(chars.charAt(k), FreeType.FT_LOAD_DEFAULT | FreeType.FT_LOAD_FORCE_AUTOHINT | FreeType.FT_LOAD_TARGET_NORMAL);
			FreeType.GlyphSlot slot = face.getGlyph();
			slot.renderGlyph(FreeType.FT_RENDER_MODE_MONO);
			FreeType.Bitmap bitmap = slot.getBitmap();
			java.nio.ByteBuffer pixels = bitmap.getBuffer();
			int left = Math.max(0, -slot.getBitmapLeft()); // a glyph reaching left of its origin (j) moves right
			int[][] cell = new int[lineHeight][FreeType.toInt(slot.getAdvanceX()) + left + bitmap.getWidth() + lineHeight + 2];
			int right = 0;
			for (int y = 0; y < bitmap.getRows(); ++y) {
				int row = ascent - slot.getBitmapTop() + y;
				int shift = (style & Font.ITALIC) != 0 ? (ascent - row) / 5 : 0;
				for (int x = 0; x < bitmap.getWidth(); ++x) {
					if ((pixels.get(y * Math.abs(bitmap.getPitch()) + x / 8) >> (7 - x % 8) & 1) == 0) continue;
					for (int b = 0; b <= bold; ++b) {
						int column = slot.getBitmapLeft() + left + x + shift + b;
						if (row >= 0 && row < lineHeight && column >= 0) {
							cell[row][column] = 0xFF;
							right = Math.max(right, column + 1);
						}
					}
				}
			}
			widths[k] = Math.max(1, Math.max(FreeType.toInt(slot.getAdvanceX()) + left + bold, right + 1));
			cellWidth = Math.max(cellWidth, widths[k]);
			cells[k] = new int[lineHeight][];
			for (int row = 0; row < lineHeight; ++row) cells[k][row] = java.util.Arrays.copyOf(cell[row], widths[k]);
		}
		int perColumn = 16;
		int columns = (chars.length() + perColumn - 1) / perColumn;
		BufferedImage sheet = new BufferedImage(cellWidth * columns, lineHeight * perColumn, BufferedImage.TYPE_INT_ARGB);
		for (int k = 0; k < widths.length; ++k)
			for (int y = 0; y < lineHeight; ++y)
				for (int x = 0; x < widths[k]; ++x) sheet.setRGB(cellWidth * (k / perColumn) + x, lineHeight * (k % perColumn) + y, cells[k][y][x] << 24 | 0xFFFFFF);
		Wire.Out o = new Wire.Out();
		o.b(perColumn).b(cellWidth).b(lineHeight).b(0).b(widths[chars.indexOf(' ')]).s(widths.length);
		for (int k = 0; k < widths.length; ++k) o.b(k).b(widths[k]);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(sheet, "png", png);
		return o.raw(png.toByteArray()).bytes();
	}
}
