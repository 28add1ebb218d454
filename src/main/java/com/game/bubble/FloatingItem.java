/*
 * Animates an item on the map: setTarget places it and splits the distance to its target into
 * per-tick steps, tick2 moves it, times it out and fades it in, and draw2 paints it. The item
 * removes itself from PacketHandler.updateCurrent().actionList when its lifeTicks countdown
 * reaches 1 or when a returning item arrives, so tick2 has to run every frame for either to
 * happen. The bounds methods treat posX as the horizontal centre and posY as the bottom edge.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.app.screen.PixmapUtil;
import com.app.login.PacketHandler;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.ui.screen.MapObject;

public final class FloatingItem extends MapObject {
	public FloatingItem() {
		this.setSize(25, 25);
	}

	// Moves the item towards its target and advances the sparkle animation.
	public void tick2() {
		// lifeTicks 0 means no time limit. A positive count ticks down and the item is removed
		// when it reaches 1, so a start value of 5 removes it on the fourth tick.
		if (this.lifeTicks > 0) {
			this.lifeTicks--;
			if (this.lifeTicks == 1) {
				PacketHandler.updateCurrent().actionList.remove(this);
			}
		}
		if (this.posX != this.targetX) {
			// Snaps to the target when the gap is smaller than one step, so the position never
			// overshoots.
			if (GameUtil.abs(this.posX - this.targetX) < this.stepX) {
				this.posX = this.targetX;
			} else if (this.posX > this.targetX) {
				this.posX -= this.stepX;
			} else {
				this.posX += this.stepX;
			}
		}
		if (this.posY != this.targetY) {
			if (GameUtil.abs(this.posY - this.targetY) < this.stepY) {
				this.posY = this.targetY;
			} else if (this.posY > this.targetY) {
				this.posY -= this.stepY;
			} else {
				this.posY += this.stepY;
			}
		}
		// A returning item fades in by 5 per tick from alpha 70, capped at 100, and leaves the
		// action list once both coordinates reach the target.
		if (this.returning) {
			if (this.posX == this.targetX && this.posY == this.targetY) {
				PacketHandler.updateCurrent().actionList.remove(this);
			} else {
				alpha += 5;
				if (this.alpha > 100) {
					this.alpha = 100;
				}
			}
		}
		// Only template 224 animates: its frame advances whenever GameData.scaleX is a multiple of
		// 3 and wraps after the sixth frame id.
		if (this.item != null && this.item.getTemplate().id == 224 && GameData.getInstance().scaleX % 3 == 0) {
			this.frameIndex++;
			if (this.frameIndex >= this.frameIds.length) {
				this.frameIndex = 0;
			}
		}
	}

	@Override
	public void draw2(GameCanvas canvas) {
		// Weapons (template subtype 1) always draw fully opaque. Unlike tick2, this method does
		// not check whether item is null.
		if (this.item.getTemplate().subtype == 1) {
			this.alpha = 100;
		}
		PixmapUtil.drawTextSmall(canvas, this.item.getTemplate().spriteId, 0, this.posX, this.posY, this.alpha, (byte) 3);
		if (this.item.getTemplate().id == 224) {
			SpriteCache.drawChar(canvas, this.frameIds[this.frameIndex], 0, this.posX + 1, this.posY, 33);
		}
	}

	@Override
	public String getKind() {
		return null;
	}

	@Override
	public int getBottom() {
		return this.posY;
	}

	@Override
	public int copy() {
		return this.posX - (this.width / 2);
	}

	@Override
	public String getName() {
		return this.item.getTemplate().name;
	}

	@Override
	public int getRight() {
		return this.posX + (this.width / 2);
	}

	@Override
	public String getSummary() {
		return null;
	}

	@Override
	public int getTop() {
		return this.posY - this.height;
	}
	
	// Places the item at the current position and moves it to the target in about six steps.
	public void setTarget(int targetX, int targetY, int curX, int curY) {
		this.targetX = (short) targetX;
		this.targetY = (short) targetY;
		this.set(curX, curY);
		int dx = GameUtil.abs(targetX - curX);
		int dy = GameUtil.abs(targetY - curY);
		// Dividing by six makes each axis arrive in about six ticks: 60 pixels gives stepX 10,
		// while 65 gives 10 and snaps the last 5 pixels on the seventh tick; a distance under 6
		// gives 0, which is raised to 1.
		this.stepX = (short) (dx / 6);
		this.stepY = (short) (dy / 6);
		if (this.stepX <= 0) {
			this.stepX = 1;
		}
		if (this.stepY <= 0) {
			this.stepY = 1;
		}
	}
	
	public Item item;
	
	public short targetX;
	
	public short targetY;
	
	public boolean returning;
	
	public int spawnDelay;
	
	/**
	 * Id of the player the drop belongs to; -1 means anyone may take it.
	 */
	public int ownerId = -1;
	
	private short stepX;
	
	private short stepY;
	
	private byte alpha = 70;
	
	private int[] frameIds = new int[] { 2238, 2239, 2240, 2241, 2242, 2243 };
	
	private int frameIndex = 0;

	public int lifeTicks = 0;
}
