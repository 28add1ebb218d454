/*
 * Keeps a group of drawable elements together as one panel. updateBounds fits the inherited box
 * around items, while collapse, expand and reset animate or zero the box's width and height; paint
 * clips to the shrinking box so the panel closes toward the edge chosen by mode. paint draws a
 * style-specific background or overlay (a built frame texture, the player HUD with the current
 * target, spell cooldown icons, effect bars, or position and timer text), then every item but the
 * last inside the clip and the last item outside it. tick drives all motion each frame: size
 * tweens, sliding extra buttons, a ring of elements turned 10 degrees per tick, a position tween
 * that drags every item along with the last one, and for style 2 a pointer placed through
 * GameData's session. setVisibleState mirrors the panel's items into the owning screen's items
 * vector and ends any collapse or expand by setting state3 back to 0.
 */
package com.ui;

import app.graphics.GameCanvas;
import app.graphics.ImageBuffer;
import com.app.screen.PixmapUtil;
import com.app.screen.VietKeyboard;
import com.badlogic.gdx.graphics.Pixmap;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.Enemy;
import com.game.bubble.FloatingItem;
import com.game.bubble.GameUtil;
import com.game.bubble.ItemData;
import com.game.bubble.Player;
import com.game.bubble.Portal;
import com.game.bubble.Spell;
import com.game.bubble.Strings;
import com.game.bubble.TimedBar;
import com.game.bubble.Tween;
import com.app.login.PacketHandler;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.ui.screen.DrawableElement;
import com.ui.screen.ItemPanel;
import com.ui.screen.Position;
import com.ui.screen.Screen2;
import com.ui.screen.ScreenManager;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * The box (posX, posY, width, height) comes from ItemPanel; this class keeps it fitted to items
 * and animates width and height to show and hide the panel.
 */
public final class RingMenu extends ItemPanel {
	private Screen2 game;
	/**
	 * Chooses which edges stay fixed while paint clips a shrinking box; see the switch at the top
	 * of paint.
	 */
	private byte mode;
	/**
	 * Chooses what paint draws besides the items: 1 a client sprite, 2 the built frameTexture, 3
	 * position and timer text, 4 the HUD, 5 ring cooldown icons, 6 effect bars; the other values
	 * draw nothing extra.
	 */
	private byte style;
	/**
	 * Order matters: paint draws the last element after the clip is lifted, and the position
	 * tweens from setTweenTargets follow that last element.
	 */
	public Vector items = new Vector();
	private boolean visible = true;
	/**
	 * Read only by tick's pointer step: when false and PacketHandler's mode is 1, the pointer is
	 * moved to (posX + 30, posY + 10).
	 */
	public boolean locked;
	/**
	 * Set by collapse and expand and cleared by setVisibleState; while set, paint still draws the
	 * background of a hidden panel that has some width.
	 */
	private boolean dirty = false;
	/**
	 * updateBounds, collapse, expand and reset set its target; paint clips only while it or
	 * heightTween is running.
	 */
	private Tween widthTween = new Tween(this, (byte) 2, width);
	private Tween heightTween = new Tween(this, (byte) 3, height);
	/**
	 * Created by setTweenTargets on the last item; tick advances both and shifts the other items
	 * by the same delta, then sets both to null once they stop.
	 */
	private Tween xTween;
	private Tween yTween;
	private boolean expanded;
	/**
	 * Built once in paint for style 2 and drawn as the panel background.
	 */
	public ImageBuffer frameTexture;
	/**
	 * Elements placed on a circle by layoutRing; drawItems paints their cooldown icons for style
	 * 5.
	 */
	private Vector ringItems;
	/**
	 * One Position per extra item, each 25 px further left of anchorItem; built only on the first
	 * setExpanded call that finds extra items.
	 */
	private Vector anchors;
	/**
	 * The element that was last in items when anchors were built; extra buttons slide out from it
	 * and back to it.
	 */
	private ActionButton anchorItem;
	/**
	 * Must be non-null before setExpanded, which reads its size unguarded.
	 */
	public Vector extraItems;
	/**
	 * The final extra button; when folding in it stops 25 px left of anchorItem instead of leaving
	 * the screen.
	 */
	private ActionButton lastItem;
	private int radius;
	private int sweepAngle;
	private int originX;
	private int centerY;
	/**
	 * Kept between 3 and maxIndex by rotate, which moves it at most 3 per call.
	 */
	private int currentIndex;
	private int maxIndex;
	/**
	 * Ring angles in degrees; tick moves angleFrom up (reverse) or angleTo down (otherwise) by 10
	 * until the two meet.
	 */
	private int angleFrom;
	private int angleTo;
	private int angleTarget;
	private boolean reverse;
	/**
	 * Once true, tick stops calling layoutRing until rotate, setRing or resetRotation clears it.
	 */
	private boolean settled;
	/**
	 * When true, tick calls expand as soon as the position tweens finish.
	 */
	private boolean restoreOnEnd;
	/**
	 * Set while the player stands on the current portal's target during the pointer step; it then
	 * makes the final step disable the pointer.
	 */
	private boolean selectionPending;
	// 0 = idle, 1 = expanding, 2 = collapsing
	private byte state3;
	/**
	 * The full fitted size; expand tweens back to it, and the clip offsets in paint are measured
	 * from it.
	 */
	private short savedWidth;
	private short savedHeight;
	/**
	 * Translation and clip saved by drawClipped and restored near the end of paint.
	 */
	private int savedX;
	private int savedY;
	private int savedClipX;
	private int savedClipY;
	private int savedClipWidth;
	private int savedClipHeight;

	/**
	 * style stays 0, so paint draws no background; mode is 2, which keeps the clip anchored
	 * bottom-left while the height shrinks.
	 */
	public RingMenu(Screen2 game, byte mode) {
		this.game = game;
		this.mode = (byte) 2;
	}

	public RingMenu(Screen2 game, byte mode, int style) {
		this.game = game;
		this.mode = mode;
		this.style = (byte) style;
	}

	/**
	 * Saves the current translation and clip so the end of paint can restore them, translates to
	 * (i, j), then clips from that new origin. Each clip side is capped at the saved clip size: a
	 * saved width of 200 with width 300 gives 200.
	 */
	private void drawClipped(GameCanvas g, int i, int j, int width, int height) {
		this.savedX = g.getTranslateX();
		this.savedY = g.getTranslateY();
		this.savedClipX = g.getClipX();
		this.savedClipY = g.getClipY();
		this.savedClipWidth = g.getClipWidth();
		this.savedClipHeight = g.getClipHeight();
		int clipWidth = width > this.savedClipWidth ? this.savedClipWidth : width;
		int clipHeight = height > this.savedClipHeight ? this.savedClipHeight : height;
		this.drawOffset(g, i, j);
		g.setClip(0, 0, clipWidth, clipHeight);
	}

