/*
 * Map object that copies another object's position and draws the sprite in spriteId with an alpha
 * equal to its remaining life, which starts at 100. tick3 fades it and, once the life reaches zero
 * or below, removes it from items.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.e.network.SpriteCache;
import com.ui.screen.MapObject;

public final class Notification extends MapObject {
    private int lifeTicks;
    private int spriteId;

    public Notification(MapObject mapObject) {
        set(mapObject.posX, mapObject.posY);
        this.lifeTicks = 100;
        this.spriteId = 553;
    }

    @Override
    public final int copy() {
        return 0;
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final String getSummary() {
        return null;
    }

    @Override
    public final String getKind() {
        return null;
    }

    @Override
    public final int getRight() {
        return 0;
    }

    @Override
    public final int getTop() {
        return 0;
    }

    @Override
    public final int getBottom() {
        return 0;
    }

    @Override
    public final void draw2(GameCanvas canvas) {
        canvas.setAlpha(this.lifeTicks);
        SpriteCache.drawChar(canvas, this.spriteId, 0, this.posX, this.posY, 3);
        canvas.resetAlpha();
    }

    public final void tick3() {
        if (this.lifeTicks > 0) {
            // Only calls made on an odd millisecond take 2 off the life, so about half of the
            // calls count, and 50 such decrements bring 100 down to 0.
            if (GameUtil.now() % 2 == 1) {
                this.lifeTicks -= 2;
            }
        } else
            items.remove(this);
    }

}
