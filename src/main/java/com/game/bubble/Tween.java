package com.game.bubble;

import com.ui.screen.ItemPanel;

/**
 * Moves one property of a panel (0 posX, 1 posY, 2 width, 3 height) toward a target value, a part
 * of the remaining distance per advance().
 */
public final class Tween {
	private ItemPanel target;
	private byte property;
	private int targetValue;

	public Tween(ItemPanel target, byte property, int targetValue) {
		this.target = target;
		this.property = property;
		this.targetValue = targetValue;
	}

	/**
	 * sets the property to from first, then moves it toward to
	 */
	public Tween(ItemPanel target, byte property, int from, int to) {
		this(target, property, to);
		setValue(from);
	}

	private int getValue() {
		switch (property) {
		case 0:
			return target.posX;
		case 1:
			return target.posY;
		case 2:
			return target.width;
		default:
			return target.height;
		}
	}

	private void setValue(int value) {
		switch (property) {
		case 0:
			target.posX = (short) value;
			break;
		case 1:
			target.posY = (short) value;
			break;
		case 2:
			target.width = (short) value;
			break;
		default:
			target.height = (short) value;
			break;
		}
	}

	public final void setTarget(int targetValue) {
		this.targetValue = targetValue;
	}

	public final boolean isRunning() {
		return getValue() != targetValue;
	}

	/**
	 * One step: a third of the remaining distance, at least one. Returns true only on the step
	 * that reaches the target.
	 */
	public final boolean advance() {
		int value = getValue();
		if (value == targetValue) {
			return false;
		}
		int step = (targetValue - value) / 3;
		if (step == 0) {
			step = targetValue > value ? 1 : -1;
		}
		setValue(value + step);
		return getValue() == targetValue;
	}
}