	/**
	 * Draws the player's HP and MP bars, the experience bar with level and percent, the map card
	 * sprite and the summary and kind text at fixed HUD offsets.
	 */
	private static void drawHud(GameCanvas g) {
		byte space = 0;
		PixmapUtil.drawIfVisible(g, -9, space, 32, 1, 68, 10);
		PixmapUtil.drawIfVisible(g, 30, space, 32, 1, Player.getInstance().hpBarWidth(68), 10);
		PixmapUtil.drawIfVisible(g, -9, space, 39, 11, 54, 10);
		PixmapUtil.drawIfVisible(g, 31, space, 39, 11, Player.getInstance().mpBarWidth(54), 10);
		long totalExp = Player.getInstance().experience;
		int level = 0;

		// Subtracts each level's threshold while the remaining experience covers it. With
		// thresholds {100, 200, 400} and 350 exp: 250 at level 1, 50 at level 2, then 50 < 400
		// stops, giving a bar of 56 * 50 / 400 = 7 px and 12 percent.
		while (level < GameData.getInstance().longTableE.length
				&& totalExp >= GameData.getInstance().longTableE[level]) {
			totalExp -= GameData.getInstance().longTableE[level];
			++level;
		}

		int progressWidth;
		int progressPercent;
		// Past the last table entry the index throws, and a zero entry divides by zero; both land
		// in the catch and draw an empty bar at 0 percent.
		try {
			progressWidth = (int) (56L * totalExp / GameData.getInstance().longTableE[level]);
			progressPercent = (int) (100L * totalExp / GameData.getInstance().longTableE[level]);
			// Only the width is capped; the percent is drawn as computed.
			if (progressWidth > 56) {
				progressWidth = 56;
			}
		} catch (Exception e) {
			progressWidth = 0;
			progressPercent = 0;
			GameUtil.noOp4();
		}

		PixmapUtil.drawIfVisible(g, -9, space, 38, 22, 56, 8);
		PixmapUtil.drawIfVisible(g, 32, space, 38, 22, progressWidth, 8);
		SpriteCache.drawClient(g, 28, space, 32, 20, space);
		SpriteCache.drawClient(g, GameData.getInstance().cards[Player.getInstance().mapLayer].id, space, 3, 2,
				space);
		SpriteCache.drawClient(g, 34, space, space, space, space);
		FontStyle.drawStyled(FontStyle.emptyStyle, g, Player.getInstance().getSummary(), 67, 7, 2, -1);
		FontStyle.drawStyled(FontStyle.emptyStyle, g, Player.getInstance().getKind(), 67, 16, 2, -1);
		String expLabel = Strings.expLabel;
		FontStyle.drawStyled(FontStyle.emptyStyle, g,
				expLabel + level + " + " + progressPercent + "%", 67, 25, 2,
				-1);
	}

	private void drawItems(GameCanvas g) {
		g.resetTranslate();
		// Draws from the unshifted origin so that each element's own x and y act as screen
		// positions.
		Vector elements = this.ringItems;
		if (elements != null) {
			for (int i = 0; i < elements.size(); ++i) {
				DrawableElement element = (DrawableElement) elements.elementAt(i);
				this.drawOffset(g, element.getX(), element.getY());
				// Ring element i pairs with PacketHandler's sellables entry i; highlighted
				// elements draw nothing, and elements beyond that list get a plain sprite instead.
				if (i < PacketHandler.getInstance().sellables.size() && !element.highlighted) {
					Spell spell = (Spell) PacketHandler.getInstance().sellables.elementAt(i);
					int progress = spell.getProgress();
					SpriteCache.drawClientIcon(g, 102, 0, 1, 28, GameData.getInstance().densityScale * 28,
							GameData.getInstance().densityScale * 28, 0, 0, 28, 28, 36);
					// A progress of 1 to 28 draws only the bottom progress rows of the 28-px icon
					// over the base; progress 10 copies source rows 18 to 27.
					if (progress <= 28 && progress > 0) {
						SpriteCache.drawClientIcon(g, 102, 0, 1, 28, GameData.getInstance().densityScale * 28,
								progress * GameData.getInstance().densityScale, 0, 28 - progress, 28, progress, 36);
						if (Player.getInstance().jobClass == 5) {
							SpriteCache.drawClientIcon(g, 102, 0, 1, 28, GameData.getInstance().densityScale * 28,
									progress * GameData.getInstance().densityScale, 0, 28 - progress, 28, progress,
									36);
						}

						// Float.toString keeps the decimal text of the float, and setScale(2, 4)
						// rounds half up: 1.235 becomes "1.24" and 0.5 becomes "0.50".
						if (spell.getRemainingSeconds() > 0.0F) {
							FontStyle.drawAligned(FontStyle.emptyStyle, g,
									String.valueOf((new BigDecimal(Float.toString(spell.getRemainingSeconds())))
											.setScale(2, 4)),
									9, 16, 0, -1, -16777216);
						}
					}
				} else if (!element.highlighted) {
					SpriteCache.drawClient(g, 101, 0, 1, 1, 20);
				}
			}
		}

		// Returns to the panel's origin on screen for whatever paint draws next.
		this.drawOffset(g, posX + GameData.getInstance().getScreen().posX,
				posY + GameData.getInstance().getScreen().posY);
	}

	/**
	 * Lays effects left to right from x = 5 in 18-px steps on row 40, so the third effect sits at
	 * x = 41; set stores that spot on each effect every frame.
	 */
	private static void drawSlots(GameCanvas g) {
		int x = 5;

		for (int i = 0; i < Player.getInstance().effects.size(); ++i) {
			TimedBar effect = (TimedBar) Player.getInstance().effects.elementAt(i);
			effect.draw(g, x, 40);
			effect.set(x, 40);
			x += 18;
		}

	}

	/**
	 * Fits the box around items in two passes: the minimum posX and posY first, then the largest
	 * extent from that corner. Items at (10, 20) 30×10 and (40, 5) 20×20 give corner (10, 5) and
	 * size 50×25. With no items the box stays 0, 0, 0×0.
	 */
	private void updateBounds() {
		this.height = 0;
		this.width = 0;
		this.posY = 0;
		this.posX = 0;

		for (int i = 0; i < this.items.size(); ++i) {
			DrawableElement element = (DrawableElement) this.items.elementAt(i);
			if (i == 0) {
				this.posX = element.posX;
				this.posY = element.posY;
			} else {
				if (element.posX < this.posX) {
					this.posX = element.posX;
				}

				if (element.posY < this.posY) {
					this.posY = element.posY;
				}
			}
		}

		for (int i = 0; i < this.items.size(); ++i) {
			DrawableElement element = (DrawableElement) this.items.elementAt(i);
			if (element.posX + element.width - this.posX > this.width) {
				this.width = (short) (element.posX + element.width - this.posX);
			}

			if (element.posY + element.height - this.posY > this.height) {
				this.height = (short) (element.posY + element.height - this.posY);
			}
		}

		// The fitted size becomes the tween targets and the saved size, so a later expand returns
		// to it.
		this.widthTween.setTarget(this.width);
		this.heightTween.setTarget(this.height);
		this.savedWidth = this.width;
		this.savedHeight = this.height;
		// A collapse or expand in progress is finished at once, since setVisibleState resets
		// state3 to 0.
		if (state3 == 2) {
			this.setVisibleState(false);
		} else if (this.state3 == 1) {
			this.setVisibleState(true);
		} else if (this.visible) {
			this.widthTween.setTarget(this.width);
			this.heightTween.setTarget(this.height);
		} else {
			this.height = 0;
			this.width = 0;
			this.widthTween.setTarget(this.width);
			this.heightTween.setTarget(this.height);
		}

	}

