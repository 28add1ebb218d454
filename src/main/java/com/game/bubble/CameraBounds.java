/*
 * Moves a followed MenuScreen by a scroll delta and keeps at least 50 pixels of it inside the game
 * area that GameData reports. setFollowed must be called before scrollBy, which reads the followed
 * screen's position and size.
 */
package com.game.bubble;

import com.e.network.GameData;
import com.ui.screen.MenuScreen;

public final class CameraBounds extends ScrollView {
    private MenuScreen followed;

    public CameraBounds(byte style, int left, int top, int w, int h, int cols, int rows) {
        // Only the width is passed on: the view is always at 0,0, 28 high, with one column and one
        // row.
        super((byte)0, 0, 0, w, 28, 1, 1);
    }

    public final void setFollowed(MenuScreen followed) {
        this.followed = followed;
    }

    @Override
    public final void scrollBy(int dx, int dy) {
        dx = this.followed.posX + dx;
        dy = this.followed.posY + dy;
        // For example, with width 300, posX can go down to -250, so 50 pixels of the screen stay
        // visible at the left edge.
        if (dx < 50 - this.followed.width) {
            dx = 50 - this.followed.width;
        }

        if (dx > GameData.getInstance().gameWidth - 50) {
            dx = GameData.getInstance().gameWidth - 50;
        }

        if (dy < 50 - this.followed.height) {
            dy = 50 - this.followed.height;
        }

        if (dy > GameData.getInstance().gameHeight - 50) {
            dy = GameData.getInstance().gameHeight - 50;
        }

        this.followed.set(dx, dy);
        // This check runs after set: without a footer, the screen may not sit more than 10 pixels
        // above the top.
        if (!this.followed.showFooter && this.followed.posY < -10) {
            this.followed.posY = -10;
        }

    }
}
