/*
 * Sorts by descending priority, then highlighted entries before plain ones, then labels in reverse
 * string order.
 */
package com.game.bubble;

import java.util.Comparator;

final class SortEntryComparator implements Comparator {
    @Override
    public final int compare(Object objA, Object objB) {
        SortEntry sort = (SortEntry) objA;
        SortEntry sort2 = (SortEntry) objB;
        if (sort2.priority == sort.priority) {
            return sort2.highlight == sort.highlight ? sort2.label.compareTo(sort.label) : sort2.highlight ? 1 : -1;
        }
        return sort2.priority - sort.priority;
    }
}
