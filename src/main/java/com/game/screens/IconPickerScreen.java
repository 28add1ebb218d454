/*
 * Popup grid of 32 icons taken from MarkupTag.tags, laid out in five columns of 20-pixel cells.
 * getHitBoxes exposes one -1002 box over the grid, drawItem starts a four-frame delay when the
 * grid selection is valid, and update counts that delay down. When the delay reaches zero, update
 * reports the selected tag's text to the parent through handleAction with this picker's id, then
 * removes the picker.
 */
package com.game.screens;

import app.graphics.GameCanvas;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.MarkupTag;
import com.e.network.SpriteCache;
import com.ui.screen.ItemGroup;
import com.ui.screen.Screen2;

import java.util.Vector;

public final class IconPickerScreen extends ItemGroup {

	private int delayFrames;
	private int cellSize = 20;
	private int itemCount = 32;
	private int id;

	private GridScrollView sv;

	public IconPickerScreen(int px, int py, int id, Screen2 parent) {
		this.id = id;
		this.parent = parent;

		set(px, py);
		setSize(100, 80);

		// The row count is ceilDivide(32, 5) = 7 rows of 20 pixels, so the 100×80 view scrolls
		// vertically.
		this.sv = new GridScrollView((byte) 1, 0, 0, this.width,
				this.height, cellSize, GameUtil.ceilDivide(itemCount, 5) , 5);
	}

	@Override
	public final void paint(GameCanvas sd) {

		this.drawFramedBox(sd, -4, -4, this.width + 8, this.height + 8, 4);

		this.paintScrollBar(sd, this.sv);

		int cy = 0;
		int cx = 0;
		
		for (int i = 0; i < itemCount; i++) {

			if (sv.isInView(cy)) {

				// The highlighted cell is drawn one pixel right and down instead of using a
				// separate marker.
				if (i == sv.gridIndex) {

					SpriteCache.drawClient(sd, MarkupTag.tags[i].imageId, 0, cx + 2 + 1,
							cy + 2 + 1, 0);

				} else {
					SpriteCache.drawClient(sd, MarkupTag.tags[i].imageId, 0, cx + 2,
							cy + 2, 0);
				}

			}

			// Columns advance by 20 pixels and wrap once cx passes width - 20; with width 100 that
			// allows x = 0, 20, 40, 60, 80, which gives five columns and matches the grid view.
			cx += 20;

			if (cx > this.width - 20) {
				cy += 20;
				cx = 0;
			}

		}

		this.paintFrame(sd);
		
	}

	@Override
	public final void drawItem(Hitbox2 hb, int x, int y) {
		if (delayFrames > 0) {
			return;
		}

		// Only a selection inside 0..31 starts the delay, so update later indexes MarkupTag.tags
		// with a valid index.
		if (this.sv.selectedIndex >= 0 && this.sv.selectedIndex < itemCount) {
			delayFrames = 4;
		}

	}

	@Override
	public final void update() {
		sv.animate();

		if (delayFrames > 0) {
			delayFrames--;

			// The action fires once, on the frame the counter reaches zero, and uses whatever
			// selectedIndex holds at that moment.
			if (delayFrames == 0) {
				parent.handleAction(this.id, MarkupTag.tags[this.sv.selectedIndex].text, this);
				parent.removeItem(this);
			}
		}
	}

	@Override
	public final Vector getHitBoxes() {

		Vector hitBoxes = new Vector();

		hitBoxes.addElement(new Hitbox2(-1002, sv.posX, sv.posY, sv.posX + sv.width,
				sv.posY + sv.height, sv, this));

		return hitBoxes;
	}
}
