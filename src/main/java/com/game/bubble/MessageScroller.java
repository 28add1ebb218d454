/*
 * Shows queued messages one at a time in a one-line strip centred near the top of the screen,
 * scrolling through longer text line by line. addMessage either merges a new message into a queued
 * entry or appends it. Once per tick, update lays out the queue head when nothing is showing,
 * advances the scroll and removes the head when its time is up. paint draws the current lines
 * clipped to the strip. The queue, current, lines, scrollOffset and elapsed are shared by all
 * three methods, and current is only valid after layoutCurrent has run on a non-empty queue.
 */
package com.game.bubble;

import java.util.Vector;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.ui.screen.ItemPanel;

public final class MessageScroller extends ItemPanel {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static MessageScroller instance;
	public static MessageScroller getInstance () {
		if (instance == null) {
			instance = new MessageScroller();
		}
		return instance;
	}
	
	/**
	 * Replaces each occurrence from left to right; the merge code uses it to strip dots so that
	 * "1.250" parses as 1250.
	 */
	private static String replaceAll(String mainString, String whatToReplace, String replacement) {StringBuffer s = new StringBuffer();
	int pos;for (;(pos=mainString.indexOf(whatToReplace))!=-1;){s.append(mainString.substring(0,pos)+replacement);mainString=mainString
	.substring(pos+whatToReplace.length());}return s.append(mainString).toString();}
	
	/**
	 * Index 0 is the entry on display whenever current is set.
	 */
	private Vector queue = new Vector();
	/**
	 * Resets scroll and timer, then sizes the head entry. The countTextLines result serves as its
	 * pixel width, capped at gameWidth - 140, and the text is split to that width. Duration is 50
	 * ticks per line with a minimum of 80, so 1 line gives 80 and 3 lines give 150. If the current
	 * screen's top is 20 and height is 15, then 20 < 56 and the strip sits at y max(0, 5) = 5.
	 */
	private void layoutCurrent () {
		scrollOffset = 0;
		elapsed = 0;

		current = (ScrollEntry)queue.firstElement();
		width = (short)FontStyle.countTextLines(current.font, current.text);
		if (width > GameData.getInstance().gameWidth - 140) {
			width = (short)(GameData.getInstance().gameWidth - 140);
		}
		lines = FontStyle.splitToArray(current.font, current.text, width);
		
		current.duration = lines.length * 50;
		if (current.duration < 80) {
			current.duration = 80; 
		}
		// getLineCount serves as the line height; the strip is one line plus 3 pixels tall, so
		// further lines only appear by scrolling.
		height = (short)FontStyle.getLineCount(current.font);
		height += 3;
		// y 41 lies under the world's top bar (the target's box); over a dialog whose title bar
		// reaches that row, the line goes above the dialog
		int top = GameData.getInstance().getScreen().getCurrent().posY;
		set(GameData.getInstance().gameWidth / 2 - width / 2, top > 0 && top < 41 + height ? Math.max(0, top - height) : 41);
	}
	
	private ScrollEntry current;
	private String[] lines;
	private int scrollOffset;
	private int elapsed;
	/**
	 * Saves the translation, moves the origin to the panel and restores the translation at the
	 * end.
	 */
	public final void paint (GameCanvas g) {
		int savedTranslateX = g.getTranslateX();
		int savedTranslateY = g.getTranslateY();
		drawOffset(g, posX, posY);
		if (current != null) {
			
			g.setClip(0, 0, width, height);
			for (int i = 0; i < lines.length; i++) {
			int nextY = (FontStyle.getLineCount(current.font) + 2) * i + FontStyle.getLineCount(current.font)/2 - scrollOffset + 2;
			if (-20<=nextY&&nextY<=height+20) {
			FontStyle.drawAligned(
					current.font, 
					g, 
					lines[i], 
					width / 2, 
					nextY, 
					2, 
					current.style, 
					0xFF000000);
			}
			}
			// Origin and clip go back to full-screen values before the saved translation is
			// reapplied.
			drawOffset(g, 0, 0);
			g.setClip(0, 0, GameData.getInstance().gameWidth, GameData.getInstance().gameHeight);
		}
		drawOffset(g, savedTranslateX, savedTranslateY);
	}
	
