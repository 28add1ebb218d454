/*
 * A timed status icon whose 14-pixel border shrinks in four quarter-length stages as totalTime
 * runs out, measured from startTime by GameUtil.now(). The ImageInfo at missions[slot] supplies
 * the icon sprite (width) and an optional effect id (height). update() keeps that effect on a
 * moving target.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.ui.screen.MapObject;
import com.ui.screen.Position;

public final class TimedBar extends Position {
	public int slot;
	public int duration;

	private long startTime;
	private int totalTime;
	private SkillEffect effect;

	public TimedBar(int slot, int duration, long startTime, int totalTime, MapObject owner) {
		// slot is assigned before getInfo() is called, because getInfo reads it.
		this.slot = slot;
		this.duration = duration;
		this.startTime = startTime;
		this.totalTime = totalTime;

		if (getInfo().height > 0)
			effect = new SkillEffect(getInfo().height, owner.posX, owner.posY, -1);
	}

	public final int getRemaining() {
		// Goes negative once more than totalTime has passed since startTime.
		return totalTime - (int) (GameUtil.now() - startTime);
	}

	// Draws the icon and a 14-pixel border that empties side by side as the time runs out
	public final void draw(GameCanvas graphics, int x, int y) {
		try {
			short s = getInfo().width;

			SpriteCache.drawClient(graphics, s, 0, x, y, 20);

			int remaining = totalTime - (int) (GameUtil.now() - startTime);

			// Each quarter of totalTime owns one border side. Example: totalTime 4000 and
			// remaining 3500 give quarter 1000, the first branch and fill 500 * 14 / 1000 = 7.
			// With remaining 2500, the second branch also gives fill 7.
			int quarter = totalTime / 4;

			// A totalTime of -1 draws the icon with no border. A totalTime from 1 to 3 makes
			// quarter 0, and the division by zero is caught after the icon is drawn.
			if (totalTime != -1) {

				// Each later branch draws one fewer full side, and the side being emptied is drawn
				// clipped to fill pixels.
				if (remaining > quarter * 3) {
					int fill = (remaining - quarter * 3) * 14 / quarter;
					SpriteCache.drawClient(graphics, 315, 0, x, y, 20);
					if (fill > 0) {
						SpriteCache.drawClientIcon(graphics, 315, 90, x + (14 - fill), y,
								fill * (GameData.getInstance()).densityScale,
								(GameData.getInstance()).densityScale, 0, 0, 1, fill, 20);
					}
					SpriteCache.drawClient(graphics, 315, -270, x, y + 13, 20);

					SpriteCache.drawClient(graphics, 315, -360, x + 13, y, 20);

				} else if (remaining > quarter << 1) {

					int fill = (remaining - (quarter << 1)) * 14 / quarter;

					SpriteCache.drawClient(graphics, 315, 0, x, y, 20);

					SpriteCache.drawClient(graphics, 315, -270, x, y + 13, 20);

					if (fill > 0) {
						SpriteCache.drawClientIcon(graphics, 315, -360, x + 13, y + (14 - fill),
								(GameData.getInstance()).densityScale,
								fill * (GameData.getInstance()).densityScale, 0, 14 - fill, 1, fill, 20);
					}
				} else if (remaining > quarter) {

					int fill = (remaining - quarter) * 14 / quarter;

					SpriteCache.drawClient(graphics, 315, 0, x, y, 20);

					if (fill > 0) {
						SpriteCache.drawClientIcon(graphics, 315, -270, x, y + 13,
								fill * (GameData.getInstance()).densityScale,
								(GameData.getInstance()).densityScale, 0, 14 - fill, 1, fill, 20);
					}
				} else {
					int fill = remaining * 14 / quarter;
					if (fill > 0) {
						SpriteCache.drawClientIcon(graphics, 315, 0, x, y, (GameData.getInstance()).densityScale,
								fill * (GameData.getInstance()).densityScale, 0, 0, 1, fill, 20);
					}
				}
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void update(MapObject target) {
		if (effect != null)
			effect.followTarget(target);
	}

	public final int getTotal() {
		return totalTime;
	}

	public final ImageInfo getInfo() {
		// Looks up the record on every call, so slot must be a valid index into missions.
		return (GameData.getInstance()).missions[slot];
	}
}
