/*
 * Popup menu built from MessageData labels, where each label is a comma-separated list: the first
 * part is the row text and the rest form an optional submenu. Picking a row that has a submenu,
 * while data.selected is -1, swaps the rows for the submenu and records the parent row in
 * data.selected. Any other pick writes an event code into the hitbox type, passes it to
 * parent.handleEvent and starts a short delay, after which update removes the menu. layoutItems
 * rebuilds the ScrollView each time the rows change.
 */
package com.game.screens;

import app.graphics.GameCanvas;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.ScrollView;
import com.e.network.FontStyle;
import com.ui.screen.ItemGroup;
import com.ui.screen.Screen2;

import java.util.Vector;

public final class OptionListScreen extends ItemGroup {

	private ScrollView list;

	private int delayFrames;

	private MessageData data;
	private String[] labels;
	private String[][] subItems;

	public OptionListScreen(int px, int py, Screen2 parent, MessageData dt) {
		this.parent = parent;
		this.data = dt;
		this.set(px, py);

		labels = new String[dt.labels.length];
		subItems = new String[dt.labels.length][];

		for (int i = 0; i < data.labels.length; i++) {
			// "Trade,Buy,Sell" gives the row "Trade" with submenu {"Buy","Sell"}; a label without
			// a comma leaves its subItems entry null.
			String[] lr = GameUtil.splitString(dt.labels[i], ",");
			labels[i] = lr[0];
			if (lr.length > 1) {
				subItems[i] = new String[lr.length - 1];
			} else {
				continue;
			}

			for (int u = 1; u < lr.length; u++) {
				subItems[i][u - 1] = lr[u];
			}
		}

		layoutItems();
	}

	private void layoutItems() {
		// The visible height is capped at five 18-pixel rows, so 8 rows give 5 × 18 + 10 = 100
		// pixels, and the rest scroll.
		int maxHeight = labels.length;
		if (maxHeight > 5)
			maxHeight = 5;
		this.setSize(110, maxHeight * 18 + 10);

		for (int i = 0; i < labels.length; i++) {

			// The value from countTextLines plus 20 pixels of padding can only widen the box
			// beyond its 110-pixel base, never narrow it.
			int w2 = FontStyle.countTextLines(FontStyle.defaultStyle, labels[i]) + 20;

			if (w2 > this.width) {
				this.width = (short) w2;
			}
		}

		list = new ScrollView((byte) 1, 5, 5, this.width - 10, maxHeight * 18, 18, this.labels.length);
	}

	@Override
	public final void paint(GameCanvas sd) {
		int t1 = sd.getTranslateX();
		int t2 = sd.getTranslateY();

		this.drawFramedBoxColored(sd, 0, 0, this.width, this.height, -10, -14272183, -12689052);

		this.paintScrollBar(sd, this.list);

		for (int i = 0; i < list.itemCount; i++) {
			if (list.selectedIndex == i) {
				sd.setTint(3302510);
				sd.fillRect(0, (list.itemSize * i - 1), list.width, list.itemSize);

				FontStyle.drawAligned(FontStyle.boldStyle, sd, labels[i], 5, (list.itemSize * i + 7), 0,
						-1, -16777216);

			} else if (list.pendingIndex == i) {

				FontStyle.drawAligned(FontStyle.defaultStyle, sd, labels[i], 6, (list.itemSize * i + 8), 0,
						-1, -16777216);

			} else {
				FontStyle.drawAligned(FontStyle.defaultStyle, sd, labels[i], 5, (list.itemSize * i + 7), 0,
						-1, -16777216);
			}
		}

		this.paintFrame(sd);

		this.drawOffset(sd, t1, t2);
	}

	@Override
	public final void drawItem(Hitbox2 hb, int x, int y) {

		if (hb.owner.selectedIndex < 0) {
			return;
		}

		if (this.data.selected == -1 && subItems[hb.owner.selectedIndex] != null
				&& subItems[hb.owner.selectedIndex].length > 0) {
			this.data.selected = hb.owner.selectedIndex;
			this.labels = this.subItems[hb.owner.selectedIndex];
			// Clearing the selection keeps the new submenu from opening with a stale highlighted
			// row.
			hb.owner.selectedIndex = -1;

			this.layoutItems();

		} else {

			if (this.data.selected == -1) {
				// A top-level pick sends that row's code. A submenu pick sends the parent row's
				// code and stores the sub-row index in data.selected; picking "Sell" under row 2
				// sends codes[2] with data.selected = 1.
				hb.type = this.data.codes[hb.owner.selectedIndex];

			} else {
				hb.type = this.data.codes[this.data.selected];
				this.data.selected = hb.owner.selectedIndex;
			}
			parent.handleEvent(hb.type, this.data, parent);
			delayFrames = 4;
		}

	}

	@Override
	public final void update() {
		list.animate();

		if (delayFrames > 0) {
			// Starting from 4, the counter steps down to 1 over three updates, and the menu is
			// removed on the fourth update.
			if (delayFrames == 1) {

				parent.removeItem(this);
			} else {
				delayFrames--;
			}
		}
	}

	@Override
	public final Vector getHitBoxes() {
		Vector hitBoxes = new Vector();

		hitBoxes.addElement(list.createHitbox(this.data.id, this.parent));

		return hitBoxes;
	}

}
