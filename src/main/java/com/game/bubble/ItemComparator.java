package com.game.bubble;

import java.util.Comparator;

final class ItemComparator implements Comparator {
	// Higher level requirement first, then equipped items, then by sort index.
	@Override
	public int compare(Object obj1, Object obj2) {
		Item first = (Item) obj1;
		Item second = (Item) obj2;
		// Both items need a valid template, because a null from getTemplate throws here.
		return second.getTemplate().levelRequirement == first.getTemplate().levelRequirement
				? (second.equipped == first.equipped ? first.sortIndex - second.sortIndex : (first.equipped ? -1 : 1))
				: second.getTemplate().levelRequirement - first.getTemplate().levelRequirement;
	}
}
