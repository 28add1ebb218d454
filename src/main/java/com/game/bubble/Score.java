/*
 * Holds a single mutable point total in a public field.
 */
package com.game.bubble;

public final class Score {
	public int points;
}
