/*
 * A one-line strip near the bottom of the screen that slides open before showing queued messages
 * and closes again once the queue is empty. addMessage merges a new message into a queued entry or
 * appends it, and it starts the opening slide when the queue was empty. Each tick, update either
 * widens the background (sliding is 1) or scrolls the current text, shrinking the background once
 * the queue has drained. paint draws the background strip sized by slideOffset and shows text only
 * when sliding is 0. All of this state is shared by these methods.
 */
package com.game.bubble;

import java.util.Vector;

import app.graphics.GameCanvas;
import com.app.screen.PixmapUtil;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.ui.screen.ItemPanel;

public final class ScrollTextPanel extends ItemPanel {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ScrollTextPanel instance;
	public static ScrollTextPanel getInstance () {
		if (instance == null) {
			instance = new ScrollTextPanel();
		}
		return instance;
	}
	
	/**
	 * Replaces each occurrence from left to right; it strips dots from counts before parsing, so
	 * "1.250" becomes 1250.
	 */
	private static String replaceAll(String mainString, String whatToReplace, String replacement) {StringBuffer s = new StringBuffer();
	int pos;for (;(pos=mainString.indexOf(whatToReplace))!=-1;){s.append(mainString.substring(0,pos)+replacement);mainString=mainString
	.substring(pos+whatToReplace.length());}return s.append(mainString).toString();}
	
	/**
	 * The head entry is the one shown while current is set.
	 */
	private Vector queue = new Vector();
	/**
	 * The countTextLines result serves as the width, capped at gameWidth - 200. The text is
	 * wrapped to that width and the wrapped Vector is copied into lines. Only then is the width
	 * widened by 20 for the 12-pixel text inset, so wrapping uses the narrower value. At 150 ticks
	 * per line, 2 lines last 300 ticks, and the 80 minimum only applies when there are no lines.
	 * paint positions the panel from gameWidth and gameHeight rather than from the position set
	 * here.
	 */
	private void layoutCurrent () {
		scrollOffset = 0;
		elapsed = 0;

		current = (ScrollTextEntry)queue.firstElement();
		width = (short)FontStyle.countTextLines(current.font, current.text);
		if (width > GameData.getInstance().gameWidth - 200) {
			width = (short)(GameData.getInstance().gameWidth - 200);
		}
		Vector lns = FontStyle.wrapText(current.font, current.text, width);
		width += 20;
		lines = new String[lns.size()];
		for(int i=0;i<lns.size();i++){
			lines[i]=(String)lns.elementAt(i);
		}
		
		current.duration = lines.length * 150;
		if (current.duration < 80) {
			current.duration = 80; 
		}
		height = (short)FontStyle.getLineCount(current.font);
		height += 3;
		set(GameData.getInstance().gameWidth / 2 - width / 2, 41);
	}
	
	private ScrollTextEntry current;
	private String[] lines;
	private int scrollOffset;
	private int elapsed;
	/**
	 * Width of the background strip, growing while opening and shrinking after the queue empties.
	 */
	private int slideOffset;
	/**
	 * 1 while the strip is opening; text is neither drawn nor timed until it returns to 0.
	 */
	private int sliding;
	public final void paint (GameCanvas g) {
		int savedTranslateX = g.getTranslateX();
		int savedTranslateY = g.getTranslateY();
		// The strip is anchored at x 98, 16 pixels above the bottom of the screen.
		drawOffset(g, 98, GameData.getInstance().gameHeight - 16);
		if (slideOffset != 0) {
			// The strip is drawn only while slideOffset is non-zero, sized from slideOffset and
			// height + 4.
			PixmapUtil.drawScaled(g, -3, -2, -2, 0, slideOffset, height + 4);
		}
		if (sliding == 0) {
			// The text box is centred horizontally on the same bottom row.
			drawOffset(g, GameData.getInstance().gameWidth / 2 - width / 2, GameData.getInstance().gameHeight - 16);
			if (current != null) {
				
				g.setClip(0, 0, width, height);
				for (int i = 0; i < lines.length; i++) {
				// Same line pitch as the top strip: (lineHeight + 2) per line minus scrollOffset,
				// with text starting 12 pixels in.
				int nextY = (FontStyle.getLineCount(current.font) + 2) * i + FontStyle.getLineCount(current.font)/2 - scrollOffset + 2;
				if (-20<=nextY&&nextY<=height+20) {
				FontStyle.drawStyled(
						current.font, 
						g, 
						lines[i], 
						12, 
						nextY, 
						0, 
						current.style);
				}
				}
				drawOffset(g, 0, 0);
				g.setClip(0, 0, GameData.getInstance().gameWidth, GameData.getInstance().gameHeight);
			}
		}
		drawOffset(g, savedTranslateX, savedTranslateY);
	}
	
