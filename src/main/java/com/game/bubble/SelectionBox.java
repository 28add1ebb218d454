package com.game.bubble;

import app.graphics.GameCanvas;

public final class SelectionBox extends SkillEffect {
	/**
	 * startX and startY are not used; position comes from setBounds or setFrame.
	 */
	public SelectionBox(int startX, int startY) {
		super(110, 0, 0, -1);
	}

	@Override
	public void draw2(GameCanvas canvas) {
		super.draw2(canvas);
	}

	@Override
	public void releaseChildren() {
		super.releaseChildren();
	}
	
	// Uses the bounds as given and centres the box inside them.
	public void setBounds(short value, short x, short y, short right, short bottom) {
		this.style = value;
		this.left2 = x;
		this.top2 = y;
		this.right2 = right;
		this.bottom2 = bottom;
		// Example: x 10, y 20, right 50, bottom 60 centres at (30, 40).
		this.set(x + (right - x) / 2, y + (bottom - y) / 2);
	}
	
	// Widens the bounds by five pixels on each side and anchors at the bottom centre.
	public void setFrame(short value, short x, short y, short right, short bottom) {
		this.style = value;
		// Example: x 10, right 50, bottom 80 gives left 5, right 55 and an anchor at (30, 80). The
		// short casts wrap out-of-range values.
		this.left2 = (short) (x - 5);
		this.top2 = (short) (y - 5);
		this.right2 = (short) (right + 5);
		this.bottom2 = (short) (bottom + 5);
		this.set(x + (right - x) / 2, bottom);
	}
	
	public short style;
	
	public short left2;
	
	public short top2;
	
	public short right2;
	
	public short bottom2;
}