	// Places the ring elements on a circle around (originX, centerY).
	private void layoutRing() {
		// ringItems must be non-empty, or this divides by zero; a 360-degree sweep over 9 elements
		// gives 40 degrees each.
		int angleStep = this.sweepAngle / this.ringItems.size();

		for (int i = 0; i < this.ringItems.size(); ++i) {
			DrawableElement element = (DrawableElement) this.ringItems.elementAt(i);
			int offsetY;
			int offsetX;
			// cos(90 - a) equals sin(a), so each element sits at (r sin a, -r cos a) from the
			// centre, with the angle measured clockwise from straight up. With r = 62, angle 0 is
			// 62 px above centre and angle 90 is 62 px to the right. reverse bases the angles on
			// angleFrom, otherwise on angleTo, whichever tick is moving.
			if (this.reverse) {
				offsetY = (int) (Math.cos(Math.toRadians((double) (i * angleStep + this.angleFrom))) * (double) this.radius);
				offsetX = (int) (Math
						.cos(Math.toRadians((double) (90 - (i * angleStep + this.angleFrom)))) * (double) this.radius);
			} else {
				offsetY = (int) (Math.cos(Math.toRadians((double) (i * angleStep + this.angleTo))) * (double) this.radius);
				offsetX = (int) (Math.cos(Math.toRadians((double) (90 - (i * angleStep + this.angleTo)))) * (double) this.radius);
			}

			element.set(offsetX + this.originX, this.centerY - offsetY);
		}

		// Refits the box to the moved elements.
		this.updateBounds();
	}

	public final DrawableElement getLastItem() {
		// Returns null when the panel has no items.
		return this.items.size() > 0 ? (DrawableElement) this.items.lastElement() : null;
	}

	/**
	 * Restarts the index at 3, the lower limit rotate keeps.
	 */
	public final void setIndexLimit(int maxIndex) {
		this.maxIndex = maxIndex;
		this.currentIndex = 3;
	}

	/**
	 * The tweens move whatever element is last at this call; tick drags the rest along with it.
	 */
	public final void setTweenTargets(int x, int y, boolean restore) {
		this.restoreOnEnd = restore;
		DrawableElement target = this.getLastItem();
		this.xTween = new Tween(target, (byte) 0, x);
		this.yTween = new Tween(target, (byte) 1, y);
	}

