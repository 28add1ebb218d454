/*
 * Wraps a mutable int and maps it to a level: 0 up to 20, 1 from 21 to 25, and 2 above 25.
 */
package com.game.bubble;

public final class LevelCounter {
    public int value;

    public LevelCounter(int value) {
        this.value = value;
    }

    public final int getLevel() {
        if (value > 25) {
            return 2;
        }
        if (value > 20) {
            return 1;
        }
        return 0;
    }
}
