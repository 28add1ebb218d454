package com.game.bubble;

public final class Hitbox {
	public short width;
	
	public short height;
	
	public short offsetX;
	
	/**
	 * offsetY is a byte, limited to -128 to 127, unlike the short fields.
	 */
	public byte offsetY;
}