	public final void paint(GameCanvas g) {
		int tx = g.getTranslateX();
		int ty = g.getTranslateY();
		// While a size tween runs, the box is clipped and shifted so the fixed edges stay in
		// place. Mode 1 keeps the right edge: with savedWidth 100 and width 40 the origin moves 60
		// px right and only the rightmost 40 px show.
		if (this.widthTween.isRunning() || this.heightTween.isRunning()) {
			switch (this.mode) {
				case 0 :
					this.drawClipped(g, this.posX, this.posY, this.width, this.height);
					break;
				case 1 :
					this.drawClipped(g, this.posX + this.savedWidth - this.width, this.posY, this.width, this.height);
					break;
				case 2 :
					this.drawClipped(g, this.posX, this.posY + this.savedHeight - this.height, this.width, this.height);
					break;
				case 3 :
					this.drawClipped(g, this.posX + this.savedWidth - this.width,
							this.posY + this.savedHeight - this.height, this.width, this.height);
					break;
				// Modes 4 to 7 keep one side at its saved size, so only the other dimension
				// animates.
				case 4 :
					this.drawClipped(g, this.posX, this.posY, this.savedWidth, this.height);
					break;
				case 5 :
					this.drawClipped(g, this.posX, this.posY + this.savedHeight - this.height, this.savedWidth,
							this.height);
					break;
				case 6 :
					this.drawClipped(g, this.posX + this.savedWidth - this.width, this.posY, this.width,
							this.savedHeight);
					break;
				case 7 :
					this.drawClipped(g, this.posX, this.posY, this.width, this.savedHeight);
					break;
				default :
					break;
			}
		}

		// The frame texture is built once and reused.
		if (style == 2 && this.frameTexture == null) {
			// The texture is 120 units wide in mode 1 and 100 otherwise; every coordinate below is
			// in units multiplied by densityScale.
			if (PacketHandler.getInstance().mode == 1) {
				this.frameTexture = com.appsflyer.a_2
						.a(GameData.getInstance().densityScale * 120, GameData.getInstance().densityScale * 103);
			} else {
				this.frameTexture = com.appsflyer.a_2
						.a(GameData.getInstance().densityScale * 100, GameData.getInstance().densityScale * 103);
			}

			Pixmap pixmap = this.frameTexture.getPixmap();
			pixmap.setBlending(Pixmap.Blending.SourceOver);
			pixmap.setColor(GameUtil.colorFromArgb(-1288875425L));
			pixmap.fillRectangle(0, GameData.getInstance().densityScale * 16, this.frameTexture.getWidth(),
					this.frameTexture.getHeight() - GameData.getInstance().densityScale * 16);
			ImageBuffer leftTab = SpriteCache.getClientImage(374);
			PixmapUtil.drawPixmapBlended(pixmap, leftTab.getPixmap(), 0, 0, leftTab.getWidth(), leftTab.getHeight(),
					GameData.getInstance().densityScale * 18, 0, leftTab.getWidth(), leftTab.getHeight(),
					Pixmap.Blending.SourceOver);
			ImageBuffer rightTab = SpriteCache.getClientImage(373);
			PixmapUtil.drawPixmapBlended(pixmap, rightTab.getPixmap(), 0, 0, rightTab.getWidth(),
					rightTab.getHeight(), GameData.getInstance().densityScale * 36, 0, rightTab.getWidth(),
					rightTab.getHeight(), Pixmap.Blending.SourceOver);
			// frameCols and frameRows turn the pixel size back into units, with the rows below the
			// 16-unit top band. At scale 2 a 100×103-unit texture gives 100 and 87, so the corner
			// lands at unit (98, 101), the bottom right.
			int frameCols = this.frameTexture.getWidth() / GameData.getInstance().densityScale;
			int frameRows = this.frameTexture.getHeight() / GameData.getInstance().densityScale - 16;
			ImageBuffer corner = SpriteCache.getClientImage(376);
			PixmapUtil.drawPixmapBlended(pixmap, corner.getPixmap(), 0, 0, corner.getWidth(), corner.getHeight(),
					(frameCols - 2) * GameData.getInstance().densityScale,
					(frameRows + 16 - 2) * GameData.getInstance().densityScale, corner.getWidth(),
					corner.getHeight(), Pixmap.Blending.SourceOver);
			// The same corner turned by -180 is placed at the top right just below the band; the
			// rotated copy is disposed once it has been blended.
			ImageBuffer flippedCorner = ImageBuffer.createRotated(corner, 0, 0, corner.getWidth(),
					corner.getHeight(), -180);
			PixmapUtil.drawPixmapBlended(pixmap, flippedCorner.getPixmap(), 0, 0, corner.getWidth(),
					corner.getHeight(), (frameCols - 2) * GameData.getInstance().densityScale,
					GameData.getInstance().densityScale * 16, corner.getWidth(), corner.getHeight(),
					Pixmap.Blending.SourceOver);
			flippedCorner.disposeDeferred();
			ImageBuffer icon = SpriteCache.getClientImage(94);
			PixmapUtil.drawPixmapBlended(pixmap, icon.getPixmap(), 0, 0, icon.getWidth(), icon.getHeight(),
					GameData.getInstance().densityScale * 84, GameData.getInstance().densityScale * 16,
					icon.getWidth(), icon.getHeight(), Pixmap.Blending.SourceOver);
			// Mode 1 adds one-unit lines across and down the left side, 22 units above the bottom.
			if (PacketHandler.getInstance().mode == 1) {
				pixmap.setColor(GameUtil.colorFromArgb(-13344912L));
				pixmap.fillRectangle(0, (frameRows + 16 - 22 - 1) * GameData.getInstance().densityScale,
						GameData.getInstance().densityScale * frameCols, GameData.getInstance().densityScale * 1);
				pixmap.setColor(GameUtil.colorFromArgb(-15126213L));
				pixmap.fillRectangle(0, (frameRows + 16 - 22) * GameData.getInstance().densityScale,
						GameData.getInstance().densityScale * frameCols, GameData.getInstance().densityScale * 1);
				pixmap.setColor(GameUtil.colorFromArgb(-13344912L));
				pixmap.fillRectangle(0, (frameRows + 16 - 22 - 1) * GameData.getInstance().densityScale,
						GameData.getInstance().densityScale * 1, GameData.getInstance().densityScale * 21);
				pixmap.setColor(GameUtil.colorFromArgb(-15126213L));
				pixmap.fillRectangle(GameData.getInstance().densityScale * 1,
						(frameRows + 16 - 22) * GameData.getInstance().densityScale,
						GameData.getInstance().densityScale * 1, GameData.getInstance().densityScale * 22);
			}

			ImageBuffer edge = SpriteCache.getClientImage(375);
			PixmapUtil.drawPixmapBlended(pixmap, edge.getPixmap(), 0, 0, edge.getWidth(), edge.getHeight(),
					(frameCols - 2) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 18,
					GameData.getInstance().densityScale * 2, (frameRows - 4) * GameData.getInstance().densityScale,
					Pixmap.Blending.SourceOver);
			// The edge image is rotated to form the bottom and top borders; each rotated copy is
			// disposed after use.
			ImageBuffer bottomEdge = ImageBuffer.createRotated(edge, 0, 0, edge.getWidth(), edge.getHeight(), 90);
			PixmapUtil.drawPixmapBlended(pixmap, bottomEdge.getPixmap(), 0, 0, edge.getWidth(), edge.getHeight(),
					GameData.getInstance().densityScale * 0,
					(frameRows + 16 - 2) * GameData.getInstance().densityScale,
					(frameCols - 2) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 2,
					Pixmap.Blending.SourceOver);
			bottomEdge.disposeDeferred();
			ImageBuffer topEdge = ImageBuffer.createRotated(edge, 0, 0, edge.getWidth(), edge.getHeight(), -270);
			PixmapUtil.drawPixmapBlended(pixmap, topEdge.getPixmap(), 0, 0, edge.getWidth(), edge.getHeight(),
					GameData.getInstance().densityScale * 86, GameData.getInstance().densityScale * 16,
					(frameCols - 88) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 2,
					Pixmap.Blending.SourceOver);
			topEdge.disposeDeferred();
			com.appsflyer.a_2.a(this.frameTexture);
		}

		// A visible panel always draws; a hidden one draws only while collapse or expand has
		// marked it dirty and it has width or a positive posY.
		if (this.dirty && (this.width > 0 || this.posY > 0) || this.visible) {
			switch (this.style) {
				case 1 :
					this.drawOffset(g, posX + GameData.getInstance().getScreen().posX,
							posY + GameData.getInstance().getScreen().posY);
					SpriteCache.drawClient(g, 20, 0, 8, 7, 20);
					break;
				case 2 :
					this.drawOffset(g, posX + GameData.getInstance().getScreen().posX,
							posY + GameData.getInstance().getScreen().posY);
					g.drawImage(this.frameTexture, 0, 0);
					break;
				default :
					break;
			}

			// Every item but the last is drawn inside any clip set above; the last one is drawn
			// after the clip is restored.
			for (int i = 0; i < this.items.size() - 1; ++i) {
				DrawableElement element = (DrawableElement) this.items.elementAt(i);
				this.drawOffset(g, element.getX(), element.getY());
				element.paint(g);
			}

			this.drawOffset(g, posX + GameData.getInstance().getScreen().posX,
					posY + GameData.getInstance().getScreen().posY);
			switch (this.style) {
				case 3 : {
					// Lines are drawn from the bottom of the box; textY moves down by 10 when the
					// extra timer line is present, so the next line does not overlap it.
					int textY = this.height;
					FontStyle.drawText(g,
							"XY: " + (int) Player.getInstance().posX + ", " + (int) Player.getInstance().posY,
							this.width, textY + 5, 1, -1);
					if (Player.getInstance().getLevel() >= 40) {
						// Remaining time is counter + level2 minus the ms since elapsed2, clamped
						// at 0. With counter 60000, level2 0 and 15000 ms passed, 45 s is shown.
						long remaining = PacketHandler.getInstance().counter + PacketHandler.getInstance().level2
								- (GameUtil.now() - PacketHandler.getInstance().elapsed2);
						long shown = remaining < 0L ? 0L : remaining;
						FontStyle.drawText(g, Strings.timeLabel + GameUtil.formatDurationWords((int) (shown / 1000L)),
								this.width, textY + 15, 1, -1);
						textY += 10;
					}

					if (PacketHandler.getInstance().offsetX != 0
							&& PacketHandler.getInstance().isBusyState()) {
						// While loading, the time since elapsedTime is shown, plus damage for tile
						// kind 6 or ammo for kind 10; the break then leaves the switch.
						if (PacketHandler.getInstance().isLoading) {
							FontStyle.drawText(g, Strings.cooldownLabel + GameUtil.formatClock(
											(int) ((GameUtil.now() - PacketHandler.getInstance().elapsedTime) / 1000L)),
									this.width, textY + 15, 1, -1);
							if (PacketHandler.getInstance().getMapTile().kind == 6) {
								FontStyle.drawText(g, Strings.damageLabel + PacketHandler.getInstance().damage,
										this.width, textY + 25, 1, -1);
							}

							if (PacketHandler.getInstance().getMapTile().kind == 10) {
								FontStyle.drawText(g, Strings.ammoLabel + PacketHandler.getInstance().ammo,
										this.width, textY + 25, 1, -1);
							}
							break;
						}

						// Counts down from offsetX ms since elapsedTime; tile kinds 5, 6, 8 and 10
						// use the end label, every other kind the remain label.
						int seconds = (int) ((PacketHandler.getInstance().offsetX
								- (GameUtil.now() - PacketHandler.getInstance().elapsedTime)) / 1000L);
						if (PacketHandler.getInstance().getMapTile().kind != 5
								&& PacketHandler.getInstance().getMapTile().kind != 6
								&& PacketHandler.getInstance().getMapTile().kind != 8
								&& PacketHandler.getInstance().getMapTile().kind != 10) {
							FontStyle.drawText(g, Strings.remainLabel + GameUtil.formatClock(seconds), this.width,
									textY + 15, 1, -1);
							break;
						}

						FontStyle.drawText(g, Strings.endLabel + GameUtil.formatClock(seconds), this.width,
								textY + 15, 1, -1);
					}
					break;
				}
				case 4 :
					// The cached image is drawn at minus the panel origin, so it lines up with the
					// screen's top left.
					g.drawImage(GameData.getInstance().mainCache, -posX, -posY);
					drawHud(g);
					// Only the first matching target type is drawn. A monster's rank (an NPC's tier) is
					// its element, named and coloured (colorForCode) from 1, as StatsScreen reads it.
					if (PacketHandler.getInstance().target != null) {
						if (PacketHandler.getInstance().target instanceof FloatingItem) {
							FontStyle.drawAligned(FontStyle.boldStyle, g,
									PacketHandler.getInstance().target.getName(), 150, 10, 0, -2560,
									-11184811);
							break;
						}

						// Player targets get bars sized by their own HP and MP and the icon of
						// their map card.
						if (PacketHandler.getInstance().target instanceof Player) {
							Player player = (Player) PacketHandler.getInstance().target;
							PixmapUtil.drawIfVisible(g, -9, 0, 147, 23, 60, 8);
							PixmapUtil.drawIfVisible(g, 31, 0, 147, 23, player.mpBarWidth(60), 8);
							SpriteCache.drawClient(g, 28, 0, 145, 21, 0);
							PixmapUtil.drawIfVisible(g, -9, 0, 147, 12, 63, 9);
							PixmapUtil.drawIfVisible(g, 30, 0, 147, 12, player.hpBarWidth(63), 9);
							SpriteCache.drawClient(g, 28, 0, 148, 11, 0);
							SpriteCache.drawClient(g,
									SpriteCache.toIconId(GameData.getInstance().cards[player.mapLayer].id), 0,
									120, 7, 0);
							SpriteCache.drawClient(g, 29, 0, 120, 7, 0);
							FontStyle.drawAligned(FontStyle.boldStyle, g,
									PacketHandler.getInstance().target.getName(), 150, 6, 0, -66816,
									-16777216);
							FontStyle.drawStyled(FontStyle.emptyStyle, g,
									PacketHandler.getInstance().target.getSummary(), 179, 16, 2, -1);
							FontStyle.drawStyled(FontStyle.emptyStyle, g,
									PacketHandler.getInstance().target.getKind(), 178, 26, 2, -1);
							break;
						}

						// Sprite targets get full-length bars, since no width is read from them;
						// getTier() must be between 1 and the length of elementNames.
						if (PacketHandler.getInstance().target instanceof AnimatedSprite) {
							AnimatedSprite sprite = (AnimatedSprite) PacketHandler.getInstance().target;
							PixmapUtil.drawIfVisible(g, 31, 0, 147, 23, 60, 8);
							SpriteCache.drawClient(g, 28, 0, 145, 21, 0);
							PixmapUtil.drawIfVisible(g, 30, 0, 147, 12, 63, 10);
							SpriteCache.drawClient(g, 28, 0, 148, 11, 0);
							SpriteCache.drawClient(g, 308, 0, 120, 7, 0);
							SpriteCache.drawClient(g, 29, 0, 120, 7, 0);
							FontStyle.drawAligned(FontStyle.boldStyle, g,
									PacketHandler.getInstance().target.getName(), 150, 6, 0, -6488829,
									-11184811);
							FontStyle.drawStyled(FontStyle.emptyStyle, g,
									PacketHandler.getInstance().target.getSummary(), 179, 16, 2, -1);
							FontStyle.drawStyled(FontStyle.emptyStyle, g,
									PacketHandler.getInstance().target.getKind(), 178, 26, 2, -1);
							FontStyle.drawAligned(FontStyle.boldStyle, g, Strings.elementNames[sprite.getTier() - 1],
									136, 21, 2, GameUtil.colorForCode(sprite.getTier()), -11184811);
							break;
						}

						if (PacketHandler.getInstance().target instanceof Enemy) {
							Enemy enemy = (Enemy) PacketHandler.getInstance().target;
							// Enemy targets get an HP bar sized by their own HP; rank must be
							// between 1 and the length of elementNames.
							PixmapUtil.drawIfVisible(g, 32, 0, 147, 23, 60, 8);
							SpriteCache.drawClient(g, 28, 0, 145, 21, 0);
							PixmapUtil.drawIfVisible(g, -9, 0, 147, 12, 63, 9);
							PixmapUtil.drawIfVisible(g, 30, 0, 147, 12, enemy.hpBarWidth(63), 9);
							SpriteCache.drawClient(g, 28, 0, 148, 11, 0);
							SpriteCache.drawClient(g, 308, 0, 120, 7, 0);
							SpriteCache.drawClient(g, 29, 0, 120, 7, 0);
							FontStyle.drawAligned(FontStyle.boldStyle, g,
									PacketHandler.getInstance().target.getName(), 150, 6, 0, -16646423,
									-11184811);
							FontStyle.drawStyled(FontStyle.emptyStyle, g,
									PacketHandler.getInstance().target.getSummary(), 179, 16, 2, -1);
							FontStyle.drawStyled(FontStyle.emptyStyle, g,
									PacketHandler.getInstance().target.getKind(), 178, 26, 2, -1);
							FontStyle.drawAligned(FontStyle.boldStyle, g, Strings.elementNames[enemy.rank - 1], 136,
									21, 2, GameUtil.colorForCode(enemy.rank), -11184811);
						}
					}
					break;
				case 5 :
					this.drawItems(g);
					break;
				case 6 :
					drawSlots(g);
					break;
				default :
					break;
			}
		}

		// Undoes drawClipped's translation and clip, under the same condition that set them.
		if (this.widthTween.isRunning() || this.heightTween.isRunning()) {
			this.drawOffset(g, this.savedX, this.savedY);
			g.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
		}

		// Drawn outside the clip, so the last item stays fully visible even when the box has
		// shrunk to 0×0.
		DrawableElement last = this.getLastItem();
		if (last != null) {
			this.drawOffset(g, last.getX(), last.getY());
			last.paint(g);
		}

		// Leaves the canvas translated as the caller had it.
		this.drawOffset(g, tx, ty);
	}

