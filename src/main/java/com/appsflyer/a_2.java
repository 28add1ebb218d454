package com.appsflyer;

import app.graphics.ImageBuffer;
import com.app.screen.PixmapUtil;
import com.app.screen.TextInputHandler;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.e.network.PacketReader;
import com.game.bubble.GameUtil;
import com.game.bubble.MarkupTag;

/**
 * The game's own storage, image and text-code utility (not the AppsFlyer SDK).
 * Records are local files tgame/&lt;name&gt;.bin (an image that GameUtil.savePng wrote to external
 * storage under the same path is read from there until it is stored as a record); settings are
 * libGDX Preferences. What one run saves, the next run reads.
 */
public final class a_2 {
	private static TextInputHandler textInputHandler;
	private static Preferences settings;

	private static Preferences settings() {
		if (settings == null) settings = Gdx.app.getPreferences("tgame");
		return settings;
	}

	// ---- images ----
	public static ImageBuffer a(int width, int height) {
		return ImageBuffer.createBlank(width, height);
	}

	public static ImageBuffer a(byte[] encoded) {
		return ImageBuffer.decode(encoded);
	}

	public static ImageBuffer a(ImageBuffer source, int x, int y, int width, int height) {
		return ImageBuffer.cropCopy(source, x, y, width, height);
	}

	/** Uploads the texture and frees the pixmap; the image stays drawable. */
	public static void a(ImageBuffer image) {
		if (image != null) image.uploadAndFreePixmap();
	}

	/** Releases an image (its texture on the render thread). */
	public static void b(ImageBuffer image) {
		if (image != null) image.disposeDeferred();
	}

	/** A stored image, or null. */
	public static ImageBuffer i(String name) {
		byte[] data = f(name);
		return data == null ? null : ImageBuffer.decode(data);
	}

	// ---- records ----
	/** A stored record, or null. */
	public static byte[] f(String name) {
		try {
			FileHandle file = Gdx.files.local(PixmapUtil.resourcePath(name));
			if (file.exists()) return file.readBytes();
			if (GameUtil.externalFileExists(PixmapUtil.resourcePath(name))) {
				return GameUtil.getExternalFile(PixmapUtil.resourcePath(name)).readBytes();
			}
		} catch (Exception e) {
			GameUtil.logError();
		}
		return null;
	}

	public static void a(String name, byte[] data) {
		try {
			Gdx.files.local(PixmapUtil.resourcePath(name)).writeBytes(data, false);
		} catch (Exception e) {
			GameUtil.logError();
		}
	}

	/** Opens a stored record for reading; null if absent. */
	public static PacketReader c(String name) {
		byte[] data = f(name);
		return data == null ? null : new PacketReader(data);
	}

	/** Deletes every stored record whose name starts with prefix. */
	public static void j(String prefix) {
		try {
			FileHandle[] files = Gdx.files.local(PixmapUtil.resourcePath("")).parent().list(".bin");
			for (int k = 0; k < files.length; ++k) {
				if (files[k].name().startsWith(prefix)) files[k].delete();
			}
		} catch (Exception e) {
			GameUtil.logError();
		}
	}

	// ---- settings ----
	/** A string setting, or null. */
	public static String h(String key) {
		return settings().getString(key, null);
	}

	public static void a(String key, String value) {
		settings().putString(key, value);
		settings().flush();
	}

	/** An int setting, or Integer.MIN_VALUE when absent. */
	public static int g(String key) {
		return settings().getInteger(key, Integer.MIN_VALUE);
	}

	public static void a(String key, int value) {
		settings().putInteger(key, value);
		settings().flush();
	}

	// ---- platform ----
	public static void a(TextInputHandler handler) {
		textInputHandler = handler;
	}

	/** Text dialog through the registered platform handler, else libGDX's own dialog. */
	public static void a(TextInputListener listener, String title, String text, String hint) {
		if (textInputHandler != null) {
			textInputHandler.showTextInput(listener, title, text, hint);
		} else {
			Gdx.input.getTextInput(listener, title, text, hint);
		}
	}

	/** Quits the application. */
	public static void l() {
		Gdx.app.exit();
	}

	// ---- markup tags ----
	public static String n() { return MarkupTag.NORMAL.text; }
	public static String m() { return MarkupTag.UNMET.text; }
	public static String p() { return MarkupTag.HEADER.text; }
	public static String q() { return MarkupTag.HIGHLIGHT.text; }
	public static String o() { return MarkupTag.HIGHLIGHT2.text; }
	public static String v() { return MarkupTag.NAME.text; }
	public static String y() { return MarkupTag.GRADE1.text; }
	public static String z() { return MarkupTag.GRADE2.text; }
	public static String A() { return MarkupTag.GRADE3.text; }
	public static String B() { return MarkupTag.GRADE4.text; }
	public static String C() { return MarkupTag.GRADE5.text; }
	public static String D() { return MarkupTag.LINK1.text; }
	public static String E() { return MarkupTag.LINK2.text; }
	public static String F() { return MarkupTag.LINK3.text; }
}
