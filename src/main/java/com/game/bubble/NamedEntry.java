/*
 * A name with a directory flag; NAME_ORDER sorts directories first and names descending.
 */
package com.game.bubble;

import java.util.Comparator;

public final class NamedEntry {
	public static final Comparator NAME_ORDER = new NameComparator();
	public String name;
	public boolean directory;

}