	public final void addItemFirst(DrawableElement item) {
		item.popup = this;
		// Inserting at index 0 leaves the current last item last.
		this.items.insertElementAt(item, 0);
		this.updateBounds();
	}

	/**
	 * Takes the item off the panel; the screen keeps it.
	 */
	public final void removeItem(DrawableElement item) {
		item.popup = null;
		// Vector.removeElement drops only the first match; an absent item changes nothing, but the
		// box is still refitted.
		this.items.removeElement(item);
		this.updateBounds();
	}

	public final void addItems(Vector newItems) {
		// The final element of newItems becomes the last item, the one drawn outside the clip.
		for (int i = 0; i < newItems.size(); ++i) {
			DrawableElement item = (DrawableElement) newItems.elementAt(i);
			item.popup = this;
			this.items.addElement(item);
		}

		this.updateBounds();
	}

	/**
	 * Lays the ring out at radius 62 over a full 360 degrees; clearing settled lets tick lay it
	 * out again while the angles move.
	 */
	public final void setRing(Vector initialItems, int x, int y, int radius, int unused) {
		this.settled = false;
		this.ringItems = initialItems;
		this.originX = x;
		this.centerY = y;
		this.radius = 62;
		this.sweepAngle = 360;
		this.layoutRing();
	}

	/**
	 * Turns the ring by up to 3 slots of 40 degrees; tick then animates the turn 10 degrees per
	 * call.
	 */
	public final void rotate(boolean clockwise) {
		int step = 3;
		if (clockwise) {
			// Stops at index 3 and shortens the step to reach it exactly: index 5 gives a step of
			// 2.
			if (this.currentIndex <= 3) {
				return;
			}

			if (this.currentIndex - 3 <= 3) {
				step = this.currentIndex - 3;
			}

			this.currentIndex -= step;
			// 390 is 30 plus a full turn, so the wrap keeps the same position. From angleTo 30
			// with step 3, angleFrom starts at 30 and rises to 150 over 12 ticks.
			if (this.angleTo >= 390) {
				this.angleTo = 30;
			}

			this.angleFrom = this.angleTo;
			this.angleTarget = step * 40 + this.angleTo;
			this.angleTo = this.angleTarget;
		} else {
			// Stops at maxIndex and shortens the step to reach it: maxIndex 10 from index 9 gives
			// a step of 1.
			if (this.currentIndex >= this.maxIndex) {
				return;
			}

			if (this.maxIndex - this.currentIndex < 3) {
				step = this.maxIndex - this.currentIndex;
			}

			this.currentIndex += step;
			if (this.angleTarget >= 390) {
				this.angleTarget = 30;
			}

			// angleTo starts at the previous target and falls to target minus step * 40: from 150
			// with step 3, angleTo runs down from 150 to 30.
			this.angleTo = this.angleTarget;
			this.angleTarget = this.angleTo - step * 40;
			this.angleFrom = this.angleTarget;
		}

		this.settled = false;
		this.reverse = clockwise;
	}

