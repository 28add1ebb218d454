/*
 * Sorts Positions top to bottom, and within one row from the larger posX to the smaller.
 */
package com.ui.screen;

import java.util.Comparator;

final class RowComparator implements Comparator {
	@Override
	public final int compare(Object a, Object b) {
		Position first = (Position) a;
		Position second = (Position) b;
		return first.posY == second.posY ? second.posX - first.posX : first.posY - second.posY;
	}
}
