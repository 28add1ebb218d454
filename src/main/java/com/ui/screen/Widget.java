/*
 * Base for anything on screen that has hit boxes and input. It owns an InputHandler and a
 * HitBoxList, rebuilds that list from getHitBoxes, and supplies paint helpers that set absolute
 * canvas translations. Subclasses supply paint, update, enter, drawItem and getHitBoxes.
 */
package com.ui.screen;

import app.graphics.GameCanvas;
import com.e.network.GameData;
import com.app.network.HitBoxList;
import com.app.network.InputHandler;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.ScrollView;

import java.util.Vector;

public abstract class Widget extends ItemPanel {
	public HitBoxList hitBoxes;
	public InputHandler input;

	public Widget() {
		input = new InputHandler();
	}

	public final void updateHitBoxes() {
		try {
			if (hitBoxes == null) {
				hitBoxes = new HitBoxList();
			}
			// The boxes from getHitBoxes are shifted in place, so it must return new Hitbox2
			// objects on each call, or the offsets would pile up.
			Vector boxes = getHitBoxes();
			if (boxes == null) {
				hitBoxes.boxes = new Hitbox2[0];
				return;
			}
			hitBoxes.boxes = new Hitbox2[boxes.size()];
			// Elements inside a screen are offset by their parent's position; for example, a box
			// at left 5 in a parent at x 40 ends at 45. Screens keep their boxes as given.
			if (this instanceof DrawableElement) {
				DrawableElement element = (DrawableElement) this;
				for (int i = 0; i < boxes.size(); i++) {
					hitBoxes.boxes[i] = ((Hitbox2) boxes.elementAt(i));
					hitBoxes.boxes[i].left += element.parent.posX;
					hitBoxes.boxes[i].right += element.parent.posX;
					hitBoxes.boxes[i].top += element.parent.posY;
					hitBoxes.boxes[i].bottom += element.parent.posY;
				}
			} else {
				for (int i = 0; i < boxes.size(); i++) {
					hitBoxes.boxes[i] = ((Hitbox2) boxes.elementAt(i));
				}
			}
		} catch (Exception e) {
			GameUtil.noOp4();
		}
	}

	public abstract void paint(GameCanvas paramGameCanvas);

	public final void setTranslation(GameCanvas canvas, int i, int j) {
		// Undoing the current translation first makes (i, j) absolute instead of relative.
		canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
		canvas.translate(i, j);
	}

	public void paintScrollBar(GameCanvas canvas, ScrollView scrollBar) {
		scrollBar.drawClipped(canvas, getX(), getY(), scrollBar.width, scrollBar.height);
	}

	public abstract void drawItem(Hitbox2 paramHitbox, int paramInt1, int paramInt2);

	public void paintFrame(GameCanvas canvas) {
		setTranslation(canvas, 0, 0);
		// Resets the clip to the whole game area and leaves the origin at this widget.
		canvas.setClip(0, 0, GameData.getInstance().gameWidth, GameData.getInstance().gameHeight);
		canvas.translate(getX(), getY());
	}

	public final void paintScrollBarOverlay(GameCanvas canvas, ScrollView scrollBar) {
		scrollBar.drawAt(canvas, getX(), getY());
	}

	public abstract void enter();

	public final void paintAt(GameCanvas canvas) {
		// The caller's translation is saved here and restored after paint.
		int oldX = canvas.getTranslateX();
		int oldY = canvas.getTranslateY();
		setTranslation(canvas, getX(), getY());
		paint(canvas);
		setTranslation(canvas, oldX, oldY);
	}

	public void onHide() {
	}

	public abstract void update();

	public final void paintHitAreas(GameCanvas canvas) {
		int oldX = canvas.getTranslateX();
		int oldY = canvas.getTranslateY();
		// Translates by posX and posY directly rather than getX and getY, and outlines each
		// non-null box.
		setTranslation(canvas, posX, posY);
		canvas.setTint(-65536);
		if (hitBoxes != null)
			for (int i = 0; i < hitBoxes.boxes.length; i++) {
				if (hitBoxes.boxes[i] == null) {
					continue;
				}
				canvas.drawBorder(hitBoxes.boxes[i].left, hitBoxes.boxes[i].top, hitBoxes.boxes[i].right - hitBoxes.boxes[i].left,
						hitBoxes.boxes[i].bottom - hitBoxes.boxes[i].top);
			}
		setTranslation(canvas, oldX, oldY);
	}

	public abstract Vector getHitBoxes();

	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}

	/**
	 * true only while the first box is pressed (activeIndex 0) and at least 100 units of
	 * GameUtil.now() have passed since the first box's time
	 */
	public final boolean isExpired(int timeout) {
		if (hitBoxes == null) {
			return false;
		}
		HitBoxList boxGroup = hitBoxes;
		boolean isExpired = false;
		if (boxGroup.activeIndex == 0) {
			long timeSince = GameUtil.now() - boxGroup.boxes[0].time;
			if (timeSince >= 100L) {
				isExpired = true;
			}
		}
		return isExpired;
	}
}
