/*
 * Compares two Spell objects by their data entries' reward, returning left minus right so that
 * lower rewards sort first.
 */
package com.game.bubble;

import java.util.Comparator;

final class AscendingComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Spell left = (Spell)first;
        Spell right = (Spell)second;
        // Smallest required level (reward) comes first.
        return left.getData().reward - right.getData().reward;
    }
}