	public final void tick() {
		// When one size tween reports it has finished and the other has stopped, setVisibleState
		// finishes the change, showing only if an expand was in progress.
		boolean widthDone = this.widthTween.advance();
		boolean heightDone = this.heightTween.advance();
		if (widthDone && !this.heightTween.isRunning() || heightDone && !this.widthTween.isRunning()) {
			this.setVisibleState(this.state3 == 1);
		}

		// Unfolding: extra button i moves left (i + 1) * 4 px per tick and snaps onto its anchor
		// (i + 1) * 25 px left. Every button travels about 6 to 7 ticks: button 0 covers 25 px at
		// 4 px per tick, button 2 covers 75 px at 12.
		if (this.expanded) {
			for (int i = 0; i < this.extraItems.size(); ++i) {
				ActionButton contextButton = (ActionButton) this.extraItems.elementAt(i);
				Position anchor = (Position) this.anchors.elementAt(i);
				if (contextButton.posX > anchor.posX) {
					int target = contextButton.posX - (i + 1) * 4;
					if (target > anchor.posX) {
						contextButton.set(target, anchor.posY);
					} else {
						contextButton.set(anchor.posX, anchor.posY);
					}
				}
			}
		} else if (this.extraItems != null) {
			for (int i = 0; i < this.extraItems.size(); ++i) {
				ActionButton contextButton = (ActionButton) this.extraItems.elementAt(i);
				if (!contextButton.equals(this.lastItem)) {
					if (contextButton.posX + (this.extraItems.size() << 1) < this.anchorItem.posX) {
						contextButton.posX += this.extraItems.size() << 1;
					} else {
						contextButton.set(GameData.getInstance().gameWidth, contextButton.posY);
					}
				} else {
					if (contextButton.posX < this.anchorItem.posX - 25) {
						contextButton.posX += this.extraItems.size() << 1;
						if (contextButton.posX <= this.anchorItem.posX - 25) {
							// Still short of the stop point, so the snap below is skipped.
							continue;
						}
					}

					contextButton.set(this.anchorItem.posX - 25, contextButton.posY);
				}
			}
		}

		// The moving angle steps 10 degrees and is clamped at the other; layoutRing runs each tick
		// until the two meet, then settled stops it.
		if (this.ringItems != null) {
			if (this.reverse) {
				if (this.angleFrom != this.angleTo) {
					this.angleFrom += 10;
				}

				if (this.angleFrom >= this.angleTo) {
					this.angleFrom = this.angleTo;
				}

				if (!this.settled) {
					this.layoutRing();
				}

				if (this.angleFrom == this.angleTo) {
					this.settled = true;
				}
			} else {
				if (this.angleFrom != this.angleTo) {
					this.angleTo -= 10;
				}

				if (this.angleTo <= this.angleFrom) {
					this.angleTo = this.angleFrom;
				}

				if (!this.settled) {
					this.layoutRing();
				}

				if (this.angleFrom == this.angleTo) {
					this.settled = true;
				}
			}
		}

		// Runs only while the panel is shown or expanding and no size animation is under way, and
		// only while the last item has not expired.
		if (this.xTween != null && this.yTween != null && !this.isIdle() && !this.isAnimating()) {
			DrawableElement target = this.getLastItem();
			if (!target.isExpired(0)) {
				short previousX = target.posX;
				short previousY = target.posY;
				this.xTween.advance();
				this.yTween.advance();
				int deltaX = target.posX - previousX;
				int deltaY = target.posY - previousY;

				// Every other item moves by the last item's step, so the group keeps its shape as
				// it travels.
				for (int i = 0; i < this.items.size(); ++i) {
					DrawableElement element = (DrawableElement) this.items.elementAt(i);
					if (!element.equals(target)) {
						element.set(element.posX + deltaX, element.posY + deltaY);
					}
				}

				this.updateBounds();
				// Once both tweens stop they are dropped, and restoreOnEnd reopens the panel with
				// expand.
				if (!this.xTween.isRunning() && !this.yTween.isRunning()) {
					this.xTween = null;
					this.yTween = null;
					if (this.restoreOnEnd) {
						this.expand();
					}
				}
			}
		}

		// Tutorial pointer placement for the framed panel.
		if (this.style == 2 && this.visible && this.state3 == 0) {
			ScreenManager manager = (ScreenManager) this.game;
			// Runs only when PacketHandler is the top screen, or two screens are open with
			// VietKeyboard on top, and activeIndex is 10 or less.
			if ((manager.screenStack.size() > 0 && manager.screenStack.lastElement().equals(PacketHandler.getInstance())
					|| manager.screenStack.size() == 2
							&& manager.screenStack.lastElement() instanceof VietKeyboard)
					&& PacketHandler.getInstance().activeIndex <= 10) {
				// Default pointer spot; the cases below move it, disable it or set
				// selectionPending.
				GameData.getInstance().session.setPosition(this.posX + 50, this.posY + 40);
				GameData.getInstance().session.enable();
				// selectionPending is set in several cases when the player stands exactly on this
				// portal's target.
				Portal portal = PacketHandler.getInstance().currentSlot();
				switch (PacketHandler.getInstance().activeIndex) {
					case 0 :
						GameData.getInstance().session.disable();
						switch (PacketHandler.getInstance().subState) {
							case -1 :
								if (PacketHandler.getInstance().mode == 0) {
									GameData.getInstance().session.setPosition(this.posX + 70, this.posY + 10);
									GameData.getInstance().session.enable();
								}
								break;
							case 1 :
								GameData.getInstance().session.setPosition(this.posX + 50, this.posY + 40);
								GameData.getInstance().session.enable();
								if (portal != null && Player.getInstance().posX == portal.targetX
										&& Player.getInstance().posY == portal.targetY) {
									this.selectionPending = true;
								}
								break;
							case 2 :
								this.selectionPending = false;
								GameData.getInstance().session.setPosition(this.posX + 50, this.posY + 40);
								GameData.getInstance().session.enable();
								break;
							default :
								break;
						}
						break;
					case 1 :
						if (PacketHandler.getInstance().subState == 1) {
							GameData.getInstance().session.setPosition(this.posX + 50, this.posY + 40);
							GameData.getInstance().session.enable();
							if (portal != null && Player.getInstance().posX == portal.targetX
									&& Player.getInstance().posY == portal.targetY) {
								this.selectionPending = true;
							}
							break;
						}

						if (PacketHandler.getInstance().subState == 2) {
							this.selectionPending = false;
						}
						break;
					case 2 :
					case 4 :
						if (PacketHandler.getInstance().activeIndex == 8) {
							GameData.getInstance().session.setPosition(this.posX + 50, this.posY + 55);
							GameData.getInstance().session.enable();
						}

						if (PacketHandler.getInstance().subState == 0) {
							ItemData slotGroup = PacketHandler.getInstance().currentSlotGroup();
							// Several cases disable the pointer while the player's level is below
							// the current slot group's level.
							if (Player.getInstance().getLevel() < slotGroup.level) {
								GameData.getInstance().session.disable();
								break;
							}

							if (portal != null && Player.getInstance().posX == portal.targetX
									&& Player.getInstance().posY == portal.targetY) {
								this.selectionPending = true;
							}
							break;
						}

						if (PacketHandler.getInstance().subState == 1
								&& PacketHandler.getInstance().activeIndex == 4) {
							GameData.getInstance().session.setPosition(this.posX + 50, this.posY + 40);
							GameData.getInstance().session.enable();
							if (PacketHandler.getInstance().dialogOpen) {
								this.selectionPending = true;
							}
							break;
						}

						this.selectionPending = false;
						break;
					case 3 :
						if (PacketHandler.getInstance().subState != 0
								&& PacketHandler.getInstance().subState != 2) {
							this.selectionPending = false;
							break;
						}

						if (portal != null && Player.getInstance().posX == portal.targetX
								&& Player.getInstance().posY == portal.targetY) {
							this.selectionPending = true;
						}
						break;
					case 5 :
						if (PacketHandler.getInstance().subState == 0) {
							if (portal != null && Player.getInstance().posX == portal.targetX
									&& Player.getInstance().posY == portal.targetY) {
								this.selectionPending = true;
							}
							break;
						}

						if (PacketHandler.getInstance().subState == 3) {
							GameData.getInstance().session.disable();
							break;
						}

						this.selectionPending = false;
						break;
					case 6 :
					case 7 : {
						if (PacketHandler.getInstance().subState != 0
								&& PacketHandler.getInstance().subState != 2) {
							this.selectionPending = false;
							break;
						}

						ItemData slotGroup = PacketHandler.getInstance().currentSlotGroup();
						if (Player.getInstance().getLevel() < slotGroup.level) {
							GameData.getInstance().session.disable();
							break;
						}

						if (portal != null && Player.getInstance().posX == portal.targetX
								&& Player.getInstance().posY == portal.targetY) {
							this.selectionPending = true;
						}
						break;
					}
					case 8 : {
						GameData.getInstance().session.setPosition(this.posX + 50, this.posY + 55);
						GameData.getInstance().session.enable();
						if (PacketHandler.getInstance().subState != 0
								&& PacketHandler.getInstance().subState != 1) {
							this.selectionPending = false;
							break;
						}

						ItemData slotGroup = PacketHandler.getInstance().currentSlotGroup();
						if (Player.getInstance().getLevel() < slotGroup.level) {
							GameData.getInstance().session.disable();
							break;
						}

						if (portal != null && Player.getInstance().posX == portal.targetX
								&& Player.getInstance().posY == portal.targetY) {
							this.selectionPending = true;
						}
						break;
					}
					case 9 : {
						GameData.getInstance().session.setPosition(this.posX + 50, this.posY + 55);
						GameData.getInstance().session.enable();
						if (PacketHandler.getInstance().subState != 0 && PacketHandler.getInstance().subState != 1
								&& PacketHandler.getInstance().subState != 2
								&& PacketHandler.getInstance().subState != 4) {
							this.selectionPending = false;
							break;
						}

						ItemData slotGroup = PacketHandler.getInstance().currentSlotGroup();
						if (Player.getInstance().getLevel() < slotGroup.level) {
							GameData.getInstance().session.disable();
							break;
						}

						if (portal != null && Player.getInstance().posX == portal.targetX
								&& Player.getInstance().posY == portal.targetY) {
							this.selectionPending = true;
						}
						break;
					}
					case 10 :
						GameData.getInstance().session.setPosition(this.posX + 50, this.posY + 55);
						GameData.getInstance().session.enable();
						if (PacketHandler.getInstance().subState == 0) {
							ItemData slotGroup = PacketHandler.getInstance().currentSlotGroup();
							if (Player.getInstance().getLevel() < slotGroup.level) {
								GameData.getInstance().session.disable();
								break;
							}

							if (portal != null && Player.getInstance().posX == portal.targetX
									&& Player.getInstance().posY == portal.targetY) {
								this.selectionPending = true;
							}
							break;
						}

						if (PacketHandler.getInstance().subState == 6) {
							GameData.getInstance().session.disable();
							break;
						}

						this.selectionPending = false;
						break;
					default :
						break;
				}

				// In mode 1 the lock decides: unlocked moves the pointer to (posX + 30, posY +
				// 10); locked disables it. In other modes the pointer is disabled only while
				// selectionPending is set.
				if (!this.locked && PacketHandler.getInstance().mode == 1) {
					GameData.getInstance().session.setPosition(this.posX + 30, this.posY + 10);
					GameData.getInstance().session.enable();
				} else if (PacketHandler.getInstance().mode == 1 || this.selectionPending) {
					GameData.getInstance().session.disable();
				}
			}
		}

	}

