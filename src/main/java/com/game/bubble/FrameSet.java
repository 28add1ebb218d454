/*
 * Ordered parts; AnimatedSprite2 draws one part per frame index.
 */
package com.game.bubble;

public final class FrameSet {
	public FramePart[] parts;
	public byte id;
}
