/*
 * Holds a single public short id, which the constructor does not set.
 */
package com.game.bubble;

public final class IdRef {

	public short id;
	
	public IdRef(int codeId) {
	}
}
