/*
 * Holds a title, a text and a color, with no behaviour.
 */
package com.game.bubble;

public final class Message2 {
	public String title;
	
	public String text;
	
	public int color;
}
