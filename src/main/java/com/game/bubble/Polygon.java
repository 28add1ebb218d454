/*
 * Keeps a shape as an ordered vertex list with a bounding box, tests whether a point lies inside
 * it, and copies itself with fresh vertex positions.
 */
package com.game.bubble;

import com.ui.screen.Position;

public class Polygon {
	public final boolean contains(int x, int y) {
		return contains(x, y, this.vertices);
	}

	// The point is inside when it is not on the outer side of any edge.
	private static boolean contains(int x, int y, Position[] vertices) {
		boolean result = false;
		int index = 0;
		// Only edges between neighbouring entries are tested, so the closing edge counts only if
		// the first vertex is repeated at the end. With fewer than two vertices every point counts
		// as inside, and any exception gives false.
		while (index < vertices.length - 1) {
			try {
				int[] vectorA = new int[] { vertices[index].posX, vertices[index].posY };
				int[] vectorB = new int[] { vertices[index + 1].posX, vertices[index + 1].posY };
				int[] ab = new int[] { vectorB[0] - vectorA[0], vectorB[1] - vectorA[1] };
				int[] point = new int[] { vectorB[0] - x, vectorB[1] - y };
				// For edge (0,0) to (10,0), point (5,5) gives -50 and passes, while (5,-5) gives
				// 50 and is outside.
				if (ab[0] * point[1] - ab[1] * point[0] > 0) {
					return result;
				}
				index++;
			} catch (Exception ignored) {
				return result;
			}
		}
		result = true;
		return result;
	}
	
	public final Polygon copy() {
		Polygon polygon = new Polygon();
		polygon.left = this.left;
		polygon.top = this.top;
		polygon.right = this.right;
		polygon.bottom = this.bottom;
		polygon.vertices = new Position[this.vertices.length];
		for (int i = 0; i < this.vertices.length; i++) {
			polygon.vertices[i] = new Position();
			polygon.vertices[i].set(this.vertices[i].posX, this.vertices[i].posY);
		}
		return polygon;
	}
	
	@Override
	public Object clone() {
		return this.copy();
	}

	public short left;
	
	public short top;
	
	public short right;
	
	public short bottom;
	
	public Position[] vertices;
}
