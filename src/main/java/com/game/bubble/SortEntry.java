/*
 * Sort record: priority, highlight flag and label, ordered by SortEntryComparator.
 */
package com.game.bubble;

import java.util.Comparator;

public final class SortEntry {
    public static final Comparator COMPARATOR = new SortEntryComparator();
    public byte priority;
    public String label;
    public boolean highlight;
}
