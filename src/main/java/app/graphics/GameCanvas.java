/*
 * Draws a screen's 2D content through a libGDX SpriteBatch, turning integer game coordinates into
 * pixels by adding the accumulated translation and multiplying by GameData's densityScale. Lines,
 * borders and solid fills stretch one pixel of a palette image whose rows paletteIndex paints on
 * demand, and like drawImage they all end in drawImageTransformed. Clip size, translation, alpha
 * and blend colour are state kept between calls until reset. Every draw is skipped while the clip
 * width or height is zero, which includes the state before the first setClip. Scissor rectangles
 * are pushed on libGDX's ScissorStack by setClip and popped by the next setClip or by endFrame.
 */
package app.graphics;

import com.app.screen.BaseScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.game.bubble.GameUtil;

import java.util.Vector;

public final class GameCanvas {
	/**
	 * Set to the negated delta by translate and to the clip origin by setClip; getClipX and
	 * getClipY add them to absX and absY.
	 */
	private int offsetX, offsetY;
	/**
	 * Clip origin in game units, with the translation at the time of setClip already added.
	 */
	private int absX, absY;
	/**
	 * Clip in density-scaled pixels, rebuilt by every setClip and turned into screen coordinates
	 * by applyScissor.
	 */
	private Rectangle clipRect;
	/**
	 * True once setClip has pushed a scissor this frame; endFrame clears it, and setClip reads it
	 * to decide whether an earlier scissor must be popped first.
	 */
	private boolean clipping;

	private SpriteBatch batch;
	/**
	 * Origin added to every draw's dx and dy before density scaling; translate adds to it and
	 * resetTranslate zeroes it.
	 */
	private int translateX = 0, translateY = 0;
	/**
	 * Reused output rectangle for ScissorStack.calculateScissors, so no Rectangle is allocated per
	 * clip.
	 */
	private Rectangle scissorTmp = new Rectangle();
	/**
	 * Color.CLEAR marks no blend colour; any other value replaces the batch colour, alpha
	 * included, on each draw.
	 */
	private Color blendColor = Color.CLEAR;

	/**
	 * Only column 0 is drawn from; each row holds one solid colour, and the image height caps how
	 * many colours paletteIndex caches.
	 */
	private ImageBuffer palette = com.appsflyer.a_2.a(1, 50);
	/**
	 * ARGB ints in row order, so a colour's index here is its row in palette.
	 */
	private Vector paletteColors = new Vector();

	/**
	 * ARGB used by drawLine, drawBorder and fillRect; setTint always makes it opaque.
	 */
	private int tintColor;

	/**
	 * Sprite capacity handed to the EffectBatch constructor.
	 */
	private static int maxSprites = 100;
	private BaseScreen context;
	/**
	 * Clip size in game units; a zero in either disables drawing.
	 */
	private int clipWidth, clipHeight;
	
	/**
	 * Shared by every canvas and set only by loadFont, so setFontColor and drawText need loadFont
	 * to have run first.
	 */
	private static BitmapFont font;

	private boolean unscaled;
	/**
	 * From 0 to 1, written over the batch colour's alpha before each draw unless a blend colour is
	 * set.
	 */
	private float alpha = 1.0f;

	/**
	 * When true, drawImageTransformed skips its rotation position fixes and rotates around the
	 * source centre instead, leaving the batch colour untouched.
	 */
	private boolean flipped;

	public ShapeRenderer shapes;

