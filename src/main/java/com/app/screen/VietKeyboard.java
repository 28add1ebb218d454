/*
 * Shows an on-screen keyboard with Vietnamese letters and a symbol layer, and takes over a text
 * field while it is open. The constructor moves the field from its screen into the keyboard and
 * lifts the other stacked screens so the field stays above the keys; onBack undoes both. A key hit
 * arrives in drawItem, which only records a code in keyIndex. update then applies that code to the
 * field, placing Vietnamese tone marks on the right vowel of the word before the caret. paint
 * draws the keys one by one until a background-rendered image is ready, then draws that image and
 * overlays the pressed keys.
 */
package com.app.screen;

import app.graphics.GameCanvas;
import app.graphics.ImageBuffer;
import com.app.login.PacketHandler;
import com.game.screens.IconPickerScreen;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.ui.screen.DrawableElement;
import com.ui.screen.MenuScreen;
import com.ui.screen.Screen2;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.ui.ActionButton;
import com.ui.EventQueue;

import java.util.Vector;

/**
 * A MenuScreen whose 46 buttons send action ids 1000 to 1045, where the id minus 1000 is the index
 * into keys and into each row of nonDiacriticChars.
 */
public final class VietKeyboard extends MenuScreen
{
	/**
	 * Set by the constructor and cleared in onBack, so it is non-null only while a keyboard is
	 * open.
	 */
	public static VietKeyboard current = null;
	ActionButton[] keys;
	private int startX;
	private int startY;
	private int keyGap;
	private int keyWidth;
	private int keyHeight;
	/**
	 * Key index of the last hit (action id minus 1000), or the raw id 5000 or 1045 for closing
	 * hits; update reads it to tell the period key (44) from the dot-below tone key (8).
	 */
	private int pendingChar = -1;
	/**
	 * Code handed from drawItem to update: a code of 32 or more is typed, a code below 32 (8 for
	 * backspace) goes to the field's key handler, -1 means nothing is pending and -2 asks onBack
	 * to submit chat input.
	 */
	private int keyIndex = -1;
	/**
	 * Selects the row of nonDiacriticChars: 0 holds letters and tone keys, 1 holds digits and
	 * symbols.
	 */
	int layer = 0;
	/**
	 * Text between the last space before the caret and the caret, rebuilt on each typed character;
	 * wordStart is its start relative to the field's offset.
	 */
	private String currentWord = "";
	private int wordStart;
	boolean shifted;
	/**
	 * Set when a space follows text ending in '.', so the next letter comes out upper case; the
	 * next non-space key clears it and shifted.
	 */
	private boolean sentenceStart;
	/**
	 * One entry per key index for each layer, giving the code sent, or a placeholder for keys 31,
	 * 39, 40, 41 and 45, which are drawn or handled specially.
	 */
	char[][] nonDiacriticChars = new char[2][];
	/**
	 * Row 0 holds 24 untoned vowels (lower case, then upper case); rows 1 to 5 hold the same
	 * vowels with acute, hook, tilde, grave and dot-below tones, so one column index picks one
	 * vowel in every tone.
	 */
	private char[][] diacriticChars = new char[6][];
	/**
	 * Time of the first callback of a hold in handleKeyData; 0 means no timing is running.
	 */
	private long lastTapTime;
	/**
	 * Set when a held backspace has already deleted, so its release in drawItem does not delete
	 * again.
	 */
	private boolean backspaceHeld;
	// 0: needs rendering, 1: rendering in background, 2: buffer ready to upload, 3: draw the buffer
	int renderState;
	/**
	 * Off-screen image of the whole keyboard, sized in device pixels (game size times
	 * densityScale); created once in buildKeys and disposed in onBack.
	 */
	ImageBuffer buffer2;
	/**
	 * The field being typed into; it belongs to this screen instead of previousScreen for as long
	 * as the keyboard is open.
	 */
	EventQueue editor;
	/**
	 * True for fields with inputMode 2: the symbol layer is shown, only digits are accepted and
	 * key 40 does not switch layers.
	 */
	boolean numericOnly;
	FontStyle painter;
	/**
	 * True when gameWidth is above 400; it picks the 145-pixel layout with 25-pixel keys and the
	 * bold font.
	 */
	private boolean large;
	/**
	 * Zero or negative vertical shift applied to the other screens so the field is not covered;
	 * onBack applies its negation.
	 */
	private int shiftOffset;
	/**
	 * savedX and savedY keep the field's posX and posY for onBack; savedWidth and savedHeight hold
	 * its getX and getY, which place the field inside the keyboard.
	 */
	private short savedX;
	private short savedY;
	private short savedWidth;
	private short savedHeight;
	private Screen2 previousScreen;
	/**
	 * The previous screen when it implements FocusListener; it is told of focus gain and loss, and
	 * then onBack does not clamp the value.
	 */
	private FocusListener overlay;

