package com.game.bubble;

/**
 * A tracked special quest (the rank and karma quests): its current step plus the progress made
 * toward the step's required count (width).
 */
public final class Hero extends Portal {
    public int progress;
    public int current = -1;

    public final boolean isComplete() {
        return this.progress >= this.width;
    }
}