	/**
	 * Builds the batch at once so later calls find it, plus a ShapeRenderer; a failure is reported
	 * rather than thrown.
	 */
	public GameCanvas(final BaseScreen context) {
		try {
			this.context = context;
			getBatch();
			shapes = new ShapeRenderer();
		} catch (Exception e) {
			GameUtil.reportException();
		}
	}
	/**
	 * Converts an ARGB int to a Color for the shared font; any exception, such as the font not yet
	 * loaded, is swallowed.
	 */
	public static void setFontColor (final int paramInt) {
		try {
			font.setColor(GameUtil.colorFromArgb((long) paramInt));
		} catch (Exception e) {}
	}
	/**
	 * Rasterises tahoma.ttf into a bitmap font limited to FontStyle.charset, with flip set so
	 * glyphs run top-down, a one-pixel black border and a white fill that setFontColor can tint.
	 * The previous font is disposed before being replaced, and the generator right after use.
	 */
	public static void loadFont() {
		final FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(GameUtil.getInternalFile("tahoma.ttf"));
		final FreeTypeFontParameter fontParams = new FreeTypeFontParameter();
		fontParams.characters = FontStyle.charset;
		fontParams.flip = true;
		fontParams.borderColor = Color.BLACK;
		fontParams.borderWidth = 1f;
		fontParams.color = Color.WHITE;
		// one bit a pixel: a half-covered pixel came out grey under the black border, so the thin
		// horns of ư and ơ read faint (Ngươi as Nguơi)
		fontParams.mono = true;
		// Above density 1 the size scales and is truncated: densityScale 2 gives 15, 3 gives 22.5
		// cut to 22; otherwise 7.
		if (GameData.getInstance().densityScale > 1) fontParams.size = (int) (7.5 * GameData.getInstance().densityScale);
		else fontParams.size = 7;
		if (font != null) font.dispose();
		font = fontGenerator.generateFont(fontParams);
		fontGenerator.dispose();
	}
	// Returns the palette row holding the colour, painting a new 1x1 pixel for it when missing
	private int paletteIndex(final int color) {
		try {
			// The palette holds one colour per row. Once every row holds a cached colour,
			// the cache restarts at row 0, and rows returned earlier may be repainted with other
			// colours.
			if (paletteColors.size() >= palette.getHeight()) paletteColors.clear();
			// Linear search; a matching row is reused, so each colour is painted once until the
			// cache restarts.
			for (int index = 0; index < paletteColors.size(); ++index) 
				if (((Integer) paletteColors.elementAt(index)).intValue() == color)
					return index;
			Pixmap pixmap = palette.getPixmap();
			pixmap.setColor(GameUtil.colorFromArgb((long) color));
			// The new colour goes in the next free row, the one whose index equals the cached
			// count.
			pixmap.fillRectangle(0, paletteColors.size(), 1, 1);
			// The texture is built only once from the pixmap, so the changed pixmap is uploaded
			// into it here; without this the new row would draw with stale pixels.
			palette.getTexture().draw(pixmap, 0, 0);
			paletteColors.addElement(Integer.valueOf(color));
			return paletteColors.size() - 1;
		} catch (Exception e) {
			// On failure row 0 is returned, so the draw uses whatever colour row 0 holds.
			return 0;
		}
	}
	/**
	 * Turns a pixel size back into image units by dividing by scaleValue unless unscaled is set:
	 * with scaleValue 2, 40 becomes 20. drawImageTransformed uses it to compare a requested size
	 * with the image's own size.
	 */
	private int unscale(final int num) { return !unscaled ? (int) ((1.0f / GameData.getInstance().scaleValue) * num) : num; }
	private boolean hasEmptyClip() { return clipWidth == 0 || clipHeight == 0; }
	/**
	 * Maps clipRect through the camera and the batch transform into screen coordinates and pushes
	 * it; each push needs a matching pop, done by setClip or endFrame.
	 */
	private void applyScissor () {
		try {
			ScissorStack.calculateScissors(context.camera, getBatch().getTransformMatrix(), clipRect, scissorTmp);
			ScissorStack.pushScissors(scissorTmp);
		} catch (Exception e) {
			GameUtil.reportException();
		}
	}
	
	
	
	
	/**
	 * Built lazily as an EffectBatch, then replaced by a plain SpriteBatch when GameData reports
	 * ready. setBatchParam and resetShader make the same readiness test before casting to
	 * EffectBatch.
	 */
	public final SpriteBatch getBatch() {
		try {
			if (batch == null) {
				batch = new EffectBatch(maxSprites);
				if (GameData.getInstance().isReady()) {
					batch.dispose();
					batch = new SpriteBatch();
				}
			}
		} catch (Exception e) {
			GameUtil.reportException();
		}
		return batch;
	}
	/**
	 * Calls add up: translate(5, 0) twice leaves translateX at 10.
	 */
	public final void translate(final int paramInt1, final int paramInt2) {
		translateX += paramInt1;
		translateY += paramInt2;
		offsetX = -paramInt1;
		offsetY = -paramInt2;
	}
	public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
		try {
			// The else pairs with the x1 == x2 test, so an empty clip draws nothing. With density
			// 2, (5, 10) to (5, 30) draws the palette pixel 2 by 40 pixels at x (translateX + 5) *
			// 2.
			if (!hasEmptyClip()) if (x1 == x2) drawImageTransformed(palette, 0, paletteIndex(tintColor), 1, 1, 0, x1, y1, GameData.getInstance().densityScale, (y2 - y1) * GameData.getInstance().densityScale, 0);
			else drawImageTransformed(palette, 0, paletteIndex(tintColor), 1, 1, 0, x1, y1, (x2 - x1) * GameData.getInstance().densityScale, GameData.getInstance().densityScale, 0);
		} catch (Exception ee) {}
	}
	/**
	 * Maps a preset id to a fixed ARGB fill; ids not listed give opaque white. width and height go
	 * in as pixel sizes, not multiplied by densityScale as in fillRect.
	 */
	public final void fillPreset(final int presetId, final int x, final int y, final int width, final int height) {
		int rgba = 0xFFFFFFFF;
		switch (presetId) {
			case -10: rgba = 0xE1184C4C; break;
			case -6: rgba = 0xB3191705; break;
			case -5: rgba = 0x64000000; break;
			case -4: rgba = 0xCC356277; break;
			case -3: rgba = 0xB3001A2A; break;
			case -2: rgba = 0xB31A454D; break;
			case -1: rgba = 0x00000000; break;
			case 3: rgba = 0xB37D807D; break;
			case 4: rgba = 0xB32D525F; break;
			case 24: rgba = 0xCC002A43; break;
			case 80: rgba = 0xFF2D525E; break;
			case -8: rgba = 0xFF16302C; break;
			case -7: rgba = 0x64000000; break;
			case -9: rgba = 0xFF003838; break;
		}
		drawImageTransformed(palette, 0, paletteIndex(rgba), 1, 1, 0, x, y, width, height, 0);
	}
	/**
	 * Draws the whole image with its top-left at tx, ty; a null image draws nothing.
	 */
	public final void drawImage(final ImageBuffer image, final int tx, final int ty) {
		if (image == null) return;
		drawImage(image, 0, 0, image.getWidth(), image.getHeight(), 0, tx, ty, 0);
	}
	/**
	 * The source region size doubles as the drawn size, so nothing is stretched.
	 */
	public final void drawImage(final ImageBuffer image, final int x, final int y, final int width, final int height, final int transform, final int dx, final int dy, final int anchor) {
		drawImageTransformed(image, x, y, width, height, transform, dx, dy, width, height, anchor);
	}
	/**
	 * Draws the source region (x, y, width, height) at dx, dy, stretched to swapW by swapH pixels
	 * and rotated by transform degrees. Anchor bit 2 centres and bit 32 bottom-aligns vertically;
	 * bit 1 centres and bit 8 right-aligns horizontally. At 90 and 270 degrees, unless flipped,
	 * the two sizes trade roles in these offsets.
	 */
	public final void drawImageTransformed(final ImageBuffer image, final int x, final int y, int width, int height, final int transform, final int dx, final int dy, int swapW, int swapH, final int anchor) {
		try {
			if (image == null || hasEmptyClip()) return;
			// snap the rotation to a multiple of 5 degrees
			final int degree = transform / 5 * 5;
			int xPos = translateX + dx;
			int yPos = translateY + dy;
			xPos *= GameData.getInstance().densityScale;
			yPos *= GameData.getInstance().densityScale;
			int xSrc = x, ySrc = y;
			// Only sources larger than 1 by 1 get a scaled origin, so the palette pixel keeps its
			// raw row index as y.
			if (width > 1 && height > 1) {
				xSrc *= GameData.getInstance().densityScale;
				ySrc *= GameData.getInstance().densityScale;
			}
			// Unrotated, anchor 3 with swap 40 by 20 moves the box 20 left and 10 up. These
			// offsets use swapW and swapH before the zero fallback below, so a zero size adds no
			// offset.
			if ((anchor & 2) != 0) {
				if (!flipped && (degree == 90 || degree == 270 || degree == -270 || degree == -90)) yPos -= swapW / 2;
				else yPos -= swapH / 2;
			} else if ((anchor & 32) != 0) 
				if (!flipped && (degree == 90 || degree == 270 || degree == -270 || degree == -90)) yPos -= swapW;
				else yPos -= swapH;
			if ((anchor & 8) != 0) 
				if (!flipped && (degree == 90 || degree == 270 || degree == -270 || degree == -90)) xPos -= swapH;
				else xPos -= swapW;
			else if ((anchor & 1) != 0) 
				if (!flipped && (degree == 90 || degree == 270 || degree == -270 || degree == -90)) xPos -= swapH / 2;
				else xPos -= swapW / 2;
			// Zero means use the source size.
			if (swapW == 0) swapW = width;
			if (swapH == 0) swapH = height;
			final Texture imageTexture = image.getTexture();
			// batch.draw rotates about the box's top-left corner, which swings the picture out of
			// its box; these shifts move it back, by the full width and height for 180.
			if (imageTexture != null) 
				if (!flipped) {
					if (degree == 180 || degree == -180) {
						xPos += swapW;
						yPos += swapH;
					} else if (degree == 270) {
						yPos += swapW;
					} else if (degree == -90) {
						// Here and for 90 and -270: if the requested size, unscaled, matches the
						// image, only a shift is needed; otherwise the caller gave the turned box
						// and the sizes are swapped back. With scaleValue 1, a 10 by 20 image at
						// 90 asked for as 20 by 10 shifts x by 20 and draws 10 by 20.
						if (image.getWidth() == unscale(swapW) && image.getHeight() == unscale(swapH)) yPos += swapW;
						else {
							yPos += swapH;
							final int tmp2 = swapH;
							swapH = swapW;
							swapW = tmp2;
						}
					} else if (degree == 90) {
						if (image.getWidth() == unscale(swapW) && image.getHeight() == unscale(swapH)) xPos += swapH;
						else {
							xPos += swapW;
							final int tmp3 = swapH;
							swapH = swapW;
							swapW = tmp3;
						}
					} else if (degree == -270) {
						if (image.getWidth() == unscale(swapW) && image.getHeight() == unscale(swapH)) xPos += swapH;
						else {
							xPos += swapW;
							final int tmp4 = swapH;
							swapH = swapW;
							swapW = tmp4;
						}
					}
					// Alpha goes over the batch's current colour; a set blend colour then replaces
					// colour and alpha whole. Both stay on the batch after this draw until
					// resetColor.
					final Color color = getBatch().getColor();
					getBatch().setColor(color.r, color.g, color.b, alpha);
					if (!blendColor.equals(Color.CLEAR)) getBatch().setColor(blendColor.r, blendColor.g, blendColor.b, blendColor.a);
					// flipY is always true, matching the flipped font; negative angles also mirror
					// the image horizontally.
					if (imageTexture != null) getBatch().draw(imageTexture, xPos, yPos, 0.0f, 0.0f, swapW, swapH, 1.0f, 1.0f, degree, xSrc, ySrc, width, height, degree < 0, true);
				} else if (imageTexture != null) getBatch().draw(imageTexture, xPos, yPos, width / 2, height / 2, swapW, swapH, 1.0f, 1.0f, degree, xSrc, ySrc, width, height, degree < 0, true);
		} catch (Exception e) {
			GameUtil.reportException();
		}
	}
	/**
	 * Lays out the text with the shared font on each call. Here anchor is a plain value, not bits:
	 * 1 right-aligns, 2 centres, anything else left-aligns, so a 60-pixel string with anchor 2
	 * starts 30 pixels left of dx. y always moves by minus half the layout height.
	 */
	public final void drawText(final String text, final int dx, final int dy, final int anchor) {
		try {
			if (!hasEmptyClip()) {
				final GlyphLayout layout = new GlyphLayout();
				layout.setText(font, text);
				final int textWidth = (int) layout.width;
				final int textHeight = (int) layout.height;
				int xPos = (translateX + dx) * GameData.getInstance().densityScale;
				int yPos = (translateY + dy) * GameData.getInstance().densityScale;
				if (anchor == 1) xPos -= textWidth;
				else if (anchor == 2) xPos -= textWidth / 2;
				yPos -= textHeight / 2;
				final Color color = getBatch().getColor();
				getBatch().setColor(color.r, color.g, color.b, alpha);
				if (!blendColor.equals(Color.CLEAR)) getBatch().setColor(blendColor.r, blendColor.g, blendColor.b, blendColor.a);
				font.draw(getBatch(), layout, xPos, yPos);
			}
		} catch (Exception e) {
			GameUtil.reportException();
		}
	}
	public final void setUnscaled(final boolean unscaled) { this.unscaled = unscaled; }
	public final void setBlendColor(final int argb) { blendColor = GameUtil.colorFromArgb((long) argb); }
	/**
	 * Four strips one densityScale thick, the bottom and right ones one thickness longer to close
	 * the corner. With density 2, w 10, h 5: top 20 by 2 at (x, y), left 2 by 10, bottom 22 by 2
	 * at y + 5, right 2 by 12 at x + 10.
	 */
	public final void drawBorder(final int x, final int y, final int w, final int h) {
		if (hasEmptyClip() || w == 0 || h == 0) return;
		final int densityW = w * GameData.getInstance().densityScale;
		final int densityH = h * GameData.getInstance().densityScale;
		drawImageTransformed(palette, 0, paletteIndex(tintColor), 1, 1, 0, x, y, densityW, GameData.getInstance().densityScale, 0);
		drawImageTransformed(palette, 0, paletteIndex(tintColor), 1, 1, 0, x, y, GameData.getInstance().densityScale, densityH, 0);
		drawImageTransformed(palette, 0, paletteIndex(tintColor), 1, 1, 0, x, y + h, densityW + GameData.getInstance().densityScale, GameData.getInstance().densityScale, 0);
		drawImageTransformed(palette, 0, paletteIndex(tintColor), 1, 1, 0, x + w, y, GameData.getInstance().densityScale, densityH + GameData.getInstance().densityScale, 0);
	}
	/**
	 * Only the translation is density-scaled here; dx and dy are taken as pixels. The top-left bw
	 * by bh pixels of the texture are drawn centred vertically on dy.
	 */
	public final void drawImageVCentered(final ImageBuffer image, final int tx, final int ty, final int bw, final int bh, final int transform, final int dx, final int dy, final int anchor) {
		try {
			if (image == null || hasEmptyClip()) return;
			int xDraw = dx;
			int yDraw = dy;
			xDraw += translateX * GameData.getInstance().densityScale;
			yDraw += translateY * GameData.getInstance().densityScale;
			yDraw -= bh / 2;
			final Color color = getBatch().getColor();
			getBatch().setColor(color.r, color.g, color.b, alpha);
			if (!blendColor.equals(Color.CLEAR)) getBatch().setColor(blendColor.r, blendColor.g, blendColor.b, blendColor.a);
			getBatch().draw(image.getTexture(), xDraw, yDraw, 0.0f, 0.0f, bw, bh, 1.0f, 1.0f, 0, 0, 0, bw, bh, false, true);
		} catch (Exception e) {
			GameUtil.reportException();
		}
	}
	public final void setFlipped(final boolean flipped) { this.flipped = flipped; }
	/**
	 * Both renderers must get the camera's combined matrix again after the camera changes, or they
	 * keep the old projection.
	 */
	public final void updateProjection() {
		try {
			getBatch().setProjectionMatrix(context.camera.combined);
			shapes.setProjectionMatrix(context.camera.combined);
		} catch (Exception e) {
			GameUtil.reportException();
		}
	}
	/**
	 * Takes a percentage: 50 gives 0.5, and anything over 100 gives 1.0.
	 */
	public final void setAlpha(int intensity) { 
		if (intensity > 100) alpha = 1.0f;
		else alpha = (float)intensity / 100.0f; 
	}
	/**
	 * w and h are game units scaled by density here, unlike fillPreset.
	 */
	public final void fillRect(final int x, final int y, final int w, final int h) {
		if (hasEmptyClip() || w == 0 || h == 0) return;
		try {
			final int width = w * GameData.getInstance().densityScale;
			final int height = h * GameData.getInstance().densityScale;
			drawImageTransformed(palette, 0, paletteIndex(tintColor), 1, 1, 0, x, y, width, height, 0);
			applyScissor();
			ScissorStack.popScissors();
		} catch (Exception e) {
			GameUtil.reportException();
		}
	}
	public final void reset() {
		try {
			// Called mid-frame (ShopScreen.paint): the old batch and shapes are ended first, which
			// draws what they hold, and the new ones begun, so the rest of the frame still draws.
			final boolean drawing = batch != null && batch.isDrawing();
			if (drawing) {
				batch.end();
				shapes.end();
			}
			// Nulling the field makes getBatch build a new batch, choosing its type by readiness
			// again.
			if (batch != null) {
				batch.dispose();
				batch = null;
			}
			getBatch().setProjectionMatrix(context.camera.combined);
			shapes.dispose();
			shapes = new ShapeRenderer();
			shapes.setProjectionMatrix(context.camera.combined);
			// Drawing resumes only if it was under way, with shapes restarted in Line mode.
			if (drawing) {
				getBatch().begin();
				getBatch().enableBlending();
				shapes.begin(ShapeRenderer.ShapeType.Line);
			}
		} catch (Exception e) {
			GameUtil.reportException();
		}
	}
	/**
	 * The EffectBatch path passes argb to applyEffect; the plain path sets a fixed grey blend
	 * colour instead. The cast holds only while readiness matches what it was when getBatch built
	 * the batch.
	 */
	public final void setBatchParam(final int argb) {
		try {
			if (!GameData.getInstance().isReady()) ((EffectBatch) getBatch()).applyEffect(argb);
			else setBlendColor(0xFF9A9A9A);
		} catch (Exception e) {
		}
	}
	/**
	 * Records the clip, builds its pixel rectangle, then replaces the scissor. wasEmpty is read
	 * before the new size is stored because it tells whether the previous clip left a scissor on
	 * the stack.
	 */
	public final void setClip(final int x, final int y, final int width, final int height) {
		try {
			absX = translateX + x;
			absY = translateY + y;
			offsetX = x;
			offsetY = y;
			int xPos = translateX + x;
			int yPos = translateY + y;
			final boolean wasEmpty = hasEmptyClip();
			clipWidth = width;
			clipHeight = height;
			xPos *= GameData.getInstance().densityScale;
			yPos *= GameData.getInstance().densityScale;
			final int width_ = width * GameData.getInstance().densityScale;
			final int height_ = height * GameData.getInstance().densityScale;
			clipRect = new Rectangle(xPos, yPos, width_, height_);
			if (clipping) {
				try {
					if (!wasEmpty) {
						// Sprites queued under the old scissor must be drawn before it is popped,
						// or the new one would clip them.
						getBatch().flush();
						ScissorStack.popScissors();
					}
				} catch (Exception e) {
					GameUtil.reportException();
				}
				applyScissor();
			} else applyScissor();
			clipping = true;
		} catch (Exception e) {}
	}
	/**
	 * Setting the batch to white also puts its alpha back to 1; the alpha field keeps its value.
	 */
	public final void resetColor() {
		try {
			blendColor = Color.CLEAR;
			getBatch().setColor(Color.WHITE);
		} catch (Exception e) {
			GameUtil.reportException();
		}
	}
	/**
	 * The top byte is forced to FF, so 0x336699 becomes 0xFF336699.
	 */
	public final void setTint(final int argb) { tintColor = (0xFF000000 | argb); }
	public final void resetAlpha() { alpha = 1.0f; }
	/**
	 * Undoes setBatchParam on whichever path readiness selects.
	 */
	public final void resetShader() {
		try {
			if (!GameData.getInstance().isReady()) ((EffectBatch) getBatch()).clearEffect();
			else resetColor();
		} catch (Exception e) {
		}
	}
	/**
	 * Ends the batch and shapes, so both must have been begun this frame, then pops the frame's
	 * scissor if the clip is non-empty; exceptions are swallowed.
	 */
	public final void endFrame () {
		try {
			clipping = false; 
			getBatch().end(); 
			shapes.end(); 
			if (!hasEmptyClip()) {
				getBatch().flush();
				ScissorStack.popScissors();
			}
		} catch (Exception e) {}
	}
	public final int getClipHeight() { return clipHeight; }
	public final int getClipWidth() { return clipWidth; }
	public final int getClipX() { return offsetX + absX; }
	public final int getClipY() { return offsetY + absY; }
	public final int getTranslateX() { return translateX; }
	public final int getTranslateY() { return translateY; }
	public final void resetTranslate() { translateX = 0; translateY = 0; }
	
	
}
