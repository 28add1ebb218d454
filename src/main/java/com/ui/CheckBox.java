/*
 * Draws a labelled check box and flips its checked flag on each tap, reporting the new value to
 * the owning screen as a Boolean. Drawing and hit testing depend on the disabled and highlighted
 * flags inherited from DrawableElement. While highlighted, nothing is drawn and no hit box is
 * offered. While disabled, the box still draws in the alternate colour but ignores taps. The width
 * is the value FontStyle.countTextLines returns for the label plus 20.
 */
package com.ui;

import app.graphics.GameCanvas;
import com.app.screen.SoundManager;
import com.e.network.FontStyle;
import com.e.network.SpriteCache;
import com.game.bubble.Hitbox2;
import com.ui.screen.DrawableElement;
import com.ui.screen.Screen2;

import java.util.Vector;

public final class CheckBox
        extends DrawableElement {
    private String label;
    /**
     * When set, isActive holds regardless of isExpired(0), as long as the box is neither disabled
     * nor highlighted.
     */
    public boolean highlighted2;
    /**
     * Becomes the type of the single hit box, which drawItem passes back to the owner as the
     * action id.
     */
    private int actionId;
    private boolean checked;
    /**
     * Passed to SpriteCache.drawClient to paint the box frame; the check mark is drawn with 9
     * instead.
     */
    private short textY = 8;

    public CheckBox(int x, int y, String label, Screen2 owner, int actionId) {
        this.label = label;
        this.parent = owner;
        this.actionId = actionId;
        this.set(x, y);
        // The height is fixed at 16; for example, a label measuring 50 gives a 70 by 16 box.
        setSize(FontStyle.countTextLines(FontStyle.defaultStyle, label) + 20, 16);
    }

    /**
     * True only while neither disabled nor highlighted is set, and either highlighted2 is set or
     * isExpired(0) holds.
     */
    private boolean isActive() {
        return !disabled && !highlighted ? (highlighted2 ? true : isExpired(0)) : false;
    }

    @Override
    public final void paint(GameCanvas g) {
        if (!highlighted) {
            short s = textY;

            // resetShader right after the box sprite undoes this batch parameter, so it affects
            // the box and not the label.
            if (isActive())
                g.setBatchParam(30);

            SpriteCache.drawClient(g, s, 0, 0, 0, 20);

            if (isActive())
                g.resetShader();

            // The active state draws the label one pixel right and down (21,8 instead of 20,7).
            // disabled uses the alternate colour.
            if (isActive())
                FontStyle.drawAligned(FontStyle.defaultStyle, g, label, 21, 8, 0, -1, -16777216);
            else if (disabled)
                FontStyle.drawAligned(FontStyle.defaultStyle, g, label, 20, 7, 0, -3089954, -16777216);
            else FontStyle.drawAligned(FontStyle.defaultStyle, g, label, 20, 7, 0, -1, -16777216);

            // The check mark is drawn last, over the box, at offset 2,3.
            if (checked)
                SpriteCache.drawClient(g, (short) 9, 0, 2, 3, 20);
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int posX, int posY) {
        if (!disabled && !highlighted) {
            // The flag is flipped before the callback so the owner receives the new state.
            checked = !checked;
            parent.handleAction(hitbox.type, new Boolean(checked), this);
            SoundManager.getInstance().playFirstSound();
        }
    }

    @Override
    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public final void update() {
    }

    public final boolean isChecked() {
        return checked;
    }

    /**
     * Does not notify the owner; only a tap through drawItem does.
     */
    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public final Vector getHitBoxes() {
        Vector panelItems = new Vector();

        // No hit box while disabled or highlighted, so the check in drawItem is a second guard.
        if (!disabled && !highlighted)
            panelItems.addElement(new Hitbox2(this.actionId, 0, 0, width, height, null, this));

        return panelItems;
    }
}
