package com.game.bubble;

import java.util.Comparator;

/**
 * A label box on the minimap: text centred on x, extending down from y.
 */
public final class StateCommand {
    /**
     * Smallest x comes first.
     */
    public static final Comparator ORDER_BY_X = new Comparator() {
        @Override
        public final int compare(Object first, Object second) {
            return ((StateCommand) first).x - ((StateCommand) second).x;
        }
    };

    public int x;
    public int y;
    public int width;
    public int height;
    public String text;
}
