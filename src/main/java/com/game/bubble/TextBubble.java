/*
 * Shows queued messages as a bordered box centred near the bottom of the screen, one message at a
 * time with all its lines visible. addMessage merges a new message into a matching queued entry or
 * appends it, keeping at most 16 entries. update lays out the head when idle and removes it once
 * its duration has elapsed, and paint draws the box and the vertically centred lines. The queue,
 * current, lines and elapsed are shared by these methods, and current is set only by
 * layoutCurrent.
 */
package com.game.bubble;

import java.util.Vector;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.ui.screen.ItemPanel;

public final class TextBubble extends ItemPanel {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static TextBubble instance;
	public static TextBubble getInstance () {
		if (instance == null) {
			instance = new TextBubble();
		}
		return instance;
	}
	
	/**
	 * Replaces each occurrence from left to right; the count parser uses it to drop dots, so
	 * "1.250" reads as 1250.
	 */
	private static String replaceAll(String mainString, String whatToReplace, String replacement) {StringBuffer s = new StringBuffer();
	int pos;for (;(pos=mainString.indexOf(whatToReplace))!=-1;){s.append(mainString.substring(0,pos)+replacement);mainString=mainString
	.substring(pos+whatToReplace.length());}return s.append(mainString).toString();}
	
	private Vector queue = new Vector();
	/**
	 * The width is capped at gameWidth - 200 and the duration is 50 ticks per line with a floor of
	 * 80, so 3 lines give 150. The height holds every line, and the box bottom sits 24 pixels
	 * above the screen edge.
	 */
	private void layoutCurrent () {

		elapsed = 0;

		current = (TextBubbleEntry)queue.firstElement();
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
	
	private TextBubbleEntry current;
	private String[] lines;
	private int elapsed;
	public final void paint (GameCanvas g) {
		try {
		int savedTranslateX = g.getTranslateX();
		int savedTranslateY = g.getTranslateY();
		drawOffset(g, posX, posY);
		if (current != null) {
			// The box reaches 10 pixels beyond the text horizontally and 8 vertically.
			drawBorderedBox(g, -10, -8, width + 20, height + 16, 24, 0x37, 0x38);
		for (int i = 0; i < lines.length; i++) {
		// The y value reduces to lineHeight/2 - 1 + lineHeight*i, so with lineHeight 12 three
		// lines sit at 5, 17 and 29.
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
	 * A null font becomes the default. The first queued entry with the same font and style, text
	 * under 80 characters and a matching merge rule takes the message.
	 */
	public final void addMessage (String message, FontStyle font, int style) {
		if (font == null) {
			font = FontStyle.defaultStyle;
		}
		for (int i = 0; i < queue.size(); i++) {
		TextBubbleEntry entry = (TextBubbleEntry)queue.elementAt(i);
		if (entry.font.equals(font) && entry.style == style && entry.text != null && entry.text.length() < 80) {
			// "<prefix> <count> <item>" messages: sum counts of the same item, else append
			if (entry.text.startsWith(Strings.prefix) && message.startsWith(Strings.prefix)) {
				// The parse starts one space past the prefix, widens one character at a time,
				// keeps the last number that parses and stops at a space; no positive count means
				// 1.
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
				// The same item sums: "<prefix> 3 Potion" plus "<prefix> 2 Potion" gives "<prefix>
				// 5 Potion".
				if (item2.equals(item1)) {
					entry.text = Strings.prefix
							+ " " + GameUtil.formatInt(amount1 + amount2) + " "
							+ item2;
				} else {
					entry.text += ", " + GameUtil.formatInt(amount2) + " "
							+ item2;
				}
				// A changed head is laid out again, which resets its elapsed time.
				if (i == 0) {
					layoutCurrent();
				}
				return;
			}
			// A message already contained in an entry is dropped.
			if (entry.text.equals(message) || entry.text.indexOf(message)>=0) {
				if (i == 0) {
					layoutCurrent();
				}
				return;
			}
			// The generic merge needs the first 8 characters to be equal; otherwise the next entry
			// is tried.
			if (entry.text.length() < 8 || message.length() < 8 || !message.substring(0, 8).equals(
					entry.text.substring(0, 8)))
				continue;
			// From index 7, m stops at the first difference; "You got apple" then "You got pear"
			// becomes "You got apple, pear".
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

		// Dropping the oldest entry not on display caps the queue at 16.
		if (queue.size() > 15) {
			// Index 1 protects the head while it is displayed.
			queue.removeElementAt(current != null ? 1 : 0);
		}
		
		queue.addElement(new TextBubbleEntry(this, message, font, style));
	}
	
	/**
	 * Called once per tick; when elapsed equals duration the head is removed, and the next entry
	 * is laid out on the following tick.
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
