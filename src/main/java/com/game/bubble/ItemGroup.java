/*
 * A titled ItemInfo array; its selection and scroll fields are static and shared.
 */
package com.game.bubble;

public final class ItemGroup {
    public String title;
    public ItemInfo[] items;
    public static int selectedIndex;
    public static int scrollOffset;
}
