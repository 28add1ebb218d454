/*
 * Plain mutable record pairing a text string with x and y coordinates.
 */
package com.game.bubble;

public final class LabelData {
    public int xPos;
    public int yPos;
    public String text;
}
