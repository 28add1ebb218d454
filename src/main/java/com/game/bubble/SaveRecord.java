/*
 * Holds one record read field by field from a Packet, along with an optional Item. getMaxValue and
 * hasData decide from those fields whether the record carries anything.
 */
package com.game.bubble;

import com.e.network.Packet;
import java.io.IOException;

public final class SaveRecord {
	public int type;
	public String name = "";
	public String desc = "";
	public String extra = "";
	public int expA;
	public int expB;
	public int expC;
	public int expD;
	public long expTime;
	public int level;
	public boolean paid;
	public Item data;

	/**
	 * Returns the first positive value in the order expA, expB, expC, expD, expTime, not the
	 * largest. For example, expA 0, expB 5 and expC 9 give 5. Returns 0 when none is positive.
	 */
	public final long getMaxValue() {
		long value = 0L;

		if (expA > 0) {
			value = expA;
		} else if (expB > 0) {
			value = expB;
		} else if (expC > 0) {
			value = expC;
		} else if (expD > 0) {
			value = expD;
		} else if (expTime > 0L) {
			value = expTime;
		}

		return value;
	}

	/**
	 * Fields are read in a fixed order that must match the packet layout, and a mismatch shifts
	 * every later field.
	 */
	public final void read(Packet packet) throws IOException {
		type = packet.readShort();
		paid = packet.readBoolean();
		name = packet.readString();
		desc = packet.readString();
		extra = packet.readString();
		expA = packet.readInt();
		expB = packet.readInt();
		expC = packet.readInt();
		expD = packet.readInt();
		expTime = packet.readLong();
		level = packet.readInt();

		Item item = new Item();
		item.readFrom(packet);

		// An Item with a negative templateId is read to consume its bytes but then discarded,
		// leaving data null.
		if (item.templateId >= 0) {
			data = item;
		}
	}

	public final boolean hasData() {
		return data != null || getMaxValue() > 0L;
	}
}
