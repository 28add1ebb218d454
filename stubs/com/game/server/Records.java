/*
 * Stand-in for the game's server (not part of the client; the real server is not in the project).
 * The stored records that the server hands the client (dispatch type 1): the data table
 * "arr_data_game" in GameData.loadData's read order and the bitmap fonts "font_0".."font_13" in
 * BitmapFont2.loadFont's layout (drawn with java.awt from assets/tahoma.ttf) and placeholder sheets at start, and the
 * map records "arr_map_<id>" in PacketHandler.loadMap's order on entering a map.
 */
package com.game.server;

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
	/** Item templates (GameData.items): name, info; 0 and 1 are stackable potions, 2 a weapon. */
	static final String[][] ITEMS = { { "Bình máu", "Hồi 100 máu." }, { "Bình năng lượng", "Hồi 50 năng lượng." }, { "Kiếm gỗ", "Vũ khí tập luyện." } };
	/** Skill templates (GameData.shops). */
	static final String[] SKILLS = { "Đánh thường", "Chém mạnh" };
	/** Map names (GameData.texts): map id = index. */
	static final String[] MAPS = { "Làng Khởi Đầu", "Rừng Xanh" };
	static final int PROTOCOL = 1;
	/** Point size at density 1 and style of each font slot 0..13 (0 default, 1 bold, 2 italic, 3 small, 13 map labels). */
	private static final int[] SIZES = { 10, 10, 10, 9, 12, 11, 11, 8, 8, 12, 14, 9, 9, 8 };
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
		o.b(0); // buffs
		o.b(CLASSES.length);
		for (String name : CLASSES) o.str(name).b(0).s(0);
		o.s(0); // heroes
		o.s(MAPS.length);
		for (String name : MAPS) o.str(name).b(0).b(0); // texts: label, unused, kind
		o.s(0); // skills
		o.b(0); // missions
		o.s(ITEMS.length);
		for (int k = 0; k < ITEMS.length; ++k) {
			// name, info, stackable, category, subtype (1 = weapon, 20 = not equipable), rarity,
			// spriteId, level, strength, agility
			o.str(ITEMS[k][0]).str(ITEMS[k][1]).z(k < 2).b(k < 2 ? 0 : 1).b(k < 2 ? 20 : 1).b(0).s(0).b(1).s(k == 2 ? 5 : 0).s(0);
		}
		o.s(0); // sprites
		// units: TeamEditScreen's preview is an AnimatedSprite of unit 0 or 1 (by the look byte),
		// so two entries must exist: name, unused, frame group (-1 none), hp, mp, unused
		o.s(2);
		for (int k = 0; k < 2; ++k) o.str("Nhân vật").str("").s(-1).i(100).i(50).s(0);
		o.s(0); // quests
		// shops (the skill templates; Player.readSkills falls back to template 1): priority (its
		// index), dataIndex, kind, category, min level, duration, tier, level, flags, target names
		o.s(SKILLS.length);
		for (int k = 0; k < SKILLS.length; ++k) o.s(k).s(k).b(0).b(0).s(1).i(1000).s(1).s(1).b(0).str(SKILLS[k]);
		o.b(0); // scores
		o.s(0); // stringsById (client image cuts): no groups
		// stringsByKey (char image cuts): SpriteCache.refreshCharCache splits these ids over its
		// loader threads and waits for six of them, so at least 29 ids are needed; they cut 1x1 from
		// the placeholder sheet "char_0".
		o.s(1).s(36);
		for (int id = 1; id <= 36; ++id) o.s(id).b(1).b(1).s(0).s(0);
		o.b(0); // tileSets
		o.b(0); // tileData
		o.b(0).s(0); // frame count, animations
		o.s(0); // animationSets
		o.s(0); // zones
		o.s(0); // npcs
		o.s(0); // areas
		o.s(0); // triggers
		o.s(0); // maps
		o.s(0); // comboTable rows
		o.s(0); // onGameEvent groups
		// readCells: the server list, one group with this server
		o.b(1).str("Máy chủ").b(1);
		o.b(0).str(serverName).str("localhost").s(port);
		o.i(0); // treeIds
		for (int k = 0; k < 4; ++k) o.i(0); // intTableA..D
		for (int k = 0; k < 4; ++k) o.i(0); // longTableA..D
		o.i(0).i(0); // stringLists 0, 1
		o.i(0); // longTableE
		o.b(0); // paths
		o.b(PROTOCOL);
		for (int k = 0; k < ITEMS.length; ++k) o.s(0); // item intelligence
		o.b(PROTOCOL);
		return o.bytes();
	}

	/**
	 * A map record "arr_map_<id>" in PacketHandler.loadMap's read order: an open field of the
	 * given size with no trees, sprites, layers, walls, paths or objects.
	 */
	static byte[] map(int width, int height) throws IOException {
		Wire.Out o = new Wire.Out();
		o.s(0); // trees
		o.s(0).s(0); // readMapData: sprite slots, layers
		o.s(width).s(height);
		o.b(0); // walls (the four border walls are the client's own)
		o.s(0); // paths
		o.s(0); // skipped shorts
		o.s(0); // objects
		return o.bytes();
	}

	/** Placeholder sheets that the start cuts (SpriteCache.buildMiniMap, refreshCharCache): the mini map and its three markers, and "char_0". */
	static final String[] SHEETS = { "mapmini_0", "mapmini_1", "mapmini_2", "mapmini_3", "char_0" };
	private static final int[][] SHEET_LOOKS = { { 120, 120, 0xFF3C6E3C }, { 8, 8, 0xFFFFD700 }, { 8, 8, 0xFFE03030 }, { 8, 8, 0xFF3080E0 }, { 4, 4, 0 } };

	/** Sheet k of SHEETS as a PNG of one colour, sized for a density scale. */
	static byte[] sheet(int k, int scale) throws IOException {
		BufferedImage image = new BufferedImage(SHEET_LOOKS[k][0] * scale, SHEET_LOOKS[k][1] * scale, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < image.getWidth(); ++x) for (int y = 0; y < image.getHeight(); ++y) image.setRGB(x, y, SHEET_LOOKS[k][2]);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** The fourteen font records for a density scale (pixels per logical unit), built once per scale. */
	static synchronized byte[][] fonts(int scale) throws IOException {
		byte[][] fonts = fontsByScale.get(scale);
		if (fonts == null) {
			fonts = new byte[SIZES.length][];
			for (int k = 0; k < fonts.length; ++k) fonts[k] = font(baseFont().deriveFont(STYLES[k], (float) (SIZES[k] * scale)));
			fontsByScale.put(scale, fonts);
		}
		return fonts;
	}

	private static Font baseFont() throws IOException {
		if (baseFont == null) {
			try {
				baseFont = Font.createFont(Font.TRUETYPE_FONT, new File(System.getProperty("standin.font", "assets/tahoma.ttf")));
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
	 * transparent: the client tints them with the text colour when drawing.
	 */
	private static byte[] font(Font font) throws IOException {
		String chars = Wire.CHARSET;
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D pg = probe.createGraphics();
		FontMetrics fm = pg.getFontMetrics(font);
		pg.dispose();
		int lineHeight = fm.getAscent() + fm.getDescent();
		int[] widths = new int[chars.length()];
		int cellWidth = 1;
		for (int k = 0; k < widths.length; ++k) {
			widths[k] = Math.max(1, fm.charWidth(chars.charAt(k)));
			cellWidth = Math.max(cellWidth, widths[k]);
		}
		int perColumn = 16;
		int columns = (chars.length() + perColumn - 1) / perColumn;
		BufferedImage sheet = new BufferedImage(cellWidth * columns, lineHeight * perColumn, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = sheet.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g.setFont(font);
		g.setColor(java.awt.Color.WHITE);
		for (int k = 0; k < widths.length; ++k) {
			int x = cellWidth * (k / perColumn), y = lineHeight * (k % perColumn);
			g.setClip(x, y, widths[k], lineHeight);
			g.drawString(String.valueOf(chars.charAt(k)), x, y + fm.getAscent());
		}
		g.dispose();
		Wire.Out o = new Wire.Out();
		o.b(perColumn).b(cellWidth).b(lineHeight).b(0).b(widths[chars.indexOf(' ')]).s(widths.length);
		for (int k = 0; k < widths.length; ++k) o.b(k).b(widths[k]);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(sheet, "png", png);
		return o.raw(png.toByteArray()).bytes();
	}
}
