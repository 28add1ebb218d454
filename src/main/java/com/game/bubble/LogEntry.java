/*
 * Records a log line's time, message, kind, count and related item.
 */
package com.game.bubble;

public final class LogEntry {
	public long time;
	
	public String message;
	
	public int kind;
	
	public int count;
	
	public Item item;
}
