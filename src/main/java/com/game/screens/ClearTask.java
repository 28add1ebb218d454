/*
 * Redraws an ItemScreen's visible rows into the shared thumbCache pixmap on a worker thread. It
 * clears the pixmap to fully transparent and draws each text from getItemTexts one row apart. It
 * then sets state2 to 2 and clears pending, so ItemScreen.paint uploads the pixmap to its texture.
 */
package com.game.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.game.bubble.GameUtil;

import java.util.Vector;

final class ClearTask implements Runnable {
    private ItemScreen screen;

    ClearTask(ItemScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        try {
            Pixmap pix = GameData.getInstance().thumbCache.getPixmap();
            pix.setColor(new Color(0.0F, 0.0F, 0.0F, 0.0F));
            pix.fill();
            Vector vec = this.screen.getItemTexts();

            for (int i = 0; i < vec.size(); ++i) {
                // Uses 14 px rows centered at 7 px, matching the list's row size (drawCentered
                // scales them by densityScale).
                FontStyle.drawCentered(FontStyle.defaultStyle, GameData.getInstance().thumbCache, (String) vec.get(i), 6, i * 14 + 7, 0, -1, -16777216);
            }

            this.screen.state2 = 2;
            this.screen.pending = false;
        } catch (Exception e) {
            // On failure state2 stays at 1, so paint keeps drawing the rows itself.
            GameUtil.noOp4();
        }

    }
}
