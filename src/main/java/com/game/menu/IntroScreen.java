/*
 * Shows a dimmed full-screen overlay with a four-frame sprite animation for ten seconds, then
 * dismisses itself. Before it closes, it sends and releases the shared static packet, if one is
 * set. The constructor starts the clock. paint does nothing for its first ten calls, and after
 * that it draws every call. update either cycles the frame or ends the screen.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.bubble.GameUtil;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.screen.MenuScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

public final class IntroScreen extends MenuScreen {
	private long startTime;
	private int frameCounter;
	private int[] frameIds = new int[] { 508, 509, 510, 511 };
	private int frameIndex;

	public IntroScreen(final ScreenManager screenManager) {
		// The focused item is cleared on both the manager and its current screen before this
		// screen takes over, so neither keeps input focus under the overlay.
		screenManager.removeItem(screenManager.focusedItem);
		if (screenManager.getCurrent() != null) {
			screenManager.getCurrent().removeItem(screenManager.getCurrent().focusedItem);
		}
		screenType = 4;
		navigator = screenManager;
		resizeAndCenter(100, 100);
		removeCloseButton();
		frameIndex = 0;
		startTime = GameUtil.now();
	}

	@Override
	public final void handleKey(int key) {
	}

	@Override
	public final void handleEvent(int command, Object data, Widget source) {
	}

	@Override
	public final void paint(GameCanvas g) {
		// Wait a few frames before dimming the screen and drawing the animation
		if (frameCounter < 10)
			frameCounter++;
		else {
			g.resetTranslate();
			// A partial alpha with tint 0 darkens the game view rather than hiding it. resetAlpha
			// restores full opacity so the sprite is drawn solid.
			g.setAlpha(0x41);
			g.setTint(0);
			g.fillRect(0, 0, GameData.getInstance().gameWidth, GameData.getInstance().gameHeight);
			g.resetAlpha();
			SpriteCache.drawClient(g, frameIds[frameIndex], 0, GameData.getInstance().gameWidth / 2,
					GameData.getInstance().gameHeight / 2, 3);
		}
	}

	@Override
	public final void update() {
		// Close after ten seconds and flush the pending packet, if any
		if (GameUtil.now() - startTime > 10000L) {
			navigator.dismissCurrent();
			// packet is static, so any caller can queue it before the intro ends. Setting it to
			// null afterwards stops a later intro from sending it twice.
			if (packet != null) {
				packet.send();
				packet.close();
				packet = null;
			}
		} else if (GameData.getInstance().tick % 2 == 0) {
			// The frame advances only on even ticks, and it wraps after 3 because frameIds has
			// four entries.
			frameIndex++;
			if (frameIndex > 3)
				frameIndex = 0;
		}
	}

	public static Packet packet;
}
