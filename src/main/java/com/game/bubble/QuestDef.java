package com.game.bubble;

/**
 * Skill definition (GameData.quests), reached through Spell.getData(). type below 5 or 6 is
 * passive, 1 is active. subtype is the category, count the highest skill level, reward the
 * required player level, which also orders the skill lists, and targetId the icon.
 */
public final class QuestDef {
    public String title;
    public String description;
    public short targetId;
    public byte type;
    public byte subtype;
    public byte count;
    public short reward;

    /**
     * index is ignored; the fields are assigned by the loader.
     */
    public QuestDef(int index) {}
}
