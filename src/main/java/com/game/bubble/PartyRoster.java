/*
 * Keeps a vector of ObjectInfo members whose labels are compared by exact string equality. The
 * first member counts as leader when its label equals the local player's name.
 */
package com.game.bubble;

import java.util.Vector;

public final class PartyRoster
{
    public boolean locked;
    public int size;
    public Vector members;

    public PartyRoster()
    {
        this.members = new Vector();
    }

    public final boolean isLeader() {
        return this.members.size() > 0 && ((ObjectInfo)this.members.firstElement()).label.equals(Player.getInstance().name);
    }

    /**
     * contains and containsName give the same answer, stopping at the first label equal to s.
     */
    public final boolean contains(final String s) {
        boolean b = false;
        if (this.members.size() > 0) {
            for (int i = 0; i < this.members.size(); ++i) {
                if (((ObjectInfo)this.members.elementAt(i)).label.equals(s)) {
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    public final boolean isEmpty() {
        return this.members.size() == 0;
    }

    public final boolean containsName(final String s) {
        boolean b = false;
        for (int i = 0; i < this.members.size(); ++i) {
            if (((ObjectInfo)this.members.elementAt(i)).label.equals(s)) {
                b = true;
                break;
            }
        }
        return b;
    }

    public final boolean isFull() {
        // Reads the size counter, not members.size(); nothing here changes size as members are
        // added. A size of 6 or more counts as full.
        return this.size >= 6;
    }
}
