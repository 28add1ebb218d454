/*
 * Holds a message id with optional codes and labels arrays, a level, and a selected value starting
 * at -1.
 */
package com.game.bubble;

public final class MessageData {
	 public int level;
	 public int selected = -1;
	 public int id;
	 public String[] labels; 
	 public short[] codes;

	 public MessageData(int id, short[] codes, String[] labels) {
		 this.id = id;
		 this.codes = codes;
		 this.labels = labels;
	 }
	 
	 public MessageData(int id, String[] labels) {
		 this.id = id;
		 this.labels = labels;
	 }
	 
	public MessageData(int msgId) {
		id = msgId;
	}
}
