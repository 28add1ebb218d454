/*
 * Mutable 16-bit point with two shared comparators for sorting positioned objects.
 */
package com.ui.screen;

import java.util.Comparator;

public class Position {
	public static final Comparator ROW_ORDER = new RowComparator();
	public static final Comparator PRIORITY_ORDER = new PriorityComparator();
	public short posX;
	public short posY;

	public static Position of(int x, int y) {
		Position pos = new Position();
		pos.set(x, y);
		return pos;
	}

	public final void set(int x, int y) {
		// Values outside the short range wrap when stored.
		posX = (short) x;
		posY = (short) y;
	}
}
