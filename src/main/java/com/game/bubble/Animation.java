package com.game.bubble;

public final class Animation {
	public FrameEntry[] frames;
	public int index = 0;
	/**
	 * Blend colour of the part; 0 draws it unblended.
	 */
	public int tint;

	/**
	 * The copy shares the frames array and has its own index, starting at 0.
	 */
	public final Animation copy() {
		Animation a = new Animation();
		a.frames = this.frames;
		return a;
	}
	
	@Override
	public final Object clone() {
		return copy();
	}
}
