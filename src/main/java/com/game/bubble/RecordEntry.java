/*
 * Plain mutable record of a title, level, timestamp, slot and note.
 */
package com.game.bubble;

public final class RecordEntry
{
    public String title;
    public int    level;
    public long   timestamp;
    public int    slot;
    public String note;
}