	/**
	 * A null font becomes the default. Only a queued entry with the same font and style and text
	 * under 80 characters is considered, and the first one that matches a merge rule absorbs the
	 * message.
	 */
	public final void addMessage (String message, FontStyle font, int style) {
		if (font == null) {
			font = FontStyle.defaultStyle;
		}
		for (int i = 0; i < queue.size(); i++) {
		ScrollEntry entry = (ScrollEntry)queue.elementAt(i);
		if (entry.font.equals(font) && entry.style == style && entry.text != null && entry.text.length() < 80) {
			// "<prefix> <count> <item>" messages: sum counts of the same item, else append
			if (entry.text.startsWith(Strings.prefix) && message.startsWith(Strings.prefix)) {
				// The count starts one space after the prefix. The loop widens the substring one
				// character at a time, keeping the last value that parses, and stops at a space; a
				// missing or non-positive count becomes 1.
				int m0 = Strings.prefix.length() + 1;
				int amount1 = 0;
				int m1;
				String wholeMessage;
				{
					wholeMessage = entry.text + " ";
					m1 = m0;
					while (m1 < wholeMessage.length()) {
						try {
							amount1 = Integer.parseInt(replaceAll(wholeMessage.substring(m0, m1), ".", "").trim());
						} catch (Exception e) {
						}
						if (wholeMessage.charAt(m1) == ' ') {
							break;
						}
						m1++;
					}
					if (amount1 <= 0)
						amount1 = 1;
				}
				// Everything after the count is the item name; "<prefix> 3 Potion" yields count 3
				// and item "Potion".
				String item1 = wholeMessage.substring(m1).trim();

				int amount2 = 0;
				int m2;
				{
					wholeMessage = message + " ";
					m2 = m0;
					while (m2 < wholeMessage.length()) {
						try {
							amount2 = Integer.parseInt(replaceAll(wholeMessage.substring(m0, m2), ".", "").trim());
						} catch (Exception e) {
						}
						if (wholeMessage.charAt(m2) == ' ')
							break;
						m2++;
					}
					if (amount2 <= 0)
						amount2 = 1;
				}
				String item2 = wholeMessage.substring(m2).trim();
				// "<prefix> 3 Potion" plus "<prefix> 2 Potion" becomes "<prefix> 5 Potion"; a
				// different item appends ", 2 Ether" instead.
				if (item2.equals(item1)) {
					entry.text = Strings.prefix
							+ " " + GameUtil.formatInt(amount1 + amount2) + " "
							+ item2;
				} else {
					entry.text += ", " + GameUtil.formatInt(amount2) + " "
							+ item2;
				}
				// If the changed entry is the one on display, it is laid out again, which also
				// restarts its timer and scroll.
				if (i == 0) {
					layoutCurrent();
				}
				return;
			}
			// A message already contained in the entry is dropped.
			if (entry.text.equals(message) || entry.text.indexOf(message)>=0) {
				if (i == 0) {
					layoutCurrent();
				}
				return;
			}
			// Otherwise both texts must share their first 8 characters, or the loop moves on to
			// the next entry.
			if (entry.text.length() < 8 || message.length() < 8 || !message.substring(0, 8).equals(
					entry.text.substring(0, 8)))
				continue;
			// Starting at index 7, m stops at the first differing character; "You got apple" and
			// "You got pear" stop at 8, so "pear" is appended.
			int m = 7;
			while (m < message.length() && m < entry.text.length() && message.charAt(m) == entry.text.charAt(m)) {
				m++;
			}
			String s = message.substring(m, message.length());
			entry.text += ", " + s;
			if (i == 0) {
				layoutCurrent();
			}
			return;
			
		}
		}

		// Dropping the oldest entry not on display keeps the queue at no more than 16 entries.
		if (queue.size() > 15) {
			// Index 1 is used while the head is displayed so that it is never removed.
			queue.removeElementAt(current != null ? 1 : 0);
		}
		
		// The duration of 50 holds only until layoutCurrent recomputes it.
		queue.addElement(new ScrollEntry(this, message, font, style));
	}
	
	/**
	 * Called once per tick. Every duration/lines ticks the offset starts moving, then gains one
	 * pixel per tick until it reaches a multiple of the line pitch. With 3 lines over 150 ticks
	 * and pitch 14, movement starts at ticks 50 and 100, and the offset is clamped at the last
	 * line (28). When elapsed equals duration, the head is removed and the next message is laid
	 * out on the following tick.
	 */
	public final void update() {
		try {
			if (current == null && queue.size() > 0) {
				layoutCurrent();
			}
			if (current != null) {
				elapsed++;
				if ( elapsed%(current.duration/lines.length) == 0) {
					scrollOffset++;
				} else if (scrollOffset % (FontStyle.getLineCount(current.font) + 2) != 0) {
					scrollOffset++;	
				}
				if (scrollOffset >= (lines.length - 1) * (FontStyle.getLineCount(current.font) + 2)) {
					scrollOffset = (lines.length - 1) * (FontStyle.getLineCount(current.font) + 2);
				} 
				if (elapsed == current.duration) {
					current = null;
					queue.removeElementAt(0);
				}
			}
		} catch (Exception e) {
		}
	}
}
