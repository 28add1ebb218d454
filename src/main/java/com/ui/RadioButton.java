/*
 * Draws one button of a mutually exclusive group held in a SelectionGroup. Each new button appends
 * itself to group.items and starts selected if its position equals group.state. A tap clears every
 * button in the group, records the tapped button's position in group.state, selects it and reports
 * the group to the owning screen. Hit boxes use group.index as their type, so all buttons of one
 * group send the same action id.
 */
package com.ui;

import app.graphics.GameCanvas;
import com.app.screen.SoundManager;
import com.e.network.FontStyle;
import com.e.network.SpriteCache;
import com.game.bubble.Hitbox2;
import com.game.bubble.SelectionGroup;
import com.ui.screen.DrawableElement;
import com.ui.screen.Screen2;

import java.util.Vector;

public final class RadioButton
        extends DrawableElement {
    private String caption;
    private SelectionGroup group;
    private boolean selected;
    /**
     * Sprite id of the round frame; the selection mark is drawn with 11.
     */
    private short spriteId = 10;

    public RadioButton(int posX, int posY, String caption, Screen2 ownwer, SelectionGroup group) {
        this.caption = caption;
        parent = ownwer;
        this.group = group;
        // The list size before the append is this button's position; for example, with state 2 the
        // third button added starts selected.
        if (group.items.size() == group.state)
            selected = true;
        group.items.addElement(this);

        set(posX, posY);
        // The width is the caption measure plus 18, and the height is fixed at 16.
        setSize(FontStyle.countTextLines(FontStyle.defaultStyle, caption) + 18, 16);
    }

    @Override
    public final void paint(GameCanvas g) {
        if (!highlighted) {
            short spriteId = this.spriteId;

            // The batch parameter is reset right after the frame sprite, so it never affects the
            // caption.
            if (!disabled)
                if (isExpired(0))
                    g.setBatchParam(30);

            SpriteCache.drawClient(g, spriteId, 0, 0, 0, 20);
            g.resetShader();

            // Inside this branch highlighted is always false, so legal is just "not disabled and
            // expired".
            boolean legal = false;
            if (disabled) {
                legal = false;
            } else if (!highlighted) {
                legal = isExpired(0);
            }
            if (legal)
                FontStyle.drawAligned(FontStyle.defaultStyle, g, caption, 21, 8, 0, -1, -16777216);
            else if (disabled)
                FontStyle.drawAligned(FontStyle.defaultStyle, g, caption, 20, 7, 0, -3089954, -16777216);
            else FontStyle.drawAligned(FontStyle.defaultStyle, g, caption, 20, 7, 0, -1, -16777216);

            if (selected)
                SpriteCache.drawClient(g, (short) 11, 0, 4, 4, 20);
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int touchX, int touchY) {
        if (!disabled && !highlighted) {
            // only this button of the group stays selected
            for (int i = 0; i < group.items.size(); ++i) {
                RadioButton radio = ((RadioButton) group.items.elementAt(i));
                radio.selected = false;
                if (radio.equals(this))
                    group.state = i;
            }
            selected = true;
            // hitbox.type is group.index, set in getHitBoxes.
            parent.handleAction(hitbox.type, group, this);
            SoundManager.getInstance().playFirstSound();
        }
    }

    public final void setCaption(String s) {
        caption = s;
        // Resizing to the new caption makes the hit box follow the text width.
        setSize(FontStyle.countTextLines(FontStyle.defaultStyle, caption) + 18, 16);
    }

    @Override
    public final void setHighlighted(boolean hightlighted) {
        highlighted = hightlighted;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        // Changes only this button; the other buttons and group.state stay as they are.
        this.selected = selected;
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector getHitBoxes() {
        Vector vector = new Vector();
        if (!disabled && !highlighted)
            vector.addElement(new Hitbox2(group.index, 0, 0, width, height, null, this));
        return vector;
    }

}