	/**
	 * Builds the layout, picks the starting layer and font, shifts the other screens and
	 * re-parents the field. An exception is passed to GameUtil.onException and leaves the keyboard
	 * partly set up.
	 */
	public VietKeyboard(ScreenManager navigator, EventQueue queue)
	{
		try
		{
			VietKeyboard.current = this;
			showFooter = false;
			screenType = 5;
			this.navigator = navigator;

			if (GameData.getInstance().gameWidth <= 400)
			{
				large = false;
			}
			else
			{
				large = true;
			}

			editor = queue;
			buildKeys();
			// Numeric fields start on layer 1, whose first row holds the digits.
			numericOnly = queue.inputMode == 2;
			layer = numericOnly ? 1 : 0;
			painter = large ? FontStyle.boldStyle : FontStyle.defaultStyle;

			// posY is the keyboard top set by buildKeys. Example: gameHeight 480 with the large
			// layout gives posY 335; a field at y 320 with height 30 ends at 350, so shiftOffset =
			// 335 - 320 - 30 - 1 = -16 and the screens move up 16 pixels.
			if (queue.getY() + queue.height > posY)
			{
				shiftOffset = posY - queue.getY() - queue.height - 1;
			}

			shiftViews(shiftOffset);
			savedX = queue.posX;
			savedY = queue.posY;
			savedWidth = (short) queue.getX();
			savedHeight = (short) queue.getY();
			previousScreen = queue.parent;
			// The field is removed from its old screen before its parent is changed and it is
			// added here; onBack does the same steps in reverse.
			previousScreen.removeItem(queue);
			editor = queue;
			editor.parent = this;
			editor.posX = (short) (startX + savedWidth - startX);

			// A field that would be covered sits directly above the keyboard top; otherwise the
			// offset -(gameHeight - height - savedHeight) equals savedHeight - posY.
			if (savedY + editor.height > posY)
			{
				editor.posY = (short) (-editor.height);
			}
			else
			{
				editor.posY = (short) (-(GameData.getInstance().gameHeight - height - savedHeight));
			}

			addItem(editor);

			// Only a FocusListener screen is notified; without one, onBack clamps the value to the
			// field's min and max instead.
			if (previousScreen instanceof FocusListener)
			{
				overlay = (FocusListener) previousScreen;
				overlay.onFocusGained(queue);
			}

			editor.parent.focusedItem = null;
		}
		catch (Exception e)
		{
			GameUtil.onException();
		}
	}

	/**
	 * Moves every stacked screen except keyboards vertically by offset and keeps x; it is called
	 * with shiftOffset on open and with -shiftOffset in onBack, so the two calls cancel.
	 */
	private void shiftViews(int offset)
	{
		for (int a = 0; a < navigator.screenStack.size(); a++)
		{
			Screen2 screen = (Screen2) navigator.screenStack.elementAt(a);

			if (!(screen instanceof VietKeyboard))
			{
				screen.set(screen.posX, screen.posY + offset);
			}
		}
	}

