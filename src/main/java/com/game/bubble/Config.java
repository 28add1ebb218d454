package com.game.bubble;

/**
 * Bonus-wheel state. -1 and false mean no result and nothing pending.
 */
public final class Config {
    public int resultType = -1;
    public int resultIndex = -1;
    public int position = -1;
    public boolean pending;
}
