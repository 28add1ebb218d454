package com.game.bubble;

/**
 * A stored tree image: its id and the image bytes, turned into an image once loading finishes.
 */
public final class TreeData {
    public short id;
    public byte[] data;

    public TreeData(short id, byte[] data) {
        this.id = id;
        this.data = data;
    }
}
