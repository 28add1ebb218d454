package com.game.bubble;

/**
 * Name of a sub-class / element (GameData.buffs), indexed by Item.type and Player.subClass.
 */
public final class BuffDef {
    public String name;

    /**
     * index is ignored, and name stays null until it is assigned.
     */
    public BuffDef(int index) {}
}
