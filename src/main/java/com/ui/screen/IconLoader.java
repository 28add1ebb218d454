/*
 * Background loop that turns work queued on ItemPanel into images. Entries in closingPanels are
 * short icon ids, and each image found for one goes into SpriteCache.charImages. Entries in
 * openPanels are panels handed to ItemPanel.renderBuffer. Only the empty check and the wait hold
 * ItemPanel.lock; both queues are drained outside it. Any exception is swallowed, so the loop
 * keeps running.
 */
package com.ui.screen;

import app.graphics.ImageBuffer;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.game.bubble.GameUtil;

/**
 * when both queues are empty, waits on ItemPanel.lock until notified or an hour passes (3600000 ms), then drains both queues
 */
final class IconLoader implements Runnable {
	@Override
	public final void run() {
		while (true) {
			try {
				synchronized (ItemPanel.lock) {
					try {
						if (ItemPanel.closingPanels.size() == 0 && ItemPanel.openPanels.size() == 0) {
							ItemPanel.lock.wait(3600000L);
						}
					} catch (Exception e) {
						GameUtil.noOp4();
					}
				}
				while (ItemPanel.closingPanels.size() > 0) {
					short iconId = (Short) ItemPanel.closingPanels.remove(0);
					ImageBuffer icon = com.appsflyer.a_2.i("char_icon_" + (int) iconId);
					if (icon != null) {
						SpriteCache.charImages.put(iconId, icon);
					}
				}
				while (ItemPanel.openPanels.size() > 0) {
					ItemPanel.renderBuffer((ItemPanel) ItemPanel.openPanels.remove(0));
					// Once GameData's ready flag is false, which MenuScreen.goBack does when it
					// returns to a type-0 screen, the panels still queued are dropped instead of
					// rendered.
					if (!GameData.getInstance().ready) {
						ItemPanel.openPanels.clear();
						break;
					}
				}
			} catch (Exception e) {
				GameUtil.noOp4();
			}
		}
	}
}
