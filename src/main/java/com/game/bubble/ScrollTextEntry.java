/*
 * One queued ScrollTextPanel message; duration stays 50 until layoutCurrent sets it from the line
 * count.
 */
package com.game.bubble;

import com.e.network.FontStyle;

final class ScrollTextEntry {
	public String text;
	public FontStyle font;
	public int duration;
	public int style;
	public ScrollTextEntry(ScrollTextPanel panel, String text, FontStyle font, int style) {
		this.font = font;
		this.text = text;
		this.style = style;
		this.duration = 50;
	}
}
