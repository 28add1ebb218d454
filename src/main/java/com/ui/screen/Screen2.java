/*
 * Container screen that owns a Vector of DrawableElement items and passes each frame's work out to
 * them. layoutAll, updateAll and enterAll call every item and then the screen itself, catching
 * failures per item so one bad element does not stop the rest. Typed characters and key events go
 * to the first focused EventQueue item. focusNext moves focus after reordering items by position,
 * and bringToFront moves an element to the end of the list. The add methods build controls and
 * register them through addItem.
 */
package com.ui.screen;

import com.game.bubble.GameUtil;
import com.game.bubble.MessageData;
import com.game.bubble.ScrollView;
import com.game.bubble.SelectionGroup;
import com.game.bubble.Strings;
import com.game.bubble.Tween;
import com.game.screens.BoardScreen;
import com.ui.ActionButton;
import com.ui.CheckBox;
import com.ui.EventQueue;
import com.ui.ListBox;
import com.ui.RadioButton;
import com.ui.RingMenu;
import com.ui.TextArea;

import java.util.Vector;

public abstract class Screen2 extends Widget {

	public static boolean isLocked;
	public Widget header;
	public Widget activeDialog;
	public Vector items;
	public ScrollView scrollBar;
	public ItemGroup focusedItem;
	public byte screenType;
	/**
	 * Set by slideTo and advanced by updateAll; it is null when no slide is running.
	 */
	public Tween moveTween;

	public Screen2() {
		items = new Vector();
	}

	public static BoardScreen createPageControl(int x, int y, int width, Screen2 parent, int currentPage) {
		// Builds a page model whose eight codes run from 496 to 503.
		MessageData pageModel = new MessageData(currentPage);
		pageModel.labels = Strings.defaultLabels;
		pageModel.codes = new short[8];
		for (int i = 0; i < pageModel.codes.length; i++) {
			pageModel.codes[i] = (short) (80 + 416 + i);
		}
		return new BoardScreen(x, y, 100, 20, width, pageModel, parent, true);
	}

	public final void layoutAll() {
		try {
			for (int i = 0; i < items.size(); i++) {
				try {
					((DrawableElement) items.elementAt(i)).updateHitBoxes();
				} catch (Exception e) {
					continue;
				}
			}
			updateHitBoxes();
		} catch (Exception e) {
			return;
		}
	}

	public final void updateAll() {
		try {
			if (moveTween != null) {
				// When advance() returns true the slide is over, so the tween is dropped.
				if (moveTween.advance()) {
					moveTween = null;
				}
			}
			for (int i = 0; i < items.size(); i++) {
				try {
					((DrawableElement) items.elementAt(i)).update();
				} catch (Exception e) {
					continue;
				}
			}
			update();
		} catch (Exception e) {
			return;
		}
	}

	public final void enterAll() {
		try {
			for (int i = 0; i < items.size(); i++) {
				try {
					DrawableElement item = (DrawableElement) items.elementAt(i);
					// left holds the pending count before each call, and the loop stops as soon as
					// a call consumes nothing. For example, 3 pending goes 3, 2, 1, 0 over three
					// calls, while a count stuck at 2 stops after one repeat.
					int left = item.input.pending();
					item.enter();
					// enter() takes one typed character or key: those typed after it in the same frame follow
					while (item.input.pending() > 0 && item.input.pending() < left) {
						left = item.input.pending();
						item.enter();
					}
					item.input.reset();
				} catch (Exception e) {
					continue;
				}
			}
			enter();
			input.reset();
		} catch (Exception e) {
			return;
		}
	}

	public final void closeDialog() {
		// activeDialog must be a ListBox here, or the cast fails.
		if (activeDialog != null) {
			((ListBox) activeDialog).collapse();
			activeDialog = null;
		}
	}

	public final void focusNext() {
		DrawableElement nextItem = null;
		int currentIndex = 0;
		DrawableElement currentItem = null;
		while (true) {
			if (currentIndex >= items.size()) {
				// nothing focused: the last item gets the focus
				nextItem = currentItem;
				break;
			}
			currentItem = (DrawableElement) items.elementAt(currentIndex);
			// Only the first focused item is handled: it loses focus here, and the next EventQueue
			// after it in sorted order gains focus.
			if (currentItem.focused) {
				currentItem.focused = false;
				// order items by row, then by column
				try {
					for (int i = 0; i < items.size() - 1; i++) {
						DrawableElement firstItem = (DrawableElement) items.elementAt(i);
						for (int j = i + 1; j < items.size(); j++) {
							DrawableElement secondItem = (DrawableElement) items.elementAt(j);
							if (secondItem.posY < firstItem.posY) {
								items.setElementAt(secondItem, i);
								items.setElementAt(firstItem, j);
								firstItem = secondItem;
							} else if (secondItem.posY == firstItem.posY && secondItem.posX < firstItem.posX) {
								items.setElementAt(secondItem, i);
								items.setElementAt(firstItem, j);
								firstItem = secondItem;
							}
						}
					}
				} catch (Exception e) {
				}
				// The index is looked up again because the sort may have moved the item.
				int nextIndex = items.indexOf(currentItem);
				do {
					// Walks forward with wraparound and skips items that are not EventQueues. For
					// example, with inputs at rows 10 and 30 and a button at row 20, focus goes
					// from 10 to 30, and from 30 wraps back to 10.
					nextIndex++;
					if (nextIndex >= items.size()) {
						nextIndex = 0;
					}
					// Coming back to the starting item means no other input exists. nextItem is
					// still null then, so bringToFront does nothing and focus stays cleared.
					if (items.elementAt(nextIndex).equals(currentItem)) {
						bringToFront(nextItem);
						return;
					}
				} while (!(items.elementAt(nextIndex) instanceof EventQueue));
				nextItem = (DrawableElement) items.elementAt(nextIndex);
				break;
			}
			currentIndex++;
		}
		bringToFront(nextItem);
	}

