package com.game.bubble;

/**
 * A Polygon that adds one public flag, closed, and no methods.
 */
public final class ClosedShape extends Polygon {
	public boolean closed;
}
