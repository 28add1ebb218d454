/*
 * Implements a multi-line text input that wraps its text into lines no wider than the area width
 * minus 10, and tracks the caret as a line index plus a character position in that line. Edits
 * splice into the full text using getOffset, then re-wrap the text and move the scroll view to the
 * caret line. Painting draws only rows the scroll view reports as near-visible, and shows the hint
 * in gray when the area is empty and unfocused. A press places the caret under the pointer and
 * opens text input through PixmapUtil.showTextInput.
 */
package com.ui;

import app.graphics.GameCanvas;
import com.game.bubble.Hitbox2;
import com.game.bubble.ScrollView;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.ui.screen.Screen2;
import com.app.screen.PixmapUtil;

public final class TextArea extends EventQueue {

	/**
	 * The wrapped lines currently shown.
	 */
	private String[] lines;

	/**
	 * Pixel height of one row: 18 for a single-row area, 14 otherwise.
	 */
	private int lineHeight;



	/**
	 * Instantiates a new text area.
	 *
	 * @param x the x position
	 * @param y the y position
	 * @param areaWidth the width
	 * @param hint the text shown while the area is empty
	 * @param screen the owning screen
	 * @param code ignored, the event code is always -11
	 * @param rows the number of visible rows
	 */
	public TextArea(final int x, final int y, final int areaWidth, final String hint, final Screen2 screen, final int code, final int rows) {
		super(x, y, areaWidth, hint, screen, -11, 0);
		this.defaultText = hint;
		this.parent = screen;
		this.eventCode = -11;
		this.lineHeight = rows == 1 ? 18 : 14;
		this.set(x, y);
		// Height is the rows times lineHeight plus 4 for the frame; for example, 3 rows give
		// 14*3+4 = 46.
		this.setSize(areaWidth, lineHeight * rows + 2 + 2);
		this.scrollView = new ScrollView((byte)1, 0, 2, width, lineHeight * rows, lineHeight, rows);
		this.lines = FontStyle.splitToArray(FontStyle.defaultStyle, hint, width - 10);
		// Resets caret, text and scroll to the empty state, which re-wraps the hint as the shown
		// lines.
		setText("");
	}



	@Override
	public final void paint(final GameCanvas graphics) {
		if (focused)
			PixmapUtil.drawScaled(graphics, 3, 0
				, 0, 0, width, height);
		else PixmapUtil.drawScaled(graphics, 4, 0
				, 0, 0, width, height);
		if (bordered) {
			graphics.setTint(0x345F70);
			graphics.drawBorder(0, 0, width - 1, height - 1);

			graphics.setTint(0x19313B);
			graphics.drawBorder(1, 1, width - 2 - 1, height - 2 - 1);
		}
		
		paintScrollBar(graphics, scrollView);

		if (!(text.equals(""))) {
			for (int i = 0; i < lines.length; i++) {
				if (scrollView.isNearVisible(i)) {
					// Row i is drawn at lineHeight/2 + lineHeight*i - 1, so with lineHeight 14,
					// row 2 sits at 34.
					FontStyle.drawAligned(FontStyle.defaultStyle, graphics, lines[i], 6, lineHeight / 2 + lineHeight * i - 1, 0, -1, 0xFF000000);
				}
			}
		} else {
			if (!(focused)) {
				for (int i = 0; i < lines.length; i++) {
					if (scrollView.isNearVisible(i))
						FontStyle.drawStyled(FontStyle.defaultStyle, graphics, lines[i], 6, lineHeight / 2 + lineHeight * i - 1, 0, 0xFF6F6F6F);
				}
			}
		}

		// blinking caret
		if (focused && GameData.getInstance().scaleX % 20 > 15) {
			// Errors from a caret outside the current line are swallowed so the rest of the frame
			// still paints.
			try {
				graphics.setTint(0xADADAD);
				final String text = lines[currentLine].substring(0, cursorPos);
				final int textWidth = FontStyle.countTextLines(FontStyle.defaultStyle, text);
				// The caret's x is the measured width of the text before it plus 6, which matches
				// the left inset of the drawn text.
				graphics.fillRect((textWidth >= 0 ? textWidth : 0) + 1 + 5, currentLine * lineHeight + lineHeight / 2 - 7 - 1, 1, 16);
			} catch (Exception exception) {
			}
		}

		// Must follow paintScrollBar in the same paint so the graphics state it saved is put back.
		paintFrame(graphics);
	}



	@Override
	public final void drawItem(final Hitbox2 hitBox, final int x, final int y) {
		try {
			// Shifts the press left by 5 so it lines up with the start of the text.
			int offsetX = x - 5;
			switch (hitBox.type) {
			case -1001:
				// With no text, the press only opens text input, and the caret stays at 0.
				if (text.equals(("")))
					PixmapUtil.showTextInput(this, this.text, this.defaultText, false);
				else if (hitBox.owner.selectedIndex >= 0) {
					currentLine = hitBox.owner.selectedIndex;
					final String str = lines[currentLine];
					int m1 = 0;

					// place the cursor at the character under the press
					for (int i = 0; i < str.length(); i++) {
						// The boundary for character i is the width of the text before it plus
						// half of its own width, so a press past the middle of a character puts
						// the caret after that character.
						final int n2 = FontStyle.countTextLines(FontStyle.defaultStyle, str.substring(0, i)) + FontStyle.countTextLines(FontStyle.defaultStyle, str.charAt(i) + "") / 2;
						if (m1 <= offsetX && offsetX <= n2) {
							cursorPos = i;
							break;
						}
						// A press to the right of every boundary puts the caret at the end of the
						// line.
						if (i == str.length() - 1)
							cursorPos = str.length();
						m1 = n2;
					}

					PixmapUtil.showTextInput(this, this.text, this.defaultText, false);
				} 
				break;
			}
		} catch (Exception exception) { 
			exception.printStackTrace();
		}
	}



