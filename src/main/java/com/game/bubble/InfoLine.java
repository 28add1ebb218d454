package com.game.bubble;

/**
 * One line of an item tooltip with its text colour and outline colour.
 */
public final class InfoLine {
	public String text;
	public int color;
	public int outlineColor;

	public InfoLine(String text, int color, int outlineColor) {
		this.text = text;
		this.color = color;
		this.outlineColor = outlineColor;
	}
}
