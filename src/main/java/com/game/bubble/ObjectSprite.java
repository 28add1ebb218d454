/*
 * Places a static map sprite whose bounds come from the SpriteInfo at spriteIndex in the current
 * slot table. posX is the horizontal centre and posY the bottom edge. It draws either a
 * SkillEffect built by refreshAnimation or the still sprite turned by variant. Name, summary and
 * kind are always null.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.e.network.SpriteCache;
import com.ui.screen.MapObject;

public final class ObjectSprite extends MapObject
{
    public byte    variant;
    private SkillEffect animation;
    public short   spriteIndex;

    public ObjectSprite(final int spriteIndex) {
        this.spriteIndex = (short)spriteIndex;
    }

    @Override
    public final int copy() {
        // Left edge: with posX 100 and width 40 this returns 80, and getRight returns 120.
        return this.posX - this.getSpriteInfo().width / 2;
    }

    @Override
    public final void draw2(final GameCanvas canvas) {
        if (this.animation != null) {
            // Once an animation exists, the still sprite and variant are no longer drawn.
            this.animation.draw2(canvas);
        }
        else {
            SpriteCache.drawTree(canvas, this.spriteIndex, GameUtil.codeToAngle(this.variant), this.posX, this.posY, this.getSpriteInfo().width, this.getSpriteInfo().height);
        }
    }

    @Override
    public final int getRight() {
        return this.posX + this.getSpriteInfo().width / 2;
    }

    @Override
    public final int getTop() {
        return this.posY - this.getSpriteInfo().height;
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

    public final SpriteInfo getSpriteInfo() {
        // spriteIndex is used directly as an index, so it must lie within slots; a null slot table
        // gives null.
        return PacketHandler.updateCurrent().slots == null ? null : PacketHandler.updateCurrent().slots[this.spriteIndex];
    }

    /**
     * Builds the animation only once, and only when animId is not negative. Every call then
     * releases its children and copies its size; exceptions go to GameUtil.onError.
     */
    public final void refreshAnimation() {
        try {
            if (this.getSpriteInfo().animId >= 0 && this.animation == null) {
                this.animation = new SkillEffect(this.getSpriteInfo().animId, this.posX, this.posY, -1);
            }
            if (this.animation != null) {
                this.animation.releaseChildren();
                this.width = this.animation.width;
                this.height = this.animation.height;
            }
        }
        catch (Exception ex) {
            GameUtil.onError();
        }
    }
}
