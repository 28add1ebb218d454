package com.game.bubble;

import app.graphics.GameCanvas;
import com.ui.screen.MapObject;
import java.util.Vector;

/**
 * After-image of a blessed player: the player's pose copied at the moment it is made, drawn
 * fading at that spot. It removes itself from the owner's afterImages once invisible.
 */
public final class TimedEffect extends MapObject {
    private Player owner;
    private Vector parts;
    private byte frame;
    private boolean mirrored;
    private int alpha;

    public TimedEffect(Player owner) {
        set(owner.posX, owner.posY);
        this.owner = owner;
        this.parts = new Vector(owner.drawables);
        this.frame = owner.frameIndex;
        this.mirrored = owner.direction != 3 && owner.direction != 1;
        this.alpha = 60;
    }

    @Override
    public final int copy() {
        return this.owner.copy();
    }

    @Override
    public final int getRight() {
        return this.owner.getRight();
    }

    @Override
    public final int getTop() {
        return this.owner.getTop();
    }

    @Override
    public final int getBottom() {
        return this.posY;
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
    public final void draw2(GameCanvas canvas) {
        canvas.setAlpha(this.alpha);
        Player.drawSortedList(canvas, this.posX, this.posY, this.parts, this.frame, this.mirrored);
        canvas.resetAlpha();
    }

    /**
     * Fades by 5 on each of the owner's updates; at 0 it leaves the owner's afterImages.
     */
    @Override
    public final void tick() {
        this.alpha -= 5;
        if (this.alpha <= 0)
            this.owner.afterImages.removeElement(this);
    }
}
