/*
 * Timed popup describing a TimedBar: its name, two duration rows unless its slot is 37, and its
 * path text with the duration filled in by GameUtil.replaceHash. The constructor wraps each entry
 * to the box width and tags every wrapped line with a code: 0 for the bold title, 2 and 3 for the
 * duration rows, and 1 for plain text. paint appends live totals and remaining times to lines
 * coded 2 and 3 on every frame. update closes the popup 5 seconds after creation or after the last
 * hit on its scroll area, because drawItem resets that timer.
 */
package com.game.screens;

import app.graphics.GameCanvas;
import com.appsflyer.a_2;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.IdLabel;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.game.bubble.TimedBar;
import com.e.network.FontStyle;
import com.e.network.SpriteCache;
import com.ui.screen.ItemGroup;
import com.ui.screen.Screen2;

import java.util.Vector;

public final class InfoScreen extends ItemGroup {

	private TimedBar iii;
	private long lastActionTime;
	private IdLabel[] items;

	private ScrollView sv;

	public InfoScreen(int x, int y, Screen2 parent, TimedBar icon) {
		this.parent = parent;
		this.iii = icon;

		this.set(x, y);
		
		this.lastActionTime = GameUtil.now();

		Vector labels = new Vector();
		labels.addElement(a_2.p() + iii.getInfo().name);
		if (iii.slot != 37) {
			labels.addElement(a_2.n() + Strings.durationLabels[0]);
			labels.addElement(a_2.n() + Strings.durationLabels[1]);
		}
		labels.addElement(a_2.n() + GameUtil.replaceHash(iii.getInfo().path, "" + iii.duration));

		// The width is fixed before wrapping because every line is wrapped to width - 10 = 140
		// pixels.
		this.setSize(150, 62);
		
		Vector newLines = new Vector();
		for (int i = 0; i < labels.size(); i++) {
			String line = String.valueOf(labels.elementAt(i));
			if (i == 0) {
				Vector lines = FontStyle.wrapText(FontStyle.boldStyle, line, width-10);
				for (int j = 0; j < lines.size(); j++) {
					String sk = (String) lines.elementAt(j);
					newLines.add(new IdLabel(0, sk));
				}
			} else {
				
				// 2: tổng thời gian, 3: thời gian còn lại
				int kk;
				// Entry 1 maps to code 2 and entry 2 maps to code 3; all later entries, and all
				// entries for slot 37, map to code 1. Every wrapped piece of an entry keeps that
				// entry's code.
				if (iii.slot != 37) {
					if (i == 1) {
						kk = 2;
					} else if (i == 2) {
						kk = 3;
					} else {
						kk = 1;
					}
				} else {
					kk = 1;
				}
				
				Vector lines = FontStyle.wrapText(FontStyle.defaultStyle, line, width-10);
				for (int j = 0; j < lines.size(); j++) {
					String sk = (String) lines.elementAt(j);
					newLines.add(new IdLabel(kk, sk));
				}
			}
		}
		
		items = new IdLabel[newLines.size()];
		for (int i = 0; i < newLines.size(); i++) {
			IdLabel label = (IdLabel) newLines.elementAt(i);
			
			items[i] = label;
			
		}
		
		// With fewer than four lines the box shrinks from 62 to 49 pixels; the scroll view is
		// built after this, so its height of height - 10 uses the final size.
		if(items.length<4) {
			this.setSize(150, 49);
		}
		
		this.sv = new ScrollView((byte) 1, 0, 5, this.width,
				this.height-10, 13, items.length);
	}

	@Override
	public final void paint(GameCanvas sd) {

		this.drawFramedBoxColored(sd, 0, 0, this.width, this.height, 314, -14272183, -12689052);

		SpriteCache.drawClient(sd, 366, 0, 3, 0, 36);

		this.paintScrollBar(sd, this.sv);

		for (int i = 0; i < items.length; i++) {
			if (items[i].code == 0) {
				FontStyle.drawMeasured(FontStyle.boldStyle, sd, items[i].text, 6, 5 + (sv.itemSize * i), 0,
						-1, -16777216);
			} else if (items[i].code == 2) {
				// getTotal and getRemaining are divided by 1000 before formatting, so 90000 is
				// shown as 90 seconds in words.
				FontStyle.drawMeasured(FontStyle.defaultStyle, sd, items[i].text + " " + GameUtil.formatDurationWords(iii.getTotal()/1000), 6, 5 + (sv.itemSize * i), 0,
						-1, -16777216);
				
			} else if (items[i].code == 3) {
				FontStyle.drawMeasured(FontStyle.defaultStyle, sd, items[i].text + " " + GameUtil.formatDurationWords(iii.getRemaining()/1000), 6, 5 + (sv.itemSize * i), 0,
						-1, -16777216);
				
			} else {
				FontStyle.drawMeasured(FontStyle.defaultStyle, sd, items[i].text, 6, 5 + (sv.itemSize * i), 0,
						-1, -16777216);
			}
		}


		// Vẽ viền và trả về tọa độ tuyệt đối
		this.paintFrame(sd);
	}

	@Override
	public final void drawItem(Hitbox2 hb, int x, int y) {
		lastActionTime = GameUtil.now();
	}

	@Override
	public final void update() {
		sv.animate();

		// The popup removes itself once 5000 ms pass without drawItem refreshing lastActionTime.
		if(GameUtil.now()-this.lastActionTime>=5000L) {
			parent.removeItem(this);
		}
	}

	@Override
	public final Vector getHitBoxes() {

		Vector hitBoxes = new Vector();

		hitBoxes.addElement(
				new Hitbox2(1001, sv.posX, sv.posY, sv.posX + sv.width, sv.posY + sv.height, sv, this));

		return hitBoxes;
	}
}
