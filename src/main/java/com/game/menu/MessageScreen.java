/*
 * Shows a 280 by 160 confirmation dialog whose body is Strings.noticeText wrapped to width - 35. A
 * number read from the opening packet is merged into the first line by GameUtil.replaceHash. The
 * lines scroll in a ScrollView that update animates, and the confirm button's code 1000 sends
 * action -83 through drawItem.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.GameUtil;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class MessageScreen extends PlainScreen {

	/**
	 * Stays 0 when the packet has no int to read.
	 */
	private int commandId = 0;
	private String[] lines;
	private ScrollView linesView;

	public MessageScreen(ScreenManager sm, Packet packet) {
		try {
			screenType = 2;
			navigator = sm;
			this.resizeAndCenter(280, 160);
			addCenterButton(Strings.confirmLabel, 1000);
			// The text is wrapped before the number is read, so a packet that runs short still
			// leaves the lines to draw. An exception anywhere in the constructor is swallowed.
			this.lines = FontStyle.splitToArray(FontStyle.defaultStyle, Strings.noticeText, width - 35);
			this.linesView = new ScrollView((byte)1, 15, 14, width - 35, 112, 14, this.lines.length);
			commandId = packet.readInt();
		} catch (Exception ex) {
		}
	}

	@Override
	public final void handleKey(int i) {
	}

	@Override
	public final void handleEvent(int i, Object o, Widget hb) {
	}

	@Override
	public final void paint(GameCanvas gc) {
		this.drawBorderedBox(gc, 0, 0, this.width, this.height, 80, 55, 56);
		this.paintScrollBar(gc, linesView);

		for (int i = 0; i < lines.length; i++) {
			if (!this.linesView.isNearVisible(i)) {
				continue;
			}
			// The first line carries the number read from the packet.
			if (i == 0) {
				FontStyle.drawStyled(FontStyle.defaultStyle, gc, GameUtil.replaceHash(lines[i], GameUtil.formatInt(commandId)), 0, i * 14 + 5, 0, -1);
			} else {
				FontStyle.drawStyled(FontStyle.defaultStyle, gc, lines[i], 0, i * 14 + 5, 0, -1);
			}
		}

		paintFrame(gc);
	}

	@Override
	public final void drawItem(Hitbox2 hb, int mouseX, int mouseY) {
		super.drawItem(hb, mouseX, mouseY);
		switch (hb.type) {
			case 1000:
				try {
					Packet packet = Packet.createAction((byte) -83);
					packet.send();
				} catch (Exception ex) {
					GameUtil.noOp4();
				}

		}
	}

	@Override
	public final void update() {
		linesView.animate();
	}

	@Override
	public final Vector getHitBoxes() {
		Vector hbs = new Vector();
		// Returns only the scroll list's hitbox, with type 1010.
		hbs.addElement(linesView.createHitbox(1010, this));
		return hbs;
	}
}
