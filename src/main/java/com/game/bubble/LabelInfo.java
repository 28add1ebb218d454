/*
 * Holds one text field; the constructor ignores its int argument.
 */
package com.game.bubble;

public final class LabelInfo {
    public String text;


    public LabelInfo(int value) {}
}
