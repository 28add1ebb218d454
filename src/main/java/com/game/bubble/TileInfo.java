/*
 * A plain per-tile record of short values plus byte type, flag and level fields.
 */
package com.game.bubble;

public final class TileInfo {
    public short value;
    public short extra;
    public byte type;
    public byte subtype;
    public byte flagA;
    public byte flagB;
    public byte minLevel;
    public byte maxLevel;
}
