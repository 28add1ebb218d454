package com.game.bubble;

public final class MenuEntry {
	public String label;
	
	public byte kind;
	
	public short id;
	
	public MenuEntry(int id, String label) {
		this(id);
		this.label = label;
	}

	public MenuEntry(int id) {
		// Ids above 32767 wrap when narrowed to short.
		this.id = (short) id;
	}
	
	/**
	 * Ordinary maps (kinds 0 and 1), where the service NPCs stand; the other kinds are instances and
	 * arenas that travel does not aim for.
	 */
	public boolean isAvailable() {
		return this.kind == 0 || this.kind == 1;
	}

	public boolean isKindTwo() {
		return this.kind == 2;
	}
	
	public boolean isKindThree() {
		return this.kind == 3;
	}
}
