/*
 * Field holder that Projectile reads for frames, trail sprites, delay, speed and kind.
 */
package com.game.bubble;

public final class AnimationData {
	public short[] frames;
	public byte delay;
	public short[] offsets;
	public byte speed;
	public byte kind;
}
