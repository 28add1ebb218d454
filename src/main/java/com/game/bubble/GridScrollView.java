/*
 * Grid variant of the scroll view in which a tap selects a cell number instead of a row. onPress
 * stores the row in pendingIndex and the cell in gridIndex. onRelease runs the base tap test and
 * also cancels releases outside the view. It then swaps a selected row for gridIndex, and clears
 * both if the release lands in another cell.
 */
package com.game.bubble;

import com.app.screen.SoundManager;

public final class GridScrollView extends ScrollView {
	 public int gridIndex = -1;
	 public int columns;
	
	 /**
	  * Create a grid component
	  */
	public GridScrollView(byte orientation, int x, int y, int w, int h, int itemSize, int nitems, int columns) {
		super(orientation, x, y, w, h, itemSize, nitems);
		
		this.columns = columns;
	}

	@Override
	public final void onPress(int event1, int event2) {
		selectedIndex = -1;
		clamp();
		lastIndex = this.index;

		if(orientation == 1 && itemSize != 0) {
			pendingIndex = (offset + event2) / itemSize;
			// Vertical cells are numbered row by row, with width/itemSize cells per row: itemSize
			// 40, width 160, offset 80 and a press at (90, 30) give row 110/40 = 2, column 2, cell
			// 2 + 2*4 = 10.
			gridIndex = event1/itemSize + ((offset + event2) /itemSize * (width/itemSize));
		}
		else if(orientation == 0 && itemSize != 0) {
			pendingIndex = (offset + event1) / itemSize;
			// Horizontal cells multiply the row by itemCount instead of by the cells per row.
			gridIndex = event2/itemSize * itemCount + (pendingIndex);
		}
	}

	@Override
	public final void onRelease(int event1, int event2) {
		clamp();
		
		if( !GameUtil.pointInRect(0, 0, width, height, event1, event2) ) {
			selectedIndex = pendingIndex = -1;
		}
		else if(lastIndex != index) {
			selectedIndex = -1;
		}
		else if(orientation == 1 && itemSize != 0 && pendingIndex < itemCount && pendingIndex == (offset + event2) / itemSize ) {
			selectedIndex = pendingIndex;
		}
		else if(orientation == 0 && itemSize != 0 && pendingIndex < itemCount && pendingIndex == (offset + event1) / itemSize) {
			selectedIndex = pendingIndex;
		}
		
		if(selectedIndex >= 0)
			selectedIndex = gridIndex;
		
		// grid cell under the release point
		int grid2 = -1;
		
		if(orientation == 1 && itemSize != 0) {
			grid2 = event1/itemSize + ((offset + event2) /itemSize * (width/itemSize));
		}
		else if(orientation == 0 && itemSize != 0) {
			grid2 = event2/itemSize * itemCount + ((offset + event1) / itemSize);
		}
		
		if(gridIndex != grid2) 
			gridIndex = selectedIndex = -1;
		
		if(selectedIndex >= 0)
			SoundManager.getInstance().playFirstSound();
	}
	
	@Override
	public final void clamp() {
		try{
			if(index < 0) index = 0;
			if(index > maxPos/itemSize-1) index = maxPos /itemSize - 1;
			if(orientation == 1 && itemSize != 0) {
				// A vertical grid without positive columns stays at index 0.
				if(columns <= 0)
					index = 0;
			}
		} catch(Exception e){GameUtil.onError();}
	}
}
