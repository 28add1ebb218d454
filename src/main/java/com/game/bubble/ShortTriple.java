/*
 * Wraps a fixed array of three short values.
 */
package com.game.bubble;

public final class ShortTriple {
	
	public short[] values;
	
	public ShortTriple() {
		values = new short[3];
	}
}
