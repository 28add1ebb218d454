/*
 * Static image helpers that build new buffers from a source pixmap, recolour them, add outlines,
 * rescale loaded resources to the device density and dispose groups of buffers, plus
 * density-scaled canvas drawing wrappers and text-input entry. The colour adjusters and
 * copyResized write every pixel or region through drawPixel and drawPixmap*, so they honour the
 * shared lock and the threaded flag. Each builder that takes a source buffer releases it through
 * disposeDeferred in finally, so callers must not reuse the source afterwards. The vowel tables
 * and overlay are shared with the text input path in showTextInput and VietnameseInputListener.
 */
package com.app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.game.bubble.ConfigStore;
import com.game.bubble.GameUtil;
import app.graphics.GameCanvas;
import app.graphics.ImageBuffer;
import com.e.network.GameData;
import com.e.network.PacketReader;
import com.e.network.SpriteCache;
import com.ui.EventQueue;
import com.ui.screen.ScreenManager;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Pixmap helpers. Every pixmap write goes through the methods below, which hold one shared lock
 * while they set the target pixmap's blending mode and draw.
 */
public final class PixmapUtil {
	// combining tone marks: grave, acute, tilde, hook above, dot below
	static final int[] toneCodes = { 768, 769, 771, 777, 803 };
	/**
	 * Order matches the rows of toneVowels, so baseVowels[n] pairs with toneVowels[n]; for example
	 * index 4, 'ê', pairs with the row starting 'ề'.
	 */
	static final char[] baseVowels = { 'a', 'ă', 'â', 'e', 'ê', 'i', 'y', 'o', 'ô', 'ơ', 'u', 'ư' };
	// precomposed vowels, indexed by [base vowel][tone mark]
	static final char[][] toneVowels = { { 'à', 'á', 'ã', 'ả', 'ạ' }, { 'ằ', 'ắ', 'ẵ', 'ẳ', 'ặ' }, { 'ầ', 'ấ', 'ẫ', 'ẩ', 'ậ' },
			{ 'è', 'é', 'ẽ', 'ẻ', 'ẹ' }, { 'ề', 'ế', 'ễ', 'ể', 'ệ' }, { 'ì', 'í', 'ĩ', 'ỉ', 'ị' }, { 'ỳ', 'ý', 'ỹ', 'ỷ', 'ỵ' }, { 'ò', 'ó', 'õ', 'ỏ', 'ọ' }, { 'ồ', 'ố', 'ỗ', 'ổ', 'ộ' },
			{ 'ờ', 'ớ', 'ỡ', 'ở', 'ợ' }, { 'ù', 'ú', 'ũ', 'ủ', 'ụ' }, { 'ừ', 'ứ', 'ữ', 'ử', 'ự' }, };
	
	// when set, pixmap drawing skips the shared lock and the blending setup
	public static boolean threaded;
	/**
	 * Created and pushed by showTextInput the first time the keyboard branch runs; while it is
	 * non-null, later calls in that branch do nothing.
	 */
	public static VietKeyboard overlay;
	/**
	 * Keeps each set-and-draw pair from picking up another thread's blending mode on the same
	 * pixmap.
	 */
	private static Object lock = new Object();

	/**
	 * Adds n to each colour channel of every visible pixel, clamped by GameUtil.clampByte, and
	 * keeps the original alpha; pixels with zero alpha are never written.
	 */
	public static ImageBuffer adjustBrightness(final ImageBuffer imageBuffer, final int n) {
		ImageBuffer result = null;
		try {
			final Pixmap pixmap = imageBuffer.getPixmap();
			result = com.appsflyer.a_2.a(imageBuffer.getWidth(), imageBuffer.getHeight());
			
			Color color = new Color();
			for (int y = 0; y < result.getHeight(); ++y) {
				for (int x = 0; x < result.getWidth(); ++x) {
					Color.rgba8888ToColor(color, pixmap.getPixel(x, y));
					// Fully transparent pixels are skipped, so the result keeps whatever the new
					// buffer held there.
					if (color.a > 0.0f) {
						final int intBits = color.toIntBits();
						final int n2 = intBits >> 16 & 0xFF;
						final int n3 = intBits >> 8 & 0xFF;
						final int n4 = intBits & 0xFF;
						final int clampByte = GameUtil.clampByte(n2 + n);
						final int clampByte2 = GameUtil.clampByte(n3 + n);
						final int clampByte3 = GameUtil.clampByte(n4 + n);
						// Example: red 250 with n = 10 clamps to 255 and blue 5 becomes 15, giving
						// roughly 1.0 and 0.06 as float channels.
						color = new Color(clampByte3 / 255.0f, clampByte2 / 255.0f, clampByte / 255.0f, color.a);
						drawPixel(result, x, y, Color.rgba8888(color));
					}
				}
			}
		} catch (Exception ex) {
			// On an exception the partly written result, or null if it was never created, is
			// returned; the finally block still releases the source.
			return result;
		} finally {
			imageBuffer.disposeDeferred();
		}
		return result;
	}
	
