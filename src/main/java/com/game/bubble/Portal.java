package com.game.bubble;

/**
 * One step of a quest (an element of ItemData.extras). kind is the step type (5 talk, 10 go to a
 * map, ...), id the entity to reach, x the item / sub id, y the map, width the required count,
 * (targetX, targetY) the spot to stand on, and tooltip the dialogue text ("\n" separates lines).
 */
public class Portal {
    public byte kind;
    public String name;
    public int id;
    public short x;
    public short y;
    public short width;
    public short height;
    public short targetX;
    public short targetY;
    public String label;
    public String tooltip;

    public final void setId(short id) {
        this.id = id;
    }

    /**
     * The map of the step, as a "go to" action's current map.
     */
    public final int getCurrent() {
        return this.y;
    }

    /**
     * The item template the step asks for.
     */
    public final int getTemplateId() {
        return this.x;
    }
}
