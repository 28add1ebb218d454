package com.ui;

import app.graphics.GameCanvas;
import com.app.screen.PixmapUtil;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.game.bubble.Hitbox2;
import com.game.bubble.ScrollView;
import com.ui.screen.DrawableElement;
import com.ui.screen.Screen2;

import java.util.Vector;

/**
 * One-row text input. inputMode 0 is text, 1 a password shown as '*', 2 a number. A tap opens the
 * platform text dialog or the on-screen keyboard (PixmapUtil.showTextInput); keys typed on a
 * focused field arrive through input and are applied in enter(). Enter sends eventCode to the
 * parent.
 */
public class EventQueue extends DrawableElement {

	public String text = "";
	/** hint shown while empty, also the title of the text dialog */
	public String defaultText;
	public int eventCode;
	public int inputMode;
	public int maxLength = Integer.MAX_VALUE;
	/** caret index in the current line */
	public int cursorPos;
	/** always 0 for one-row fields */
	public int currentLine;
	public ScrollView scrollView;
	public boolean bordered = true; // the frame shows where an empty field lies (its fill matches many panels)
	/** Enter submits the field as a chat line (GameInputProcessor) */
	public boolean chatMode;
	/** true while the on-screen keyboard edits the field */
	public boolean editing;
	private int min = Integer.MIN_VALUE;
	private int max = Integer.MAX_VALUE;

	public EventQueue(int x, int y, int width, String defaultText, Screen2 parent, int eventCode, int inputMode) {
		this.parent = parent;
		this.defaultText = defaultText;
		this.eventCode = eventCode;
		this.inputMode = inputMode;
		set(x, y);
		setSize(width, 22);
		this.scrollView = new ScrollView((byte) 0, 5, 2, width - 10, height - 4, width, 0);
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return defaultText;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		// the caret goes behind the text given
		cursorPos = this.text.length();
		onTextChanged();
	}

	/**
	 * Replaces the text from start to the caret (both in the current line) with s and puts the
	 * caret at newCursor; start equal to the caret is a plain insertion.
	 */
	public void insertText(String s, int start, int newCursor) {
		int offset = getOffset();
		text = text.substring(0, offset + start) + s + text.substring(offset + cursorPos, text.length());
		cursorPos = newCursor;
		if (cursorPos > text.length()) {
			cursorPos = text.length();
		}
		onTextChanged();
	}

	/**
	 * inserts s at the caret and moves the caret behind it
	 */
	public void insertText(String s) {
		if (text.length() + s.length() <= maxLength) {
			insertText(s, cursorPos, cursorPos + s.length());
		}
	}

	/**
	 * offset of the current line in the whole text
	 */
	public int getOffset() {
		return 0;
	}

	protected void layout() {
	}

	/**
	 * deletes the character in front of the caret
	 */
	protected void deleteChar() {
		input.consume();
		if (cursorPos > 0 && text.length() > 0) {
			text = text.substring(0, cursorPos - 1) + text.substring(cursorPos, text.length());
			cursorPos--;
			onTextChanged();
		}
	}

	/**
	 * hook called after the text changed
	 */
	public void onTextChanged() {
	}

	public int getValue() {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public void setValue(int value) {
		setText(String.valueOf(value));
	}

	/**
	 * Integer.MIN_VALUE means no lower limit
	 */
	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	/**
	 * Integer.MAX_VALUE means no upper limit
	 */
	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	/**
	 * sets the disabled flag, as ListMenu.setEnabled does for its fields: set, the field is drawn
	 * grey and has no tap box (paint, getHitBoxes); GameScreen's chat line passes false
	 */
	public void setEnabled(boolean enabled) {
		setDisabled(enabled);
	}

	@Override
	public void enter() {
		char c = input.readChar();
		int keyCode = input.readKeyCode();
		if (keyCode == 10) {
			parent.handleAction(eventCode, null, this);
			input.consume();
		} else if (keyCode == 8 || keyCode == -8 || keyCode == 204) {
			deleteChar();
		} else if (c != '\0') {
			// a number field takes digits only; at maxLength the character is dropped
			if (text.length() < maxLength && (inputMode != 2 || (c >= '0' && c <= '9'))) {
				insertText("" + c, cursorPos, cursorPos + 1);
			}
			input.consume();
		} else {
			// a key that makes no character (an arrow) is passed over
			input.consume();
		}
	}

	@Override
	public void update() {
		scrollView.animate();
	}

	/**
	 * the shown text: '*' for each character of a password
	 */
	private String shownText() {
		if (inputMode != 1) {
			return text;
		}
		StringBuffer stars = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			stars.append('*');
		}
		return stars.toString();
	}

	@Override
	public void paint(GameCanvas g) {
		if (highlighted) {
			return;
		}
		PixmapUtil.drawScaled(g, focused && !disabled ? 3 : 4, 0, 0, 0, width, height);
		if (bordered) {
			g.setTint(0x345F70);
			g.drawBorder(0, 0, width - 1, height - 1);
			g.setTint(0x19313B);
			g.drawBorder(1, 1, width - 2 - 1, height - 2 - 1);
		}
		paintScrollBar(g, scrollView);
		String shown = shownText();
		int caretX = FontStyle.countTextLines(FontStyle.defaultStyle, shown.substring(0, Math.min(cursorPos, shown.length())));
		// the text is moved left so the caret stays inside the view
		int textX = 1;
		if (caretX + 2 > scrollView.width) {
			textX = scrollView.width - caretX - 2;
		}
		int textY = scrollView.height / 2 - 1;
		if (com.e.network.BitmapFont2.tagContainedIn(shown) != null) { // an emoticon picked into a chat line: drawn as its image
			FontStyle.drawStyledAt(FontStyle.defaultStyle, g, shown, textX, textY, 0, disabled ? 0xFF6F6F6F : -1, 0xFF000000);
		} else if (!text.equals("")) {
			FontStyle.drawAligned(FontStyle.defaultStyle, g, shown, textX, textY, 0, disabled ? 0xFF6F6F6F : -1, 0xFF000000);
		} else if (!focused) {
			FontStyle.drawStyled(FontStyle.defaultStyle, g, defaultText, textX, textY, 0, 0xFF6F6F6F);
		}
		// blinking caret
		if (focused && GameData.getInstance().scaleX % 20 > 15) {
			g.setTint(0xADADAD);
			g.fillRect(textX + (caretX >= 0 ? caretX : 0), textY - 7, 1, 16);
		}
		paintFrame(g);
	}

	@Override
	public void drawItem(Hitbox2 hitBox, int x, int y) {
		if (hitBox.type == -1001) {
			PixmapUtil.showTextInput(this, text, defaultText, false);
		}
	}

	@Override
	public Vector getHitBoxes() {
		Vector boxes = new Vector();
		if (!disabled && !highlighted) {
			boxes.addElement(scrollView.createHitbox(-1001, this));
		}
		return boxes;
	}
}
