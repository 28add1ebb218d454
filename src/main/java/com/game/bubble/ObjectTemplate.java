/*
 * Template record whose indexList holds semicolon-separated integers; getIndices parses it, so
 * "3;7" gives {3, 7} and an empty string gives an empty array.
 */
package com.game.bubble;

public final class ObjectTemplate {
	public short id;
	public String indexList;
	public String format;
	public byte type;
	public byte category;
	
	public ObjectTemplate(int id) {
		this.id = (short)id;
	}
	
	public final int[] getIndices() {
		if(indexList.length() == 0)
			return new int[0];
		
		String[] split = indexList.split(";");
		
		int[] indices = new int[split.length];
		for(int i=0; i<indices.length; ++i)
			indices[i] = Integer.parseInt(split[i]);
		
		return indices;
	}
}
