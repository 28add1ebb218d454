/*
 * Pairs a mutable integer code with a text label.
 */
package com.game.bubble;

public final class IdLabel
{
    public int    code;
    public String text;

    public IdLabel(final int code, final String text) {
        this.code = code;
        this.text = text;
    }
}
