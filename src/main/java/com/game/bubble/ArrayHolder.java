/*
 * Holds one public array of ObjectSprite entries and has no behaviour.
 */
package com.game.bubble;

public final class ArrayHolder {
	public ObjectSprite[] entries;
}
