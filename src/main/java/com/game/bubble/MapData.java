/*
 * A two-dimensional grid of TileInfo cells, with version and size.
 */
package com.game.bubble;

public final class MapData {
    public TileInfo[][] cells;
    public short version;
    public int size;
}
