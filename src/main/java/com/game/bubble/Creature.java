/*
 * Moves one sprite in one of three patterns, chosen by the constructor and kept in mode: animating
 * in place, scrolling left at a set speed, or drifting left and down by random steps. Each update
 * call advances the sprite's frame once and puts the sprite back on screen when it leaves, using
 * the shared GameData dimensions. render only draws the sprite, so update must run every tick for
 * anything to move.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.e.network.GameData;

public final class Creature {
    public AnimatedSprite2 body;
    public byte speed;
    private byte mode;

    /**
     * Mode 0 scroller: starts at a random x from randomBelow(300) and a random y in the upper half
     * of the game height.
     */
    public Creature(int type, int speed, int variant) {
        this.body = new AnimatedSprite2(1, GameUtil.randomBelow(300), GameUtil.randomBelow(GameData.getInstance().gameHeight / 2), -1);
        this.speed = (byte) speed;
        this.mode = (byte) 0;
    }

    /**
     * Mode 1 stays at x, y and only animates; its speed is fixed to 1.
     */
    public Creature(int type, int speed, int variant, int x, int y) {
        this.body = new AnimatedSprite2(2, x, y, -1);
        this.mode = (byte) 1;
        this.speed = (byte) 1;
    }

    /**
     * Mode 3 passes type straight to the sprite and starts drifting from x, y.
     */
    public Creature(int type, int speed, int variant, int frame, int x, int y) {
        this.body = new AnimatedSprite2(type, x, y, -1);
        this.mode = (byte) 3;
        this.speed = (byte) speed;
    }

    public final void update() {
        if (this.mode == 1) {
            this.body.nextFrame();
        } else if (this.mode == 3) {
            // A drifter that has left by the left or bottom edge restarts in the right half of the
            // width with a y from randomBelow(100).
            if (this.body.posX < 0 || this.body.posY > GameData.getInstance().gameHeight) {
                this.body.set(GameData.getInstance().gameWidth - GameUtil.randomRange(0, GameData.getInstance().gameWidth / 2), GameUtil.randomBelow(100));
            }
            this.body.posX -= GameUtil.randomRange(0, 3);
            this.body.posY += GameUtil.randomRange(0, 3);
            this.body.nextFrame();
        } else {
            // Once fully past the left edge it re-enters 100 units beyond the right edge with a
            // new y; for example, a width of 480 puts it at x 580.
            if (this.body.getRight() < 0) {
                this.body.set(GameData.getInstance().gameWidth + 100, GameUtil.randomBelow(GameData.getInstance().gameHeight / 2));
                if (this.mode == 0) {
                    this.speed = (byte) GameUtil.randomRange(1, 3);
                } else if (this.mode == 2) {
                    this.speed = (byte) GameUtil.randomRange(1, 4);
                    if (this.speed >= 3) {
                        this.body.sourceIndex = 6;
                    } else {
                        this.body.sourceIndex = 6;
                    }
                }
            } else {
                this.body.posX -= this.speed;
            }
            this.body.nextFrame();
        }
    }

    public final void render(GameCanvas canvas) {
        this.body.draw2(canvas);
    }
}
