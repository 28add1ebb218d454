package com.app.screen;

import com.badlogic.gdx.Gdx;
import com.e.network.GameData;
import com.e.network.Trig;
import com.game.bubble.GameUtil;
import com.game.bubble.MessageScroller;
import com.game.bubble.ScrollTextPanel;
import com.game.bubble.TextBubble;
import com.ui.screen.DrawableElement;
import com.ui.screen.Screen2;
import com.ui.screen.ScreenManager;
import app.graphics.GameCanvas;

/**
 * The game's one libGDX Screen. It hands libGDX's input and frame calls to the current scene
 * (GameData.getScreen()): received packets are dispatched, the top screen lays out its hit boxes
 * and takes its buffered input, every screen of the scene updates, and the screens are painted
 * bottom-up, each followed by its items.
 */
public final class MainScreen extends BaseScreen {

	private static ScreenManager scene() {
		return GameData.getInstance().getScreen();
	}

	/** Publishes the logical size of the game area to GameData. */
	public final void updateViewport() {
		GameData.getInstance().gameWidth = getLogicalWidth();
		GameData.getInstance().gameHeight = getLogicalHeight();
	}

	/** Device width in pixels. */
	public final int getWidth() {
		return Gdx.graphics.getWidth();
	}

	public final int getHeight() {
		return Gdx.graphics.getHeight();
	}

	@Override
	public void onUpdate() {
		try {
			Trig.getInstance().update();
			ScreenManager scene = scene();
			if (scene == null) return;
			Screen2 current = scene.getCurrent();
			current.layoutAll();
			current.enterAll();
			Object[] screens = scene.screenStack.toArray();
			for (int i = 0; i < screens.length; ++i) {
				((Screen2) screens[i]).updateAll();
			}
			// the scene follows its focus (the world's camera on the player)
			scene.onActivate();
			// the message queues of showMessage, showNotice and showStatus count down their entries
			ScrollTextPanel.getInstance().update();
			MessageScroller.getInstance().update();
			TextBubble.getInstance().update();
		} catch (Exception e) {
			GameUtil.reportError();
		}
	}

	@Override
	public void draw(GameCanvas canvas) {
		try {
			ScreenManager scene = scene();
			if (scene == null) return;
			Object[] screens = scene.screenStack.toArray();
			for (int i = 0; i < screens.length; ++i) {
				Screen2 screen = (Screen2) screens[i];
				// Screens paint relative to their own position, as do their items.
				screen.setTranslation(canvas, screen.posX, screen.posY);
				screen.paint(canvas);
				Object[] items = screen.items.toArray();
				for (int j = 0; j < items.length; ++j) {
					((DrawableElement) items[j]).paintAt(canvas);
				}
			}
			// the messages lie over every screen; each paints at its own position
			ScrollTextPanel.getInstance().paint(canvas);
			MessageScroller.getInstance().paint(canvas);
			TextBubble.getInstance().paint(canvas);
			// the tutorial pointer, which BaseScreen draws next, takes game coordinates, not the last screen's
			canvas.resetTranslate();
			canvas.setClip(0, 0, GameData.getInstance().gameWidth, GameData.getInstance().gameHeight);
		} catch (Exception e) {
			GameUtil.reportError();
		}
	}

	@Override
	public void onCharTyped(char character) {
		if (scene() != null) scene().dispatchChar(character);
	}

	@Override
	public void onKeyDown(int keycode) {
		if (scene() != null) scene().handleKeyDown(keycode);
	}

	@Override
	public void onKeyUp(int keycode) {
		if (scene() != null) scene().handleKeyUp(keycode);
	}

	/** handleRelease does the touch-down work (focus), handlePress the touch-up work (click). */
	@Override
	public void onTouchDown(int x, int y) {
		if (scene() != null) scene().handleRelease(x, y);
	}

	@Override
	public void onTouchUp(int x, int y) {
		if (scene() != null) scene().handlePress(x, y);
	}

	@Override
	public void onTouchDragged(int x, int y) {
		if (scene() != null) scene().handleDrag(x, y);
	}
}
