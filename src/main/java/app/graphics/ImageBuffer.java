/*
 * Pairs a Pixmap with a Texture built from it on first use, plus static factories that decode
 * bytes, make blank images, copy or crop a region, or rotate a region pixel by pixel. width and
 * height are read from the pixmap when it is made and keep their values after it is released.
 * uploadAndFreePixmap keeps only the texture, after which getPixmap returns null. releaseAll frees
 * both at once, while disposeDeferred frees the pixmap and queues the texture. The factories other
 * than createRotated catch failures, print them and return null.
 */
package app.graphics;

import com.app.screen.BaseScreen;
import com.app.screen.PixmapUtil;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.game.bubble.GameUtil;

public final class ImageBuffer {
	private Pixmap pixmap;
	private Texture texture;
	private int width, height;

	public static ImageBuffer createBlank(final int w, final int h) {
		try {
			final ImageBuffer fImage = new ImageBuffer();
			fImage.pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
			fImage.readSize();
			return fImage;
		} catch (final Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}
	/**
	 * Copies w by h pixels starting at (tx, ty) of source to (0, 0) of a new RGBA8888 image,
	 * passing Pixmap.Blending.None.
	 */
	public static ImageBuffer copyRegion(final ImageBuffer source, final int tx, final int ty, final int w, final int h) {
		try {
			final ImageBuffer fImage = new ImageBuffer();
			fImage.pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
			fImage.readSize();
			PixmapUtil.drawPixmapPartial(fImage.pixmap, source.pixmap, 0, 0, tx, ty, w, h, Pixmap.Blending.None);
			return fImage;
		} catch (final Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}
	/**
	 * Transforms the tw by th region at the source's top-left; 90, 270 and their negatives give a
	 * th by tw result, and 0, 180, -180 and -360 keep tw by th. Any other degree returns null.
	 */
	public static ImageBuffer createRotated(final ImageBuffer source, final int x, final int y, final int tw, final int th, final int degree) {
		ImageBuffer rotatedCopy = null;
		// Plain copy.
		if (degree == 0) {
			rotatedCopy = createBlank(tw, th);
			PixmapUtil.drawPixmapPartial(rotatedCopy.pixmap, source.pixmap, 0, 0, 0, 0, tw, th, Pixmap.Blending.None);
		} else if (degree == -360) {
			rotatedCopy = createBlank(tw, th);
			int write_x = 0;
			int write_y = 0;
			for (int i = 0; i < th; ++i, ++write_y) {
				write_x = 0;
				for (int k = tw - 1; k >= 0; --k, ++write_x) {
					final int temp2 = i + 0;
					final int temp3 = k + 0;
					final int temp4 = source.pixmap.getPixel(temp3, temp2);
					PixmapUtil.drawPixel(rotatedCopy, write_x, write_y, temp4);
				}
			}
		} else if (degree == -180) {
			rotatedCopy = createBlank(tw, th);
			int write_x = 0;
			int write_y = 0;
			for (int i = 0; i < th; ++i, ++write_y) {
				write_x = 0;
				for (int k = 0; k < tw; ++k, ++write_x) {
					final int temp2 = 0 + k;
					final int temp3 = 0 + th - 1 - i;
					final int temp4 = source.pixmap.getPixel(temp2, temp3);
					PixmapUtil.drawPixel(rotatedCopy, write_x, write_y, temp4);
				}
			}
		} else if (degree == 180) {
			rotatedCopy = createBlank(tw, th);
			int write_x = 0;
			int write_y = 0;
			for (int i = 0; i < th; ++i, ++write_y) {
				write_x = 0;
				for (int k = 0; k < tw; ++k, ++write_x) {
					final int temp2 = 0 + tw - 1 - k;
					final int temp3 = 0 + th - 1 - i;
					final int temp4 = source.pixmap.getPixel(temp2, temp3);
					PixmapUtil.drawPixel(rotatedCopy, write_x, write_y, temp4);
				}
			}
		} else if (degree == 270) {
			rotatedCopy = createBlank(th, tw);
			int write_x = 0;
			int write_y = 0;
			for (int i = 0; i < tw; ++i, ++write_y) {
				write_x = 0;
				for (int k = 0; k < th; ++k, ++write_x) {
					final int temp2 = 0 + tw - 1 - i;
					final int temp3 = 0 + k;
					final int temp4 = source.pixmap.getPixel(temp2, temp3);
					PixmapUtil.drawPixel(rotatedCopy, write_x, write_y, temp4);
				}
			}
		} else if (degree == -270) {
			rotatedCopy = createBlank(th, tw);
			int write_x = 0;
			int write_y = 0;
			for (int i = 0; i < tw; ++i, ++write_y) {
				write_x = 0;
				for (int k = 0; k < th; ++k, ++write_x) {
					final int temp2 = 0 + tw - 1 - i;
					final int temp3 = 0 + th - 1 - k;
					final int temp4 = source.pixmap.getPixel(temp2, temp3);
					PixmapUtil.drawPixel(rotatedCopy, write_x, write_y, temp4);
				}
			}
		} else if (degree == 90) {
			rotatedCopy = createBlank(th, tw);
			int write_x = 0;
			int write_y = 0;
			for (int i = 0; i < tw; ++i, ++write_y) {
				write_x = 0;
				for (int k = 0; k < th; ++k, ++write_x) {
					final int temp2 = 0 + i;
					final int temp3 = 0 + th - 1 - k;
					final int temp4 = source.pixmap.getPixel(temp2, temp3);
					PixmapUtil.drawPixel(rotatedCopy, write_x, write_y, temp4);
				}
			}
		} else if (degree == -270) {
			rotatedCopy = createBlank(th, tw);
			int write_x = 0;
			int write_y = 0;
			for (int i = 0; i < tw; ++i, ++write_y) {
				write_x = 0;
				for (int k = 0; k < th; ++k, ++write_x) {
					final int temp2 = 0 + i;
					final int temp3 = 0 + th - 1 - k;
					final int temp4 = source.pixmap.getPixel(temp2, temp3);
					PixmapUtil.drawPixel(rotatedCopy, write_x, write_y, temp4);
				}
			}
		} else if (degree == -90) {
			rotatedCopy = createBlank(th, tw);
			int write_x = 0;
			int write_y = 0;
			for (int i = 0; i < tw; ++i, ++write_y) {
				write_x = 0;
				for (int k = 0; k < th; ++k, ++write_x) {
					final int temp2 = 0 + i;
					final int temp3 = 0 + k;
					final int temp4 = source.pixmap.getPixel(temp2, temp3);
					PixmapUtil.drawPixel(rotatedCopy, write_x, write_y, temp4);
				}
			}
		}
		return rotatedCopy;
	}
	/**
	 * Decodes encoded image file bytes into a pixmap.
	 */
	public static ImageBuffer decode(final byte[] data) {
		try {
			final ImageBuffer fImage = new ImageBuffer();
			fImage.pixmap = new Pixmap(data, 0, data.length);
			fImage.readSize();
			return fImage;
		} catch (final Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}
	/**
	 * Same copy as copyRegion, with the size read after the copy.
	 */
	public static ImageBuffer cropCopy(final ImageBuffer source, final int x, final int y, final int width, final int height) {
		try {
			final ImageBuffer image = new ImageBuffer();
			image.pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
			PixmapUtil.drawPixmapPartial(image.pixmap, source.pixmap, 0, 0, x, y, width, height, Pixmap.Blending.None);
			image.readSize();
			return image;
		} catch (final Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}
	
	
	private void readSize() {
		width = pixmap.getWidth();
		height = pixmap.getHeight();
	}

	/**
	 * Built only once; later pixmap edits reach the texture only through an explicit upload, as
	 * GameCanvas.paletteIndex does with Texture.draw.
	 */
	public final Texture getTexture() {
		try {
			if (texture == null) texture = new Texture(pixmap);
			return texture;
		} catch (Exception e) {
			GameUtil.reportException();
			return null;
		}
	}
	/**
	 * Frees both at once; width and height stay.
	 */
	public final void releaseAll() {
		try {
			if (pixmap != null) {
				pixmap.dispose();
				pixmap = null;
			}
			if (texture != null) {
				texture.dispose();
				texture = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The texture goes to BaseScreen.texturesToDispose instead of being freed here. The shared
	 * placeholder canvas, stored in many caches, is never disposed.
	 */
	public final void disposeDeferred() {
		if (this == GameUtil.sharedCanvas) return;
		try {
			if (pixmap != null) {
				pixmap.dispose();
				pixmap = null;
			}
			if (texture != null) {
				BaseScreen.texturesToDispose.addElement(texture);
				texture = null;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Builds the texture if needed, then frees the pixmap, so the image can still be drawn but no
	 * longer read or copied.
	 */
	public final void uploadAndFreePixmap() {
		try {
			if (pixmap != null) {
				if (texture == null) texture = new Texture(pixmap);
				pixmap.dispose();
				pixmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public final int getWidth() { return width; }
	public final int getHeight() { return height; }
	public final Pixmap getPixmap() { return pixmap; }
}
