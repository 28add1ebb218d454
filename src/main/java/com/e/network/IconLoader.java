/*
 * Worker-thread body that caches, as char images, the Short ids at positions startIndex through
 * endIndex inclusive of a shared list, then increments SpriteCache.finishedLoaders so
 * refreshCharCache can stop waiting.
 */
package com.e.network;

import java.util.Vector;

final class IconLoader implements Runnable {
	private int startIndex;
	private int endIndex;
	private Vector items;

	IconLoader(int startIndex, int endIndex, Vector items) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.items = items;
	}

	@Override
	public final void run() {
		try {
			for (int i = this.startIndex; i <= this.endIndex; ++i) {
				short key = (Short) this.items.get(i);
				SpriteCache.cacheImage(key, key, 0, (byte) -1, (byte) 2);
			}
			++SpriteCache.finishedLoaders;
		} catch (Exception e) {
		}

	}
}
