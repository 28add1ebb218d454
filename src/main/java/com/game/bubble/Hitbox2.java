/*
 * Rectangle with a type, an owning scroll view, a listener widget and optional data, plus centre
 * and size helpers. The edges are absolute. When an owner is given, both constructors also store
 * the top-left corner relative to the owner's position, so left 120 with owner posX 100 gives
 * offsetX 20.
 */
package com.game.bubble;

import com.ui.screen.Widget;

public final class Hitbox2 {

	public long time;
	public int type;
	/** coordinates */
	public int left, top, right, bottom;
	public ScrollView owner;
	public Widget listener;
	public int offsetX;
	public int offsetY;
	public Object data;
	
	 public final int getCenterX() {
		 // Integer halving rounds the centre toward left: left 0, right 5 gives 2.
		 return left + (right-left)/2;
	 }
	 
	 public final int getCenterY() {
		 return top + (bottom-top)/2;
	 }

	 public final int getWidth() {
		 return right - left;
	 }
	 
	 public final int getHeight() {
		 return bottom - top;
	 }
	 
	public Hitbox2(int type, int left, int top, int right, int bottom, ScrollView owner, Widget listener) {
		this.type = type;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.owner = owner;
		this.listener = listener;
		
		//initialize the offset coordinates
		if(owner != null) {
			offsetX = left - owner.posX;
			offsetY = top - owner.posY;
		}
	}
	
	public Hitbox2(int type, int left, int top, int right, int bottom, ScrollView owner, Widget listener, Object data) {
		this.type = type;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.owner = owner;
		this.listener = listener;
		this.data = data;
	
		//initialize the offset coordinates
		if(owner != null) {
			offsetX = left - owner.posX;
			offsetY = top - owner.posY;
		}
	}
}
