/*
 * Grid column and row of one wheel cell; BonusWheelPanel multiplies both by cellSize to place it.
 */
package com.game.menu;

final class WheelCell
{
	public int col;
	public int row;

	public WheelCell(BonusWheelPanel panel, int col, int row)
	{
		this.col = col;
		this.row = row;
	}
}
