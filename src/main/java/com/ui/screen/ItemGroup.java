/*
 * Helpers for a row of ActionButtons. createStates builds one ScrollView per button. syncStates
 * animates those views each frame and hides a button while its view has a pending index. drawGroup
 * paints each button at an absolute position.
 */
package com.ui.screen;

import app.graphics.GameCanvas;
import com.game.bubble.ScrollView;
import com.ui.ActionButton;

public abstract class ItemGroup extends DrawableElement {
	public static void syncStates(ActionButton[] buttons, ScrollView[] scrollBars) {
		// The arrays are parallel by index. The loop runs over scrollBars, so buttons must be at
		// least as long, and null buttons are skipped.
		for (int i = 0; i < scrollBars.length; i++) {
			if (buttons[i] == null)
				continue;
			scrollBars[i].animate();
			if (scrollBars[i].pendingIndex != -1)
				buttons[i].hidden = true;
			else
				buttons[i].hidden = false;
		}
	}

	public static ScrollView[] createStates(ActionButton[] buttons) {
		ScrollView[] newScrollViews = new ScrollView[buttons.length];
		for (int i = 0; i < newScrollViews.length; i++) {
			if (buttons[i] == null)
				continue;
			// Each view copies the button's bounds, with the item size equal to the height and a
			// count of 1; null slots stay null.
			newScrollViews[i] = new ScrollView((byte) 1, 
					buttons[i].posX, buttons[i].posY, buttons[i].width,
					buttons[i].height, buttons[i].height, 1);
		}
		return newScrollViews;
	}

	public final void drawGroup(GameCanvas canvas, ActionButton[] buttons, int offsetX, int offsetY) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == null)
				continue;
			setTranslation(canvas, offsetX, offsetY);
			canvas.translate(buttons[i].posX, buttons[i].posY);
			buttons[i].paint(canvas);
		}
	}
}
