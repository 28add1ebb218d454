package com.ui.screen;

import app.graphics.GameCanvas;
import com.game.bubble.ScrollView;
import com.ui.RingMenu;

/**
 * Widget drawn on a parent screen, with focus, visibility and highlight flags.
 */
public abstract class DrawableElement extends Widget {

	private int savedX, savedY, savedWidth, savedHeight, maxWidth, maxHeight;

	public Screen2 parent;
	public boolean focused, disabled, highlighted;
	public RingMenu popup;



	@Override
	public final void paintScrollBar(final GameCanvas graphics, final ScrollView scrollView) {
		// Saves the translation and clip in fields that paintFrame restores. The two calls must
		// pair up within one paint, and a nested pair would overwrite the saved values.
		savedX = graphics.getTranslateX();
		savedY = graphics.getTranslateY();
		savedWidth = graphics.getClipX();
		savedHeight = graphics.getClipY();
		maxWidth = graphics.getClipWidth();
		maxHeight = graphics.getClipHeight();

		final int actualWidth = scrollView.width;
		final int actualHeight = scrollView.height;
		// The scroll view never draws past the current clip size.
		final int finalWidth = actualWidth > maxWidth ? maxWidth : actualWidth;
		final int finalHeight = actualHeight > maxHeight ? maxHeight : actualHeight ;

		scrollView.drawClipped(graphics, getX(), getY(), finalWidth, finalHeight );
	}



	public void setDisabled(final boolean disabled) {
		this.disabled = disabled;
	}



	/**
	 * Restores the translation and clip saved by paintScrollBar.
	 *
	 * @param graphics the graphics
	 */
	@Override
	public final void paintFrame(final GameCanvas graphics) {
		drawOffset(graphics, savedX, savedY);
		// Restores the saved clip, then translates back to this element's screen origin.
		graphics.setClip(savedWidth, savedHeight, maxWidth, maxHeight);
		graphics.translate(getX(), getY());
	}



	/**
	 * Sets the highlighted.
	 *
	 * @param flag the new highlighted
	 */
	public void setHighlighted(final boolean flag) {
		highlighted = flag;
	}



	@Override
	public void enter() {
	}

	/**
	 * Gets the x on the screen.
	 *
	 * @return the x
	 */
	@Override
	public final int getX() {
		// Screen position is the parent's position plus this element's offset.
		return parent.posX + posX;
	}

	/**
	 * Gets the y on the screen.
	 *
	 * @return the y
	 */
	@Override
	public final int getY() {
		return parent.posY + posY;
	}
}
