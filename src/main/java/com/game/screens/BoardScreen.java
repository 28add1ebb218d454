/*
 * Collapsible list box that shows the icon for the current model.level and, once expanded, a
 * scrollable list of icons with labels. drawItem reacts to hitbox types: -1000 opens the list and
 * builds its ScrollView on first use, -1001 collapses it, and -1002 starts a four-frame delay once
 * a row is selected. paint reads the expanded flag and the scrollBar that drawItem sets, so the
 * list rows only appear after a -1000 hit.
 */
package com.game.screens;

import app.graphics.GameCanvas;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.ScrollView;
import com.e.network.FontStyle;
import com.e.network.SpriteCache;
import com.ui.screen.Screen2;
import com.ui.ListBox;
import com.app.screen.PixmapUtil;

public final class BoardScreen extends ListBox {

	public BoardScreen(int id, int mask, int style, int dir, int count, MessageData input, Screen2 parent, boolean flag) {
		super(id, mask, 20, count, input, parent, 1, true);

		this.labels = new String[input.labels.length];

		set(id, mask);
		contentWidth = 100;
		// The expanded height holds one row per entry, so count 5 gives 5 × rowHeight; drawItem
		// applies these sizes with setSize when the list opens.
		contentHeight = rowHeight * count;

		// Every label slot starts as an empty string and is not filled from input here.
		for (int i = 0; i < this.labels.length; i++) {
			this.labels[i] = "";
			FontStyle.countTextLines(FontStyle.defaultStyle, input.labels[i]);
		}

	}

	/**
	 * Clamps the page to at most 6, so level 9 returns 6 and level 3 returns 3; negative levels
	 * are returned unchanged.
	 */
	public final byte getPageIndex() {
		if (model.level >= 7) {
			return 6;
		} else {
			return (byte) model.level;
		}
	}

	public final void setPageIndex(byte val) {
		model.level = val;
	}

	@Override
	public final void paint(GameCanvas sd) {

		// Cập nhật giá trị nếu level không hợp lệ
		if (model.level < 0 || model.level >= model.codes.length) {
			model.level = 0;
		}

		// This is read only after the reset above, so model.level is a valid index into codes.
		short icon = model.codes[model.level];
		// The batch parameter is set only for this icon draw; resetShader right after the draw
		// keeps it from affecting the rest of the frame.
		if (isExpired(0))
			sd.setBatchParam(30);

		// The collapsed icon is anchored at the right edge, at x = visible width - 1.
		SpriteCache.drawClient(sd, icon, 0, this.getVisibleWidth() - 1, 2, 24);
		sd.resetShader();
		if (expanded) {

			// The background is drawn over the scroll view's bounds before the scroll bar and
			// rows, so rows paint on top of it.
			PixmapUtil.drawScaled(sd, -10, 0, scrollBar.posX, scrollBar.posY, scrollBar.width, scrollBar.height);

			this.paintScrollBar(sd, this.scrollBar);

			int i = 0;
			try {
				for (; i < model.labels.length; i++) {

					// Only rows the scroll view reports as near the viewport are drawn; the loop
					// still walks every label.
					if (scrollBar.isNearVisible(i)) {

						// The selected row gets a tinted band one itemSize tall at y = itemSize ×
						// i, drawn before its icon and text so they stay visible.
						if (i == scrollBar.selectedIndex) {

							sd.setTint(14392);

							sd.fillRect(0, scrollBar.itemSize * i - 0, scrollBar.width,
									scrollBar.itemSize);

						}
						// The pending row's icon and text are drawn one pixel right and one pixel
						// down from the normal row, for example icon x 11 instead of 10.
						if (i == scrollBar.pendingIndex) {

							icon = SpriteCache.toIconId(model.codes[i]);

							SpriteCache.drawClient(sd, icon, 0, 11, (scrollBar.itemSize * i + 1) + scrollBar.itemSize / 2,
									3);

							FontStyle.drawAligned(FontStyle.defaultStyle, sd, model.labels[i], 26,
									(scrollBar.itemSize * i - 0) + scrollBar.itemSize / 2, 0, -1, -11184811);
						} else {

							icon = SpriteCache.toIconId(model.codes[i]);

							SpriteCache.drawClient(sd, icon, 0, 10, (scrollBar.itemSize * i) + scrollBar.itemSize / 2,
									3);
							FontStyle.drawAligned(FontStyle.defaultStyle, sd, model.labels[i], 25,
									(scrollBar.itemSize * i - 1) + scrollBar.itemSize / 2, 0, -1, -11184811);
						}
					}
				}
			} catch (Exception e) {
				// The loop reads codes[i] for each labels index, so a codes array shorter than
				// labels throws here and stops the remaining rows; the frame is still painted
				// below.
				StringBuilder sb1 = new StringBuilder();
				sb1.append("loiiii: ");
				sb1.append(model.codes.length);
				sb1.append(", ");
				sb1.append(model.labels.length);

				sb1.append(", iii: ");
				sb1.append(i);

				GameUtil.noOp3();

				e.printStackTrace();
			}
			this.paintFrame(sd);

		}

	}

	@Override
	public final void drawItem(Hitbox2 hb, int x, int y) {
		// Input is ignored while a previous selection's delay is still counting down.
		if (delayFrames > 0) {
			return;
		}

		try {
			switch (hb.type) {

			case -1002:
				if (hb.owner.selectedIndex >= 0) {
					delayFrames = 4;
				}
				break;

			case -1001:
				collapse();
				break;

			// Opening resizes to the content size and creates the scroll view once; alignment 0
			// places it 21 pixels down, and alignment 1 places it above the box at 21 - height.
			case -1000:
				expanded = true;
				this.setSize(this.contentWidth, this.contentHeight);
				if (this.scrollBar == null) {
					if (alignment == 0) {
						scrollBar = new ScrollView((byte) 1, 0, 21, this.width,
								this.height - this.rowHeight, this.rowHeight, this.model.labels.length);
					} else if (alignment == 1) {
						scrollBar = new ScrollView((byte) 1, 0, 21 - this.height, this.width,
								this.height - this.rowHeight, this.rowHeight, this.model.labels.length);
					}
				}

				// Kiểm tra nếu scrollIndex nằm ngoài phạm vi của labels
				if (scrollBar.index < 0 || scrollBar.index >= this.model.labels.length
						|| scrollBar.index > this.model.level + ((int) this.visibleCount / 2 + 1)
						|| scrollBar.index < this.model.level - ((int) this.visibleCount / 2 + 1)) {
					// Re-centres on the current level when the scroll index is invalid or more
					// than visibleCount/2 + 1 rows away; with visibleCount 5 the window is 3, so
					// level 10 with index 14 recentres.
					scrollBar.setPosition(this.model.level);
				}

				// The highlighted row always follows the stored level when the list opens.
				this.scrollBar.selectedIndex = this.model.level;
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
	}
}