	@Override
	public final void setText(final String text) {
		if (text.equals("")) {
			cursorPos = 0;
			currentLine = 0;
			this.text = "";
			lines = FontStyle.splitToArray(FontStyle.defaultStyle, defaultText, width - 10);
			scrollView.index = 0;
			scrollView.clamp();
		} else {
			this.text = text;
			if (!this.text.equals("")) {
				lines = FontStyle.splitToArray(FontStyle.defaultStyle, text, width - 10);
				// Re-wrapping can shorten the text, so the caret line and the caret position are
				// clamped into the new lines.
				if (currentLine >= lines.length)
					currentLine = Math.max(lines.length - 1, 0);
				if (lines.length > 0 && cursorPos > lines[currentLine].length())
					cursorPos = lines[currentLine].length();
				scrollView.index = currentLine;
				// layout reconfigures the scroll view for the new line count, so the clamp that
				// follows keeps the index in range.
				layout();
				scrollView.clamp();
			} else {
				lines = FontStyle.splitToArray(FontStyle.defaultStyle, defaultText, width - 10);
				scrollView.index = 0;
				scrollView.clamp();
			}
		}
	}



	@Override
	public final void insertText(final String str, final int stop, final int finished) {
		if (str.equals("")) {
			cursorPos = 0;
			text = "";
			lines = FontStyle.splitToArray(FontStyle.defaultStyle, defaultText, width - 10);

			scrollView.index = 0;
			scrollView.clamp();
		} else {
			// Keeps the text up to the caret line's offset plus stop and resumes after the offset
			// plus cursorPos; enter passes equal values, so nothing is replaced.
			text = text.substring(0, getOffset() + stop) + str + text.substring(getOffset() + cursorPos, text.length());

			if (!text.equals("")) {
				lines = FontStyle.splitToArray(FontStyle.defaultStyle, text, width - 10);
				cursorPos = finished;
				// A caret past the end of its wrapped line moves to the next line, skipping one
				// separator; for example, line length 5 and caret 6 give caret 0 on the next line.
				if (cursorPos > lines[currentLine].length()) {
					cursorPos = cursorPos - (lines[currentLine].length()) - 1;
					currentLine++;
				}

				scrollView.index = currentLine;
				layout();
				scrollView.clamp();
			} else {
				lines = FontStyle.splitToArray(FontStyle.defaultStyle, defaultText, width - 10);
				scrollView.index = 0;
				scrollView.clamp();
			}
		}
	}



	@Override
	public final void enter() {
		final char type = input.readChar();
		final int keyCode = input.readKeyCode();

		// Code 10 sends the area's event code to the parent instead of inserting;
		// ScreenManager.handleAction treats -11 as moving focus.
		if (keyCode == 10) {
			parent.handleAction(eventCode, null, this);
			input.consume();
		} else if (keyCode == 8 || keyCode == -8 || keyCode == 204) {
			deleteChar();
		} else if (type != '\0') {
			// Characters beyond maxLength are dropped, but the input is still consumed.
			if (text.length() < maxLength) {
				insertText("" + type, cursorPos, cursorPos);
				// insertText leaves the caret where it was, so the caret is advanced here past the
				// new character and then wrapped in the same way.
				cursorPos++;
				if (cursorPos > lines[currentLine].length()) {
					cursorPos = cursorPos - (lines[currentLine].length()) - 1;
					currentLine++;
				}
			}
			input.consume();
		}
	}



	@Override
	public final void update() {
		scrollView.animate();
	}



	/**
	 * Gets the offset of the current line within the whole text.
	 *
	 * @return the offset
	 */
	@Override
	public final int getOffset() {
		int result = 0;
		for (int i = 0; i < currentLine; i++)
			result += lines[i].length() + 1;
		return result;
	}



	@Override
	protected final void layout() {
		scrollView.configure(scrollView.leadCount, lineHeight, lines.length);
	}



	@Override
	protected final void deleteChar() {
		try {
			if (!(text.equals(""))) {
				input.consume();
				// At the start of a line, the caret moves to the end of the previous line and the
				// deletion happens there.
				if (cursorPos == 0) 
					if (currentLine > 0) {
						currentLine--;
						cursorPos = lines[currentLine].length();
					}

				if (cursorPos > 0) 
					if (text.length() > 0) {
						lines[currentLine] = lines[currentLine].substring(0, cursorPos - 1) + lines[currentLine].substring(cursorPos, lines[currentLine].length());
						cursorPos--;
						text = "";
						int num = lines[currentLine].indexOf(' ');
						if (num == -1)
							num = lines[currentLine].length();

						final String firstString = lines[currentLine].substring(0, num);

						// pull the first word back onto the previous line if it fits there now
						if (currentLine > 0 && FontStyle.countTextLines(FontStyle.defaultStyle, lines[currentLine - 1]) + FontStyle.countTextLines(FontStyle.defaultStyle, firstString + " ") < width - 10) {
							currentLine--;

							// The new caret position counts the previous line, one space and the
							// caret's part of this line.
							if (num == cursorPos)
								cursorPos = lines[currentLine].length() + firstString.length() + 1;
							else cursorPos = lines[currentLine].length() + (lines[currentLine + 1].substring(0, cursorPos)).length() + 1;
						}

						// Rejoins the lines with single spaces; setText then re-wraps the text and
						// clamps the caret.
						for (int i = 0; i < lines.length; i++)
							if (i == lines.length - 1)
								text = text + lines[i];
							else text = text + lines[i] + " ";

						setText(text);
					} 
			} 
		} catch (Exception e) { 
		}
	}
}
