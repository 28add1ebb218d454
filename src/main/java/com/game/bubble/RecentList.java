/*
 * Keeps messages in arrival order and drops the oldest before adding once more than 100 are held,
 * so at most 101 remain.
 */
package com.game.bubble;

import java.util.Vector;

public final class RecentList {
    public Vector items = new Vector<>();

    public final void addItem(Message3 message) {
        if (this.items.size() > 100) {
            this.items.remove(0);
        }
        this.items.addElement(message);
    }
}
