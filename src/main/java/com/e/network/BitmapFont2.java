/*
 * Loads a font sheet through loadFont, cuts it into one image per character, and uses those images
 * to measure, wrap and draw strings that may contain MarkupTag colour and icon tags. Plain strings
 * go through renderCachedText, which joins glyphs into one image kept in glyphCache under a
 * text-plus-colour key. Tagged strings go through renderLine, which draws each character with
 * drawGlyphRun and inserts SpriteCache images. The canvas draw methods translate to (x, y), shift
 * by an anchor offset (1 right-aligns, 2 centres, any other value left-aligns) and then restore
 * the earlier translation. loadFont must succeed first, because every draw method returns at once
 * while charset is empty.
 */
package com.e.network;

import app.graphics.GameCanvas;
import com.game.bubble.Strings;
import app.graphics.ImageBuffer;
import com.app.screen.PixmapUtil;
import com.appsflyer.a_2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.game.bubble.GameUtil;
import com.game.bubble.MarkupTag;

import java.util.Hashtable;
import java.util.Vector;

public final class BitmapFont2 {
	
	private static final int[] CHAR_WIDTHS = new int[]{2, 1, 1, 2, 2, 2, 3, 2, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 1, 2, 2, 3, 2, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2};
	/**
	 * Selects the resource read as "font_" + fontId, and chooses the blending mode in
	 * renderCachedText.
	 */
	private byte fontId;
	/**
	 * Characters in glyph order; a character's position here is its key in glyphs and its index in
	 * glyphWidths. It stays empty until loadFont succeeds.
	 */
	private String charset;
	/**
	 * Advance widths stored as signed bytes; read them through glyphWidth so that values 128-255
	 * come back positive.
	 */
	private byte[] glyphWidths;
	/**
	 * Number of glyphs stacked in each sheet column: loadFont puts glyph i in column i / columns
	 * and row i % columns.
	 */
	private short columns;
	private byte cellWidth;
	private byte lineHeight;
	/**
	 * Extra advance added after every glyph, icon and unknown character.
	 */
	private byte spacing;
	/**
	 * Advance used for any character not found in charset.
	 */
	private byte spaceWidth;
	/**
	 * Glyph images keyed by charset index, plus their outlined copies; filled by loadFont.
	 */
	private Hashtable glyphs;
	/**
	 * Keys of glyphCache in insertion order, which cacheGlyph uses to pick entries to evict.
	 */
	private Vector cacheKeys = new Vector();
	/**
	 * Rendered string images, shared by renderCachedText and drawAndMeasure, which build their
	 * keys differently.
	 */
	private Hashtable glyphCache;


	public BitmapFont2(int fontId) {
		this.glyphs = new Hashtable();
		this.glyphCache = new Hashtable();
		this.fontId = (byte)fontId;
		this.charset = "";
	}

	/**
	 * Tries an exact match, then the lowercased charset, then the uppercased one. For example,
	 * with charset "ABC", 'b' misses at first and is found at 1 in "abc". Returns -1 when nothing
	 * matches, and callers then advance by spaceWidth.
	 */
	private int indexOfGlyph(char ch) {
		int index = this.charset.indexOf(ch);
		if (index == -1) {
			index = this.charset.toLowerCase().indexOf(ch);
		}

		if (index == -1) {
			index = this.charset.toUpperCase().indexOf(ch);
		}

		return index;
	}

	/**
	 * Reads the stored byte as unsigned: a stored -56 gives 200.
	 */
	private int glyphWidth(int index) {
		int width = this.glyphWidths[index];
		if(this.glyphWidths[index] < 0) {
			width = this.glyphWidths[index] + 256;
		}
		return width;
	}

	/**
	 * Walks the text tag by tag and returns the colour of the last tag with no icon width, or
	 * color when there is none. drawStringAligned and drawAndMeasure return this value.
	 */
	private int applyTagOffsets(int color, String text) {
		int result = color;
		int length = text.length();

		for(int pos = 0; pos < length; ++pos) {
			MarkupTag tag = tagPrefixAt(text.substring(pos));
			if(tag != null) {
				int value;
				if(tag.text.equals(a_2.D()) || tag.text.equals(a_2.E()) || tag.text.equals(a_2.F())) {
					value = GameData.getInstance().densityScale;
				}

				if(tag.iconWidth > 0) {
					value = tag.iconWidth;
					value = GameData.getInstance().densityScale;
				} else {
					result = tag.color;
				}

				pos += tag.text.length() - 1;
			} else {
				this.indexOfGlyph(text.charAt(pos));
			}
		}

		return result;
	}

