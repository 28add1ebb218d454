/*
 * Orders MapObjects by their distance to the Player singleton's position, nearest first, by
 * returning the difference of the two distances.
 */
package com.ui.screen;

import com.game.bubble.GameUtil;
import com.game.bubble.Player;

import java.util.Comparator;

final class DistanceComparator implements Comparator {

	@Override
	public final int compare(final Object obj, final Object obj1) {
		final MapObject object = (MapObject)obj;
		final MapObject object1 = (MapObject)obj1;

		return GameUtil.distance(Player.getInstance().posX, Player.getInstance().posY, object.posX, object.posY) - GameUtil.distance(Player.getInstance().posX, Player.getInstance().posY, object1.posX, object1.posY);
	}
}
