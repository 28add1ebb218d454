/*
 * Object record whose sprite id is read from GameData's cards array at the private index that
 * setIndex stores.
 */
package com.game.bubble;

import com.e.network.GameData;

public final class ObjectInfo {
	public String label;
	public byte rank;
	public byte kind;
	public boolean enabled;
	public boolean visible;
	public int cost;

	private byte index;
	public int value;
	public short width;

	public final int getSpriteId() {
		return (GameData.getInstance()).cards[index].id;
	}

	public final void setIndex(byte v) {
		index = v;
	}
}
