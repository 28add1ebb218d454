/*
 * A map object with a position only: draw2 draws nothing and the name methods return null. Its box
 * is centred on (posX, posY) and uses the width and height inherited from MapObject, which this
 * class never sets.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.ui.screen.MapObject;

public final class StaticEntity extends MapObject {
	public StaticEntity(int x, int y) {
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
	public final void draw2(GameCanvas graphics) {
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
}