	public final void addMessage (String message, FontStyle font, int style) {
		// An empty queue means the strip is closed or closing, so the opening slide starts again
		// from 10.
		if (queue.size() == 0) {
			sliding = 1;
			slideOffset = 10;
		}
		if (font == null) {
			font = FontStyle.defaultStyle;
		}
		for (int i = 0; i < queue.size(); i++) {
		ScrollTextEntry entry = (ScrollTextEntry)queue.elementAt(i);
		if (entry.font.equals(font) && entry.style == style && entry.text != null && entry.text.length() < 80) {
			// "<prefix> <count> <item>" messages: sum counts of the same item, else append
			if (entry.text.startsWith(Strings.prefix) && message.startsWith(Strings.prefix)) {
				// The count begins one space past the prefix; the widening loop keeps the last
				// substring that parses and stops at a space, and it falls back to 1.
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
				// The item name is the rest after the count; equal names sum their counts,
				// otherwise ", count item" is appended.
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
				if (item2.equals(item1)) {
					entry.text = Strings.prefix
							+ " " + GameUtil.formatInt(amount1 + amount2) + " "
							+ item2;
				} else {
					entry.text += ", " + GameUtil.formatInt(amount2) + " "
							+ item2;
				}
				// Re-laying out the displayed entry restarts its timer and scroll.
				if (i == 0) {
					layoutCurrent();
				}
				return;
			}
			// Text already inside the entry is ignored.
			if (entry.text.equals(message) || entry.text.indexOf(message)>=0) {
				if (i == 0) {
					layoutCurrent();
				}
				return;
			}
			// The generic merge needs at least 8 matching leading characters; otherwise the next
			// entry is tried.
			if (entry.text.length() < 8 || message.length() < 8 || !message.substring(0, 8).equals(
					entry.text.substring(0, 8)))
				continue;
			// m advances from index 7 to the first difference, and only the differing tail is
			// appended after a comma.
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
			// Index 1 skips the head while it is current.
			queue.removeElementAt(current != null ? 1 : 0);
		}
		
		queue.addElement(new ScrollTextEntry(this, message, font, style));
	}
	
	public final void update() {
		try {
			if (current == null && queue.size() > 0) {
				layoutCurrent();
			}
			if (sliding == 1) {
				// The opening slide runs up to gameWidth - 192. With gameWidth 480 the steps are
				// 10, 20, 40, 80, 130, 180, 230, 280 and 330, which is clamped to 288 and ends the
				// slide.
				int targetWidth = GameData.getInstance().gameWidth - 200 + 8;
				if (slideOffset > 50) {
					slideOffset += 50;
				} else {
					slideOffset <<= 1;
				}
				if (slideOffset > targetWidth) {
					sliding = 0;
					slideOffset = targetWidth;
				}
			} else {
				// Closing halves the width each tick, for example 288, 144, 72, 36, 18, 9, and
				// snaps to 0 once it falls below 10.
				if (queue.size() == 0 && slideOffset != 0) {
					slideOffset /= 2;
					if (slideOffset < 10) {
						slideOffset = 0;
					}
				}
				if (current != null) {
					elapsed++;
					// Every duration/lines ticks a one-pixel scroll begins, and it continues each
					// tick until the offset is a whole line pitch; with 2 lines over 300 ticks the
					// move starts at tick 150.
					if ( elapsed%(current.duration/lines.length) == 0) {
						scrollOffset++;
					} else if (scrollOffset % (FontStyle.getLineCount(current.font) + 2) != 0) {
						scrollOffset++;	
					}
					if (scrollOffset >= (lines.length - 1) * (FontStyle.getLineCount(current.font) + 2)) {
						scrollOffset = (lines.length - 1) * (FontStyle.getLineCount(current.font) + 2);
					} 
					// The head leaves when elapsed hits duration, and the next entry is laid out
					// on the following tick.
					if (elapsed == current.duration) {
						current = null;
						queue.removeElementAt(0);
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
