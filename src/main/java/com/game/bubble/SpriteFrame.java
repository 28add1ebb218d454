/*
 * One part: an id, x and y offsets, and a frame number.
 */
package com.game.bubble;

public final class SpriteFrame {
	public byte offsetX;
	public byte offsetY;
	public short id;
	public byte frame;

	public SpriteFrame() {
		
	}
	
}
