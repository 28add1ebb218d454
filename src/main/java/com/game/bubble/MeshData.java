/*
 * Holds a public array of Vertex records named triangles.
 */
package com.game.bubble;

public final class MeshData {
    public Vertex[] triangles;
}
