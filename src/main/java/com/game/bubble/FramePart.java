/*
 * One piece of a frame: AnimatedSprite2 draws x as a sprite id, offsets by y and size, and derives
 * the angle from flags.
 */
package com.game.bubble;

public final class FramePart {
	public short x, y, size;
	public byte flags;
}
