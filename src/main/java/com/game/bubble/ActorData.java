/*
 * Static data for one unit type: name, frame meshes, size, stats, per-state frame sequences,
 * speed.
 */
package com.game.bubble;

public final class ActorData {

	public String name;
	public MeshData[] parts;
	public short frameWidth;
	public short frameHeight;
	public int hp;
	public int mp;
	public byte[][] animations;
	public short speed;
	public ActorData(int height) {

	}
}