	/**
	 * Converts each visible pixel to HSV through GameUtil, adds n * 2.55 / 255 = n / 100 to the
	 * hue, converts back and keeps the original alpha.
	 */
	public static ImageBuffer adjustHue(final ImageBuffer imageBuffer, final int n) {
		ImageBuffer result = null;
		try {
			final Pixmap pixmap = imageBuffer.getPixmap();
			result = com.appsflyer.a_2.a(imageBuffer.getWidth(), imageBuffer.getHeight());
			
			float[] array = { 0.0f, 0.0f, 0.0f };
			
			Color color = new Color();
			for (int y = 0; y < result.getHeight(); ++y) {
				for (int x = 0; x < result.getWidth(); ++x) {
					Color.rgba8888ToColor(color, pixmap.getPixel(x, y));
					if (color.a > 0.0f) {
						final int pixel = pixmap.getPixel(x, y);
						// The pixel is RGBA8888, so the top byte is red, then green, then blue.
						array = GameUtil.rgbToHsv(pixel >>> 24 & 0xFF, pixel >>> 16 & 0xFF, pixel >>> 8 & 0xFF, array);
						// Example: n = 50 adds 0.5 to the hue component before conversion.
						final int hsvToColor = GameUtil.hsvToColor((float) (array[0] + n * 2.55 / 255.0), array[1], array[2]);
						final int n2 = hsvToColor >>> 16 & 0xFF;
						final int n3 = hsvToColor >>> 8 & 0xFF;
						final int n4 = hsvToColor & 0xFF;
						color = new Color(n2 / 255.0f, n3 / 255.0f, n4 / 255.0f, color.a);
						drawPixel(result, x, y, Color.rgba8888(color));
					}
				}
			}
		} catch (Exception ex) {
			return result;
		} finally {
			imageBuffer.disposeDeferred();
		}
		return result;
	}
	
	/**
	 * Same pass as adjustHue, but n / 100 is added to the saturation component instead; n = 20
	 * adds 0.2.
	 */
	public static ImageBuffer adjustSaturation(final ImageBuffer imageBuffer, final int n) {
		ImageBuffer result = null;
		try {
			final Pixmap pixmap = imageBuffer.getPixmap();
			result = com.appsflyer.a_2.a(imageBuffer.getWidth(), imageBuffer.getHeight());
			
			float[] array = { 0.0f, 0.0f, 0.0f };
			
			Color color = new Color();
			for (int y = 0; y < result.getHeight(); ++y) {
				for (int x = 0; x < result.getWidth(); ++x) {
					Color.rgba8888ToColor(color, pixmap.getPixel(x, y));
					if (color.a > 0.0f) {
						final int pixel = pixmap.getPixel(x, y);
						array = GameUtil.rgbToHsv(pixel >>> 24 & 0xFF, pixel >>> 16 & 0xFF, pixel >>> 8 & 0xFF, array);
						final int hsvToColor = GameUtil.hsvToColor(array[0], (float) (array[1] + n * 2.55 / 255.0), array[2]);
						final int n2 = hsvToColor >>> 16 & 0xFF;
						final int n3 = hsvToColor >>> 8 & 0xFF;
						final int n4 = hsvToColor & 0xFF;
						color = new Color(n2 / 255.0f, n3 / 255.0f, n4 / 255.0f, color.a);
						drawPixel(result, x, y, Color.rgba8888(color));
					}
				}
			}
		} catch (Exception ex) {
			return result;
		} finally {
			imageBuffer.disposeDeferred();
		}
		return result;
	}
	
