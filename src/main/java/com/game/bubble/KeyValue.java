/*
 * Plain holder of a key, its text and an integer priority.
 */
package com.game.bubble;

public final class KeyValue {
	public int priority;
	public String key;
	public String text;
}
