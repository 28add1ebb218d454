/*
 * Orders NamedEntry objects with directories first, and then by name in descending order, since
 * the second entry's name is compared with the first's.
 */
package com.game.bubble;

import java.util.Comparator;

final class NameComparator implements Comparator {
	@Override
	public final int compare(Object first, Object second) {
		NamedEntry imageInfo = (NamedEntry) first;
		NamedEntry imageInfo2 = (NamedEntry) second;

		if (imageInfo2.directory == imageInfo.directory) {
			return imageInfo2.name.compareTo(imageInfo.name);
		}

		// Mixed entries: a second entry that is a directory returns 1, which places it before the
		// first.
		return imageInfo2.directory ? 1 : -1;
	}
}