	/**
	 * Same pass as adjustHue, but n / 100 is added to the value component, so negative n darkens.
	 */
	public static ImageBuffer adjustValue(final ImageBuffer imageBuffer, final int n) {
		ImageBuffer result = null;
		try {
			final Pixmap pixmap = imageBuffer.getPixmap();
			result = com.appsflyer.a_2.a(imageBuffer.getWidth(), imageBuffer.getHeight());
			
			float[] array = { 0.0f, 0.0f, 0.0f };
			
			Color color = new Color();
			for (int y = 0; y < result.getHeight(); ++y) {
				for (int x = 0; x < result.getWidth(); ++x) {
					Color.rgba8888ToColor(color, pixmap.getPixel(x, y));
					if (color.a > 0.0f) {
						final int pixel = pixmap.getPixel(x, y);
						array = GameUtil.rgbToHsv(pixel >>> 24 & 0xFF, pixel >>> 16 & 0xFF, pixel >>> 8 & 0xFF, array);
						final int hsvToColor = GameUtil.hsvToColor(array[0], array[1], (float) (array[2] + n * 2.55 / 255.0));
						final int n2 = hsvToColor >>> 16 & 0xFF;
						final int n3 = hsvToColor >>> 8 & 0xFF;
						final int n4 = hsvToColor & 0xFF;
						color = new Color(n2 / 255.0f, n3 / 255.0f, n4 / 255.0f, color.a);
						drawPixel(result, x, y, Color.rgba8888(color));
					}
				}
			}
		} catch (Exception ex) {
			return result;
		} finally {
			imageBuffer.disposeDeferred();
		}
		return result;
	}
	
	/**
	 * Builds an image two pixels wider and taller: a copy tinted with n2 is stamped one pixel up,
	 * left, down and right of centre, then a copy tinted with n is drawn on top at (1, 1). A tint
	 * of -1 keeps the source colours. Example: a 10x10 source gives a 12x12 result with a
	 * one-pixel ring.
	 */
	public static ImageBuffer addOutline(final ImageBuffer source, final int n, final int n2) {
		final ImageBuffer result = com.appsflyer.a_2.a(source.getWidth() + 2, source.getHeight() + 2);
		
		final ImageBuffer tintCopy = tintCopy(source, n2);
		final ImageBuffer tintCopy2 = tintCopy(source, n);
		final Pixmap pixmap = result.getPixmap();
		
		// SourceOver lets the four offset copies overlap, and the last, centred draw covers them,
		// leaving only the ring edges visible.
		drawPixmapAt(pixmap, tintCopy.getPixmap(), 1, 0, Pixmap.Blending.SourceOver);
		drawPixmapAt(pixmap, tintCopy.getPixmap(), 0, 1, Pixmap.Blending.SourceOver);
		drawPixmapAt(pixmap, tintCopy.getPixmap(), 1, 2, Pixmap.Blending.SourceOver);
		drawPixmapAt(pixmap, tintCopy.getPixmap(), 2, 1, Pixmap.Blending.SourceOver);
		drawPixmapAt(pixmap, tintCopy2.getPixmap(), 1, 1, Pixmap.Blending.SourceOver);
		
		// The tinted copies are temporary and are released here; the source itself is not
		// disposed.
		tintCopy.disposeDeferred();
		tintCopy2.disposeDeferred();
		
		return result;
	}
	
	/**
	 * Reads the whole resource, reverses its bytes in place and hands them on for decoding;
	 * returns null on any failure.
	 */
	public static ImageBuffer loadImage(final String s, final ScreenManager screen) {
		PacketReader readInRegion = null;
		try {
			readInRegion = new PacketReader(GameUtil.getInternalFile(("/" + s).substring(1)).read());
			final byte[] remainingBytes = readInRegion.readRemainingBytes();
			GameUtil.reverseBytes(remainingBytes);
			
			ImageBuffer image = com.appsflyer.a_2.a(remainingBytes);
			// Density 4 is taken as native size; other densities rescale by densityScale / 4, e.g.
			// densityScale 2 turns 100x60 into 50x30, with the unscaled buffer released by
			// copyResized.
			if (GameData.getInstance().densityScale != 4) {
				image = copyResized(image, image.getWidth() * GameData.getInstance().densityScale / 4, image.getHeight() * GameData.getInstance().densityScale / 4);
			}
			// Registering the image with the screen lets disposeScreen release it later with the
			// screen's other images.
			if (screen != null) {
				screen.pendingScreens.addElement(image);
			}
			return image;
		} catch (Exception ex1) {
			new StringBuilder("not found: ").append(s);
			GameUtil.logWarning();
			return null;
		} finally {
			// The reader is closed whether loading succeeded or not; a close failure is only
			// logged.
			if (readInRegion != null) {
				try {
					readInRegion.close();
				} catch (Exception ex2) {
					GameUtil.logError();
				}
			}
		}
	}
	
