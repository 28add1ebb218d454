/*
 * Holds a stack of screens sorted by screenType, so the last, highest-typed screen is current, and
 * routes key, character, press, drag and release input to that screen. The manager pushes itself
 * with type 0, so it stays at the bottom, and clearAllScreens, which removes types 1 to 5, keeps
 * it. Pushing a screen replaces any other screen of the same nonzero type. Press, drag and release
 * share the current screen's header and scrollBar fields: handleDrag records the dragged item and
 * its hit-box owner there, and handlePress and handleRelease clear them.
 */
package com.ui.screen;

import app.graphics.ImageBuffer;
import com.game.menu.IntroScreen;
import com.app.screens.Cursor;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.MessageScroller;
import com.game.bubble.ScrollTextPanel;
import com.game.bubble.Strings;
import com.game.bubble.TextBubble;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.ui.ActionButton;
import com.ui.ListBox;
import com.ui.MessageDialog;
import com.ui.OptionList;
import com.ui.PanelItem;
import com.app.screen.SoundManager;

import java.util.Vector;

public abstract class ScreenManager extends Screen2 {

	/**
	 * Set by the first initOnce call, so the sound track is reset only once.
	 */
	private boolean initialized;
	public Vector pendingScreens = new Vector();
	private Screen2 current;
	/**
	 * Open screens, in ascending screenType order after each updateCurrent; the last element is
	 * current.
	 */
	public Vector screenStack = new Vector();



	/**
	 * Instantiates a new screen manager.
	 */
	public ScreenManager() {
		screenType = 0;
		this.set(0, 0);
		this.setSize(GameData.getInstance().gameWidth, GameData.getInstance().gameHeight);
		pushScreen(this);
	}



	/**
	 * Sorts the stack by screen type and makes the last screen current.
	 */
	private void updateCurrent() {
		final Vector vector = screenStack;

		try {
			Screen2 screen = null;

			// A swap sort by ascending screenType in which screen always holds the element at i;
			// for example, types 0,3,1 become 0,1,3, and the type 3 screen becomes current.
			for (int i = 0; i < vector.size() - 1; i++) {
				screen = (Screen2)vector.elementAt(i);

				for (int j = i + 1; j < vector.size(); j++) {
					Screen2 screen2 = (Screen2)vector.elementAt(j);

					if (screen2.screenType < screen.screenType) {
						vector.setElementAt(screen2, i);
						vector.setElementAt(screen, j);
					} else screen2 = screen;

					screen = screen2;
				}
			}
		} catch (Exception exception) {
		}
		current = (Screen2)screenStack.lastElement();
	}



	/**
	 * Removes the screen.
	 *
	 * @param screen the screen
	 */
	private void removeScreen(final Screen2 screen) {
		screenStack.removeElement(screen);
		updateCurrent();
	}



	/**
	 * Show message.
	 *
	 * @param message the message
	 * @param delay unused
	 */
	public static void showMessage(final String message, final int delay) {
		ScrollTextPanel.getInstance().addMessage(message, FontStyle.defaultStyle, 0xFF88CC22);
	}



	/**
	 * Gets the current.
	 *
	 * @return the current
	 */
	public final Screen2 getCurrent() {
		return current;
	}



	/**
	 * Clear all screens.
	 */
	public final void clearAllScreens() {
		// Removes types 5 down to 1; the manager's own type 0 stays.
		removeScreensOfType(5);
		removeScreensOfType(4);
		removeScreensOfType(3);
		removeScreensOfType(2);
		removeScreensOfType(1);
	}



	/**
	 * Closes the current screen if it is the intro menu.
	 */
	public final void dismissCurrent() {
		final Screen2 screen = current;
		// Only an IntroScreen on top is closed; any other current screen stays.
		if (screen instanceof IntroScreen)
			removeScreen(screen);
	}



	public final void openMenu() {
		pushScreen(new IntroScreen(this));
	}



	/**
	 * Dispatch char.
	 *
	 * @param c the c
	 */
	public final void dispatchChar(final char c) {
		// A character the current screen does not handle goes to that screen's input object.
		if (!current.typeChar(c))
			current.input.charTyped(c);
	}



	/**
	 * Dispatch key.
	 *
	 * @param eventCode the event code
	 * @param data the data
	 */
	@Override
	public final void handleKeyData (final int eventCode, final Object data) {
		handleKey(eventCode);
	}



