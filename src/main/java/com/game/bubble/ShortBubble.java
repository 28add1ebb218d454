/*
 * Shows the head of its queue as a bordered box centred near the bottom of the screen for a fixed
 * number of ticks, then moves on to the next entry. update lays out the head when nothing is
 * showing and counts ticks, and paint draws the box and the lines centred in it. The text never
 * scrolls; the box grows to fit every line.
 */
package com.game.bubble;

import java.util.Vector;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.ui.screen.ItemPanel;

public final class ShortBubble extends ItemPanel {
	
	private static ShortBubble instance;
	public static ShortBubble getInstance () {
		if (instance == null) {
			instance = new ShortBubble();
		}
		// Each call resets y to 10 and keeps x; the next layoutCurrent moves the box near the
		// bottom.
		instance.set(instance.posX, 10);
		return instance;
	}
	

	
	private Vector queue = new Vector();
	/**
	 * The width is capped at gameWidth - 200 and the duration is 50 ticks per line with a minimum
	 * of 80, so 1 line gives 80 and 2 lines give 100. The height fits all lines, and the box
	 * bottom sits 24 pixels above the screen edge.
	 */
	private void layoutCurrent () {

		elapsed = 0;

		current = (ShortBubbleEntry)queue.firstElement();
		width = (short)FontStyle.countTextLines(current.font, current.text);
		if (width > GameData.getInstance().gameWidth - 200) {
			width = (short)(GameData.getInstance().gameWidth - 200);
		}
		lines = FontStyle.splitToArray(current.font, current.text, width);
		
		current.duration = lines.length * 50;
		if (current.duration < 80) {
			current.duration = 80; 
		}
		height = (short)(lines.length * FontStyle.getLineCount(current.font));
		set(GameData.getInstance().gameWidth / 2 - width / 2, GameData.getInstance().gameHeight - height - 24);
	}
	
	private ShortBubbleEntry current;
	private String[] lines;
	private int elapsed;
	public final void paint (GameCanvas g) {
		try {
		int savedTranslateX = g.getTranslateX();
		int savedTranslateY = g.getTranslateY();
		drawOffset(g, posX, posY);
		if (current != null) {
			// Both boxes extend 10 pixels past the text on each side and 8 above and below.
			drawBorderedBox(g, -10, -8, width + 20, height + 16, 0xfffffff6, 0x37, 0x38);
			drawBorderedBox(g, -10, -8, width + 20, height + 16, 24, 0x37, 0x38);
		for (int i = 0; i < lines.length; i++) {
		// Since height equals lines times lineHeight, the terms reduce to lineHeight/2 - 1 +
		// lineHeight*i; with lineHeight 12 the lines sit at 5, 17 and 29.
		FontStyle.drawStyled(
		current.font, 
		g, 
		lines[i], 
		width / 2,
		height / 2 - 1 + FontStyle.getLineCount(current.font) / 2 + 
		 FontStyle.getLineCount(current.font) * i - 
		(lines.length * FontStyle.getLineCount(current.font) / 2),
		2, 
		current.style);
		}
		}
		drawOffset(g, savedTranslateX, savedTranslateY);
		} catch (Exception e) {
			GameUtil.noOp4();
		}
	}
	

	
	/**
	 * Called once per tick; the head is dropped exactly when elapsed reaches its duration.
	 */
	public final void update() {
		try {
			if (current == null && queue.size() > 0) {
				layoutCurrent();
			}
			if (current != null) {
				elapsed++;
				if (elapsed == current.duration) {
					current = null;
					queue.removeElementAt(0);
				}
			}
		} catch (Exception e) {
		}
	}
}
