/*
 * Scrolling list panel for either orientation that snaps to whole items. configure or
 * setItemLayout derive the range minPos..maxPos from view and item sizes. scrollBy moves index
 * relative to lastIndex, clamp bounds it, and animate eases offset toward index*itemSize on each
 * call. A tap selects only when onPress and onRelease see the same item and index did not change
 * in between; consumeChange reports and resets that press state.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.app.screen.SoundManager;
import com.ui.screen.ItemPanel;
import com.ui.screen.Widget;

public class ScrollView extends ItemPanel {

	/** scroll position in pixels */
	 public int scrollPos;
	 /** minimum scroll position */
	 public int minPos;
	 /** maximum scroll position */
	 public int maxPos;
	 /** current scroll offset in pixels */
	 public int offset;
	 /** number of extra items the view may scroll past its ends */
	 public int leadCount;
	/** item size */
	 public int itemSize;
	 /** number of items */
	 public int itemCount;
	 /** index of the first visible item */
	 public int index;
	public boolean enabled;
	 private int step;
	 private int velocity;

	 /** current selected index */
	public int selectedIndex = -1;
	/** temporarily selected index */
	public int pendingIndex = -1;
	/** scroll index at the time of the press */
	public int lastIndex = -1;
	/** 1 - vertical, 0 - horizontal */
	public byte orientation;

	 public ScrollView(byte orientation, int x, int y, int width, int height, int itemHeight, int itemCount) {
		this.orientation = orientation;
		set(x, y);
		setSize(width, height);
		configure(1, itemHeight, itemCount);
	}

	/**
	 * Builds a hitbox of the view's size placed relX, relY from its corner and owned by this view,
	 * so its stored offsets equal relX and relY.
	 */
	public final Hitbox2 createHitbox(int type, int relX, int relY, Widget focuser) {
		return new Hitbox2(type, posX + relX, posY + relY, posX + relX + width, posY + relY + height, this, focuser);
	}

	public final Hitbox2 createHitbox(int type, Widget focuser) {
		return new Hitbox2(type, posX, posY, posX + width, posY + height, this, focuser);
	}

	/** Perform scrolling */
	public void animate() {
		try{
			if(index < minPos/itemSize) index = minPos /itemSize;
			if(index > maxPos/itemSize) index = maxPos /itemSize;
	
			scrollPos = index * itemSize;
			
			if(scrollPos < minPos) scrollPos = minPos;
			if(scrollPos > maxPos) scrollPos = maxPos;
			
			if(offset !=  scrollPos) {
				// Fixed-point easing: four times the gap is added to velocity, offset moves by
				// velocity/16, and the low four bits carry over. A gap of 40 from velocity 0 gives
				// step 160, offset +10 and carry 0.
				step = ( (scrollPos - offset) << 2);
				velocity += step;
				offset += (velocity >> 4 );
				velocity &= 0xf;
			}
			
		} catch(Exception e){GameUtil.onError();}
	}
	
	public final void setPosition(int selectedIndex) {
		try{
			this.index = selectedIndex;
			clamp();
		} catch(Exception e){GameUtil.onError();}
	}

	public void onPress(int event1, int event2) {
		selectedIndex = -1;
		clamp();
		lastIndex = this.index;

		if(orientation == 1 && itemSize != 0) {
			pendingIndex = (offset + event2) / itemSize;
		}
		else if(orientation == 0 && itemSize != 0) {
			pendingIndex = (offset + event1) / itemSize;
		}
	}

	public void configure(int lead, int itemHeight, int itemCount) {
		leadCount = lead;
		
		if(orientation == 1) {
			this.itemSize = itemHeight;
			this.itemCount = itemCount;
			
			if(height < itemHeight * itemCount) {
				// Overflowing items get lead items at each end, and the end is rounded up to a
				// whole item: height 100, three 40 px items and lead 1 give minPos -40, and maxPos
				// 20 rounds to 40, then becomes 80.
				minPos = -(leadCount * itemHeight);
				maxPos = itemCount * itemHeight - height;
				if(maxPos % itemHeight != 0)
					maxPos = (maxPos / itemHeight * itemHeight) +itemHeight; 
				maxPos += (leadCount * itemHeight);
			}
			else {
				minPos = 0;
				maxPos = itemCount * itemHeight - height;
			}
			if(maxPos < 0) maxPos = 0;
		}
		else if(orientation == 0 ) {
			this.setItemLayout(itemHeight, itemCount);
		}
	}

	public void drawClipped(GameCanvas g, int offsetX, int offsetY, int w, int h) {
		drawOffset(g, posX + offsetX, posY + offsetY);
		g.setClip(0, 0, w, h);
		if(orientation == 1) {
			g.translate(0, -offset);
		}
		else if(orientation == 0 ) {
			g.translate(-offset, 0);
		}
	}

	public void scrollBy(int px, int py) {
		{
			// large items scroll faster
			if(itemSize > 30) {
				// Items above 30 px scale the drag up. itemSize 50 gives a divisor of 30 - 10 =
				// 20, so a 40 px drag becomes 100 px. The divisor stays at least 1.
				int diff = itemSize - 30;
				int divisor = 30 - diff/2;
				divisor = (divisor > 0) ? divisor : 1;
				
				px = (px * itemSize) /divisor;
				py = (py * itemSize) /divisor;
			}

			if(orientation == 1 && itemSize != 0) {
				// The drag is applied to lastIndex from onPress, not to the current index, so
				// repeated calls do not accumulate.
				index = lastIndex - py/itemSize;
			}
			else if(orientation == 0 && itemSize != 0) {
				index = lastIndex - px/itemSize;
			}
		}
	}

	public final void drawAt(GameCanvas g, int offsetX, int offsetY) {
		drawOffset(g, posX + offsetX, posY + offsetY);
	}
	
	public final boolean isNearVisible(int i) {
		// Accepts visible items plus a margin: with index 5 and 4 items fitting, items 4 through
		// 10 pass.
		int len = ( (orientation == 1) ? height : width ) /itemSize;
		return (index-1) <= i && i <= (index+1) + len;
	}

	public void onRelease(int event1, int event2) {
		clamp();
		
		// A scroll between press and release cancels the tap. Otherwise the release must land on
		// the pressed item, and that item must be below itemCount.
		if(lastIndex != index) {
			selectedIndex = -1;
		}
		else if(orientation == 1 && itemSize != 0 && pendingIndex < itemCount && pendingIndex == (offset + event2) / itemSize ) {
			selectedIndex = pendingIndex;
		}
		else if(orientation == 0 && itemSize != 0 && pendingIndex < itemCount && pendingIndex == (offset + event1) / itemSize) {
			selectedIndex = pendingIndex;
		}
		
		if(selectedIndex >= 0)
			SoundManager.getInstance().playFirstSound();
		
	}

	public final boolean isIndexVisible(int selection) {
	int len = (orientation == 1) ? height /itemSize : width /itemSize;
	return index <= selection && selection < index + len;
	}

	public final boolean isInView(int selection) {
		return offset - itemSize <= selection && selection <= offset + itemSize + height;
	}
	
	public boolean consumeChange() {
		if(lastIndex != index) {
			pendingIndex = lastIndex = -1;
			return true;
		}

		pendingIndex = lastIndex = -1;
		return false;
	}
	

	public final void reset() {
		clamp();
		selectedIndex = pendingIndex = -1;
	}
	
	public void clamp() {
		try{
		if(index < 0) index = 0;
		// The upper bound is maxPos/itemSize - 1, so maxPos 80 with itemSize 40 keeps index at
		// most 1. A maxPos of 0 sets index to -1, because this test runs after the lower bound.
		if(index > maxPos/itemSize-1) index = maxPos /itemSize - 1;
		} catch(Exception e){GameUtil.onError();}
	}

	public final void setItemLayout(int itemSize, int itemCount) {
		this.itemSize = itemSize;
		this.itemCount = itemCount;
		
		if(width < itemCount * itemSize) {
			minPos = -(leadCount * itemSize);
			maxPos = itemCount * itemSize - width;
			if(maxPos % itemSize != 0)
				maxPos = (maxPos / itemSize * itemSize) +itemSize; 
			maxPos += (leadCount * itemSize);
		}
		else {
			minPos = 0;
			maxPos = itemCount * itemSize - width;
		}
		if(maxPos < 0) maxPos = 0;
	}
}
