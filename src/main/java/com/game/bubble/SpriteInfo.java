/*
 * Sprite size, flags, shape group and animId, which ObjectSprite animates only when non-negative.
 */
package com.game.bubble;

public final class SpriteInfo
{
    public  short      width;
    public  short      height;
    public  byte       flags;
    public  short      animId;
    public  ShapeGroup sprite;
}