	/**
	 * Renders a tagged line into one image: colour tags change the text colour, icon tags draw a
	 * SpriteCache image and advance by iconWidth * densityScale + spacing, and each plain
	 * character is drawn with drawGlyphRun. An outline adds 2 to width and height.
	 */
	private ImageBuffer renderLine(int width, int color, int outline, String text) {
		int height = this.lineHeight;
		int length = text.length();
		int underlineStart = -1;
		int x = 0;
		if(outline != 0) {
			width += 2;
			height += 2;
		}

		// This first pass only grows height to fit the tallest tag image, so the buffer made below
		// is tall enough before any drawing starts.
		for(int pos = 0; pos < length; ++pos) {
			MarkupTag tag = tagPrefixAt(text.substring(pos));
			if(tag != null && tag.imageId > 0) {
				ImageBuffer icon = SpriteCache.getClientImage(tag.imageId);
				if(icon.getHeight() > height) {
					height = icon.getHeight();
				}
			}
		}

		int textColor = color;
		Color drawColor = new Color();

		ImageBuffer line = a_2.a(width, height);

		for(int pos = 0; pos < length; ++pos) {
			MarkupTag tag = tagPrefixAt(text.substring(pos));
			if(tag != null) {
				// The three tags a_2.D(), a_2.E() and a_2.F() open a bar at x, stored in unscaled
				// units. Any later tag closes it with a rectangle densityScale tall, placed 2 *
				// densityScale above the bottom edge.
				if(tag.text.equals(a_2.D()) || tag.text.equals(a_2.E()) || tag.text.equals(a_2.F())) {
					underlineStart = x / GameData.getInstance().densityScale;
				} else if(underlineStart >= 0) {
					Color.argb8888ToColor(drawColor, textColor);
					line.getPixmap().setColor(drawColor);
					line.getPixmap().fillRectangle(underlineStart * GameData.getInstance().densityScale, line.getHeight() - 2 * GameData.getInstance().densityScale, x - underlineStart * GameData.getInstance().densityScale, 1 * GameData.getInstance().densityScale );
					underlineStart = -1;
				}

				if(tag.iconWidth > 0) {
					ImageBuffer icon = SpriteCache.getClientImage(tag.imageId);
					// Moves x on by one pixel when it is not a multiple of densityScale; for
					// example, x = 7 at scale 2 draws at 8.
					PixmapUtil.drawPixmapPartial(line.getPixmap(), icon.getPixmap(), x + (x % GameData.getInstance().densityScale == 0 ? 0 : 1), 0, 0, 0, icon.getWidth(), icon.getHeight(), Blending.SourceOver);
					x += tag.iconWidth * GameData.getInstance().densityScale + this.spacing;
				} else {
					textColor = tag.color;
				}

				pos += tag.text.length() - 1;
			} else {
				int glyph = this.indexOfGlyph(text.charAt(pos));
				// Anchor 20 is neither 1 nor 2, so drawGlyphRun left-aligns the character at x and
				// centres it vertically in the line.
				drawGlyphRun(textColor, outline, line, "" + text.charAt(pos), x, 0 + line.getHeight() / 2, 20, false);
				if(glyph < 0) {
					x += this.spaceWidth + this.spacing;
				} else {
					x += this.glyphWidth(glyph) + this.spacing;
				}
			}
		}

		// Closes a bar that was still open at the end of the text.
		if(underlineStart >= 0) {
			Color.argb8888ToColor(drawColor, textColor);
			line.getPixmap().setColor(drawColor);
			line.getPixmap().fillRectangle(underlineStart * GameData.getInstance().densityScale, line.getHeight() - 2 * GameData.getInstance().densityScale, x - underlineStart * GameData.getInstance().densityScale, 1 * GameData.getInstance().densityScale);
		}

		return line;
	}

