package com.app.network;

import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.ui.screen.Position;

/**
 * Hit boxes of one widget and the state of the gesture on them. activeIndex is the box pressed by
 * the current gesture, -1 when none.
 */
public final class HitBoxList {
	public Hitbox2[] boxes = new Hitbox2[0];
	public int activeIndex = -1;
	public Position pressPos;
	public Position dragPos;
	private int pressX, pressY;

	/**
	 * Touch-down: the first box under (x, y) becomes the active one and is stamped with the press
	 * time; its owner gets the press relative to the box's top-left corner. Returns -1 when no box
	 * is hit.
	 */
	public final int hitIndex(int x, int y) {
		activeIndex = -1;
		for (int i = 0; i < boxes.length; i++) {
			Hitbox2 box = boxes[i];
			if (box != null && x >= box.left && x <= box.right && y >= box.top && y <= box.bottom) {
				activeIndex = i;
				pressX = x;
				pressY = y;
				box.time = GameUtil.now();
				if (box.owner != null) {
					box.owner.onPress(x - box.left, y - box.top);
				}
				break;
			}
		}
		return activeIndex;
	}

	/**
	 * Touch-up: ends the gesture; returns the active box when the release is inside it, else null.
	 */
	public final Hitbox2 hitTest(int x, int y) {
		if (activeIndex < 0 || activeIndex >= boxes.length) {
			activeIndex = -1;
			return null;
		}
		Hitbox2 box = boxes[activeIndex];
		activeIndex = -1;
		if (box == null) {
			return null;
		}
		if (box.owner != null) {
			box.owner.onRelease(x - box.left, y - box.top);
		}
		if (x >= box.left && x <= box.right && y >= box.top && y <= box.bottom) {
			return box;
		}
		return null;
	}

	/**
	 * First move of a drag: the active box, whose owner is scrolled to the point.
	 */
	public final Hitbox2 hitTestDrag(int x, int y) {
		if (activeIndex < 0 || activeIndex >= boxes.length) {
			return null;
		}
		Hitbox2 box = boxes[activeIndex];
		if (box != null && box.owner != null) {
			dragTo(box.owner, x, y);
		}
		return box;
	}

	/**
	 * Scrolls owner by the distance from the press point.
	 */
	public final void dragTo(com.game.bubble.ScrollView owner, int x, int y) {
		if (owner != null) {
			owner.scrollBy(x - pressX, y - pressY);
		}
	}
}
