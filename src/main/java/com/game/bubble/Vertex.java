/*
 * Holds three short coordinates and a byte kind.
 */
package com.game.bubble;

public final class Vertex {
    public short coordX;
    public short coordY;
    public short coordZ;
    public byte kind;
}
