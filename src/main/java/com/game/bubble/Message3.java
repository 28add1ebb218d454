/*
 * Message entry with an id, a sender name and text. It marks itself hidden when id is 0 or when
 * the name equals the local player's name.
 */
package com.game.bubble;

public final class Message3 {
	public int id;
	public String name;
	public String description;
	public String extra = "";
	public boolean hidden;
	public LogEntry owner;

	public Message3(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;

		if (id == 0)

			hidden = true;
		else if (name.equals((Player.getInstance()).name))
			hidden = true;
	}

	/**
	 * This form is also hidden when extra is empty. That test runs before the name comparison.
	 */
	public Message3(int id, String name, String description, String extra) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.extra = extra;

		if (id == 0)
			hidden = true;
		else if (extra.length() == 0)
			hidden = true;

		else if (name.equals((Player.getInstance()).name))
			hidden = true;
	}

}