	/**
	 * Lays out the five key rows and fills the character tables. drawItem calls it again after
	 * removing the old buttons when the layer changes; buffer2 survives that call because it is
	 * only created when null.
	 */
	private void buildKeys()
	{
		if (large)
		{
			setSize(GameData.getInstance().gameWidth, 145);
			set(0, GameData.getInstance().gameHeight - height);
			keyHeight = 25;

			if (buffer2 == null)
			{
				buffer2 = ImageBuffer.createBlank(GameData.getInstance().gameWidth * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 145);
			}
		}
		else
		{
			setSize(GameData.getInstance().gameWidth, 120);
			set(0, GameData.getInstance().gameHeight - height);
			keyHeight = 20;

			if (buffer2 == null)
			{
				buffer2 = ImageBuffer.createBlank(GameData.getInstance().gameWidth * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 120);
			}
		}

		// Example: gameWidth 480 gives keyWidth = 448 / 11 = 40 and startX = 240 - 42 * 6 + 21 =
		// 9, so the 11-key second row spans 9 to 469, and the first and third rows are shifted
		// right by half a key pitch.
		keyWidth = (GameData.getInstance().gameWidth - 32) / 11;
		keyGap = 2;
		startX = GameData.getInstance().gameWidth / 2 - (keyWidth + keyGap) * 6 + (keyWidth + keyGap) / 2;
		startY = 5;
		keys = new ActionButton[46];

		for (int a = 0; a < 10; a++)
		{
			keys[a] = addButton(startX + (keyWidth + keyGap) / 2 + (keyWidth + keyGap) * a, startY, "", this, 1000 + a, -1);
			keys[a].setSize(keyWidth, keyHeight);
		}

		for (int a = 0; a < 11; a++)
		{
			keys[a + 10] = addButton(startX + (keyWidth + keyGap) * a, startY + keyHeight + keyGap, "", this, 1010 + a, -1);
			keys[a + 10].setSize(keyWidth, keyHeight);
		}

		for (int a = 0; a < 10; a++)
		{
			keys[a + 21] = addButton(startX + (keyWidth + keyGap) / 2 + (keyWidth + keyGap) * a, startY + (keyHeight + keyGap) * 2, "", this, 1021 + a, -1);
			keys[a + 21].setSize(keyWidth, keyHeight);
		}

		// Keys 31 (shift) and 39 (backspace) fill from the row edges to the middle of key 22; in
		// the example keys[22] is at x 72, which gives widths 81 and 83.
		keys[31] = addButton(startX, startY + (keyHeight + keyGap) * 3, "", this, 1031, -1);
		keys[31].setSize(keys[22].posX + keys[22].width / 2 - startX - keyGap, keyHeight);

		for (int a = 0; a < 7; a++)
		{
			keys[a + 32] = addButton(startX + keys[31].width + keyGap + (keyWidth + keyGap) * a, startY + (keyHeight + keyGap) * 3, "", this, 1032 + a, -1);
			keys[a + 32].setSize(keyWidth, keyHeight);
		}

		keys[39] = addButton(keys[38].posX + keys[38].width + keyGap, startY + (keyHeight + keyGap) * 3, "", this, 1039, -1);
		keys[39].setSize(keys[22].posX + keys[22].width / 2 - startX, keyHeight);
		// Bottom row: 40 switches layers, 41 is the emoji or .com key, 42 is the space bar
		// spanning keys 34 to 37 with their gaps (166 pixels in the example), then come 43, 44 and
		// 45 (enter).
		keys[40] = addButton(startX, startY + (keyHeight + keyGap) * 4, "", this, 1040, -1);
		keys[40].setSize(keys[22].posX + keys[22].width / 2 - startX - keyGap, keyHeight);
		keys[41] = addButton(keys[40].posX + keys[40].width + keyGap, startY + (keyHeight + keyGap) * 4, "", this, 1041, -1);
		keys[41].setSize(keyWidth, keyHeight);
		keys[42] = addButton(keys[41].posX + keys[41].width + keyGap, startY + (keyHeight + keyGap) * 4, "", this, 1042, -1);
		keys[42].setSize(keys[36].posX + keys[36].width + keyWidth + keyGap - keys[34].posX, keyHeight);
		keys[43] = addButton(keys[42].posX + keys[42].width + keyGap, startY + (keyHeight + keyGap) * 4, "", this, 1043, -1);
		keys[43].setSize(keyWidth, keyHeight);
		keys[44] = addButton(keys[43].posX + keys[43].width + keyGap, startY + (keyHeight + keyGap) * 4, "", this, 1044, -1);
		keys[44].setSize(keyWidth, keyHeight);
		keys[45] = addButton(keys[44].posX + keys[44].width + keyGap, startY + (keyHeight + keyGap) * 4, "", this, 1045, -1);
		keys[45].setSize(keys[22].posX + keys[22].width / 2 - startX, keyHeight);
		// On layer 0, indices 4 to 8 are the tone keys (grave, acute, tilde, hook, dot below) and
		// index 44 is the period; both 8 and 44 carry '.', and update tells them apart through
		// pendingChar.
		nonDiacriticChars[0] = new char[] { 'ă', 'â', 'ê', 'ô', 'ˋ', 'ˊ', '~', 'ˀ', '.', 'đ', 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'ư', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'ơ', ' ', 'z', 'x', 'c', 'v', 'b', 'n', 'm', ' ', ' ', '@', ' ', ',', '.', ' ' };
		nonDiacriticChars[1] = new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '@', '#', '$', '%', '&', '-', '+', '(', ')', '_', '*', '"', '\'', ':', ';', '!', '?', '\\', '/', '{', '}', ' ', '~', '[', ']', '=', '<', '>', '|', ' ', ' ', '_', ' ', ',', '.', ' ' };
		diacriticChars[0] = new char[] { 'a', 'ă', 'â', 'o', 'ơ', 'ô', 'ê', 'e', 'ư', 'u', 'i', 'y', 'A', 'Ă', 'Â', 'O', 'Ơ', 'Ô', 'Ê', 'E', 'Ư', 'U', 'I', 'Y' };
		diacriticChars[1] = new char[] { 'á', 'ắ', 'ấ', 'ó', 'ớ', 'ố', 'ế', 'é', 'ứ', 'ú', 'í', 'ý', 'Á', 'Ắ', 'Ấ', 'Ó', 'Ớ', 'Ố', 'Ế', 'É', 'Ứ', 'Ú', 'Í', 'Ý' };
		diacriticChars[2] = new char[] { 'ả', 'ẳ', 'ẩ', 'ỏ', 'ở', 'ổ', 'ể', 'ẻ', 'ử', 'ủ', 'ỉ', 'ỷ', 'Ả', 'Ẳ', 'Ẩ', 'Ỏ', 'Ở', 'Ổ', 'Ể', 'Ẻ', 'Ử', 'Ủ', 'Ỉ', 'Ỷ' };
		diacriticChars[3] = new char[] { 'ã', 'ẵ', 'ẫ', 'õ', 'ỡ', 'ỗ', 'ễ', 'ẽ', 'ữ', 'ũ', 'ĩ', 'ỹ', 'Ã', 'Ẵ', 'Ẫ', 'Õ', 'Ỡ', 'Ỗ', 'Ễ', 'Ẽ', 'Ữ', 'Ũ', 'Ĩ', 'Ỹ' };
		diacriticChars[4] = new char[] { 'à', 'ằ', 'ầ', 'ò', 'ờ', 'ồ', 'ề', 'è', 'ừ', 'ù', 'ì', 'ỳ', 'À', 'Ằ', 'Ầ', 'Ò', 'Ờ', 'Ồ', 'Ề', 'È', 'Ừ', 'Ù', 'Ì', 'Ỳ' };
		diacriticChars[5] = new char[] { 'ạ', 'ặ', 'ậ', 'ọ', 'ợ', 'ộ', 'ệ', 'ẹ', 'ự', 'ụ', 'ị', 'ỵ', 'Ạ', 'Ặ', 'Ậ', 'Ọ', 'Ợ', 'Ộ', 'Ệ', 'Ẹ', 'Ự', 'Ụ', 'Ị', 'Ỵ' };
	}

	@Override
	public final void handleKey(int action) { }

	/**
	 * Handles repeats while a key is held: the first call starts a timer, and a later call more
	 * than 100 ms on resets it, deleting one character if the key is backspace (1039); calls
	 * inside the 100 ms window do nothing.
	 */
	@Override
	public final void handleKeyData(int action, Object param)
	{
		long time = GameUtil.now();

		if (lastTapTime == 0L)
		{
			lastTapTime = time;
		}
		else if (time - lastTapTime > 100L)
		{
			switch (action)
			{
				case 1039:
				{
					// Tells drawItem that the release of this backspace must not delete again.
					backspaceHeld = true;
					lastTapTime = 0L;
					editor.input.keyPressed(8);
					break;
				}

				default:
				{
					lastTapTime = 0L;
				}
			}
		}
	}

	/**
	 * Action 8001 is the id given to the IconPickerScreen opened by key 41; the chosen text is
	 * inserted and the field is brought back to the front.
	 */
	@Override
	public final void handleEvent(int action, Object param, Widget source)
	{
		if (action == 8001)
		{
			editor.insertText(param.toString());
			bringToFront(editor);
		}
	}

	/**
	 * Draws the child items, then the keyboard (from buffer2 once renderState is 3, key by key
	 * otherwise), then the highlights of pressed keys, and last the focused icon picker.
	 */
	@Override
	public final void paint(GameCanvas canvas)
	{
		try
		{
			// State 0, set again after shift or layer changes, starts one background render; while
			// the state is 1, no second render starts.
			if (renderState == 0)
			{
				renderState = 1;
				new Thread(new KeyboardPixmapPainter(this)).start();
			}

			for (int a = 0; a < items.size(); a++)
			{
				DrawableElement element = (DrawableElement) items.elementAt(a);

				// The icon picker is skipped here because it is drawn last as focusedItem.
				if (!(element instanceof IconPickerScreen))
				{
					element.paintAt(canvas);
				}
			}

			if (renderState == 3)
			{
				canvas.drawImage(buffer2, 0, 0);
			}
			else
			{
				canvas.setTint(2238502);
				canvas.fillRect(0, 0, width, height);

				// Keys 31 and 39 use sprites, and 40, 41 and 45 replace their table entry with
				// labels; in numeric mode every key from index 10 on, except enter, is drawn in
				// another color because drawItem refuses it.
				for (int a = 0; a < keys.length; a++)
				{
					canvas.setTint(921358);
					canvas.fillRect(keys[a].posX, keys[a].posY, keys[a].width, keys[a].height);
					canvas.setTint(4408131);
					canvas.drawBorder(keys[a].posX, keys[a].posY, keys[a].width, keys[a].height);
					String character = String.valueOf(nonDiacriticChars[layer][a]);

					if (a == 31)
					{
						SpriteCache.drawClient(canvas, 98, 0, keys[a].posX + keys[a].width / 2, keys[a].posY + keys[a].height / 2, 3);
					}
					else if (a == 39)
					{
						SpriteCache.drawClient(canvas, 99, 0, keys[a].posX + keys[a].width / 2, keys[a].posY + keys[a].height / 2, 3);
					}
					else
					{
						if (a == 40)
						{
							character = layer == 0 ? "?123" : "ABC";
						}
						else if (a == 41)
						{
							if (editor.chatMode && layer == 0)
							{
								SpriteCache.drawClient(canvas, 38, 0, keys[a].posX + keys[a].width / 2 + 1, keys[a].posY + keys[a].height / 2, 3);
								continue;
							}
							else
							{
								character = ".com";
							}
						}
						else if (a == 45)
						{
							if (editor.chatMode)
							{
								character = Strings.chatEnterLabel;
							}
							else
							{
								character = Strings.enterLabel;
							}
						}

						if (shifted)
						{
							character = character.toUpperCase();
						}

						if (numericOnly)
						{
							if (a >= 10 && a != 45)
							{
								FontStyle.drawAligned(painter, canvas, character, keys[a].posX + keys[a].width / 2, keys[a].posY + keys[a].height / 2 + 1, 2, -11184811, 0);
							}
							else
							{
								FontStyle.drawAligned(painter, canvas, character, keys[a].posX + keys[a].width / 2, keys[a].posY + keys[a].height / 2 + 1, 2, -1, 0);
							}
						}
						else
						{
							FontStyle.drawAligned(painter, canvas, character, keys[a].posX + keys[a].width / 2, keys[a].posY + keys[a].height / 2 + 1, 2, -1, 0);
						}
					}
				}
			}

			// The pixmap is uploaded to the texture only after this frame was drawn key by key, so
			// the cached image is used from the next frame on.
			if (renderState == 2)
			{
				buffer2.getTexture().draw(buffer2.getPixmap(), 0, 0);
				renderState = 3;
			}

			// pressed keys are drawn over the cached keyboard, with a preview bubble above them
			for (int a = 0; a < keys.length; a++)
			{
				// Uses the same label rules as the plain drawing above, moved one pixel down and
				// right.
				if (keys[a].isExpired(0))
				{
					canvas.setTint(2434341);
					canvas.fillRect(keys[a].posX + 1, keys[a].posY + 1, keys[a].width - 1, keys[a].height - 1);
					String character = String.valueOf(nonDiacriticChars[layer][a]);

					if (a == 31)
					{
						SpriteCache.drawClient(canvas, 98, 0, keys[a].posX + keys[a].width / 2 + 1, keys[a].posY + keys[a].height / 2 + 1, 3);
					}
					else if (a == 39)
					{
						SpriteCache.drawClient(canvas, 99, 0, keys[a].posX + keys[a].width / 2 + 1, keys[a].posY + keys[a].height / 2 + 1, 3);
					}
					else
					{
						if (a == 40)
						{
							character = layer == 0 ? "?123" : "ABC";
						}
						else if (a == 41)
						{
							if (editor.chatMode && layer == 0)
							{
								SpriteCache.drawClient(canvas, 38, 0, keys[a].posX + keys[a].width / 2 + 1, keys[a].posY + keys[a].height / 2 + 1, 3);
								continue;
							}
							else
							{
								character = ".com";
							}
						}
						else if (a == 45)
						{
							if (editor.chatMode)
							{
								character = Strings.chatEnterLabel;
							}
							else
							{
								character = Strings.enterLabel;
							}
						}

						if (shifted)
						{
							character = character.toUpperCase();
						}

						if (numericOnly)
						{
							if (a >= 10 && a != 45)
							{
								FontStyle.drawAligned(painter, canvas, character, keys[a].posX + keys[a].width / 2, keys[a].posY + keys[a].height / 2 + 1 + 1, 2, -11184811, 0);
							}
							else
							{
								FontStyle.drawAligned(painter, canvas, character, keys[a].posX + keys[a].width / 2, keys[a].posY + keys[a].height / 2 + 1 + 1, 2, -1, 0);
							}
						}
						else
						{
							FontStyle.drawAligned(painter, canvas, character, keys[a].posX + keys[a].width / 2, keys[a].posY + keys[a].height / 2 + 1 + 1, 2, -1, 0);
						}

						// A preview bubble one key height above is shown only for typing keys: in
						// letter mode every key but the layer switch, space and enter (shift and
						// backspace never reach here), and in numeric mode only the digit row.
						if (keys[a].isExpired(0) && (!numericOnly && a != 40 && a != 42 && a != 45 || numericOnly && a < 10))
						{
							canvas.setTint(-11184811);
							canvas.fillRect(keys[a].posX, keys[a].posY - keys[a].height - 2, keys[a].width, keys[a].height);
							canvas.setTint(1651003);
							canvas.drawBorder(keys[a].posX, keys[a].posY - keys[a].height - 2, keys[a].width, keys[a].height);
							FontStyle.drawAligned(FontStyle.boldStyle, canvas, character, keys[a].posX + keys[a].width / 2, keys[a].posY + keys[a].height / 2 - keys[a].height - 2, 2, -1, 0);
						}
					}
				}
			}

			// Drawn after the keys, with its own offset, so the icon picker lies over them.
			if (focusedItem != null)
			{
				drawOffset(canvas, focusedItem.getX(), focusedItem.getY());
				focusedItem.paint(canvas);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Turns a hit into a pending code for update: keyIndex gets a character code, 8 for backspace,
	 * or -1 when the key only changes state here; a hit of type 5000 or on enter closes the
	 * keyboard.
	 */
	@Override
	public final void drawItem(Hitbox2 hitbox, int x, int y)
	{
		pendingChar = hitbox.type;

		// keys use ids 1000 + index; 5000 is the area outside the keyboard, 1045 the enter key
		if (pendingChar != 5000 && pendingChar != 1045)
		{
			pendingChar -= 1000;

			// A release after a held backspace only clears backspaceHeld, since handleKeyData
			// already deleted.
			if (pendingChar == 39)
			{
				if (!backspaceHeld)
				{
					keyIndex = 8;
				}

				backspaceHeld = false;
			}
			else
			{
				keyIndex = nonDiacriticChars[layer][pendingChar];

				// In numeric mode only '0' to '9' (codes 48 to 57) pass; every other key, shift
				// and the layer switch included, is dropped.
				if (!numericOnly || keyIndex >= 48 && keyIndex <= 57)
				{
					// Upper case applies to layer 0 only; the symbol layer ignores shift.
					if (layer == 0 && shifted)
					{
						keyIndex = String.valueOf(nonDiacriticChars[0][pendingChar]).toUpperCase().charAt(0);
					}

					if (pendingChar == 31)
					{
						// Shift toggles only on layer 0 and resets renderState so the labels are
						// redrawn.
						if (layer == 0)
						{
							shifted = shifted ? false : true;
							renderState = 0;
						}

						keyIndex = -1;
					}
					else if (pendingChar == 40 && !numericOnly)
					{
						// The buttons are removed and built again for the new layer, and the
						// cached image is rendered anew.
						layer = layer != 0 ? 0 : 1;
						renderState = 0;

						for (int a = 0; a < keys.length; a++)
						{
							removeItem(keys[a]);
						}

						buildKeys();
						keyIndex = -1;
					}
					else if (pendingChar == 41)
					{
						// In chat on layer 0, an icon picker opens 44 pixels left of and 88 pixels
						// above the key; elsewhere '.com' is appended only if the result fits
						// within maxLength.
						if (editor.chatMode && layer == 0)
						{
							focusedItem = new IconPickerScreen(hitbox.listener.posX - 44, hitbox.listener.posY - 88, 8001, this);
							addItem(focusedItem);
						}
						else
						{
							String text = editor.getText() + ".com";

							if (text.length() <= editor.maxLength)
							{
								editor.setText(text);
							}
						}

						keyIndex = -1;
					}
				}
				else
				{
					keyIndex = -1;
				}
			}
		}
		else
		{
			keyIndex = -1;

			// The -2 stays in keyIndex until onBack, which then submits the chat input; a hit of
			// type 5000 or a non-chat enter just closes.
			if (pendingChar == 1045 && editor.chatMode)
			{
				keyIndex = -2;
			}

			goBack();
		}
	}

	/**
	 * Applies keyIndex to the field and resets it to -1 once applied. On layer 0, printable codes
	 * go through tone handling on the word before the caret; other printable codes are inserted at
	 * the caret, and codes below 32 are passed to the field's key handler.
	 */
	@Override
	public final void update()
	{
		String content = editor.getText();

		// Once the text has reached maxLength only codes below 32, such as backspace, are applied.
		if (content.length() < editor.maxLength || keyIndex >= 0 && keyIndex < 32)
		{
			if (keyIndex >= 0)
			{
				if (keyIndex >= 32)
				{
					EventQueue field = editor;
					boolean processed = false;

					if (keyIndex >= 0)
					{
						currentWord = "";
						wordStart = 0;

						if (content.length() > 0)
						{
							// cursorPos counts from the field's offset, so indexes into content
							// add the offset. Example: text "xin cha", offset 0, caret 7: the scan
							// stops at the space at 3, giving wordStart 4 and currentWord "cha".
							int offset = field.getOffset();

							// find the start of the word in front of the caret
							for (int a = field.cursorPos + offset - 1; a >= 0; a--)
							{
								if (content.charAt(a) == ' ')
								{
									wordStart = a + 1 - offset;
									break;
								}
							}

							currentWord = content.substring(wordStart + offset, offset + field.cursorPos);
						}

						// Counts the vowels of the word (entries of diacriticChars); toneIndex
						// keeps the tone row of the last toned vowel, diacriticCharIndex the
						// position of the last vowel, and lastVowelIndex becomes 1 if an untoned y
						// or Y is present.
						if (layer == 0 && currentWord.length() > 0)
						{
							int toneIndex = 0;
							int diacriticCount = 0;
							int diacriticCharIndex = -1;
							int lastVowelIndex = 0;

							for (int a = 0; a < currentWord.length(); a++)
							{
								for (int b = 0; b < diacriticChars.length; b++)
								{
									for (int c = 0; c < diacriticChars[b].length; c++)
									{
										if (currentWord.charAt(a) == diacriticChars[b][c])
										{
											diacriticCount++;

											if (diacriticChars[b][c] == 'y' || diacriticChars[b][c] == 'Y')
											{
												lastVowelIndex = 1;
											}

											if (b > 0)
											{
												toneIndex = b;
											}

											diacriticCharIndex = a;
										}
									}
								}
							}

							// tone keys (indices 4 to 8) put a tone mark on a vowel of the current word
							if (layer == 0 && (keyIndex == nonDiacriticChars[0][4] || keyIndex == nonDiacriticChars[0][5] || keyIndex == nonDiacriticChars[0][6] || keyIndex == nonDiacriticChars[0][7] || pendingChar != 44 && keyIndex == nonDiacriticChars[0][8]))
							{
								// One vowel, or two vowels with the last at the end of the word,
								// puts the tone on the first vowel: "mua" with the acute key
								// becomes "múa".
								if (diacriticCount == 1 || diacriticCount == 2 && diacriticCharIndex == currentWord.length() - 1)
								{
									int b;
									firstVowel:
									for (b = 0; b < currentWord.length(); b++)
									{
										for (int c = 0; c < diacriticChars.length; c++)
										{
											for (int d = 0; d < diacriticChars[c].length; d++)
											{
												if (currentWord.charAt(b) == diacriticChars[c][d])
												{
													// Key 4 maps to row 4, 5 to row 1, 6 to row 3, 7 to
													// row 2 and 8 to row 5; column d keeps the same
													// vowel, so a vowel that already carries a tone just
													// gets the new one.
													if (keyIndex == nonDiacriticChars[0][4])
													{
														currentWord = currentWord.replace(currentWord.charAt(b), diacriticChars[4][d]);
													}
													else if (keyIndex == nonDiacriticChars[0][5])
													{
														currentWord = currentWord.replace(currentWord.charAt(b), diacriticChars[1][d]);
													}
													else if (keyIndex == nonDiacriticChars[0][6])
													{
														currentWord = currentWord.replace(currentWord.charAt(b), diacriticChars[3][d]);
													}
													else if (keyIndex == nonDiacriticChars[0][7])
													{
														currentWord = currentWord.replace(currentWord.charAt(b), diacriticChars[2][d]);
													}
													else if (keyIndex == nonDiacriticChars[0][8])
													{
														currentWord = currentWord.replace(currentWord.charAt(b), diacriticChars[5][d]);
													}

													processed = true;
													break firstVowel;
												}
											}
										}
									}
								}
								else
								{
									// Otherwise the tone goes on the second of two vowels when the
									// last is not at the end ("hoan" gives "hoán"), on the second
									// of three when no y is present ("ngươi" with grave gives
									// "người"), or on the third of three with a y ("khuyên" with
									// acute gives "khuyến"); with no vowel or more than three, the
									// tone key is dropped.
									int vowelsSeen = 0;

									toneVowel:
									for (int b = 0; b < currentWord.length(); b++)
									{
										for (int c = 0; c < diacriticChars.length; c++)
										{
											for (int d = 0; d < diacriticChars[c].length; d++)
											{
												if (currentWord.charAt(b) == diacriticChars[c][d])
												{
													if (diacriticCount == 2 && vowelsSeen > diacriticCount - 2 && diacriticCharIndex == b || diacriticCount == 3 && vowelsSeen > 0 && lastVowelIndex == 0 || diacriticCount == 3 && vowelsSeen > 1 && lastVowelIndex != 0)
													{
														if (keyIndex == nonDiacriticChars[0][4])
														{
															currentWord = currentWord.replace(currentWord.charAt(b), diacriticChars[4][d]);
														}
														else if (keyIndex == nonDiacriticChars[0][5])
														{
															currentWord = currentWord.replace(currentWord.charAt(b), diacriticChars[1][d]);
														}
														else if (keyIndex == nonDiacriticChars[0][6])
														{
															currentWord = currentWord.replace(currentWord.charAt(b), diacriticChars[3][d]);
														}
														else if (keyIndex == nonDiacriticChars[0][7])
														{
															currentWord = currentWord.replace(currentWord.charAt(b), diacriticChars[2][d]);
														}
														else if (keyIndex == nonDiacriticChars[0][8])
														{
															currentWord = currentWord.replace(currentWord.charAt(b), diacriticChars[5][d]);
														}

														processed = true;
														break toneVowel;
													}

													vowelsSeen++;
												}
											}
										}
									}
								}

								// The span from wordStart to the caret is replaced by the toned
								// word.
								if (processed)
								{
									field.insertText(currentWord, wordStart, field.cursorPos);
									keyIndex = -1;
								}
							}
							else
							{
								// moves an existing tone mark onto the last vowel of the word
								if (diacriticCount >= 2 && keyIndex != 32 && keyIndex != 46 && keyIndex != 44 && toneIndex > 0)
								{
									processed = false;

									// Every vowel before the last is reset to row 0 and the last
									// gets toneIndex, so typing 'n' after "hóa" gives "hoán";
									// space, '.' and ',' skip this and leave the word unchanged.
									restoreTones:
									for (int b = 0; b < currentWord.length(); b++)
									{
										for (int c = 0; c < diacriticChars.length; c++)
										{
											for (int d = 0; d < diacriticChars[c].length; d++)
											{
												if (currentWord.charAt(b) == diacriticChars[c][d])
												{
													if (b == diacriticCharIndex)
													{
														currentWord = currentWord.replace(currentWord.charAt(b), diacriticChars[toneIndex][d]);
														break restoreTones;
													}

													currentWord = currentWord.replace(currentWord.charAt(b), diacriticChars[0][d]);
													processed = true;
												}
											}
										}
									}
								}

								if (processed)
								{
									// The rewritten word plus the new character replaces the span
									// up to one past the caret.
									field.insertText(currentWord + (char) keyIndex, wordStart, field.cursorPos + 1);
								}
								else
								{
									// Automatic capitals: a space after '.' turns on shift for the
									// next key, and that key turns it off again.
									if (keyIndex == 32 && !sentenceStart && content.endsWith("."))
									{
										sentenceStart = true;
										shifted = true;
									}
									else if (sentenceStart && keyIndex != 32)
									{
										shifted = false;
										sentenceStart = false;
									}

									currentWord = currentWord + (char) keyIndex;
									field.insertText("" + (char) keyIndex, field.cursorPos, field.cursorPos + 1);
								}

								keyIndex = -1;
							}
						}
						else
						{
							// With an empty word or on layer 1, the key is inserted at the caret,
							// except layer-0 tone keys (indices 4 to 8), which are dropped because
							// there is no word to mark.
							if (layer == 0 && (pendingChar < 4 || pendingChar > 8) || layer == 1)
							{
								if (keyIndex == 32 && !sentenceStart && content.endsWith("."))
								{
									sentenceStart = true;
									shifted = true;
								}
								else if (sentenceStart && keyIndex != 32)
								{
									shifted = false;
									sentenceStart = false;
								}

								field.insertText("" + (char) keyIndex, field.cursorPos, field.cursorPos + 1);
							}

							keyIndex = -1;
						}
					}
				}
				else
				{
					// Codes below 32, such as 8 from backspace, go to the field's own key
					// handling.
					editor.input.keyPressed(keyIndex);
				}

				keyIndex = -1;
			}

			editor.editing = true;
		}
	}

	/**
	 * Returns one hitbox of type 5000 at x 0, y -posY; drawItem treats that type as a request to
	 * close.
	 */
	@Override
	public final Vector getHitBoxes()
	{
		Vector hitboxes = new Vector();
		hitboxes.add(new Hitbox2(5000, 0, -posY, GameData.getInstance().gameWidth, GameData.getInstance().gameHeight - GameData.getInstance().gameHeight, null, this));
		return hitboxes;
	}

	/**
	 * Undoes the constructor: when enter was pressed in chat (keyIndex -2) it first submits the
	 * chat input, then shifts the screens back, returns the field to previousScreen at its saved
	 * position, frees buffer2 and ends editing.
	 */
	@Override
	public final void onBack()
	{
		VietKeyboard.current = null;

		if (keyIndex == -2)
		{
			PacketHandler.updateCurrent().submitChatInput(editor);
		}

		shiftViews(-shiftOffset);
		editor.parent = previousScreen;
		editor.posX = savedX;
		editor.posY = savedY;

		if (editor.inputMode == 2)
		{
			// Numeric fields are rewritten from getValue before being handed back.
			editor.setText(String.valueOf(editor.getValue()));
		}

		removeItem(editor);
		previousScreen.addItem(editor);

		// A FocusListener handles the lost focus itself; otherwise the value is clamped, and a
		// bound is skipped when it is Integer.MIN_VALUE or Integer.MAX_VALUE. Example: with min 1,
		// a typed 0 becomes "1".
		if (overlay != null)
		{
			overlay.onFocusLost(editor);
		}
		else
		{
			if (editor.getMin() != Integer.MIN_VALUE && editor.getValue() < editor.getMin())
			{
				editor.setText("" + editor.getMin());
			}

			if (editor.getMax() != Integer.MAX_VALUE && editor.getValue() > editor.getMax())
			{
				editor.setText("" + editor.getMax());
			}
		}

		if (buffer2 != null)
		{
			buffer2.disposeDeferred();
			buffer2 = null;
		}

		editor.editing = false;
		PixmapUtil.overlay = null;
	}
}
