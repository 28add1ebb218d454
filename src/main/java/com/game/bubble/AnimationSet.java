/*
 * Copies the game-data animations named by indices into a vector, last index first, each copy
 * restarted at index 0.
 */
package com.game.bubble;

import com.e.network.GameData;
import java.util.Vector;

public final class AnimationSet {
  public short[] indices;
	
	public final void addAnimations(Vector list, int direction) {
		//added in reverse order
		for(int i=indices.length-1; i >=0; --i) {
			Animation a = GameData.getInstance().rows[indices[i]].copy();
			a.index = 0;
			
			list.addElement(a);
		}
	}
}
