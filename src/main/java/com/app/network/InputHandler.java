package com.app.network;

import java.util.Vector;

/**
 * Key buffer of one widget: the characters and key codes typed since the widget last read them,
 * in the order they came, kept until the widget reads and consumes each in enter() or the frame
 * ends with reset(), and the keys held down. A typed character joins the key press that made it
 * (space comes as ' ' with key 32). Key codes are the translated ones: -1 up, -2 down, -3 left,
 * -4 right, 8 delete, 32 space (the confirm key).
 */
public final class InputHandler {
	/** each entry {char or 0, key code or Integer.MIN_VALUE}; the first is the one read */
	private Vector typed = new Vector();
	/** the last key press while the character it makes may still come */
	private int[] open;
	private Vector heldKeys = new Vector();
	private boolean enabled;

	public final void charTyped(char c) {
		if (open != null && open[0] == '\0') {
			open[0] = c;
		} else {
			typed.addElement(new int[] { c, Integer.MIN_VALUE });
		}
		open = null;
	}

	public final void keyPressed(int code) {
		open = null;
		if (code != Integer.MIN_VALUE) {
			open = new int[] { '\0', code };
			typed.addElement(open);
		}
		Integer key = Integer.valueOf(code);
		if (!heldKeys.contains(key)) {
			heldKeys.addElement(key);
		}
	}

	public final void keyReleased(int code) {
		heldKeys.removeElement(Integer.valueOf(code));
	}

	/**
	 * '\0' when no character is buffered.
	 */
	public final char readChar() {
		return typed.isEmpty() ? '\0' : (char) ((int[]) typed.firstElement())[0];
	}

	/**
	 * Integer.MIN_VALUE when no key is buffered.
	 */
	public final int readKeyCode() {
		return typed.isEmpty() ? Integer.MIN_VALUE : ((int[]) typed.firstElement())[1];
	}

	/**
	 * drops the first character or key, so the next one is read
	 */
	public final void consume() {
		if (!typed.isEmpty()) {
			typed.removeElementAt(0);
		}
		open = null;
	}

	/**
	 * how many characters and keys wait to be read
	 */
	public final int pending() {
		return typed.size();
	}

	/**
	 * true when the confirm key was pressed and not yet consumed
	 */
	public final boolean isConfirm() {
		for (int i = 0; i < typed.size(); i++) {
			if (((int[]) typed.elementAt(i))[1] == 32) {
				return true;
			}
		}
		return false;
	}

	public final boolean isUp() {
		return heldKeys.contains(Integer.valueOf(-1));
	}

	public final boolean isDown() {
		return heldKeys.contains(Integer.valueOf(-2));
	}

	public final boolean isLeft() {
		return heldKeys.contains(Integer.valueOf(-3));
	}

	public final boolean isRight() {
		return heldKeys.contains(Integer.valueOf(-4));
	}

	/**
	 * drops what is buffered and the held keys, e.g. after a rejected move
	 */
	public final void refresh() {
		reset();
		heldKeys.removeAllElements();
	}

	/**
	 * end of frame: the buffer is emptied; held keys stay held
	 */
	public final void reset() {
		typed.removeAllElements();
		open = null;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * true while a move is in progress: set by setEnabled or a key held down
	 */
	public final boolean isActive() {
		return enabled || !heldKeys.isEmpty();
	}
}
