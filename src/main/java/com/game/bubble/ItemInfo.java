/*
 * A plain record of an item's name, cost and description text.
 */
package com.game.bubble;

public final class ItemInfo {
    public String name;
    public short cost;
    public String description;
}