	/**
	 * Builds the key from the text and the colour in hex, plus the outline when it is nonzero. For
	 * example, "Hi" with colour 0xff00ff00 gives "Hiff00ff00". On a cache miss it copies raw
	 * glyphs side by side and caches the result. Colour is only part of the key here;
	 * drawCachedText applies it as a blend colour.
	 */
	private ImageBuffer renderCachedText(int color, int outline, String text) {
		String key = text + Integer.toHexString(color);
		if(outline != 0) {
			key = key + Integer.toHexString(outline);
		}

		ImageBuffer image = this.getCached(key);

		try {
			int width;
			// A single character uses rawWidth, because measureWidth keeps the trailing spacing
			// for one-character strings.
			if(text.length() == 1) {
				width = this.rawWidth(text);
			} else {
				width = this.measureWidth(text);
			}

			int height = this.lineHeight;
			if(image == null) {
				if(outline != 0) {
					width += 2;
					height += 2;
				}

				image = a_2.a(width, height);
				Pixmap pixmap = image.getPixmap();
				int x = 0;

				for(int pos = 0; pos < text.length(); ++pos) {
					int glyphIndex = this.indexOfGlyph(text.charAt(pos));
					if(glyphIndex < 0) {
						x += this.spaceWidth + this.spacing;
					} else {
						ImageBuffer glyph;
						// Outlined variants are stored under index + 1000.
						if(outline != 0) {
							glyph = (ImageBuffer)this.glyphs.get(glyphIndex + 1000);
						} else {
							glyph = (ImageBuffer)this.glyphs.get(glyphIndex);
						}

						boolean replace = false;
						// Fonts 0, 1, 2, 3 and 13 copy glyph pixels with Blending.None; the others
						// blend with SourceOver.
						if(this.fontId == 0 || this.fontId == 1 || this.fontId == 2 || this.fontId == 3 || this.fontId == 13) {
							replace = true;
						}

						if(replace) {
							PixmapUtil.drawPixmapAt(pixmap, glyph.getPixmap(), x, 0, Blending.None);
						} else {
							PixmapUtil.drawPixmapAt(pixmap, glyph.getPixmap(), x, 0, Blending.SourceOver);
						}

						x += this.glyphWidth(glyphIndex) + this.spacing;
					}
				}

				this.cacheGlyph(key, image);
			}
		} catch (Exception e) {
			if (image != null) {
				image.disposeDeferred();
			}
			image = GameUtil.sharedCanvas;
		}
		
		return image;
	}

	/**
	 * Once more than 300 entries exist, it removes and disposes the entries from index 200 upward
	 * in cacheKeys, which are the most recently added. At 301 entries, indices 300 down to 200 go,
	 * which leaves 200.
	 */
	private void cacheGlyph(String key, ImageBuffer image) {
		this.glyphCache.put(key, image);
		this.cacheKeys.addElement(key);
		if(this.glyphCache.size() > 300) {
			for(int index = this.cacheKeys.size() - 1; index >= 200; --index) {
				String removedKey = (String)this.cacheKeys.remove(index);
				((ImageBuffer)this.glyphCache.remove(removedKey)).disposeDeferred();
			}
		}
	}

	/**
	 * Pads with spaces so that indices in the lowered text still match the original, then returns
	 * {index, length} for the first tag in MarkupTag.tags order found at or after start. It
	 * returns null when none is found. The result follows table order, not the earliest position.
	 */
	public static int[] indexOfTag(String text, int start) {
		int[] result = null;
		String lower = text.toLowerCase();
		String padding = "";

		for(int i = 0; i < start; ++i) {
			padding = padding + " ";
		}

		lower = padding + lower.substring(start, lower.length());

		for(int i = 0; i < MarkupTag.tags.length; ++i) {
			if(lower.indexOf((MarkupTag.tags[i]).text) != -1) {
				result = new int[]{lower.indexOf((MarkupTag.tags[i]).text), (MarkupTag.tags[i]).text.length()};
				return result;
			}
		}

		return result;
	}

	/**
	 * Compares against the lowercased text and returns the first table tag that begins the text,
	 * or null.
	 */
	public static MarkupTag tagPrefixAt(String text) {
		MarkupTag result = null;
		String lower = text.toLowerCase();

		for(int i = 0; i < MarkupTag.tags.length; ++i) {
			MarkupTag tag = MarkupTag.tags[i];
			if(lower.startsWith(tag.text)) {
				result = tag;
				break;
			}
		}

		return result;
	}

