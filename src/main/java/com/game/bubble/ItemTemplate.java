package com.game.bubble;

public final class ItemTemplate {
	public ItemTemplate(int id) {
		// Ids above 32767 wrap when narrowed to short.
		this.id = (short) id;
	}

	public String name;
	
	public String info;
	
	public byte category;
	
	public byte subtype;
	
	public short levelRequirement;
	
	public byte rarity;
	
	public short strength;
	
	public short agility;
	
	public short intelligence;
	
	public short spriteId;
	
	public short id;
	
	public boolean stackable;
	
	// A time-limited item (PacketHandler's auto pick-up takes one not yet obtained, obtainedTime -1, whatever
	// the filter). No loaded template value says so, so it stays false.
	public boolean timed;
}
