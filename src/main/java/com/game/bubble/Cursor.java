package com.game.bubble;

import app.graphics.GameCanvas;
import com.e.network.GameData;
import com.e.network.SpriteCache;

public final class Cursor {
	public void enable() {
		this.enabled = true;
	}
	
	public void setPosition(int posX, int posY) {
		this.x = posX;
		this.y = posY;
	}
	
	/**
	 * Draws nothing while disabled.
	 */
	public void draw(GameCanvas g) {
		if (this.enabled) {
			// Shift by one pixel for half of every six-frame cycle to make the cursor bob.
			if (GameData.getInstance().scaleX % 6 >= 3) {
				SpriteCache.drawClient(g, 419, 0, this.x + 1, this.y + 1, 20);
			} else {
				SpriteCache.drawClient(g, 419, 0, this.x, this.y, 20);
			}
		}
	}
	
	public void disable() {
		this.enabled = false;
	}

	/**
	 * Each frame starts with the pointer hidden (BaseScreen, before the scene's update): only a
	 * step that means it to point (the tutorial steps of the world, RingMenu, BagPage, MenuScreen)
	 * shows it, at the place it sets, in that frame.
	 */
	public void update() {
		this.enabled = false;
	}

	/**
	 * The story scene hides it at the end of each of its updates: it points at nothing there.
	 */
	public void flush() {
		this.enabled = false;
	}
	
	/**
	 * Starts enabled, so it draws until disable is called.
	 */
	private boolean enabled = true;
	private int x;
	private int y;
}
