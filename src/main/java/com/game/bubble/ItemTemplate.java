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

	// Class the item is for (index into GameData.levels, 0 any), the skill level it needs and a locked
	// flag, as ItemTooltip shows them. GameData.loadData reads none of them for a template, so they
	// stay 0 / false.
	public byte classId;

	public short requiredSkill;

	public boolean locked;
}
