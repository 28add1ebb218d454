/*
 * One ShortBubble queue item: text, font, style and display duration in ticks.
 */
package com.game.bubble;

import com.e.network.FontStyle;

final class ShortBubbleEntry {
	public String text;
	public FontStyle font;
	public int duration;
	public int style;
}
