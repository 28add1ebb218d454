/*
 * Holds one frame entry: an id plus byte offsets, frame and flag.
 */
package com.game.bubble;

public final class FrameEntry {
	public short id;
	public byte offsetY;
	public byte offsetX;
	public byte frame;
	public byte flag;
	
	public FrameEntry(short id) {
		this.id = id;
	}
}
