/*
 * Treats an array of polygons as one blocked area: contains reports whether any shape covers a
 * point (false when the array is null), and findFreeSpot uses it to move a covered point to a
 * nearby uncovered one.
 */
package com.game.bubble;

import com.ui.screen.Position;

public final class ShapeGroup {

	public ShapeGroup(Polygon[] shapes) {
		this.shapes = shapes;
	}

	public boolean contains(int x, int y) {
		boolean result = false;
		if (this.shapes != null) {
			int index = 0;
			while (index < this.shapes.length) {
				if (this.shapes[index].contains(x, y)) {
					result = true;
					break;
				}
				index++;
			}
		}
		return result;
	}

	// Searches outwards in eight directions for the nearest point not covered by any shape.
	public Position findFreeSpot(int x, int y) {
		Position result;
		// The offset grows by one pixel up to 999, trying right, down, left, up and then the four
		// diagonals, and the first uncovered point wins; only these eight rays are sampled. If
		// every offset is covered, the original point is returned. Example: with (x+1, y) covered
		// and (x, y+1) free, the result is (x, y+1).
		if (contains(x, y)) {
			int offset = 1;
			while (offset < 1000) {
				if (!contains(x + offset, y)) {
					result = Position.of(x + offset, y);
				} else if (!contains(x, y + offset)) {
					result = Position.of(x, y + offset);
				} else if (!contains(x - offset, y)) {
					result = Position.of(x - offset, y);
				} else if (!contains(x, y - offset)) {
					result = Position.of(x, y - offset);
				} else if (!contains(x + offset, y + offset)) {
					result = Position.of(x + offset, y + offset);
				} else if (!contains(x - offset, y + offset)) {
					result = Position.of(x - offset, y + offset);
				} else if (!contains(x + offset, y - offset)) {
					result = Position.of(x + offset, y - offset);
				} else {
					if (contains(x - offset, y - offset)) {
						offset++;
						continue;
					}
					result = Position.of(x - offset, y - offset);
				}
				return result;
			}
			result = Position.of(x, y);
		} else {
			result = Position.of(x, y);
		}
		return result;
	}

	public Polygon[] shapes;
}
