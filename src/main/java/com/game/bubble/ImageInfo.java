/*
 * Image record; the constructor sets only id. TimedBar draws width as its icon and uses height as
 * an effect id.
 */
package com.game.bubble;

public final class ImageInfo {
	public short width, height;
	public String path;
	public String name;
	public byte type;
	public int id;

	public ImageInfo(int index) {
		this.id = index;
	}
}
