package com.app.network;

import java.util.Vector;

/**
 * Key buffer of one widget: the last typed character and key code, kept until the widget reads
 * and consumes them in enter() or the frame ends with reset(), and the keys held down. Key codes
 * are the translated ones: -1 up, -2 down, -3 left, -4 right, 8 delete, 32 space (the confirm
 * key).
 */
public final class InputHandler {
	private char typedChar;
	private int keyCode = Integer.MIN_VALUE;
	private Vector heldKeys = new Vector();
	private boolean enabled;

	public final void charTyped(char c) {
		typedChar = c;
	}

	public final void keyPressed(int code) {
		keyCode = code;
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
		return typedChar;
	}

	/**
	 * Integer.MIN_VALUE when no key is buffered.
	 */
	public final int readKeyCode() {
		return keyCode;
	}

	public final void consume() {
		typedChar = '\0';
		keyCode = Integer.MIN_VALUE;
	}

	/**
	 * true when the confirm key was pressed and not yet consumed
	 */
	public final boolean isConfirm() {
		return keyCode == 32;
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
		consume();
		heldKeys.removeAllElements();
	}

	/**
	 * end of frame: the buffer is emptied; held keys stay held
	 */
	public final void reset() {
		consume();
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
