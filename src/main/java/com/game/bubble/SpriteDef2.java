/*
 * Template made of a kind byte and an array of frame parts.
 */
package com.game.bubble;

public final class SpriteDef2 {
	public byte kind;
	public SpriteFrame[] parts;
}
