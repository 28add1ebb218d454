package com.game.bubble;

import app.graphics.GameCanvas;
import com.ui.screen.MapObject;

/**
 * Invisible positioned object: draw2 draws nothing and copy returns the left edge.
 */
public final class StaticEntity extends MapObject {
	public StaticEntity(int x, int y) {
		setPosition(x, y);
	}

	@Override
	public final int getRight() {
		return x + width / 2;
	}

	@Override
	public final int copy() {
		return x - width / 2;
	}

	@Override
	public final void draw2(GameCanvas graphics) {
	}

	@Override
	public final int getTop() {
		return y - height / 2;
	}

	@Override
	public final int getBottom() {
		return y + height / 2;
	}

	@Override
	public final String getName() {
		return null;
	}

	@Override
	public final String getTitle() {
		return null;
	}

	@Override
	public final String getDescription() {
		return null;
	}
}
