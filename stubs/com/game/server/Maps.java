/*
 * Part of the stand-in for the game's server (not part of the client; the real server is not in the
 * project): the maps of its small world. Per map its size and ground, and the gates between maps
 * (GameData.comboTable rows in "arr_data_game"); the map record "arr_map_<id>" in
 * PacketHandler.loadMap's read order and the ground images "tree_<id>" it names.
 */
package com.game.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class Maps {
	/** Map id = index (Records.MAPS holds the names): width, height, ground colour (ARGB). */
	static final int[][] MAPS = { { 1200, 800, 0xFF4E7A3A }, { 1000, 700, 0xFF7A6A40 } };
	/**
	 * Gates: two ends, each map id and its box (left, top, right, bottom). Walking into one end
	 * (the client sends 127) takes the character to the other end's map, beside that end's box.
	 */
	static final short[][] GATES = { { 0, 1150, 350, 1190, 450, 1, 10, 300, 50, 400 } };
	/** The side of a ground tile; the ground is one image per map, tiled over the whole map. */
	private static final int TILE = 200;
	/** The gate image's id: the ground images are ids 1..MAPS.length (map + 1: the client draws no image of id 0 on the small map). */
	private static final int GATE = 100;

	private Maps() {
	}

	/**
	 * "arr_map_<id>": its two images (ground, gate) with their stored sizes, the sprite slots (the
	 * slot index is the image id; flags 5 puts them under the characters in the draw order), no
	 * layers, size, no walls (the four border walls are the client's own), paths or skipped shorts,
	 * then the objects: the ground tiles over the whole map and a gate image on each gate box.
	 */
	static byte[] record(int map) throws IOException {
		int w = MAPS[map][0], h = MAPS[map][1];
		Wire.Out o = new Wire.Out();
		o.s(2).s(map + 1).i(image(map + 1).length).s(GATE).i(image(GATE).length);
		o.s(GATE + 1);
		for (int k = 0; k <= GATE; ++k) {
			int side = k == GATE ? 40 : TILE;
			o.s(side).s(k == GATE ? 100 : side).b(k == GATE ? 4 : 5).s(-1).b(0); // width, height, flags, no animation, no outlines
		}
		o.s(0); // layers
		o.s(w).s(h);
		o.b(0); // walls
		o.s(0); // paths
		o.s(0); // skipped shorts
		int cols = (w + TILE - 1) / TILE, rows = (h + TILE - 1) / TILE;
		int gates = 0;
		for (short[] g : GATES) gates += (g[0] == map ? 1 : 0) + (g[5] == map ? 1 : 0);
		o.s(cols * rows + gates);
		o.s(map + 1).s(cols * rows);
		for (int y = 0; y < rows; ++y) for (int x = 0; x < cols; ++x) o.s(x * TILE + TILE / 2).s((y + 1) * TILE).b(0);
		if (gates > 0) o.s(GATE).s(gates);
		for (short[] g : GATES) {
			for (int end = 0; end < 10; end += 5) {
				if (g[end] == map) o.s((g[end + 1] + g[end + 3]) / 2).s(g[end + 4]).b(0);
			}
		}
		return o.bytes();
	}

	/** "tree_<id>": a ground tile (one colour, a darker edge so that the tiles show) or the gate. */
	static byte[] image(int id) throws IOException {
		boolean gate = id == GATE;
		int colour = gate ? 0xFF40B0E0 : MAPS[id - 1][2];
		BufferedImage image = new BufferedImage(gate ? 8 : 50, gate ? 20 : 50, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < image.getWidth(); ++x) {
			for (int y = 0; y < image.getHeight(); ++y) {
				boolean edge = !gate && (x == 0 || y == 0);
				image.setRGB(x, y, edge ? colour - 0x101010 : colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** The gate end on the other side of the one containing (x, y) on map, or null. */
	static short[] through(int map, int x, int y) {
		for (short[] g : GATES) {
			for (int end = 0; end < 10; end += 5) {
				if (g[end] == map && x >= g[end + 1] - 5 && x <= g[end + 3] + 5 && y >= g[end + 2] - 5 && y <= g[end + 4] + 5) {
					int other = 5 - end;
					return new short[] { g[other], g[other + 1], g[other + 2], g[other + 3], g[other + 4] };
				}
			}
		}
		return null;
	}
}