	/**
	 * Example: "menu" becomes "tgame/menu.bin".
	 */
	public static String resourcePath(final String s) {
		return "tgame/" + s + ".bin";
	}
	
	/**
	 * Example: ("icon", 3) becomes "icon:3".
	 */
	public static String makeKey(final String s, final int n) {
		return s + ":" + n;
	}
	
	/**
	 * Releases every buffer value with disposeDeferred and then empties the table; an exception,
	 * such as a value that is not an ImageBuffer, ends the loop and leaves the table uncleared.
	 */
	public static void clearImages(final Hashtable hashtable) {
		try {
			final Iterator iterator = hashtable.keySet().iterator();
			
			while (iterator.hasNext()) {
				((ImageBuffer) hashtable.get(iterator.next())).disposeDeferred();
			}
			hashtable.clear();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Only n5 and n6 are multiplied by densityScale before drawClientIcon; the positional
	 * arguments pass through unscaled.
	 */
	public static void drawScaled(final GameCanvas canvas, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
		SpriteCache.drawClientIcon(canvas, n, n2, n3, n4, n5 * GameData.getInstance().densityScale, n6 * GameData.getInstance().densityScale, 0, 0, 0, 0, 20);
	}
	
	public static void drawIfVisible(final GameCanvas canvas, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
		// A zero in either n5 or n6 skips the draw entirely.
		if (n5 != 0 && n6 != 0) {
			drawScaled(canvas, n, 0, n3, n4, n5, n6);
		}
	}
	
	public static void drawText(final GameCanvas canvas, final int n, final int n2, final int n3, final int n4, final int n5) {
		SpriteCache.drawClientImage(canvas, n, 0, n3, n4, n5, 20);
	}
	
	public static void drawTextSmall(final GameCanvas canvas, final int n, final int n2, final int n3, final int n4, final int n5, final byte b) {
		SpriteCache.drawClientImage(canvas, n, 0, n3, n4, n5, 3);
	}
	
	public static void drawCentered(final GameCanvas canvas, final ImageBuffer image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10) {
		drawImageTransformed(canvas, image, n, 0, n3, n4, 0, 0, 0, n6, n7, n8, n9, 20);
	}
	
	public static void drawImageTransformed(final GameCanvas canvas, final ImageBuffer image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10, final int n11, final int n12) {
		canvas.drawImageTransformed(image, n, n2, n3 * GameData.getInstance().densityScale, n4 * GameData.getInstance().densityScale, n7, n8, n9, n10, n11, n12);
	}
	
	/**
	 * Stretches the source region (0, 0, n3, n4) so its horizontal centre and bottom land at (n5,
	 * n6); example: n3 = 20, n4 = 30, n5 = 100, n6 = 200 gives destination (90, 170). Widths and
	 * heights get their remainder modulo densityScale added, so 15 with scale 2 becomes 16.
	 */
	public static void drawImageTiled(final ImageBuffer target, final ImageBuffer image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9) {
		drawPixmapBlended(target.getPixmap(), image.getPixmap(), 0, 0, n3, n4, n5 - n3 / 2, n6 - n4, n7 + n7 % GameData.getInstance().densityScale, n8 + n8 % GameData.getInstance().densityScale, Pixmap.Blending.SourceOver);
	}
	
	public static void drawPixmapPartial(final Pixmap pixmap, final Pixmap pixmap2, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final Pixmap.Blending blending) {
		// With threaded set, the draw runs without the lock and without setting blending, so the
		// pixmap keeps whatever mode it last had.
		if (!threaded) {
			synchronized (lock) {
				pixmap.setBlending(blending);
				pixmap.drawPixmap(pixmap2, n, 0, n3, n4, n5, n6);
			}
		}
		else {
			pixmap.drawPixmap(pixmap2, n, 0, n3, n4, n5, n6);
		}
	}
	
	public static void drawPixmapAt(final Pixmap pixmap, final Pixmap pixmap2, final int n, final int n2, final Pixmap.Blending blending) {
		if (!threaded) {
			synchronized (lock) {
				pixmap.setBlending(blending);
				pixmap.drawPixmap(pixmap2, n, n2, 0, 0, pixmap2.getWidth(), pixmap2.getHeight());
			}
		}
		else {
			pixmap.drawPixmap(pixmap2, n, n2, 0, 0, pixmap2.getWidth(), pixmap2.getHeight());
		}
	}
	
	public static void drawPixmapBlended(final Pixmap pixmap, final Pixmap pixmap2, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final Pixmap.Blending blending) {
		if (!threaded) {
			synchronized (lock) {
				pixmap.setBlending(blending);
				pixmap.drawPixmap(pixmap2, n, n2, n3, n4, n5, n6, n7, n8);
			}
		}
		else {
			pixmap.drawPixmap(pixmap2, n, n2, n3, n4, n5, n6, n7, n8);
		}
	}
	
	public static void drawPixel(final ImageBuffer imageBuffer, final int n, final int n2, final int n3) {
		if (!threaded) {
			synchronized (lock) {
				final Pixmap pixmap = imageBuffer.getPixmap();
				// Blending None writes the colour, alpha included, instead of mixing it with the
				// existing pixel, which the colour adjusters and tintCopy rely on to keep each
				// pixel's original alpha.
				pixmap.setBlending(Pixmap.Blending.None);
				pixmap.drawPixel(n, n2, n3);
			}
		}
		else {
			final Pixmap pixmap2 = imageBuffer.getPixmap();
			pixmap2.drawPixel(n, n2, n3);
		}
	}
	
	/**
	 * Stretches the whole source into a new n by n2 image without blending; returns null on
	 * failure, and the source is released in either case.
	 */
	public static ImageBuffer copyResized(final ImageBuffer imageBuffer, final int n, final int n2) {
		ImageBuffer result;
		try {
			result = com.appsflyer.a_2.a(n, n2);
			
			final Pixmap pixmap = result.getPixmap();
			final Pixmap pixmap2 = imageBuffer.getPixmap();
			drawPixmapBlended(pixmap, pixmap2, 0, 0, imageBuffer.getWidth(), imageBuffer.getHeight(), 0, 0, n, n2, Pixmap.Blending.None);
		}
		catch (Exception ex) {
			return null;
		}
		finally {
			imageBuffer.disposeDeferred();
		}
		return result;
	}
	
	/**
	 * Passes each value to b and then clears the table; an exception stops the loop and leaves the
	 * table uncleared.
	 */
	public static void disposeEntries(final Hashtable hashtable) {
		try {
			final Iterator iterator = hashtable.keySet().iterator();
			
			while (iterator.hasNext()) {
				com.appsflyer.a_2.b((ImageBuffer) hashtable.get(iterator.next()));
			}
			hashtable.clear();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Releases and removes every image that loadImage registered on this screen; a null screen
	 * does nothing.
	 */
	public static void disposeScreen(final ScreenManager screenManager) {
		if (screenManager != null) {
			try {
				int i = 0;
				while (i < screenManager.pendingScreens.size()) {
					((ImageBuffer) screenManager.pendingScreens.elementAt(i)).disposeDeferred();
					++i;
				}
				screenManager.pendingScreens.removeAllElements();
			} catch (Exception ex) {
			}
		}
	}
	
	public static void showTextInput(final EventQueue eventQueue, final String s, final String s2, final boolean b) {
		// When config flag 9 is clear, or b forces it, the a call receives a
		// VietnameseInputListener for the queue; otherwise the on-screen VietKeyboard overlay is
		// used.
		if (!ConfigStore.getInstance().isFlagSet(9) || b) {
			com.appsflyer.a_2.a(new VietnameseInputListener(eventQueue), s2, s, "");
		}
		else {
			if (PixmapUtil.overlay == null) {
				PixmapUtil.overlay = new VietKeyboard(GameData.getInstance().getScreen(), eventQueue);
				GameData.getInstance().getScreen().pushScreen(PixmapUtil.overlay);
			}
		}
	}
	
	/**
	 * Returns a full copy of source that the caller must dispose; with n other than -1, each
	 * non-transparent pixel takes the ARGB colour n while keeping its own alpha.
	 */
	private static ImageBuffer tintCopy(final ImageBuffer source, final int n) {
		final ImageBuffer copy = ImageBuffer.copyRegion(source, 0, 0, source.getWidth(), source.getHeight());
		if (n != -1) {
			final Color tint = new Color();
			final Color pixelColor = new Color();
			Color.argb8888ToColor(tint, n);
			
			for (int i = 0; i < copy.getHeight(); ++i) {
				for (int j = 0; j < copy.getWidth(); ++j) {
					Color.rgba8888ToColor(pixelColor, copy.getPixmap().getPixel(j, i));
					if (pixelColor.a > 0.0f) {
						tint.a = pixelColor.a;
						drawPixel(copy, j, i, Color.rgba8888(tint));
					}
				}
			}
		}
		return copy;
	}
}