	public final ActionButton addButton(int x, int y, String text, Screen2 parent, int actionCode, int alignFlags) {
		ActionButton addedButton = new ActionButton(x, y, text, parent, actionCode, alignFlags);
		addItem(addedButton);
		return addedButton;
	}

	public final CheckBox addLabel(int x, int y, String text, Screen2 parent, int code) {
		CheckBox addedLabel = new CheckBox(x, y, text, parent, code);
		addItem(addedLabel);
		return addedLabel;
	}

	public final ListBox addPanel(int x, int y, int width, int height, MessageData model, Screen2 parent, int code) {
		ListBox panel = new ListBox(x, y, width, height, model, parent, code, true);
		addItem(panel);
		return panel;
	}

	public final RadioButton addIconButton(int x, int y, String text, Screen2 parent, SelectionGroup group) {
		RadioButton addedIconButton = new RadioButton(x, y, text, parent, group);
		addItem(addedIconButton);
		return addedIconButton;
	}

	public final EventQueue addTextInput(int x, int y, int width, String text, Screen2 parent, int inputType) {
		EventQueue input = new EventQueue(x, y, width, text, parent, -11, inputType);
		addItem(input);
		return input;
	}

	public final EventQueue addTextInputTyped(int x, int y, int width, String text, Screen2 parent, int code, int type) {
		EventQueue typedInput = new EventQueue(x, y, width, text, parent, code, type);
		addItem(typedInput);
		return typedInput;
	}

	public final TextArea addToggle(int x, int y, int width, String text, Screen2 parent, int code) {
		TextArea addedToggle = new TextArea(x, y, width, text, parent, -11, code);
		addItem(addedToggle);
		return addedToggle;
	}

	public final void addItem(DrawableElement item) {
		// A null or already-present item is ignored, so each element is listed at most once.
		if ((item == null) || (items.contains(item))) {
			return;
		}
		items.addElement(item);
	}

	public abstract void handleKey(int paramInt);

	public abstract void handleKeyData(int paramInt, Object paramObject);

	public abstract void handleEvent(int paramInt, Object paramObject, Widget paramWidget);

	public final void removeItem(DrawableElement item) {
		if (item == null) {
			return;
		}
		items.removeElement(item);
		// focusedItem is cleared when it is the item being removed, so it does not keep pointing
		// at that item.
		if ((focusedItem != null) && (item.equals(focusedItem))) {
			focusedItem = null;
		}
	}

	public final boolean typeChar(char keyChar) {
		int index = 0;
		try {
			for (; index < items.size(); index++) {
				try {
					DrawableElement element = (DrawableElement) items.elementAt(index);
					// Only the first focused EventQueue receives the character. true means it was
					// delivered; false means no such item was found or the outer loop failed.
					if ((element.focused) && ((element instanceof EventQueue))) {
						element.input.charTyped(keyChar);
						return true;
					}
				} catch (Exception e) {
					continue;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public abstract void handleAction(int paramInt, Object paramObject, Widget paramWidget);

	public final void bringToFront(DrawableElement element) {
		if (element == null) {
			return;
		}
		// The element moves to the end of items, so it comes last in every pass over the list;
		// other items keep their focus flags.
		items.removeElement(element);
		items.addElement(element);
		element.focused = true;
		if (element.popup != null) {
			RingMenu menu = element.popup;
			// The popup's list is reordered so the element sits just below the previous top item,
			// or on top if it already was. The popup's last item is then also moved to the end of
			// items.
			Object topItem = menu.items.lastElement();
			menu.items.removeElement(element);
			menu.items.addElement(element);
			if (!element.equals(topItem)) {
				menu.items.removeElement(topItem);
				menu.items.addElement(topItem);
			}
			DrawableElement lastItem = element.popup.getLastItem();
			items.removeElement(lastItem);
			items.addElement(lastItem);
		}
	}

	@Override
	public final void setSize(int width, int height) {
		super.setSize(width, height);
	}

	public final void slideTo(int id) {
		// Picks one of four edges at random. The tween is given the current coordinate on axis 0
		// (posX) or axis 1 (posY) before the screen jumps to +id or -id on that axis; for example,
		// slideTo(1000) places it 1000 units off one side.
		switch ((byte) GameUtil.randomBelow(4)) {
		case 0:
			moveTween = new Tween(this, (byte) 0, posX);
			posX = ((short) id);
			break;
		case 1:
			moveTween = new Tween(this, (byte) 0, posX);
			posX = ((short) -id);
			break;
		case 2:
			moveTween = new Tween(this, (byte) 1, posY);
			posY = ((short) id);
			break;
		case 3:
			moveTween = new Tween(this, (byte) 1, posY);
			posY = ((short) -id);
			break;
		}
	}

	public final boolean pressKey(int keyCode) {
		int index = 0;
		try {
			for (; index < items.size(); index++) {
				try {
					DrawableElement element = (DrawableElement) items.elementAt(index);
					// Same routing as typeChar, for key presses.
					if ((element.focused) && ((element instanceof EventQueue))) {
						element.input.keyPressed(keyCode);
						return true;
					}
				} catch (Exception e) {
					continue;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public final boolean releaseKey(int keyCode) {
		int index = 0;
		try {
			for (; index < items.size(); index++) {
				try {
					DrawableElement element = (DrawableElement) items.elementAt(index);
					// Same routing as typeChar, for key releases.
					if ((element.focused) && ((element instanceof EventQueue))) {
						element.input.keyReleased(keyCode);
						return true;
					}
				} catch (Exception e) {
					continue;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
