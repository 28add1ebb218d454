/*
 * Caches sprite images for three categories, client, tree and char, and draws them on a
 * GameCanvas. Each category has a table of loaded sheets keyed by sheet id and a table of cut
 * images keyed by a Short id. GameData metadata maps an id to a RecordDef whose sheetId, x, y,
 * width and height locate the image on a sheet. cacheImage loads and optionally transforms images
 * into the cut tables, which the draw methods read; buildMiniMap and refreshCharCache fill the
 * client and char tables in bulk and then clear their sheets.
 */
package com.e.network;

import app.graphics.GameCanvas;
import app.graphics.ImageBuffer;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.game.bubble.ConfigStore;
import com.game.bubble.GameUtil;
import com.game.bubble.RecordDef;
import com.game.bubble.Strings;
import com.ui.screen.ItemPanel;
import com.assets.Assets;
import com.app.screen.PixmapUtil;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public final class SpriteCache {
	/**
	 * Sheet tables, keyed by Short sheet id and filled by loadSourceImage.
	 */
	private static Hashtable clientSources = new Hashtable();
	private static Hashtable treeSources = new Hashtable();
	private static Hashtable charSources = new Hashtable();
	/**
	 * Cut-image tables keyed by Short id; cacheImage stores GameUtil.sharedCanvas when an image
	 * cannot be cut or comes out 1x1.
	 */
	public static Hashtable clientImages = new Hashtable();
	public static Hashtable treeImages = new Hashtable();
	public static Hashtable charImages = new Hashtable();
	public static boolean reloadIcons = false;
	/**
	 * Number of IconLoader threads that have finished; refreshCharCache resets it and waits for it
	 * to reach the count it started.
	 */
	static int finishedLoaders;

	/**
	 * Size in density-independent units: a 96-pixel-wide image at densityScale 3 gives 32; null
	 * gives 0.
	 */
	public static int tileWidth(ImageBuffer srcImg) {
		return (srcImg == null) ? 0 : srcImg.getWidth() / GameData.getInstance().densityScale;
	}

	/**
	 * Cuts the tree image and resizes it to the target size; returns null for a non-positive id, a
	 * missing record or any failure.
	 */
	public static ImageBuffer getTreeImage(int imageId, int targetWidth, int targetHeight) {
		ImageBuffer resultImg = null;
		try {
			resultImg = loadImage(imageId, "tree", treeImages, treeSources, GameData.getInstance().dictionary);
			if (resultImg != null) {
				resultImg = PixmapUtil.copyResized(resultImg, targetWidth, targetHeight);
			}
		} catch (Exception ex) {
			resultImg = null;
		}
		return resultImg;
	}

	/**
	 * Ids of 0 or below give null. A cached image is passed with its full bounds to a helper and
	 * that result returned. Otherwise the id's RecordDef locates the image on its sheet and the
	 * rectangle is scaled into sheet pixels: at densityScale 2, a record at x 10, y 5, size 20x20
	 * is cut from 20, 10, 40x40. An id with no record gives null.
	 */
	private static ImageBuffer loadImage(int imageId, String categoryKey, Hashtable cacheTable, Hashtable sourceTable, Hashtable metadataTable) {
		ImageBuffer resultImg = null;
		if (imageId > 0) {
			Short key = new Short((short) imageId);
			Object cachedObj = cacheTable.get(key);
			if (cachedObj != null) {
				ImageBuffer cachedImg = (ImageBuffer) cachedObj;
				resultImg = com.appsflyer.a_2.a(cachedImg, 0, 0, cachedImg.getWidth(), cachedImg.getHeight());
			} else if (metadataTable != null) {
				Object metaObj = metadataTable.get(key);
				if (metaObj != null) {
					RecordDef rd = (RecordDef) metaObj;
					ImageBuffer srcImg = loadSourceImage(categoryKey, sourceTable, rd);
					if (categoryKey.equals("char")) {
						// character sprites are cut with their own resolution multiplier
						int versionMultiplier;
						// The multiplier comes from saveVersion and config value 2: version 1
						// gives 1; version 2 gives 2 when the value is 1, else 1; version 3 gives
						// 3 when the value is 2, else 2; version 4 gives 4 when the value is 2,
						// else 3; any other version is used as is.
						if (GameData.getInstance().saveVersion == 1) {
							versionMultiplier = GameData.getInstance().saveVersion;
						} else if (GameData.getInstance().saveVersion == 2) {
							versionMultiplier = (ConfigStore.getInstance().getValue(2) == 1) ? 2 : 1;
						} else if (GameData.getInstance().saveVersion == 3) {
							versionMultiplier = (ConfigStore.getInstance().getValue(2) != 2) ? 2 : 3;
						} else if (GameData.getInstance().saveVersion == 4) {
							versionMultiplier = (ConfigStore.getInstance().getValue(2) == 2) ? 4 : 3;
						} else {
							versionMultiplier = GameData.getInstance().saveVersion;
						}
						// densityScale 3 with multiplier 2 sets scaleValue to 1.5.
						GameData.getInstance().scaleValue = GameData.getInstance().densityScale / (float) versionMultiplier;
						resultImg = com.appsflyer.a_2.a(srcImg, (short) (rd.x * versionMultiplier), (short) (rd.y * versionMultiplier), (short) (rd.width * versionMultiplier), (short) (rd.height * versionMultiplier));
					} else {
						resultImg = com.appsflyer.a_2.a(srcImg, (short) (rd.x * GameData.getInstance().densityScale), (short) (rd.y * GameData.getInstance().densityScale), (short) (rd.width * GameData.getInstance().densityScale), (short) (rd.height * GameData.getInstance().densityScale));
					}
				}
			}
		}
		return resultImg;
	}

	/**
	 * Returns the sheet for rd.sheetId, loading it on first use by the category name, an
	 * underscore and the id, such as tree_12, and keeping it in sourceTable; a sheet that fails to
	 * load is not stored, so later calls try again.
	 */
	private static ImageBuffer loadSourceImage(String categoryKey, Hashtable sourceTable, RecordDef rd) {
		ImageBuffer srcImg = null;
		Object sourceObj = sourceTable.get(new Short(rd.sheetId));
		if (sourceObj == null) {
			srcImg = com.appsflyer.a_2.i(categoryKey + "_" + rd.sheetId);
			if (srcImg != null) {
				sourceTable.put(new Short(rd.sheetId), srcImg);
			}
		} else {
			srcImg = (ImageBuffer) sourceObj;
		}
		return srcImg;
	}

	/**
	 * Key for resized variants, kept apart from the plain image under the original id: 496 maps to
	 * 5496.
	 */
	public static short toIconId(int originalId) {
		return (short) (originalId + 5000);
	}

	public static void clearClient() {
		PixmapUtil.disposeEntries(clientSources);
		PixmapUtil.disposeEntries(clientImages);
	}

	/**
	 * Loads image idx of the category chosen by imageType (0 client, 1 tree, 2 char) and stores it
	 * under key unless key is already cached. Modes 1 to 4 adjust brightness, saturation, hue or
	 * value by paramA; mode 5 scales to paramA percent, so 88 turns 100x50 into 88x44 by integer
	 * division; any other mode keeps the image. An imageType outside 0..2 leaves the tables null,
	 * so the lookup throws; failures are printed and the caller carries on.
	 */
	public static void cacheImage(int idx, int key, int paramA, byte mode, byte imageType) {
		String categoryKey = null;
		if (idx >= 0) {
			try {
				Hashtable cacheTable = null;
				Hashtable sourceTable = null;
				Hashtable metadataTable = null;
				switch (imageType) {
					case 0:
						cacheTable = clientImages;
						sourceTable = clientSources;
						metadataTable = GameData.getInstance().stringsById;
						categoryKey = "client";
						if (isSpecialIcon(idx)) {
							return;
						}
						break;
					case 1:
						cacheTable = treeImages;
						sourceTable = treeSources;
						metadataTable = GameData.getInstance().dictionary;
						categoryKey = "tree";
						break;
					case 2:
						cacheTable = charImages;
						sourceTable = charSources;
						metadataTable = GameData.getInstance().stringsByKey;
						categoryKey = "char";
				}
				Short cacheKey = new Short((short) key);
				Object existingObj = cacheTable.get(cacheKey);
				if (existingObj == null) {
					ImageBuffer processedImg = loadImage(idx, categoryKey, cacheTable, sourceTable, metadataTable);
					if (processedImg != null) {
						if (processedImg.getWidth() != 1 || processedImg.getHeight() != 1) {
							switch (mode) {
								case 1:
									processedImg = PixmapUtil.adjustBrightness(processedImg, paramA);
									break;
								case 2:
									processedImg = PixmapUtil.adjustSaturation(processedImg, paramA);
									break;
								case 3:
									processedImg = PixmapUtil.adjustHue(processedImg, paramA);
									break;
								case 4:
									processedImg = PixmapUtil.adjustValue(processedImg, paramA);
									break;
								case 5:
									processedImg = PixmapUtil.copyResized(processedImg, processedImg.getWidth() * paramA / 100, processedImg.getHeight() * paramA / 100);
									break;
							}
							cacheTable.put(cacheKey, processedImg);
						} else {
							// A 1x1 or unloadable image is replaced by the shared canvas, stored
							// under idx rather than key.
							cacheTable.put(new Short((short) idx), GameUtil.sharedCanvas);
						}
					} else {
						cacheTable.put(new Short((short) idx), GameUtil.sharedCanvas);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Special icons are filled by preset at the given size and report 20x20; others draw from
	 * clientImages with source x fixed at 0, paramA to paramC as source y, width and height, and
	 * paramD as alpha.
	 */
	public static short[] drawClientIcon(GameCanvas canvas, int x, int y, int posX, int posY, int displayX, int displayY, int flag, int paramA, int paramB, int paramC, int paramD) {
		if (isSpecialIcon(x)) {
			canvas.fillPreset(x, posX, posY, displayX, displayY);
			return new short[] { 20, 20 };
		}
		Hashtable cacheTable = clientImages;
		Hashtable metadataTable = GameData.getInstance().stringsById;
		return drawImage(canvas, x, y, posX, posY, displayX, displayY, 0, paramA, paramB, paramC, paramD, cacheTable);
	}

	public static short[] drawClient(GameCanvas canvas, int x, int y, int posX, int posY, int displayX) {
		if (isSpecialIcon(x)) {
			canvas.fillPreset(x, posX, posY, GameData.getInstance().densityScale * 20, GameData.getInstance().densityScale * 20);
			return new short[] { 20, 20 };
		}
		return drawCached(canvas, x, y, posX, posY, displayX, "client", clientImages, GameData.getInstance().stringsById);
	}

	/**
	 * Places the tile with its horizontal centre at posX and its bottom at posY, so displayX 40 at
	 * posX 100 starts at x 80; the drawn size is the display size times densityScale. Any failure,
	 * including a missing tile, returns {0, 0}.
	 */
	public static short[] drawTree(GameCanvas canvas, int x, int y, int posX, int posY, int displayX, int displayY) {
		short[] result = null;
		try {
			Short key = new Short((short) x);
			ImageBuffer tileImg = (ImageBuffer) treeImages.get(key);
			if (tileImg != null) {
				canvas.drawImageTransformed(tileImg, 0, 0, tileImg.getWidth(), tileImg.getHeight(), y, posX - displayX / 2, posY - displayY, displayX * GameData.getInstance().densityScale, displayY * GameData.getInstance().densityScale, 20);
			}
			result = new short[] { (short) tileImg.getWidth(), (short) tileImg.getHeight() };
		} catch (Exception ex) {
			result = new short[] { 0, 0 };
		}
		return result;
	}

	public static short[] drawClientImage(GameCanvas canvas, int x, int y, int posX, int posY, int scaleFactor, int alpha) {
		Hashtable cacheTable = clientImages;
		Hashtable metadataTable = GameData.getInstance().stringsById;
		return drawScaledImage(canvas, x, y, posX, posY, scaleFactor, alpha, cacheTable);
	}

	/**
	 * Draws cached image x and returns its pixel size, or {0, 0} when nothing is cached or drawing
	 * fails. A zero source width or height means the whole image in density-independent units, so
	 * a 64-pixel image at densityScale 2 gives 32; ids 101 and 102 keep the values passed.
	 */
	private static short[] drawImage(GameCanvas canvas, int x, int y, int posX, int posY, int displayX, int displayY, int srcX, int srcY, int srcW, int srcH, int alpha, Hashtable cacheTable) {
		try {
			Object cachedObj = cacheTable.get(new Short((short) x));
			if (cachedObj != null) {
				ImageBuffer tileSrcImg = (ImageBuffer) cachedObj;
				ImageBuffer sourceImg = tileSrcImg;
				int finalW = srcW;
				int finalH = srcH;
				if (x != 101 && x != 102) {
					finalW = (srcW == 0) ? (tileSrcImg.getWidth() / GameData.getInstance().densityScale) : srcW;
					finalH = (srcH == 0) ? (tileSrcImg.getHeight() / GameData.getInstance().densityScale) : srcH;
				}
				PixmapUtil.drawImageTransformed(canvas, sourceImg, srcX, srcY, finalW, finalH, 0, 0, y, posX, posY, displayX, displayY, alpha);
				return new short[] { (short) tileSrcImg.getWidth(), (short) tileSrcImg.getHeight() };
			}
		} catch (Exception ex) {}
		return new short[] { 0, 0 };
	}

	/**
	 * Draws the whole cached image at scaleFactor percent of its pixel size: 40x40 pixels at 50
	 * draw as 20x20.
	 */
	private static short[] drawScaledImage(GameCanvas canvas, int x, int y, int posX, int posY, int scaleFactor, int alpha, Hashtable cacheTable) {
		try {
			Object cachedObj = cacheTable.get(new Short((short) x));
			if (cachedObj != null) {
				ImageBuffer tileSrcImg = (ImageBuffer) cachedObj;
				int targetWidth = tileSrcImg.getWidth() / GameData.getInstance().densityScale;
				int targetHeight = tileSrcImg.getHeight() / GameData.getInstance().densityScale;
				PixmapUtil.drawImageTransformed(canvas, tileSrcImg, 0, 0, targetWidth, targetHeight, 0, 0, y, posX, posY, tileSrcImg.getWidth() * scaleFactor / 100, tileSrcImg.getHeight() * scaleFactor / 100, alpha);
				return new short[] { (short) tileSrcImg.getWidth(), (short) tileSrcImg.getHeight() };
			}
		} catch (Exception ex) {}
		return new short[] { 0, 0 };
	}

	/**
	 * Used by drawClient and drawChar. A missing char image gets the shared canvas as a
	 * placeholder, its key joins ItemPanel.closingPanels and waiters are notified. Nothing is
	 * drawn without a canvas or for an image no larger than 1x1. Char images are drawn at their
	 * record size times densityScale; client images are drawn with unscaled mode on, then switched
	 * back off.
	 */
	private static short[] drawCached(GameCanvas canvas, int x, int y, int posX, int posY, int displayX, String categoryKey, Hashtable cacheTable, Hashtable metadataTable) {
		try {
			Short cacheKey = new Short((short) x);
			ImageBuffer cachedImg = (ImageBuffer) cacheTable.get(cacheKey);
			if (categoryKey.equals("char") && cachedImg == null) {
				cachedImg = GameUtil.sharedCanvas;
				cacheTable.put(cacheKey, cachedImg);
				ItemPanel.closingPanels.add(cacheKey);
				ItemPanel.notifyWaiters();
			}
			if (canvas != null && cachedImg != null && (cachedImg.getWidth() > 1 || cachedImg.getHeight() > 1)) {
				if (categoryKey.equals("tree")) {
					canvas.drawImage(cachedImg, 0, 0, cachedImg.getWidth(), cachedImg.getHeight(), y, posX, posY, 20);
				} else if (categoryKey.equals("char")) {
					RecordDef rd = (RecordDef) metadataTable.get(cacheKey);
					int offsetX = rd.width * GameData.getInstance().densityScale;
					int offsetY = rd.height * GameData.getInstance().densityScale;
					canvas.drawImageTransformed(cachedImg, 0, 0, cachedImg.getWidth(), cachedImg.getHeight(), y, posX, posY, offsetX, offsetY, displayX);
				} else {
					canvas.setUnscaled(true);
					canvas.drawImage(cachedImg, 0, 0, cachedImg.getWidth(), cachedImg.getHeight(), y, posX, posY, displayX);
					canvas.setUnscaled(false);
				}
				return new short[] { (short) cachedImg.getWidth(), (short) cachedImg.getHeight() };
			}
		} catch (Exception ex) {}
		return new short[] { 0, 0 };
	}

	public static int tileHeight(ImageBuffer srcImg) {
		return (srcImg == null) ? 0 : srcImg.getHeight() / GameData.getInstance().densityScale;
	}

	public static void clearCharCaches() {
		PixmapUtil.disposeEntries(charSources);
		PixmapUtil.disposeEntries(charImages);
	}

	/**
	 * The (short) cast boxes the id to Short, matching the table's keys; an Integer key would
	 * never match.
	 */
	public static ImageBuffer getClientImage(int idx) {
		return (ImageBuffer) clientImages.get((short) idx);
	}

	public static short[] drawChar(GameCanvas canvas, int x, int y, int posX, int posY, int displayX) {
		return drawCached(canvas, x, y, posX, posY, displayX, "char", charImages, GameData.getInstance().stringsByKey);
	}

	public static void clearTreeCaches() {
		PixmapUtil.disposeEntries(treeSources);
		PixmapUtil.disposeEntries(treeImages);
	}

	/**
	 * Ids 3, 4, 24 and 80, and -1999 through -2, are drawn by preset fills instead of images.
	 */
	private static boolean isSpecialIcon(int id) {
		return id == 3 || id == 4 || id == 24 || id == 80 || (id <= -2 && id > -2000);
	}

	/**
	 * Rebuilds the client cache, then composes the mini map: the first overlay is the base, the
	 * other three are stamped as a legend with text, each tile-set marker is stamped and labelled,
	 * and the result is saved as mapmini. Failures are swallowed; one while composing leaves the
	 * rebuilt client cache in place.
	 */
	public static void buildMiniMap() {
		try {
			Assets.miniMap = com.appsflyer.a_2.a(com.appsflyer.a_2.f("mapmini_0"));
			PixmapUtil.clearImages(clientImages);
			for (Short key : (Set<Short>) GameData.getInstance().stringsById.keySet()) {
				short id = key;
				cacheImage(id, id, 0, (byte) -1, (byte) 0);
			}
			// The variants below start from the plain images cached under their ids, since
			// loadImage checks the cut table before any sheet.
			PixmapUtil.clearImages(clientSources);

			int i;
			for (i = 0; i < GameData.getInstance().cards.length; ++i) {
				// Card icons at 88 percent, then ids 496 to 503 at 70 percent, each stored under
				// id plus 5000.
				cacheImage(GameData.getInstance().cards[i].id, toIconId(GameData.getInstance().cards[i].id), 88, (byte) 5, (byte) 0);
			}
			for (i = 0; i < 8; ++i) {
				short id = (short) (496 + i);
				cacheImage(id, toIconId(id), 70, (byte) 5, (byte) 0);
			}
			try {
				ImageBuffer[] overlays = new ImageBuffer[4];
				overlays[0] = (ImageBuffer) com.appsflyer.a_2.i("mapmini_0");
				overlays[1] = (ImageBuffer) com.appsflyer.a_2.i("mapmini_1");
				overlays[2] = (ImageBuffer) com.appsflyer.a_2.i("mapmini_2");
				overlays[3] = (ImageBuffer) com.appsflyer.a_2.i("mapmini_3");
				int mapHeight = overlays[0].getHeight();
				// Legend icons sit 10 units from the left and 65, 45 and 25 units above the
				// bottom: a 400-pixel map at densityScale 2 puts them at y 270, 310 and 350, with
				// labels at 141, 161 and 181 units.
				PixmapUtil.drawPixmapAt(overlays[0].getPixmap(), overlays[3].getPixmap(), GameData.getInstance().densityScale * 10, mapHeight - GameData.getInstance().densityScale * 65, Blending.SourceOver);
				PixmapUtil.drawPixmapAt(overlays[0].getPixmap(), overlays[2].getPixmap(), GameData.getInstance().densityScale * 10, mapHeight - GameData.getInstance().densityScale * 45, Blending.SourceOver);
				PixmapUtil.drawPixmapAt(overlays[0].getPixmap(), overlays[1].getPixmap(), GameData.getInstance().densityScale * 10, mapHeight - GameData.getInstance().densityScale * 25, Blending.SourceOver);
				FontStyle.drawCentered(FontStyle.emptyStyle, overlays[0], Strings.legendTop, 35, mapHeight / GameData.getInstance().densityScale - 59, 0, -1, -16777216);
				FontStyle.drawCentered(FontStyle.emptyStyle, overlays[0], Strings.legendMiddle, 35, mapHeight / GameData.getInstance().densityScale - 39, 0, -1, -16777216);
				FontStyle.drawCentered(FontStyle.emptyStyle, overlays[0], Strings.legendBottom, 35, mapHeight / GameData.getInstance().densityScale - 19, 0, -1, -16777216);
				for (int j = 0; j < GameData.getInstance().tileSets.length; ++j) {
					// Each marker is map x (offsetX), map y (offsetY), text index (width) and overlay
					// index (height). An out-of-range text index is skipped; the overlay index must
					// stay within 0..3.
					if (GameData.getInstance().tileSets[j].width >= 0 && GameData.getInstance().tileSets[j].width < GameData.getInstance().texts.length) {
						// Centres the marker on its point in pixels: offsetX 50 at densityScale 2
						// with a 16-pixel overlay starts at x 92.
						PixmapUtil.drawPixmapAt(overlays[0].getPixmap(), overlays[GameData.getInstance().tileSets[j].height].getPixmap(), GameData.getInstance().tileSets[j].offsetX * GameData.getInstance().densityScale - overlays[GameData.getInstance().tileSets[j].height].getWidth() / 2, GameData.getInstance().tileSets[j].offsetY * GameData.getInstance().densityScale - overlays[GameData.getInstance().tileSets[j].height].getHeight() / 2, Blending.SourceOver);
						FontStyle.drawCentered(FontStyle.emptyStyle, overlays[0], GameData.getInstance().texts[GameData.getInstance().tileSets[j].width].label, GameData.getInstance().tileSets[j].offsetX, GameData.getInstance().tileSets[j].offsetY - 1, 2, -1, -16777216);
					}
				}
				GameUtil.savePng("mapmini", overlays[0]);
				for (int z = 0; z < 4; ++z) {
					overlays[z].disposeDeferred();
				}
			} catch (Exception ex) {}
		} catch (Exception ex) {}
	}

	/**
	 * Reloads the char cache on several threads and blocks until they finish. Ids not listed in
	 * messages go to IconLoader threads; each id's sheet is loaded first so the threads find it in
	 * charSources. When reloadIcons is set, each message id is instead cut, saved as char_icon_
	 * plus the id, disposed and removed. Once every loader has reported, the sheets are cleared
	 * and loaded is set.
	 */
	public static void refreshCharCache() {
		GameUtil.now();
		PixmapUtil.clearImages(charImages);
		finishedLoaders = 0;
		Vector idList = new Vector();
		Object[] arrayIdList = GameData.getInstance().stringsByKey.keySet().toArray();
		for (int i = 0; i < arrayIdList.length; ++i) {
			short id = (Short) arrayIdList[i];
			if (!GameData.getInstance().messages.contains(id)) {
				idList.add(new Short(id));
			}
			RecordDef rd = (RecordDef) GameData.getInstance().stringsByKey.get(arrayIdList[i]);
			loadSourceImage("char", charSources, rd);
		}
		// split the ids into ranges, each loaded by its own thread
		int endIdx;
		int loaderCount = 0;
		// Each range holds size/6 + 1 ids: 20 ids give ranges 0-3, 4-7, 8-11, 12-15 and 16-19,
		// five threads; fewer than 6 ids give one thread per id.
		for (int offset = 0; offset < idList.size(); offset = endIdx + 1) {
			endIdx = offset + idList.size() / 6;
			if (endIdx >= idList.size()) {
				endIdx = idList.size() - 1;
			}
			(new Thread(new IconLoader(offset, endIdx, idList))).start();
			++loaderCount;
		}
		if (reloadIcons) {
			reloadIcons = false;
			for (int j = 0; j < GameData.getInstance().messages.size(); ++j) {
				short messageId = (Short) GameData.getInstance().messages.get(j);
				cacheImage(messageId, (short) messageId, 0, (byte) -1, (byte) 2);
				ImageBuffer icon = (ImageBuffer) charImages.get((short) messageId);
				String fileName = "char_icon_" + messageId;
				if (icon != null) {
					GameUtil.savePng(fileName, icon);
					icon.disposeDeferred();
				}
				charImages.remove(new Short((short) messageId));
			}
		}
		while (finishedLoaders < loaderCount) {
			GameUtil.sleepMillis(100L);
		}
		PixmapUtil.clearImages(charSources);
		GameData.getInstance().loaded = true;
	}

	/**
	 * Sends a reply packet of subtype 1 carrying id as a short.
	 */
	public static void sendRequest(int id, byte type) throws IOException {
		Packet packet = Packet.createReply((byte) 1);
		packet.writeShort(id);
		packet.send();
	}
}