	/**
	 * Like tagPrefixAt, but accepts a tag anywhere in the text.
	 */
	public static MarkupTag tagContainedIn(String text) {
		MarkupTag result = null;
		String lower = text.toLowerCase();

		for(int i = 0; i < MarkupTag.tags.length; ++i) {
			MarkupTag tag = MarkupTag.tags[i];
			if(lower.contains(tag.text)) {
				result = tag;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the tag whose first occurrence comes earliest. On a tie the earlier table entry
	 * wins, because the comparison is strict.
	 */
	public static MarkupTag earliestTag(String text) {
		MarkupTag result = null;
		String lower = text.toLowerCase();

		for(int i = 0; i < MarkupTag.tags.length; ++i) {
			int index = lower.indexOf((MarkupTag.tags[i]).text);
			if(index >= 0 && (result == null || index < lower.indexOf((result).text))) {
				result = MarkupTag.tags[i];
			}
		}

		return result;
	}

	private ImageBuffer getCached(String key) {
		return (ImageBuffer)this.glyphCache.get(key);
	}

	/**
	 * Sums glyph widths without spacing, after removing the five a_2 strings.
	 */
	private int rawWidth(String text) {
		int width = 0;
		text = text.replace(a_2.y(), "").replace(a_2.z(), "").replace(a_2.A(), "").replace(a_2.B(), "").replace(a_2.C(), "");

		for(int pos = 0; pos < text.length(); ++pos) {
			int glyph = this.indexOfGlyph(text.charAt(pos));
			if(glyph < 0) {
				width += this.spaceWidth;
			} else {
				width += this.glyphWidth(glyph);
			}
		}

		return width;
	}

	/**
	 * Measures with measureTextWidth so that tags and icons are counted, renders the line, draws
	 * it centred vertically on y at the anchored x, and then disposes it. Returns -1 when charset
	 * or text is empty.
	 */
	public final int drawStringAligned(int color, int outline, ImageBuffer target, String text, int x, int y, int anchor) {
		int result = -1;
		if(this.charset.length() != 0 && text.length() != 0) {
			int drawX = 0;
			int width = this.measureTextWidth(text);
			ImageBuffer line = this.renderLine(width, color, outline, text);
			int offset = 0;
			if(anchor == 1) {
				offset = -width;
			} else if(anchor == 2) {
				offset = -width / 2;
			}

			drawX = x + offset;
			PixmapUtil.drawPixmapAt(target.getPixmap(), line.getPixmap(), drawX, y - line.getHeight() / 2, Blending.SourceOver);
			line.disposeDeferred();
			result = this.applyTagOffsets(color, text);
		}

		return result;
	}

	/**
	 * Adds glyphWidth + spacing per character, then removes one spacing for strings longer than
	 * one character. For example, widths 5, 6 and 7 with spacing 1 give 6 + 7 + 8 - 1 = 20. The
	 * length test uses the text after the a_2 strings are removed.
	 */
	public final int measureWidth(String text) {
		int width = 0;
		text = text.replace(a_2.y(), "").replace(a_2.z(), "").replace(a_2.A(), "").replace(a_2.B(), "").replace(a_2.C(), "");

		for(int pos = 0; pos < text.length(); ++pos) {
			int glyph = this.indexOfGlyph(text.charAt(pos));
			if(glyph < 0) {
				width += this.spaceWidth + this.spacing;
			} else {
				width += this.glyphWidth(glyph) + this.spacing;
			}
		}

		if(text.length() > 1) {
			width -= this.spacing;
		}

		return width;
	}

	/**
	 * Draws the text with drawCachedText, then draws sprite imageId, tinted when tint is nonzero,
	 * at the x offset of the character at index.
	 */
	public final void drawTransformedText(int imageId, int tint, int color, int outline, int index, GameCanvas canvas, String text, int x, int y, int anchor) {
		if(this.charset.length() != 0 && text.length() != 0) {
			this.drawCachedText(color, outline, canvas, text, x, y, anchor);
			int width = this.measureWidth(text);
			int offset = 0;
			if(anchor == 1) {
				offset = -width;
			} else if(anchor == 2) {
				offset = -width / 2;
			}

			// Adds up the advances of the characters before index; an index past the end adds up
			// the whole string.
			for(int pos = 0; pos < text.length(); ++pos) {
				int glyph = this.indexOfGlyph(text.charAt(pos));
				if(pos == index) {
					break;
				}

				if(glyph < 0) {
					offset += this.spaceWidth + this.spacing;
				} else {
					offset += this.glyphWidth(glyph) + this.spacing;
				}
			}

			// Translating by the negated current values and then by the saved ones leaves the
			// canvas at its earlier translation.
			Integer savedX = Integer.valueOf(canvas.getTranslateX());
			Integer savedY = Integer.valueOf(canvas.getTranslateY());
			canvas.translate(x, y);
			if(tint != 0) {
				canvas.setBlendColor(tint);
			}

			ImageBuffer image = SpriteCache.getClientImage(imageId);
			canvas.drawImageVCentered(image, 0, 0, image.getWidth(), image.getHeight(), 0, offset, -2*GameData.getInstance().densityScale, 6);
			if(tint != 0) {
				canvas.resetColor();
			}
			canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());

			canvas.translate(savedX.intValue(), savedY.intValue());
		}
	}


	/**
	 * Draws the whole text, then draws the character at index again in highlightColor over its own
	 * position.
	 */
	public final void drawGlyphAt(int color, int highlightColor, int outline, int index, GameCanvas canvas, String text, int x, int y, int anchor) {
		if(this.charset.length() != 0 && text.length() != 0) {
			this.drawCachedText(color, outline, canvas, text, x, y, anchor);
			// A character missing from charset has no glyph, so nothing is drawn over it.
			if(this.indexOfGlyph(text.charAt(index)) < 0) {
				return;
			}

			ImageBuffer image = this.renderCachedText(highlightColor, outline, "" + text.charAt(index));
			int offset = 0;
			int width = this.measureWidth(text);
			if(anchor == 1) {
				offset = -width;
			} else if(anchor == 2) {
				offset = -width / 2;
			}

			
			for(int pos = 0; pos < text.length(); ++pos) {
				int glyph = this.indexOfGlyph(text.charAt(pos));
				if(pos == index) {
					break;
				}

				if(glyph < 0) {
					offset += this.spaceWidth + this.spacing;
				} else {
					offset += this.glyphWidth(glyph) + this.spacing;
				}
			}

			Integer savedX = Integer.valueOf(canvas.getTranslateX());
			Integer savedY = Integer.valueOf(canvas.getTranslateY());
			canvas.translate(x, y);
			canvas.setBlendColor(highlightColor);
			canvas.drawImageVCentered(image, 0, 0, image.getWidth(), image.getHeight(), 0, offset, 0, 6);
			canvas.resetColor();
			canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
			canvas.translate(savedX.intValue(), savedY.intValue());
		}
	}


	/**
	 * Same as drawGlyphAt, but redraws the indexed character in color with batch parameter 30 set,
	 * and resets the shader afterwards.
	 */
	public final void drawTextWithIndex(int color, int index, GameCanvas canvas, String text, int x, int y, int anchor) {
		if(this.charset.length() != 0 && text.length() != 0) {
			this.drawCachedText(color, 0, canvas, text, x, y, anchor);
			int glyphIndex = this.indexOfGlyph(text.charAt(index));
			if(glyphIndex < 0) {
				return;
			} else {
				ImageBuffer image = this.renderCachedText(color, 0, "" + text.charAt(index));
				int offset = 0;
				int width = this.measureWidth(text);
				if(anchor == 1) {
					offset = -width;
				} else if(anchor == 2) {
					offset = -width / 2;
				}

				for(int pos = 0; pos < text.length(); ++pos) {
					int glyph = this.indexOfGlyph(text.charAt(pos));
					if(pos == index) {
						break;
					}

					if(glyph < 0) {
						offset += this.spaceWidth + this.spacing;
					} else {
						offset += this.glyphWidth(glyph) + this.spacing;
					}
				}

				Integer savedX = Integer.valueOf(canvas.getTranslateX());
				Integer savedY = Integer.valueOf(canvas.getTranslateY());
				canvas.translate(x, y);
				canvas.setBlendColor(color);
				canvas.setBatchParam(30);
				canvas.drawImageVCentered(image, 0, 0, image.getWidth(), image.getHeight(), 0, offset, 0, 6);
				canvas.resetShader();
				canvas.resetColor();
				canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
				canvas.translate(savedX.intValue(), savedY.intValue());
			}
		}
	}

	/**
	 * Draws straight into the target's pixmap one character at a time without caching. Tags are
	 * skipped, and each tag with no icon width sets the colour of the glyphs after it.
	 */
	public final void drawGlyphRun(int color, int outline, ImageBuffer target, String text, int x, int y, int anchor, boolean scaled) {
		if(this.charset.length() != 0 && text.length() != 0) {
			int offset = 0;
			int width = this.measureWidth(text);
			int length = text.length();
			Pixmap pixmap = target.getPixmap();
			if(anchor == 1) {
				offset = -width;
			} else if(anchor == 2) {
				offset = -width / 2;
			}

			for(int pos = 0; pos < length; ++pos) {
				// a markup tag is not drawn: a colour tag sets the colour of the glyphs after it
				MarkupTag tag = tagPrefixAt(text.substring(pos));
				if(tag != null) {
					color = tag.iconWidth > 0 ? color : tag.color;
					pos += tag.text.length() - 1;
					continue;
				}
				int glyphIndex = this.indexOfGlyph(text.charAt(pos));
				if(glyphIndex < 0) {
					offset += this.spaceWidth + this.spacing;
				} else {
					// Each image from addOutline is made for this draw and disposed once it has
					// been drawn.
					ImageBuffer glyph = PixmapUtil.addOutline((ImageBuffer)this.glyphs.get(Integer.valueOf(glyphIndex)), color, outline);
					// scaled multiplies only x and y by densityScale; offset is added unscaled.
					if(scaled) {
						PixmapUtil.drawPixmapAt(pixmap, glyph.getPixmap(), GameData.getInstance().densityScale * x + offset, 0 - glyph.getHeight() / 2 + GameData.getInstance().densityScale * y , Blending.SourceOver);
					} else {
						PixmapUtil.drawPixmapAt(pixmap, glyph.getPixmap(), x + offset, 0 - glyph.getHeight() / 2 + y, Blending.SourceOver);
					}

					offset += this.glyphWidth(glyphIndex) + this.spacing;
					glyph.disposeDeferred();
				}
			}

		}
	}

	/**
	 * Reads the header (columns, cellWidth, lineHeight, spacing, spaceWidth), a glyph count, code
	 * and width pairs, and finally the sheet image bytes. Old glyphs and cache entries are cleared
	 * before the new ones are read. Returns false when a_2.c gives null or any step throws.
	 */
	public final boolean loadFont() {
		PacketReader reader = null;

		boolean loaded;
		try {
			try {
				this.charset = "";
				reader = a_2.c("font_" + this.fontId);
				if(reader == null) {
					return false;
				}

				PixmapUtil.clearImages(this.glyphs);
				PixmapUtil.clearImages(this.glyphCache);
				this.cacheKeys.clear();
				this.columns = reader.readUnsignedByte();
				this.cellWidth = reader.readByte();
				this.lineHeight = reader.readByte();
				this.spacing = reader.readByte();
				this.spaceWidth = reader.readByte();
				this.glyphWidths = new byte[reader.readShort()];
			
				// Each code byte is mapped through Strings.charTable to the character added to
				// charset.
				for(int i = 0; i < this.glyphWidths.length; ++i) {
					short code = reader.readUnsignedByte();
					this.charset += Strings.charTable.charAt(code);
					this.glyphWidths[i] = reader.readByte();
				}

				byte[] sheetData = reader.readRemainingBytes();

				ImageBuffer sheet = a_2.a(sheetData);

				// Glyphs are laid out column by column in the sheet; outlined variants are stored under index + 1000.
				for(int i = 0; i < this.glyphWidths.length; ++i) {
					// With columns = 10, glyph 23 sits in column 2 and row 3, so it is cut at x =
					// 2 * cellWidth and y = 3 * lineHeight.
					int column = i / this.columns;
					int srcX = this.cellWidth * column;
					int row = i % this.columns;
					ImageBuffer glyph = ImageBuffer.copyRegion(sheet, srcX, this.lineHeight * row, this.glyphWidths[i] < 0 ? this.glyphWidths[i] + 256 : (int)this.glyphWidths[i], this.lineHeight);
					ImageBuffer outlined = PixmapUtil.addOutline(glyph, -1, -16777216);
					this.glyphs.put(i, glyph);
					this.glyphs.put(i + 1000, outlined);
				}

				sheet.disposeDeferred();
			} catch (Exception e) {
				GameUtil.reportError();
				this.charset = "";
				loaded = false;
				return loaded;
			}
		} finally {
			// Runs on every exit, including the early return when no reader was obtained.
			try {
				if(reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				GameUtil.reportError();
			}
		}
		
		loaded = true;
		return loaded;
	}

	public final byte getLineHeight() {
		return this.lineHeight;
	}

	
	/**
	 * Unlike measureWidth it keeps tags: each tag adds iconWidth * densityScale + spacing, so a
	 * colour tag adds only spacing.
	 */
	public final int measureTextWidth(String text) {
		int width = 0;
		for(int pos = 0; pos < text.length(); ++pos) {
			MarkupTag tag = tagPrefixAt(text.substring(pos));
			if(tag != null) {
				width += tag.iconWidth * GameData.getInstance().densityScale + this.spacing;
				pos += tag.text.length() - 1;
			} else {
				int glyph = this.indexOfGlyph(text.charAt(pos));
				if(glyph < 0) {
					width += this.spaceWidth + this.spacing;
				} else {
					width += this.glyphWidth(glyph) + this.spacing;
				}
			}
		}

		if(text.length() > 1) {
			width -= this.spacing;
		}

		return width;
	}

	/**
	 * Breaks text into lines of at most maxWidth, which is multiplied by densityScale: 100 at
	 * scale 2 allows 200. pos follows the current character in text, and lineStart marks where the
	 * current line begins. A single word wider than the limit is not split; it ends up on a line
	 * of its own.
	 */
	public final Vector wrapText(String text, int maxWidth) {
		// Each newline becomes its own word. For example, "a\nb" becomes "a \n b", and the words
		// a, \n and b give the lines "a" and "b".
		text = text.replaceAll("\\n", " \n ");
		maxWidth *= GameData.getInstance().densityScale;
		Vector lines = new Vector();
		String[] words = GameUtil.splitString(text, " ");
		int lineStart = 0;
		int lineWidth = 0;
		int pos = 0;
		MarkupTag activeTag = null;

		for(int wordIndex = 0; wordIndex < words.length; ++wordIndex) {
			if(words[wordIndex].equals("\n") || this.measureTextWidth(words[wordIndex]) + lineWidth > maxWidth) {
				lines.addElement(GameUtil.trimTrailing(text.substring(lineStart, pos)));
				lineWidth = 0;
				boolean newline = words[wordIndex].equals("\n");
				if(newline) {
					// Step over the newline and the space after it.
					pos += 2;
				}
				if(activeTag != null) {
					// Carry the active tag over to the next line.
					text = text.substring(0, pos) + activeTag.text + text.substring(pos, text.length());
					// The words are split again from the changed text so that later words stay in
					// step with pos.
					words = GameUtil.splitString(text, " ");
					activeTag = null;
					lineStart = pos;
				} else {
					lineStart = pos;
				}
				if(newline) {
					if(wordIndex == words.length - 1) {
						lines.addElement(GameUtil.trimTrailing(text.substring(lineStart, text.length())));
					}
					continue;
				}
			}

			for(int charIndex = 0; charIndex < words[wordIndex].length(); ++charIndex) {
				// A colour tag becomes activeTag, while icons and plain characters keep the
				// previous one, so the last colour tag is carried onto the next line.
				MarkupTag tag = tagPrefixAt(text.substring(pos));
				if(tag != null) {
					lineWidth += tag.iconWidth * GameData.getInstance().densityScale + this.spacing;
					charIndex += tag.text.length() - 1;
					pos += tag.text.length() - 1;
					if(tag.iconWidth > 0) {
						tag = activeTag;
					}
				} else {
					int glyph = this.indexOfGlyph(text.charAt(pos));
					if(glyph < 0) {
						lineWidth += this.spaceWidth + this.spacing;
					} else {
						lineWidth += this.glyphWidth(glyph) + this.spacing;
					}

					tag = activeTag;
				}

				++pos;
				activeTag = tag;
			}

			// Counts the space after the word and moves pos past it.
			lineWidth += this.spaceWidth + this.spacing;
			++pos;
			if(wordIndex == words.length - 1) {
				lines.addElement(GameUtil.trimTrailing(text.substring(lineStart, text.length())));
			}
		}

		return lines;
	}

	/**
	 * Draws the cached image for text, tinted through setBlendColor, because renderCachedText
	 * copies glyphs without colour. It skips drawing when the image has no texture. Errors are
	 * reported and not rethrown.
	 */
	public final void drawCachedText(int color, int outline, GameCanvas canvas, String text, int x, int y, int anchor) {
		try {
			if(this.charset.length() != 0 && text.length() != 0) {
				int width = this.measureWidth(text);
				ImageBuffer image = this.renderCachedText(color, outline, text);
				if(image != null && image.getTexture() != null) {
					int offset = 0;
					if(anchor == 1) {
						offset = -width;
					} else if(anchor == 2) {
						offset = -width / 2;
					}

					Integer savedX = Integer.valueOf(canvas.getTranslateX());
					Integer savedY = Integer.valueOf(canvas.getTranslateY());
					canvas.translate(x, y);
					canvas.setBlendColor(color);
					canvas.drawImageVCentered(image, 0, 0, image.getWidth(), image.getHeight(), 0, offset, 0, 6);
					canvas.resetColor();
					canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());

					canvas.translate(savedX.intValue(), savedY.intValue());
				}
			}
		} catch (Exception e) {
			GameUtil.reportError();
		}

	}

	/**
	 * Caches the output of renderLine, so tag colours and icons are drawn into the image itself
	 * and no blend colour is set here. Returns applyTagOffsets, or -1 when charset or text is
	 * empty.
	 */
	public final int drawAndMeasure(int color, int outline, GameCanvas canvas, String text, int x, int y, int anchor) {
		int result = -1;
		if(this.charset.length() != 0 && text.length() != 0) {
			int offset = 0;
			int width = this.measureTextWidth(text);
			// The key is built as in renderCachedText with a trailing "|", which never ends a
			// renderCachedText key, so the two methods keep separate cache entries.
			String key = text + Integer.toHexString(color);
			if(outline != 0) {
				key = key + Integer.toHexString(outline);
			}
			key = key + "|";

			ImageBuffer image = this.getCached(key);
			if(image == null) {
				image = this.renderLine(width, color, outline, text);

				a_2.a(image);
				this.cacheGlyph(key, image);
			}

			if(anchor == 1) {
				offset = -width;
			} else if(anchor == 2) {
				offset = -width / 2;
			}

			Integer savedX = Integer.valueOf(canvas.getTranslateX());
			Integer savedY = Integer.valueOf(canvas.getTranslateY());
			canvas.translate(x, y);
			canvas.drawImageVCentered(image, 0, 0, image.getWidth(), image.getHeight(), 0, offset, 0, 6);
			canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());

			canvas.translate(savedX.intValue(), savedY.intValue());
			result = this.applyTagOffsets(color, text);
		}

		return result;
	}

	/**
	 * Splits text by character: the two characters backslash and 'n', as well as a real newline,
	 * start a new line. When the width goes over maxWidth * densityScale, the line breaks at its
	 * last space.
	 */
	public final Vector splitLines(String text, int maxWidth) {
		int breakAt = 0;

		maxWidth *= GameData.getInstance().densityScale;
		Vector lines = new Vector();
		String line = "";
		
		for(int i = 0; i < text.length(); ++i) {
			if(text.charAt(i) == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
				++i;
				lines.addElement(line);
				line = "";
			} else if(text.charAt(i) == '\n') {
				lines.addElement(line);
				line = "";
			} else {
				line = line + text.charAt(i);
				if(this.measureWidth(line) > maxWidth) {
					// For "hello world" overflowing at 'r' (i = 8), breakAt is 5, "hello" is
					// added, and i becomes 5, so the loop resumes at 'w' and the space is dropped.
					for(breakAt = line.length() - 1; breakAt >= 0 && line.charAt(breakAt) != ' '; --breakAt) {
					}

					// Without a space, the line is cut just before the overflowing character,
					// which then starts the next line. Math.max keeps at least one character per
					// line, so a single character wider than the limit still moves i forward.
					if(breakAt < 0) {
						breakAt = Math.max(line.length() - 1, 1);
						--i;
					}

					lines.addElement(line.substring(0, breakAt));
					i = i - (line.length() - breakAt) + 1;
					line = "";
				}

				// Adds the last piece when the final character is reached, unless that piece is
				// blank.
				if(i == text.length() - 1 && !line.trim().equals("")) {
					lines.addElement(line);
				}
			}
		}

		return lines;
	}


	
}