	/**
	 * Sets all three angles to -90 and clears settled, so the next tick lays the ring out once
	 * with element 0 at radius distance to the left of centre.
	 */
	public final void resetRotation(int x0, int y0, boolean ccw) {
		this.angleTarget = -90;
		this.angleFrom = -90;
		this.angleTo = -90;
		this.settled = false;
		this.reverse = true;
	}

	/**
	 * Matches by equals: the chosen element gets setHighlighted(false) and every other item gets
	 * true.
	 */
	public final void selectItem(DrawableElement sprite) {
		for (int i = 0; i < this.items.size(); ++i) {
			DrawableElement e = (DrawableElement) this.items.elementAt(i);
			if (e.equals(sprite)) {
				e.setHighlighted(false);
			} else {
				e.setHighlighted(true);
			}
		}

	}

	/**
	 * The first call that finds extra items builds the anchors; later calls either gather the
	 * buttons on anchorItem to slide out again or only reset its frame.
	 */
	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
		if (this.anchors == null) {
			// With no extra items the anchors stay null, so the next call tries again.
			if (this.extraItems.size() > 0) {
				this.anchors = new Vector();
				// anchorItem is the last item before the extras are appended; afterwards lastItem
				// is last in items.
				this.anchorItem = (ActionButton) this.items.get(this.items.size() - 1);

				for (int i = 0; i < this.extraItems.size(); ++i) {
					DrawableElement visualSprite = (DrawableElement) this.extraItems.elementAt(i);
					visualSprite.popup = this;
					this.items.addElement(visualSprite);
					if (i == this.extraItems.size() - 1) {
						this.lastItem = (ActionButton) visualSprite;
					}

					Position anchor = new Position();
					// Anchor i sits (i + 1) * 25 px left of anchorItem: 25, 50, 75 px for three
					// buttons.
					anchor.set(this.anchorItem.posX - (i + 1) * 25, this.anchorItem.posY);
					this.anchors.add(anchor);
				}

				// Adds the new buttons to the owning screen's items.
				this.setVisibleState(true);
			}
		} else if (expanded) {
			this.anchorItem.frame = 180;

			// Every button restarts on anchorItem so tick can slide it out to its anchor.
			for (int i = 0; i < this.extraItems.size(); ++i) {
				((ActionButton) this.extraItems.elementAt(i)).set(this.anchorItem.posX,
						this.anchorItem.posY);
			}
		} else {
			this.anchorItem.frame = 0;
		}

	}

	public final void setVisibleState(boolean visible) {
		this.visible = visible;
		if (visible) {
			// Removing before adding moves each item to the end of the screen's vector in panel
			// order, and an item already there is not added twice.
			for (int i = 0; i < this.items.size(); ++i) {
				this.game.items.removeElement(this.items.elementAt(i));
				this.game.items.addElement(this.items.elementAt(i));
			}
		} else {
			// Hiding keeps the last item in the screen's vector, matching paint, which draws it
			// outside the clip.
			for (int i = 0; i < this.items.size() - 1; ++i) {
				this.game.items.removeElement(this.items.elementAt(i));
			}
		}

		// Any collapse or expand in progress ends here.
		this.state3 = 0;
		this.dirty = false;
	}

	public final boolean isExpanded() {
		return this.expanded;
	}

	/**
	 * During a change this reports its outcome (true while expanding, false while collapsing);
	 * otherwise it reports visibility.
	 */
	public final boolean isIdle() {
		boolean idle;
		if (this.state3 > 0) {
			idle = this.state3 == 1;
		} else {
			idle = this.visible;
		}

		return idle;
	}

	public final boolean isAnimating() {
		return this.widthTween.isRunning() || this.heightTween.isRunning() || state3 > 0;
	}

	public final void collapse() {
		this.dirty = true;
		// From rest the size tweens down to 0 and tick hides the panel when they finish; during
		// another animation it hides at once and zeroes the box, leaving savedWidth and
		// savedHeight unchanged.
		if (!this.widthTween.isRunning() && !this.heightTween.isRunning()) {
			this.savedWidth = this.width;
			this.savedHeight = this.height;
			this.state3 = 2;
			this.widthTween.setTarget(0);
			this.heightTween.setTarget(0);
		} else {
			this.setVisibleState(false);
			this.height = 0;
			this.width = 0;
			this.widthTween.setTarget(this.width);
			this.heightTween.setTarget(this.height);
		}

	}

	public final void expand() {
		this.dirty = true;
		// From rest the size tweens back to the saved size and tick shows the panel at the end;
		// during another animation it jumps there and shows at once.
		if (!this.widthTween.isRunning() && !this.heightTween.isRunning()) {
			this.state3 = 1;
			this.widthTween.setTarget(this.savedWidth);
			this.heightTween.setTarget(this.savedHeight);
		} else {
			this.setVisibleState(true);
			this.width = this.savedWidth;
			this.height = this.savedHeight;
			this.widthTween.setTarget(this.savedWidth);
			this.heightTween.setTarget(this.savedHeight);
		}

	}

	/**
	 * Hides at once with a 0×0 box; savedWidth and savedHeight are kept, so a later expand returns
	 * to the last fitted size.
	 */
	public final void reset() {
		this.height = 0;
		this.width = 0;
		this.widthTween.setTarget(this.width);
		this.heightTween.setTarget(this.height);
		this.setVisibleState(false);
	}
}
