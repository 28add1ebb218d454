/*
 * A spell instance backed by the GameData quests entry at dataIndex, which tracks its cooldown as
 * an absolute time, readyAt. startCooldown sets readyAt to now plus duration, and resetCooldown
 * sets it to 0. isReady, getRemainingSeconds and getProgress each compare readyAt against
 * GameUtil.now.
 */
package com.game.bubble;

import com.e.network.GameData;
import java.util.Comparator;

public final class Spell implements Cloneable {
    private int hitCount = 0;
    public short dataIndex;
    private long readyAt;
    public int duration;
    public byte flags;
    public short tier;
    public short category;
    public short minLevel;
    public short level;
    public short priority;
    public byte kind;
    public String targetNames;
    /**
     * Both comparators order by getData().reward, the required level.
     */
    public static final Comparator ORDER_ASCENDING = new AscendingComparator();
    public static final Comparator ORDER_DESCENDING = new DescendingComparator();

    public final Spell copy() {
        Spell copy;
        try {
            // A shallow copy through Object.clone; if it fails, GameUtil.noOp4 runs and the result
            // is null.
            copy = (Spell)super.clone();
        } catch (Exception e) {
            GameUtil.noOp4();
            copy = null;
        }

        return copy;
    }

    public final boolean isReady(Player player) {
        boolean ready;
        // A spell is ready only when readyAt is strictly before now and the player's mp is at
        // least minLevel. hitCount counts failed checks as 1 and then wraps back to 0, and a
        // success resets it.
        if (this.readyAt < GameUtil.now() && player.mp >= this.minLevel) {
            ready = true;
            this.hitCount = 0;
        } else {
            ++this.hitCount;
            if (this.hitCount >= 2) {
                this.hitCount = 0;
            }

            ready = false;
        }

        return ready;
    }

    public final QuestDef getData() {
        return GameData.getInstance().quests[this.dataIndex];
    }

    public final void resetCooldown() {
        this.readyAt = 0L;
    }

    @Override
    public final Object clone() {
        return this.copy();
    }

    public final boolean isPassive() {
        // Passive means a type below 5, or exactly 6.
        return this.getData().type < 5 || this.getData().type == 6;
    }

    public final boolean isActive() {
        return this.getData().type == 1;
    }

    public final void startCooldown() {
        this.readyAt = GameUtil.now() + (long)this.duration;
    }

    public final float getRemainingSeconds() {
        // The result is negative once the cooldown has passed; for example, a gap of 1500 gives
        // 1.5.
        return (float)(this.readyAt - GameUtil.now()) / 1000.0F;
    }

    public final StatRef[] parseTargets() {
        // Splits on ';' into one StatRef per part; null or empty text returns null rather than an
        // empty array.
        if (this.targetNames != null && this.targetNames.length() > 0) {
            String[] parts = GameUtil.splitString(this.targetNames, ";");
            StatRef[] targets = new StatRef[parts.length];

            for(int i = 0; i < parts.length; ++i) {
                targets[i] = new StatRef(parts[i]);
            }

            return targets;
        } else {
            return null;
        }
    }

    // Cooldown progress in 28 steps; 29 when ready
    public final int getProgress() {
        int remaining = (int)(this.readyAt - GameUtil.now());
        // For example, duration 2800 gives a step of 100, so 1450 remaining reports 14, counting
        // down toward 0. A duration under 28 makes the step 0 and always reports 29.
        int step = this.duration / 28;
        if (remaining > 0 && step != 0) {
            remaining /= step;
        } else {
            remaining = 29;
        }

        return remaining;
    }
}
