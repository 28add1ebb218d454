/*
 * Plays a sprite animation at a map position. nextFrame() steps through the parts of a FrameSet
 * taken from GameData's areas array, and drawAt() draws the current part, rotated and offset from
 * (posX, posY). The first constructor plays the cycle once, after which isFinished() is true and
 * nothing more is drawn. The second constructor repeats the cycle without end. The size returned
 * by each draw becomes the box used by getRight, copy, getTop and getBottom.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.ui.screen.MapObject;

public final class AnimatedSprite2 extends MapObject {
	public boolean mirrored;
	public short sourceIndex;
	private byte loops = -1;
	private byte frame = -1;

	public AnimatedSprite2(int index, int x, int y) {
		loops = 1;
		sourceIndex = (short) index;
		set(x, y);
	}

	/**
	 * This overload sets loops to -1, which nextFrame never decrements, so isFinished() stays
	 * false.
	 */
	public AnimatedSprite2(int index, int x, int y, int repeatFlag) {
		loops = -1;
		sourceIndex = (short) index;
		set(x, y);
	}

	@Override
	public final int getRight() {
		return posX + width / 2;
	}

	@Override
	public final int copy() {
		return posX - width / 2;
	}

	@Override
	public final void draw2(GameCanvas gameCanvas) {
		drawAt(gameCanvas, 0, 0);
	}

	public final void drawAt(GameCanvas gameCanvas, int offsetX, int offsetY) {
		try {
			// When config flag 11 is set, only a sprite whose sourceIndex matches the current
			// screen's cursor is drawn.
			if (!(ConfigStore.getInstance().isFlagSet(11))
					|| sourceIndex == (PacketHandler.updateCurrent()).cursor.sourceIndex) {
				if (!isFinished()) {

					// frame starts at -1, so nothing is drawn until nextFrame() has run at least
					// once.
					if (getSprite() != null && frame >= 0 && frame < (getSprite()).parts.length) {

						short[] size;

						// Mirroring subtracts the part's y offset instead of adding it, and
						// converts flags with codeToReverseAngle instead of codeToAngle.
						if (mirrored) {
							short spriteId = getSprite().parts[frame].x;
							short rotation = GameUtil.codeToReverseAngle(getSprite().parts[frame].flags);
							int drawX = posX + offsetX - getSprite().parts[frame].y;
							int drawY = posY + offsetY + getSprite().parts[frame].size;

							size = SpriteCache.drawChar(gameCanvas, spriteId, (int) rotation, drawX, drawY, 3);
						} else {
							short spriteId = getSprite().parts[frame].x;
							short rotation = GameUtil.codeToAngle(getSprite().parts[frame].flags);
							int drawX = posX + offsetX + getSprite().parts[frame].y;
							int drawY = posY + offsetY + getSprite().parts[frame].size;

							size = SpriteCache.drawChar(gameCanvas, spriteId, (int) rotation, drawX, drawY, 3);
						}

						this.width = ((short) size[0]);
						this.height = ((short) size[1]);

					}
					return;
				}
			}
		} catch (Exception exception) {
			GameUtil.noOp4();
			return;
		}
	}

	@Override
	public final int getTop() {
		return posY - height / 2;
	}

	@Override
	public final int getBottom() {
		return posY + height / 2;
	}

	@Override
	public final String getName() {
		return null;
	}

	@Override
	public final String getSummary() {
		return null;
	}

	@Override
	public final String getKind() {
		return null;
	}

	/**
	 * Returns null when areas is missing or sourceIndex is past its end, and drawAt then skips
	 * drawing.
	 */
	public final FrameSet getSprite() {
		return ((GameData.getInstance()).areas != null
				&& sourceIndex < (GameData.getInstance()).areas.length) ? (GameData.getInstance()).areas[sourceIndex]
						: null;
	}

	public final boolean isFinished() {
		return (loops == 0);
	}

	/**
	 * Example with 3 parts and loops 1: frame goes 0, 1, 2, then 3 wraps to 0 and loops drops to
	 * 0, so isFinished() turns true.
	 */
	public final void nextFrame() {
		frame++;
		if (getSprite() != null && frame >= (getSprite()).parts.length) {
			frame = 0;
			if (loops > 0)
				loops--;
		}
	}
}
