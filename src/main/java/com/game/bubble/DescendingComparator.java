/*
 * Compares two Spell objects by their data entries' reward, returning right minus left so that
 * higher rewards sort first.
 */
package com.game.bubble;

import java.util.Comparator;

final class DescendingComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Spell left = (Spell)first;
        Spell right = (Spell)second;
        // Largest required level (reward) comes first.
        return right.getData().reward - left.getData().reward;
    }
}
