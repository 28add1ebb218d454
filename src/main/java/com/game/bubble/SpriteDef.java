package com.game.bubble;

/**
 * Monster / map NPC type (GameData.sprites), the template of an Enemy. Entries of the same kind
 * share the frame data (frameWidth, frameHeight, parts, animations) of that group.
 */
public final class SpriteDef {
    public int id;
    public String texture;
    public String sound;
    public int priority;
    public byte layer;
    public byte depth;
    public byte alpha;
    public short kind;
    public short flags;
    public int[] idsA;
    public int[] idsB;
    public short frameWidth;
    public short frameHeight;
    public MeshData[] parts;
    /**
     * animations[state][step] holds an index into parts.
     */
    public byte[][] animations;

    public SpriteDef(int index) {
        this.id = index;
    }
}
