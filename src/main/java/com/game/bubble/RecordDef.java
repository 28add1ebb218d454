package com.game.bubble;

/**
 * Sprite-atlas record: the rectangle (x, y, width, height) cut from the sheet
 * "<category>_<sheetId>". The group is both the sheet and the level the cache evicts by.
 */
public final class RecordDef {
    public short sheetId;
    public short level;
    public short width;
    public short height;
    public short x;
    public short y;

    public RecordDef(short group, short width, short height, short x, short y) {
        this.sheetId = group;
        this.level = group;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }
}
