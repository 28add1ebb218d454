/*
 * Holds a box's width, height and x and y offsets, all as shorts.
 */
package com.game.bubble;

public final class Hitbox {
	public short width;
	
	public short height;
	
	public short offsetX;
	
	public short offsetY;
}
