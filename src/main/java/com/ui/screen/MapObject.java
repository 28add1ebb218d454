package com.ui.screen;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.game.bubble.GameUtil;
import com.game.bubble.Player;

import java.util.Comparator;
import java.util.Vector;

/**
 * An object placed on the map.
 */
public abstract class MapObject extends ItemPanel {

	/**
	 * Orders objects by their distance to the player.
	 */
	public static final Comparator distanceOrder = new DistanceComparator();

	/**
	 * The direction.
	 */
	public byte direction;

	/**
	 * States 4, 5 and 6 count as busy; see isBusy and resetState.
	 */
	public byte state4;

	public byte stateTimer;

	public byte animFrame;

	public Vector items = new Vector<>();

	public int priority;

	public boolean dirty;

	/**
	 * Turns toward the given object along the axis with the larger distance.
	 *
	 * @param element the element
	 */
	public void faceToward(final MapObject element) {
		if (element != null) {
			// A tie goes to the vertical axis. Directions 2 and 3 face larger and smaller x;
			// directions 0 and 1 face larger and smaller y.
			if (GameUtil.absDiff(posX, element.posX) > GameUtil.absDiff(posY, element.posY)) {
				if (posX < element.posX)
					direction = 2;
				else direction = 3;
			} else if (posY < element.posY)
				direction = 0;
			else direction = 1;
		}
	}

	/**
	 * Checks whether the position may be entered.
	 *
	 * @param x the x
	 * @param y the y
	 * @return true, if successful
	 */
	public final boolean contains(final int x, final int y) {
		// A Player with a chase target may enter any position. Everything else must stay at least
		// 10 units inside every map edge and off blocked cells.
		boolean flag = true;

		if (this instanceof Player && ((Player) this).chase != null)
			flag = true;
		else {
			if (x < 10 || y < 10 || x > PacketHandler.updateCurrent().mapWidth - 10 || y > PacketHandler.updateCurrent().mapHeight - 10)
				return false;

			if (PacketHandler.updateCurrent().hero.contains(x, y)) {
				return false;
			}
		}

		return flag;
	}



	/**
	 * Gets the center x.
	 *
	 * @return the center x
	 */
	public final int getCenterX() {
		// Integer midpoint of the left and right edges, e.g. 10 and 31 give 10 + 10 = 20.
		return copy() + (getRight() - copy()) / 2;
	}

	/**
	 * Gets the center y.
	 *
	 * @return the center y
	 */
	public final int getCenterY() {
		return getTop() + (getBottom() - getTop()) / 2;
	}

	public abstract int getRight();

	/**
	 * Turns left or right toward the given object.
	 *
	 * @param element the element
	 */
	public final void faceHorizontally(final MapObject element) {
		if (element != null) {
			if (posX < element.posX)
				direction = 2;
			else direction = 3;
		}
	}

	public abstract int getTop();

	public abstract int getBottom();

	public abstract String getKind();


	public abstract void draw2(GameCanvas graphics);

	/**
	 * Gets the left x.
	 *
	 * @return the left x
	 */
	public abstract int copy();

	public abstract String getName();

	public abstract String getSummary();

	public void tick() {
	}



	/**
	 * Busy.
	 *
	 * @return true, if the state is 4, 5 or 6
	 */
	public final boolean isBusy() {
		return (state4 == 4) || (state4 == 5) || (state4 == 6);
	}



	/**
	 * Resets the state to 1 unless the object is busy.
	 */
	public void resetState() {
		if (state4 != 4 && state4 != 5 && state4 != 6) {
			stateTimer = 0;
			state4 = 1;
		}
	}
}