	/**
	 * Push screen.
	 *
	 * @param screen the screen
	 */
	public final void pushScreen(final Screen2 screen) {
		// Before every push, each ActionButton on this manager is shown again with no active hit
		// box, and any PanelItem among them gets onHide.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof ActionButton) {
				final ActionButton btn = (ActionButton)items.get(i);
				btn.hidden = false;
				if (btn.hitBoxes != null)
					btn.hitBoxes.activeIndex = -1;
				
				if (items.get(i) instanceof PanelItem)
					((PanelItem)items.get(i)).onHide();
			}
		}

		// Pushing a screen that is already on the stack changes nothing.
		if (!screenStack.contains(screen)) {
			// A type 5 screen on top gets onBack and is removed before the new screen is added.
			if (current != null && current.screenType == 5) {
				((MenuScreen)current).onBack();
				removeScreensOfType(5);
			}
			
			// Only one screen per nonzero type is kept, so an older screen of the same type is
			// removed first.
			if (screen.screenType != 0)
				removeScreensOfType(screen.screenType);
			
			screenStack.addElement(screen);
			updateCurrent();
		}
	}



	/**
	 * Show confirm.
	 *
	 * @param str the str
	 * @param code the code
	 */
	public final void showConfirm(final String str, final byte code) {
		MessageDialog dialog;

		// Code -123 gives a style 3 dialog with timeLimit 5 and no buttons, -125 gives yes and no
		// buttons, and any other code gives a single OK button.
		if (code == -123) {
			dialog = new MessageDialog(str, this, 3);
			dialog.timeLimit = 5;
		} else dialog = new MessageDialog(str, this, 0);

		dialog.code = code;
		removeScreensOfType(1);
		// The dialog's last two items are dropped before the buttons chosen below are added.
		dialog.items.removeElementAt(dialog.items.size() - 2);
		dialog.items.removeElementAt(dialog.items.size() - 1);

		if (code == -125) {
			dialog.addLeftButton(Strings.yesLabel, 10002);
			dialog.addRightButton(Strings.noLabel, 10006);
		} else if (code != -123) dialog.addCenterButton(Strings.okLabel, 10002);

		pushScreen(dialog);
	}



	/**
	 * Show notice.
	 *
	 * @param str the str
	 * @param code the code
	 */
	public final void showNotice(final String str, final int code) {
		dismissCurrent();
		MessageScroller.getInstance().addMessage(str, FontStyle.underlineStyle, 0xFFFFF600);
	}



	/**
	 * Show prompt.
	 *
	 * @param str the str
	 * @param code the code
	 * @param widget the widget
	 */
	public final void showPrompt(final String str, final int code, final Widget widget) {
		final MessageDialog dialog = new MessageDialog(str, this, 0);
		dialog.innerHandler = widget;
		// Only the dialog's last item is dropped; yes sends the caller's code, and no sends 10003.
		dialog.items.removeElementAt(dialog.items.size() - 1);
		dialog.addLeftButton(Strings.yesLabel, code);
		dialog.addRightButton(Strings.noLabel, 10003);
		pushScreen(dialog);
	}



	/**
	 * Show titled dialog.
	 *
	 * @param str the str
	 * @param str2 the str2
	 * @param code1 the code1
	 * @param code2 the code2
	 * @param widget the widget
	 */
	public final void showTitledDialog(final String str, final String str2, final int code1, final int code2, final Widget widget) {
		final MessageDialog dialog = new MessageDialog(str, this, 0);
		dialog.text2 = str2;
		dialog.innerHandler = widget;
		dialog.items.removeElementAt(dialog.items.size() - 1);
		dialog.addLeftButton(Strings.yesLabel, code1);
		dialog.addRightButton(Strings.noLabel, code2);
		pushScreen(dialog);
	}



	/**
	 * Show dialog.
	 *
	 * @param pixmap the pixmap
	 */
	public final void showDialog(final ImageBuffer pixmap) {
		final MessageDialog dialog = new MessageDialog(Strings.promptTitle, this, 0);
		dialog.image = pixmap;
		dialog.items.removeElementAt(dialog.items.size() - 1);
		dialog.addLeftButton(Strings.okLabel, 10004);
		dialog.addRightButton(Strings.cancelLabel, 10005);
		// Adds an input field with inputMode 4; OK sends 10004 and cancel sends 10005.
		dialog.addInputField(74, 75, 50, "", 0).inputMode = 4;
		pushScreen(dialog);
	}



	/**
	 * Show status.
	 *
	 * @param message the message
	 * @param offsetY the offset y
	 */
	public final void showStatus(final String message, final int offsetY) {
		dismissCurrent();
		TextBubble.getInstance().addMessage(message, FontStyle.defaultStyle, offsetY);
	}



	public final void handleRelease(final int x, final int y) {
		final Screen2 screen = current;

		// A release sets pressPos, while handlePress sets dragPos.
		if (screen.hitBoxes != null)
			screen.hitBoxes.pressPos = Position.of(x, y);
		DrawableElement selected = null;
		// set when neither an item nor the screen itself was hit
		boolean missed = false;

		try {
			for (int i = screen.items.size() - 1; i >= 0; i--) {
				selected = (DrawableElement)screen.items.elementAt(i);
				selected.focused = false;
			}

			boolean hit = false;
			// Items are tested from last to first so the topmost hit wins and is brought to the
			// front; hit tests use coordinates relative to each item's posX and posY.
			for (int i = screen.items.size() - 1; i >= 0; i--) {
				selected = (DrawableElement)screen.items.elementAt(i);

				if (selected.hitBoxes != null && selected.hitBoxes.hitIndex(x - selected.posX, y - selected.posY) >= 0) {
					screen.bringToFront(selected);
					hit = true;
					break;
				}
			}

			if (!hit)
				selected = null;

			if (!hit && (screen.hitBoxes == null || screen.hitBoxes.hitIndex(x - screen.posX, y - screen.posY) < 0))
				missed = true;
		} catch (Exception exception) {
		} finally {
			// If the loop throws, missed stays false and this branch runs. It keeps the focused
			// item and the active dialog only when they are the item just hit, then clears the
			// drag state.
			if (!missed) {
				if (screen.focusedItem != null && (selected == null || !screen.focusedItem.equals(selected)))
					screen.removeItem(screen.focusedItem);

				if (screen.activeDialog != null && (selected == null || !screen.activeDialog.equals(selected)))
					screen.closeDialog();

				if (screen.scrollBar != null) 
					screen.scrollBar.reset();

				screen.activeDialog = null;
				screen.header = null;
				screen.scrollBar = null;
			}
		}

		// On a miss, the focused item and the active dialog are dismissed whatever was pressed.
		if (missed) {
			if (screen.focusedItem != null)
				screen.removeItem(screen.focusedItem);

			if (screen.activeDialog != null)
				screen.closeDialog();

			if (screen.scrollBar != null)
				screen.scrollBar.reset();

			screen.activeDialog = null;
			screen.header = null;
			screen.scrollBar = null;
		}
	}



	public final void handlePress(final int x, final int y) {
		final Screen2 screen = current;
		try {
			if (screen.hitBoxes != null)
				screen.hitBoxes.dragPos = Position.of(x, y);
			screen.input.setEnabled(false);
			// Only the topmost item with an active hit box (activeIndex >= 0) receives the press,
			// and the method returns right after it, so the screen's own hit boxes are not tried.
			for (int i = screen.items.size() - 1; i >= 0; i--) {
				final DrawableElement panel = (DrawableElement)screen.items.elementAt(i);
				if (panel.hitBoxes != null && panel.hitBoxes.activeIndex >= 0) {
					final Hitbox2 hitbox = panel.hitBoxes.hitTest(x - panel.posX, y - panel.posY);
					// A Cursor item passes the press to the screen, in screen-relative
					// coordinates.
					if (panel instanceof Cursor) {
						screen.drawItem(hitbox, x - screen.posX, y - screen.posY);
						return;
					}

					// The press is delivered unless the hit box's owner returns true from
					// consumeChange.
					if (hitbox != null && (hitbox.owner == null || !hitbox.owner.consumeChange()))
						panel.drawItem(hitbox, x - panel.getX(), y - panel.getY());

					// An expanded ListBox becomes the active dialog, so a later release outside it
					// closes it.
					if (panel instanceof ListBox && ((ListBox)panel).expanded)
						screen.activeDialog = panel;

					panel.onHide();
					return;
				}
			}

			if (screen.hitBoxes != null && screen.hitBoxes.activeIndex >= 0) {
				final Hitbox2 hitbox = screen.hitBoxes.hitTest(x - screen.posX, y - screen.posY);
				if (hitbox != null && (hitbox.owner == null || !hitbox.owner.consumeChange()))
					screen.drawItem(hitbox, x - screen.posX, y - screen.posY);
				return;
			}

			screen.onHide();
		} catch (Exception exception) {
		} finally {
			// The finally block also runs after each return above, so the drag state is cleared
			// after every press.
			if (screen.scrollBar != null)
				screen.scrollBar.reset();

			screen.header = null;
			screen.scrollBar = null;
		}
	}



	/**
	 * Handle drag mouse.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public final void handleDrag(final int x, final int y) {
		final Screen2 screen = current;
		try {
			// Once a drag has a target, later drag events go straight to it until a press or
			// release clears header.
			if (screen.header != null) {
				screen.header.hitBoxes.dragTo(screen.scrollBar, x - screen.header.posX, y - screen.header.posY);
				return;
			}

			for (int i = screen.items.size() - 1; i >= 0; i--) {
				final Widget panel = (Widget)screen.items.elementAt(i);
				if (panel.hitBoxes != null && panel.hitBoxes.activeIndex >= 0){
					// The first drag over an item records the item as header and the hit box's
					// owner as scrollBar.
					final Hitbox2 hitbox = panel.hitBoxes.hitTestDrag(x - panel.posX, y - panel.posY);
					if (hitbox != null && hitbox.owner != null) {
						screen.header = panel;
						screen.scrollBar = hitbox.owner;
					}
					return;
				}
			}

			if (screen.hitBoxes != null && screen.hitBoxes.activeIndex >= 0) {
				final Hitbox2 hitbox = screen.hitBoxes.hitTestDrag(x - screen.posX, y - screen.posY);
				if (hitbox != null && hitbox.owner != null) {
					screen.header = screen;
					screen.scrollBar = hitbox.owner;
				}
				return;
			}
		} catch (Exception exception) {
			GameUtil.noOp4();
		}
	}



	@Override
	public Vector getHitBoxes(){
		return null;
	}



	@Override
	public final void handleAction(final int ev, final Object obj, final Widget widget) {
		try {
			switch (ev) {
			// Negative codes manage the stack: -11 moves focus, -8 opens an OptionList for a
			// MessageData, -7 removes the given screen, -6 to -2 remove screen types 1 to 5, and
			// -1 clears all. Other codes go to handleEvent, and any exception is swallowed.
			case -11: 
				focusNext();
				break;

			case -8:
				final MessageData data = (MessageData)obj;
				pushScreen(new OptionList(data, this, (byte)0, true));
				break;

			case -7:
				removeScreen((Screen2)obj);
				break;

			case -6:
				removeScreensOfType(1);
				break;

			case -5:
				removeScreensOfType(2);
				break;

			case -4:
				removeScreensOfType(3);
				break;

			case -3:
				removeScreensOfType(4);
				break;

			case -2:
				removeScreensOfType(5);
				break;

			case -1:
				clearAllScreens();
				break;

			default:
				handleEvent(ev, obj, widget);
				break;
			}
		} catch (Exception exception) {
		}
	}



	/**
	 * Do init once.
	 *
	 * @param level the level
	 */
	public final void initOnce(final int level) {
		// level is not used.
		if (!initialized) {
			initialized = true;
			SoundManager.getInstance().setTrack(-1);
		}
	}



	/**
	 * Removes the screens of type, retrying until no exception occurs.
	 *
	 * @param menuType the menuType
	 */
	public final void removeScreensOfType(final int menuType) {
		boolean exception = true;

		// The whole pass repeats until one pass finishes without throwing, so a failed pass is
		// retried from the top of the stack.
		while (exception) {
			exception = false;
			try {
				// Walks backwards so that removing index i does not skip the next element.
				for (int i = screenStack.size() - 1; i >= 0; i--) {
					final Screen2 presentScreen = (Screen2)screenStack.elementAt(i);
					if (presentScreen.screenType == menuType)
						screenStack.removeElementAt(i);
				}
				updateCurrent();
			} catch (Exception exception1) {
				exception = true;
			}
		}
	}



	/**
	 * Creates the dialog.
	 *
	 * @param str the str
	 * @return the message dialog
	 */
	public final MessageDialog createDialog(final String str) {
		final MessageDialog messagePanel = new MessageDialog(str, this, 0);
		// The dialog is pushed before it is returned, so callers change a dialog that is already
		// on the stack.
		pushScreen(messagePanel);
		return messagePanel;
	}



	/**
	 * Key pressed.
	 *
	 * @param keyCode the key code
	 */
	public final void handleKeyDown(final int keyCode) {
		// A key the current screen does not handle goes to that screen's input object; key
		// releases follow the same rule.
		if (!current.pressKey(keyCode))
			current.input.keyPressed(keyCode);
	}



	/**
	 * Key released.
	 *
	 * @param keyCode the key code
	 */
	public final void handleKeyUp(final int keyCode) {
		if (!current.releaseKey(keyCode))
			current.input.keyReleased(keyCode);
	}
	
	
	public abstract void onActivate();
}
